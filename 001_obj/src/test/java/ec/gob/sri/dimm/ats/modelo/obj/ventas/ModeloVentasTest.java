/*
 * Builds a 2016-07 period with one customer who holds two vouchers, plus one establishment total.
 * One voucher ("18") has a taxed base, a compensation and a collection form; the other ("04") has
 * a zero-rate base. The test exports the period through PruebaModelo.xmlSegunEsquema and imports
 * it into a new Iva. The two vouchers must come back under one Venta equal to the original, with
 * derived values filled in.
 */
package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import static org.junit.Assert.assertEquals;

import ec.gob.sri.dimm.ats.modelo.PruebaModelo;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;

import java.math.BigDecimal;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>XML de las ventas y ventas por establecimiento: lo exportado cumple at.xsd y al importarlo los
 * comprobantes de un mismo cliente vuelven a una sola venta.</p>
 */
public class ModeloVentasTest {

    @Test
    public void ventasSeExportanSegunEsquemaYSeImportanPorCliente() throws Exception {
        Iva iva = PruebaModelo.anexo("2016", "07");

        // The only buyer, shared by both vouchers.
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
        // This figure is expected back as the period's sales total after import.
        establecimiento.setTotalVentas("90.00");
        iva.agregarEstablecimiento(establecimiento);

        Document documento = PruebaModelo.xmlSegunEsquema(iva);

        Iva importado = new Iva();
        importado.importar(documento.getDocumentElement(), null);
        // The import must regroup both vouchers of this buyer into a single Venta.
        assertEquals(1, importado.getClientesVenta().size());
        Venta leida = importado.getClientesVenta().get(0);
        assertEquals(cliente, leida);
        assertEquals("JUAN PEREZ", leida.getComprador().getRazonSocial());
        assertEquals(2, leida.getComprobantesVenta().size());
        ComprobanteVenta facturaLeida = leida.getComprobantesVenta().get(0);
        // Monto IVA was never set. It is expected to read 14.00 on the 100.00 taxed base.
        assertEquals("14.00", facturaLeida.getMontoIva());
        // The percentage was never set on the compensation. The import is expected to supply 2.00
        // while keeping the 1.50 amount.
        assertEquals(new BigDecimal("2.00"), facturaLeida.getCompensaciones().get(0).getPorcentajeCompensacion());
        assertEquals("1.50", facturaLeida.getCompensaciones().get(0).getMonto());
        assertEquals(forma, facturaLeida.getFormasCobro().get(0));
        assertEquals("90.00", importado.getTotalVentasInterfaz());
        // Comes from the single establishment added to the period.
        assertEquals("001", importado.getNumEstabRuc());
    }
}
