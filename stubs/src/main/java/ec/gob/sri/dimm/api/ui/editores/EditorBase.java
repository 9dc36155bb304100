/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.editores.EditorBase, the multi-page
   editor of an annex model. An EditorPart that lays out its own pages (a FormEditor cannot be built without the
   Eclipse workbench): a toolbar with the general actions above a CTabFolder with one ManagedForm per page
   (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.editores;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.ui.paginas.PaginaBase;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;

/**
 * <p>Editor de varias páginas de un modelo de anexo. Cada página tiene una pestaña; su formulario se crea la
 * primera vez que se muestra. Las acciones generales van en una barra sobre las pestañas. Un cambio en el modelo
 * deja el editor con cambios sin guardar, y guardar serializa el modelo.</p>
 *
 * @param <M> tipo del modelo del anexo
 * @param <I> tipo de la entrada del editor
 */
public abstract class EditorBase<M extends ObjetoModelo, I extends InputEditorModeloBase<M>> extends EditorPart {

    /** Modelo de datos que se edita. */
    protected M modeloDatos;

    /** Entrada del editor. */
    protected I datosInput;

    /** Guarda el modelo de datos; lo crea {@link #obtenerAdministradorPersistencia()}. */
    protected AdministradorPersistencia<M> administradorPersistencia;

    private final List<PaginaBase<?>> paginas = new ArrayList<>();
    private FormToolkit toolkit;
    private CTabFolder carpeta;
    private boolean sucio;
    private final PropertyChangeListener listenerCambios = evento -> marcarCambios();

    @SuppressWarnings("unchecked")
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        datosInput = (I) input;
        modeloDatos = datosInput.getModeloDatos();
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
        modeloDatos.addPropertyChangeListener(listenerCambios);
    }

    @Override
    public void createPartControl(Composite parent) {
        toolkit = new FormToolkit(parent.getDisplay());
        Composite contenedor = new Composite(parent, SWT.NONE);
        GridLayout distribucion = new GridLayout(1, false);
        distribucion.marginWidth = 0;
        distribucion.marginHeight = 0;
        contenedor.setLayout(distribucion);

        ToolBarManager barra = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
        for (Action accion : crearAccionesGenerales()) {
            ActionContributionItem item = new ActionContributionItem(accion);
            item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
            barra.add(item);
        }
        barra.createControl(contenedor).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        carpeta = new CTabFolder(contenedor, SWT.BOTTOM | SWT.FLAT);
        carpeta.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        carpeta.addListener(SWT.Selection, evento -> crearContenido((CTabItem) evento.item));
        addPages();
        if (carpeta.getSelection() == null && carpeta.getItemCount() > 0) {
            carpeta.setSelection(0);
            crearContenido(carpeta.getItem(0));
        }
    }

    /**
     * <p>Agrega las páginas del editor con {@link #addPage(PaginaBase)}.</p>
     */
    protected abstract void addPages();

    /**
     * <p>Acciones generales del editor, que se muestran en la barra sobre las páginas.</p>
     *
     * @return acciones
     */
    protected List<Action> crearAccionesGenerales() {
        return new ArrayList<>();
    }

    /**
     * <p>Administrador con el que se guarda el modelo de datos.</p>
     *
     * @return administrador de persistencia
     */
    public abstract AdministradorPersistencia<M> obtenerAdministradorPersistencia();

    /**
     * <p>Agrega una página en una pestaña nueva.</p>
     *
     * @param pagina página
     * @throws PartInitException si la página no se puede agregar
     */
    public void addPage(PaginaBase<?> pagina) throws PartInitException {
        CTabItem pestana = new CTabItem(carpeta, SWT.NONE);
        pestana.setText(pagina.getTitle());
        pestana.setData(pagina);
        paginas.add(pagina);
    }

    /**
     * <p>Muestra la página con el identificador dado.</p>
     *
     * @param idPagina identificador de la página
     */
    public void setActivePage(String idPagina) {
        for (CTabItem pestana : carpeta.getItems()) {
            if (((PaginaBase<?>) pestana.getData()).getId().equals(idPagina)) {
                carpeta.setSelection(pestana);
                crearContenido(pestana);
                return;
            }
        }
    }

    /** Crea el formulario de la página de la pestaña la primera vez que se muestra. */
    private void crearContenido(CTabItem pestana) {
        if (pestana.getControl() == null) {
            pestana.setControl(((PaginaBase<?>) pestana.getData()).crearControl(carpeta, toolkit));
        }
    }

    /** Deja el editor con cambios sin guardar (también un anexo importado, que aún no se ha guardado). */
    public void marcarCambios() {
        if (!sucio) {
            sucio = true;
            firePropertyChange(PROP_DIRTY);
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
        sucio = false;
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public boolean isDirty() {
        return sucio;
    }

    @Override
    public void setFocus() {
        carpeta.setFocus();
    }

    @Override
    public void dispose() {
        modeloDatos.removePropertyChangeListener(listenerCambios);
        for (PaginaBase<?> pagina : paginas) {
            pagina.dispose();
        }
        if (toolkit != null) {
            toolkit.dispose();
        }
        super.dispose();
    }

    /**
     * <p>Muestra un mensaje de error.</p>
     *
     * @param mensaje mensaje
     */
    public void mostrarError(String mensaje) {
        MessageDialog.openError(getSite().getShell(), getPartName(), mensaje);
    }

    /**
     * <p>Muestra un mensaje informativo.</p>
     *
     * @param mensaje mensaje
     */
    public void mostrarInformacion(String mensaje) {
        MessageDialog.openInformation(getSite().getShell(), getPartName(), mensaje);
    }

    /**
     * <p>Pide una confirmación.</p>
     *
     * @param pregunta pregunta
     * @return <code>true</code> si el usuario confirma
     */
    public boolean mostrarConfirmacion(String pregunta) {
        return MessageDialog.openConfirm(getSite().getShell(), getPartName(), pregunta);
    }
}
