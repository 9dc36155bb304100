package ec.gob.sri.dimm.ats.modelo;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;

/**
 * <p>Ayudas para las pruebas del modelo: carpeta de DIMM temporal, un anexo vacío del periodo dado y su XML limpio y
 * validado con at.xsd.</p>
 */
public final class PruebaModelo {

    /** Esquema del anexo, en el módulo de validación. */
    private static final File AT_XSD = new File("../003_validacion/src/main/resources/ec/gob/sri/dimm/ats/validacion/at.xsd");

    static {
        // Runs before any helper is used and points dimm.home at a temporary folder, so the tests
        // do not create folders under the user's home. A value that is already set is respected.
        if (System.getProperty("dimm.home") == null) {
            try {
                System.setProperty("dimm.home", Files.createTempDirectory("dimm-prueba").toString());
            } catch (IOException e) {
                // Without a folder the class cannot load, and every test that uses it fails.
                throw new IllegalStateException(e);
            }
        }
    }

    private PruebaModelo() {
    }

    /**
     * <p>Anexo del periodo dado, del informante 1790011674001, como lo crea el asistente de nuevo anexo.</p>
     */
    public static Iva anexo(String anio, String mes) {
        Iva iva = new Iva();
        iva.setIdentificacion("1790011674001");
        iva.setRazonSocial("EMPRESA DE PRUEBA S.A.");
        DatosDeclaracion datos = new DatosDeclaracion();
        datos.setAnio(anio);
        datos.setMes(mes);
        iva.setDatosDeclaracion(datos);
        // Called only after the declaration data with the period is set, which is the order used
        // when a new anexo is created.
        iva.inicializar();
        return iva;
    }

    /**
     * <p>XML del anexo, limpio y validado con at.xsd.</p>
     */
    public static Document xmlSegunEsquema(Iva iva) throws Exception {
        Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        documento.appendChild(iva.exportar(documento, null));
        // The XML is cleaned before validation, so at.xsd checks the cleaned document. validate
        // throws on the first schema violation, which fails the test.
        new XmlCleanUp().clean(documento);
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(AT_XSD).newValidator()
                .validate(new DOMSource(documento));
        return documento;
    }

    /** <p>Texto del documento, para comparar dos XML.</p> */
    public static String texto(Document documento) throws Exception {
        StringWriter escrito = new StringWriter();
        // Uses the default transformer with no indentation, so comparisons are on exact text.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(escrito));
        return escrito.toString();
    }
}
