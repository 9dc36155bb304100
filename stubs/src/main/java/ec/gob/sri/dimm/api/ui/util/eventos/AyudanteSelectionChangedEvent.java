/* Stand-in for DIMM's plug-in API (not available):
   ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.util.eventos;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * <p>Utilidades para eventos de cambio de selección de los visores.</p>
 */
public final class AyudanteSelectionChangedEvent {

    private AyudanteSelectionChangedEvent() {
    }

    /**
     * <p>Devuelve el primer elemento seleccionado, o <code>null</code> si la selección está vacía.</p>
     *
     * @param <T> tipo esperado del elemento
     * @param evento evento de cambio de selección
     * @return elemento seleccionado
     */
    @SuppressWarnings("unchecked")
    public static <T> T obtenerValorSeleccionado(SelectionChangedEvent evento) {
        return (T) ((IStructuredSelection) evento.getSelection()).getFirstElement();
    }
}
