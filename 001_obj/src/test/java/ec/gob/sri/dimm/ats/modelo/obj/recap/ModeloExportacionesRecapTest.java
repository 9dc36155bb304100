/*
 * Tests of exports and RECAP records. The first test fills one export and one RECAP, requires each
 * to validate, and writes the period with PruebaModelo.xmlSegunEsquema. It then imports the result
 * into a new Iva and compares stored fields and derived descriptions. The second test checks rules
 * that need no screens: the refrendo verifier digit in a period where isRegimenEcuapass is false,
 * and the caps on IVA withholdings and compensations in a consumption. The RECAP in the second
 * test belongs to a separate 2024-05 period.
 */
package ec.gob.sri.dimm.ats.modelo.obj.recap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.modelo.PruebaModelo;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.ClienteExportacion;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>XML de las exportaciones y RECAP (cumple at.xsd y se importa igual) y las reglas que no pasan por las pantallas
 * probadas: verificador antes de ECUAPASS, retenciones de IVA y compensaciones del consumo.</p>
 */
public class ModeloExportacionesRecapTest {

    /**
     * GregorianCalendar months start at zero, so this is 15 May 2024. The same instant is compared
     * after import, so it must survive the round trip exactly.
     */
    private static final Date FECHA = new GregorianCalendar(2024, 4, 15).getTime();

    @Test
    public void exportacionYRecapCumplenElEsquemaYSeImportanIguales() throws Exception {
        Iva iva = PruebaModelo.anexo("2024", "05");
        Exportacion exportacion = new Exportacion();
        iva.agregarExportacion(exportacion);
        exportacion.inicializar();
        ClienteExportacion cliente = exportacion.getClienteExportacion();
        cliente.setTipoIdentificacion(ClienteExportacion.PASAPORTE);
        cliente.setIdentificacion("X99887766");
        cliente.setTipoProveedor("02");
        cliente.setRazonSocial("IMPORTADORA DEL NORTE LLC");
        cliente.getPagoLocalExterior().getFiscalidad().setTipoRegimenFiscalExterior("03");
        cliente.getPagoLocalExterior().getFiscalidad().setDenominacionRegimen("ZONA FRANCA");
        cliente.getPagoLocalExterior().getFiscalidad().setPaisPago("110");
        exportacion.setTipoExportacionDe("03");
        exportacion.setTipoIngresoDelExterior("401");
        exportacion.setEsIngresoDelExteriorGravado(true);
        exportacion.setValorImpuestoOtroPais("30.00");
        exportacion.setFechaTransaccion(FECHA);
        exportacion.setValorFob("900.00");
        exportacion.getComprobanteExportacion().setTipoComprobante("01");
        exportacion.getComprobanteExportacion().setValorComprobanteLocal("900.00");
        exportacion.getComprobanteExportacion().setEstablecimiento("001");
        // With only the establishment set, getFactura still joins three parts with dashes, which
        // gives "001--". After the point and sequence are set, the import side reads "001-001-77".
        assertEquals("001--", exportacion.getComprobanteExportacion().getFactura());
        exportacion.getComprobanteExportacion().setPuntoEmision("001");
        exportacion.getComprobanteExportacion().setSecuencial("77");
        exportacion.getComprobanteExportacion().setNumAutorizacion("1234567890");
        exportacion.getComprobanteExportacion().setFechaEmision(FECHA);
        // validar is called twice: once for the failure message and once for the state. The export
        // must be valid before it is written.
        assertTrue(exportacion.validar().getMensaje(), exportacion.validar().esEstadoExitoso());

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
        Consumo consumo = recap.getConsumo();
        consumo.setNumVouchers("3");
        consumo.setConsumoGravado("200.00");
        // Monto IVA is never set on the consumption. After import it is expected to read 30.00 for
        // 200.00 taxed out of 230.00 total.
        consumo.setTotalConsumo("230.00");
        Compensacion compensacion = new Compensacion();
        compensacion.setCodigo("02");
        // The cap is 4% of 200.00 = 8.00, so this amount sits exactly at the limit. The second
        // test shows that one cent more is rejected.
        compensacion.setPorcentajeCompensacion(new BigDecimal("4.00"));
        compensacion.setMonto("8.00");
        consumo.agregarCompensacion(compensacion);
        recap.getPagoLocalExterior().getFiscalidad().setTipoPago("01");
        recap.getComprobanteRetencion().setEstablecimiento("001");
        recap.getComprobanteRetencion().setPuntoEmision("002");
        recap.getComprobanteRetencion().setSecuencial("3");
        recap.getComprobanteRetencion().setNumAutorizacion("1234567890");
        recap.getComprobanteRetencion().setFechaEmision(FECHA);
        DetalleAir air = new DetalleAir();
        air.setConceptoRetencion("303");
        air.setBaseImponibleRenta("200.00");
        air.setPorcentajeRetencion("10.00");
        // 200.00 × 10% = 20.00, the value compared after import.
        air.setValorRetenido("20.00");
        recap.agregarDetallesAir(air);
        assertTrue(recap.validar().getMensaje(), recap.validar().esEstadoExitoso());

        // The import below reads only this generated document, never the objects built above.
        Document documento = PruebaModelo.xmlSegunEsquema(iva);

        Iva importado = new Iva();
        importado.importar(documento.getDocumentElement(), null);
        Exportacion exportacionLeida = importado.getExportaciones().get(0);
        // The client is compared with equals. The name and the regime denomination are then
        // checked separately as well.
        assertEquals(cliente, exportacionLeida.getClienteExportacion());
        assertEquals("IMPORTADORA DEL NORTE LLC", exportacionLeida.getClienteExportacion().getRazonSocial());
        assertEquals("ZONA FRANCA", exportacionLeida.getClienteExportacion().getPagoLocalExterior().getFiscalidad().getDenominacionRegimen());
        // Only the code "03" was set. The description is expected to be derived from it after
        // import.
        assertEquals("Exportación de servicios u otros ingresos del exterior", exportacionLeida.getDescripcionTipoExportacionDe());
        assertTrue(exportacionLeida.isEsIngresoDelExteriorGravado());
        assertEquals("30.00", exportacionLeida.getValorImpuestoOtroPais());
        assertEquals(FECHA, exportacionLeida.getFechaTransaccion());
        assertEquals("001-001-77", exportacionLeida.getComprobanteExportacion().getFactura());
        // No refrendo data was filled for this export, so its text form must be empty rather than
        // a string of dashes.
        assertEquals("", exportacionLeida.getRefrendo().toString());

        Recap recapLeida = importado.getRecaps().get(0);
        assertEquals(recap.getEstablecimiento(), recapLeida.getEstablecimiento());
        // Both descriptions come only from the codes "22" and "03" set before export.
        assertEquals("RECAP", recapLeida.getRecap().getDescripcionTipoComprobante());
        assertEquals("MASTERCARD", recapLeida.getRecap().getDescripcionTarjetaCredito());
        assertEquals("30.00", recapLeida.getConsumo().getMontoIva());
        assertEquals(compensacion, recapLeida.getConsumo().getCompensaciones().get(0));
        assertEquals("20.00", recapLeida.getDetallesAir().get(0).getValorRetenido());
        assertEquals("3", recapLeida.getComprobanteRetencion().getSecuencial());
        // The imported RECAP must pass the same validation as the one built by hand.
        assertTrue(recapLeida.validar().getMensaje(), recapLeida.validar().esEstadoExitoso());
    }

