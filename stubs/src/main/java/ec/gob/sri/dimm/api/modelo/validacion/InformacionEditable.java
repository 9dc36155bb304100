/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

/**
 * <p>Objeto que se edita sobre una copia y luego se actualiza con ella.</p>
 *
 * @param <T> tipo de la copia
 */
public interface InformacionEditable<T> {

    /**
     * <p>Crea una copia del objeto para editarlo.</p>
     *
     * @return la copia
     */
    T crearCopiaEdicion();

    /**
     * <p>Actualiza el objeto con la información de la copia editada.</p>
     *
     * @param copiaEdicion copia editada
     */
    void actualizarInformacion(T copiaEdicion);
}
