/*
 * Tests that drive the annex editor's "Generar XML" toolbar item and the "Importar Anexo
 * Transaccional" menu through SWT, then check what was written and opened. The anexo method builds
 * an Iva model, and generarXML opens it in the editor and fires the toolbar item. The importar
 * method writes an exported file for the wizard to read. Both helpers schedule a Respondedor on a
 * 100 ms timer before triggering the action, because the action blocks in modal dialogs. The
 * Respondedor answers the wizard, the file selectors and the message dialogs, and fills the shared
 * mensajes list and its flags for the assertions. cerrar disposes the main window after each test.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.ats.modelo.impl.AdministradorModeloATS;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ComprobanteCompra;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Reembolso;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.ComprobanteExportacion;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Comprador;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp;
import ec.gob.sri.dimm.ats.ui.PruebaUI;
import ec.gov.sri.dimm.principal.DimmPrincipal;
import ec.gov.sri.dimm.principal.persistencia.Contribuyente;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>"Generar XML" del editor del anexo y "Importar Anexo Transaccional" (formato desde junio 2020) desde la ventana
 * principal: el XML guardado cumple at.xsd con los valores del anexo (también el de un período anterior a junio de
 * 2016) y muestra el talón; un anexo que incumple reglas muestra los mensajes, cada uno con su lugar en el anexo, sin
 * escribir nada; el archivo importado abre el editor con los mismos datos, por guardar; un informante no registrado
 * muestra el mensaje.</p>
 */
public class GenerarEImportarATSTest {

    /**
     * Informant identification used for the model, for the editor input, for the exported file
     * name check and for the Contribuyente registered in the import test.
     */
    private static final String RUC = "1790011674001";

    /**
     * Assigned inside the realm by generarXML and importar, and read by Respondedor.run to stop
     * polling once the window is gone.
     */
    private Shell principal;

    /** Nombre que propone el programa para el XML del anexo. */
    private String nombreXml;

    /** Textos de los diálogos de mensajes que se abrieron, en orden. */
    private final List<String> mensajes = new ArrayList<>();

    /**
     * The null check covers a test that fails before any window opens, and isDisposed skips a
     * window that is already closed.
     */
    @After
    public void cerrar() {
        if (principal != null && !principal.isDisposed()) {
            principal.dispose();
        }
    }

