/*
 * Validates an ATS XML file in stages under a progress monitor and stores the results for the
 * caller to read after run(). Schema validation runs first; if it finds errors or warnings, its
 * result is kept and the run stops. Otherwise duplicate checks and information checks run. Their
 * error maps, plus the information stage's warnings, are collected and, when anything was found,
 * written to a time-stamped text file in the temp directory. The getters return null or false
 * until run() has set them.
 */
package ec.gob.sri.dimm.ats.ui.operaciones;

import com.ibm.icu.text.SimpleDateFormat;

import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion;
import ec.gob.sri.anexo.validacion.modelo.ErrorValidacion;
import ec.gob.sri.anexo.validacion.modelo.WarningValidacion;
import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.validacion.ValidacionATS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * <pre>
 * Operacion que valida los datos de un archivo de Anexo ATS seleccionado.
 * 
 */
public class OperacionValidacionAnexo implements IRunnableWithProgress {

    /**
     * Caps how many warnings are written to the report. Errors are not capped.
     */
    private static final int LIMITE_ADVERTENCIAS = 500;

    private File archivoXML;
    /**
     * Remains null if no errors or warnings were collected, or if the schema stage ended the run.
     */
    private File archivoErroresInformacion = null;
    /**
     * Set only when schema validation found errors or warnings.
     */
    private ResultadoValidacion resultadoValidacionEsquema = null;

    public OperacionValidacionAnexo(File archivoXML) {
        this.archivoXML = archivoXML;
    }

    public File getArchivoErroresInformacion() {
        return archivoErroresInformacion;
    }

    public ResultadoValidacion getResultadoValidacionEsquema() {
        return resultadoValidacionEsquema;
    }

    // Sirve para manejar los errores
    private boolean tieneErrores = false;
    /**
     * Becomes TRUE only when the information checks return warnings. Warnings from the duplicate
     * checks are not read.
     */
    private Boolean tieneWarnings = Boolean.FALSE;

