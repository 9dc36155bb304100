/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.util.controles.AyudanteControl
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.util.controles;

import org.eclipse.swt.widgets.Control;

/**
 * <p>Utilidades para controles.</p>
 */
public final class AyudanteControl {

    private AyudanteControl() {
    }

    /**
     * <p>Habilita o deshabilita los controles dados.</p>
     *
     * @param habilitado <code>true</code> para habilitar
     * @param controles controles
     */
    public static void habilitar(boolean habilitado, Control[] controles) {
        for (Control control : controles) {
            control.setEnabled(habilitado);
        }
    }
}
