/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.dialogos.DialogoBase, the base of the
   editing dialogs opened from an editor page (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.dialogos;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * <p>Diálogo con área de título abierto desde una parte del workbench. Ofrece a la validación del modelo mostrar
 * una advertencia y habilitar o deshabilitar el botón Aceptar, aunque los botones aún no existan.</p>
 */
public abstract class DialogoBase extends TitleAreaDialog {

    /** Mensaje informativo del diálogo, que se restituye cuando desaparece una advertencia. */
    private String mensaje;

    private boolean aceptarHabilitado = true;

    /**
     * <p>Creador de la clase</p>
     *
     * @param site parte del workbench sobre la que se abre el diálogo
     */
    public DialogoBase(IWorkbenchPartSite site) {
        super(site.getShell());
    }

    @Override
    public void setMessage(String nuevoMensaje, int tipo) {
        if (tipo == IMessageProvider.NONE) {
            mensaje = nuevoMensaje;
        }
        super.setMessage(nuevoMensaje, tipo);
    }

    /**
     * <p>Muestra una advertencia en el área de título; con <code>null</code> vuelve al mensaje informativo.</p>
     *
     * @param advertencia advertencia, o <code>null</code>
     */
    public void mostrarAdvertencia(String advertencia) {
        if (advertencia == null) {
            super.setMessage(mensaje, IMessageProvider.NONE);
        } else {
            super.setMessage(advertencia, IMessageProvider.WARNING);
        }
    }

    /**
     * <p>Habilita o deshabilita el botón Aceptar; si aún no existe, el estado se aplica al crearlo.</p>
     *
     * @param habilitado <code>true</code> para habilitar
     */
    public void habilitarAceptar(boolean habilitado) {
        aceptarHabilitado = habilitado;
        Button aceptar = getButton(IDialogConstants.OK_ID);
        if (aceptar != null) {
            aceptar.setEnabled(habilitado);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setEnabled(aceptarHabilitado);
    }

    /**
     * <p>Hace crecer el diálogo cuando el tamaño inicial de la subclase no alcanza para su contenido con las
     * fuentes de esta plataforma.</p>
     */
    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        Point tamanio = getShell().getSize();
        Point necesario = getShell().computeSize(tamanio.x, SWT.DEFAULT, true);
        if (necesario.y > tamanio.y) {
            getShell().setSize(tamanio.x, necesario.y);
        }
    }
}
