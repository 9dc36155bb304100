/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion,
   the values a screen hands to the model's validation (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Valores que la pantalla entrega a la validación del modelo (pantalla actual, fechas, códigos existentes...).</p>
 */
public class ContextoValidacion {

    private final Map<String, Object> valores = new HashMap<String, Object>();

    /**
     * <p>Agrega un valor al contexto.</p>
     *
     * @param clave clave del valor
     * @param valor valor
     * @return este contexto
     */
    public ContextoValidacion agregar(String clave, Object valor) {
        valores.put(clave, valor);
        return this;
    }

    /**
     * <p>Obtiene un valor del contexto.</p>
     *
     * @param clave clave del valor
     * @return el valor, o null si no existe
     */
    public Object obtener(String clave) {
        return valores.get(clave);
    }
}
