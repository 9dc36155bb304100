/*
 * Produces the ATS summary slip as an HTML file under the DIMM home directory and keeps its logo
 * and stylesheet copied beside it. generarTalonCompletoDIMM reads the XML file given to the
 * constructor and has GeneraTalonAtsDimm render the HTML using a database connection. It then
 * copies the resources into a subfolder and saves the HTML. A resource is rewritten only when
 * verificarRecurso finds that the disk copy differs byte for byte from the classpath version.
 */
package ec.gob.sri.dimm.ats.validacion.talon;

import ec.gob.sri.anexo.ats.validacion.util.OrigenValidacion;
import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.data.impl.ConexionBD;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TalonResumenATS {

    private final static String TALON_DIRECTORIO = "talon_resumen";
    private final static String TALON_LOGO_NAME = "sriTalonLogo.jpg";
    private final static String TALON_RESOURCES = "recursos";
    private final static String TALON_CSS = "talonAts.css";

    /**
     * Buffer size in bytes used for both streams during the byte comparison.
     */
    public static final int BUFFER_SIZE = 65536;
    private File xmlGenerado;

    public TalonResumenATS(File xmlFile) {
        this.xmlGenerado = xmlFile;
    }

    public File generarTalonCompletoDIMM() throws FileNotFoundException {
        PluginLogger.logInfo("Generando Talon completo ATS", "ec.gob.sri.dimm.ats.validacion");
        InputStream anexoXmlInputStream = new FileInputStream(this.xmlGenerado);
        GeneraTalonAtsDimm genTalDimm = new GeneraTalonAtsDimm(anexoXmlInputStream);
        // The origin is passed as the enum constant's name, the string DIMM.
        String htmlResumenStr = genTalDimm.generar(new ConexionBD().obtenerConexion(), OrigenValidacion.DIMM.name());
        String rutaDirectorio = Util.obtenerRutaBajoDimmHome(TALON_DIRECTORIO);
        // GUARDO LOS RECURSOS
        verificarYguardarRecursos();
        // GUARDO EL TALON
        return Util.guardarArchivo(rutaDirectorio, "ATS_TalonResumen.html", htmlResumenStr);
    }

    private void verificarYguardarRecursos() {
        try {
            guardarRecurso(TALON_LOGO_NAME);
            guardarRecurso(TALON_CSS);
        } catch (IOException e) {
            PluginLogger.logError("Ocurrio un problema al copiar uno de lo recursos", "ec.gob.sri.dimm.ats.validacion", e);
        }
    }

    private void guardarRecurso(String nombreRecurso) throws FileNotFoundException, IOException {

        InputStream recursoFile = TalonResumenATS.class.getResourceAsStream("/resources/" + nombreRecurso);
        // Resources go to talon_resumen/recursos under the DIMM home, the folder the HTML page
        // sits above.
        String rutaDirectorio = Util.obtenerRutaBajoDimmHome(TALON_DIRECTORIO + File.separator + TALON_RESOURCES);
        File fResourceClone = new File(rutaDirectorio, nombreRecurso);
        // The comparison consumes the first stream, so it is closed and the resource reopened
        // before copying.
        if (!verificarRecurso(recursoFile, fResourceClone)) {
            recursoFile.close();
            recursoFile = TalonResumenATS.class.getResourceAsStream("/resources/" + nombreRecurso);
            OutputStream os = new FileOutputStream(fResourceClone);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports end of stream.
            while ((len = recursoFile.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.close();
            recursoFile.close();
        } else {
            PluginLogger.logInfo("El recurso " + nombreRecurso + " no se actualizo", "ec.gob.sri.dimm.ats.validacion");
        }

    }

    /**
     * Returns true only when destinoRecurso exists as a regular file whose bytes equal those of
     * recurso; a missing destination gives false, so the caller writes it.
     */
    public boolean verificarRecurso(final InputStream recurso, final File destinoRecurso) throws IOException {
        boolean retorno = false;
        if (destinoRecurso.exists() && destinoRecurso.isFile()) {
            FileInputStream recursoDestFis = null;
            BufferedInputStream bufOrigenInput = null;
            BufferedInputStream bufDestinoInput = null;
            try {
                recursoDestFis = new FileInputStream(destinoRecurso);
                bufOrigenInput = new BufferedInputStream(recurso, BUFFER_SIZE);
                bufDestinoInput = new BufferedInputStream(recursoDestFis, BUFFER_SIZE);
                int firstByte;
                int secondByte;
                // Both streams are read one byte at a time in step until the first mismatch or
                // until both return -1. Example: with a 3-byte source and a 4-byte destination,
                // the fourth read gives -1 against a byte value, so the loop breaks and the result
                // is false.
                do {
                    firstByte = bufOrigenInput.read();
                    secondByte = bufDestinoInput.read();
                    if (firstByte != secondByte) {
                        break;
                    }
                } while (firstByte >= 0 || secondByte >= 0);
                // Solo son iguales si se llego al final de ambos sin diferencias
                retorno = firstByte == secondByte;
            } finally {
                // The nested finally still closes the destination wrapper if closing the source
                // wrapper throws; closing each BufferedInputStream also closes the stream it
                // wraps.
                try {
                    if (bufOrigenInput != null) {
                        bufOrigenInput.close();
                    }
                } finally {
                    if (bufDestinoInput != null) {
                        bufDestinoInput.close();
                    }
                }
            }
        }
        return retorno;
    }

}
