package ec.gob.sri.dimm.ats.modelo.obj.compras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresAir;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>Reglas del modelo de compras: conceptos de retención según el tipo de pago, XML de una compra completa y
 * eliminación de reembolsos.</p>
 */
public class ModeloComprasTest {

    @BeforeClass
    public static void dimmHome() throws Exception {
        if (System.getProperty("dimm.home") == null) {
            System.setProperty("dimm.home", Files.createTempDirectory("dimm-prueba").toString());
        }
    }

    private static Iva iva() {
        Iva iva = new Iva();
        iva.setIdentificacion("1790011674001");
        iva.setRazonSocial("EMPRESA DE PRUEBA S.A.");
        DatosDeclaracion datos = new DatosDeclaracion();
        datos.setAnio("2025");
        datos.setMes("06");
        iva.setDatosDeclaracion(datos);
        iva.inicializar();
        return iva;
    }

    private static TransaccionCompra compra(Iva iva, String tipoPago) {
        TransaccionCompra compra = new TransaccionCompra();
        iva.agregarTransaccionCompra(compra);
        compra.getPagoLocalExterior().getFiscalidad().setTipoPago(tipoPago);
        return compra;
    }

    @Test
    public void conceptosDeRetencionSegunElTipoDePago() {
        Iva iva = iva();
        for (String[] caso : new String[][] { { "01", "3" }, { "02", "5" } }) {
            ModeloValoresAir valores = new ModeloValoresAir(iva.periodo, "NO", null, compra(iva, caso[0]));
            valores.inicializar();
            List<ElementoNombreValor<String[]>> conceptos = valores.getTiposDeConceptos();
            assertFalse(conceptos.isEmpty());
            for (ElementoNombreValor<String[]> concepto : conceptos) {
                assertTrue(caso[0] + ": " + concepto.getEtiqueta(), concepto.getValor()[0].startsWith(caso[1]));
            }
        }
    }

    @Test
    public void compraCompletaSeExportaYSeImportaIgual() throws Exception {
        Iva iva = iva();
        TransaccionCompra compra = compra(iva, "02");
        compra.getProveedor().setTipoIdentificacion("P");
        compra.getProveedor().setIdentificacion("AB123456");
        compra.getProveedor().setTipoProveedor("02");
        compra.getProveedor().setRazonSocial("PROVEEDOR DEL EXTERIOR");
        ComprobanteCompra comprobante = compra.getComprobanteCompra();
        comprobante.inicializar();
        comprobante.setTipoSustento("02");
        comprobante.setTipoComprobante("41");
        comprobante.setFechaEmision(new GregorianCalendar(2025, 5, 3).getTime());
        comprobante.setFechaRegistro(new GregorianCalendar(2025, 5, 4).getTime());
        comprobante.setEstablecimiento("001");
        comprobante.setPuntoEmision("001");
        comprobante.setSecuencial("9");
        comprobante.setNumAutorizacion("1234567890");
        comprobante.getValoresComprovanteVenta().setBaseIvaCero("800.00");
        FormaPago forma = new FormaPago();
        forma.setTipoFormaPago("20");
        comprobante.getValoresComprovanteVenta().agregarFormasPago(forma);
        compra.getPagoLocalExterior().getFiscalidad().setTipoRegimenFiscalExterior("01");
        compra.getPagoLocalExterior().getFiscalidad().setPaisRegimenGeneral("110");
        compra.getPagoLocalExterior().getFiscalidad().setPaisPago("110");
        DetalleAirCompras air = new DetalleAirCompras();
        air.inicializar();
        air.setConceptoRetencion("500");
        air.setBaseImponibleRenta("800.00");
        air.setPorcentajeRetencion("25.00");
        air.setValorRetenido("200.00");
        compra.agregarDetalleAirCompras(air);
        Reembolso reembolso = new Reembolso();
        reembolso.inicializar();
        reembolso.setTipoComprobanteReembolso("01");
        reembolso.getProveedor().setTipoIdentificacion("R");
        reembolso.getProveedor().setIdentificacion("0990004196001");
        reembolso.setEstablecimiento("002");
        reembolso.setPuntoEmision("003");
        reembolso.setSecuencial("44");
        reembolso.setNumAutorizacion("9876543210");
        reembolso.setFechaEmision(new GregorianCalendar(2025, 5, 1).getTime());
        reembolso.getValoresComprobanteReembolso().setBaseIvaCero("300.00");
        compra.agregarReembolsos(reembolso);
        compra.setTotalBasesReembolsos(new BigDecimal("300.00"));

        Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        documento.appendChild(iva.exportar(documento, null));
        Iva importado = new Iva();
        importado.importar(documento.getDocumentElement(), null);

        TransaccionCompra leida = importado.getTransaccionCompra().get(0);
        assertEquals("P", leida.getProveedor().getTipoIdentificacion());
        assertEquals("PROVEEDOR DEL EXTERIOR", leida.getProveedor().getRazonSocial());
        assertEquals("001-001-9", leida.getComprobanteCompra().getSerial());
        assertEquals("Comprobante de venta emitido por reembolso", leida.getComprobanteCompra().getDescripcionTipoComprobante());
        assertEquals(comprobante.getFechaRegistro(), leida.getComprobanteCompra().getFechaRegistro());
        assertEquals("800.00", leida.getComprobanteCompra().getValoresComprovanteVenta().getBaseIvaCero());
        assertEquals(forma, leida.getComprobanteCompra().getValoresComprovanteVenta().getFormasPago().get(0));
        assertEquals("110", leida.getPagoLocalExterior().getFiscalidad().getPaisRegimenGeneral());
        assertEquals("25.00", leida.getDetallesAirCompras().get(0).getPorcentajeRetencion());
        assertEquals(reembolso, leida.getReembolsos().get(0));
        assertEquals("300.00", leida.getTotalReembolsos());
        assertEquals(importado, leida.getRaizModelo());
    }

    @Test
    public void eliminarReembolsoNoDejaQueElTotalExcedaLasBases() {
        Iva iva = iva();
        TransaccionCompra compra = compra(iva, "01");
        compra.getComprobanteCompra().getValoresComprovanteVenta().setBaseIvaCero("80.00");
        Reembolso factura = new Reembolso();
        factura.setTipoComprobanteReembolso("01");
        factura.getValoresComprobanteReembolso().setBaseIvaCero("100.00");
        Reembolso notaCredito = new Reembolso();
        notaCredito.setTipoComprobanteReembolso("04");
        notaCredito.getValoresComprobanteReembolso().setBaseIvaCero("40.00");
        compra.agregarReembolsos(factura);
        compra.agregarReembolsos(notaCredito);
        compra.setTotalBasesReembolsos(new BigDecimal("60.00"));

        assertFalse("Sin la nota de crédito el total (100) excede las bases (80)", compra.eliminarReembolso(notaCredito));
        assertEquals(2, compra.getReembolsos().size());
        assertTrue(compra.eliminarReembolso(factura));
        assertEquals("-40.00", compra.getTotalReembolsos());
    }
}
