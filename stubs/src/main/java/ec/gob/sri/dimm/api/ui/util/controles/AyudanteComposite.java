/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.util.controles.AyudanteComposite
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.util.controles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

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

    /**
     * <p>Ensancha las etiquetas de una línea cuyo ancho fijo (pensado para otras fuentes) no alcanza para su texto
     * con las fuentes de esta plataforma.</p>
     *
     * @param composite composite con las etiquetas
     */
    public static void ensancharEtiquetas(Composite composite) {
        for (Control hijo : composite.getChildren()) {
            if (hijo instanceof Composite) {
                ensancharEtiquetas((Composite) hijo);
            } else if (hijo instanceof Label && (hijo.getStyle() & SWT.WRAP) == 0
                    && hijo.getLayoutData() instanceof GridData) {
                GridData datos = (GridData) hijo.getLayoutData();
                int ancho = hijo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
                if (datos.widthHint != SWT.DEFAULT && datos.widthHint < ancho) {
                    datos.widthHint = ancho;
                }
            } else if (hijo instanceof Label && composite.getLayout() == null) {
                ensancharEtiquetaUbicada((Label) hijo);
            }
        }
    }

    /**
     * Etiqueta con límites fijos: toma el ancho de su texto y corre a la derecha, si hace falta, los controles que
     * empiezan a su derecha; el composite (con ancho pedido en su GridData) crece lo mismo.
     */
    private static void ensancharEtiquetaUbicada(Label etiqueta) {
        Rectangle limites = etiqueta.getBounds();
        int ancho = etiqueta.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        if (ancho <= limites.width) {
            return;
        }
        Composite padre = etiqueta.getParent();
        int siguiente = Integer.MAX_VALUE;
        for (Control otro : padre.getChildren()) {
            if (otro.getBounds().x > limites.x) {
                siguiente = Math.min(siguiente, otro.getBounds().x);
            }
        }
        etiqueta.setSize(ancho, limites.height);
        int corrimiento = Math.max(0, limites.x + ancho + 4 - siguiente);
        if (corrimiento > 0) {
            for (Control otro : padre.getChildren()) {
                if (otro.getBounds().x > limites.x) {
                    otro.setLocation(otro.getLocation().x + corrimiento, otro.getLocation().y);
                }
            }
            if (padre.getLayoutData() instanceof GridData && ((GridData) padre.getLayoutData()).widthHint != SWT.DEFAULT) {
                ((GridData) padre.getLayoutData()).widthHint += corrimiento;
            }
        }
    }
}
