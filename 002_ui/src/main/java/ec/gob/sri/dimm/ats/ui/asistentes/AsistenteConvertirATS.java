/*
 * Wizard that converts an older or Excel-derived ATS annex into the current XML format and then
 * validates the result. addPages registers two pages: paginaSeleccion supplies the source format
 * and paginaBusqueda supplies the file. On Finish, getArchivoXML validates the old file against
 * the schema for its period (Excel input skips this step), then runs a chain of XSL transforms
 * into a fresh temporary file, and validarAnexo checks the converted file. Each of these
 * operations runs through getContainer().run, and the cause of any failure is turned into a user
 * message by verificarErrores. The outcome is kept in archivoConvertido, tieneErrores and
 * erroresAts, which callers read through the getters after the wizard closes.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoMensajes;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ImportarAnexoPaginaBusqueda;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ImportarAnexoSeleccionPeriodo;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorErroresInformacionATS;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionConvertirXSLT;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexo;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexoAntiguo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.INewWizard;

/**
 * Asistente para convertir el formato antiguo de ATS al actual.
 */
public class AsistenteConvertirATS extends AsistenteBase implements INewWizard {

    /**
     * Identificador del Asistente.
     */
    public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.AsistenteConvertirATS";
    
    /**
     * Supplies the source format through getTipo(), which picks the branch in getArchivoXML that
     * decides which schema and stylesheets are used.
     */
    private ImportarAnexoSeleccionPeriodo paginaSeleccion;
    /**
     * Supplies the source file; both the old-format schema check and the stylesheet chain read it
     * through getArchivoXML().
     */
    private ImportarAnexoPaginaBusqueda paginaBusqueda;
    /**
     * Editor input for error information; validarAnexo assigns it only when validation produced an
     * errors file, and callers read it via getErroresAts.
     */
    private InputEditorErroresInformacionATS erroresAts;
    /**
     * Passed to both page constructors, so the pages are built in their non-import mode.
     */
    private static final boolean NO_ES_IMPORTACION=false;
    /**
     * validarAnexo resets this to false on each run and sets it to true when schema messages or
     * flagged error information are found; performFinish does not return it, so callers must read
     * isTieneErrores.
     */
    private boolean tieneErrores;
    /**
     * Holds the result of getArchivoXML from the last Finish; it is null when conversion was
     * skipped or failed.
     */
    private File archivoConvertido;

    public File getArchivoConvertido() {
		return archivoConvertido;
	}

	public void setArchivoConvertido(File archivoConvertido) {
		this.archivoConvertido = archivoConvertido;
	}

	/**
     * CONSTRUCTOR. Crea una nueva instancia de la clase AsistenteConvertirATS.
     */
    public AsistenteConvertirATS() {
        super();
        // Required so getContainer().run can display a progress monitor while the conversion and
        // validation operations run.
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        paginaSeleccion = new ImportarAnexoSeleccionPeriodo(NO_ES_IMPORTACION);
        paginaBusqueda = new ImportarAnexoPaginaBusqueda(NO_ES_IMPORTACION);
        // Both pages start incomplete, so Finish stays disabled until each page marks itself
        // complete.
        paginaSeleccion.setPageComplete(false);
        paginaBusqueda.setPageComplete(false);
        addPage(paginaSeleccion);
        addPage(paginaBusqueda);
    }

