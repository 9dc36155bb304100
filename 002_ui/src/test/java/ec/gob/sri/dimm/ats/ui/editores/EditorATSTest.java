/*
 * Works with annexes from the DIMM main window the way a user does, through menus, wizards, tabs
 * and toolbar items found by their visible text. Every modal window goes through atender, which
 * arms a timer before firing the trigger and handles the window from the event queue once it is on
 * top. atender then rethrows any failure recorded there. registrarRuc and nuevoAnexo go through
 * the menus, and pagina shows an editor page. nuevo, filtrar, editar and eliminar then run that
 * page's record cycle in this order, each relying on the row the previous one left selected.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import static ec.gob.sri.dimm.ats.ui.PruebaUI.boton;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.combo;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.controles;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.despues;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.display;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.elegir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.elegirFecha;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.enRealm;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.escribir;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.procesar;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.pulsar;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.texto;
import static ec.gob.sri.dimm.ats.ui.PruebaUI.ventanaPrincipal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Reembolso;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Comprador;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gov.sri.dimm.principal.DimmPrincipal;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.Test;

/**
 * <p>Anexos desde la ventana principal de DIMM, como los usa el usuario: "Nuevo RUC", "Nuevo Anexo Transaccional"
 * (RUC, periodo y tipo) que abre EditorATS en una pestaña, las páginas del editor con su botón Nuevo, tabla, filtro,
 * Editar y Eliminar, "Guardar" y "Editar Anexo Transaccional" que reabre o elimina el anexo guardado.</p>
 */
public class EditorATSTest {

    /**
     * Zero-based months: 3 May and 6 May 2024, used as emission and registration dates.
     */
    private static final Date EMISION = new GregorianCalendar(2024, 4, 3).getTime();
    private static final Date REGISTRO = new GregorianCalendar(2024, 4, 6).getTime();

    /**
     * Set by each test through ventanaPrincipal; it stays null if a test stops before that call.
     */
    private Shell principal;

    /** Acción del usuario sobre la ventana que se abrió. */
    private interface Atencion {
        /**
         * Receives the shell that came on top; it must close that shell, and any exception it
         * throws is rethrown by atender.
         */
        void atender(Shell ventana) throws Exception;
    }

    @After
    public void cerrar() {
        // Disposed only when a test opened it and it has not already been disposed.
        if (principal != null && !principal.isDisposed()) {
            principal.dispose();
        }
    }

    @Test
    public void nuevoAnexoTipo1y2AbreElEditorConSusPaginas() throws Exception {
        enRealm(() -> {
            principal = ventanaPrincipal();
            String ruc = registrarRuc();

            EditorATS tipo1 = nuevoAnexo(ruc, "Abril", "Tipo 1");
            assertEquals(Arrays.asList("Compras", "Ventas", "Exportaciones y otros ingresos del exterior",
                    "Comprobantes Anulados"), titulos(tipo1));
            // The period chosen in the wizard ends up in the model: "Abril" becomes month "04",
            // the year is 2024 and the micro flag, never chosen, reads "NO".
            Iva iva = ((InputEditorATS) tipo1.getEditorInput()).getModeloDatos();
            assertEquals(ruc, iva.getIdentificacion());
            assertEquals("EMPRESA " + ruc, iva.getRazonSocial());
            assertEquals("2024", iva.getDatosDeclaracion().getAnio());
            assertEquals("04", iva.getDatosDeclaracion().getMes());
            assertEquals("NO", iva.getDatosDeclaracion().getMicro());
            assertEquals(TipoDeclaracion.TIPO1, iva.getDatosDeclaracion().getTipoDeclaracion());

            // A type 2 annex adds RECAPS, Rendimientos and Fideicomisos to the four pages of type
            // 1, and both annexes stay open as tabs.
            EditorATS tipo2 = nuevoAnexo(ruc, "Mayo", "Tipo 2");
            assertEquals(Arrays.asList("Compras", "Ventas", "Exportaciones y otros ingresos del exterior",
                    "Comprobantes Anulados", "RECAPS", "Rendimientos", "Fideicomisos"), titulos(tipo2));
            assertEquals(2, editores().getItemCount());

            // cerrar el editor libera los menús desplegables de Editar de sus páginas, que son de la ventana
            List<Menu> menus = new ArrayList<>();
            for (CTabItem pestana : paginas(tipo2).getItems()) {
                // Each page is shown as a user would see it before its private menuEditar field is
                // read by reflection from the page object kept in the tab's data.
                pagina(tipo2, pestana.getText());
                for (Field campo : pestana.getData().getClass().getDeclaredFields()) {
                    if (campo.getName().equals("menuEditar")) {
                        campo.setAccessible(true);
                        menus.add((Menu) campo.get(pestana.getData()));
                    }
                }
            }
            // Four of the seven pages of a type 2 annex declare that field.
            assertEquals(4, menus.size());
            // Disposing the selected tab, the type 2 editor, closes it; the menus collected above
            // must be disposed with it.
            editores().getSelection().dispose();
            for (Menu menu : menus) {
                assertTrue(menu.isDisposed());
            }
        });
    }

