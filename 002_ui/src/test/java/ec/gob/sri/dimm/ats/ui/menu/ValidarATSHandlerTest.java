package ec.gob.sri.dimm.ats.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gob.sri.dimm.ats.ui.editores.EditorErroresInformacionATS;
import ec.gob.sri.dimm.ats.ui.editores.EditorTalonATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorTalonATS;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.Test;

/**
 * <p>"Validar Anexo Transaccional" desde la ventana principal: el menú ejecuta ValidarATSHandler, en el asistente se
 * elige el archivo con el selector de archivos y se pulsa Finish; según el archivo se ven los mensajes del esquema,
 * el visor de errores de información o el mensaje de éxito y el talón resumen, abierto con openEditor en una pestaña
 * de la ventana principal.</p>
 */
public class ValidarATSHandlerTest {

    private Shell principal;

    /** Textos de los diálogos de mensajes que se abrieron, en orden. */
    private final List<String> mensajes = new ArrayList<>();

    @After
    public void cerrar() {
        if (principal != null && !principal.isDisposed()) {
            principal.dispose();
        }
    }

    @Test
    public void archivoQueNoCumpleElEsquemaMuestraLosMensajesDelEsquema() throws Exception {
        // The removed line must match the fixture exactly, indentation and newline included.
        // Together with the non-numeric total, this gives two schema errors in one message.
        String xml = anexoCorrecto().replace("  <razonSocial>EMPRESA DE PRUEBA S.A.</razonSocial>\n", "")
                .replace("<totalVentas>500.00</totalVentas>", "<totalVentas>quinientos</totalVentas>");

        CTabFolder editores = validar(xml);

        assertEquals(mensajes.toString(), 1, mensajes.size());
        assertTrue(mensajes.get(0), mensajes.get(0).contains("razonSocial"));
        assertTrue(mensajes.get(0), mensajes.get(0).contains("'quinientos'"));
        assertEquals(0, editores.getItemCount());
    }

