/*
 * Builds the multi-page editor for the transactional annex model and drives its export. addPages
 * shares one modeloDatos among seven page objects, and adds the last three only for TIPO2
 * declarations. The single general action first validates the model. It then writes a cleaned DOM
 * to a temporary XML and runs the file checks under a progress dialog. When muestraErrores reports
 * success, it moves the temporary file to a backup and lets the user save the final XML. A
 * successful save records the path and sets puedeGenerarTalon, which generarYmostarTalonResumen
 * needs before it builds the summary receipt and shows it in a browser or an editor tab.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoMensajes;
import ec.gob.sri.dimm.api.ui.editores.EditorBase;
import ec.gob.sri.dimm.ats.modelo.impl.AdministradorModeloATS;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexo;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaAnulados;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaCompras;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaExportaciones;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaFideicomisos;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaRecaps;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaRendimientos;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaVentas;
import ec.gob.sri.dimm.ats.validacion.talon.TalonResumenATS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

/**
 * Editor principal de edicion del anexo transaccional, especifica todas las
 * paginas de edicion que componen el menu del anexo transaccional ademas de las
 * acciones generales del mismo.
 */
public class EditorATS extends EditorBase<Iva, InputEditorATS> {

    /**
     * Id en el workbench.
     */
    public static final String ID = "ec.gob.sri.dimm.ats." //$NON-NLS-1$
            + "ui.editores.EditorATS"; //$NON-NLS-1$
    /**
     * Identificadores de las paginas del editor.
     */
    private static final String PAG_COMPRAS = "p_PagCompras";
    private static final String PAG_VENTAS = "p_PagVentas";
    private static final String PAG_EXPORTACIONES = "p_PagExportaciones";
    private static final String PAG_ANULADOS = "p_PagAnulados";
    private static final String PAG_RECAPS = "p_PagRecaps";
    private static final String PAG_RENDIMIENTOS = "p_PagRendimientos";
    private static final String PAG_FIDEICOMISOS = "p_PagFideicomisos";
    /**
     * Ubicacion del ultimo archivo XML exportado (informacion de respaldo que
     * se usa luego para generar el talon de resumen).
     */
    private static final String PATH_EXPORTACIONES = "atsExport";
    /**
     * Nombre del ultimo archivo XML exportado.
     */
    private static final String FIL_LAST_EXPORT = "lastExportXml.xml"; //$NON-NLS-1$
    
    /**
     * Set only after a final XML is saved. generarYmostarTalonResumen refuses to build the receipt
     * while it is false, and clears it after opening the receipt in an editor tab.
     */
    private boolean puedeGenerarTalon = false;
    
    /**
     * Absolute path of the last saved final XML, read by generarYmostarTalonResumen; it stays
     * empty until the first successful save.
     */
    private String pathLastFileXml = "";

