/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.persistencia.Importable
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.persistencia;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * <p>Objeto del modelo que se carga desde una sección de un documento XML.</p>
 */
public interface Importable {

    /**
     * <p>Carga el objeto desde el elemento.</p>
     *
     * @param elemento punto donde empezar la carga
     * @param mapaData datos y documentos anteriores, puede ser null
     * @return el objeto cargado
     */
    Object importar(Element elemento, Map<String, Element> mapaData);
}
