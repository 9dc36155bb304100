/* Stand-in for SRI's annex-validation library (not available): ec.gob.sri.anexo.ats.validacion.util.OrigenValidacion,
   the program that asks for a validation (written from the callers in this project). */
package ec.gob.sri.anexo.ats.validacion.util;

/**
 * <p>Programa desde el que se valida el anexo.</p>
 */
public enum OrigenValidacion {
    /** <p>El programa de escritorio DIMM.</p> */
    DIMM
}