    @Test
    public void sinRucOSinPeriodoNoSePuedeFinalizar() throws Exception {
        enRealm(() -> {
            principal = ventanaPrincipal();
            String ruc = registrarRuc();
            menu("Nuevo Anexo Transaccional", s -> {
                WizardDialog asistente = (WizardDialog) s.getData();
                // Before a RUC is chosen, neither Finish nor Next is enabled, and the wizard
                // message asks for the RUC.
                assertFalse(boton(s, "Finish").isEnabled());
                assertFalse(boton(s, "Next").isEnabled());
                assertTrue(asistente.getMessage().startsWith("Seleccione el RUC del contribuyente"));
                seleccionar(controles(s, Table.class).get(0), ruc);
                // A RUC alone is not enough to finish.
                assertFalse("Falta el periodo", boton(s, "Finish").isEnabled());
                pulsar(asistente, "Next");
                elegir(combo(s, "Mes:"), "Mayo");
                assertFalse(boton(s, "Finish").isEnabled());
                // With a month but no year, the period page shows an error and keeps Finish
                // disabled; choosing the year clears it.
                assertEquals("Debe seleccionar el año de la declaración", asistente.getErrorMessage());
                elegir(combo(s, "Año:"), "2024");
                assertNull(asistente.getErrorMessage());
                assertTrue(boton(s, "Finish").isEnabled());
                pulsar(asistente, "Cancel");
            });
            // Cancelling opens no editor.
            assertEquals(0, editores().getItemCount());
        });
    }

    @Test
    public void microempresaElegidaEnJunioNoQuedaAlCambiarAUnAnioAnteriorA2020() throws Exception {
        enRealm(() -> {
            principal = ventanaPrincipal();
            String ruc = registrarRuc();
            menu("Nuevo Anexo Transaccional", s -> {
                seleccionar(controles(s, Table.class).get(0), ruc);
                pulsar(boton(s, "Next"));
                elegir(combo(s, "Año:"), "2024");
                elegir(combo(s, "Mes:"), "Junio");
                // Microenterprise "SI" is picked for June 2024. Switching the year to 2019
                // disables the combo, and the annex is created with micro "NO" and
                // isEsMicroEmpresa false.
                elegir(combo(s, "¿Es Régimen Impositivo Microempresas"), "SI");
                elegir(combo(s, "Año:"), "2019");
                assertFalse(combo(s, "¿Es Régimen Impositivo Microempresas").isEnabled());
                pulsar(boton(s, "Next"));
                pulsar(boton(s, "Tipo 1"));
                pulsar(boton(s, "Finish"));
            });
            Iva iva = ((InputEditorATS) ((EditorATS) editores().getSelection().getData()).getEditorInput()).getModeloDatos();
            assertEquals("2019", iva.getDatosDeclaracion().getAnio());
            assertEquals("NO", iva.getDatosDeclaracion().getMicro());
            assertFalse(iva.getDatosDeclaracion().isEsMicroEmpresa());
        });
    }

