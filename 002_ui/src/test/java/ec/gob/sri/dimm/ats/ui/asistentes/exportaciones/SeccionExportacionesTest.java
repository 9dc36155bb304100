/*
 * Drives the export wizards through their widgets, building each export the way the exports page
 * does, and checks what the model holds afterwards. The new-export test goes through the client,
 * refrendo and voucher pages, registers the export only after an OK return, and reads it back
 * through an observable list of the annex's "exportaciones" property. It then edits only the
 * refrendo section on a copy and copies that back field group by field group. The second test
 * opens the client section for a RUC client and checks that every answer to the tax-haven question
 * is disabled.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.exportaciones;

import static ec.gob.sri.dimm.ats.ui.PruebaUI.abrir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.boton;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.combo;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.despues;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.elegir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.elegirFecha;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.enRealm;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.escribir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.pagina;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.pulsar;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gob.sri.dimm.ats.ui.asistentes.exportaciones.AsistenteEdicionExportaciones.SeccionExportaciones;

import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * <p>Sección de exportaciones: los asistentes abiertos como los abre PaginaExportaciones, sobre un anexo de mayo de
 * 2024 (ECUAPASS: el refrendo no lleva verificador).</p>
 */
public class SeccionExportacionesTest {

    /**
     * GregorianCalendar months start at zero, so month 4 is May, the same month as the annex
     * period "05".
     */
    private static final Date EMBARQUE = new GregorianCalendar(2024, 4, 6).getTime();
    /**
     * The emission date is three days before the shipment date.
     */
    private static final Date EMISION = new GregorianCalendar(2024, 4, 3).getTime();

