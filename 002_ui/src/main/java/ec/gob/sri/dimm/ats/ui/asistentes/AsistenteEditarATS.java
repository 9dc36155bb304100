/*
 * Wizard that opens an existing ATS annex in the annex editor. Its single page picks the file. On
 * Finish, OperacionEdicionAnexo runs in the wizard container and produces the editor input, and
 * EditorATS is opened with that input. If the operation fails, the wizard shows an error and
 * closes; if opening the editor fails, the wizard stays open.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.EditarAnexoSeleccionarArchivo;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionEdicionAnexo;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.ui.INewWizard;

/**
 * Asistente que se utiliza para editar los anexos ya generados.
 * Se importa el anexo y se coloca en el editor dentro de Eclipse.
 * 
 */
public class AsistenteEditarATS extends AsistenteBase implements INewWizard {

    /**
     * Identificador del Asistente.
     */
    public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.AsistenteEditarATS";

    private EditarAnexoSeleccionarArchivo paginaSeleccion;

    @Override
    public void addPages() {
        // Set before getContainer().run is used in performFinish, so a progress monitor can be
        // shown.
        setNeedsProgressMonitor(true);
        paginaSeleccion = new EditarAnexoSeleccionarArchivo();
        
        paginaSeleccion.inicializarModeloValores();
        addPage(paginaSeleccion);
    }

    @Override
    public boolean performFinish() {
        // The file chosen on the page goes to the operation, which builds the editor input read
        // after run returns.
        OperacionEdicionAnexo operacionEdicion = new OperacionEdicionAnexo(paginaSeleccion.getArchivoAnexoSeleccionado());

        try {
            getContainer().run(true, false, operacionEdicion);
        } catch (InvocationTargetException e) {
            PluginLogger.logError("Error inesperado", "ec.gob.sri.dimm.ats.ui", e);
            this.mostrarError("Se ha producido un error al tratar de editar el anexo.");
            // Returning true after an operation failure closes the wizard once the error has been
            // shown.
            return true;
        } catch (InterruptedException e) {
            PluginLogger.logError("Error inesperado", "ec.gob.sri.dimm.ats.ui", e);
            this.mostrarError("Se ha producido un error en el anexo.");
            return true;
        }

        try {            
            // Any exception while opening the editor returns false, so the wizard stays open for
            // another attempt.
            getActivePage().openEditor(operacionEdicion.getDatosInputEditarATS(), EditorATS.ID);
            return true;
        } catch (Exception e) {
            PluginLogger.logError("Error al abrir el editor de ATS", "ec.gob.sri.dimm.ats.ui", e);
            this.mostrarError("Se ha producido un error al abrir el editor.");
            return false;
        }
    }
}