    @Test
    public void editarUnaNotaDeCreditoDeReembolsoYEliminarUnaVentaActualizanLosTotales() throws Exception {
        enRealm(() -> {
            principal = ventanaPrincipal();
            // The annex is built directly in the model and opened with openEditor, without the
            // wizards. The editor starts with a purchase holding two reimbursements and a client
            // holding two sales vouchers.
            Iva iva = PruebaUI.anexo("2025", "06", TipoDeclaracion.TIPO1);
            TransaccionCompra compra = new TransaccionCompra();
            iva.agregarTransaccionCompra(compra);
            compra.getProveedor().setTipoIdentificacion("R");
            compra.getProveedor().setIdentificacion("0990004196001");
            compra.getComprobanteCompra().inicializar();
            compra.getComprobanteCompra().setTipoSustento("01");
            compra.getComprobanteCompra().setTipoComprobante("41");
            compra.getComprobanteCompra().getValoresComprovanteVenta().setBaseIvaCero("1000.00");
            // la nota de crédito se registró antes que la factura: total 1050.00 - 100.00
            compra.agregarReembolsos(reembolso("04", "1", "100.00"));
            compra.agregarReembolsos(reembolso("01", "2", "1050.00"));
            // The total of bases is set by hand to match the reimbursements, 1050.00 - 100.00 =
            // 950.00, against the 1000.00 base of the purchase voucher.
            compra.setTotalBasesReembolsos(new BigDecimal("950.00"));
            Venta cliente = new Venta();
            cliente.getComprador().setTipoIdentificacion(Comprador.RUC);
            cliente.getComprador().setIdentificacion("0990004196001");
            iva.agregarClienteVenta(cliente);
            ComprobanteVenta factura = new ComprobanteVenta();
            cliente.agregarComprobantesVenta(factura);
            // Voucher "18" for 100.00 carries a 2.00 compensation, and
            // calcularTotalCompensacionesPorCliente sums it into the client's total.
            factura.setTipoComprobante("18");
            factura.setNumeroEmitidos("2");
            factura.setBaseIvaNoCero("100.00");
            Compensacion compensacion = new Compensacion();
            compensacion.setCodigo("01");
            compensacion.setMonto("2.00");
            factura.agregarCompensacion(compensacion);
            ComprobanteVenta notaVenta = new ComprobanteVenta();
            cliente.agregarComprobantesVenta(notaVenta);
            notaVenta.setTipoComprobante("04");
            notaVenta.setNumeroEmitidos("1");
            notaVenta.setBaseIvaNoCero("10.00");
            cliente.calcularTotalCompensacionesPorCliente();
            InputEditorATS entrada = new InputEditorATS(iva.getIdentificacion(), "2025", "06", iva.getRazonSocial(),
                    TipoDeclaracion.TIPO1);
            entrada.setModeloDatos(iva);
            DimmPrincipal.obtenerVentana().getActivePage().openEditor(entrada, EditorATS.ID);
            EditorATS editor = (EditorATS) editores().getSelection().getData();

            // la nota de crédito de 100.00 baja a 20.00: el total sería 1030.00, más que las bases del comprobante
            Composite compras = pagina(editor, "Compras");
            seleccionar(tabla(compras), "0990004196001");
            // The third table of the Compras page lists the reimbursements of the selected
            // purchase. "001-001-1" picks the credit note by its series and sequential.
            Table reembolsos = controles(compras, Table.class).get(2);
            seleccionar(reembolsos, "001-001-1");
            atender(() -> herramienta(reembolsos.getParent(), "Editar").notifyListeners(SWT.Selection, new Event()), s -> {
                escribir(texto(s, "Tarifa IVA 0%"), "20.00");
                pulsar(boton(s, "OK"));
                // The rejected OK leaves the dialog open with the error in its TitleAreaDialog.
                // 60.00 can then be entered: 1050.00 - 60.00 = 990.00, within 1000.00.
                String error = ((TitleAreaDialog) s.getData()).getErrorMessage();
                assertTrue(error, error.startsWith("La sumatoria Total de bases Imponibles Reembolsos no puede exceder"));
                escribir(texto(s, "Tarifa IVA 0%"), "60.00");
                pulsar(boton(s, "OK"));
            });
            assertEquals("990.00", compra.getTotalReembolsos());
            // The recomputed total is also shown in a label of the page.
            assertTrue(etiquetas(compras).contains("990.00"));

            // eliminar la factura con compensación deja al cliente sin compensaciones
            Composite ventas = pagina(editor, "Ventas");
            seleccionar(tabla(ventas), "0990004196001");
            // The second table of Ventas lists the client's vouchers; the row with 100.00 is the
            // voucher carrying the compensation.
            Table comprobantes = controles(ventas, Table.class).get(1);
            seleccionar(comprobantes, "100.00");
            atender(() -> herramienta(comprobantes.getParent(), "Eliminar").notifyListeners(SWT.Selection, new Event()),
                    confirmacion -> pulsar(boton(confirmacion, "OK")));
            assertEquals(1, comprobantes.getItemCount());
            // compareTo ignores scale, so any zero, such as 0 or 0.00, passes.
            assertEquals(0, BigDecimal.ZERO.compareTo(cliente.getTotalCompensacionesPorCliente()));
        });
    }

    /** Reembolso de un proveedor con RUC, serie 001-001 y base IVA 0%. */
    private static Reembolso reembolso(String tipo, String secuencial, String base) {
        Reembolso reembolso = new Reembolso();
        // inicializar runs first, before the provider and voucher values are reached through their
        // getters.
        reembolso.inicializar();
        reembolso.setTipoComprobanteReembolso(tipo);
        reembolso.getProveedor().setTipoIdentificacion("R");
        reembolso.getProveedor().setIdentificacion("1710034065001");
        reembolso.setEstablecimiento("001");
        reembolso.setPuntoEmision("001");
        reembolso.setSecuencial(secuencial);
        reembolso.setNumAutorizacion("9876543210");
        reembolso.setFechaEmision(EMISION);
        reembolso.getValoresComprobanteReembolso().setBaseIvaCero(base);
        return reembolso;
    }

