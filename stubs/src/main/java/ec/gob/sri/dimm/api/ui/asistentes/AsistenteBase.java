/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase, the base of
   the plug-in's wizards (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.asistentes;

import ec.gob.sri.dimm.api.ui.util.controles.AyudanteComposite;
import ec.gov.sri.dimm.principal.DimmPrincipal;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * <p>Asistente de DIMM: abre sus resultados en la página activa de la ventana principal y muestra mensajes al
 * usuario.</p>
 */
public abstract class AsistenteBase extends Wizard implements INewWizard {

    /**
     * <p>Creador de la clase</p>
     */
    public AsistenteBase() {
        super();
        setWindowTitle("DIMM");
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * <p>Crea las páginas y ensancha sus etiquetas de ancho fijo que no alcanzan con las fuentes de esta
     * plataforma, antes de que el diálogo del asistente calcule su tamaño.</p>
     */
    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        AyudanteComposite.ensancharEtiquetas(pageContainer);
    }

    /**
     * <p>Página activa de la ventana principal de DIMM, donde se abren los editores.</p>
     *
     * @return página activa
     */
    public IWorkbenchPage getActivePage() {
        return DimmPrincipal.obtenerVentana().getActivePage();
    }

    /**
     * <p>Muestra un mensaje de error.</p>
     *
     * @param mensaje mensaje
     */
    public void mostrarError(String mensaje) {
        MessageDialog.openError(getShell(), getWindowTitle(), mensaje);
    }

    /**
     * <p>Muestra un mensaje de advertencia.</p>
     *
     * @param mensaje mensaje
     */
    public void mostrarAdvertencia(String mensaje) {
        MessageDialog.openWarning(getShell(), getWindowTitle(), mensaje);
    }

    /**
     * <p>Hace una pregunta de sí o no.</p>
     *
     * @param pregunta pregunta
     * @return <code>true</code> si el usuario contesta que sí
     */
    public boolean mostrarPregunta(String pregunta) {
        return MessageDialog.openQuestion(getShell(), getWindowTitle(), pregunta);
    }
}
