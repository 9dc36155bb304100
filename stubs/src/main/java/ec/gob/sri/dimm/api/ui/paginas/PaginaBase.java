/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.paginas.PaginaBase, a form page of an
   EditorBase; a plain class, since FormPage needs a FormEditor (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.paginas;

import ec.gob.sri.dimm.api.ui.editores.EditorBase;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * <p>Página de formulario de un editor de DIMM: el editor le da una pestaña y la página llena su formulario en
 * {@link #createFormContent(IManagedForm)}.</p>
 *
 * @param <E> tipo del editor
 */
public abstract class PaginaBase<E extends EditorBase<?, ?>> {

    private final E editor;
    private final String id;
    private final String titulo;
    private ManagedForm formulario;

    /**
     * <p>Creador de la clase</p>
     *
     * @param editor editor al que pertenece la página
     * @param id identificador de la página en el editor
     * @param titulo título de la página (texto de su pestaña)
     */
    public PaginaBase(E editor, String id, String titulo) {
        this.editor = editor;
        this.id = id;
        this.titulo = titulo;
    }

    /**
     * <p>Crea el formulario de la página dentro del composite dado y lo llena.</p>
     *
     * @param padre composite de la pestaña
     * @param toolkit toolkit de formularios del editor
     * @return control raíz del formulario
     */
    public Control crearControl(Composite padre, FormToolkit toolkit) {
        formulario = new ManagedForm(toolkit, toolkit.createScrolledForm(padre));
        createFormContent(formulario);
        return formulario.getForm();
    }

    /**
     * <p>Llena el formulario de la página.</p>
     *
     * @param managedForm formulario de la página
     */
    protected void createFormContent(IManagedForm managedForm) {
    }

    /**
     * <p>Libera el formulario de la página.</p>
     */
    public void dispose() {
        if (formulario != null) {
            formulario.dispose();
        }
    }

    public E getEditor() {
        return editor;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return titulo;
    }

    public IWorkbenchPartSite getSite() {
        return editor.getSite();
    }

    /**
     * <p>Muestra un mensaje de error.</p>
     *
     * @param mensaje mensaje
     */
    public void mostrarError(String mensaje) {
        MessageDialog.openError(getSite().getShell(), titulo, mensaje);
    }

    /**
     * <p>Muestra un mensaje de advertencia.</p>
     *
     * @param mensaje mensaje
     */
    public void mostrarAdvertencia(String mensaje) {
        MessageDialog.openWarning(getSite().getShell(), titulo, mensaje);
    }

    /**
     * <p>Pide una confirmación.</p>
     *
     * @param pregunta pregunta
     * @return <code>true</code> si el usuario confirma
     */
    public boolean mostrarConfirmacion(String pregunta) {
        return MessageDialog.openConfirm(getSite().getShell(), titulo, pregunta);
    }
}