    /**
     * <p>Anexo tipo 1 del período: una compra con retención y reembolso, una venta y su establecimiento, una
     * exportación y un rango de anulados.</p>
     */
    private static Iva anexo(int anio, int mes) {
        // Callers pass a 1-based month, but GregorianCalendar months are 0-based, hence mes - 1.
        // For example, anexo(2025, 6) gives 3 June 2025, two days after the refund dated the 1st.
        Date fecha = new GregorianCalendar(anio, mes - 1, 3).getTime();
        Iva iva = new Iva();
        iva.setIdentificacion(RUC);
        iva.setRazonSocial("EMPRESA DE PRUEBA S.A.");
        DatosDeclaracion datos = new DatosDeclaracion();
        datos.setAnio(String.valueOf(anio));
        // Zero-padding turns 6 into "06", which the /iva/Mes assertion and the AT-062025.xml file
        // name both expect.
        datos.setMes(String.format("%02d", mes));
        datos.setMicro("SI");
        datos.setTipoDeclaracion(TipoDeclaracion.TIPO1);
        iva.setDatosDeclaracion(datos);
        // Called only after the declaration data is attached, so initialization sees the period
        // and type.
        iva.inicializar();

        TransaccionCompra compra = new TransaccionCompra();
        iva.agregarTransaccionCompra(compra);
        compra.getProveedor().setTipoIdentificacion("R");
        compra.getProveedor().setIdentificacion("0990004196001");
        compra.getProveedor().setTipoProveedor("02");
        compra.getProveedor().setRazonSocial("PROVEEDOR S.A.");
        ComprobanteCompra comprobante = compra.getComprobanteCompra();
        comprobante.inicializar();
        comprobante.setTipoSustento("01");
        comprobante.setTipoComprobante("41");
        comprobante.setFechaEmision(fecha);
        comprobante.setFechaRegistro(fecha);
        comprobante.setEstablecimiento("001");
        comprobante.setPuntoEmision("001");
        comprobante.setSecuencial("9");
        comprobante.setNumAutorizacion("1234567890");
        // The 800.00 base is repeated in the retention base, the refund base and the refund total
        // so that the amounts agree.
        comprobante.getValoresComprovanteVenta().setBaseIvaCero("800.00");
        FormaPago forma = new FormaPago();
        forma.setTipoFormaPago("01");
        comprobante.getValoresComprovanteVenta().agregarFormasPago(forma);
        compra.getPagoLocalExterior().getFiscalidad().setTipoPago("01");
        compra.getComprobanteRetencion().setObligatorio(true);
        compra.getComprobanteRetencion().setEstablecimiento("002");
        compra.getComprobanteRetencion().setPuntoEmision("001");
        compra.getComprobanteRetencion().setSecuencial("15");
        compra.getComprobanteRetencion().setNumAutorizacion("1234567890");
        compra.getComprobanteRetencion().setFechaEmision(fecha);
        DetalleAirCompras air = new DetalleAirCompras();
        air.inicializar();
        air.setConceptoRetencion("312");
        air.setBaseImponibleRenta("800.00");
        // 800.00 at 1.75 % is 14.00, the withheld value that the valRetAir assertion reads back.
        air.setPorcentajeRetencion("1.75");
        air.setValorRetenido("14.00");
        compra.agregarDetalleAirCompras(air);
        Reembolso reembolso = new Reembolso();
        reembolso.inicializar();
        reembolso.setTipoComprobanteReembolso("01");
        reembolso.getProveedor().setTipoIdentificacion("R");
        reembolso.getProveedor().setIdentificacion("1710034065001");
        reembolso.setEstablecimiento("002");
        reembolso.setPuntoEmision("003");
        reembolso.setSecuencial("44");
        reembolso.setNumAutorizacion("9876543210");
        reembolso.setFechaEmision(new GregorianCalendar(anio, mes - 1, 1).getTime());
        reembolso.getValoresComprobanteReembolso().setBaseIvaCero("800.00");
        compra.agregarReembolsos(reembolso);
        // Equals the base of the single refund added above.
        compra.setTotalBasesReembolsos(new BigDecimal("800.00"));

        Venta venta = new Venta();
        venta.getComprador().setTipoIdentificacion(Comprador.RUC);
        venta.getComprador().setIdentificacion("0990004196001");
        iva.agregarClienteVenta(venta);
        ComprobanteVenta factura = new ComprobanteVenta();
        venta.agregarComprobantesVenta(factura);
        factura.setTipoComprobante("18");
        factura.setTipoEmision("F");
        // The base of 100.00 reappears as the establishment's total sales and in the baseImpGrav
        // assertion.
        factura.setNumeroEmitidos("2");
        factura.setBaseIvaNoCero("100.00");
        FormaPago cobro = new FormaPago();
        cobro.setTipoFormaPago("01");
        factura.agregarFormasCobro(cobro);
        // Runs after the invoice is attached, so the totals include it.
        iva.actualizarTotalVentas();
        Establecimiento establecimiento = new Establecimiento();
        establecimiento.setEstablecimiento("001");
        establecimiento.setTotalVentas("100.00");
        iva.agregarEstablecimiento(establecimiento);

        Exportacion exportacion = new Exportacion();
        iva.agregarExportacion(exportacion);
        exportacion.inicializar();
        exportacion.getClienteExportacion().setTipoIdentificacion("P");
        exportacion.getClienteExportacion().setIdentificacion("X99887766");
        exportacion.getClienteExportacion().setTipoProveedor("02");
        exportacion.getClienteExportacion().setRazonSocial("IMPORTADORA DEL NORTE LLC");
        exportacion.getClienteExportacion().getPagoLocalExterior().getFiscalidad().setTipoRegimenFiscalExterior("01");
        exportacion.getClienteExportacion().getPagoLocalExterior().getFiscalidad().setPaisRegimenGeneral("110");
        exportacion.getClienteExportacion().getPagoLocalExterior().getFiscalidad().setPaisPago("110");
        exportacion.setTipoExportacionDe("03");
        exportacion.setTipoIngresoDelExterior("401");
        exportacion.setFechaTransaccion(fecha);
        // The FOB value matches the local voucher value of 900.00 set below, and the valorFOB
        // assertion checks it.
        exportacion.setValorFob("900.00");
        ComprobanteExportacion comprobanteExportacion = exportacion.getComprobanteExportacion();
        comprobanteExportacion.setTipoComprobante("01");
        comprobanteExportacion.setValorComprobanteLocal("900.00");
        comprobanteExportacion.setEstablecimiento("001");
        comprobanteExportacion.setPuntoEmision("001");
        comprobanteExportacion.setSecuencial("77");
        comprobanteExportacion.setNumAutorizacion("1234567890");
        comprobanteExportacion.setFechaEmision(fecha);

        ComprobanteAnulado anulado = new ComprobanteAnulado();
        anulado.setTipoComprobanteAnulado("01");
        anulado.setEstablecimiento("001");
        anulado.setPuntoEmision("001");
        // The range 5 to 9 is valid; the rule test lowers the upper bound to 4 to break it.
        anulado.setSecuencialDesde("5");
        anulado.setSecuencialHasta("9");
        anulado.setNumAutorizacion("1234567890");
        iva.agregarComprobanteAnulado(anulado);
        return iva;
    }

