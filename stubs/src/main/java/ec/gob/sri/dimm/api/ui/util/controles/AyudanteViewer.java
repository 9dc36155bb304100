/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.util.controles;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * <p>Utilidades para visores (combos, tablas).</p>
 */
public final class AyudanteViewer {

    private AyudanteViewer() {
    }

    /**
     * <p>Selecciona un elemento en el visor; con <code>null</code> limpia la selección.</p>
     *
     * @param visor visor
     * @param elemento elemento a seleccionar, o <code>null</code>
     */
    public static void seleccionarElemento(StructuredViewer visor, Object elemento) {
        if (elemento == null) {
            visor.setSelection(StructuredSelection.EMPTY);
        } else {
            visor.setSelection(new StructuredSelection(elemento), true);
        }
    }
}
