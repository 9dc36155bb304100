/*
 * Drives the purchase wizards and dialogs through their widgets, building each model object and
 * dialog the way the purchases page does, and then checks what reached the model. Each test runs
 * inside enRealm and opens a dialog with abrir while a callback picks combo items, types text and
 * presses buttons; abrir returns the dialog's return code. New objects are added to the annex only
 * after an OK code, since the dialogs fill objects that are not yet registered. Edits work on a
 * copy from crearCopiaEdicion, which actualizarInformacion copies back only after OK. The helpers
 * compraRegistrada and dialogoRetencion build the starting purchase and a retention dialog shared
 * by later tests.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.compras;

import static ec.gob.sri.dimm.ats.ui.PruebaUI.abrir;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Reembolso;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ValoresComprobanteVenta;
import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gob.sri.dimm.ats.ui.dialogos.compras.DialogoDetalleAirCompra;
import ec.gob.sri.dimm.ats.ui.dialogos.compras.DialogoReembolso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * <p>Sección de compras: los asistentes y diálogos abiertos como los abre PaginaCompras, sobre un anexo de junio
 * de 2025.</p>
 */
public class SeccionComprasTest {

    /**
     * GregorianCalendar months start at zero, so month 5 is June, the same month as the annex
     * period "06" used by the tests below.
     */
    private static final Date EMISION = new GregorianCalendar(2025, 5, 10).getTime();
    /**
     * The registration date is later than the emission date, and dialogoRetencion also passes it
     * to the retention dialog.
     */
    private static final Date REGISTRO = new GregorianCalendar(2025, 5, 12).getTime();