    @Test
    public void generarXMLGuardaElAnexoSegunEsquemaYMuestraElTalon() throws Exception {
        File carpeta = Files.createTempDirectory("generar").toFile();
        Respondedor respondedor = generarXML(anexo(2025, 6), carpeta);

        // Exactly two dialogs are expected: the validation success message, then the generation
        // message.
        assertEquals(mensajes.toString(), 2, mensajes.size());
        assertTrue(mensajes.get(0), mensajes.get(0).contains("El anexo fue validado exitosamente."));
        assertTrue(mensajes.get(1), mensajes.get(1).contains("Archivo generado exitosamente."));
        assertTrue("No se pidió dónde guardar", respondedor.guardado);
        // AT-MMYYYY.xml is the name generarXML computes and the Respondedor types into the save
        // selector, inside carpeta.
        File archivo = new File(carpeta, "AT-062025.xml");
        validarContraEsquema(archivo);
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(archivo);
        // Each pair holds an XPath and its expected text; evaluate returns the string value of the
        // first matching node.
        for (String[] valor : new String[][] { { "/iva/IdInformante", RUC }, { "/iva/Mes", "06" },
                { "//detalleCompras/secuencial", "9" }, { "//detalleAir/valRetAir", "14.00" },
                { "//reembolso/idProvReemb", "1710034065001" }, { "//detalleVentas/baseImpGrav", "100.00" },
                { "//detalleExportaciones/valorFOB", "900.00" }, { "//detalleAnulados/secuencialFin", "9" } }) {
            assertEquals(valor[0], valor[1], XPathFactory.newInstance().newXPath().evaluate(valor[0], xml));
        }
        // Besides the chosen folder, generation also leaves a copy under the DIMM home atsExport
        // folder.
        assertTrue(new File(Util.obtenerRutaBajoDimmHome("atsExport"), "lastExportXml.xml").isFile());
        // The receipt opens as an editor in the main window because generarXML reports Windows as
        // os.name while the action runs.
        assertNotNull("No se abrió el talón", PruebaUI.editor(principal, EditorTalonATS.class));
    }

    @Test
    public void generarXMLDeUnPeriodoAnteriorAJunio2016CumpleElEsquema() throws Exception {
        File carpeta = Files.createTempDirectory("generar").toFile();
        generarXML(anexo(2015, 3), carpeta);

        assertEquals(mensajes.toString(), 2, mensajes.size());
        assertTrue(mensajes.get(1), mensajes.get(1).contains("Archivo generado exitosamente."));
        validarContraEsquema(new File(carpeta, "AT-032015.xml"));
    }