    @Test
    public void cadaPaginaRegistraFiltraEditaYEliminaConSuAsistente() throws Exception {
        enRealm(() -> {
            principal = ventanaPrincipal();
            // Each page below runs the same cycle. nuevo fills its wizard or dialog and checks the
            // single row and the total; filtrar, editar and eliminar then work on that row.
            EditorATS editor = nuevoAnexo(registrarRuc(), "Mayo", "Tipo 2");

            Composite compras = pagina(editor, "Compras");
            nuevo(compras, s -> {
                // In a wizard, actual(s) is the page showing now, so labels are looked up only on
                // that page.
                elegir(combo(actual(s), "Tipo Id. Proveedor"), "RUC");
                escribir(texto(actual(s), "N° Identificación Proveedor"), "1790011674001");
                pulsar(boton(s, "Next"));
                elegir(combo(actual(s), "Sustento Tributario"), "Crédito Tributario para declaración de IVA");
                elegir(combo(actual(s), "Tipo Comprobante"), "Factura");
                elegirFecha(actual(s), "Fecha Emisión", EMISION);
                elegirFecha(actual(s), "Fecha Registro", REGISTRO);
                serie(actual(s), "Establecimiento", "345");
                escribir(texto(actual(s), "N° Autorización"), "1234567890");
                pulsar(boton(s, "Next"));
                escribir(texto(actual(s), "Base Imponible IVA 0%"), "100.00");
                pulsar(boton(s, "Next"));
                elegir(combo(actual(s), "Pago a residente o no residente"), "PAGO A RESIDENTE");
                pulsar(boton(s, "Finish"));
            }, "1790011674001", "Total Registros: 1 Compra(s)");
            filtrar(compras, "Filtrar por Identificacion", "1790011674001", "0990004196001");
            editar(compras, "Editar Proveedor", "N° Identificación Proveedor", "1790011674001", "0990004196001");
            eliminar(compras);

            Composite ventas = pagina(editor, "Ventas");
            nuevo(ventas, s -> {
                elegir(combo(s, "Tipo Identificación:"), "RUC");
                escribir(texto(s, "Identificación:"), "0990004196001");
                pulsar(boton(s, "OK"));
            }, "0990004196001", null);
            // Ventas is checked with its search instead of filtrar. With the selection cleared,
            // typing the identification and pressing the first button after its label must select
            // row 0 again.
            Table clientes = tabla(ventas);
            clientes.deselectAll();
            escribir(texto(ventas, "Identificación Cliente"), "0990004196001");
            pulsar(despues(ventas, "Identificación Cliente", Button.class, 1));
            assertEquals("La búsqueda selecciona al cliente", 0, clientes.getSelectionIndex());
            // A null option means the toolbar Editar item is fired instead of a drop-down entry.
            editar(ventas, null, "Identificación:", "0990004196001", "1790011674001");
            eliminar(ventas);

            Composite exportaciones = pagina(editor, "Exportaciones y otros ingresos del exterior");
            nuevo(exportaciones, s -> {
                elegir(combo(actual(s), "Tipo Id. Cliente"), "RUC");
                escribir(texto(actual(s), "N° Identificación Cliente"), "0990011674001");
                elegir(combo(actual(s), "Tipo de régimen fiscal del exterior"), "Régimen general");
                elegir(combo(actual(s), "País al que se realiza el pago en régimen General"), "COLOMBIA");
                elegir(combo(actual(s), "País de residencia"), "COLOMBIA");
                pulsar(boton(s, "Next"));
                elegir(combo(actual(s), "Tipo de Exportación"), "Exportación con refrendo");
                escribir(texto(actual(s), "Valor FOB"), "1500.00");
                elegirFecha(actual(s), "Fecha de la transacción", REGISTRO);
                escribir(texto(actual(s), "N° Documento"), "BL-778");
                elegir(combo(actual(s), "Distrito"), "GUAYAQUIL - MARÍTIMO");
                escribir(texto(actual(s), "Año"), "2024");
                elegir(combo(actual(s), "Régimen"), "EXPORTACIÓN DEFINITIVA");
                escribir(texto(actual(s), "Correlativo"), "12345678");
                pulsar(boton(s, "Next"));
                elegir(combo(actual(s), "Tipo de Comprobante"), "Factura");
                escribir(texto(actual(s), "Valor FOB del Comprobante Local"), "1500.00");
                serie(actual(s), "Establecimiento", "4567");
                escribir(texto(actual(s), "N° de Autorización"), "1234567890");
                elegirFecha(actual(s), "Fecha de Emisión", EMISION);
                pulsar(boton(s, "Finish"));
            }, "1500.00", "Total Registros: 1 Exportacion(es)");
            filtrar(exportaciones, "Filtrar por Autorización", "1234567890", "999");
            editar(exportaciones, "Editar Comprobante", "N° de Autorización", "1234567890", "1234567891");
            eliminar(exportaciones);

            Composite anulados = pagina(editor, "Comprobantes Anulados");
            // anulado matches Atencion's single method, so it is passed as a method reference.
            nuevo(anulados, EditorATSTest::anulado, "1234567890", "Total Registros: 1 Comprobante(s) Anulado(s)");
            filtrar(anulados, "Filtrar por Autorización", "1234567890", "999");
            editar(anulados, null, "N° Autorización", "1234567890", "1234567891");
            eliminar(anulados);

            Composite recaps = pagina(editor, "RECAPS");
            nuevo(recaps, s -> {
                elegir(combo(actual(s), "Tipo Id. Establecimiento"), "RUC");
                escribir(texto(actual(s), "N° Identificación"), "0990011674001");
                elegir(combo(actual(s), "Tipo Comprobante"), "RECAP");
                escribir(texto(actual(s), "Numero RECAP"), "RC55");
                elegirFecha(actual(s), "Fecha de Pago", REGISTRO);
                elegir(combo(actual(s), "Tarjeta de Crédito"), "VISA");
                elegirFecha(actual(s), "Fecha de Emisión", EMISION);
                pulsar(boton(s, "Next"));
                escribir(texto(actual(s), "N° de Vouchers"), "10");
                escribir(texto(actual(s), "Consumo 0%"), "100.00");
                escribir(texto(actual(s), "Comisión"), "2.00");
                escribir(texto(actual(s), "Total Consumo"), "100.00");
                pulsar(boton(s, "Next"));
                elegir(combo(actual(s), "Pago a residente o no residente"), "PAGO A RESIDENTE");
                escribir(texto(actual(s), "Establecimiento"), "001");
                escribir(texto(actual(s), "Punto Emisión"), "001");
                escribir(texto(actual(s), "N° Secuencial"), "789");
                escribir(texto(actual(s), "N° Autorización Comprobante"), "1234567890");
                elegirFecha(actual(s), "Fecha Emisión Comprobante", REGISTRO);
                pulsar(boton(s, "Finish"));
            }, "0990011674001", "Total Registros: 1 RECAPS");
            filtrar(recaps, "N° Identificación", "0990011674001", "1790011674001");
            editar(recaps, "Editar Establecimiento", "N° Identificación", "0990011674001", "1790011674001");
            eliminar(recaps);

            Composite rendimientos = pagina(editor, "Rendimientos");
            nuevo(rendimientos, s -> {
                elegir(combo(s, "Tipo Identificación"), "CÉDULA");
                escribir(texto(s, "N° identificación"), "1712345678");
                pulsar(boton(s, "NO"));
                pulsar(boton(s, "OK"));
            }, "1712345678", "Total Registros: 1 Rendimiento(s)");
            filtrar(rendimientos, "N° Identificación", "1712345678", "0912345678");
            editar(rendimientos, null, "N° identificación", "1712345678", "0912345678");
            eliminar(rendimientos);

            Composite fideicomisos = pagina(editor, "Fideicomisos");
            nuevo(fideicomisos, s -> {
                escribir(texto(s, "RUC del Fideicomiso"), "0992345678001");
                elegir(combo(s, "Tipo de Fideicomiso"), "FIDEICOMISO MERCANTIL");
                escribir(texto(s, "Monto del Beneficio Total"), "1000.00");
                pulsar(boton(s, "OK"));
            }, "0992345678001", "Total Registros: 1 Fideicomiso(s)");
            filtrar(fideicomisos, "N° Identificación", "0992345678001", "1790011674001");
            editar(fideicomisos, null, "RUC del Fideicomiso", "0992345678001", "1790011674001");
            eliminar(fideicomisos);
        });
    }

