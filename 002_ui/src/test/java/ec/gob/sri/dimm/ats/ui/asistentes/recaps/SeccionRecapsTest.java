/*
 * Drives the RECAP section of a type 2 annex for May 2024 through its dialogs, opened the way
 * PaginaRecaps opens them, all inside enRealm. Each dialog is opened with abrir. Its callback
 * finds widgets by their label text, fills them and presses the closing button. After the return
 * code is checked, the test applies the result to the model itself with agregarRecap,
 * agregarDetallesAir and actualizarInformacion. The order matters: the RECAP is registered before
 * its AIR detail is attached, and edits work on a copy that is merged back only after Finish.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.recaps;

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

import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gob.sri.dimm.ats.ui.dialogos.recap.DialogoDetalleAir;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * <p>Sección RECAP de un anexo tipo 2 (mayo de 2024): el asistente y el diálogo de retención abiertos como los abre
 * PaginaRecaps.</p>
 */
public class SeccionRecapsTest {

    /**
     * GregorianCalendar months count from zero, so 4 is May: payment on 20 May 2024 and emission
     * on 18 May 2024, both inside the annex period.
     */
    private static final Date PAGO = new GregorianCalendar(2024, 4, 20).getTime();
    private static final Date EMISION = new GregorianCalendar(2024, 4, 18).getTime();