    @Test
    public void comprobanteRepetidoYCodigoDesconocidoAbrenElVisorDeErrores() throws Exception {
        // la segunda compra repite el comprobante de la primera y tiene un sustento que no está en el catálogo
        String xml = anexoCorrecto().replace("<codSustento>02</codSustento>", "<codSustento>99</codSustento>")
                .replace("<idProv>1710034065001</idProv>", "<idProv>0990004196001</idProv>")
                .replace("<establecimiento>002</establecimiento>", "<establecimiento>001</establecimiento>")
                .replace("<secuencial>45</secuencial>", "<secuencial>123</secuencial>");

        CTabFolder editores = validar(xml);

        assertEquals(mensajes.toString(), 1, mensajes.size());
        assertTrue(mensajes.get(0), mensajes.get(0).contains("Se han producido errores al validar el anexo"));
        assertNull(PruebaUI.editor(principal, EditorTalonATS.class));
        EditorErroresInformacionATS visor = PruebaUI.editor(principal, EditorErroresInformacionATS.class);
        assertNotNull(visor);
        String errores = PruebaUI.controles(editores, Text.class).get(0).getText();
        assertTrue(errores, errores.contains("Compras, registro 2: proveedor 0990004196001, comprobante 01 001-001-123"));
        assertTrue(errores, errores.contains("El comprobante está repetido: ya fue informado en el registro 1 de compras."));
        assertTrue(errores, errores.contains("El código 99 de sustento tributario no existe en el catálogo."));

        // "Guardar" los errores donde no se puede crear el archivo muestra el error y no deja abierto el de errores
        PruebaUI.enRealm(() -> {
            // A one-element array lets the lambda reschedule itself. It keeps ticking until a
            // message dialog is on top, then records it, presses OK and stops.
            Runnable[] respuesta = new Runnable[1];
            respuesta[0] = () -> {
                Shell arriba = PruebaUI.arriba(principal);
                // The errors file is requested under /proc, where it cannot be created.
                if (!PruebaUI.responderSelectorArchivos(new File("/proc/errores.txt"), false)
                        && arriba.getData() instanceof Dialog) {
                    mensajes.add(PruebaUI.textos(arriba));
                    PruebaUI.pulsar(PruebaUI.boton(arriba, "OK"));
                } else {
                    PruebaUI.display().timerExec(100, respuesta[0]);
                }
            };
            PruebaUI.display().timerExec(100, respuesta[0]);
            for (ToolBar barra : PruebaUI.controles(editores, ToolBar.class)) {
                for (ToolItem item : barra.getItems()) {
                    if ("Guardar".equals(item.getText())) {
                        // The toolbar item is clicked by sending it a Selection event.
                        item.notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
        });
        assertEquals(mensajes.toString(), 2, mensajes.size());
        assertTrue(mensajes.get(1), mensajes.get(1).contains("Se ha producido un error al guardar el archivo de errores"));
        // No .txt descriptor may remain open in this process after the failed save.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertFalse(descriptor.getCanonicalPath(), descriptor.getCanonicalPath().endsWith(".txt"));
        }
    }

    @Test
    public void anexoCorrectoMuestraElTalonConSusTotales() throws Exception {
        CTabFolder editores = validar(anexoCorrecto());

        assertEquals(mensajes.toString(), 1, mensajes.size());
        assertTrue(mensajes.get(0), mensajes.get(0).contains("El anexo fue validado exitosamente."));
        assertNull(PruebaUI.editor(principal, EditorErroresInformacionATS.class));
        EditorTalonATS talon = PruebaUI.editor(principal, EditorTalonATS.class);
        assertNotNull(talon);
        // el talón se ve en su pestaña: el navegador muestra el archivo debajo de la barra con "Imprimir"
        CTabItem pestana = editores.getSelection();
        assertSame(talon, pestana.getData());
        assertEquals("Anexo Transaccional", pestana.getText());
        Composite contenedor = (Composite) ((Composite) pestana.getControl()).getChildren()[0];
        Browser navegador = PruebaUI.controles(contenedor, Browser.class).get(0);
        ToolBar barra = PruebaUI.controles(contenedor, ToolBar.class).get(0);
        assertEquals("Imprimir", barra.getItem(0).getText());
        // The browser must start below the toolbar and be more than 100 px high.
        assertTrue("El navegador debe ocupar el área bajo la barra: " + navegador.getBounds(),
                navegador.getBounds().y >= barra.getBounds().height && navegador.getBounds().height > 100);
        String texto = "";
        // The browser loads the talon asynchronously. Events are processed and the text is polled
        // every 50 ms, for up to 30 s, until the RUC appears.
        for (long limite = System.currentTimeMillis() + 30000; !texto.contains("1790011674001")
                && System.currentTimeMillis() < limite; Thread.sleep(50)) {
            PruebaUI.procesar();
            // There is no body before the page loads, and the result may be null.
            Object cuerpo = navegador.evaluate("return document.body ? document.body.innerText : '';");
            texto = cuerpo == null ? "" : cuerpo.toString();
        }
        assertTrue("El navegador no muestra el talón: '" + texto + "'", texto.contains("1790011674001"));
        String html = new String(Files.readAllBytes(
                ((InputEditorTalonATS) talon.getEditorInput()).getArchivoTalon().toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("<td>1790011674001</td>") && html.contains("<td>03/2024</td>"));
        // filas de total: registros y sumas de compras, ventas, ventas por establecimiento y retenciones
        assertEquals(Arrays.asList(
                Arrays.asList("2", "0.00", "50.00", "100.00", "0.00", "0.00", "15.00"),
                Arrays.asList("1", "3", "0.00", "100.00", "400.00", "60.00", "0.00", "0.00"),
                Arrays.asList("1", "500.00", "0.00"),
                Arrays.asList("2", "150.00", "6.00")), totales(html));
        // Detail row for code 312: 1 record, base 100.00, retained 1.00.
        assertTrue(html, html.contains("<td>312</td><td>Transferencia de bienes muebles de naturaleza corporal</td>"
                + "<td class=\"numero\">1</td><td class=\"numero\">100.00</td><td class=\"numero\">1.00</td>"));
        assertTrue(new File(System.getProperty("dimm.home"), "talon_resumen/recursos/talonAts.css").isFile());
    }

    /**
     * <p>Abre la ventana principal, escribe el anexo en un archivo y lo valida desde el menú, respondiendo los
     * diálogos como el usuario.</p>
     *
     * @return la carpeta de editores de la ventana principal
     */
    private CTabFolder validar(String xml) throws Exception {
        File carpeta = Files.createTempDirectory("validar").toFile();
        // deleteOnExit runs in reverse order of registration, so the file is deleted before its
        // folder and the folder is empty by then.
        carpeta.deleteOnExit();
        File archivo = new File(carpeta, "ats.xml");
        archivo.deleteOnExit();
        Files.write(archivo.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // A one-element array carries the folder out of the lambda.
        CTabFolder[] editores = new CTabFolder[1];
        PruebaUI.enRealm(() -> {
            principal = PruebaUI.ventanaPrincipal();
            Respondedor respondedor = new Respondedor(archivo);
            PruebaUI.display().timerExec(100, respondedor);
            PruebaUI.menu(principal, "Validar Anexo Transaccional");
            // Ends the rescheduling chain once the menu call returns.
            respondedor.activo = false;
            PruebaUI.procesar();
            assertTrue("No se eligió el archivo y no se pulsó Finish", respondedor.finalizado);
            // The editors folder is the first child of the main window.
            editores[0] = (CTabFolder) principal.getChildren()[0];
        });
        return editores[0];
    }

    private static String anexoCorrecto() throws Exception {
        // A missing resource gives a null stream and fails here with NullPointerException.
        try (InputStream entrada = ValidarATSHandlerTest.class.getResourceAsStream("/validar/ats_correcto.xml")) {
            return new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * @return los valores de cada fila de total del talón, sin el código ni la descripción
     */
    private static List<List<String>> totales(String html) {
        List<List<String>> totales = new ArrayList<>();
        // One match per total row, non-greedy. "." does not cross line breaks, so each row must
        // sit on one line of the HTML.
        Matcher fila = Pattern.compile("<tr class=\"total\">(.*?)</tr>").matcher(html);
        while (fila.find()) {
            List<String> valores = new ArrayList<>();
            // Only cells with class numero are kept, which drops the code and description cells.
            Matcher celda = Pattern.compile("<td class=\"numero\">([^<]*)</td>").matcher(fila.group(1));
            while (celda.find()) {
                valores.add(celda.group(1));
            }
            totales.add(valores);
        }
        return totales;
    }

    /**
     * <p>Atiende, cada 100 ms, la ventana que esté encima: en el asistente elige el archivo ("Buscar...") y pulsa
     * Finish; en un diálogo de mensajes guarda sus textos y pulsa OK; en el selector de archivos de GTK elige el
     * archivo y lo acepta.</p>
     */
    private final class Respondedor implements Runnable {
        private final File archivo;
        private final Set<Shell> atendidas = new HashSet<>();
        private boolean activo = true;
        private boolean buscando;
        private boolean elegido;
        private boolean finalizado;

        private Respondedor(File archivo) {
            this.archivo = archivo;
        }

        @Override
        public void run() {
            if (!activo) {
                return;
            }
            PruebaUI.display().timerExec(100, this);
            // While Buscar's chooser is open (its press has not returned yet), each tick only
            // answers the chooser and leaves the wizard alone.
            if (buscando && !elegido) {
                PruebaUI.responderSelectorArchivos(archivo, false);
                return;
            }
            Shell arriba = PruebaUI.arriba(principal);
            if (arriba.getData() instanceof WizardDialog) {
                if (!buscando) {
                    buscando = true;
                    PruebaUI.pulsar(PruebaUI.boton(arriba, "Buscar"));
                    // Reached only after the chooser closes and the Buscar press returns; the next
                    // tick presses Finish.
                    elegido = true;
                } else if (!finalizado) {
                    // Set before pressing, since Finish blocks while the result dialog is open,
                    // and later ticks must not press it again.
                    finalizado = true;
                    PruebaUI.pulsar((WizardDialog) arriba.getData(), "Finish");
                }
            } else if (arriba.getData() instanceof Dialog && atendidas.add(arriba)) {
                mensajes.add(PruebaUI.textos(arriba));
                PruebaUI.pulsar(PruebaUI.boton(arriba, "OK"));
            }
        }
    }
}
