/*
 * Drives the sales and voided-document dialogs and wizards against a fresh July 2016 annex, then
 * checks what they leave in the model. Each test builds model objects by hand and opens a dialog
 * or wizard through abrir, whose callback fills controls and presses buttons, and the test expects
 * Window.OK. Afterwards the test does the page's own work: it adds the result to the Iva,
 * recomputes totals and asserts codes and amounts. The Iva and the Shell are shared fields and are
 * rebuilt before every test, so no test sees another's clients, establishments or voided ranges.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import static ec.gob.sri.dimm.ats.ui.PruebaUI.abrir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.boton;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.combo;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.controles;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.despues;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.elegir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.enRealm;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.escribir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.procesar;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.pulsar;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.sitio;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Comprador;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gob.sri.dimm.ats.ui.asistentes.ventas.AsistenteEdicionComprobanteVenta;
import ec.gob.sri.dimm.ats.ui.asistentes.ventas.AsistenteNuevoComprobanteVenta;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoCliente;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoComprobanteAnulado;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoEstablecimiento;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

/**
 * <p>Secciones de ventas y anulados: los asistentes y diálogos abiertos como los abren PaginaVentas y PaginaAnulados,
 * sobre un anexo de julio de 2016 (compensaciones, formas de cobro e IVA 14%).</p>
 */
public class VentasAnuladosTest {

    /**
     * Annex model that every dialog lists and every added record lands in. It is replaced before
     * each test.
     */
    private Iva iva;

    /**
     * Parent shell for the wizards, and for the dialogs through sitio. It is replaced before each
     * test.
     */
    private Shell shell;

    @Before
    public void crearAnexo() {
        // A Type 1 annex for period 2016/07. The class comment ties this period to a 14% VAT,
        // which the amount checks below rely on.
        iva = PruebaUI.anexo("2016", "07", TipoDeclaracion.TIPO1);
        shell = PruebaUI.shell();
    }

