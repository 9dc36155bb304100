/* Stand-in for DIMM's plug-in API (not available):
   ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo, validates a model object on each property
   change and shows the result on a dialog (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;

/**
 * <p>Valida el modelo de datos cada vez que cambia una de sus propiedades y muestra el resultado en el diálogo: un
 * error deshabilita el botón Aceptar, una advertencia se muestra y lo deja habilitado. Un modelo que no es válido al
 * abrir el diálogo lo abre con Aceptar deshabilitado.</p>
 */
public class ListenerValidacionModeloDialogo extends ListenerValidacionModelo {

    private final DialogoBase dialogo;

    /**
     * <p>Creador de la clase</p>
     *
     * @param modeloDatos modelo de datos que se valida
     * @param dialogo diálogo donde se muestra el resultado
     */
    public ListenerValidacionModeloDialogo(ObjetoModelo modeloDatos, DialogoBase dialogo) {
        this(modeloDatos, null, dialogo);
    }

    /**
     * <p>Creador de la clase</p>
     *
     * @param modeloDatos modelo de datos que se valida
     * @param contextoValidacion contexto que se entrega al modelo para validarlo
     * @param dialogo diálogo donde se muestra el resultado
     */
    public ListenerValidacionModeloDialogo(ObjetoModelo modeloDatos, ContextoValidacion contextoValidacion,
            DialogoBase dialogo) {
        super(modeloDatos, contextoValidacion);
        this.dialogo = dialogo;
        // un registro con datos que aún no son válidos (uno nuevo) no se acepta hasta completarlos
        dialogo.habilitarAceptar(esModeloValido());
    }

    @Override
    void mostrarErrorValidacion(String error) {
        dialogo.setErrorMessage(error);
    }

    @Override
    void mostrarAdvertenciaValidacion(String advertencia) {
        dialogo.mostrarAdvertencia(advertencia);
    }

    @Override
    void permitirContinuar(boolean permitido) {
        dialogo.habilitarAceptar(permitido);
    }
}
