/*
 * Drives the retained-person, retention-voucher, retention-concept, trust and beneficiary dialogs
 * of a type 2 annex for May 2024 against real model objects, then reads back what the model holds.
 * Each dialog is built on a site of the shared shell, given its model with setModeloDatos, then
 * inicializarModeloValores, and opened with abrir together with a block that types into its
 * controls and checks the error message before pressing OK or Cancel. A new object is added to its
 * owner only after OK, and duplicate checks read the owner's lists at the moment a dialog is
 * built. Edits go to a copy from crearCopiaEdicion that actualizarInformacion writes back.
 * crearAnexo rebuilds the annex and shell before each test, so no model state carries over.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import static ec.gob.sri.dimm.ats.ui.PruebaUI.abrir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.boton;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.combo;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.despues;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.elegir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.elegirFecha;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.enRealm;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.escribir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.pulsar;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.sitio;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.ComprobanteRendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.DetalleAirRendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.Rendimiento;
import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoComprobanteRendimiento;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoConceptoRetencion;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoFideicomiso;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoInfoBeneficiario;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoRetenido;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/**
 * <p>Secciones de rendimientos financieros y fideicomisos de un anexo tipo 2 (mayo de 2024): los diálogos abiertos
 * como los abren PaginaRendimientos y PaginaFideicomisos.</p>
 */
public class RendimientosFideicomisosTest {

    /**
     * Annex rebuilt before every test; its periodo is handed to the dialogs and its lists collect
     * what the dialogs accept.
     */
    private Iva iva;

    /**
     * Parent for every dialog, reached through sitio.
     */
    private Shell shell;

    @Before
    public void crearAnexo() {
        // Period 2024/05 with TipoDeclaracion.TIPO2; setting micro to "NO" matters because
        // dialogoConcepto passes getMicro to the concept dialog.
        iva = PruebaUI.anexo("2024", "05", TipoDeclaracion.TIPO2);
        iva.getDatosDeclaracion().setMicro("NO");
        shell = PruebaUI.shell();
    }

