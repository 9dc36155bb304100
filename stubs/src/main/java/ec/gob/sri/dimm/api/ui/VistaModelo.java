/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.VistaModelo, the view of a model
   object (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui;

/**
 * <p>Vista (página, diálogo) que presenta un modelo de datos.</p>
 *
 * @param <T> tipo del modelo de datos
 */
public interface VistaModelo<T> {

    /**
     * <p>Registra el modelo de datos que presenta la vista.</p>
     *
     * @param modeloDatos modelo de datos
     */
    void setModeloDatos(T modeloDatos);

    /**
     * <p>Procesa el modelo de datos registrado (enlaces, validaciones, estado de los controles).</p>
     */
    void procesarModeloDatos();
}