    @Test
    public void reglasDelRefrendoYDelConsumo() {
        // The 2012 period is not an ECUAPASS period, which the next assertion confirms. That is
        // why the refrendo with a verifier digit applies here.
        Iva iva2012 = PruebaModelo.anexo("2012", "08");
        Exportacion exportacion = new Exportacion();
        iva2012.agregarExportacion(exportacion);
        exportacion.setTipoExportacionDe(Exportacion.CON_REFRENDO);
        exportacion.setValorFob("10.00");
        exportacion.setFechaTransaccion(FECHA);
        exportacion.getRefrendo().setTipoDistritoAduanero("028");
        exportacion.getRefrendo().setAnio("2012");
        exportacion.getRefrendo().setTipoRegimen("40");
        exportacion.getRefrendo().setCorrelativo("123456");
        exportacion.getRefrendo().setNumeroDocTransporte("BL1");
        assertFalse(exportacion.isRegimenEcuapass());
        // Every other refrendo part is filled, so the missing verifier is the message reported.
        assertEquals("El verificador del refrendo debe ser un dígito", exportacion.validar().getMensaje());
        exportacion.getRefrendo().setVerificador("7");
        // The text form joins district, year, regime, correlative and verifier with dashes. The
        // transport document is not part of it.
        assertEquals("028-2012-40-123456-7", exportacion.getRefrendo().toString());

        Recap recap = new Recap();
        PruebaModelo.anexo("2024", "05").agregarRecap(recap);
        Consumo consumo = recap.getConsumo();
        consumo.setNumVouchers("1");
        consumo.setConsumoGravado("100.00");
        consumo.setTotalConsumo("115.00");
        // 10.50 + 4.50 = 15.00, which equals the IVA expected for 100.00 taxed out of 115.00
        // total, so the sum is allowed.
        consumo.setRetencionIvaServicios("10.50");
        consumo.setRetencionIvaBienes("4.50");
        assertTrue(consumo.validar().esEstadoExitoso());
        // One more cent makes the sum 15.01, which is above the IVA amount and must be rejected.
        consumo.setRetencionIvaCien("0.01");
        assertEquals("La suma de las retenciones de IVA no puede ser mayor al Monto IVA", consumo.validar().getMensaje());
        // Reset so that the next failure can only come from the compensation.
        consumo.setRetencionIvaCien("0.00");
        Compensacion compensacion = new Compensacion();
        compensacion.setCodigo("02");
        compensacion.setDescripcionCompensacion("Dinero electrónico");
        compensacion.setPorcentajeCompensacion(new BigDecimal("4.00"));
        // The cap is 4% of 100.00 = 4.00, so 4.01 is over it. The message quotes the description
        // set just above.
        compensacion.setMonto("4.01");
        consumo.agregarCompensacion(compensacion);
        assertEquals("El monto de la compensación Dinero electrónico no puede ser mayor a 4.00 (4.00% del Consumo Gravado)",
                consumo.validar().getMensaje());
    }
}