    @Test
    public void ventaConCompensacionYFormaDeCobro() throws Exception {
        enRealm(() -> {
            // PaginaVentas, botón Nuevo cliente
            Venta cliente = new Venta();
            cliente.setPropietario(iva);
            // The dialog only edits the comprador of this Venta. Adding the client to the annex is
            // left to the caller, at the agregarClienteVenta call after the dialog closes.
            DialogoCliente dialogoCliente = new DialogoCliente(sitio(shell), iva.getClientesVenta(), false);
            dialogoCliente.setModeloDatos(cliente.getComprador());
            dialogoCliente.inicializarModeloValores();
            assertEquals(Window.OK, abrir(dialogoCliente, () -> {
                // With no identification entered yet, OK starts disabled.
                assertFalse(boton(dialogoCliente.getShell(), "OK").isEnabled());
                // Three parents up from the Identificación field sits the container that must hold
                // exactly two children: the dialog area and the button bar.
                assertEquals("Una sola área de diálogo, y la barra de botones", 2,
                        texto(dialogoCliente.getShell(), "Identificación:").getParent().getParent().getParent().getChildren().length);
                elegir(combo(dialogoCliente.getShell(), "Tipo Identificación"), "RUC");
                escribir(texto(dialogoCliente.getShell(), "Identificación:"), "0990004196001");
                pulsar(dialogoCliente, "OK");
            }));
            // Registering the client before building the comprobante lets
            // iva.getClientesVenta().get(0) below find it.
            iva.agregarClienteVenta(cliente);

            // PaginaVentas, botón Nuevo comprobante
            ComprobanteVenta comprobante = new ComprobanteVenta();
            comprobante.setPropietario(cliente);
            // An empty list of existing types, because the new client has no comprobantes yet.
            WizardDialog asistente = new WizardDialog(shell, new AsistenteNuevoComprobanteVenta(comprobante, new ArrayList<>()));
            assertEquals(Window.OK, abrir(asistente, () -> {
                Shell s = asistente.getShell();
                elegir(combo(s, "Tipo de Comprobante"), "Documentos autorizados");
                escribir(texto(s, "N° Comprobantes emitidos"), "3");
                escribir(texto(s, "Tarifa IVA diferente 0%"), "100.00");
                elegir(combo(s, "Compensaciones"), "Compensación solidaria");
                // The compensation row only exists after its combo entry is chosen, so its amount
                // is edited after that choice and before leaving the page.
                editarMontoCompensacion(s, "1.50");
                pulsar(asistente, "Next");
                elegir(combo(s, "Formas de cobro"), "DINERO ELECTR");
                // The "+" button adds the chosen payment form to the comprobante. Without it the
                // check of getFormasCobro().get(0) would have no entry.
                pulsar(boton(s, "+"));
                pulsar(asistente, "Finish");
            }));
            // The wizard only fills the comprobante. Attaching it and recomputing client and annex
            // totals is done here, as the page does.
            cliente.agregarComprobantesVenta(comprobante);
            cliente.calcularTotalVentaPorCliente();
            cliente.calcularTotalCompensacionesPorCliente();
            iva.actualizarTotalVentas();

            Venta registrado = iva.getClientesVenta().get(0);
            assertEquals(Comprador.RUC, registrado.getComprador().getTipoIdentificacion());
            assertEquals("0990004196001", registrado.getComprador().getIdentificacion());
            ComprobanteVenta guardado = registrado.getComprobantesVenta().get(0);
            // The combo labels are stored as codes: "Documentos autorizados" becomes "18",
            // "Compensación solidaria" becomes "01" and "DINERO ELECTR" becomes "17".
            assertEquals("18", guardado.getTipoComprobante());
            assertEquals("3", guardado.getNumeroEmitidos());
            // IVA is derived from the non-zero base: 100.00 × 14% = 14.00.
            assertEquals("14.00", guardado.getMontoIva());
            Compensacion compensacion = guardado.getCompensaciones().get(0);
            assertEquals("01", compensacion.getCodigo());
            assertEquals("1.50", compensacion.getMonto());
            assertEquals("17", guardado.getFormasCobro().get(0).getTipoFormaPago());
            // Totals reflect only the taxed base of 100.00. Neither the IVA nor the 1.50
            // compensation is added to them.
            assertEquals("100.00", registrado.getTotalVentaPorClienteInterfaz());
            assertEquals("100.00", iva.getTotalVentasInterfaz());
        });
    }

