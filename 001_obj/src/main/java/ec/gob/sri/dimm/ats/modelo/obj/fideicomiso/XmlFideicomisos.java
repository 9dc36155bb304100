package ec.gob.sri.dimm.ats.modelo.obj.fideicomiso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Lectura y escritura de los elementos simples de los fideicomisos del XML del anexo.</p>
 */
final class XmlFideicomisos {

    private static final String FORMATO_FECHA = "dd/MM/yyyy";

    private XmlFideicomisos() {
    }

    /**
     * <p>Agrega al padre el elemento con su texto.</p>
     */
    static void agregar(Document documento, Element padre, String nombre, String valor) {
        Element em = documento.createElement(nombre);
        em.setTextContent(valor);
        padre.appendChild(em);
    }

    /**
     * <p>Agrega al padre el elemento con la fecha en formato dd/MM/yyyy.</p>
     */
    static void agregar(Document documento, Element padre, String nombre, Date fecha) {
        agregar(documento, padre, nombre, fecha == null ? null : new SimpleDateFormat(FORMATO_FECHA).format(fecha));
    }

    /**
     * <p>Texto del primer hijo directo con ese nombre, o null si no existe.</p>
     */
    static String texto(Element padre, String nombre) {
        List<Element> lista = hijos(padre, nombre);
        return lista.isEmpty() ? null : lista.get(0).getTextContent().trim();
    }

    /**
     * <p>Fecha (dd/MM/yyyy) del primer hijo directo con ese nombre, o null si no existe.</p>
     */
    static Date fecha(Element padre, String nombre) {
        String texto = texto(padre, nombre);
        if (texto == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(FORMATO_FECHA).parse(texto);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Fecha no válida en " + nombre + ": " + texto, e);
        }
    }

    /**
     * <p>Hijos directos con ese nombre, en orden.</p>
     */
    static List<Element> hijos(Element padre, String nombre) {
        List<Element> lista = new ArrayList<>();
        for (Node nodo = padre.getFirstChild(); nodo != null; nodo = nodo.getNextSibling()) {
            if (nodo instanceof Element && nombre.equals(nodo.getNodeName())) {
                lista.add((Element) nodo);
            }
        }
        return lista;
    }
}