    @Test
    public void anexoQueIncumpleUnaReglaMuestraLosMensajesYNoEscribeNada() throws Exception {
        // Deleted first, so the final exists check proves that this run wrote nothing; delete
        // simply returns false if the file is absent.
        File ultimo = new File(Util.obtenerRutaBajoDimmHome("atsExport"), "lastExportXml.xml");
        ultimo.delete();
        Iva iva = anexo(2025, 6);
        TransaccionCompra compra = iva.getTransaccionCompra().get(0);
        // A second retention with the same concept on the same purchase; 10.00 at 1.75 % is 0.175,
        // entered as 0.18.
        DetalleAirCompras repetida = new DetalleAirCompras();
        repetida.inicializar();
        repetida.setConceptoRetencion("312");
        repetida.setBaseImponibleRenta("10.00");
        repetida.setPorcentajeRetencion("1.75");
        repetida.setValorRetenido("0.18");
        compra.agregarDetalleAirCompras(repetida);
        // Month 5 is June, so this is 2 June 2025, one day before the purchase voucher's 3 June
        // date.
        compra.getComprobanteRetencion().setFechaEmision(new GregorianCalendar(2025, 5, 2).getTime());
        // An upper bound of 4 is below the lower bound of 5, which triggers the anulados rule.
        iva.getComprobantesAnulados().get(0).setSecuencialHasta("4");
        Respondedor respondedor = generarXML(iva, Files.createTempDirectory("generar").toFile());

        // All rule failures arrive together in a single dialog, not one dialog each.
        assertEquals(mensajes.toString(), 1, mensajes.size());
        // cada error con el lugar del anexo donde está
        for (String mensaje : new String[] { "Compra N° 001-001-9 del proveedor 0990004196001: La fecha de emisión del "
                + "comprobante de retención no puede ser anterior a la del comprobante de venta",
                "Retención 312 de compra N° 001-001-9 del proveedor 0990004196001: El concepto de rentención ya se "
                + "encuentra registrado",
                "Comprobantes anulados N° 001-001 del 5 al 4: " + ComprobanteAnulado.M_HASTA_MENOR_DESDE }) {
            assertTrue(mensajes.get(0), mensajes.get(0).contains(mensaje));
        }
        // A limit of -1 keeps trailing empty pieces, so three pieces means exactly two
        // occurrences; for example, "aXbX" split on "X" gives ["a", "b", ""].
        assertEquals("las dos retenciones 312", 3, mensajes.get(0).split("ya se encuentra registrado", -1).length);
        // Validation stops before any save selector is answered.
        assertFalse("Se pidió dónde guardar", respondedor.guardado);
        assertFalse(ultimo.exists());
    }

    @Test
    public void importarAbreElEditorConLosMismosDatos() throws Exception {
        // Registering the informant lets the import proceed; the next test omits this and gets the
        // rejection message.
        Contribuyente.guardar(new Contribuyente(RUC, "EMPRESA DE PRUEBA S.A."));
        Iva iva = anexo(2025, 6);
        File archivo = exportar(iva);

        importar(archivo);

        assertEquals(mensajes.toString(), 0, mensajes.size());
        EditorATS editor = PruebaUI.editor(principal, EditorATS.class);
        assertNotNull("No se abrió el editor", editor);
        assertTrue("El anexo importado no queda por guardar", editor.isDirty());
        // Saving through the menu must clear the dirty flag that the import left.
        PruebaUI.enRealm(() -> PruebaUI.menu(principal, "Guardar"));
        assertFalse(editor.isDirty());
        Iva importado = ((InputEditorATS) editor.getEditorInput()).getModeloDatos();
        assertEquals(TipoDeclaracion.TIPO1, importado.getDatosDeclaracion().getTipoDeclaracion());
        assertTrue(importado.getDatosDeclaracion().isEsMicroEmpresa());
        assertEquals(importado, importado.getTransaccionCompra().get(0).getRaizModelo());
        AdministradorModeloATS administrador = new AdministradorModeloATS();
        // Both models are exported and serialized the same way, so equal strings show the import
        // kept every exported value.
        assertEquals(texto(administrador.exportar(iva)), texto(administrador.exportar(importado)));
        // validarAnexo runs a second time only to build the failure message.
        assertFalse(administrador.validarAnexo(importado).getMensajes().toString(),
                administrador.validarAnexo(importado).tieneVariosErrores());
    }

