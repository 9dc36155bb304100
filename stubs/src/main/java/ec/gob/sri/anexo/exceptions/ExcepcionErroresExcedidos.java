/* Stand-in for SRI's annex-validation library (not available): ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos,
   raised when a validation finds more errors than its context accepts (written from the callers in this project). */
package ec.gob.sri.anexo.exceptions;

/**
 * <p>Se lanza cuando una validación acumula más errores que el máximo de su contexto; los errores ya encontrados
 * quedan en el contexto.</p>
 */
public class ExcepcionErroresExcedidos extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * <p>Creador de la clase</p>
     *
     * @param maxErrores máximo de errores del contexto
     */
    public ExcepcionErroresExcedidos(int maxErrores) {
        super("Se ha superado el máximo de " + maxErrores + " errores de validación.");
    }
}