    /**
     * Before each stage, the stage name is set on the monitor and the thread sleeps briefly. An
     * interrupt during any sleep ends the run with InterruptedException.
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        
        monitor.beginTask("Preparando la validación", IProgressMonitor.UNKNOWN);
                
        Thread.sleep(1000);
        monitor.setTaskName("Aplicando validación de esquema");
        Thread.sleep(500);        
        ResultadoValidacion resultado = null;

        ValidacionATS validacionATS = new ValidacionATS(archivoXML);

        try {
            // A missing file is logged and rethrown as InterruptedException carrying the absolute
            // path, after closing the monitor.
            resultado = validacionATS.validarEsquema();
        } catch (FileNotFoundException e) {
            monitor.done();
            PluginLogger.logError("Archivo no existente.", "ec.gob.sri.dimm.ats.ui", e);
            throw new InterruptedException("El archivo '" + archivoXML.getAbsolutePath() + "' no existe.");
        }

        // A null schema result falls through to the later stages, the same as a clean result.
        if (resultado != null && (resultado.tieneVariosErrores() || resultado.tieneVariasAdvertencias())) {
            resultadoValidacionEsquema = resultado;
            monitor.done();
            return;
        }

        String tempHome = System.getProperty("java.io.tmpdir");
        String separadorArchivo = System.getProperty("file.separator");
        // The separator is appended only when missing, so "/tmp" becomes "/tmp/" and "/tmp/" stays
        // as it is.
        tempHome = tempHome.endsWith(separadorArchivo) ? tempHome : tempHome + separadorArchivo;

        // The name has the form ATS_yyyyMMdd_HHmmss.txt, to the second, so two runs within the
        // same second map to the same file.
        File outFile = new File(String.format("%sATS_%s.txt", tempHome, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())));
        // Each element is the accumulated error map of one stage: the duplicate-stage map first,
        // then the information-stage map.
        LinkedList<Map<Object, ErrorDetalleAnexoValidacion>> lstErrores = new LinkedList<Map<Object, ErrorDetalleAnexoValidacion>>();
        LinkedHashSet<WarningValidacion> lstWarn = new LinkedHashSet<WarningValidacion>();

        monitor.setTaskName("Validando la duplicidad de la información");
        Thread.sleep(500);
        PluginLogger.logInfo(" VALIDAR DUPLICADOS", "ec.gob.sri.dimm.ats.ui");
        
        // Only the errors of the duplicate stage are collected here, not its warnings.
        ContextoErrores ctxErroresDuplicados = validacionATS.validarDuplicados();
        if (ctxErroresDuplicados.isHasErrors()) {
            tieneErrores = true;
            lstErrores.add(ctxErroresDuplicados.getErroresAcumulados());
        }
        monitor.setTaskName("Validando la integridad de la información");
        Thread.sleep(500);
        ContextoErrores ctxErrores = validacionATS.validarInformacion();

        if (ctxErrores.isHasErrors()) {
            tieneErrores = true;
            lstErrores.add(ctxErrores.getErroresAcumulados());
        }

        if (ctxErrores.getListaWarningsAcumulados().size() > 0) {
            tieneWarnings = Boolean.TRUE;
            lstWarn.addAll(ctxErrores.getListaWarningsAcumulados());
        }

        // The report is written only if at least one error map or warning was collected.
        writeAllMessages(outFile, monitor, lstErrores, lstWarn);
        monitor.done();

    }

    /**
     * Writes a header with the file path and counts, then up to the warning limit, then every
     * error grouped under its map key. The ERR count is the number of stage maps, not of
     * individual errors. archivoErroresInformacion is set only after the writer closes. A
     * FileNotFoundException is logged and rethrown as InterruptedException.
     */
    private void writeAllMessages(File outFile, IProgressMonitor monitor, LinkedList<Map<Object, ErrorDetalleAnexoValidacion>> errors, LinkedHashSet<WarningValidacion> warnings) throws InterruptedException {
        PluginLogger.logInfo("Se escribiran ERR:" + errors.size() + " WARNINGS:" + warnings.size(), "ec.gob.sri.dimm.ats.ui");

        if (!errors.isEmpty() || !warnings.isEmpty()) {
            
            try {
                PrintWriter writer = new PrintWriter(outFile);
                writer.format("ARCHIVO VALIDADO: %s", archivoXML.getAbsolutePath());
                writer.print("Se escribiran ERR:" + errors.size() + " WARNINGS:" + warnings.size());
                if (!warnings.isEmpty()) {
                    writer.println();
                    writer.println("ADVERTENCIAS:");
                }
                int contador = 0;
                // The set keeps insertion order and holds no equal duplicates. With 620 warnings,
                // the first 500 added are written and the loop stops.
                for (WarningValidacion key : warnings) {
                    if (contador < LIMITE_ADVERTENCIAS) {
                        writer.println(key.getDescripcion());
                        contador++;
                    } else {
                        break;
                    }
                }

                if (!errors.isEmpty()) {
                    writer.println();
                    writer.println("ERRORES:");
                }

                // Each key line is followed by the descriptions of that key's errors, map by map
                // in the list's order.
                for (Map<Object, ErrorDetalleAnexoValidacion> errGrp : errors) {
                    for (Object key : errGrp.keySet()) {
                        writer.println(key.toString());
                        for (ErrorValidacion error : errGrp.get(key).getListaErrores()) {
                            writer.println(error.getDescripcion());
                        }
                    }
                }

                writer.flush();
                writer.close();
                
                // Assigned only after the report is fully written and closed.
                archivoErroresInformacion = outFile;
            } catch (FileNotFoundException e) {
                monitor.done();
                PluginLogger.logError("Error al escribir el archivo de errores", "ec.gob.sri.dimm.ats.ui", e);
                throw new InterruptedException("No se puede escribir el archivo de errores.");
               
            }
            
        }
        
        

    }

    /**
     * True when the duplicate or information stage found errors. Schema problems never set it,
     * since that stage returns before this flag is touched.
     */
    public boolean isTieneErrores() {
        return tieneErrores;
    }

    /**
     * Lets a caller overwrite the flag computed by run().
     */
    public void setTieneErrores(boolean tieneErrores) {
        this.tieneErrores = tieneErrores;
    }

    /**
     * Never null in this class: it starts as FALSE and is only ever set to TRUE.
     */
    public Boolean isTieneWarnings() {
        return tieneWarnings;
    }

}
