/*
 * Runs an XML conversion as a progress-reporting task. run shows two phases on the monitor with
 * fixed pauses, then hands the input file and result file to XslConverter and applies the given
 * filters as a chain. Any conversion failure is logged and rethrown as InterruptedException
 * carrying only the original message.
 */
package ec.gob.sri.dimm.ats.ui.operaciones;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.ats.validacion.esquema.xsl.XslConverter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * <pre>
 * Operacion que convierte el archivo XML dado de acuerdo a las reglas de un archivo XSLT.
 *
 */
public class OperacionConvertirXSLT implements IRunnableWithProgress {

    private File archivoXML;
    private File resultFile;
    private String rutaXSLT;
    private List<String> xsltFilters;

    public OperacionConvertirXSLT(File archivoXML, File resultFile, List<String> lstXslfilters) {
        this.archivoXML = archivoXML;
        this.resultFile = resultFile;
        this.xsltFilters = lstXslfilters;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        monitor.beginTask("Preparando la conversión del anexo", IProgressMonitor.UNKNOWN);
        Thread.sleep(1000);

        monitor.setTaskName("Aplicando conversión de archivo");
        Thread.sleep(500);

        XslConverter converter = new XslConverter(archivoXML, rutaXSLT, resultFile);

        try {
            // The filter list is the same object the caller passed to the constructor, so changes
            // the caller makes to it before run are seen here.
            converter.convertWithChainFilter(xsltFilters);
        } catch (Exception e) {
            PluginLogger.logError("Error en la conversion del archivo", "ec.gob.sri.dimm.ats.ui", e);
            // InterruptedException is the exception that IRunnableWithProgress uses to signal
            // cancellation, and it keeps only the message, so the full cause stays in the log
            // alone.
            throw new InterruptedException(e.getMessage());
        }

        monitor.done();
    }

}
