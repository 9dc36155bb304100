/*
 * Tests of the purchase model. The first test checks which withholding concepts ModeloValoresAir
 * offers for each payment type. The second checks that a purchase's foreign-payment tax data comes
 * back unchanged after export to a DOM document and re-import. The third checks that removing a
 * refund is refused when the refunds left would exceed the purchase bases. Every test starts from
 * a period built by PruebaModelo.anexo and adds purchases through the compra helper.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.ats.modelo.PruebaModelo;
import ec.gob.sri.dimm.ats.modelo.obj.Fiscalidad;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresAir;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>Reglas del modelo de compras: conceptos de retención según el tipo de pago, XML del pago al exterior y
 * eliminación de reembolsos.</p>
 */
public class ModeloComprasTest {

    /**
     * Registers the new purchase with the period, so later lookups through the period find it. It
     * then sets only the payment type.
     */
    private static TransaccionCompra compra(Iva iva, String tipoPago) {
        TransaccionCompra compra = new TransaccionCompra();
        iva.agregarTransaccionCompra(compra);
        compra.getPagoLocalExterior().getFiscalidad().setTipoPago(tipoPago);
        return compra;
    }

    @Test
    public void conceptosDeRetencionSegunElTipoDePago() {
        Iva iva = PruebaModelo.anexo("2025", "06");
        // Each case pairs a payment type with the prefix that every offered concept code must
        // start with: "01" goes with "3" and "02" with "5".
        for (String[] caso : new String[][] { { "01", "3" }, { "02", "5" } }) {
            ModeloValoresAir valores = new ModeloValoresAir(iva.periodo, "NO", null, compra(iva, caso[0]));
            // inicializar runs before the concepts are read. The list must not be empty, or the
            // prefix loop below would pass with nothing checked.
            valores.inicializar();
            List<ElementoNombreValor<String[]>> conceptos = valores.getTiposDeConceptos();
            assertFalse(conceptos.isEmpty());
            for (ElementoNombreValor<String[]> concepto : conceptos) {
                // The first element of each value array is the concept code. The label is only
                // used to name the failing concept.
                assertTrue(caso[0] + ": " + concepto.getEtiqueta(), concepto.getValor()[0].startsWith(caso[1]));
            }
        }
    }

    @Test
    public void pagoAlExteriorSeExportaYSeImportaIgual() throws Exception {
        Iva iva = PruebaModelo.anexo("2025", "06");
        TransaccionCompra compra = compra(iva, "02");
        compra.getComprobanteCompra().setFechaRegistro(new Date());
        compra.getComprobanteCompra().setFechaEmision(new Date());
        Fiscalidad fiscalidad = compra.getPagoLocalExterior().getFiscalidad();
        fiscalidad.setTipoRegimenFiscalExterior("01");
        fiscalidad.setPaisRegimenGeneral("110");
        fiscalidad.setPaisPago("110");

        // This is a plain DocumentBuilder with no schema check. exportar creates its nodes in this
        // document, and the returned element must become the root so that importar can read it.
        Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        documento.appendChild(iva.exportar(documento, null));
        Iva importado = new Iva();
        importado.importar(documento.getDocumentElement(), null);

        // The period holds only this purchase, so index 0 is the exported one.
        Fiscalidad leida = importado.getTransaccionCompra().get(0).getPagoLocalExterior().getFiscalidad();
        assertEquals("02", leida.getTipoPago());
        assertEquals("110", leida.getPaisRegimenGeneral());
        assertEquals("110", leida.getPaisPago());
    }

    @Test
    public void eliminarReembolsoNoDejaQueElTotalExcedaLasBases() {
        Iva iva = PruebaModelo.anexo("2025", "06");
        TransaccionCompra compra = compra(iva, "01");
        // Worked numbers: the purchase base is 80, the invoice is 100 and the credit note ("04")
        // is 40. The stated refund bases are 60 = 100 − 40.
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

        // A refused removal must leave both refunds in place.
        assertFalse("Sin la nota de crédito el total (100) excede las bases (80)", compra.eliminarReembolso(notaCredito));
        assertEquals(2, compra.getReembolsos().size());
        assertTrue(compra.eliminarReembolso(factura));
        // Without the invoice, only the credit note's 40 is left, and it shows as a negative
        // total.
        assertEquals("-40.00", compra.getTotalReembolsos());
    }
}
