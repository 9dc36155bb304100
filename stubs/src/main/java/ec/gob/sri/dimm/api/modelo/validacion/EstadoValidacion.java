/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.validacion.EstadoValidacion
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

/**
 * <p>Estado de un resultado de validación.</p>
 */
public enum EstadoValidacion {
    EXITOSO, ADVERTENCIA, FALLIDO
}
