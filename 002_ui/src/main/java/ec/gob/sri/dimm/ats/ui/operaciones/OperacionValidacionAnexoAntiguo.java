/*
 * Validates an ATS annex file against an older-version schema in a progress-reporting task. run
 * shows two phases on the monitor with fixed pauses, then asks ValidacionATS to check the file and
 * may keep the result. The caller reads getResultadoValidacionEsquema after run returns.
 */
package ec.gob.sri.dimm.ats.ui.operaciones;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.validacion.ValidacionATS;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * <pre>
 * Operacion que valida el esquema de un archivo de Anexo ATS seleccionado.
 *
 */
public class OperacionValidacionAnexoAntiguo implements IRunnableWithProgress {

    private File archivoXML;
    private String rutaXSD;
    
    /**
     * Stays null unless run finished with a result that reports errors or warnings.
     */
    private ResultadoValidacion resultadoValidacionEsquema = null;


    public OperacionValidacionAnexoAntiguo(File archivoXML,String rutaXSD) {
        this.archivoXML = archivoXML;
        this.rutaXSD = rutaXSD;
    }

    public ResultadoValidacion getResultadoValidacionEsquema() {
        return resultadoValidacionEsquema;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        monitor.beginTask("Preparando la validación de esquema", IProgressMonitor.UNKNOWN);
        Thread.sleep(1000);

        monitor.setTaskName("Aplicando validación de esquema anexos versiones anteriores");
        Thread.sleep(500);

        ResultadoValidacion resultado = null;

        ValidacionATS validacionATS = new ValidacionATS(archivoXML,rutaXSD);

        try {
            resultado = validacionATS.validarEsquemaAnexoAntiguo();
        } catch (FileNotFoundException e) {
            // This path leaves run early, so the monitor is closed here before rethrowing, and the
            // message names the input's absolute path.
            monitor.done();
            PluginLogger.logError("Archivo no existente.", "ec.gob.sri.dimm.ats.ui", e);
            throw new InterruptedException("El archivo '" + archivoXML.getAbsolutePath() + "' no existe.");
        }

        // A null result, or one where both tieneVariosErrores and tieneVariasAdvertencias return
        // false, leaves the field null, so a non-null value always has something to show.
        if (resultado != null && (resultado.tieneVariosErrores() || resultado.tieneVariasAdvertencias())) {
            resultadoValidacionEsquema = resultado;
        }

        monitor.done();
    }
}