    @Test
    public void anexoGuardadoSeReabreConSusDatosYSeElimina() throws Exception {
        enRealm(() -> {
            principal = ventanaPrincipal();
            String ruc = registrarRuc();
            // Two Tipo 1 annexes for the same RUC, April and May, each get one voided receipt,
            // which leaves the May editor dirty.
            nuevo(pagina(nuevoAnexo(ruc, "Abril", "Tipo 1"), "Comprobantes Anulados"), EditorATSTest::anulado, "1234567890", null);
            EditorATS editor = nuevoAnexo(ruc, "Mayo", "Tipo 1");
            nuevo(pagina(editor, "Comprobantes Anulados"), EditorATSTest::anulado, "1234567890", null);
            assertTrue(editor.isDirty());
            // Guardar is pressed with the May editor selected. Afterwards the editor is clean, and
            // its file under dimm.home/ats is named from the RUC, year and month.
            PruebaUI.menu(principal, "Guardar");
            assertFalse(editor.isDirty());
            File archivo = new File(System.getProperty("dimm.home"), "ats/" + ruc + "_2024_05.ats");
            assertTrue(archivo.isFile());

            menu("Editar Anexo Transaccional", s -> {
                // The RUC and "05" pick the May row; columns 0 to 2 hold RUC, year and month.
                TableItem fila = seleccionar(controles(s, Table.class).get(0), ruc, "05");
                assertEquals(Arrays.asList(ruc, "2024", "05"), Arrays.asList(fila.getText(0), fila.getText(1), fila.getText(2)));
                pulsar(boton(s, "Finish"));
            });
            // Reopening adds a third tab with a new editor instance instead of reusing the May
            // editor that is still open.
            assertEquals(3, editores().getItemCount());
            EditorATS reabierto = (EditorATS) editores().getSelection().getData();
            assertNotSame(editor, reabierto);
            assertEquals(Arrays.asList("Compras", "Ventas", "Exportaciones y otros ingresos del exterior",
                    "Comprobantes Anulados"), titulos(reabierto));
            Table anulados = tabla(pagina(reabierto, "Comprobantes Anulados"));
            // The saved voided receipt comes back as type, series 001-002, range 120 to 125 and
            // authorization, joined by fila.
            assertEquals("Factura|001-002|120|125|1234567890|", fila(anulados, 0));

            menu("Editar Anexo Transaccional", s -> {
                Table anexos = controles(s, Table.class).get(0);
                seleccionar(anexos, ruc, "05");
                int filas = anexos.getItemCount();
                // Deleting asks a question that is answered with Yes, and exactly one row goes
                // away.
                atender(() -> herramienta(s, "Eliminar").notifyListeners(SWT.Selection, new Event()),
                        pregunta -> pulsar(boton(pregunta, "Yes")));
                assertEquals(filas - 1, anexos.getItemCount());
                // The April row remains, and its year column reads 2024.
                assertEquals("El otro anexo sigue en la lista", "2024", seleccionar(anexos, ruc, "04").getText(1));
                pulsar(boton(s, "Cancel"));
            });
            // The May file is gone from disk while the April file is kept.
            assertFalse(archivo.exists());
            assertTrue(new File(System.getProperty("dimm.home"), "ats/" + ruc + "_2024_04.ats").isFile());
        });
    }

