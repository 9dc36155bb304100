/*
 * Wizard with a single search page where the user picks an XML annex file; finishing the wizard
 * runs a validation operation on that file inside the wizard container and keeps its outcome.
 * performFinish blocks on the operation, turns each failure cause into a user message and returns
 * false, or, on success, copies the results file, schema validation result, chosen file and the
 * error and warning flags into fields. Callers read those fields through the getters once the
 * wizard has finished, and the fields keep their initial null or FALSE values until a run
 * succeeds.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ValidarAnexoPaginaBusqueda;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.ui.IWorkbenchWizard;

/**
 * Asistente para validar un anexo
 */
public class AsistenteValidarATS extends AsistenteBase implements IWorkbenchWizard {

	/**
	 * Identificador del asistente
	 */
	public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.AsistenteValidarATS";


	private ValidarAnexoPaginaBusqueda paginaBusqueda;
	private ResultadoValidacion resultadoValidacion = null;
	private File archivoErroresInformacion = null;
	private File archivoAnexo = null;
	private Boolean tieneErrores = Boolean.FALSE;
	private Boolean tieneWarnings = Boolean.FALSE;

	/**
	 * Constructor asistente validar anexo.
	 */
	public AsistenteValidarATS() {
		super();
		// The monitor is required because performFinish runs the validation through
		// getContainer().run, which reports progress in the wizard dialog.
		setNeedsProgressMonitor(true);
	}

	public ResultadoValidacion getResultadoValidacion() {
		return resultadoValidacion;
	}

	public File getArchivoErroresInformacion(){
		return archivoErroresInformacion;
	}

	public File getArchivoAnexo(){
		return archivoAnexo;
	}

	/*
	 * Agrega las paginas
	 */
	@Override
	public void addPages() {

		// The page is kept in a field because performFinish later reads the selected file from it.
		paginaBusqueda = new ValidarAnexoPaginaBusqueda();
		addPage(paginaBusqueda);

	}

	/*
	 * Valida el anexo seleccionado y guarda los resultados
	 */
	@Override
	public boolean performFinish() {
		File archivoXML = paginaBusqueda.getArchivoXML();
		OperacionValidacionAnexo operacionValidacion = new OperacionValidacionAnexo(archivoXML);

		try {
			// Runs the operation forked on a separate thread, with cancel disabled, and returns
			// only after it completes or throws.
			getContainer().run(true, false, operacionValidacion);
		} catch (final InvocationTargetException e) {
			PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
			// The message depends on the cause: OutOfMemoryError gets the size advice, IOException
			// the disk space or permissions text, and a NullPointerException or any other cause
			// the specification text.
			Throwable cause = e.getCause();
			if(cause==null){
				mostrarError("Se ha producido un error inesperado al convertir el anexo.");
			}else if(cause instanceof OutOfMemoryError){
				mostrarError("Estimado Contribuyente, para convertir archivos superiores a 15MB seguir la gu\u00eda del manual de usuario.");
			}else if(cause instanceof NullPointerException){
				mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones t\u00e9cnicas establecidas para el anexo ");
			}else if(cause instanceof IOException){
				mostrarError("Estimado Contribuyente, no hay espacio en disco suficiente o no existen permisos para crear el archivo XML");	
			}else{
				mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones t\u00e9cnicas establecidas para el anexo ");				
			}
			// Returning false leaves the wizard open and skips the assignments below, so earlier
			// results stay unchanged.
			return false;
		} catch (final InterruptedException e) {
			PluginLogger.logError("Se ha interrumpido el proceso de validaci\u00f3n", "ec.gob.sri.dimm.ats.ui", e);
			mostrarError("Se ha interrumpido el proceso de validaci\u00f3n. Consulte el archivo de errores");
			return false;
		}
		// These assignments happen only after run returned normally, so the getters expose results
		// of the latest successful validation.
		archivoErroresInformacion = operacionValidacion.getArchivoErroresInformacion();
		resultadoValidacion = operacionValidacion.getResultadoValidacionEsquema();
		archivoAnexo = archivoXML;
		tieneErrores = operacionValidacion.isTieneErrores();
		tieneWarnings = operacionValidacion.isTieneWarnings();
		if(tieneErrores){	
			// Even when errors are found the method still returns true, so the wizard closes and
			// the results stay available to the caller.
			mostrarError(String.format("Se han producido errores al validar el anexo que est\u00e1 siendo importado.%n%nRevise los detalles de errores para obtener m\u00e1s informaci\u00f3n."));
		}
				
			
		return true;
	}

	public Boolean isTieneErrores() {
		return tieneErrores;
	}

	/**
	 * Lets a caller override the flag independently of any validation run.
	 */
	public void setTieneErrores(Boolean tieneErrores) {
		this.tieneErrores = tieneErrores;
	}

	public Boolean isTieneWarnings() {
		return tieneWarnings;
	}

	public void setTieneWarnings(Boolean tieneWarnings) {
		this.tieneWarnings = tieneWarnings;
	}

}