    @Test
    public void nuevaCompraSeRegistraYSeEditaSusValores() throws Exception {
        enRealm(() -> {
            // The annex fixes the period that each wizard receives through iva.periodo.
            Iva iva = PruebaUI.anexo("2025", "06", TipoDeclaracion.TIPO1);
            Shell shell = PruebaUI.shell();
            // PaginaCompras.btnNuevoCompraClicked
            TransaccionCompra compra = new TransaccionCompra();
            // The owner is set before the wizard opens, but the purchase is not in the annex's
            // list until agregarTransaccionCompra runs after an OK.
            compra.setPropietario(iva);
            WizardDialog dialogo = new WizardDialog(shell, new AsistenteNuevaCompra(compra, false, iva.periodo));
            // The callback runs while the wizard is open; its last press of Finish closes the
            // wizard and makes abrir return OK.
            int codigo = abrir(dialogo, () -> {
                // pasaporte con tipo de proveedor, otro tipo de identificación y otra vez pasaporte: el tipo de
                // proveedor se borró del modelo y también del combo
                elegir(combo(pagina(dialogo), "Tipo Id. Proveedor"), "PASAPORTE");
                elegir(combo(pagina(dialogo), "Tipo de Proveedor"), "SOCIEDAD");
                elegir(combo(pagina(dialogo), "Tipo Id. Proveedor"), "CÉDULA");
                elegir(combo(pagina(dialogo), "Tipo Id. Proveedor"), "PASAPORTE");
                // Going from passport to another ID type and back must clear the supplier type
                // both in the model and in the combo, not just hide it.
                assertEquals(null, compra.getProveedor().getTipoProveedor());
                assertEquals("", combo(pagina(dialogo), "Tipo de Proveedor").getText());
                elegir(combo(pagina(dialogo), "Tipo Id. Proveedor"), "RUC");
                // With RUC chosen and no number typed, the page shows this error and Next stays
                // disabled until a number is entered.
                assertEquals("Debe ingresar el número de identificación", dialogo.getCurrentPage().getErrorMessage());
                assertFalse(PruebaUI.boton(dialogo.getShell(), "Next").isEnabled());
                escribir(texto(pagina(dialogo), "N° Identificación Proveedor"), "1790011674001");
                pulsar(dialogo, "Next");

                Composite comprobante = pagina(dialogo);
                // An empty comprobante page blocks Next, so every field below must be filled
                // before the wizard can move on.
                assertFalse("Comprobante vacío: no se continúa", PruebaUI.boton(dialogo.getShell(), "Next").isEnabled());
                elegir(combo(comprobante, "Sustento Tributario"), "Crédito Tributario para declaración de IVA");
                elegir(combo(comprobante, "Tipo Comprobante"), "Factura");
                elegirFecha(comprobante, "Fecha Emisión", EMISION);
                elegirFecha(comprobante, "Fecha Registro", REGISTRO);
                // The serial is three Text fields that follow the "Establecimiento" label, reached
                // by position 1, 2 and 3; they are stored joined with hyphens as "001-002-345".
                escribir(despues(comprobante, "Establecimiento", Text.class, 1), "001");
                escribir(despues(comprobante, "Establecimiento", Text.class, 2), "002");
                escribir(despues(comprobante, "Establecimiento", Text.class, 3), "345");
                escribir(texto(comprobante, "N° Autorización"), "1234567890");
                // No error message means the page accepted every field, which lets Next move to
                // the values page.
                assertEquals(null, dialogo.getCurrentPage().getErrorMessage());
                pulsar(dialogo, "Next");

                escribir(texto(pagina(dialogo), "Base Imponible IVA 0%"), "200.00");
                escribir(texto(pagina(dialogo), "Base Imponible IVA diferente 0%"), "1000.00");
                // The VAT amount is computed from the non-zero base: 1000.00 × 15% = 150.00, and
                // the 200.00 zero-rate base adds nothing.
                assertEquals("150.00", texto(pagina(dialogo), "Monto IVA").getText());
                pulsar(dialogo, "Next");

                elegir(combo(pagina(dialogo), "Pago a residente o no residente"), "PAGO A RESIDENTE");
                // The total of 200.00 + 1000.00 + 150.00 = 1350.00 is at least 500, so Finish
                // stays disabled until a form of payment is added.
                assertFalse("Total desde 500: faltan las formas de pago", PruebaUI.boton(dialogo.getShell(), "Finish").isEnabled());
                pulsar(dialogo, "Next");

                elegir(combo(pagina(dialogo), "Formas de Pago"), "TARJETA DE CRÉDITO");
                // The "+" button adds the chosen form of payment to the list, and that lets Finish
                // close the wizard.
                pulsar(PruebaUI.boton(pagina(dialogo), "+"));
                pulsar(dialogo, "Finish");
            });
            assertEquals(WizardDialog.OK, codigo);
            // Registration happens here and not inside the wizard, as on the purchases page, so a
            // cancelled wizard leaves the annex unchanged.
            iva.agregarTransaccionCompra(compra);

            assertEquals(1, iva.getTransaccionCompra().size());
            TransaccionCompra registrada = iva.getTransaccionCompra().get(0);
            assertEquals("1790011674001", registrada.getProveedor().getIdentificacion());
            // Both the tax support and the document type picked by label are stored as the code
            // "01".
            assertEquals("01", registrada.getComprobanteCompra().getTipoSustento());
            assertEquals("01", registrada.getComprobanteCompra().getTipoComprobante());
            assertEquals("001-002-345", registrada.getComprobanteCompra().getSerial());
            assertEquals(REGISTRO, registrada.getComprobanteCompra().getFechaRegistro());
            ValoresComprobanteVenta valores = registrada.getComprobanteCompra().getValoresComprovanteVenta();
            assertEquals("200.00", valores.getBaseIvaCero());
            assertEquals("1000.00", valores.getBaseIvaNoCero());
            assertEquals("150.00", valores.getMontoIva());
            // Choosing "TARJETA DE CRÉDITO" is stored as the code "19".
            assertEquals("19", valores.getFormasPago().get(0).getTipoFormaPago());
            assertEquals("01", registrada.getPagoLocalExterior().getFiscalidad().getTipoPago());
            // A withholding voucher is not required for this purchase.
            assertFalse(registrada.getComprobanteRetencion().isObligatorio());

            // PaginaCompras.btnEditarValoresClicked
            TransaccionCompra copiaEdicion = new TransaccionCompra();
            // The edit wizard gets a new purchase that holds only a copy of the voucher, so typing
            // in it cannot touch the registered values until they are copied back.
            copiaEdicion.setComprobanteCompra(registrada.getComprobanteCompra().crearCopiaEdicion());
            copiaEdicion.setPropietario(iva);
            WizardDialog edicion = new WizardDialog(shell, new AsistenteEdicionCompras(copiaEdicion, true,
                    AsistenteEdicionCompras.Seccion.VALORES, iva.periodo));
            codigo = abrir(edicion, () -> {
                // Finish starts disabled and turns on only after a value changes.
                assertFalse(PruebaUI.boton(edicion.getShell(), "Finish").isEnabled());
                escribir(texto(pagina(edicion), "Base Imponible IVA 0%"), "300.00");
                pulsar(edicion, "Finish");
            });
            assertEquals(WizardDialog.OK, codigo);
            // Copying back is done by the caller after OK; without this line the registered values
            // would still show 200.00.
            valores.actualizarInformacion(copiaEdicion.getComprobanteCompra().getValoresComprovanteVenta());
            assertEquals("300.00", valores.getBaseIvaCero());
            assertEquals("1000.00", valores.getBaseIvaNoCero());
            // Editing the values of a purchase in this period keeps the existing form of payment.
            assertEquals(1, valores.getFormasPago().size());
            shell.dispose();
        });
    }

