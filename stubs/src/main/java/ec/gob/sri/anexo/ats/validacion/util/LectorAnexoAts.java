/* Stand-in for SRI's annex-validation library (not available): reading of the ATS XML shared by
   ValidacionAnexoAts, ValidacionDuplicadosAts and GeneradorTalonAnexoAts (written for the callers in this project). */
package ec.gob.sri.anexo.ats.validacion.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * <p>Lectura del XML del ATS (raíz {@code iva}): registros de cada sección, textos y valores de sus elementos y el
 * período declarado.</p>
 */
public class LectorAnexoAts {

    private final Element iva;

    /**
     * <p>Lee el anexo y cierra el flujo.</p>
     *
     * @param xml XML del anexo
     * @throws IllegalStateException si el XML no se puede leer
     */
    public LectorAnexoAts(InputStream xml) {
        try (InputStream entrada = xml) {
            Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entrada);
            this.iva = documento.getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalStateException("No se pudo leer el XML del anexo: " + e.getMessage(), e);
        }
    }

    /**
     * @return el elemento raíz del anexo
     */
    public Element getIva() {
        return iva;
    }

    /**
     * <p>Registros de una sección, p. ej. {@code registros("compras", "detalleCompras")}.</p>
     *
     * @param seccion elemento de la sección bajo la raíz
     * @param registro elemento de cada registro
     * @return los registros, vacío si no hay sección
     */
    public List<Element> registros(String seccion, String registro) {
        List<Element> registros = new ArrayList<Element>();
        for (Element elementoSeccion : hijos(iva, seccion)) {
            registros.addAll(hijos(elementoSeccion, registro));
        }
        return registros;
    }

    /**
     * <p>Primer día del período declarado (Anio, Mes).</p>
     */
    public LocalDate inicioPeriodo() {
        return LocalDate.of(Integer.parseInt(texto(iva, "Anio")), Integer.parseInt(texto(iva, "Mes")), 1);
    }

    /**
     * <p>Último día del período declarado.</p>
     */
    public LocalDate finPeriodo() {
        LocalDate inicio = inicioPeriodo();
        return inicio.withDayOfMonth(inicio.lengthOfMonth());
    }

    /**
     * <p>Hijos directos con el nombre dado; con la ruta "a/b" baja un nivel por cada parte.</p>
     */
    public static List<Element> hijos(Element padre, String ruta) {
        List<Element> actuales = new ArrayList<Element>();
        actuales.add(padre);
        for (String nombre : ruta.split("/")) {
            List<Element> siguientes = new ArrayList<Element>();
            for (Element actual : actuales) {
                for (Node nodo = actual.getFirstChild(); nodo != null; nodo = nodo.getNextSibling()) {
                    if (nodo instanceof Element && nombre.equals(nodo.getNodeName())) {
                        siguientes.add((Element) nodo);
                    }
                }
            }
            actuales = siguientes;
        }
        return actuales;
    }

    /**
     * <p>Texto (sin espacios a los lados) del primer hijo con la ruta dada, o null si no está.</p>
     */
    public static String texto(Element padre, String ruta) {
        List<Element> elementos = hijos(padre, ruta);
        return elementos.isEmpty() ? null : elementos.get(0).getTextContent().trim();
    }

    /**
     * <p>Valor numérico del primer hijo con la ruta dada; cero si no está.</p>
     */
    public static BigDecimal valor(Element padre, String ruta) {
        String texto = texto(padre, ruta);
        return texto == null || texto.isEmpty() ? BigDecimal.ZERO : new BigDecimal(texto);
    }
}