    @Test
    public void retenidoConComprobanteYConceptoDeRetencion() throws Exception {
        // The whole body runs through enRealm, as in every test here, so the dialogs and the
        // observable lists are created and used inside it.
        enRealm(() -> {
            // PaginaRendimientos: Nuevo retenido
            Rendimiento rendimiento = new Rendimiento();
            // The owner is set before the dialog sees the model; the empty list given to the
            // dialog means no existing retained person can clash.
            rendimiento.setPropietario(iva);
            DialogoRetenido retenido = new DialogoRetenido(sitio(shell), new ArrayList<>(), false, iva.periodo);
            retenido.setModeloDatos(rendimiento);
            // inicializarModeloValores follows setModeloDatos here and in every helper, so the
            // dialog starts from the model it was just given.
            retenido.inicializarModeloValores();
            // abrir returns the window's return code; Window.OK proves the block reached the OK
            // press with the button enabled.
            assertEquals(Window.OK, abrir(retenido, () -> {
                Shell s = retenido.getShell();
                elegir(combo(s, "Tipo Identificación"), "CÉDULA");
                escribir(texto(s, "N° identificación"), "1712345678");
                // Presses the button labelled NO and then the first button after the "¿Tiene
                // Cuentas" label; the later checks expect isTieneCuentas true and a savings
                // account holding the typed totals.
                pulsar(boton(s, "NO"));
                pulsar(despues(s, "¿Tiene Cuentas", Button.class, 1));
                // "12.345" has three decimals, so the 12-integers-and-2-decimals message shows and
                // OK stays disabled until 5000.00 replaces it.
                escribir(texto(s, "Total Depósito"), "12.345");
                assertEquals("El Total Depósito de la cuenta de ahorro debe ser 12 enteros y 2 decimales", retenido.getErrorMessage());
                assertFalse(boton(s, "OK").isEnabled());
                escribir(texto(s, "Total Depósito"), "5000.00");
                // The label is matched exactly, including its double space.
                escribir(texto(s, "Rendimiento  Generado"), "100.00");
                assertNull(retenido.getErrorMessage());
                pulsar(retenido, "OK");
            }));
            // Only added to the annex after the dialog returned OK.
            iva.agregarRendimiento(rendimiento);

            // Nuevo comprobante de retención
            ComprobanteRendimiento comprobante = new ComprobanteRendimiento();
            comprobante.setPropietario(rendimiento);
            // Obligatorio and inicializar are set before the dialog opens; the resident payment
            // text checked below is what inicializar leaves selected.
            comprobante.setObligatorio(true);
            comprobante.inicializar();
            DialogoComprobanteRendimiento dialogoComprobante = new DialogoComprobanteRendimiento(sitio(shell),
                    rendimiento.getComprobantesRetencion(), false, iva.periodo);
            dialogoComprobante.setModeloDatos(comprobante);
            dialogoComprobante.inicializarModeloValores();
            assertEquals(Window.OK, abrir(dialogoComprobante, () -> {
                Shell s = dialogoComprobante.getShell();
                assertEquals("PAGO A RESIDENTE / ESTABLECIMIENTO PERMANENTE", combo(s, "Pago Residente").getText());
                // The three text fields after "Establecimiento" take establishment, emission point
                // and sequential, which come back as the serial "001-001-123".
                escribir(despues(s, "Establecimiento", Text.class, 1), "001");
                escribir(despues(s, "Establecimiento", Text.class, 2), "001");
                escribir(despues(s, "Establecimiento", Text.class, 3), "123");
                // "12345" has 5 digits, not 10, 37 or 49, so the message appears; "1234567890" has
                // 10 and clears it.
                escribir(texto(s, "N° Autorización"), "12345");
                assertEquals("La autorización del comprobante de retención debe tener 10, 37 o 49 dígitos", dialogoComprobante.getErrorMessage());
                escribir(texto(s, "N° Autorización"), "1234567890");
                // GregorianCalendar months start at 0, so 4 is May: 31 May 2024, the last day of
                // the annex period.
                elegirFecha(s, "Fecha de Emisión", new GregorianCalendar(2024, 4, 31).getTime());
                assertNull(dialogoComprobante.getErrorMessage());
                pulsar(dialogoComprobante, "OK");
            }));
            rendimiento.agregarComprobantesRetencion(comprobante);

            // Nuevo concepto de retención
            DetalleAirRendimiento detalle = new DetalleAirRendimiento();
            detalle.setPropietario(comprobante);
            // The voucher has no concepts yet, so the existing-codes list handed to the dialog is
            // empty.
            DialogoConceptoRetencion concepto = dialogoConcepto(comprobante, false);
            concepto.setModeloDatos(detalle);
            concepto.inicializarModeloValores();
            assertEquals(Window.OK, abrir(concepto, () -> {
                Shell s = concepto.getShell();
                // Choosing 323A fills the rate with 2.00; worked: 100.00 × 2.00% = 2.00, so 5.00
                // is rejected with that computed value and 2.00 is accepted.
                elegir(combo(s, "Tipo de Rendimiento Financiero"), "323A");
                escribir(texto(s, "Total Depósito"), "5000.00");
                escribir(texto(s, "Monto(Base imponible Renta)"), "100.00");
                assertEquals("2.00", texto(s, "Porcentaje de Retención").getText());
                escribir(texto(s, "Valor Retenido"), "5.00");
                assertEquals("El Valor Retenido 5.00 no corresponde al valor calculado 2.00", concepto.getErrorMessage());
                assertFalse(boton(s, "OK").isEnabled());
                escribir(texto(s, "Valor Retenido"), "2.00");
                assertNull(concepto.getErrorMessage());
                pulsar(concepto, "OK");
            }));
            comprobante.agregarDetallesAirRendimientos(detalle);

            // Reads back through the annex to prove each dialog wrote into the objects that were
            // later added.
            Rendimiento registrado = iva.getRendimientos().get(0);
            assertEquals(Sujeto.CEDULA, registrado.getRetenido().getTipoIdentificacion());
            assertEquals("1712345678", registrado.getRetenido().getIdentificacion());
            assertTrue(registrado.isTieneCuentas());
            assertEquals("5000.00", registrado.getCuentaAhorro().getTotalDeposito());
            assertEquals("100.00", registrado.getCuentaAhorro().getRendimientoGenerado());
            ComprobanteRendimiento guardado = registrado.getComprobantesRetencion().get(0);
            assertEquals("001-001-123", guardado.getSerial());
            assertEquals("1234567890", guardado.getNumAutorizacion());
            // The resident payment left in place reads back as payment type "01".
            assertEquals("01", guardado.getPagoLocalExterior().getFiscalidad().getTipoPago());
            DetalleAirRendimiento air = guardado.getDetallesAirRendimientos().get(0);
            assertEquals("323A", air.getConceptoRetencion());
            // The stored description joins the concept code and its text.
            assertEquals("323A-Por RF: depósitos Cta. Corriente", air.getDescripcionConcepto());
            assertEquals("2.00", air.getValorRetenido());
            assertEquals("5000.00", air.getTotalDeposito());
        });
    }