    @Test
    public void notaDeCreditoSinFormasDeCobroEdicionYEliminacion() throws Exception {
        enRealm(() -> {
            // The client and an invoice of base 100.00 are built directly in the model, with no
            // dialog, to give the later steps a starting point.
            Venta cliente = new Venta();
            cliente.getComprador().setTipoIdentificacion(Comprador.RUC);
            cliente.getComprador().setIdentificacion("0990004196001");
            iva.agregarClienteVenta(cliente);
            ComprobanteVenta factura = new ComprobanteVenta();
            cliente.agregarComprobantesVenta(factura);
            factura.setTipoComprobante("18");
            factura.setNumeroEmitidos("3");
            factura.setBaseIvaNoCero("100.00");

            // Nota de crédito: el asistente termina en la primera página
            ComprobanteVenta notaCredito = new ComprobanteVenta();
            notaCredito.setPropietario(cliente);
            // existentes passes the invoice's type and emission pair, so the wizard knows what
            // this client already has.
            WizardDialog nuevo = new WizardDialog(shell, new AsistenteNuevoComprobanteVenta(notaCredito, existentes(cliente)));
            assertEquals(Window.OK, abrir(nuevo, () -> {
                Shell s = nuevo.getShell();
                elegir(combo(s, "Tipo de Comprobante"), "Nota de crédito");
                escribir(texto(s, "N° Comprobantes emitidos"), "1");
                escribir(texto(s, "Tarifa IVA diferente 0%"), "40.00");
                // For a credit note Next stays disabled, so the wizard finishes on its first page
                // and collects no payment forms.
                assertFalse(boton(s, "Next").isEnabled());
                pulsar(nuevo, "Finish");
            }));
            cliente.agregarComprobantesVenta(notaCredito);
            iva.actualizarTotalVentas();
            assertTrue(notaCredito.getFormasCobro().isEmpty());
            // The credit note is subtracted from the annex total: 100.00 − 40.00 = 60.00.
            assertEquals("60.00", iva.getTotalVentasInterfaz());

            // Editar comprobante, como PaginaVentas: sobre una copia que luego actualiza el original
            ComprobanteVenta copia = factura.crearCopiaEdicion();
            // The wizard edits a copy opened on its COMPROBANTE section, so the original is
            // untouched until actualizarInformacion copies the changes back.
            WizardDialog edicion = new WizardDialog(shell, new AsistenteEdicionComprobanteVenta(copia, existentes(cliente),
                    AsistenteEdicionComprobanteVenta.SeccionVenta.COMPROBANTE));
            assertEquals(Window.OK, abrir(edicion, () -> {
                escribir(texto(edicion.getShell(), "Tarifa IVA diferente 0%"), "150.00");
                pulsar(edicion, "Finish");
            }));
            // Finishing the wizard has not yet changed the original invoice.
            assertEquals("100.00", factura.getBaseIvaNoCero());
            factura.actualizarInformacion(copia);
            iva.actualizarTotalVentas();
            // 150.00 × 14% = 21.00, and the annex total becomes 150.00 − 40.00 = 110.00.
            assertEquals("21.00", factura.getMontoIva());
            assertEquals("110.00", iva.getTotalVentasInterfaz());

            // Eliminar la nota de crédito
            assertTrue(cliente.eliminarComprobantesVenta(notaCredito));
            cliente.calcularTotalVentaPorCliente();
            iva.actualizarTotalVentas();
            assertEquals(1, cliente.getComprobantesVenta().size());
            assertEquals("150.00", cliente.getTotalVentaPorClienteInterfaz());
            assertEquals("150.00", iva.getTotalVentasInterfaz());
        });
    }

    @Test
    public void establecimientoDeVentas() throws Exception {
        enRealm(() -> {
            Establecimiento establecimiento = new Establecimiento();
            establecimiento.setPropietario(iva);
            // The dialog receives the existing establishments and the flag false, in the same way
            // as the client dialog above.
            DialogoEstablecimiento dialogo = new DialogoEstablecimiento(sitio(shell), iva.getEstablecimientos(), false);
            dialogo.setModeloDatos(establecimiento);
            assertEquals(Window.OK, abrir(dialogo, () -> {
                Shell s = dialogo.getShell();
                escribir(texto(s, "Código del establecimiento"), "002");
                escribir(texto(s, "Total ventas por establecimiento"), "250.00");
                escribir(texto(s, "IVA Compensado"), "3.00");
                pulsar(dialogo, "OK");
            }));
            // As with clients, the dialog only fills the model object, and the test attaches it to
            // the annex.
            iva.agregarEstablecimiento(establecimiento);
            assertEquals("002", iva.getEstablecimientos().get(0).getEstablecimiento());
            assertEquals("250.00", iva.getEstablecimientos().get(0).getTotalVentas());
            assertEquals("3.00", iva.getEstablecimientos().get(0).getTotalCompensado());
            // The annex's establishment count, read from getNumEstabRuc, is expected to stay "001"
            // even after establishment "002" is added.
            assertEquals("001", iva.getNumEstabRuc());
        });
    }

