/* Stand-in for DIMM's plug-in API (not available):
   ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente, validates a model object on each
   property change and shows the result on a wizard page (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;

import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * <p>Valida el modelo de datos cada vez que cambia una de sus propiedades y muestra el resultado en la página del
 * asistente: un error la deja incompleta, una advertencia se muestra y la deja completa.</p>
 */
public class ListenerValidacionModeloPaginaAsistente extends ListenerValidacionModelo {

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
        super(modeloDatos, contextoValidacion);
        this.paginaAsistente = paginaAsistente;
        // una página con datos que aún no son válidos (un registro nuevo) no deja continuar hasta completarlos
        if (!esModeloValido()) {
            paginaAsistente.setPageComplete(false);
        }
    }

    @Override
    void mostrarErrorValidacion(String error) {
        paginaAsistente.setErrorMessage(error);
    }

    @Override
    void mostrarAdvertenciaValidacion(String advertencia) {
        if (advertencia == null) {
            paginaAsistente.setMessage(null);
        } else {
            paginaAsistente.setMessage(advertencia, IMessageProvider.WARNING);
        }
    }

    @Override
    void permitirContinuar(boolean permitido) {
        paginaAsistente.setPageComplete(permitido);
    }
}