    /** Llena el diálogo de un comprobante anulado. */
    private static void anulado(Shell s) {
        elegir(combo(s, "Tipo de Comprobante"), "Factura");
        // The first and second Text after the "N° Serie" label take 001 and 002, which the table
        // later shows as "001-002".
        escribir(despues(s, "N° Serie", Text.class, 1), "001");
        escribir(despues(s, "N° Serie", Text.class, 2), "002");
        escribir(texto(s, "N° Autorización"), "1234567890");
        escribir(texto(s, "Desde"), "120");
        escribir(texto(s, "Hasta"), "125");
        pulsar(boton(s, "OK"));
    }

    // ---------------------------------------------------------------- la ventana principal y sus menús

    private CTabFolder editores() {
        // The editor tabs are the first child of the main window.
        return (CTabFolder) principal.getChildren()[0];
    }

    /** Registra un RUC de sociedad nuevo con "Nuevo RUC". */
    private String registrarRuc() throws Exception {
        // Seven random digits, zero-padded, sit between "179" and "001". For example, 42 gives
        // "1790000042001".
        String ruc = String.format("179%07d001", ThreadLocalRandom.current().nextInt(10000000));
        menu("Nuevo RUC", s -> {
            List<Text> campos = new ArrayList<>();
            // Only editable Text fields are filled. The first takes the RUC and the second the
            // name "EMPRESA " plus the RUC, which later tests read back as the business name.
            for (Text campo : controles(s, Text.class)) {
                if (campo.getEditable()) {
                    campos.add(campo);
                }
            }
            escribir(campos.get(0), ruc);
            escribir(campos.get(1), "EMPRESA " + ruc);
            pulsar(boton(s, "OK"));
        });
        return ruc;
    }

    /** "Nuevo Anexo Transaccional" del año 2024 con el RUC, mes y tipo dados; devuelve el editor abierto. */
    private EditorATS nuevoAnexo(String ruc, String mes, String tipo) throws Exception {
        menu("Nuevo Anexo Transaccional", s -> {
            seleccionar(controles(s, Table.class).get(0), ruc);
            pulsar(boton(s, "Next"));
            elegir(combo(s, "Año:"), "2024");
            elegir(combo(s, "Mes:"), mes);
            pulsar(boton(s, "Next"));
            pulsar(boton(s, tipo));
            pulsar(boton(s, "Finish"));
        });
        // Finish opens the editor in a new tab that becomes the selection, and that tab's data is
        // the EditorATS.
        return (EditorATS) editores().getSelection().getData();
    }

    private void menu(String texto, Atencion atencion) throws Exception {
        // The menu entry is fired as the trigger, and the dialog it opens is passed to atencion.
        atender(() -> PruebaUI.menu(principal, texto), atencion);
    }

