/* Stand-in for DIMM's plug-in API (not available): the part that ListenerValidacionModeloDialogo and
   ListenerValidacionModeloPaginaAsistente share, validate a model object on each property change and show the
   result (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * <p>Valida el modelo de datos cada vez que cambia una de sus propiedades y muestra el resultado en la pantalla: un
 * error impide continuar, una advertencia se muestra y deja continuar.</p>
 */
abstract class ListenerValidacionModelo implements PropertyChangeListener {

    private final ObjetoModeloSucesorValidableAnotado<?> modeloDatos;
    private final ContextoValidacion contextoValidacion;

    /**
     * <p>Creador de la clase</p>
     *
     * @param modeloDatos modelo de datos que se valida
     * @param contextoValidacion contexto que se entrega al modelo para validarlo, puede ser null
     */
    ListenerValidacionModelo(ObjetoModelo modeloDatos, ContextoValidacion contextoValidacion) {
        this.modeloDatos = (ObjetoModeloSucesorValidableAnotado<?>) modeloDatos;
        this.contextoValidacion = contextoValidacion;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evento) {
        if (contextoValidacion != null) {
            modeloDatos.setContextoValidacion(contextoValidacion);
        }
        ResultadoValidacion resultado = modeloDatos.validar();
        ejecutarValidacionFinal(resultado);

        if (resultado.esEstadoExitoso()) {
            mostrarErrorValidacion(null);
            mostrarAdvertenciaValidacion(null);
            permitirContinuar(true);
        } else if (resultado.getEstado() == EstadoValidacion.FALLIDO) {
            mostrarAdvertenciaValidacion(null);
            mostrarErrorValidacion(resultado.getMensaje());
            permitirContinuar(false);
        } else if (resultado.getEstado() == EstadoValidacion.ADVERTENCIA) {
            mostrarErrorValidacion(null);
            mostrarAdvertenciaValidacion(resultado.getMensaje());
            permitirContinuar(true);
        }
    }

    /**
     * <p>Indica si el modelo de datos, tal como está, pasa la validación (sin mostrar mensajes).</p>
     *
     * @return <code>false</code> si la validación falla
     */
    boolean esModeloValido() {
        if (contextoValidacion != null) {
            modeloDatos.setContextoValidacion(contextoValidacion);
        }
        return modeloDatos.validar().getEstado() != EstadoValidacion.FALLIDO;
    }

    /**
     * <p>Validación adicional de la pantalla sobre el resultado de validar el modelo (por ejemplo, registros
     * duplicados); falla el resultado con <code>resultado.fallarValidacion(..)</code>.</p>
     *
     * @param resultado resultado de la validación del modelo
     */
    protected void ejecutarValidacionFinal(ResultadoValidacion resultado) {
    }

    /** <p>Muestra el error en la pantalla; con <code>null</code> lo quita.</p> */
    abstract void mostrarErrorValidacion(String error);

    /** <p>Muestra la advertencia en la pantalla; con <code>null</code> la quita.</p> */
    abstract void mostrarAdvertenciaValidacion(String advertencia);

    /** <p>Habilita o deshabilita continuar (Aceptar, Siguiente/Finalizar).</p> */
    abstract void permitirContinuar(boolean permitido);
}
