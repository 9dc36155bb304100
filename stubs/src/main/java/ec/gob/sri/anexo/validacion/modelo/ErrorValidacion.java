/* Stand-in for SRI's annex-validation library (not available): ec.gob.sri.anexo.validacion.modelo.ErrorValidacion, one
   error found in an annex (written from the callers in this project). */
package ec.gob.sri.anexo.validacion.modelo;

/**
 * <p>Un error encontrado al validar la información de un anexo.</p>
 */
public class ErrorValidacion {

    private final String descripcion;

    /**
     * <p>Creador de la clase</p>
     *
     * @param descripcion descripción del error
     */
    public ErrorValidacion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