    /**
     * <p>Ejecuta el disparador, que abre una ventana modal, y atiende esa ventana desde la cola de eventos cuando
     * aparece encima de las demás. La atención debe cerrarla; si no, la prueba falla.</p>
     */
    private void atender(Runnable disparador, Atencion atencion) throws Exception {
        // The shell on top before the trigger; the poll treats any other shell on top as the
        // window to handle.
        Shell base = PruebaUI.arriba(principal);
        Throwable[] error = new Throwable[1];
        boolean[] estado = new boolean[2];
        Runnable[] sondeo = new Runnable[1];
        // The poll reschedules itself every 50 ms while the base shell is still on top. estado[0]
        // marks that the trigger has returned, so later polls stop, and estado[1] marks that a
        // window was handled.
        sondeo[0] = () -> {
            Shell ventana = PruebaUI.arriba(principal);
            if (estado[0]) {
                return;
            }
            if (ventana == base) {
                display().timerExec(50, sondeo[0]);
                return;
            }
            estado[1] = true;
            try {
                procesar();
                atencion.atender(ventana);
                procesar();
            } catch (Throwable t) {
                // The failure is stored and rethrown only after the trigger returns, so the window
                // is still closed first and the trigger's modal loop can end.
                error[0] = t;
            } finally {
                // A window left open is recorded as an error and closed through the Window in its
                // data; otherwise the trigger would stay blocked in its modal loop.
                if (!ventana.isDisposed()) {
                    if (error[0] == null) {
                        error[0] = new AssertionError("La ventana sigue abierta: " + ventana.getText());
                    }
                    ((Window) ventana.getData()).close();
                }
            }
        };
        // The timer is armed before the trigger runs because opening a modal window blocks run
        // until that window closes.
        display().timerExec(50, sondeo[0]);
        disparador.run();
        // From here on a late poll does nothing, and procesar drains the events still pending.
        estado[0] = true;
        procesar();
        if (error[0] instanceof Exception) {
            throw (Exception) error[0];
        }
        if (error[0] instanceof Error) {
            throw (Error) error[0];
        }
        // If the trigger returned without any other shell coming on top, nothing was handled.
        assertTrue("No se abrió ninguna ventana", estado[1]);
    }

    // ---------------------------------------------------------------- el editor y sus páginas

    private static CTabFolder paginas(EditorATS editor) {
        // The editor's tab is found by its data in the main window's folder. The first CTabFolder
        // inside that tab's control holds the editor's own pages.
        for (CTabItem pestana : ((CTabFolder) editor.getSite().getShell().getChildren()[0]).getItems()) {
            if (pestana.getData() == editor) {
                return controles((Composite) pestana.getControl(), CTabFolder.class).get(0);
            }
        }
        throw new AssertionError("El editor no está en una pestaña");
    }

    private static List<String> titulos(EditorATS editor) {
        List<String> titulos = new ArrayList<>();
        for (CTabItem pestana : paginas(editor).getItems()) {
            titulos.add(pestana.getText());
        }
        return titulos;
    }

    /** Muestra la página del editor como al pulsar su pestaña. */
    private static Composite pagina(EditorATS editor, String titulo) {
        CTabFolder paginas = paginas(editor);
        for (CTabItem pestana : paginas.getItems()) {
            if (pestana.getText().equals(titulo)) {
                // setSelection alone sends no Selection event in SWT. An event is sent by hand
                // with the tab as item, and procesar lets the page react before its control is
                // returned.
                paginas.setSelection(pestana);
                Event evento = new Event();
                evento.item = pestana;
                paginas.notifyListeners(SWT.Selection, evento);
                procesar();
                return (Composite) pestana.getControl();
            }
        }
        throw new AssertionError("El editor no tiene la página " + titulo);
    }

    /** La página actual de un asistente, o la ventana misma si es un diálogo. */
    private static Composite actual(Shell ventana) {
        return ventana.getData() instanceof WizardDialog
                ? (Composite) ((WizardDialog) ventana.getData()).getCurrentPage().getControl() : ventana;
    }

    private static Table tabla(Composite pagina) {
        // The first table under a page is its main list; tests reach the other tables by index.
        return controles(pagina, Table.class).get(0);
    }

    private static ToolItem herramienta(Composite raiz, String texto) {
        // Every toolbar under raiz is searched in the order controles returns them, and the first
        // item with exactly that text is taken.
        for (ToolBar barra : controles(raiz, ToolBar.class)) {
            for (ToolItem item : barra.getItems()) {
                if (texto.equals(item.getText())) {
                    return item;
                }
            }
        }
        throw new AssertionError("No está la herramienta " + texto);
    }

    /** Selecciona, como el usuario, la fila que tiene todos los textos. */
    private static TableItem seleccionar(Table tabla, String... textos) {
        for (TableItem fila : tabla.getItems()) {
            List<String> columnas = new ArrayList<>();
            for (int columna = 0; columna < tabla.getColumnCount(); columna++) {
                columnas.add(fila.getText(columna));
            }
            // A row matches when its column texts contain every given text, in any column and
            // order, and the first such row wins. As with tabs, the Selection event is sent by
            // hand.
            if (columnas.containsAll(Arrays.asList(textos))) {
                tabla.setSelection(fila);
                Event evento = new Event();
                evento.item = fila;
                tabla.notifyListeners(SWT.Selection, evento);
                procesar();
                return fila;
            }
        }
        throw new AssertionError("La tabla no tiene " + Arrays.toString(textos));
    }

    private static String fila(Table tabla, int indice) {
        StringBuilder fila = new StringBuilder();
        for (int columna = 0; columna < tabla.getColumnCount(); columna++) {
            // Each column is followed by '|', so a test can match a whole column ending by
            // appending '|', as in "Factura|001-002|120|125|1234567890|".
            fila.append(tabla.getItem(indice).getText(columna)).append('|');
        }
        return fila.toString();
    }

