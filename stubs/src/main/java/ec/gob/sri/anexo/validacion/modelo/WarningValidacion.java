/* Stand-in for SRI's annex-validation library (not available): ec.gob.sri.anexo.validacion.modelo.WarningValidacion,
   one warning found in an annex; equal descriptions are the same warning (written from the callers in this project). */
package ec.gob.sri.anexo.validacion.modelo;

/**
 * <p>Una advertencia encontrada al validar la información de un anexo. Dos advertencias con la misma descripción son
 * iguales.</p>
 */
public class WarningValidacion {

    private final String descripcion;

    /**
     * <p>Creador de la clase</p>
     *
     * @param descripcion descripción de la advertencia
     */
    public WarningValidacion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    @Override
    public boolean equals(Object otro) {
        return otro instanceof WarningValidacion && descripcion.equals(((WarningValidacion) otro).descripcion);
    }

    @Override
    public int hashCode() {
        return descripcion.hashCode();
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