    protected void addPages() {
        PaginaCompras pCompras = new PaginaCompras(this, PAG_COMPRAS,
                "Compras");
        // Every page gets the same modeloDatos instance, so edits made on one page are seen by the
        // others and by the export action.
        pCompras.setModeloDatos(modeloDatos);

        PaginaVentas pVentas = new PaginaVentas(this, PAG_VENTAS,
                "Ventas");
        pVentas.setModeloDatos(modeloDatos);

        PaginaExportaciones pExportaciones = new PaginaExportaciones(this,
                PAG_EXPORTACIONES, "Exportaciones y otros ingresos del exterior");
        pExportaciones.setModeloDatos(modeloDatos);

        PaginaAnulados pAnulados = new PaginaAnulados(this,
                PAG_ANULADOS, "Comprobantes Anulados");
        pAnulados.setModeloDatos(modeloDatos);

        PaginaRecaps pRecaps = new PaginaRecaps(this,
                PAG_RECAPS, "RECAPS");
        pRecaps.setModeloDatos(modeloDatos);

        PaginaRendimientos pRendimientos = new PaginaRendimientos(this,
                PAG_RENDIMIENTOS, "Rendimientos");
        pRendimientos.setModeloDatos(modeloDatos);

        PaginaFideicomisos pFideicomisos = new PaginaFideicomisos(this,
                PAG_FIDEICOMISOS, "Fideicomisos");
        pFideicomisos.setModeloDatos(modeloDatos);

        try {
            addPage(pCompras);
            addPage(pVentas);
            addPage(pExportaciones);
            addPage(pAnulados);
            // Only TIPO2 declarations get the RECAPS, Rendimientos and Fideicomisos tabs; any
            // other type shows just the first four pages.
            if (datosInput.getTipo().equals(TipoDeclaracion.TIPO2)) {
                addPage(pRecaps);
                addPage(pRendimientos);
                addPage(pFideicomisos);
			}            
            // Selects the purchases tab by its page ID so the editor opens there; a
            // PartInitException from any addPage skips this step and is only logged.
            setActivePage(PAG_COMPRAS);
        } catch (PartInitException e) {
            PluginLogger.logError(
                    "Error al inicializar el editor.", "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
        }
    }
    

    protected List<Action> crearAccionesGenerales() {
        List<Action> acciones = new ArrayList<Action>();
        acciones.add(new Action("Generar XML") { //$NON-NLS-1$
            @Override
            public void run() {
                AdministradorModeloATS adminModelo = new AdministradorModeloATS();

                // Model-level checks run first; if they report errors, the dialog lists them and
                // no XML file is written at all.
                ResultadoValidacion resultado = adminModelo.validarAnexo(modeloDatos);

                if (resultado.tieneVariosErrores()) {
                    DialogoMensajes dMensajes = new DialogoMensajes(getSite(), "Anexo Transaccional", resultado.getMensajes());
                    dMensajes.create();
                    dMensajes.open();
                } else {
                    // The export is written to a temporary path first, so the file checks run on a
                    // real file before the user is asked where to keep it.
                    String rutaTemporalXML = AdministradorPersistencia.generarRutaArchivoXMLTemporal();

                    File archivoXMLTemporal = new File(rutaTemporalXML);
                    Document documentoFinal = adminModelo.exportar(modeloDatos);

                    XmlCleanUp xmlCleanUp = new XmlCleanUp();
                    // The cleaned document is written to the temporary file and later saved again
                    // as the final file, so both files come from the same DOM.
                    documentoFinal = xmlCleanUp.clean(documentoFinal);

                    AdministradorPersistencia.generarXML(rutaTemporalXML, documentoFinal);

                    OperacionValidacionAnexo operacionValidacion = null;
                    try {
                        // A failure inside the validation thread arrives as
                        // InvocationTargetException and aborts with a generic message; the
                        // temporary file is then neither moved nor saved.
                        operacionValidacion = ejecutarValidaciones(archivoXMLTemporal);
                    } catch (InvocationTargetException e) {
                        PluginLogger.logError("Error inesperado al validar el anexo.", "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
                        mostrarError("El archivo no cumple con las especificaciones técnicas establecidas para el anexo");
                        return;
                    } catch (InterruptedException e) {
                        PluginLogger.logError("Proceso de validacion interrumpido.", "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
                        mostrarError("Se ha producido un error en el anexo.");
                        return;
                    }
                    
                    // muestraErrores returns Boolean.TRUE or Boolean.FALSE on every path, so
                    // unboxing it in the test below cannot meet null.
                    Boolean sinErrores = muestraErrores(operacionValidacion, archivoXMLTemporal);
                    
                    if (sinErrores) { //Si no tiene errores, se continua con el siguiente paso.

                    	// The backup runs before the save dialog, so the moved copy exists even if
                    	// the user then cancels the final save.
                    	respaldoFuenteDatosTalonResumen(archivoXMLTemporal);

                        mostrarInformacion(String.format("El anexo fue validado exitosamente.%n%nProceso Finalizado"));

                        guardarAnexoDefinitivo(documentoFinal);

                    }

                }

            }
        });
        return acciones;
    }

    /**
     * Asks for a destination, writes documentoFinal there and then goes straight on to the summary
     * receipt. The suggested name is "AT-" followed by the declared month and then the year, so
     * month M and year Y give AT-MY.xml.
     */
    protected void guardarAnexoDefinitivo(Document documentoFinal) {
        FileDialog saveDialog = new FileDialog(getEditorSite().getShell(), SWT.SAVE);
        saveDialog.setFilterNames(new String[]{"Archivos XML"});
        saveDialog.setFilterExtensions(new String[]{"*.xml"}); //$NON-NLS-1$
        saveDialog.setText("Guardar");
        saveDialog.setFileName(new StringBuilder("AT-") //$NON-NLS-1$
                .append(modeloDatos.getDatosDeclaracion().getMes())
                .append(modeloDatos.getDatosDeclaracion().getAnio())
                .append(".xml").toString()); //$NON-NLS-1$

        String rutaFinal = saveDialog.open();
        // A cancelled dialog returns null, which ends the method with no file written and no
        // receipt built.
        if (!StringUtil.isNullOrEmpty(rutaFinal)) {
            String extension = ""; //$NON-NLS-1$
            // The test ignores case, so anexo.XML is kept as it is, while anexo becomes anexo.xml.
            if (!rutaFinal.toUpperCase().endsWith(".XML")) { //$NON-NLS-1$
                extension = ".xml"; //$NON-NLS-1$
            }
            File archivoFinal = new File(rutaFinal + extension);

            // Declining the overwrite leaves the existing file untouched and returns before the
            // receipt flag is set.
            if (archivoFinal.exists()) {
                if (!mostrarConfirmacion("El archivo ya existe. ¿Desea sobreescribirlo?")) { //$NON-NLS-1$
                    mostrarInformacion("Exportación cancelada.");
                    return;
                } else {
                    archivoFinal.delete();
                }
            }

            AdministradorPersistencia.generarXML(archivoFinal.getAbsolutePath(), documentoFinal);
            mostrarInformacion("Archivo generado exitosamente."); //$NON-NLS-1$
            
        	// The path and the flag are set only after the write, so the receipt is built from the
        	// file the user just saved.
        	pathLastFileXml = archivoFinal.getAbsolutePath();
            puedeGenerarTalon = true;
            
            generarYmostarTalonResumen();

        }

    }

    /**
     * Moves the validated temporary XML into the atsExport folder under the DIMM home with the
     * fixed name lastExportXml.xml. An IOException is only logged, so the caller goes on to the
     * success message and the save dialog.
     */
    protected void respaldoFuenteDatosTalonResumen(File archivoXMLTemporal) {
        try {
            Util.moveFile(Util.obtenerRutaBajoDimmHome(PATH_EXPORTACIONES), FIL_LAST_EXPORT, archivoXMLTemporal);
            PluginLogger.logError("Se movio el archivo", "ec.gob.sri.dimm.ats.ui");
        } catch (IOException e) {
            PluginLogger.logError("Error mover el archivo XML", "ec.gob.sri.dimm.ats.ui", e);
        }
    }

    /**
     * Returns false when schema validation produced any error or warning, which are shown in a
     * dialog. It also returns false when an information-error file exists and the operation flags
     * errors. An error file with isTieneErrores false still opens the viewer, but the method
     * returns true.
     */
    protected Boolean muestraErrores(OperacionValidacionAnexo operacionValidacion, File archivoXMLTemporal) {
    	PluginLogger.logInfo("muestraErrores", "ec.gob.sri.dimm.ats.ui"); //$NON-NLS-1$
        ResultadoValidacion resultadoEsquema = operacionValidacion.getResultadoValidacionEsquema();

        // Schema problems stop here: even warnings block the export, and the information-error
        // file is not examined.
        if ((resultadoEsquema != null)
                && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {

            PluginLogger.logInfo("Advertencias o errores de ESQUEMA", "ec.gob.sri.dimm.ats.ui");
            DialogoMensajes mensajesEsquema = new DialogoMensajes(getSite(), "Anexo Transaccional", resultadoEsquema.getMensajes());
            mensajesEsquema.open();
            return Boolean.FALSE;

        } else {
            File archivoErroresValidacion = operacionValidacion.getArchivoErroresInformacion();

            if (archivoErroresValidacion != null) {

            	PluginLogger.logInfo("Errores de validacion", "ec.gob.sri.dimm.ats.ui");
            	
                // The viewer receives both the error file and the temporary XML so it can show
                // which annex was validated.
                InputEditorErroresInformacionATS datosInput = new InputEditorErroresInformacionATS(archivoErroresValidacion, archivoXMLTemporal);
                try {
                    getSite().getPage().openEditor(datosInput, EditorErroresInformacionATS.ID);
                } catch (PartInitException e) {
                    mostrarError("Se ha producido un problema al abrir el visor de errores de validación: "); //$NON-NLS-1$
                    PluginLogger.logError("Error al mostrar errores de validacion de informacion", "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
                    return Boolean.FALSE;
                }

                if (operacionValidacion.isTieneErrores()) {
                	PluginLogger.logInfo("Tiene Errores de validacion", "ec.gob.sri.dimm.ats.ui");
                    return Boolean.FALSE;
                }
            }
        }
        return Boolean.TRUE;

    }

    /**
     * Runs OperacionValidacionAnexo in a forked thread (first argument true) with cancelling
     * disabled (second argument false). The dialog blocks until the operation ends, so the
     * returned object already holds its results.
     */
    protected OperacionValidacionAnexo ejecutarValidaciones(File archivoXMLTemporal) throws InvocationTargetException, InterruptedException {
        ProgressMonitorDialog pmValidar = new ProgressMonitorDialog(getSite().getShell());
        OperacionValidacionAnexo operacionValidacion = new OperacionValidacionAnexo(archivoXMLTemporal);
        pmValidar.run(true, false, operacionValidacion);
        return operacionValidacion;
    }
    
    /**
     * Builds the receipt from the file at pathLastFileXml and picks the viewer from substrings of
     * os.name. For example, Linux matches nux and goes to an external browser, a name with Mac
     * uses open, and any other name opens an EditorTalonATS tab.
     */
    protected void generarYmostarTalonResumen() {
    	if (puedeGenerarTalon) {

    		PluginLogger.logInfo("Generando Talon del archivo:" + pathLastFileXml, "ec.gob.sri.dimm.ats.ui"); //$NON-NLS-1$

    		File xmlFile = new File(pathLastFileXml);

    		TalonResumenATS talon;
    		try {
    			talon = new TalonResumenATS(xmlFile);

    			File talonFile = talon.generarTalonCompletoDIMM();

    			String OS = System.getProperty("os.name");

    			if ((OS.indexOf("nix") != -1) || (OS.indexOf("nux") != -1) || (OS.indexOf("aix") != -1)) {
    				verBrowserUnix(talonFile.getPath());
    			} else if (OS.indexOf("Mac") != -1) {
    				verBrowserMac(talonFile.getPath());
    			} else {
    				InputEditorTalonATS inpEdTal = new InputEditorTalonATS(talonFile);
    				getSite().getPage().openEditor(inpEdTal, EditorTalonATS.ID);
    				puedeGenerarTalon = false;
    			}
    		} catch (PartInitException e) {
    			mostrarError("Se ha producido un error al abrir el talón de resumen.");
    		} catch (FileNotFoundException e) {
    			mostrarError("Se ha producido un error al generar el talón de resumen.");
    		}

    	} else {
    		mostrarError("No se puede generar el Talón de Resumen sin haber exportado previamente el Archivo XML");

    	}
    }
    
    private void verBrowserMac(String url) {
        try {
            // The open command hands the file to the system's default application for it; any
            // failure is only logged.
            Runtime.getRuntime().exec(new String[]{"open", url});
        } catch (Exception e) {
            PluginLogger.logError("Error general al abrir Talon Resumen en el browser: ", "ec.gob.sri.dimm.ats.ui", e);
        }
    }

    private void verBrowserUnix(String url) {
        String browser = null;
        try {
            // Each name is probed with which in list order, and the first that exits with 0 is
            // used, so firefox wins when several browsers are installed.
            String[] browsers = {"firefox", "iceweasel", "chrome", "opera", "konqueror", "epiphany", "mozilla", "netscape", "chromium"};
            for (int count = 0; count < browsers.length && browser == null; count++) {
                if (Runtime.getRuntime().exec(new String[]{"which", browsers[count]}).waitFor() == 0) {
                    browser = browsers[count];
                    break;
                }
            }
            if (browser == null) {
                mostrarError("No se encontro un browser compatible. Favor primero instale algunos de estos navegadores:\n Firefox, Iceweasel, Chrome, Opera, Konkeror, Epiphany, Chromium o Netscape");
                PluginLogger.logError("No se encontro un browser compatible", "ec.gob.sri.dimm.ats.ui");
                // This exception is caught by the handler below, so after the dialog it only adds
                // a log entry and never leaves the method.
                throw new RuntimeException("No se encontro un browser compatible");
            } else {
                Runtime.getRuntime().exec(new String[]{browser, url});
            }
        } catch (Exception e) {
            PluginLogger.logError("Error general al abrir Talon Resumen en el browser: " + browser, "ec.gob.sri.dimm.ats.ui", e);
        }

    }
    
    @Override
    public AdministradorPersistencia<Iva> obtenerAdministradorPersistencia() {

        // Created lazily on first use from the model's identification, year and month, then
        // reused, so the model must already be loaded when this is first called.
        if (administradorPersistencia == null) {
            administradorPersistencia = new AdministradorPersistencia<Iva>(modeloDatos.getIdentificacion(),
                    modeloDatos.getDatosDeclaracion().getAnio(),
                    modeloDatos.getDatosDeclaracion().getMes());
        }
        return administradorPersistencia;
    }
}