    @Test
    public void rangoAnuladoYHastaMenorQueDesde() throws Exception {
        enRealm(() -> {
            ComprobanteAnulado anulado = new ComprobanteAnulado();
            // Besides the existing voided ranges, the dialog receives the annex period.
            DialogoComprobanteAnulado dialogo = new DialogoComprobanteAnulado(sitio(shell), iva.getComprobantesAnulados(), iva.periodo);
            dialogo.setModeloDatos(anulado);
            dialogo.inicializarModeloValores();
            assertEquals(Window.OK, abrir(dialogo, () -> {
                Shell s = dialogo.getShell();
                // OK is disabled until the required fields are valid.
                assertFalse(boton(s, "OK").isEnabled());
                elegir(combo(s, "Tipo de Comprobante"), "Factura");
                // The series has two text fields after the "N° Serie" label, found by their
                // position 1 and 2. They are joined later as "001-002".
                escribir(despues(s, "N° Serie", Text.class, 1), "001");
                escribir(despues(s, "N° Serie", Text.class, 2), "002");
                escribir(texto(s, "N° Autorización"), "1234567890");
                escribir(texto(s, "Desde"), "120");
                escribir(texto(s, "Hasta"), "95");
                // A range whose end is before its start, 95 < 120, shows this message and keeps OK
                // disabled.
                assertEquals(ComprobanteAnulado.M_HASTA_MENOR_DESDE, dialogo.getErrorMessage());
                assertFalse(boton(s, "OK").isEnabled());
                escribir(texto(s, "Hasta"), "125");
                // Raising Hasta to 125 makes the range valid and clears the error message, which
                // becomes null.
                assertNull(dialogo.getErrorMessage());
                pulsar(dialogo, "OK");
            }));
            iva.agregarComprobanteAnulado(anulado);
            ComprobanteAnulado guardado = iva.getComprobantesAnulados().get(0);
            // "Factura" is stored as code "01".
            assertEquals("01", guardado.getTipoComprobanteAnulado());
            assertEquals("001-002", guardado.getSerial());
            assertEquals("120", guardado.getSecuencialDesde());
            assertEquals("125", guardado.getSecuencialHasta());
            assertEquals("1234567890", guardado.getNumAutorizacion());
        });
    }

    /**
     * <p>Edita el monto de la única compensación en su tabla, como el usuario: selecciona la fila, hace clic en la
     * celda del monto, escribe y pulsa Enter.</p>
     */
    private static void editarMontoCompensacion(Shell s, String monto) {
        // Takes the first Table in the shell, so the compensation table must be the only table on
        // the page, or come first. It must also have at least one row.
        Table tabla = controles(s, Table.class).get(0);
        tabla.setSelection(0);
        // setSelection fires no event by itself, so the Selection listener is notified by hand, as
        // a real click would.
        tabla.notifyListeners(SWT.Selection, new Event());
        // Gets the bounds of the second column of row 0. The click lands 2 pixels inside its
        // top-left corner so the hit test falls within the cell.
        Rectangle celda = tabla.getItem(0).getBounds(1);
        Event clic = new Event();
        clic.x = celda.x + 2;
        clic.y = celda.y + 2;
        clic.button = 1;
        tabla.notifyListeners(SWT.MouseDown, clic);
        // Runs pending UI events so the cell editor is created before the search for it.
        procesar();
        // The editor is a Text placed inside the table, and the first one found is used.
        Text editor = controles(tabla, Text.class).get(0);
        editor.setText(monto);
        // DefaultSelection stands for Enter and commits the typed amount. The following procesar
        // lets that commit take effect.
        editor.notifyListeners(SWT.DefaultSelection, new Event());
        procesar();
    }

    /**
     * <p>Tipos de comprobante y de emisión ya registrados para el cliente, como los arma PaginaVentas.</p>
     */
    private static List<AbstractMap.SimpleEntry<String, String>> existentes(Venta cliente) {
        // Builds one (tipoComprobante, tipoEmision) pair for each comprobante the client holds, in
        // list order. A client with no comprobantes gives an empty list.
        List<AbstractMap.SimpleEntry<String, String>> existentes = new ArrayList<>();
        for (ComprobanteVenta comp : cliente.getComprobantesVenta()) {
            existentes.add(new AbstractMap.SimpleEntry<>(comp.getTipoComprobante(), comp.getTipoEmision()));
        }
        return existentes;
    }
}
