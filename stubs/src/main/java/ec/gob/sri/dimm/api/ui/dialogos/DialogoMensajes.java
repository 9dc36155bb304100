/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.dialogos.DialogoMensajes, a dialog
   listing validation messages (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.dialogos;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * <p>Diálogo que muestra una lista de mensajes (errores y advertencias de una validación), uno por línea.</p>
 */
public class DialogoMensajes extends Dialog {

    private final String titulo;
    private final List<String> mensajes;

    /**
     * <p>Creador de la clase</p>
     *
     * @param shell ventana padre
     * @param titulo título del diálogo
     * @param mensajes mensajes que se muestran
     */
    public DialogoMensajes(Shell shell, String titulo, List<String> mensajes) {
        super(shell);
        this.titulo = titulo;
        this.mensajes = mensajes;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * <p>Creador de la clase</p>
     *
     * @param site parte del workbench sobre la que se abre el diálogo
     * @param titulo título del diálogo
     * @param mensajes mensajes que se muestran
     */
    public DialogoMensajes(IWorkbenchPartSite site, String titulo, List<String> mensajes) {
        this(site.getShell(), titulo, mensajes);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(titulo);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label etiqueta = new Label(area, SWT.NONE);
        etiqueta.setText(String.format("Se encontraron %d mensajes:", mensajes.size()));

        Text texto = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        texto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        texto.setText(String.join(System.lineSeparator(), mensajes));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(600, 400);
    }
}
