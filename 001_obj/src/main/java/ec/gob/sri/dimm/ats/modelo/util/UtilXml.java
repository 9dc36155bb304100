package ec.gob.sri.dimm.ats.modelo.util;

import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Lectura y escritura de elementos del XML del anexo.</p>
 */
public final class UtilXml {

    private static final String FORMATO_FECHA = "dd/MM/yyyy";

    private UtilXml() {
    }

    /**
     * <p>Agrega al padre el elemento con su texto.</p>
     *
     * @param documento documento del anexo
     * @param padre elemento padre
     * @param nombre nombre del elemento
     * @param valor texto del elemento
     */
    public static void agregar(Document documento, Element padre, String nombre, String valor) {
        Element em = documento.createElement(nombre);
        em.setTextContent(valor);
        padre.appendChild(em);
    }

    /**
     * <p>Agrega al padre el elemento con la fecha en formato dd/MM/yyyy (vacío si la fecha es null).</p>
     *
     * @param documento documento del anexo
     * @param padre elemento padre
     * @param nombre nombre del elemento
     * @param fecha fecha del elemento
     */
    public static void agregar(Document documento, Element padre, String nombre, Date fecha) {
        agregar(documento, padre, nombre, fecha == null ? null : new SimpleDateFormat(FORMATO_FECHA).format(fecha));
    }

    /**
     * <p>Agrega al padre el elemento contenedor con el elemento de cada registro, en orden; sin registros no agrega
     * nada.</p>
     *
     * @param documento documento del anexo
     * @param padre elemento padre
     * @param nombre nombre del elemento contenedor
     * @param registros registros a exportar
     */
    public static void agregarLista(Document documento, Element padre, String nombre, List<? extends Exportable> registros) {
        if (registros.isEmpty()) {
            return;
        }
        Element contenedor = documento.createElement(nombre);
        for (Exportable registro : registros) {
            contenedor.appendChild(registro.exportar(documento, contenedor));
        }
        padre.appendChild(contenedor);
    }

    /**
     * <p>Texto del primer hijo directo con ese nombre, o null si no existe.</p>
     *
     * @param padre elemento padre
     * @param nombre nombre del hijo
     * @return texto sin espacios al inicio ni al final, o null
     */
    public static String texto(Element padre, String nombre) {
        Element hijo = hijo(padre, nombre);
        return hijo == null ? null : hijo.getTextContent().trim();
    }

    /**
     * <p>Fecha (dd/MM/yyyy) del primer hijo directo con ese nombre, o null si no existe.</p>
     *
     * @param padre elemento padre
     * @param nombre nombre del hijo
     * @return la fecha, o null
     * @throws IllegalArgumentException si el texto no es una fecha dd/MM/yyyy
     */
    public static Date fecha(Element padre, String nombre) {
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
     * <p>Primer hijo directo con ese nombre, o null si no existe.</p>
     *
     * @param padre elemento padre
     * @param nombre nombre del hijo
     * @return el hijo, o null
     */
    public static Element hijo(Element padre, String nombre) {
        List<Element> lista = hijos(padre, nombre);
        return lista.isEmpty() ? null : lista.get(0);
    }

    /**
     * <p>Hijos directos con ese nombre, en orden.</p>
     *
     * @param padre elemento padre
     * @param nombre nombre de los hijos
     * @return los hijos, lista vacía si no hay
     */
    public static List<Element> hijos(Element padre, String nombre) {
        List<Element> lista = new ArrayList<>();
        for (Node nodo = padre.getFirstChild(); nodo != null; nodo = nodo.getNextSibling()) {
            if (nodo instanceof Element && nombre.equals(nodo.getNodeName())) {
                lista.add((Element) nodo);
            }
        }
        return lista;
    }
}
