package ec.gob.sri.dimm.ats.modelo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.excepciones.ExcepcionContribuyenteNoEncontrado;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ComprobanteCompra;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Reembolso;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.ComprobanteExportacion;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Comprador;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp;
import ec.gov.sri.dimm.principal.persistencia.Contribuyente;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.SchemaFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>El anexo completo: se exporta según at.xsd y al importarlo vuelve el mismo modelo; la validación del anexo
 * reúne los errores de todos sus objetos indicando dónde están; el informante debe estar registrado.</p>
 */
public class AdministradorModeloATSTest {

    /** Esquema del anexo, en el módulo de validación. */
    private static final File AT_XSD = new File("../003_validacion/src/main/resources/ec/gob/sri/dimm/ats/validacion/at.xsd");

    private static final String RUC = "1790011674001";

    private static final Date FECHA = new GregorianCalendar(2025, 5, 3).getTime();

    @BeforeClass
    public static void dimmHome() throws Exception {
        if (System.getProperty("dimm.home") == null) {
            System.setProperty("dimm.home", Files.createTempDirectory("dimm-prueba").toString());
        }
    }

    /**
     * <p>Anexo de junio 2025 con una compra (retención y reembolso), una venta, una exportación, una RECAP y un
     * rango de anulados.</p>
     */
    public static Iva anexoCompleto() {
        Iva iva = new Iva();
        iva.setIdentificacion(RUC);
        iva.setRazonSocial("EMPRESA DE PRUEBA S.A.");
        DatosDeclaracion datos = new DatosDeclaracion();
        datos.setAnio("2025");
        datos.setMes("06");
        datos.setMicro("SI");
        iva.setDatosDeclaracion(datos);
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
        comprobante.setFechaEmision(FECHA);
        comprobante.setFechaRegistro(new GregorianCalendar(2025, 5, 4).getTime());
        comprobante.setEstablecimiento("001");
        comprobante.setPuntoEmision("001");
        comprobante.setSecuencial("9");
        comprobante.setNumAutorizacion("1234567890");
        comprobante.getValoresComprovanteVenta().setBaseIvaCero("800.00");
        FormaPago forma = new FormaPago();
        forma.setTipoFormaPago("20");
        comprobante.getValoresComprovanteVenta().agregarFormasPago(forma);
        compra.getPagoLocalExterior().getFiscalidad().setTipoPago("01");
        compra.getComprobanteRetencion().setObligatorio(true);
        compra.getComprobanteRetencion().setEstablecimiento("002");
        compra.getComprobanteRetencion().setPuntoEmision("001");
        compra.getComprobanteRetencion().setSecuencial("15");
        compra.getComprobanteRetencion().setNumAutorizacion("1234567890");
        compra.getComprobanteRetencion().setFechaEmision(FECHA);
        DetalleAirCompras air = new DetalleAirCompras();
        air.inicializar();
        air.setConceptoRetencion("312");
        air.setBaseImponibleRenta("800.00");
        air.setPorcentajeRetencion("1.75");
        air.setValorRetenido("14.00");
        compra.agregarDetalleAirCompras(air);
        Reembolso reembolso = new Reembolso();
        reembolso.inicializar();
        reembolso.setTipoComprobanteReembolso("01");
        reembolso.getProveedor().setTipoIdentificacion("R");
        reembolso.getProveedor().setIdentificacion("1790016919001");
        reembolso.setEstablecimiento("002");
        reembolso.setPuntoEmision("003");
        reembolso.setSecuencial("44");
        reembolso.setNumAutorizacion("9876543210");
        reembolso.setFechaEmision(new GregorianCalendar(2025, 5, 1).getTime());
        reembolso.getValoresComprobanteReembolso().setBaseIvaCero("300.00");
        compra.agregarReembolsos(reembolso);
        compra.setTotalBasesReembolsos(new BigDecimal("300.00"));

        Venta venta = new Venta();
        venta.getComprador().setTipoIdentificacion(Comprador.RUC);
        venta.getComprador().setIdentificacion("1790016919001");
        iva.agregarClienteVenta(venta);
        ComprobanteVenta factura = new ComprobanteVenta();
        venta.agregarComprobantesVenta(factura);
        factura.setTipoComprobante("18");
        factura.setTipoEmision("F");
        factura.setNumeroEmitidos("2");
        factura.setBaseIvaNoCero("100.00");
        FormaPago cobro = new FormaPago();
        cobro.setTipoFormaPago("01");
        factura.agregarFormasCobro(cobro);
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
        exportacion.setFechaTransaccion(FECHA);
        exportacion.setValorFob("900.00");
        ComprobanteExportacion comprobanteExportacion = exportacion.getComprobanteExportacion();
        comprobanteExportacion.setTipoComprobante("01");
        comprobanteExportacion.setValorComprobanteLocal("900.00");
        comprobanteExportacion.setEstablecimiento("001");
        comprobanteExportacion.setPuntoEmision("001");
        comprobanteExportacion.setSecuencial("77");
        comprobanteExportacion.setNumAutorizacion("1234567890");
        comprobanteExportacion.setFechaEmision(FECHA);

        Recap recap = new Recap();
        iva.agregarRecap(recap);
        recap.inicializar();
        recap.getEstablecimiento().setTipoIdentificacion("R");
        recap.getEstablecimiento().setIdentificacion("0990011674001");
        recap.getRecap().setTipoComprobante("22");
        recap.getRecap().setNumeroRecap("R100");
        recap.getRecap().setFechaPago(FECHA);
        recap.getRecap().setTipoTarjetaCredito("03");
        recap.getRecap().setFechaEmision(FECHA);
        recap.getConsumo().setNumVouchers("3");
        recap.getConsumo().setConsumoGravado("200.00");
        recap.getConsumo().setTotalConsumo("230.00");
        recap.getPagoLocalExterior().getFiscalidad().setTipoPago("01");
        recap.getComprobanteRetencion().setEstablecimiento("001");
        recap.getComprobanteRetencion().setPuntoEmision("002");
        recap.getComprobanteRetencion().setSecuencial("3");
        recap.getComprobanteRetencion().setNumAutorizacion("1234567890");
        recap.getComprobanteRetencion().setFechaEmision(FECHA);
        DetalleAir airRecap = new DetalleAir();
        airRecap.setConceptoRetencion("303");
        airRecap.setBaseImponibleRenta("200.00");
        airRecap.setPorcentajeRetencion("10.00");
        airRecap.setValorRetenido("20.00");
        recap.agregarDetallesAir(airRecap);

        ComprobanteAnulado anulado = new ComprobanteAnulado();
        anulado.setTipoComprobanteAnulado("01");
        anulado.setEstablecimiento("001");
        anulado.setPuntoEmision("001");
        anulado.setSecuencialDesde("5");
        anulado.setSecuencialHasta("9");
        anulado.setNumAutorizacion("1234567890");
        iva.agregarComprobanteAnulado(anulado);
        return iva;
    }

