package ec.gob.sri.dimm.ats.ui.editores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gov.sri.dimm.principal.DimmPrincipal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Test;

/**
 * <p>El talón resumen (un archivo HTML) abierto con "openEditor" de la página activa de la ventana principal se ve
 * en una pestaña: el navegador muestra el archivo debajo de la barra con "Imprimir".</p>
 */
public class EditorTalonATSTest {

    private Shell principal;

    @After
    public void cerrar() {
        if (principal != null && !principal.isDisposed()) {
            principal.dispose();
        }
    }

    @Test
    public void abreElTalonEnUnaPestanaDeLaVentanaPrincipal() throws Exception {
        File talon = File.createTempFile("ATS_TalonResumen", ".html");
        talon.deleteOnExit();
        Files.write(talon.toPath(), "<html><body><h1>Talon de prueba 1790011674001</h1></body></html>"
                .getBytes(StandardCharsets.UTF_8));

        PruebaUI.enRealm(() -> {
            principal = DimmPrincipal.crearVentana(PruebaUI.display());
            principal.open();

            IEditorPart editor = DimmPrincipal.obtenerVentana().getActivePage()
                    .openEditor(new InputEditorTalonATS(talon), EditorTalonATS.ID);

            CTabFolder editores = (CTabFolder) principal.getChildren()[0];
            assertEquals(1, editores.getItemCount());
            CTabItem pestana = editores.getSelection();
            assertSame(editor, pestana.getData());
            assertEquals("Anexo Transaccional", pestana.getText());

            Composite contenedor = (Composite) ((Composite) pestana.getControl()).getChildren()[0];
            Browser navegador = PruebaUI.controles(contenedor, Browser.class).get(0);
            ToolBar barra = PruebaUI.controles(contenedor, ToolBar.class).get(0);
            assertEquals("Imprimir", barra.getItem(0).getText());
            Rectangle areaNavegador = navegador.getBounds();
            assertTrue("El navegador debe ocupar el área bajo la barra: " + areaNavegador,
                    areaNavegador.y >= barra.getBounds().height && areaNavegador.height > 100);

            long limite = System.currentTimeMillis() + 30000;
            String texto = "";
            while (!texto.contains("Talon de prueba") && System.currentTimeMillis() < limite) {
                PruebaUI.procesar();
                Thread.sleep(50);
                Object cuerpo = navegador.evaluate("return document.body ? document.body.innerText : '';");
                texto = cuerpo == null ? "" : cuerpo.toString();
            }
            assertTrue("El navegador no muestra el talón: '" + texto + "'", texto.contains("Talon de prueba 1790011674001"));
        });
    }
}
