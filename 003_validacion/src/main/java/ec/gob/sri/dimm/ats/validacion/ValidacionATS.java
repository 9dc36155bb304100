/*
 * Runs three kinds of checks on the ATS annex XML file held by the instance: schema validation,
 * content validation and duplicate detection. Schema validation can use the XSD bundled on the
 * classpath or the one at rutaXSD. Schema checks open the XML file and the XSD as streams and hand
 * both to ValidacionEsquema, returning its ResultadoValidacion. Content and duplicate checks each
 * build a fresh ContextoErrores and open a connection through ConexionBD. They pass a positional
 * argument array to the matching validator, which records errors and warnings in that context.
 * Only the old-annex schema check reads rutaXSD, which the one-argument constructor leaves null.
 */
package ec.gob.sri.dimm.ats.validacion;

import ec.gob.sri.anexo.ats.validacion.ValidacionAnexoAts;
import ec.gob.sri.anexo.ats.validacion.ValidacionDuplicadosAts;
import ec.gob.sri.anexo.ats.validacion.util.OrigenValidacion;
import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;
import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.validacion.esquema.ValidacionEsquema;
import ec.gob.sri.dimm.data.impl.ConexionBD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ValidacionATS {

    private File archivoXML;
    /**
     * Classpath resource path of the XSD for the old annex format; set only by the two-argument
     * constructor.
     */
    private String rutaXSD;

    public ValidacionATS(File archivoXML) {
        this.archivoXML = archivoXML;
    }

    public ValidacionATS(File archivoXML, String rutaXSD) {
        this.archivoXML = archivoXML;
        this.rutaXSD = rutaXSD;
    }

    /**
     * Valida el anexo ATS actual con el esquema empaquetado en el plugin.
     */
    public ResultadoValidacion validarEsquema() throws FileNotFoundException {
        // If the XML file cannot be opened, FileNotFoundException is thrown before the schema is
        // looked up.
        InputStream xmlFile = new FileInputStream(this.archivoXML);
        // May be null when the bundled resource is missing; getEsquema logs that case and the null
        // is passed on as is.
        InputStream xsd = getEsquema();
        return ValidacionEsquema.validarEsquema(xmlFile, xsd);
    }

    /**
     * Valida el anexo ATS antiguo con el esquema indicado en la ruta XSD.
     */
    public ResultadoValidacion validarEsquemaAnexoAntiguo() throws FileNotFoundException {
        InputStream xmlFile = new FileInputStream(this.archivoXML);
        InputStream xsd = getEsquemaAnexoAntiguo();
        return ValidacionEsquema.validarEsquema(xmlFile, xsd);
    }

    private InputStream getEsquema() {
        // The leading slash makes the path absolute on the classpath instead of relative to this
        // class's package.
        InputStream is = ValidacionATS.class.getResourceAsStream("/ec/gob/sri/dimm/ats/validacion/at.xsd");
        if (is == null) {
            PluginLogger.logError("No se pudo obtener el esquema.", "ec.gob.sri.dimm.ats.validacion");
        }
        return is;
    }

    private InputStream getEsquemaAnexoAntiguo() {
        // Class.getResourceAsStream resolves a path without a leading slash against this class's
        // package, so rutaXSD should be given in absolute form.
        InputStream is = ValidacionATS.class.getResourceAsStream(rutaXSD);
        if (is == null) {
            PluginLogger.logError("No se pudo obtener el esquema.", "ec.gob.sri.dimm.ats.validacion");
        }
        return is;
    }

    /**
     * Valida la informacion del anexo ATS; los errores y advertencias se acumulan en el contexto devuelto.
     */
    public ContextoErrores validarInformacion() throws InterruptedException {
        PluginLogger.logInfo("************** validarInformacion *************", "ec.gob.sri.dimm.ats.validacion");
        // The same context is handed to the validator and then returned, so the caller sees
        // everything recorded before the validator stopped.
        ContextoErrores ctxErrores = new ContextoErrores(100);

        ValidacionAnexoAts validacionAts = new ValidacionAnexoAts();

        try {
            ConexionBD cx = new ConexionBD();
            // The array is positional: the context goes at index 3, the XML file at index 5 and
            // the ConexionBD connection at index 6.
            validacionAts.validar(new Object[]{0L, "ats", 0L, ctxErrores, 0L, archivoXML, cx.obtenerConexion()});
        } catch (ExcepcionErroresExcedidos e) {
            PluginLogger.logError("Se han producido demasiados errores de validacion.", "ec.gob.sri.dimm.ats.validacion", e);
        } catch (Exception e) {
            PluginLogger.logError("Se han producido errores inesperados", "ec.gob.sri.dimm.ats.validacion", e);
            throw new InterruptedException("Se han producido errores inesperados en la validación de la información.");
        }
        // Reached both on normal completion and after the error limit, so the totals always
        // reflect what was collected.
        PluginLogger.logInfo("VALIDACION INFORMACION: ERRORES=" + ctxErrores.getTotalErros() + "WARN=" + ctxErrores.getTotalWarnings(), "ec.gob.sri.dimm.ats.validacion");
        return ctxErrores;
    }

    public ContextoErrores validarDuplicados() throws InterruptedException {
        PluginLogger.logInfo("************** Validar Duplicados *************", "ec.gob.sri.dimm.ats.validacion");
        ContextoErrores ctxErrores = new ContextoErrores(100);
        try {
            InputStream is = new FileInputStream(this.archivoXML);
            // The validator gets the XML twice: as this open stream and as the File in the
            // argument array below; OrigenValidacion.DIMM identifies the calling origin.
            ValidacionDuplicadosAts validacionDuplicados = new ValidacionDuplicadosAts(is, OrigenValidacion.DIMM);
            ConexionBD cx = new ConexionBD();
            validacionDuplicados.validar(new Object[]{0L, "ats", 0L, ctxErrores, 0L, archivoXML, cx.obtenerConexion()});
        } catch (ExcepcionErroresExcedidos e) {
            PluginLogger.logError("Se han producido demasiados errores de validacion de duplicados.", "ec.gob.sri.dimm.ats.validacion", e);
        } catch (FileNotFoundException e) {
            PluginLogger.logError("No se encontro el archivo para validación de duplicados", "ec.gob.sri.dimm.ats.validacion", e);
        }
        PluginLogger.logInfo("VALIDACION DUPLICADOS: ERRORES=" + ctxErrores.getTotalErros() + "WARN=" + ctxErrores.getTotalWarnings(), "ec.gob.sri.dimm.ats.validacion");
        return ctxErrores;
    }

}
