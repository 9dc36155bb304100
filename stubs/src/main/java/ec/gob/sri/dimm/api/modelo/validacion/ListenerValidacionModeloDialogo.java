/* Stand-in for DIMM's plug-in API (not available):
   ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo, validates a model object on each property
   change and shows the result on a dialog (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * <p>Valida el modelo de datos cada vez que cambia una de sus propiedades y muestra el resultado en el diálogo: un
 * error deshabilita el botón Aceptar, una advertencia se muestra y lo deja habilitado.</p>
 */
public class ListenerValidacionModeloDialogo implements PropertyChangeListener {

    private final ObjetoModeloSucesorValidableAnotado<?> modeloDatos;
    private final ContextoValidacion contextoValidacion;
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
        this.modeloDatos = (ObjetoModeloSucesorValidableAnotado<?>) modeloDatos;
        this.contextoValidacion = contextoValidacion;
        this.dialogo = dialogo;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evento) {
        if (contextoValidacion != null) {
            modeloDatos.setContextoValidacion(contextoValidacion);
        }
        ResultadoValidacion resultado = modeloDatos.validar();
        ejecutarValidacionFinal(resultado);

        if (resultado.esEstadoExitoso()) {
            dialogo.setErrorMessage(null);
            dialogo.mostrarAdvertencia(null);
            dialogo.habilitarAceptar(true);
        } else if (resultado.getEstado() == EstadoValidacion.FALLIDO) {
            dialogo.mostrarAdvertencia(null);
            dialogo.setErrorMessage(resultado.getMensaje());
            dialogo.habilitarAceptar(false);
        } else if (resultado.getEstado() == EstadoValidacion.ADVERTENCIA) {
            dialogo.setErrorMessage(null);
            dialogo.mostrarAdvertencia(resultado.getMensaje());
            dialogo.habilitarAceptar(true);
        }
    }

    /**
     * <p>Validación adicional del diálogo sobre el resultado de validar el modelo (por ejemplo, registros
     * duplicados); falla el resultado con <code>resultado.fallarValidacion(..)</code>.</p>
     *
     * @param resultado resultado de la validación del modelo
     */
    public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
    }
}