    @Test
    public void importarDeUnInformanteNoRegistradoMuestraElMensaje() throws Exception {
        Iva iva = anexo(2025, 6);
        // The exported informant differs from any Contribuyente registered in this test, so the
        // import is refused.
        iva.setIdentificacion("0990004196001");
        File archivo = exportar(iva);

        importar(archivo);

        assertEquals(mensajes.toString(), 1, mensajes.size());
        assertTrue(mensajes.get(0), mensajes.get(0).contains(
                "El informante del anexo que está intentando importar no se encuentra registrado."));
        assertEquals(null, PruebaUI.editor(principal, EditorATS.class));
    }

    /**
     * <p>Abre la ventana principal y el editor con el anexo y pulsa "Generar XML", respondiendo los diálogos; el XML
     * se guarda en la carpeta indicada con el nombre propuesto.</p>
     */
    private Respondedor generarXML(Iva iva, File carpeta) throws Exception {
        // A directory destination puts the Respondedor in save mode, where it answers with
        // carpeta/nombreXml.
        Respondedor respondedor = new Respondedor(carpeta);
        // Kept so that the finally block can restore the real value.
        String sistema = System.getProperty("os.name");
        PruebaUI.enRealm(() -> {
            principal = PruebaUI.ventanaPrincipal();
            DatosDeclaracion datos = iva.getDatosDeclaracion();
            // Read by the Respondedor when it answers the save selector; for example, mes "06" and
            // anio "2025" give AT-062025.xml.
            nombreXml = "AT-" + datos.getMes() + datos.getAnio() + ".xml";
            InputEditorATS entrada = new InputEditorATS(RUC, datos.getAnio(), datos.getMes(), "EMPRESA DE PRUEBA S.A.",
                    TipoDeclaracion.TIPO1);
            entrada.setModeloDatos(iva);
            DimmPrincipal.obtenerVentana().getActivePage().openEditor(entrada, EditorATS.ID);
            // Scans every toolbar; if several items are titled "Generar XML", the last one found
            // wins.
            ToolItem generar = null;
            for (ToolBar barra : PruebaUI.controles(principal, ToolBar.class)) {
                for (ToolItem item : barra.getItems()) {
                    if ("Generar XML".equals(item.getText())) {
                        generar = item;
                    }
                }
            }
            // Queued before the selection because the handler blocks in modal dialogs, and the
            // timer fires inside their event loops.
            PruebaUI.display().timerExec(100, respondedor);
            // el talón se muestra en el editor de DIMM, no en un navegador externo como en Linux y Mac
            System.setProperty("os.name", "Windows 10");
            try {
                generar.notifyListeners(SWT.Selection, new Event());
            } finally {
                System.setProperty("os.name", sistema);
                respondedor.activo = false;
            }
            // By now activo is false, so any timer tick still queued returns without acting.
            PruebaUI.procesar();
        });
        return respondedor;
    }

    /**
     * <p>Abre la ventana principal e importa el archivo desde el menú: tipo 1, formato *.XML (desde junio 2020),
     * el archivo elegido con "Buscar..." y Finish.</p>
     */
    private void importar(File archivo) throws Exception {
        // A file destination means open mode: the selector gets the file itself, and guardado
        // stays false.
        Respondedor respondedor = new Respondedor(archivo);
        PruebaUI.enRealm(() -> {
            principal = PruebaUI.ventanaPrincipal();
            PruebaUI.display().timerExec(100, respondedor);
            try {
                PruebaUI.menu(principal, "Importar Anexo Transaccional");
            } finally {
                respondedor.activo = false;
            }
            PruebaUI.procesar();
        });
        // finalizado is set only just before Finish is pressed, so this fails if the wizard never
        // reached an enabled Finish.
        assertTrue("No se llegó a pulsar Finish", respondedor.finalizado);
    }

    /** Falla si el archivo no cumple at.xsd. */
    private static void validarContraEsquema(File archivo) throws Exception {
        // The schema is loaded from the classpath; validate throws on the first violation, which
        // fails the test.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(GenerarEImportarATSTest.class.getResource("/ec/gob/sri/dimm/ats/validacion/at.xsd"))
                .newValidator().validate(new StreamSource(archivo));
    }

    private static File exportar(Iva iva) throws Exception {
        // The name is fixed to June 2025, the period that both import tests build.
        File archivo = new File(Files.createTempDirectory("importar").toFile(), "AT-062025.xml");
        // The model is exported to a DOM, passed through XmlCleanUp, then written to the path.
        AdministradorPersistencia.generarXML(archivo.getPath(), new XmlCleanUp().clean(new AdministradorModeloATS().exportar(iva)));
        return archivo;
    }