    @Test
    public void nuevaRecapConRetencionSeRegistraYSeEdita() throws Exception {
        enRealm(() -> {
            Iva iva = PruebaUI.anexo("2024", "05", TipoDeclaracion.TIPO2);
            // Bound to the annex's "recaps" property, this list shows what the page table sees
            // once the RECAP is added.
            IObservableList recapsTabla = BeanProperties.list("recaps").observe(iva);
            Shell shell = PruebaUI.shell();
            // PaginaRecaps.btnNuevoRecapClick
            Recap recap = new Recap();
            recap.setPropietario(iva);
            // The owner is set before inicializar, in the order the page button uses.
            recap.inicializar();
            WizardDialog dialogo = new WizardDialog(shell, new AsistenteNuevaRecap(recap, false, iva.periodo));
            int codigo = abrir(dialogo, () -> {
                Composite establecimiento = pagina(dialogo);
                elegir(combo(establecimiento, "Tipo Id. Establecimiento"), "RUC");
                escribir(texto(establecimiento, "N° Identificación"), "0990011674001");
                elegir(combo(establecimiento, "Tipo Comprobante"), "RECAP");
                escribir(texto(establecimiento, "Numero RECAP"), "RC-55");
                // The hyphen in "RC-55" breaks the rule of 1 to 15 letters or digits. The page
                // shows the error and keeps Next disabled until "RC55" is typed.
                assertEquals("El número de RECAP debe tener de 1 a 15 letras o dígitos", dialogo.getCurrentPage().getErrorMessage());
                assertFalse(boton(dialogo.getShell(), "Next").isEnabled());
                escribir(texto(establecimiento, "Numero RECAP"), "RC55");
                elegirFecha(establecimiento, "Fecha de Pago", PAGO);
                elegir(combo(establecimiento, "Tarjeta de Crédito"), "VISA");
                elegirFecha(establecimiento, "Fecha de Emisión", EMISION);
                // With every field on this page filled and valid, the page carries no error
                // message.
                assertEquals(null, dialogo.getCurrentPage().getErrorMessage());
                pulsar(dialogo, "Next");

                Composite consumo = pagina(dialogo);
                escribir(texto(consumo, "N° de Vouchers"), "10");
                escribir(texto(consumo, "Consumo 0%"), "100.00");
                escribir(texto(consumo, "Consumo Gravado"), "1000.00");
                // The page computes the VAT itself: 150.00 is 15% of the 1000.00 taxed
                // consumption.
                assertEquals("150.00", texto(consumo, "Monto IVA").getText());
                escribir(texto(consumo, "Comisión"), "20.00");
                escribir(texto(consumo, "Retención IVA 30"), "45.00");
                escribir(texto(consumo, "Total Consumo"), "1200.00");
                // The expected total is 100.00 + 1000.00 + 150.00 = 1250.00, so 1200.00 is
                // rejected with a message that quotes both amounts. The 20.00 commission and the
                // 45.00 withholding are not part of the sum.
                assertEquals("El Total Consumo 1200.00 debe ser igual a la suma del Consumo 0%, el Consumo Gravado y el Monto IVA: 1250.00",
                        dialogo.getCurrentPage().getErrorMessage());
                escribir(texto(consumo, "Total Consumo"), "1250.00");
                assertEquals(null, dialogo.getCurrentPage().getErrorMessage());
                pulsar(dialogo, "Next");

                Composite pago = pagina(dialogo);
                elegir(combo(pago, "Pago a residente o no residente"), "PAGO A RESIDENTE");
                escribir(texto(pago, "Establecimiento"), "001");
                escribir(texto(pago, "Punto Emisión"), "001");
                escribir(texto(pago, "N° Secuencial"), "789");
                escribir(texto(pago, "N° Autorización Comprobante"), "1234567890");
                elegirFecha(pago, "Fecha Emisión Comprobante", PAGO);
                assertEquals(null, dialogo.getCurrentPage().getErrorMessage());
                pulsar(dialogo, "Finish");
            });
            // abrir returns the dialog's return code, which is OK here because Finish was pressed
            // on the last page.
            assertEquals(WizardDialog.OK, codigo);
            // The wizard filled this Recap object in place. Adding it to the annex is a separate
            // step, and the observable list sees it right after.
            iva.agregarRecap(recap);

            assertEquals(1, recapsTabla.size());
            Recap registrada = (Recap) recapsTabla.get(0);
            assertEquals("0990011674001", registrada.getEstablecimiento().getIdentificacion());
            // The model stores codes rather than labels: "22" for the RECAP voucher type, "04" for
            // VISA and, further down, "01" for a resident payment.
            assertEquals("22", registrada.getRecap().getTipoComprobante());
            assertEquals("RC55", registrada.getRecap().getNumeroRecap());
            assertEquals("04", registrada.getRecap().getTipoTarjetaCredito());
            assertEquals(PAGO, registrada.getRecap().getFechaPago());
            assertEquals("10", registrada.getConsumo().getNumVouchers());
            assertEquals("150.00", registrada.getConsumo().getMontoIva());
            assertEquals("1250.00", registrada.getConsumo().getTotalConsumo());
            // The value typed in "Retención IVA 30" is kept as retencionIvaBienes.
            assertEquals("45.00", registrada.getConsumo().getRetencionIvaBienes());
            assertEquals("01", registrada.getPagoLocalExterior().getFiscalidad().getTipoPago());
            assertEquals("789", registrada.getComprobanteRetencion().getSecuencial());
            assertEquals(PAGO, registrada.getComprobanteRetencion().getFechaEmision());

            // PaginaRecaps.btnNuenoAirClick / abrirDialogoAIR
            DetalleAir detalleAir = new DetalleAir();
            // The AIR detail belongs to the registered RECAP, not to the annex. The dialog gets an
            // empty list, the annex period, its micro flag and its selected accounting date.
            detalleAir.setPropietario(registrada);
            DialogoDetalleAir dialogoAir = new DialogoDetalleAir(PruebaUI.sitio(shell), false, new ArrayList<String>(), iva.periodo,
                    iva.getDatosDeclaracion().getMicro(), iva.getFechaRegistroContableSeleccionada());
            dialogoAir.setModeloDatos(detalleAir);
            // The model is set before inicializarModeloValores, matching the order of
            // abrirDialogoAIR.
            dialogoAir.inicializarModeloValores();
            codigo = abrir(dialogoAir, () -> {
                Composite area = (Composite) dialogoAir.getShell();
                elegir(combo(area, "Concepto de Retención"), "303");
                escribir(texto(area, "Base Imponible Renta"), "1000.00");
                // Once concept 303 is chosen, the dialog fills the rate, 10.00. The 100.00 typed
                // next is 10% of the 1000.00 base.
                assertEquals("10.00", texto(area, "Porcentaje Retención").getText());
                escribir(texto(area, "Monto de Retención"), "100.00");
                pulsar(dialogoAir, "OK");
            });
            assertEquals(Dialog.OK, codigo);
            // As with the RECAP, the detail joins its owner only after the dialog returns OK.
            registrada.agregarDetallesAir(detalleAir);
            assertEquals(1, registrada.getDetallesAir().size());
            assertEquals("303", registrada.getDetallesAir().get(0).getConceptoRetencion());
            assertEquals("100.00", registrada.getDetallesAir().get(0).getValorRetenido());

            // PaginaRecaps.btnEditarConsumo
            Recap copiaEdicion = registrada.crearCopiaEdicion();
            WizardDialog edicion = new WizardDialog(shell, new AsistenteEdicionRecaps(copiaEdicion, true,
                    AsistenteEdicionRecaps.SeccionRecap.CONSUMO, iva.periodo));
            codigo = abrir(edicion, () -> {
                assertEquals("1250.00", texto(pagina(edicion), "Total Consumo").getText());
                escribir(texto(pagina(edicion), "N° de Vouchers"), "12");
                pulsar(edicion, "Finish");
            });
            assertEquals(WizardDialog.OK, codigo);
            registrada.getConsumo().actualizarInformacion(copiaEdicion.getConsumo());
            assertEquals("12", registrada.getConsumo().getNumVouchers());
            // Merging the consumption copy leaves the RECAP's AIR details untouched.
            assertEquals(1, registrada.getDetallesAir().size());

            // PaginaRecaps.btnEditarPago de un pago a no residente: se puede responder el convenio de doble tributación
            registrada.getPagoLocalExterior().getFiscalidad().setTipoPago("02");
            registrada.getPagoLocalExterior().getFiscalidad().setTipoRegimenFiscalExterior("01");
            registrada.getPagoLocalExterior().getFiscalidad().setPaisRegimenGeneral("105");
            registrada.getPagoLocalExterior().getFiscalidad().setPaisPago("105");
            WizardDialog edicionPago = new WizardDialog(shell, new AsistenteEdicionRecaps(registrada.crearCopiaEdicion(), true,
                    AsistenteEdicionRecaps.SeccionRecap.PAGO_LOCAL, iva.periodo));
            abrir(edicionPago, () -> {
                // The first Composite after the "¿Aplica convenio" label holds the answer buttons.
                // Each child is cast to Button, and its text names any one found disabled.
                Composite convenio = despues(pagina(edicionPago), "¿Aplica convenio", Composite.class, 1);
                for (Control boton : convenio.getChildren()) {
                    assertTrue(((Button) boton).getText(), boton.isEnabled());
                }
                // Cancel closes without merging, and the return code is not checked.
                pulsar(edicionPago, "Cancel");
            });
        });
    }
}
