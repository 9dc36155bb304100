package ec.gob.sri.dimm.ats.validacion;

import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * <p>Validación de la información del anexo: si no se puede validar, no se entrega un resultado sin errores.</p>
 */
public class ValidacionATSTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void sinBaseDeDatosLaValidacionDeInformacionSeInterrumpe() throws Exception {
        File anexo = new File(getClass().getResource("/conversion/at_2016.xml").toURI());
        // The previous value is kept so the finally block can restore it for other tests.
        String dimmHome = System.getProperty("dimm.home");
        // la carpeta de DIMM es un archivo: la base de datos no se puede abrir
        System.setProperty("dimm.home", carpeta.newFile().getAbsolutePath());
        try {
            new ValidacionATS(anexo).validarInformacion();
            fail("La validación terminó sin poder abrir la base de datos");
        } catch (InterruptedException e) {
            // el asistente muestra que se interrumpió la validación
        } finally {
            // System.setProperty rejects a null value, so an unset property is cleared instead.
            if (dimmHome == null) {
                System.clearProperty("dimm.home");
            } else {
                System.setProperty("dimm.home", dimmHome);
            }
        }
    }
}