    @Test
    public void edicionDeValoresDe2014NoSeFinalizaSiNoSeAceptaBorrarLasFormasDePago() throws Exception {
        enRealm(() -> {
            // The 2014 period is what makes finishing a values edit ask about deleting the forms
            // of payment, as the test name states.
            Iva iva = PruebaUI.anexo("2014", "06", TipoDeclaracion.TIPO1);
            TransaccionCompra compra = compraRegistrada(iva, "01");
            FormaPago formaPago = new FormaPago();
            formaPago.setTipoFormaPago("01");
            // One form of payment is put in the registered purchase so that the edit has something
            // to delete.
            compra.getComprobanteCompra().getValoresComprovanteVenta().getFormasPago().add(formaPago);
            Shell shell = PruebaUI.shell();
            // PaginaCompras.btnEditarValoresClicked
            TransaccionCompra copiaEdicion = new TransaccionCompra();
            copiaEdicion.setComprobanteCompra(compra.getComprobanteCompra().crearCopiaEdicion());
            copiaEdicion.setPropietario(iva);
            WizardDialog edicion = new WizardDialog(shell, new AsistenteEdicionCompras(copiaEdicion, true,
                    AsistenteEdicionCompras.Seccion.VALORES, iva.periodo));
            int codigo = abrir(edicion, () -> {
                escribir(texto(pagina(edicion), "Base Imponible IVA 0%"), "300.00");
                // Finish opens a modal question that blocks this callback, so a timer set
                // beforehand presses "No" on the topmost shell after 100 ms, from inside the
                // dialog's event loop.
                PruebaUI.display().timerExec(100, () -> pulsar(PruebaUI.boton(PruebaUI.arriba(shell), "No")));
                pulsar(edicion, "Finish");
                // Answering "No" cancels the finish: the wizard shell is still there and the copy
                // still holds its single form of payment.
                assertNotNull("Respondió que no: el asistente sigue abierto", edicion.getShell());
                assertEquals(1, copiaEdicion.getComprobanteCompra().getValoresComprovanteVenta().getFormasPago().size());
                // Cancel closes the wizard, so abrir returns CANCEL and nothing is copied back.
                pulsar(edicion, "Cancel");
            });
            assertEquals(WizardDialog.CANCEL, codigo);
            shell.dispose();
        });
    }

    /** Compra ya registrada, con su comprobante y valores. */
    private static TransaccionCompra compraRegistrada(Iva iva, String tipoComprobante) {
        // The supplier is given the RUC type "R" and a number directly in the model, with no
        // wizard.
        TransaccionCompra compra = new TransaccionCompra();
        compra.getProveedor().setTipoIdentificacion("R");
        compra.getProveedor().setIdentificacion("1790011674001");
        // inicializar runs before any voucher field is set, so that the later setters work on an
        // initialized voucher.
        compra.getComprobanteCompra().inicializar();
        compra.getComprobanteCompra().setTipoSustento("02");
        compra.getComprobanteCompra().setTipoComprobante(tipoComprobante);
        compra.getComprobanteCompra().setFechaEmision(EMISION);
        compra.getComprobanteCompra().setFechaRegistro(REGISTRO);
        compra.getComprobanteCompra().getValoresComprovanteVenta().setBaseIvaCero("1000.00");
        // Payment type "01" is the resident payment that limits the retention concepts checked in
        // the retention test.
        compra.getPagoLocalExterior().getFiscalidad().setTipoPago("01");
        // The purchase is added to the annex before it is returned, as a purchase that is already
        // registered.
        iva.agregarTransaccionCompra(compra);
        return compra;
    }

