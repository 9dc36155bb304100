/* Stand-in for DIMM's plug-in API (not available):
   ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente, validates a model object on each
   property change and shows the result on a wizard page (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * <p>Valida el modelo de datos cada vez que cambia una de sus propiedades y muestra el resultado en la página del
 * asistente: un error la deja incompleta, una advertencia se muestra y la deja completa.</p>
 */
public class ListenerValidacionModeloPaginaAsistente implements PropertyChangeListener {

    private final ObjetoModeloSucesorValidableAnotado<?> modeloDatos;
    private final ContextoValidacion contextoValidacion;
    private final PaginaAsistente paginaAsistente;

    /**
     * <p>Creador de la clase</p>
     *
     * @param modeloDatos modelo de datos que se valida
     * @param paginaAsistente página donde se muestra el resultado
     */
    public ListenerValidacionModeloPaginaAsistente(ObjetoModelo modeloDatos, PaginaAsistente paginaAsistente) {
        this(modeloDatos, null, paginaAsistente);
    }

    /**
     * <p>Creador de la clase</p>
     *
     * @param modeloDatos modelo de datos que se valida
     * @param contextoValidacion contexto que se entrega al modelo para validarlo
     * @param paginaAsistente página donde se muestra el resultado
     */
    public ListenerValidacionModeloPaginaAsistente(ObjetoModelo modeloDatos, ContextoValidacion contextoValidacion,
            PaginaAsistente paginaAsistente) {
        this.modeloDatos = (ObjetoModeloSucesorValidableAnotado<?>) modeloDatos;
        this.contextoValidacion = contextoValidacion;
        this.paginaAsistente = paginaAsistente;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evento) {
        if (contextoValidacion != null) {
            modeloDatos.setContextoValidacion(contextoValidacion);
        }
        ResultadoValidacion resultado = modeloDatos.validar();
        ejecutarValidacionFinal(resultado);

        if (resultado.esEstadoExitoso()) {
            paginaAsistente.setErrorMessage(null);
            paginaAsistente.setMessage(null);
            paginaAsistente.setPageComplete(true);
        } else if (resultado.getEstado() == EstadoValidacion.FALLIDO) {
            paginaAsistente.setMessage(null);
            paginaAsistente.setErrorMessage(resultado.getMensaje());
            paginaAsistente.setPageComplete(false);
        } else if (resultado.getEstado() == EstadoValidacion.ADVERTENCIA) {
            paginaAsistente.setErrorMessage(null);
            paginaAsistente.setMessage(resultado.getMensaje(), IMessageProvider.WARNING);
            paginaAsistente.setPageComplete(true);
        }
    }

    /**
     * <p>Validación adicional de la pantalla sobre el resultado de validar el modelo (por ejemplo, registros
     * duplicados); falla el resultado con <code>resultado.fallarValidacion(..)</code>.</p>
     *
     * @param resultado resultado de la validación del modelo
     */
    protected void ejecutarValidacionFinal(ResultadoValidacion resultado) {
    }
}