    @Test
    public void retenidoComprobanteYConceptoSeEditanYSeEliminan() throws Exception {
        enRealm(() -> {
            // Model built directly, without dialogs, so each edit dialog starts from known data.
            Rendimiento rendimiento = new Rendimiento();
            rendimiento.getRetenido().setTipoIdentificacion(Sujeto.CEDULA);
            rendimiento.getRetenido().setIdentificacion("1712345678");
            iva.agregarRendimiento(rendimiento);
            // The helper gives both vouchers 001-001 and secuencials "1" and "2", so their serials
            // are 001-001-1 and 001-001-2.
            ComprobanteRendimiento primero = comprobante(rendimiento, "1");
            ComprobanteRendimiento segundo = comprobante(rendimiento, "2");
            // The second voucher becomes a payment abroad with regime "01" and country "105",
            // which the edit dialog must show and keep.
            segundo.getPagoLocalExterior().getFiscalidad().setTipoPago("02");
            segundo.getPagoLocalExterior().getFiscalidad().setTipoRegimenFiscalExterior("01");
            segundo.getPagoLocalExterior().getFiscalidad().setPaisRegimenGeneral("105");
            segundo.getPagoLocalExterior().getFiscalidad().setPaisPago("105");
            // Observes the voucher list as a bean property so the removal at the end can be
            // checked through the list a table would bind.
            IObservableList comprobantesTabla = BeanProperties.list("comprobantesRetencion").observe(rendimiento);
            DetalleAirRendimiento detalle = new DetalleAirRendimiento();
            detalle.setConceptoRetencion("323A");
            detalle.setDescripcionConcepto("323A-Por RF: depósitos Cta. Corriente");
            detalle.setBaseImponibleRenta("100.00");
            detalle.setPorcentajeRetencion("2.00");
            detalle.setValorRetenido("2.00");
            primero.agregarDetallesAirRendimientos(detalle);

            // Editar retenido (copia, como PaginaRendimientos)
            Rendimiento copiaRetenido = rendimiento.crearCopiaEdicion();
            List<Sujeto> retenidos = new ArrayList<>();
            retenidos.add(rendimiento.getRetenido());
            Sujeto otroRetenido = new Sujeto();
            otroRetenido.setTipoIdentificacion(Sujeto.CEDULA);
            otroRetenido.setIdentificacion("1798765432");
            retenidos.add(otroRetenido);
            DialogoRetenido retenido = new DialogoRetenido(sitio(shell), retenidos, true, iva.periodo);
            retenido.setModeloDatos(copiaRetenido);
            retenido.inicializarModeloValores();
            assertEquals(Window.OK, abrir(retenido, () -> {
                escribir(texto(retenido.getShell(), "N° identificación"), "1798765432");
                // Typing the other person's number hits the duplicate rule; "0912345678" matches
                // neither and is accepted.
                assertEquals("El Retenido ya se encuentra registrado", retenido.getErrorMessage());
                escribir(texto(retenido.getShell(), "N° identificación"), "0912345678");
                pulsar(retenido, "OK");
            }));
            // The original stays unchanged until actualizarInformacion copies the accepted values
            // back.
            assertEquals("1712345678", rendimiento.getRetenido().getIdentificacion());
            rendimiento.actualizarInformacion(copiaRetenido);
            assertEquals("0912345678", rendimiento.getRetenido().getIdentificacion());

            // Editar el segundo comprobante (pago a no residente: se muestra y conserva su régimen y país); el
            // número del primero se rechaza
            ComprobanteRendimiento copia = segundo.crearCopiaEdicion();
            // Obligatorio and the owner are set on the copy explicitly before the dialog receives
            // it.
            copia.setObligatorio(true);
            copia.setPropietario(segundo.getPropietario());
            DialogoComprobanteRendimiento dialogoComprobante = new DialogoComprobanteRendimiento(sitio(shell),
                    rendimiento.getComprobantesRetencion(), true, iva.periodo);
            dialogoComprobante.setModeloDatos(copia);
            dialogoComprobante.inicializarModeloValores();
            assertEquals(Window.OK, abrir(dialogoComprobante, () -> {
                Shell s = dialogoComprobante.getShell();
                // The dialog shows the stored country of payment as "COLOMBIA".
                assertEquals("COLOMBIA", combo(s, "País al que se realiza").getText());
                // Sequential "1" would make 001-001-1, the first voucher's serial; "3" is free.
                escribir(despues(s, "Establecimiento", Text.class, 3), "1");
                assertEquals("El Comprobante de Retención ya se encuentra registrado", dialogoComprobante.getErrorMessage());
                escribir(despues(s, "Establecimiento", Text.class, 3), "3");
                assertNull(dialogoComprobante.getErrorMessage());
                pulsar(dialogoComprobante, "OK");
            }));
            // After the write-back the serial changes to 001-001-3 while the foreign regime and
            // country survive.
            segundo.actualizarInformacion(copia);
            assertEquals("001-001-3", segundo.getSerial());
            assertEquals("01", segundo.getPagoLocalExterior().getFiscalidad().getTipoRegimenFiscalExterior());
            assertEquals("105", segundo.getPagoLocalExterior().getFiscalidad().getPaisPago());

            // Editar el concepto del primer comprobante
            DetalleAirRendimiento copiaDetalle = detalle.crearCopiaEdicion();
            // Editing mode, with the existing-codes list holding 323A from this very detail.
            DialogoConceptoRetencion concepto = dialogoConcepto(primero, true);
            concepto.setModeloDatos(copiaDetalle);
            concepto.inicializarModeloValores();
            assertEquals(Window.OK, abrir(concepto, () -> {
                Shell s = concepto.getShell();
                assertTrue(combo(s, "Tipo de Rendimiento Financiero").getText().startsWith("323A"));
                // Worked: 300.00 × 2.00% = 6.00, so the new retained value matches and no error
                // shows.
                escribir(texto(s, "Monto(Base imponible Renta)"), "300.00");
                escribir(texto(s, "Valor Retenido"), "6.00");
                assertNull(concepto.getErrorMessage());
                pulsar(concepto, "OK");
            }));
            detalle.actualizarInformacion(copiaDetalle);
            assertEquals("300.00", detalle.getBaseImponibleRenta());
            assertEquals("6.00", detalle.getValorRetenido());

            // Eliminar concepto y comprobante
            assertTrue(primero.eliminarDetallesAirRendimientos(detalle));
            assertTrue(primero.getDetallesAirRendimientos().isEmpty());
            assertTrue(rendimiento.eliminarComprobantesRentecion(segundo));
            assertEquals(1, comprobantesTabla.size());
        });
    }

