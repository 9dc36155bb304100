package ec.gob.sri.dimm.ats.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gob.sri.dimm.ats.validacion.ValidacionATS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * <p>"Convertir Anexo Transaccional" desde la ventana principal: el menú ejecuta ConvertirATSHandler; en el asistente
 * se elige el formato del anexo, el archivo (selector de archivos) y Finish; el anexo se valida con el esquema de su
 * formato, se convierte, se valida con at.xsd y se guarda donde el usuario dice.</p>
 */
public class ConvertirATSHandlerTest {

    private static final String HASTA_2007 = "*.XML (Archivo tipo xml vigente hasta Diciembre/2007)";

    private Shell principal;

    /** Textos de los diálogos de mensajes que se abrieron, en orden. */
    private final List<String> mensajes = new ArrayList<>();

    @After
    public void cerrar() {
        // principal is still null if the test failed before the window opened.
        if (principal != null && !principal.isDisposed()) {
            principal.dispose();
        }
    }

    @Test
    public void anexoHasta2007SeConvierteYSeGuardaDondeDiceElUsuario() throws Exception {
        File destino = convertir(HASTA_2007);

        assertEquals(mensajes.toString(), 1, mensajes.size());
        assertTrue(mensajes.get(0), mensajes.get(0).contains("Archivo generado exitosamente."));
        assertTrue(new ValidacionATS(destino).validarEsquema().getMensajes().isEmpty());
        // Whitespace between tags is dropped so the checks do not depend on indentation.
        String xml = new String(Files.readAllBytes(destino.toPath()), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><");
        // un dato de cada paso de la cadena: 2008, 2013, 2015 y 2016
        assertTrue(xml, xml.contains("<TipoIDInformante>R</TipoIDInformante><IdInformante>1790011674001</IdInformante>"));
        assertTrue(xml, xml.contains("<ventaEst><codEstab>001</codEstab><ventasEstab>200.00</ventasEstab>"));
        assertTrue(xml, xml.contains("<baseImpExe>0.00</baseImpExe>"));
        assertTrue(xml, xml.contains("<tipoComprobante>18</tipoComprobante><tipoEmision>F</tipoEmision>"));
    }

    @Test
    public void anexoQueNoCumpleElEsquemaDeSuFormatoMuestraLosMensajes() throws Exception {
        // el anexo de 2007 elegido como de 2008 a 2012
        File destino = convertir("*.XML (Archivo tipo xml vigente hasta Diciembre/2012)");

        assertEquals(mensajes.toString(), 1, mensajes.size());
        assertTrue(mensajes.get(0), mensajes.get(0).contains("numeroRuc") && mensajes.get(0).contains("TipoIDInformante"));
        // A schema failure writes nothing at the destination.
        assertFalse(destino.exists());
    }

    @Test
    public void anexoQueNoSePuedeGuardarDondeDiceElUsuarioMuestraElError() throws Exception {
        // en /proc no se pueden crear archivos
        convertir(HASTA_2007, new File("/proc/convertido.xml"));

        assertEquals(mensajes.toString(), 1, mensajes.size());
        assertTrue(mensajes.get(0), mensajes.get(0).contains("Se ha producido un error al generar el archivo."));
        // el anexo convertido no queda abierto
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertFalse(descriptor.getCanonicalPath(), descriptor.getCanonicalPath().endsWith(".xml"));
        }
    }

    private File convertir(String formato) throws Exception {
        return convertir(formato, null);
    }

