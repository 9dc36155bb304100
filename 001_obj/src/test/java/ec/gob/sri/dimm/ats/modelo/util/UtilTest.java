/*
 * Tests of Util and XmlCleanUp: the plus-or-minus margin comparison, rounding of percentages to
 * two decimals, and removal of empty elements from a parsed XML tree.
 */
package ec.gob.sri.dimm.ats.modelo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Reglas de cálculo y de limpieza del XML en las que se apoyan la validación y la exportación del anexo.</p>
 */
public class UtilTest {

    @Test
    public void margenDeErrorAceptaHastaElMargenEnAmbosSentidos() {
        BigDecimal calculado = new BigDecimal("10.00");
        BigDecimal margen = new BigDecimal("1.00");
        // The margin is inclusive in both directions: 10.00 ± 1.00 accepts 9.00 and 11.00 and
        // rejects a cent beyond either.
        assertTrue(Util.isMargenErrorMasMenos(calculado, "11.00", margen));
        assertTrue(Util.isMargenErrorMasMenos(calculado, "9.00", margen));
        assertFalse(Util.isMargenErrorMasMenos(calculado, "11.01", margen));
        assertFalse(Util.isMargenErrorMasMenos(calculado, "8.99", margen));
    }

    @Test
    public void porcentajeRedondeaADosDecimales() {
        // 12.50 × 1.00 / 100 = 0.125, which rounds up to 0.13. 12.49 gives 0.1249, which rounds to
        // 0.12. BigDecimal equals compares scale, so even 100 must come back as 100.00.
        assertEquals(new BigDecimal("0.13"), Util.getPorcentaje(new BigDecimal("12.50"), new BigDecimal("1.00")));
        assertEquals(new BigDecimal("0.12"), Util.getPorcentaje(new BigDecimal("12.49"), new BigDecimal("1.00")));
        assertEquals(new BigDecimal("100.00"), Util.getPorcentaje(new BigDecimal("1000"), new BigDecimal("10")));
    }

    @Test
    public void limpiezaQuitaElementosVaciosYConservaLosLlenos() throws Exception {
        // totalVentas holds only a space. compras holds only a detalleCompras whose sole child is
        // empty, so the cleanup must remove the whole compras branch.
        String xml = "<iva>\n  <razonSocial>EMPRESA</razonSocial>\n  <totalVentas> </totalVentas>\n"
                + "  <compras>\n    <detalleCompras><denoProv/></detalleCompras>\n  </compras>\n</iva>";
        Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        Element iva = new XmlCleanUp().clean(documento).getDocumentElement();

        // A single child node remains. That means the whitespace text between elements is removed
        // too, leaving only razonSocial.
        assertEquals(1, iva.getChildNodes().getLength());
        assertEquals("EMPRESA", iva.getElementsByTagName("razonSocial").item(0).getTextContent());
        assertEquals(0, iva.getElementsByTagName("totalVentas").getLength());
        assertEquals(0, iva.getElementsByTagName("compras").getLength());
    }
}