    @Test
    public void retencionAirSeAgregaRechazaPorcentajeMayorACienYCalculaElBanano() throws Exception {
        enRealm(() -> {
            Iva iva = PruebaUI.anexo("2025", "06", TipoDeclaracion.TIPO1);
            TransaccionCompra compra = compraRegistrada(iva, "01");
            Shell shell = PruebaUI.shell();
            // PaginaCompras.btnNuevaRetencionClicked / abrirDialogoRetencion
            DetalleAirCompras detalleAir = new DetalleAirCompras();
            // The new retention detail is filled by the dialog and joined to the purchase only
            // after OK.
            DialogoDetalleAirCompra dialogo = dialogoRetencion(iva, compra, detalleAir, shell);
            int codigo = abrir(dialogo, () -> {
                Composite area = (Composite) dialogo.getShell();
                Combo conceptos = combo(area, "Concepto de Retención");
                for (String concepto : conceptos.getItems()) {
                    // Since the purchase was built with payment type "01", each retention concept
                    // offered must start with "3".
                    assertTrue("Pago a residente: solo conceptos 3xx, no " + concepto, concepto.startsWith("3"));
                }
                // The item is picked by its "346-" prefix, and the model keeps only the code
                // "346".
                elegir(conceptos, "346-");
                escribir(texto(area, "Base Imponible Renta"), "1000.00");
                escribir(texto(area, "Porcentaje Retención"), "150");
                assertEquals("El valor Porcentaje de Retención no puede ser mayor 100", dialogo.getErrorMessage());
                // A percentage over 100 shows an error and disables OK.
                assertFalse(PruebaUI.boton(area, "OK").isEnabled());
                escribir(texto(area, "Porcentaje Retención"), "5.00");
                // The withheld amount matches the base times the percentage: 1000.00 × 5.00% =
                // 50.00.
                escribir(texto(area, "Monto de Retención"), "50.00");
                pulsar(dialogo, "OK");
            });
            assertEquals(Dialog.OK, codigo);
            // The detail is added to the purchase only after the dialog returns OK, like the
            // purchase itself earlier.
            compra.agregarDetalleAirCompras(detalleAir);

            DetalleAirCompras registrada = compra.getDetallesAirCompras().get(0);
            assertEquals("346", registrada.getConceptoRetencion());
            assertEquals("1000.00", registrada.getBaseImponibleRenta());
            assertEquals("5.00", registrada.getPorcentajeRetencion());
            assertEquals("50.00", registrada.getValorRetenido());

            // banano de productor desde 2020: el porcentaje ingresado del valor facturado por las cajas
            DetalleAirCompras banano = new DetalleAirCompras();
            DialogoDetalleAirCompra dialogoBanano = dialogoRetencion(iva, compra, banano, shell);
            codigo = abrir(dialogoBanano, () -> {
                Composite area = (Composite) dialogoBanano.getShell();
                elegir(combo(area, "Concepto de Retención"), "338-");
                escribir(texto(area, "Porcentaje Retención"), "1.00");
                // An empty box count makes the calculation fail with the whole-number error
                // checked below.
                escribir(texto(area, "Cantidad de cajas"), "");
                escribir(texto(area, "Precio de la caja"), "5.00");
                // The calculate button is triggered by sending a MouseDown event straight to it,
                // not by a selection.
                PruebaUI.boton(area, "Calcular Impuesto").notifyListeners(SWT.MouseDown, new Event());
                assertEquals("Debe ingresar solo valores enteros en el número de cajas de banano", dialogoBanano.getErrorMessage());
                escribir(texto(area, "Cantidad de cajas"), "100");
                PruebaUI.boton(area, "Calcular Impuesto").notifyListeners(SWT.MouseDown, new Event());
                // Pending UI events are processed before the computed base is read back from its
                // field.
                PruebaUI.procesar();
                // The base comes from boxes times price: 100 × 5.00 = 500.00; at 1.00% the
                // withheld amount is 5.00.
                assertEquals("500.00", texto(area, "Base Imponible Renta").getText());
                escribir(texto(area, "Monto de Retención"), "5.00");
                assertEquals(null, dialogoBanano.getErrorMessage());
                pulsar(dialogoBanano, "OK");
            });
            assertEquals(Dialog.OK, codigo);
            // The percentage is kept as typed; the calculation changed only the base.
            assertEquals("1.00", banano.getPorcentajeRetencion());
            shell.dispose();
        });
    }