    @Test
    public void fideicomisoConDosBeneficiariosSusTotalesEdicionYEliminacion() throws Exception {
        enRealm(() -> {
            // Observed list of the annex's trusts, checked after the add.
            IObservableList fideicomisosTabla = BeanProperties.list("fideicomisos").observe(iva);
            // PaginaFideicomisos: Nuevo fideicomiso
            Fideicomiso fideicomiso = new Fideicomiso();
            fideicomiso.setPropietario(iva);
            DialogoFideicomiso dialogo = dialogoFideicomiso(fideicomiso, false);
            assertEquals(Window.OK, abrir(dialogo, () -> {
                Shell s = dialogo.getShell();
                // A 10-digit RUC fails the 13-digits-ending-in-001 rule; "0992345678001" passes.
                escribir(texto(s, "RUC del Fideicomiso"), "0992345678");
                assertEquals("El RUC del fideicomiso debe tener 13 dígitos y terminar en 001", dialogo.getErrorMessage());
                escribir(texto(s, "RUC del Fideicomiso"), "0992345678001");
                elegir(combo(s, "Tipo de Fideicomiso"), "FIDEICOMISO MERCANTIL");
                escribir(texto(s, "Monto del Beneficio Total"), "1000.00");
                assertNull(dialogo.getErrorMessage());
                pulsar(dialogo, "OK");
            }));
            // agregarAdministradorFondos puts the trust into the list observed above, which then
            // reads size 1.
            iva.agregarAdministradorFondos(fideicomiso);
            assertEquals(1, fideicomisosTabla.size());

            // Dos beneficiarios; un tercero repetido o que supera el total se rechaza
            BeneficioRetencion primero = beneficiario(fideicomiso, "CÉDULA", "1712345678", "600.00", "10.00", "60.00");
            BeneficioRetencion segundo = beneficiario(fideicomiso, "RUC", "1790016919001", "400.00", "0.00", "0.00");
            BeneficioRetencion tercero = new BeneficioRetencion();
            tercero.setPropietario(fideicomiso);
            // The third beneficiary first repeats the first ID, then with a new ID its 100.00
            // would make the sum 1100.00, above 1000.00; Cancel leaves it unadded.
            DialogoInfoBeneficiario rechazado = dialogoBeneficiario(tercero, false);
            assertEquals(Window.CANCEL, abrir(rechazado, () -> {
                Shell s = rechazado.getShell();
                elegir(combo(s, "Tipo Identificación Beneficiario"), "CÉDULA");
                escribir(texto(s, "N° identificación"), "1712345678");
                assertEquals("El Beneficiario ya se encuentra registrado para el Fondo o Fideicomiso", rechazado.getErrorMessage());
                escribir(texto(s, "N° identificación"), "1712345679");
                escribir(texto(s, "Monto del Beneficio Individual"), "100.00");
                assertEquals("La suma de los beneficios individuales no puede ser mayor al monto del beneficio total 1000.00",
                        rechazado.getErrorMessage());
                assertFalse(boton(s, "OK").isEnabled());
                pulsar(rechazado, "Cancel");
            }));
            assertEquals(2, fideicomiso.getBeneficiosRetencion().size());
            assertEquals("1000.00", fideicomiso.getMontoBeneficioTotal());
            // Sum of individual benefits after the two accepted beneficiaries: 600.00 + 400.00 =
            // 1000.00.
            assertEquals("1000.00", fideicomiso.getSumaBeneficiosIndividuales().toPlainString());
            // Choosing "FIDEICOMISO MERCANTIL" stored type code "01" and its description.
            assertEquals("01", fideicomiso.getTipoFideicomiso());
            assertEquals("FIDEICOMISO MERCANTIL", fideicomiso.getDescripcionTipoFideicomiso());
            assertEquals("60.00", primero.getMontoRentencionRenta());
            assertEquals(Sujeto.RUC, segundo.getBeneficiario().getTipoIdentificacion());

            // Editar beneficiario: su monto no cuenta en la suma mientras se edita
            BeneficioRetencion copiaBeneficio = primero.crearCopiaEdicion();
            // The first beneficiary's 600.00 leaves the sum before its dialog opens, so the edit
            // is measured against the other 400.00.
            fideicomiso.restarBeneficioIndividualEdicion(primero);
            DialogoInfoBeneficiario edicion = dialogoBeneficiario(copiaBeneficio, true);
            assertEquals(Window.OK, abrir(edicion, () -> {
                Shell s = edicion.getShell();
                elegir(combo(s, "Tipo Identificación Beneficiario"), "RUC");
                escribir(texto(s, "N° identificación"), "1790016919001");
                // Switching to the second beneficiary's RUC is a duplicate; going back to the
                // first one's own ID is accepted.
                assertEquals("El Beneficiario ya se encuentra registrado para el Fondo o Fideicomiso", edicion.getErrorMessage());
                elegir(combo(s, "Tipo Identificación Beneficiario"), "CÉDULA");
                escribir(texto(s, "N° identificación"), "1712345678");
                escribir(texto(s, "Monto del Beneficio Individual"), "500.00");
                escribir(texto(s, "Monto Retención"), "50.00");
                assertNull(edicion.getErrorMessage());
                pulsar(edicion, "OK");
            }));
            primero.actualizarInformacion(copiaBeneficio);
            // Adding back only after actualizarInformacion counts the new amount: 400.00 + 500.00
            // = 900.00.
            fideicomiso.sumarBeneficioIndividualEdicion(primero);
            assertEquals("900.00", fideicomiso.getSumaBeneficiosIndividuales().toPlainString());

            // Editar fideicomiso: el total no puede quedar bajo la suma de beneficios
            Fideicomiso copia = fideicomiso.crearCopiaEdicion();
            DialogoFideicomiso edicionFideicomiso = dialogoFideicomiso(copia, true);
            assertEquals(Window.OK, abrir(edicionFideicomiso, () -> {
                Shell s = edicionFideicomiso.getShell();
                // 800.00 is below the 900.00 sum and is rejected; 950.00 is accepted.
                escribir(texto(s, "Monto del Beneficio Total"), "800.00");
                assertEquals("El monto del beneficio total no puede ser menor a la suma de los beneficios individuales 900.00",
                        edicionFideicomiso.getErrorMessage());
                escribir(texto(s, "Monto del Beneficio Total"), "950.00");
                assertNull(edicionFideicomiso.getErrorMessage());
                pulsar(edicionFideicomiso, "OK");
            }));
            fideicomiso.actualizarInformacion(copia);
            assertEquals("950.00", fideicomiso.getMontoBeneficioTotal());

            // Otro fideicomiso con el mismo RUC y tipo se rechaza
            Fideicomiso otro = new Fideicomiso();
            otro.setPropietario(iva);
            DialogoFideicomiso repetido = dialogoFideicomiso(otro, false);
            assertEquals(Window.CANCEL, abrir(repetido, () -> {
                Shell s = repetido.getShell();
                escribir(texto(s, "RUC del Fideicomiso"), "0992345678001");
                elegir(combo(s, "Tipo de Fideicomiso"), "FIDEICOMISO MERCANTIL");
                assertEquals("El Fideicomiso ya se encuentra registrado con el mismo RUC y mismo tipo", repetido.getErrorMessage());
                pulsar(repetido, "Cancel");
            }));

            // Eliminar beneficiario
            assertTrue(fideicomiso.eliminarBeneficioRetencion(segundo));
            assertEquals("500.00", fideicomiso.getSumaBeneficiosIndividuales().toPlainString());
        });
    }

