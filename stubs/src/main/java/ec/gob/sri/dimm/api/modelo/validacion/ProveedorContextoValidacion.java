/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.validacion.ProveedorContextoValidacion
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

/**
 * <p>Entrega el contexto de validación de un objeto del modelo en el momento de validarlo.</p>
 */
public interface ProveedorContextoValidacion {

    ContextoValidacion getContextoValidacion();
}
