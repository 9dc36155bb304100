/* Stand-in for DIMM's plug-in API (not available):
   ec.gob.sri.dimm.api.ui.util.controles.AyudanteExpandableComposite (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.util.controles;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * <p>Utilidades para secciones expandibles de los formularios.</p>
 */
public final class AyudanteExpandableComposite {

    private AyudanteExpandableComposite() {
    }

    /**
     * <p>Activa (habilita y expande) o desactiva (deshabilita y contrae) la sección y vuelve a distribuir
     * el formulario que la contiene.</p>
     *
     * @param seccion sección expandible
     * @param activo <code>true</code> para activar
     */
    public static void activar(ExpandableComposite seccion, boolean activo) {
        AyudanteComposite.activar(seccion, activo);
        seccion.setExpanded(activo);
        for (Composite padre = seccion.getParent(); padre != null; padre = padre.getParent()) {
            if (padre instanceof SharedScrolledComposite) {
                ((SharedScrolledComposite) padre).reflow(true);
                return;
            }
        }
    }
}
