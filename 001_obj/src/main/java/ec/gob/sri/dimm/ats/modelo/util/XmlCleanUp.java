package ec.gob.sri.dimm.ats.modelo.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>Limpia el documento del anexo antes de validarlo con el esquema: quita los textos que solo tienen espacios
 * y los elementos vacíos (sin texto, sin atributos y sin hijos), que el esquema no acepta.</p>
 */
public class XmlCleanUp {

    /**
     * <p>Limpia el documento indicado.</p>
     *
     * @param documento documento del anexo
     * @return el mismo documento, limpio
     */
    public Document clean(Document documento) {
        limpiar(documento.getDocumentElement());
        return documento;
    }

    private void limpiar(Element elemento) {
        Node hijo = elemento.getFirstChild();
        while (hijo != null) {
            Node siguiente = hijo.getNextSibling();
            if (hijo.getNodeType() == Node.ELEMENT_NODE) {
                Element hijoElemento = (Element) hijo;
                limpiar(hijoElemento);
                if (!hijoElemento.hasChildNodes() && !hijoElemento.hasAttributes()) {
                    elemento.removeChild(hijoElemento);
                }
            } else if (hijo.getNodeType() == Node.TEXT_NODE && hijo.getNodeValue().trim().isEmpty()) {
                elemento.removeChild(hijo);
            }
            hijo = siguiente;
        }
    }
}
