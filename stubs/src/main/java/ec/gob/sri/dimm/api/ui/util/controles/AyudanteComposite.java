/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.util.controles.AyudanteComposite
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.util.controles;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * <p>Utilidades para composites.</p>
 */
public final class AyudanteComposite {

    private AyudanteComposite() {
    }

    /**
     * <p>Habilita o deshabilita el composite y todos sus controles.</p>
     *
     * @param composite composite
     * @param activo <code>true</code> para habilitar
     */
    public static void activar(Composite composite, boolean activo) {
        composite.setEnabled(activo);
        for (Control hijo : composite.getChildren()) {
            if (hijo instanceof Composite) {
                activar((Composite) hijo, activo);
            } else {
                hijo.setEnabled(activo);
            }
        }
    }
}