    /** Diálogo de una retención nueva de la compra, como lo abre PaginaCompras.abrirDialogoRetencion. */
    private static DialogoDetalleAirCompra dialogoRetencion(Iva iva, TransaccionCompra compra, DetalleAirCompras detalleAir,
            Shell shell) {
        // The owner is set and the detail initialized before the dialog is built, and the model is
        // attached afterwards.
        detalleAir.setPropietario(compra);
        detalleAir.inicializar();
        // An empty list is passed as the dialog's first list, and the registration date is also
        // passed in.
        DialogoDetalleAirCompra dialogo = new DialogoDetalleAirCompra(PruebaUI.sitio(shell), new ArrayList<String>(), false,
                iva.periodo, iva.getDatosDeclaracion().getMicro(), REGISTRO);
        dialogo.setModeloDatos(detalleAir);
        dialogo.setCompraSeleccionada(compra);
        // This runs after setModeloDatos and setCompraSeleccionada, so the dialog's values start
        // from the attached detail and purchase.
        dialogo.inicializarModeloValores();
        return dialogo;
    }

    @Test
    public void reembolsoSeAgregaALaCompraConComprobante41() throws Exception {
        enRealm(() -> {
            Iva iva = PruebaUI.anexo("2025", "06", TipoDeclaracion.TIPO1);
            // The purchase is built with document type "41", the type this refund test uses.
            TransaccionCompra compra = compraRegistrada(iva, "41");
            Shell shell = PruebaUI.shell();
            // PaginaCompras.btnNuevoReembolsoClicked / abrirDialogoReembolso
            Reembolso reembolso = new Reembolso();
            reembolso.setPropietario(compra);
            reembolso.inicializar();
            reembolso.setObligatorio(true);
            reembolso.setCompraSeleccionada(compra.getComprobanteCompra());
            // The dialog receives the purchase's current refunds and the running total of their
            // bases.
            DialogoReembolso dialogo = new DialogoReembolso(PruebaUI.sitio(shell), compra.getReembolsos(),
                    compra.getTotalBasesReembolsos(), iva.periodo, false);
            dialogo.setModeloDatos(reembolso);
            dialogo.inicializarModeloValores();
            int codigo = abrir(dialogo, () -> {
                Composite area = (Composite) dialogo.getShell();
                elegir(combo(area, "Tipo Id. Proveedor"), "RUC");
                escribir(texto(area, "Identificacion Proveedor"), "0990004196001");
                elegir(combo(area, "Tipo de Comprobante"), "Factura");
                escribir(despues(area, "Establecimiento", Text.class, 1), "001");
                escribir(despues(area, "Establecimiento", Text.class, 2), "001");
                // The third serial part is typed as "77" and is stored as typed, giving
                // "001-001-77".
                escribir(despues(area, "Establecimiento", Text.class, 3), "77");
                escribir(texto(area, "N° Autorización"), "9876543210");
                elegirFecha(area, "Fecha Emisión", EMISION);
                escribir(texto(area, "Tarifa IVA 0%"), "400.00");
                assertEquals(null, dialogo.getErrorMessage());
                pulsar(dialogo, "OK");
            });
            assertEquals(Dialog.OK, codigo);
            // The running total is computed before the refund is added and then stored, so with an
            // empty starting total it becomes 400.00.
            BigDecimal acumulado = compra.getTotalBasesReembolsos().add(reembolso.getValoresComprobanteReembolso().getSumaBasesImponibles());
            compra.agregarReembolsos(reembolso);
            compra.setTotalBasesReembolsos(acumulado);

            Reembolso registrado = compra.getReembolsos().get(0);
            assertEquals("0990004196001", registrado.getProveedor().getIdentificacion());
            assertEquals("01", registrado.getTipoComprobanteReembolso());
            assertEquals("001-001-77", registrado.getSerial());
            assertEquals("400.00", registrado.getValoresComprobanteReembolso().getSumaBasesImponiblesInterfaz());
            // The purchase's refund total shows the single 400.00 base just added.
            assertEquals("400.00", compra.getTotalReembolsos());
            shell.dispose();
        });
    }
}
