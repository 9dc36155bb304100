/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.dialogos.DialogoBase, the base of the
   editing dialogs opened from an editor page (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.dialogos;

import ec.gob.sri.dimm.api.ui.util.controles.AyudanteComposite;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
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
     * <p>Hace crecer el diálogo (nunca lo achica) cuando el tamaño inicial de la subclase no alcanza para su
     * contenido con las fuentes de esta plataforma: ensancha las etiquetas de ancho fijo; a lo ancho crece lo que
     * sobresalen los controles del área de su padre (las etiquetas que se ajustan no sobresalen); a lo alto, lo que
     * pide el contenido con ese ancho.</p>
     */
    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        Shell shell = getShell();
        AyudanteComposite.ensancharEtiquetas(shell);
        for (int intento = 0; intento < 5; intento++) {
            Point tamanio = shell.getSize();
            shell.layout(true, true);
            int ancho = tamanio.x + desborde(shell);
            int alto = Math.max(tamanio.y, shell.computeSize(ancho - (tamanio.x - shell.getClientArea().width),
                    SWT.DEFAULT, true).y);
            if (ancho == tamanio.x && alto == tamanio.y) {
                return;
            }
            shell.setSize(ancho, alto);
        }
    }

    /** Lo que más sobresale un control visible del área de su padre, a la derecha (0 si ninguno). */
    private static int desborde(Composite padre) {
        int maximo = 0;
        if (padre instanceof ScrolledComposite) {
            return maximo;
        }
        int derecha = padre.getClientArea().x + padre.getClientArea().width;
        for (Control hijo : padre.getChildren()) {
            if (hijo.getVisible()) {
                Rectangle limites = hijo.getBounds();
                maximo = Math.max(maximo, limites.x + limites.width - derecha);
                if (hijo instanceof Composite) {
                    maximo = Math.max(maximo, desborde((Composite) hijo));
                }
            }
        }
        return maximo;
    }
}
