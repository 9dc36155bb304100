/*
 * Tests of financial yields and trusts in a type-2 return. The anexo helper builds a period that
 * validates, with one yield holder, one withholding voucher with one concept, and one trust with
 * one beneficiary. The first test adds a second trust with the same RUC and type, then validates
 * through AdministradorModeloATS. It exports and re-imports the period, compares the re-export
 * text with the first export, and checks the repeated flag. The second test breaks the helper's
 * period in several ways and compares the whole ordered list of validation messages.
 */
package ec.gob.sri.dimm.ats.modelo.obj.rendimientos;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.ats.modelo.PruebaModelo;
import ec.gob.sri.dimm.ats.modelo.impl.AdministradorModeloATS;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>Rendimientos financieros y fideicomisos de un anexo tipo 2: el XML cumple at.xsd y al importarlo vuelve el
 * mismo modelo (con los fideicomisos repetidos marcados); la validación del anexo exige comprobantes, conceptos y
 * beneficiarios y no deja que los beneficios superen el total.</p>
 */
public class ModeloRendimientosFideicomisosTest {

    private static Iva anexo() {
        Iva iva = PruebaModelo.anexo("2024", "05");
        iva.getDatosDeclaracion().setMicro("NO");
        iva.getDatosDeclaracion().setTipoDeclaracion(TipoDeclaracion.TIPO2);

        Rendimiento rendimiento = new Rendimiento();
        iva.agregarRendimiento(rendimiento);
        rendimiento.getRetenido().setTipoIdentificacion(Sujeto.PASAPORTE);
        rendimiento.getRetenido().setIdentificacion("AB123456");
        rendimiento.getRetenido().setTipoProveedor("01");
        rendimiento.getRetenido().setRazonSocial("JUAN PEREZ");
        // This flag goes with the exempt-account deposit and yield set next. The import test
        // expects it to stay true.
        rendimiento.setTieneCuentas(true);
        rendimiento.getCuentaExcenta().setTotalDeposito("8000.00");
        rendimiento.getCuentaExcenta().setRendimientoGenerado("120.00");
        ComprobanteRendimiento comprobante = new ComprobanteRendimiento();
        comprobante.inicializar();
        comprobante.setEstablecimiento("001");
        comprobante.setPuntoEmision("002");
        comprobante.setSecuencial("77");
        comprobante.setNumAutorizacion("1234567890");
        comprobante.setFechaEmision(new GregorianCalendar(2024, 4, 31).getTime());
        rendimiento.agregarComprobantesRetencion(comprobante);
        DetalleAirRendimiento detalle = new DetalleAirRendimiento();
        detalle.setConceptoRetencion("323A");
        detalle.setBaseImponibleRenta("100.00");
        detalle.setPorcentajeRetencion("2.00");
        // 100.00 × 2% = 2.00 is the value the validator calculates. The second test changes it to
        // 5.00 to trigger the mismatch message.
        detalle.setValorRetenido("2.00");
        detalle.setTotalDeposito("5000.00");
        comprobante.agregarDetallesAirRendimientos(detalle);

        // A total of 1000.00 is not below the single beneficiary's 600.00, so this trust
        // validates. The second test lowers it to 500.00.
        Fideicomiso fideicomiso = fideicomiso("1000.00");
        iva.agregarAdministradorFondos(fideicomiso);
        BeneficioRetencion beneficio = new BeneficioRetencion();
        beneficio.getBeneficiario().setTipoIdentificacion(Sujeto.CEDULA);
        beneficio.getBeneficiario().setIdentificacion("1712345678");
        beneficio.setParteRelacionada(true);
        beneficio.setMontoBeneficioIndividual("600.00");
        beneficio.setPorcentajeRetencion("10.00");
        // 600.00 × 10% = 60.00.
        beneficio.setMontoRentencionRenta("60.00");
        beneficio.setFechaPagoDiv(new GregorianCalendar(2024, 4, 15).getTime());
        beneficio.setImpRentSoc("25.00");
        beneficio.setAnioGerUtilDiv("2023");
        beneficio.getPagoLocalExterior().getFiscalidad().setTipoPago("01");
        fideicomiso.agregarBeneficioRetencion(beneficio);
        return iva;
    }

    /**
     * Every call gives the same RUC and type. Two trusts from this helper therefore count as the
     * same trust unless one type is changed, as the second test does.
     */
    private static Fideicomiso fideicomiso(String total) {
        Fideicomiso fideicomiso = new Fideicomiso();
        fideicomiso.setRucFideicomiso("0992345678001");
        fideicomiso.setTipoFideicomiso("01");
        fideicomiso.setMontoBeneficioTotal(total);
        return fideicomiso;
    }