    private static void serie(Composite raiz, String etiqueta, String secuencial) {
        // The first two Texts after the label take series 001 and 002, and the third takes the
        // sequential.
        escribir(despues(raiz, etiqueta, Text.class, 1), "001");
        escribir(despues(raiz, etiqueta, Text.class, 2), "002");
        escribir(despues(raiz, etiqueta, Text.class, 3), secuencial);
    }

    /** "Nuevo" de la página: llena su asistente o diálogo y el registro aparece en la tabla y en el total. */
    private void nuevo(Composite pagina, Atencion llenar, String enFila, String total) throws Exception {
        atender(() -> herramienta(pagina, "Nuevo").notifyListeners(SWT.Selection, new Event()), llenar);
        Table tabla = tabla(pagina);
        // The table must hold exactly one row with a column ending in enFila, and the total is
        // skipped when null. The row is then selected by its first column so filtrar, editar and
        // eliminar act on it.
        assertEquals(1, tabla.getItemCount());
        assertTrue(fila(tabla, 0), fila(tabla, 0).contains(enFila + "|"));
        if (total != null) {
            assertTrue(etiquetas(pagina).toString(), etiquetas(pagina).contains(total));
        }
        seleccionar(tabla, tabla.getItem(0).getText(0));
    }

    /**
     * El filtro deja solo lo que coincide (el texto se busca tal cual, aunque tenga paréntesis). Queda escrito, sin
     * buscarlo, un texto que no coincide.
     */
    private static void filtrar(Composite pagina, String etiqueta, String coincide, String noCoincide) {
        Table tabla = tabla(pagina);
        // Each case pairs a text with the expected row count. A non-matching text gives 0, "("
        // gives 0 instead of an error, the matching text gives 1, and an empty filter shows the
        // single row again.
        for (String[] caso : new String[][] {{noCoincide, "0"}, {"(", "0"}, {coincide, "1"}, {"", "1"}}) {
            escribir(texto(pagina, etiqueta), caso[0]);
            // The search button is the first Button after the filter label.
            pulsar(despues(pagina, etiqueta, Button.class, 1));
            assertEquals("Filtro '" + caso[0] + "'", Integer.parseInt(caso[1]), tabla.getItemCount());
        }
        // The row is selected again, and the non-matching text is left in the field without
        // searching; eliminar checks that the total ignores it.
        seleccionar(tabla, tabla.getItem(0).getText(0));
        escribir(texto(pagina, etiqueta), noCoincide);
    }

    /** "Editar" (o su opción del menú desplegable) abre el registro seleccionado; el cambio se ve en la tabla. */
    private void editar(Composite pagina, String opcion, String campo, String anterior, String nuevo) throws Exception {
        // Without an option, the toolbar Editar item is fired; with one, the named entry of the
        // page's drop-down menu is fired.
        Runnable disparador = () -> herramienta(pagina, "Editar").notifyListeners(SWT.Selection, new Event());
        if (opcion != null) {
            disparador = () -> opcion(pagina, opcion).notifyListeners(SWT.Selection, new Event());
        }
        atender(disparador, s -> {
            // The field must show the old value before the new one is typed; wizards close with
            // Finish and dialogs with OK.
            assertEquals(anterior, texto(actual(s), campo).getText());
            escribir(texto(actual(s), campo), nuevo);
            pulsar(boton(s, s.getData() instanceof WizardDialog ? "Finish" : "OK"));
        });
        assertTrue(fila(tabla(pagina), 0), fila(tabla(pagina), 0).contains(nuevo + "|"));
    }

    /** La opción del menú desplegable de "Editar" de la página. */
    private MenuItem opcion(Composite pagina, String texto) {
        // The page's parent is the editor's page folder. The tab whose control is this page holds,
        // in its data, the object with the menuEditar field.
        for (CTabItem pestana : ((CTabFolder) pagina.getParent()).getItems()) {
            if (pestana.getControl() == pagina) {
                try {
                    Field campo = pestana.getData().getClass().getDeclaredField("menuEditar");
                    campo.setAccessible(true);
                    return PruebaUI.entrada((Menu) campo.get(pestana.getData()), texto);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("Página sin pestaña");
    }

    /** "Eliminar" con confirmación deja la tabla vacía; el total no habla de un filtro que no se buscó. */
    private void eliminar(Composite pagina) throws Exception {
        atender(() -> herramienta(pagina, "Eliminar").notifyListeners(SWT.Selection, new Event()),
                confirmacion -> pulsar(boton(confirmacion, "OK")));
        // After deletion the table is empty, and no label mentions filtered records even though
        // filtrar left a non-matching text typed.
        assertEquals(0, tabla(pagina).getItemCount());
        assertFalse(etiquetas(pagina).toString(), etiquetas(pagina).toString().contains("registros filtrados"));
    }

    private static List<String> etiquetas(Composite raiz) {
        // Texts of every Label under raiz, used to find the totals a page shows.
        List<String> textos = new ArrayList<>();
        for (Label etiqueta : controles(raiz, Label.class)) {
            textos.add(etiqueta.getText());
        }
        return textos;
    }
}