    private static String texto(Document documento) throws Exception {
        StringWriter escrito = new StringWriter();
        // An identity transformer serializes both documents the same way, so their strings can be
        // compared.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(escrito));
        return escrito.toString();
    }

    /**
     * <p>Atiende, cada 100 ms, la ventana de encima: en el asistente de importación elige Tipo 1, *.XML y el archivo
     * y pulsa Finish (Cancel si sigue abierto después); en un diálogo de mensajes guarda sus textos y pulsa OK; en el
     * selector de archivos de GTK elige el archivo a abrir, o la carpeta donde guardar, y lo acepta.</p>
     */
    private final class Respondedor implements Runnable {
        /** Archivo a abrir, o carpeta donde guardar. */
        private final File destino;
        /**
         * Set.add returns false for a shell already seen, so a message dialog still on top at the
         * next tick is not recorded twice.
         */
        private final Set<Shell> atendidas = new HashSet<>();
        /**
         * Cleared by the caller's finally block; run then neither acts nor reschedules, which ends
         * the timer chain.
         */
        private boolean activo = true;
        /** Ya se eligieron el tipo, el formato y se pulsó "Buscar...". */
        private boolean eligiendo;
        /**
         * Set just before Finish is pressed; it stops further selections, and importar asserts it.
         */
        private boolean finalizado;
        /** Finish ya volvió (si el asistente sigue abierto es que la importación no terminó). */
        private boolean terminado;
        /**
         * True only when a selector was answered while destino was a directory, that is, when the
         * XML was saved.
         */
        private boolean guardado;

        private Respondedor(File destino) {
            this.destino = destino;
        }

        @Override
        public void run() {
            // Ends the polling chain once the caller is done or the main window has been disposed.
            if (!activo || principal.isDisposed()) {
                return;
            }
            // Rescheduled before acting, so the next tick is already queued if a press below opens
            // a modal dialog and runs a nested event loop.
            PruebaUI.display().timerExec(100, this);
            // al guardar, en la carpeta con el nombre que propone el programa
            if (PruebaUI.responderSelectorArchivos(
                    destino.isDirectory() ? new File(destino, nombreXml) : destino, true)) {
                guardado = destino.isDirectory();
                return;
            }
            // Only the topmost shell is handled, and the data attached to it decides which branch
            // applies.
            Shell arriba = PruebaUI.arriba(principal);
            if (arriba.getData() instanceof WizardDialog) {
                WizardDialog asistente = (WizardDialog) arriba.getData();
                // After Finish, Cancel is pressed only once Finish has returned and the wizard is
                // still on top.
                if (finalizado) {
                    if (terminado) {
                        PruebaUI.pulsar(asistente, "Cancel");
                    }
                } else if (!eligiendo) {
                    eligiendo = true;
                    PruebaUI.pulsar(boton(arriba, "Tipo 1"));
                    PruebaUI.pulsar(asistente, "Next");
                    PruebaUI.pulsar(boton(arriba, "*.XML"));
                    PruebaUI.pulsar(asistente, "Next");
                    PruebaUI.pulsar(PruebaUI.boton(arriba, "Buscar"));
                } else if (PruebaUI.boton(arriba, "Finish").isEnabled()) {
                    finalizado = true;
                    PruebaUI.pulsar(asistente, "Finish");
                    terminado = true;
                }
            } else if (arriba.getData() instanceof Dialog && !(arriba.getData() instanceof ProgressMonitorDialog)
                    && atendidas.add(arriba)) {
                mensajes.add(PruebaUI.textos(arriba));
                PruebaUI.pulsar(PruebaUI.boton(arriba, "OK"));
            }
        }

        /**
         * Returns the first visible button whose label starts with texto, so "Tipo 1" matches a
         * longer label; it returns null if none matches.
         */
        private Button boton(Shell shell, String texto) {
            for (Button b : PruebaUI.controles(shell, Button.class)) {
                if (b.isVisible() && b.getText().startsWith(texto)) {
                    return b;
                }
            }
            return null;
        }
    }
}
