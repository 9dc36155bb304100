package ec.gob.sri.dimm.ats.validacion.esquema.xsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.validacion.ValidacionATS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * <p>Conversión de los formatos anteriores del ATS y de una hoja de Excel al formato vigente: cada paso de la cadena
 * recibe un anexo que cumple el esquema de su formato y entrega uno del formato siguiente; al final el anexo cumple
 * at.xsd y trae los mismos datos.</p>
 */
public class ConversionFormatosAnterioresTest {

    private static final String RUTA = "/ec/gob/sri/dimm/ats/validacion/esquema/";

    /** <p>Formatos del más antiguo al más nuevo: su esquema y el paso que lo convierte al siguiente.</p> */
    private static final String[][] FORMATOS = {
        { "xsd/at_2007.xsd", "xsl/transaccional2at.xslt" },
        { "xsd/at_2012.xsd", "xsl/transaccional2013.xsl" },
        { "xsd/at_ene_2013_feb_2015.xsd", "xsl/transaccional2015.xsl" },
        { "xsd/at_mar_2015_abr_2016.xsd", "xsl/transaccional_2019_hasta_may_2020.xsl" },
        { "xsd/at_may_2016_may_2020.xsd", "xsl/transaccional_desde_jun_2020.xsl" } };

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void cadaFormatoSeConvierteAlSiguienteHastaElVigente() throws Exception {
        File anexo = recurso("at_2007.xml");
        for (String[] formato : FORMATOS) {
            // Each intermediate anexo must pass its own format's schema before being converted
            // again.
            sinMensajes(formato[0], new ValidacionATS(anexo, RUTA + formato[0]).validarEsquemaAnexoAntiguo());
            // A new temporary file per step, so no step overwrites its own input.
            File convertido = carpeta.newFile();
            new XslConverter(anexo, null, convertido).convertWithChainFilter(Collections.singletonList(RUTA + formato[1]));
            // The converted file becomes the next step's input.
            anexo = convertido;
        }
        sinMensajes("at.xsd", new ValidacionATS(anexo).validarEsquema());
        // Compared after whitespace between tags is removed, so only the data and tag order count.
        assertEquals(texto(recurso("at_2016.xml")), texto(anexo));

        // un anexo de un formato posterior no cumple el esquema de uno anterior
        ResultadoValidacion resultado = new ValidacionATS(recurso("at_2016.xml"), RUTA + FORMATOS[1][0])
                .validarEsquemaAnexoAntiguo();
        // The newer anexo must fail with several errors, the first one about numEstabRuc.
        assertTrue(resultado.getMensajes().toString(), resultado.tieneVariosErrores()
                && resultado.getMensajes().get(0).contains("numEstabRuc"));
    }

    @Test
    public void hojaDeExcelSeConvierteEnAnexo() throws Exception {
        File anexo = carpeta.newFile();
        new XslConverter(recurso("excel.xml"), null, anexo)
                .convertWithChainFilter(Collections.singletonList(RUTA + "xsl/excelToAts.xsl"));

        sinMensajes("at.xsd", new ValidacionATS(anexo).validarEsquema());
        String xml = texto(anexo);
        assertTrue(xml, xml.contains("<IdInformante>1790011674001</IdInformante><razonSocial>EMPRESA DE PRUEBA S.A."
                + "</razonSocial><Anio>2024</Anio><Mes>03</Mes>"));
        // la celda vacía de parteRel no se informa y la fecha de Excel queda dd/mm/aaaa
        assertTrue(xml, xml.contains("<tipoComprobante>01</tipoComprobante><fechaRegistro>15/03/2024</fechaRegistro>"));
        assertTrue(xml, xml.contains("<pagoExterior><pagoLocExt>01</pagoLocExt></pagoExterior><formasDePago><formaPago>20"
                + "</formaPago></formasDePago><air><detalleAir><codRetAir>312</codRetAir><baseImpAir>60</baseImpAir>"
                + "<porcentajeAir>1</porcentajeAir><valRetAir>0.6</valRetAir></detalleAir><detalleAir><codRetAir>303"
                + "</codRetAir>"));

        // la importación aplica además fixExcel.xsl, que no cambia un anexo ya limpio
        File importado = carpeta.newFile();
        new XslConverter(recurso("excel.xml"), null, importado).convertWithChainFilter(
                Arrays.asList(RUTA + "xsl/excelToAts.xsl", RUTA + "xsl/fixExcel.xsl"));
        // fixExcel.xsl applied after excelToAts.xsl must leave exactly the same text.
        assertEquals(xml, texto(importado));
    }

    private static void sinMensajes(String esquema, ResultadoValidacion resultado) {
        assertTrue(esquema + ": " + resultado.getMensajes(), resultado.getMensajes().isEmpty());
    }

    private static File recurso(String nombre) throws Exception {
        return new File(ConversionFormatosAnterioresTest.class.getResource("/conversion/" + nombre).toURI());
    }

    private static String texto(File archivo) throws Exception {
        // Collapses whitespace between tags, e.g. ">\n  <" becomes "><", so indentation
        // differences do not fail the comparison.
        return new String(Files.readAllBytes(archivo.toPath()), StandardCharsets.UTF_8).replaceAll(">\\s+<", "><").trim();
    }
}