    private static String texto(Document documento) throws Exception {
        StringWriter escrito = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(escrito));
        return escrito.toString();
    }

    @Test
    public void anexoSeExportaSegunEsquemaYSeImportaIgual() throws Exception {
        AdministradorModeloATS administrador = new AdministradorModeloATS();
        Iva iva = anexoCompleto();
        ResultadoValidacion resultado = administrador.validarAnexo(iva);
        assertFalse(resultado.getMensajes().toString(), resultado.tieneVariosErrores());

        Document documento = new XmlCleanUp().clean(administrador.exportar(iva));
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(AT_XSD).newValidator()
                .validate(new DOMSource(documento));
        Contribuyente.guardar(new Contribuyente(RUC, "EMPRESA DE PRUEBA S.A."));
        Iva importado = administrador.importar(documento);

        assertEquals(RUC, importado.getIdentificacion());
        assertEquals("EMPRESA DE PRUEBA S.A.", importado.getRazonSocial());
        assertEquals("2025", importado.getDatosDeclaracion().getAnio());
        assertEquals("06", importado.getDatosDeclaracion().getMes());
        assertTrue(importado.getDatosDeclaracion().isEsMicroEmpresa());
        assertEquals("14.00", importado.getTransaccionCompra().get(0).getDetallesAirCompras().get(0).getValorRetenido());
        assertEquals("9", importado.getComprobantesAnulados().get(0).getSecuencialHasta());
        assertEquals(texto(documento), texto(new XmlCleanUp().clean(administrador.exportar(importado))));
        assertFalse(administrador.validarAnexo(importado).getMensajes().toString(), administrador.validarAnexo(importado).tieneVariosErrores());
    }

    @Test
    public void erroresDelAnexoConSuLugarEInformanteNoRegistrado() throws Exception {
        AdministradorModeloATS administrador = new AdministradorModeloATS();
        Iva iva = anexoCompleto();
        TransaccionCompra compra = iva.getTransaccionCompra().get(0);
        DetalleAirCompras repetida = new DetalleAirCompras();
        repetida.inicializar();
        repetida.setConceptoRetencion("312");
        repetida.setBaseImponibleRenta("10.00");
        repetida.setPorcentajeRetencion("1.75");
        repetida.setValorRetenido("0.18");
        compra.agregarDetalleAirCompras(repetida);
        compra.getComprobanteRetencion().setFechaEmision(new GregorianCalendar(2025, 5, 2).getTime());
        iva.getComprobantesAnulados().get(0).setSecuencialHasta("4");

        ResultadoValidacion resultado = administrador.validarAnexo(iva);
        String donde = "Compra N° 001-001-9 del proveedor 0990004196001";
        assertEquals(asList(
                donde + ": La fecha de emisión del comprobante de retención no puede ser anterior a la del comprobante de venta",
                "Retención 312 de compra N° 001-001-9 del proveedor 0990004196001: El concepto de rentención ya se encuentra registrado",
                "Retención 312 de compra N° 001-001-9 del proveedor 0990004196001: El concepto de rentención ya se encuentra registrado",
                "Comprobantes anulados N° 001-001 del 5 al 4: " + ComprobanteAnulado.M_HASTA_MENOR_DESDE),
                resultado.getMensajes());

        Iva otro = anexoCompleto();
        otro.setIdentificacion("0992345678001");
        try {
            administrador.importar(administrador.exportar(otro));
            fail("El informante no está registrado");
        } catch (ExcepcionContribuyenteNoEncontrado e) {
            assertTrue(e.getMessage(), e.getMessage().contains("0992345678001"));
        }
    }

    private static java.util.List<String> asList(String... mensajes) {
        return java.util.Arrays.asList(mensajes);
    }
}
