/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.validacion.esquema.ValidacionEsquema,
   XML Schema validation with javax.xml.validation (written from the callers in this project). */
package ec.gob.sri.dimm.api.validacion.esquema;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <p>Valida un documento XML contra un esquema XSD.</p>
 */
public final class ValidacionEsquema {

    private ValidacionEsquema() {
    }

    /**
     * <p>Valida el XML con el esquema; cada error del análisis es un error del resultado y cada aviso una
     * advertencia. Cierra los dos flujos.</p>
     *
     * @param xml documento a validar
     * @param xsd esquema
     * @return el resultado, exitoso si no hubo errores ni avisos
     */
    public static ResultadoValidacion validarEsquema(InputStream xml, InputStream xsd) {
        final ResultadoValidacion resultado = new ResultadoValidacion();
        try {
            SchemaFactory fabrica = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema esquema = fabrica.newSchema(new StreamSource(xsd));
            Validator validador = esquema.newValidator();
            validador.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException e) {
                    resultado.pasarValidacionAdvertencia(describir(e));
                }

                @Override
                public void error(SAXParseException e) {
                    resultado.fallarValidacion(describir(e));
                }

                @Override
                public void fatalError(SAXParseException e) throws SAXException {
                    resultado.fallarValidacion(describir(e));
                    throw e;
                }
            });
            validador.validate(new StreamSource(xml));
        } catch (SAXParseException e) {
            // ya registrado por el manejador de errores, o error del esquema
            if (!resultado.tieneVariosErrores()) {
                resultado.fallarValidacion(describir(e));
            }
        } catch (SAXException e) {
            resultado.fallarValidacion(e.getMessage());
        } catch (IOException e) {
            resultado.fallarValidacion("No se pudo leer el archivo: " + e.getMessage());
        } finally {
            cerrar(xml);
            cerrar(xsd);
        }
        return resultado;
    }

    private static String describir(SAXParseException e) {
        if (e.getLineNumber() < 0) {
            return e.getMessage();
        }
        return "Línea " + e.getLineNumber() + ", columna " + e.getColumnNumber() + ": " + e.getMessage();
    }

    private static void cerrar(InputStream flujo) {
        if (flujo != null) {
            try {
                flujo.close();
            } catch (IOException e) {
                // nada que hacer
            }
        }
    }
}