    /**
     * <p>Abre la ventana principal y convierte el anexo de 2007 desde el menú eligiendo el formato dado, respondiendo
     * los diálogos como el usuario.</p>
     *
     * @param elegido dónde guardar el anexo convertido (null: en una carpeta temporal)
     * @return el archivo donde el usuario pidió guardar el anexo convertido
     */
    private File convertir(String formato, File elegido) throws Exception {
        File carpeta = Files.createTempDirectory("convertir").toFile();
        File anexo = new File(carpeta, "at_2007.xml");
        // el anexo de ejemplo de las pruebas de conversión (las pruebas corren en la carpeta del módulo)
        Files.copy(Paths.get("../003_validacion/src/test/resources/conversion/at_2007.xml"), anexo.toPath());
        File destino = elegido != null ? elegido : new File(carpeta, "convertido.xml");
        PruebaUI.enRealm(() -> {
            principal = PruebaUI.ventanaPrincipal();
            Respondedor respondedor = new Respondedor(formato, anexo, destino);
            PruebaUI.display().timerExec(100, respondedor);
            PruebaUI.menu(principal, "Convertir Anexo Transaccional");
            // Ends the self-rescheduling chain: run returns without arming another tick.
            respondedor.activo = false;
            PruebaUI.procesar();
            // Step 3 is reached only by pressing Finish.
            assertEquals("No se pulsó Finish", 3, respondedor.paso);
            assertFalse("Finish habilitado sin formato ni archivo", respondedor.finishAlAbrir);
        });
        return destino;
    }

    /**
     * <p>Atiende, cada 100 ms, la ventana que esté encima: en el asistente elige el formato y Next, busca el archivo y
     * pulsa Finish (o Cancel si tras Finish sigue abierto); en un diálogo de mensajes guarda sus textos y pulsa OK; en
     * el selector de archivos de GTK (abrir o guardar) pone el archivo y lo acepta.</p>
     */
    private final class Respondedor implements Runnable {
        private final String formato;
        private final File anexo;
        private final File destino;
        private final Set<Shell> atendidas = new HashSet<>();
        private boolean activo = true;
        private int paso;
        private boolean buscando;
        /** Finish estaba habilitado al abrirse el asistente. */
        private boolean finishAlAbrir;

        private Respondedor(String formato, File anexo, File destino) {
            this.formato = formato;
            this.anexo = anexo;
            this.destino = destino;
        }

        @Override
        public void run() {
            if (!activo) {
                return;
            }
            // Re-armed before anything else. Pressing Buscar or Finish blocks in a nested event
            // loop, and this timer must keep firing there to answer the dialogs that open.
            PruebaUI.display().timerExec(100, this);
            // Before Finish, any chooser is the one that opens the anexo; after it, the one that
            // saves. While Buscar's chooser is still open, the wizard is left alone.
            if (PruebaUI.responderSelectorArchivos(paso < 3 ? anexo : destino, false) || buscando) {
                return;
            }
            Shell arriba = PruebaUI.arriba(principal);
            if (arriba.getData() instanceof WizardDialog) {
                WizardDialog asistente = (WizardDialog) arriba.getData();
                if (paso == 0) {
                    finishAlAbrir = PruebaUI.boton(arriba, "Finish").isEnabled();
                    PruebaUI.pulsar(PruebaUI.boton(arriba, formato));
                    PruebaUI.pulsar(asistente, "Next");
                    paso = 1;
                } else if (paso == 1) {
                    // True only while the Buscar press blocks, so nested ticks do not advance the
                    // wizard.
                    buscando = true;
                    PruebaUI.pulsar(PruebaUI.boton(arriba, "Buscar"));
                    buscando = false;
                    paso = 2;
                } else if (paso == 2) {
                    // Set before Finish is pressed, because Finish blocks while the save chooser
                    // and the messages are open. Ticks inside that loop must already see step 3 so
                    // the chooser gets destino.
                    paso = 3;
                    PruebaUI.pulsar(asistente, "Finish");
                } else if (!mensajes.isEmpty() && PruebaUI.boton(arriba, "Cancel").isEnabled()) {
                    PruebaUI.pulsar(asistente, "Cancel");
                }
            } else if (arriba.getData() instanceof Dialog && atendidas.add(arriba)) {
                mensajes.add(PruebaUI.textos(arriba));
                PruebaUI.pulsar(PruebaUI.boton(arriba, "OK"));
            }
        }
    }
}
