package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Lectura y escritura de los elementos simples de las ventas del XML del anexo.</p>
 */
final class XmlVentas {

    private XmlVentas() {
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
     * <p>Texto del primer hijo directo con ese nombre, o null si no existe.</p>
     */
    static String texto(Element padre, String nombre) {
        List<Element> lista = hijos(padre, nombre);
        return lista.isEmpty() ? null : lista.get(0).getTextContent().trim();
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