    /**
     * <p>Registra un beneficiario con el diálogo, como PaginaFideicomisos.</p>
     */
    private BeneficioRetencion beneficiario(Fideicomiso fideicomiso, String tipo, String identificacion, String monto,
            String porcentaje, String retencion) throws Exception {
        // Fills every field with the given values and asserts no error, so the arguments must be
        // consistent with each other and the trust's total; the beneficiary is added to the trust
        // only after OK.
        BeneficioRetencion beneficio = new BeneficioRetencion();
        beneficio.setPropietario(fideicomiso);
        DialogoInfoBeneficiario dialogo = dialogoBeneficiario(beneficio, false);
        assertEquals(Window.OK, abrir(dialogo, () -> {
            Shell s = dialogo.getShell();
            elegir(combo(s, "Tipo Identificación Beneficiario"), tipo);
            escribir(texto(s, "N° identificación"), identificacion);
            pulsar(boton(s, "NO"));
            escribir(texto(s, "Monto del Beneficio Individual"), monto);
            escribir(texto(s, "Porcentaje Retención"), porcentaje);
            escribir(texto(s, "Monto Retención"), retencion);
            elegir(combo(s, "Pago a residente"), "PAGO A RESIDENTE");
            assertNull(dialogo.getErrorMessage());
            pulsar(dialogo, "OK");
        }));
        fideicomiso.agregarBeneficioRetencion(beneficio);
        return beneficio;
    }

