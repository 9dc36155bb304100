/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.persistencia.Exportable
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.persistencia;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Objeto del modelo que se escribe como una sección de un documento XML.</p>
 */
public interface Exportable {

    /**
     * <p>Escribe el objeto en el documento.</p>
     *
     * @param documento documento XML
     * @param padre elemento padre
     * @return el elemento creado
     */
    Element exportar(Document documento, Element padre);
}