    @Test
    public void nuevaExportacionSeRegistraYSeEdita() throws Exception {
        enRealm(() -> {
            Iva iva = PruebaUI.anexo("2024", "05", TipoDeclaracion.TIPO1);
            // The observable list follows the annex's "exportaciones" property, so what
            // agregarExportacion adds shows up in it.
            IObservableList exportacionesTabla = BeanProperties.list("exportaciones").observe(iva);
            Shell shell = PruebaUI.shell();
            // PaginaExportaciones.btnNuevaExportacionClicked
            Exportacion exportacion = new Exportacion();
            exportacion.setPropietario(iva);
            // The export is initialized before the wizard opens, so its client, refrendo and
            // voucher parts already exist while the pages bind to them.
            exportacion.inicializar();
            WizardDialog dialogo = new WizardDialog(shell, new AsistenteNuevaExportacion(exportacion, false, iva.periodo));
            int codigo = abrir(dialogo, () -> {
                Composite cliente = pagina(dialogo);
                // The tax-haven country combo stays disabled until a foreign tax regime is chosen.
                assertFalse("Sin tipo de régimen no se elige paraíso fiscal",
                        combo(cliente, "País al que se efectúa el pago Paraíso Fiscal").isEnabled());
                elegir(combo(cliente, "Tipo Id. Cliente"), "RUC");
                escribir(texto(cliente, "N° Identificación Cliente"), "0990011674001");
                elegir(combo(cliente, "Tipo de régimen fiscal del exterior"), "Régimen general");
                elegir(combo(cliente, "País al que se realiza el pago en régimen General"), "COLOMBIA");
                elegir(combo(cliente, "País de residencia"), "COLOMBIA");
                assertEquals(null, dialogo.getCurrentPage().getErrorMessage());
                pulsar(dialogo, "Next");

                Composite refrendo = pagina(dialogo);
                elegir(combo(refrendo, "Tipo de Exportación"), "Exportación con refrendo");
                // Choosing an export with refrendo makes the FOB value required, and Next stays
                // disabled until it is filled.
                assertEquals("Debe ingresar el valor FOB", dialogo.getCurrentPage().getErrorMessage());
                assertFalse(boton(dialogo.getShell(), "Next").isEnabled());
                escribir(texto(refrendo, "Valor FOB"), "1500.00");
                elegirFecha(refrendo, "Fecha de la transacción", EMBARQUE);
                escribir(texto(refrendo, "N° Documento"), "BL-778");
                elegir(combo(refrendo, "Distrito"), "GUAYAQUIL - MARÍTIMO");
                escribir(texto(refrendo, "Año"), "2024");
                elegir(combo(refrendo, "Régimen"), "EXPORTACIÓN DEFINITIVA");
                // With every other refrendo field set, the only remaining error is the empty
                // correlative.
                assertEquals("El correlativo del refrendo debe tener de 1 a 8 dígitos", dialogo.getCurrentPage().getErrorMessage());
                // Eight digits is the most the error message allows.
                escribir(texto(refrendo, "Correlativo"), "12345678");
                assertEquals(null, dialogo.getCurrentPage().getErrorMessage());
                pulsar(dialogo, "Next");

                Composite comprobante = pagina(dialogo);
                elegir(combo(comprobante, "Tipo de Comprobante"), "Factura");
                escribir(texto(comprobante, "Valor FOB del Comprobante Local"), "1500.00");
                escribir(despues(comprobante, "Establecimiento", Text.class, 1), "001");
                escribir(despues(comprobante, "Establecimiento", Text.class, 2), "002");
                // The serial is three Text fields after the "Establecimiento" label, stored joined
                // with hyphens as "001-002-4567".
                escribir(despues(comprobante, "Establecimiento", Text.class, 3), "4567");
                escribir(texto(comprobante, "N° de Autorización"), "1234567890");
                elegirFecha(comprobante, "Fecha de Emisión", EMISION);
                assertEquals(null, dialogo.getCurrentPage().getErrorMessage());
                pulsar(dialogo, "Finish");
            });
            assertEquals(WizardDialog.OK, codigo);
            // The export is added only after OK, and the table list below sees it through its
            // binding.
            iva.agregarExportacion(exportacion);

            assertEquals(1, exportacionesTabla.size());
            Exportacion registrada = (Exportacion) exportacionesTabla.get(0);
            // Picking "RUC" is stored as "R", the same code compraRegistrada sets directly in the
            // purchases test.
            assertEquals("R", registrada.getClienteExportacion().getTipoIdentificacion());
            assertEquals("0990011674001", registrada.getClienteExportacion().getIdentificacion());
            // Choosing "COLOMBIA" as the regular-regime payment country is stored as "105".
            assertEquals("105", registrada.getClienteExportacion().getPagoLocalExterior().getFiscalidad().getPaisPago());
            assertEquals("01", registrada.getTipoExportacionDe());
            assertEquals("1500.00", registrada.getValorFob());
            assertEquals(EMBARQUE, registrada.getFechaTransaccion());
            // The refrendo prints as hyphen-separated parts ending with the typed year and
            // correlative, with nothing after the correlative.
            assertEquals("028-2024-40-12345678", registrada.getRefrendo().toString());
            assertEquals("BL-778", registrada.getRefrendo().getNumeroDocTransporte());
            assertEquals("01", registrada.getComprobanteExportacion().getTipoComprobante());
            assertEquals("001-002-4567", registrada.getComprobanteExportacion().getFactura());
            assertEquals("1234567890", registrada.getComprobanteExportacion().getNumAutorizacion());

            // PaginaExportaciones.btnEditarRefrendoClicked
            Exportacion copiaEdicion = registrada.crearCopiaEdicion();
            // Only the refrendo section is opened, so the voucher page cannot be edited here.
            WizardDialog edicion = new WizardDialog(shell, new AsistenteEdicionExportaciones(copiaEdicion, SeccionExportaciones.REFRENDO));
            codigo = abrir(edicion, () -> {
                // The copy carries the district chosen before, so the page opens with it already
                // selected.
                assertEquals("GUAYAQUIL - MARÍTIMO", combo(pagina(edicion), "Distrito").getText());
                escribir(texto(pagina(edicion), "Valor FOB"), "2000.00");
                escribir(texto(pagina(edicion), "Correlativo"), "87654321");
                pulsar(edicion, "Finish");
            });
            assertEquals(WizardDialog.OK, codigo);
            // The refrendo is copied back by its own call before the export's fields; the next
            // lines check both the new FOB value and the new correlative.
            registrada.getRefrendo().actualizarInformacion(copiaEdicion.getRefrendo());
            registrada.actualizarInformacion(copiaEdicion);
            assertEquals("2000.00", registrada.getValorFob());
            assertEquals("028-2024-40-87654321", registrada.getRefrendo().toString());
            // The FOB of the local voucher keeps its first 1500.00, since editing the refrendo
            // section changed only the export's FOB.
            assertEquals("1500.00", registrada.getComprobanteExportacion().getValorComprobanteLocal());
        });
    }

    @Test
    public void clienteConRucDe2015NoRespondeSiLaExportacionEsAParaisoFiscal() throws Exception {
        enRealm(() -> {
            // A 2015 period and a RUC client are the two conditions named in the test.
            Iva iva = PruebaUI.anexo("2015", "06", TipoDeclaracion.TIPO1);
            Exportacion exportacion = new Exportacion();
            exportacion.setPropietario(iva);
            exportacion.inicializar();
            exportacion.getClienteExportacion().setTipoIdentificacion("R");
            exportacion.getClienteExportacion().setIdentificacion("0990011674001");
            // The export is registered before the edit, the same state the exports page edits.
            iva.agregarExportacion(exportacion);
            // PaginaExportaciones.btnEditarClienteClicked
            WizardDialog edicion = new WizardDialog(PruebaUI.shell(), new AsistenteEdicionExportaciones(
                    exportacion.crearCopiaEdicion(), SeccionExportaciones.CLIENTE));
            abrir(edicion, () -> {
                // The composite right after the question label holds the answer buttons; each must
                // be disabled for this client.
                for (Control boton : despues(pagina(edicion), "¿Exportación a paraíso fiscal", Composite.class, 1).getChildren()) {
                    assertFalse("Solo con pasaporte: " + ((Button) boton).getText(), boton.isEnabled());
                }
                // The wizard is cancelled and its return code is not checked, since only the
                // disabled answers matter here.
                pulsar(edicion, "Cancel");
            });
        });
    }
}