    private DialogoInfoBeneficiario dialogoBeneficiario(BeneficioRetencion beneficio, boolean editando) {
        // The existing-IDs list is built from the owner's beneficiaries at call time, so the
        // casted owner must already be a Fideicomiso, and in edit mode the list includes the
        // edited beneficiary's own ID.
        List<Sujeto> existentes = new ArrayList<>();
        for (BeneficioRetencion otro : ((Fideicomiso) beneficio.getPropietario()).getBeneficiosRetencion()) {
            existentes.add(otro.getBeneficiario());
        }
        DialogoInfoBeneficiario dialogo = new DialogoInfoBeneficiario(sitio(shell), existentes, editando, iva.periodo);
        dialogo.setModeloDatos(beneficio);
        dialogo.inicializarModeloValores();
        return dialogo;
    }

    private DialogoFideicomiso dialogoFideicomiso(Fideicomiso fideicomiso, boolean editando) {
        // Passes the annex's whole trust list, against which the dialog checks RUC and type.
        DialogoFideicomiso dialogo = new DialogoFideicomiso(sitio(shell), iva.getFideicomisos(), editando);
        dialogo.setModeloDatos(fideicomiso);
        dialogo.inicializarModeloValores();
        return dialogo;
    }

    private DialogoConceptoRetencion dialogoConcepto(ComprobanteRendimiento comprobante, boolean editando) {
        // Concept codes already on the voucher, passed with the annex period and its micro
        // setting.
        List<String> existentes = new ArrayList<>();
        for (DetalleAirRendimiento air : comprobante.getDetallesAirRendimientos()) {
            existentes.add(air.getConceptoRetencion());
        }
        return new DialogoConceptoRetencion(sitio(shell), editando, existentes, iva.periodo, iva.getDatosDeclaracion().getMicro());
    }

    private static ComprobanteRendimiento comprobante(Rendimiento rendimiento, String secuencial) {
        // Builds a voucher without a dialog: fixed establishment, emission point, authorization
        // and date of 31 May 2024, with only the sequential varying, and adds it to the given
        // yield.
        ComprobanteRendimiento comprobante = new ComprobanteRendimiento();
        comprobante.inicializar();
        comprobante.setEstablecimiento("001");
        comprobante.setPuntoEmision("001");
        comprobante.setSecuencial(secuencial);
        comprobante.setNumAutorizacion("1234567890");
        comprobante.setFechaEmision(new GregorianCalendar(2024, 4, 31).getTime());
        rendimiento.agregarComprobantesRetencion(comprobante);
        return comprobante;
    }
}