    @Test
    public void rendimientosYFideicomisosSeExportanSegunEsquemaYSeImportanIgual() throws Exception {
        AdministradorModeloATS administrador = new AdministradorModeloATS();
        Iva iva = anexo();
        // el mismo fideicomiso (RUC y tipo) dos veces, como puede venir en un XML
        Fideicomiso repetido = fideicomiso("50.00");
        // The repeated trust carries its own beneficiary of 50.00, which matches its total of
        // 50.00.
        iva.agregarAdministradorFondos(repetido);
        BeneficioRetencion beneficio = new BeneficioRetencion();
        beneficio.getBeneficiario().setTipoIdentificacion(Sujeto.RUC);
        beneficio.getBeneficiario().setIdentificacion("1790016919001");
        beneficio.setMontoBeneficioIndividual("50.00");
        beneficio.getPagoLocalExterior().getFiscalidad().setTipoPago("01");
        repetido.agregarBeneficioRetencion(beneficio);
        // The period with the repeated trust must not fail validation. The message list is shown
        // if it does.
        assertFalse(administrador.validarAnexo(iva).getMensajes().toString(), administrador.validarAnexo(iva).tieneVariosErrores());

        Document documento = PruebaModelo.xmlSegunEsquema(iva);
        Iva importado = new Iva();
        importado.importar(documento.getDocumentElement(), null);

        // Re-exporting the imported model must give the same XML text as the first export, so
        // nothing is lost or added by the round trip.
        assertEquals(PruebaModelo.texto(documento), PruebaModelo.texto(PruebaModelo.xmlSegunEsquema(importado)));
        Rendimiento rendimiento = importado.getRendimientos().get(0);
        assertEquals("AB123456", rendimiento.getRetenido().getIdentificacion());
        assertTrue(rendimiento.isTieneCuentas());
        // The description joins the concept code and its label with a dash.
        assertEquals("323A-Por RF: depósitos Cta. Corriente",
                rendimiento.getComprobantesRetencion().get(0).getDetallesAirRendimientos().get(0).getDescripcionConcepto());
        Fideicomiso primero = importado.getFideicomisos().get(0);
        assertEquals("FIDEICOMISO MERCANTIL", primero.getDescripcionTipoFideicomiso());
        // The sum covers only this trust's own beneficiary (600.00). The repeated trust's 50.00 is
        // kept apart.
        assertEquals("600.00", primero.getSumaBeneficiosIndividuales().toPlainString());
        assertFalse(primero.isFideicomisoRepetido());
        // In list order, only the second occurrence is marked as repeated.
        assertTrue(importado.getFideicomisos().get(1).isFideicomisoRepetido());
        // The marked repeat must still not make the imported period fail validation.
        assertFalse(administrador.validarAnexo(importado).tieneVariosErrores());
    }

    @Test
    public void anexoSinComprobantesNiConceptosNiBeneficiariosYBeneficiosSobreElTotal() {
        Iva iva = anexo();
        // 500.00 is below the 600.00 of the beneficiary, so the rule is reported twice: once for
        // the trust and once for the beneficiary.
        iva.getFideicomisos().get(0).setMontoBeneficioTotal("500.00");
        iva.agregarAdministradorFondos(fideicomiso("10.00"));
        // Type "02" stops this trust from repeating the first one, so its lack of beneficiaries is
        // reported on its own.
        iva.getFideicomisos().get(1).setTipoFideicomiso("02");
        // 5.00 against the calculated 100.00 × 2% = 2.00.
        iva.getRendimientos().get(0).getComprobantesRetencion().get(0).getDetallesAirRendimientos().get(0).setValorRetenido("5.00");
        // A complete voucher header with no withholding concept.
        ComprobanteRendimiento vacio = new ComprobanteRendimiento();
        vacio.inicializar();
        vacio.setEstablecimiento("001");
        vacio.setPuntoEmision("002");
        vacio.setSecuencial("78");
        vacio.setNumAutorizacion("1234567890");
        vacio.setFechaEmision(new GregorianCalendar(2024, 4, 31).getTime());
        iva.getRendimientos().get(0).agregarComprobantesRetencion(vacio);
        // A holder with no voucher at all. Only the missing voucher is expected to be reported for
        // it.
        Rendimiento sinComprobantes = new Rendimiento();
        sinComprobantes.getRetenido().setTipoIdentificacion(Sujeto.CEDULA);
        sinComprobantes.getRetenido().setIdentificacion("1712345678");
        iva.agregarRendimiento(sinComprobantes);

        // The list is compared with equals, so the order and the absence of any other message both
        // count. Trusts come first, in list order, then yields. Within a yield, the concept error
        // of the earlier voucher comes before the empty voucher.
        assertEquals(asList(
                "Fideicomiso 0992345678001 tipo 01: El monto del beneficio total no puede ser menor a la suma de los beneficios individuales 600.00",
                "Beneficiario 1712345678 del fideicomiso 0992345678001 tipo 01: La suma de los beneficios individuales no puede ser mayor al monto del beneficio total 500.00",
                "Fideicomiso 0992345678001 tipo 02: Debe registrar al menos un beneficiario",
                "Retención 323A de comprobante de retención N° 001-002-77 de los rendimientos del retenido AB123456: El Valor Retenido 5.00 no corresponde al valor calculado 2.00",
                "Comprobante de retención N° 001-002-78 de los rendimientos del retenido AB123456: Debe registrar al menos un concepto de retención",
                "Rendimientos del retenido 1712345678: Debe registrar al menos un comprobante de retención"),
                new AdministradorModeloATS().validarAnexo(iva).getMensajes());
    }
}