    /**
     * Converts the selected file into a new temporary XML and returns that file; it returns null
     * when the schema check, the conversion or an unhandled format stops it.
     */
    protected File getArchivoXML() {
    	
        // A new temporary path is generated on every call, so a retry writes to a different file
        // from any earlier attempt.
        String rutaTemporalXML = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
        File resultFile = new File(rutaTemporalXML);
        OperacionConvertirXSLT conversion = null;
        boolean validacionEsquemaExitosa = true;
        
        // For dated formats, the stylesheet list starts at the period after the source format and
        // runs in order up to the June 2020 transform. For example, a 2008–2012 file gets four
        // transforms, while a May 2016–May 2020 file gets only one.
        switch (paginaSeleccion.getTipo()) {
        // Excel-derived input skips schema validation and goes through the single Excel
        // stylesheet.
        case EXCEL:
        	List<String> xslFilters = new ArrayList<String>();
        	xslFilters.add(ConstantesXSLConversion.EXCEL_XSL);
	    	conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters);
	    	
	    	try {
	            // With fork=true the operation runs outside the UI thread, and cancelable=false
	            // offers no cancel button; anything the operation throws arrives wrapped in
	            // InvocationTargetException.
	            getContainer().run(true, false, conversion);
	            return resultFile;
	        } catch (InvocationTargetException e) {
	            PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
	            Throwable cause = e.getCause();
	            // The wrapped cause decides which message the user sees.
	            verificarErrores(cause);
	            return null;
	        } catch (InterruptedException e) {
	            PluginLogger.logError("Se ha interrumpido el proceso de conversión", "ec.gob.sri.dimm.ats.ui", e);
	            this.mostrarError("Se ha interrumpido el proceso de conversión. Consulte el archivo de errores");
	            return null;
	        }
	    
        case ARCHIVO_VIGENTE_HASTA_DIC_2007:
        	// The file is first checked against the 2007 schema; on failure the case breaks and
        	// the method ends with null.
        	validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa, ConstantesXSLConversion.XSD_2007);
	        if (validacionEsquemaExitosa) {
		    	xslFilters = new ArrayList<String>();
		    	// Only this branch adds the 2011 stylesheet ahead of the shared chain, giving five
		    	// transforms applied in list order.
		    	xslFilters.add(ConstantesXSLConversion.XSL_VERSION_2011);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_ENE_2013_A_FEB_2015);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MARZO_2015_ABR_2016);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
		    	conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters);
		    	
		    	try {
		            getContainer().run(true, false, conversion);
		            return resultFile;
		        } catch (InvocationTargetException e) {
		            PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
		            Throwable cause = e.getCause();
		            verificarErrores(cause);
		            return null;
		        } catch (InterruptedException e) {
		            PluginLogger.logError("Se ha interrumpido el proceso de conversión", "ec.gob.sri.dimm.ats.ui", e);
		            this.mostrarError("Se ha interrumpido el proceso de conversión. Consulte el archivo de errores");
		            return null;
		        }
	        }
            // Reached only when the schema check failed, so control falls through to the final
            // return null.
            break;
            
        case ARCHIVO_VIGENTE_DESDE_ENE_2008_A_DIC_2012:
        	// Same pattern as the 2007 case, but with the 2012 schema and a four-stylesheet chain.
        	validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa, ConstantesXSLConversion.XSD_2012);
	        if (validacionEsquemaExitosa) {
		    	xslFilters = new ArrayList<String>();
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_ENE_2013_A_FEB_2015);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MARZO_2015_ABR_2016);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
		    	conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters);
		    	
		    	try {
		            getContainer().run(true, false, conversion);
		            return resultFile;
		        } catch (InvocationTargetException e) {
		            PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
		            Throwable cause = e.getCause();
		            verificarErrores(cause);
		            return null;
		        } catch (InterruptedException e) {
		            PluginLogger.logError("Se ha interrumpido el proceso de conversión", "ec.gob.sri.dimm.ats.ui", e);
		            this.mostrarError("Se ha interrumpido el proceso de conversión. Consulte el archivo de errores");
		            return null;
		        }
	        }
            break;
            
        case ARCHIVO_VIGENTE_DESDE_ENE_2013_A_FEB_2015:
        	validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa, ConstantesXSLConversion.XSD_ENE_2013_FEB_2015);
	        if (validacionEsquemaExitosa) {
		    	xslFilters = new ArrayList<String>();
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MARZO_2015_ABR_2016);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
		    	conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters);
		    	
		    	try {
		            getContainer().run(true, false, conversion);
		            return resultFile;
		        } catch (InvocationTargetException e) {
		            PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
		            Throwable cause = e.getCause();
		            verificarErrores(cause);
		            return null;
		        } catch (InterruptedException e) {
		            PluginLogger.logError("Se ha interrumpido el proceso de conversión", "ec.gob.sri.dimm.ats.ui", e);
		            this.mostrarError("Se ha interrumpido el proceso de conversión. Consulte el archivo de errores");
		            return null;
		        }
	        }
            break;
            
        case ARCHIVO_VIGENTE_DESDE_MAR_2015_A_ABR_2016:
        	validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa, ConstantesXSLConversion.XSD_MARZO_2015_ABR_2016);
	        if (validacionEsquemaExitosa) {
		    	xslFilters = new ArrayList<String>();
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020);
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
		    	conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters);
		    	
		    	try {
		            getContainer().run(true, false, conversion);
		            return resultFile;
		        } catch (InvocationTargetException e) {
		            PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
		            Throwable cause = e.getCause();
		            verificarErrores(cause);
		            return null;
		        } catch (InterruptedException e) {
		            PluginLogger.logError("Se ha interrumpido el proceso de conversión", "ec.gob.sri.dimm.ats.ui", e);
		            this.mostrarError("Se ha interrumpido el proceso de conversión. Consulte el archivo de errores");
		            return null;
		        }
	        }
            break;
            
        case ARCHIVO_VIGENTE_DESDE_MAY_2016_A_MAY_2020:
        	validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa, ConstantesXSLConversion.XSD_MAY_2016_MAY_2020);
	        if (validacionEsquemaExitosa) {
		    	xslFilters = new ArrayList<String>();
		    	xslFilters.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
		    	conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters);
		    	
		    	try {
		            getContainer().run(true, false, conversion);
		            return resultFile;
		        } catch (InvocationTargetException e) {
		            PluginLogger.logError("Error validando anexo externo. 01", "ec.gob.sri.dimm.ats.ui", e);
		            Throwable cause = e.getCause();
		            verificarErrores(cause);
		            return null;
		        } catch (InterruptedException e) {
		            PluginLogger.logError("Se ha interrumpido el proceso de conversión", "ec.gob.sri.dimm.ats.ui", e);
		            this.mostrarError("Se ha interrumpido el proceso de conversión. Consulte el archivo de errores 01");
		            return null;
		        }
			}
            break;
            
        // Any other format is not converted and yields null, which makes performFinish return
        // false.
        default:
            break;
        }

        return null;
    }
    
    /**
     * Runs the old-format schema validation on the search page's file. It returns false when the
     * run throws, or when the result has errors or warnings (these are shown in a dialog first);
     * otherwise it returns the flag it was given, which every caller here passes as true.
     */
    private boolean validarEsquema(boolean validacionEsquemaExitosa, String esquema) {
    	
    	OperacionValidacionAnexoAntiguo validacionAnexoAntiguo = new OperacionValidacionAnexoAntiguo(
				paginaBusqueda.getArchivoXML(), esquema);
		try {
			getContainer().run(true, false, validacionAnexoAntiguo);
		} catch (InvocationTargetException e) {
			PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
			Throwable cause = e.getCause();
			verificarErrores(cause);
			return false;
		} catch (InterruptedException e) {
			PluginLogger.logError("Se ha interrumpido el proceso de validación", "ec.gob.sri.dimm.ats.ui", e);
			this.mostrarError("Se ha interrumpido el proceso de conversión. Consulte el archivo de errores");
			return false;
		}

		ResultadoValidacion resultadoEsquema = validacionAnexoAntiguo.getResultadoValidacionEsquema();
		// A null result counts as success, and warnings alone are enough to stop the conversion.
		if (resultadoEsquema != null
				&& (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {
			DialogoMensajes mensajesEsquema = new DialogoMensajes(getShell(), ConstantesUI.ATS_TITULO,
					resultadoEsquema.getMensajes());
			mensajesEsquema.open();
			validacionEsquemaExitosa = false;
		}

		return validacionEsquemaExitosa;
    }
    
    /**
     * Turns the cause of a failed operation into a user message; NullPointerException and any
     * cause type not listed share the same message about the file not meeting the technical
     * specifications.
     */
    private void verificarErrores(Throwable cause){
    	if (cause == null) {
    		this.mostrarError("Se ha producido un error inesperado al convertir el anexo.");
    		             
        } else if(cause instanceof OutOfMemoryError) { 
        	// An OutOfMemoryError is reported as a file-size problem that points the user to the
        	// manual.
        	this.mostrarError("Estimado Contribuyente, para convertir archivos superiores a 15MB seguir la guía del manual de usuario.");
        	
        } else if (cause instanceof NullPointerException) { 
        	this.mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones técnicas establecidas para el anexo ");
        	
        } else if (cause instanceof IOException) { 
        	this.mostrarError("Estimado Contribuyente, no hay espacio en disco suficiente o no existen permisos para crear el archivo XML");
        	
        } else {        	
        	// Invalid XML 
        	this.mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones técnicas establecidas para el anexo ");
        	
        }          
    }
    
    @Override
    public boolean performFinish() {
    	
    	// Stored before validation, so callers can reach the converted file even when validation
    	// reports problems.
    	archivoConvertido = getArchivoXML();
    	if(archivoConvertido != null)
    		return validarAnexo(archivoConvertido);
    	// When conversion produced no file, returning false keeps the wizard open.
    	return false;
    }
    
    /**
     * Validates the converted file and reports problems, but returns true whenever the validation
     * operation itself ran, so the wizard closes and the outcome is left in tieneErrores and
     * erroresAts; it returns false only when the run throws.
     */
    protected boolean validarAnexo(File archivoAnexo) {
    	 OperacionValidacionAnexo operacionValidacion = new OperacionValidacionAnexo(archivoAnexo);

         try {
             getContainer().run(true, false, operacionValidacion);
         } catch (InvocationTargetException e) {
             PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
             Throwable cause = e.getCause();
             verificarErrores(cause);
             return false;
         } catch (InterruptedException e) {
             PluginLogger.logError("Se ha interrumpido el proceso de validación", "ec.gob.sri.dimm.ats.ui", e);
             this.mostrarError("Se ha interrumpido el proceso de conversión. Consulte el archivo de errores");
             return false;
         }

         boolean validacionExitosa = true;
         // Reset here so a repeated Finish does not carry over the previous run's result.
         tieneErrores = false;

         // primero se muestra el resultado de la validación contra el esquema
         ResultadoValidacion resultadoEsquema = operacionValidacion.getResultadoValidacionEsquema();
         // Schema messages are shown first; when there are any, the error-information step below
         // is skipped.
         if (resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {
             DialogoMensajes mensajesEsquema = new DialogoMensajes(getShell(), ConstantesUI.ATS_TITULO, resultadoEsquema.getMensajes());
             mensajesEsquema.open();
             validacionExitosa = false;
             tieneErrores = true;
         }

         // luego, se muestran los errores de información capturados (si existen)
         if (validacionExitosa) {
             File archivoErroresValidacion = operacionValidacion.getArchivoErroresInformacion();
             if (archivoErroresValidacion != null) {
                 // The editor input is built whenever an errors file exists, even if
                 // isTieneErrores reports no errors.
                 erroresAts = new InputEditorErroresInformacionATS(archivoErroresValidacion, archivoAnexo);
                 if (operacionValidacion.isTieneErrores()) {
                     validacionExitosa = false;
                     tieneErrores = true;
                 }
             }
         }

         if (!validacionExitosa) {
             // Each %n becomes a platform line break, and the pair leaves a blank line before the
             // second sentence.
             this.mostrarError(String.format("Se han producido errores al validar el anexo que está siendo importado."
                     + "%n%nRevise los detalles de errores para obtener más información."));
         }

         return true;
	}

	public InputEditorErroresInformacionATS getErroresAts() {
		return erroresAts;
	}

	public void setErroresAts(InputEditorErroresInformacionATS erroresAts) {
		this.erroresAts = erroresAts;
	}

	public boolean isTieneErrores() {
		return tieneErrores;
	}

	public void setTieneErrores(boolean tieneErrores) {
		this.tieneErrores = tieneErrores;
	}

}
