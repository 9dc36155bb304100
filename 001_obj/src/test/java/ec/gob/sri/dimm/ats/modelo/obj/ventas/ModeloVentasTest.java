package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import static org.junit.Assert.assertEquals;

import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>XML de las ventas, ventas por establecimiento y anulados: lo exportado cumple at.xsd y al importarlo los
 * comprobantes de un mismo cliente vuelven a una sola venta.</p>
 */
public class ModeloVentasTest {

    /** Esquema del anexo, en el módulo de validación. */
    private static final File AT_XSD = new File("../003_validacion/src/main/resources/ec/gob/sri/dimm/ats/validacion/at.xsd");

    @BeforeClass
    public static void dimmHome() throws Exception {
        if (System.getProperty("dimm.home") == null) {
            System.setProperty("dimm.home", Files.createTempDirectory("dimm-prueba").toString());
        }
    }

    @Test
    public void ventasSeExportanSegunEsquemaYSeImportanPorCliente() throws Exception {
        Iva iva = new Iva();
        iva.setIdentificacion("1790011674001");
        iva.setRazonSocial("EMPRESA DE PRUEBA S.A.");
        DatosDeclaracion datos = new DatosDeclaracion();
        datos.setAnio("2016");
        datos.setMes("07");
        iva.setDatosDeclaracion(datos);
        iva.inicializar();

        Venta cliente = new Venta();
        cliente.getComprador().setTipoIdentificacion(Comprador.PASAPORTE);
        cliente.getComprador().setIdentificacion("AB123456");
        cliente.getComprador().setTipoProveedor("01");
        cliente.getComprador().setRazonSocial("JUAN PEREZ");
        iva.agregarClienteVenta(cliente);
        ComprobanteVenta factura = new ComprobanteVenta();
        cliente.agregarComprobantesVenta(factura);
        factura.setTipoComprobante("18");
        factura.setNumeroEmitidos("2");
        factura.setBaseIvaNoCero("100.00");
        Compensacion compensacion = new Compensacion();
        compensacion.setCodigo("01");
        compensacion.setMonto("1.50");
        factura.agregarCompensacion(compensacion);
        FormaPago forma = new FormaPago();
        forma.setTipoFormaPago("17");
        factura.agregarFormasCobro(forma);
        ComprobanteVenta notaCredito = new ComprobanteVenta();
        cliente.agregarComprobantesVenta(notaCredito);
        notaCredito.setTipoComprobante("04");
        notaCredito.setNumeroEmitidos("1");
        notaCredito.setBaseIvaCero("10.00");

        Establecimiento establecimiento = new Establecimiento();
        establecimiento.setEstablecimiento("001");
        establecimiento.setTotalVentas("90.00");
        iva.agregarEstablecimiento(establecimiento);
        ComprobanteAnulado anulado = new ComprobanteAnulado();
        anulado.setTipoComprobanteAnulado("01");
        anulado.setEstablecimiento("001");
        anulado.setPuntoEmision("001");
        anulado.setSecuencialDesde("5");
        anulado.setSecuencialHasta("9");
        anulado.setNumAutorizacion("1234567890");
        iva.agregarComprobanteAnulado(anulado);

        Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        documento.appendChild(iva.exportar(documento, null));
        new XmlCleanUp().clean(documento);
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(AT_XSD).newValidator()
                .validate(new DOMSource(documento));

        Iva importado = new Iva();
        importado.importar(documento.getDocumentElement(), null);
        assertEquals(1, importado.getClientesVenta().size());
        Venta leida = importado.getClientesVenta().get(0);
        assertEquals(cliente, leida);
        assertEquals("JUAN PEREZ", leida.getComprador().getRazonSocial());
        assertEquals(2, leida.getComprobantesVenta().size());
        ComprobanteVenta facturaLeida = leida.getComprobantesVenta().get(0);
        assertEquals("14.00", facturaLeida.getMontoIva());
        assertEquals(new BigDecimal("2.00"), facturaLeida.getCompensaciones().get(0).getPorcentajeCompensacion());
        assertEquals("1.50", facturaLeida.getCompensaciones().get(0).getMonto());
        assertEquals(forma, facturaLeida.getFormasCobro().get(0));
        assertEquals("90.00", importado.getTotalVentasInterfaz());
        assertEquals("001", importado.getNumEstabRuc());
        assertEquals(anulado, importado.getComprobantesAnulados().get(0));
        assertEquals("Factura", importado.getComprobantesAnulados().get(0).getDescripcionTipoComprobanteAnulado());
    }
}
