/* Stand-in for SRI's annex-validation library (not available):
   ec.gob.sri.anexo.ats.persistencia.talon.GeneradorTalonAnexoAts, the HTML summary ("talón resumen") of an ATS,
   computed from its XML (written from the callers in this project). */
package ec.gob.sri.anexo.ats.persistencia.talon;

import ec.gob.sri.anexo.ats.validacion.util.CatalogosAts;
import ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

import static ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts.hijos;
import static ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts.texto;
import static ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts.valor;

/**
 * <p>Genera el talón resumen de un ATS en HTML: datos del informante y del período, y por cada sección del anexo
 * el número de registros y los totales de sus valores agrupados por tipo de comprobante (o de fideicomiso, o por
 * establecimiento), y las retenciones en la fuente por concepto con su descripción del catálogo. Los textos salen de
 * {@link #obtenerPropiedadesTalon()}; la hoja de estilos y el logo se buscan en la carpeta {@code recursos} junto al
 * talón.</p>
 */
public abstract class GeneradorTalonAnexoAts {

    private static final String NOTA_CREDITO = "04";

    /**
     * <p>Secciones del talón: sección y registro del XML, elemento por el que se agrupa, catálogo de su descripción y
     * valores que se suman.</p>
     */
    private static final String[][] SECCIONES = {
        {"compras", "detalleCompras", "tipoComprobante", "tipo_comprobante",
            "baseNoGraIva,baseImponible,baseImpGrav,baseImpExe,montoIce,montoIva"},
        {"ventas", "detalleVentas", "tipoComprobante", "tipo_comprobante",
            "numeroComprobantes,baseNoGraIva,baseImponible,baseImpGrav,montoIva,valorRetIva,valorRetRenta"},
        {"ventasEstablecimiento", "ventaEst", "codEstab", null, "ventasEstab,ivaComp"},
        {"exportaciones", "detalleExportaciones", "tipoComprobante", "tipo_comprobante", "valorFOB,valorFOBComprobante"},
        {"recap", "detalleRecap", "tipoComprobante", "tipo_comprobante",
            "consumoCero,consumoGravado,totalConsumo,montoIva,comision"},
        {"fideicomisos", "detalleFideicomisos", "tipoFideicomiso", "tipo_fideicomiso", "totalFideicomiso"},
        {"anulados", "detalleAnulados", "tipoComprobante", "tipo_comprobante", "comprobantesAnulados"},
        {"rendFinancieros", "detalleRendFinancieros", "tpIdRetenido", "tipo_identificacion", "ahorroPN/totalDep,"
            + "ahorroPN/rendGen,cuentaExenta/totalDep,cuentaExenta/rendGen"},
    };

    /**
     * <p>Registros con retenciones en la fuente (air/detalleAir), desde la raíz.</p>
     */
    private static final String[] REGISTROS_CON_RETENCIONES = {
        "compras/detalleCompras", "recap/detalleRecap", "rendFinancieros/detalleRendFinancieros/comprobantes/comprobante",
    };

    /**
     * <p>Valores que son cantidades (sin decimales).</p>
     */
    private static final List<String> CANTIDADES = Arrays.asList("numeroComprobantes", "comprobantesAnulados");

    private static final String[] VALORES_RETENCION = {"baseImpAir", "valRetAir"};

    private final InputStream anexoXml;

    private Properties etiquetas;

    /**
     * <p>Creador de la clase</p>
     *
     * @param anexoXml XML del anexo (se cierra al generar)
     */
    public GeneradorTalonAnexoAts(InputStream anexoXml) {
        this.anexoXml = anexoXml;
    }

    /**
     * <p>Textos del talón (títulos, etiquetas y encabezados de columnas).</p>
     */
    protected abstract Properties obtenerPropiedadesTalon();

    /**
     * <p>Genera el talón.</p>
     *
     * @param conexion conexión a la base de DIMM, para las descripciones de los catálogos; se cierra al terminar
     * @param origen programa que genera el talón
     * @return el HTML del talón
     */
    public String generar(Connection conexion, String origen) {
        etiquetas = obtenerPropiedadesTalon();
        LectorAnexoAts anexo = new LectorAnexoAts(anexoXml);
        Element iva = anexo.getIva();
        StringBuilder html = new StringBuilder();
        try (Connection cx = conexion) {
            CatalogosAts catalogos = new CatalogosAts(cx, anexo.inicioPeriodo(), anexo.finPeriodo());
            html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\"/>\n<title>")
                    .append(etiqueta("talon.titulo")).append("</title>\n")
                    .append("<link rel=\"stylesheet\" type=\"text/css\" href=\"recursos/talonAts.css\"/>\n")
                    .append("</head>\n<body>\n<div class=\"encabezado\"><img src=\"recursos/sriTalonLogo.jpg\" alt=\"SRI\"/>")
                    .append("<h1>").append(etiqueta("talon.titulo")).append("</h1><h2>")
                    .append(etiqueta("talon.subtitulo")).append("</h2></div>\n");
            html.append("<table class=\"informante\">\n");
            filaDato(html, "talon.ruc", texto(iva, "IdInformante"));
            filaDato(html, "talon.razonSocial", texto(iva, "razonSocial"));
            filaDato(html, "talon.periodo", texto(iva, "Mes") + "/" + texto(iva, "Anio"));
            filaDato(html, "talon.numEstabRuc", texto(iva, "numEstabRuc"));
            filaDato(html, "talon.totalVentas", valor(iva, "totalVentas").setScale(2, RoundingMode.HALF_UP).toPlainString());
            filaDato(html, "talon.fechaGeneracion", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
            filaDato(html, "talon.origen", origen);
            html.append("</table>\n");
            for (String[] seccion : SECCIONES) {
                seccion(html, anexo, catalogos, seccion);
            }
            retenciones(html, anexo, catalogos);
            html.append("<p class=\"pie\">").append(etiqueta("talon.pie")).append("</p>\n</body>\n</html>\n");
        } catch (SQLException e) {
            throw new IllegalStateException("Error al cerrar la conexión: " + e.getMessage(), e);
        }
        return html.toString();
    }

    /**
     * <p>Tabla de una sección: una fila por grupo con el número de registros y las sumas, y la fila de total (las
     * notas de crédito restan).</p>
     */
    private void seccion(StringBuilder html, LectorAnexoAts anexo, CatalogosAts catalogos, String[] seccion) {
        List<Element> registros = anexo.registros(seccion[0], seccion[1]);
        String[] valores = seccion[4].split(",");
        html.append("<h3>").append(etiqueta("seccion." + seccion[0])).append("</h3>\n");
        if (registros.isEmpty()) {
            html.append("<p class=\"vacio\">").append(etiqueta("talon.sinRegistros")).append("</p>\n");
            return;
        }
        Map<String, Fila> filas = new LinkedHashMap<String, Fila>();
        Fila total = new Fila(valores.length);
        for (Element registro : registros) {
            String grupo = texto(registro, seccion[2]);
            Fila fila = filas.computeIfAbsent(grupo, g -> new Fila(valores.length));
            int signo = NOTA_CREDITO.equals(grupo) && !"anulados".equals(seccion[0]) ? -1 : 1;
            fila.registros++;
            total.registros++;
            for (int i = 0; i < valores.length; i++) {
                BigDecimal valor = "comprobantesAnulados".equals(valores[i])
                        ? valor(registro, "secuencialFin").subtract(valor(registro, "secuencialInicio")).add(BigDecimal.ONE)
                        : valor(registro, valores[i]);
                fila.sumas[i] = fila.sumas[i].add(valor);
                total.sumas[i] = total.sumas[i].add(signo < 0 ? valor.negate() : valor);
            }
        }
        html.append("<table class=\"seccion\">\n<tr><th>").append(etiqueta("columna.codigo")).append("</th><th>")
                .append(etiqueta("columna.descripcion")).append("</th><th>").append(etiqueta("columna.registros"))
                .append("</th>");
        for (String valor : valores) {
            html.append("<th>").append(etiqueta("columna." + valor.replace('/', '.'))).append("</th>");
        }
        html.append("</tr>\n");
        for (Map.Entry<String, Fila> fila : filas.entrySet()) {
            String descripcion = seccion[3] == null ? null : catalogos.descripcion(seccion[3], fila.getKey());
            fila(html, "", fila.getKey(), descripcion == null ? "" : descripcion, fila.getValue(), valores);
        }
        fila(html, " class=\"total\"", "", etiqueta("talon.total"), total, valores);
        html.append("</table>\n");
    }

    /**
     * <p>Retenciones en la fuente de todas las secciones, por concepto.</p>
     */
    private void retenciones(StringBuilder html, LectorAnexoAts anexo, CatalogosAts catalogos) {
        Map<String, Fila> conceptos = new LinkedHashMap<String, Fila>();
        Fila total = new Fila(2);
        for (String registros : REGISTROS_CON_RETENCIONES) {
            for (Element air : hijos(anexo.getIva(), registros + "/air/detalleAir")) {
                Fila fila = conceptos.computeIfAbsent(texto(air, "codRetAir"), c -> new Fila(2));
                for (Fila suma : new Fila[] {fila, total}) {
                    suma.registros++;
                    for (int i = 0; i < VALORES_RETENCION.length; i++) {
                        suma.sumas[i] = suma.sumas[i].add(valor(air, VALORES_RETENCION[i]));
                    }
                }
            }
        }
        html.append("<h3>").append(etiqueta("seccion.retenciones")).append("</h3>\n");
        if (conceptos.isEmpty()) {
            html.append("<p class=\"vacio\">").append(etiqueta("talon.sinRegistros")).append("</p>\n");
            return;
        }
        html.append("<table class=\"seccion\">\n<tr><th>").append(etiqueta("columna.codRetAir")).append("</th><th>")
                .append(etiqueta("columna.concepto")).append("</th><th>").append(etiqueta("columna.registros"))
                .append("</th><th>").append(etiqueta("columna.baseImpAir")).append("</th><th>")
                .append(etiqueta("columna.valRetAir")).append("</th></tr>\n");
        for (Map.Entry<String, Fila> concepto : conceptos.entrySet()) {
            String descripcion = catalogos.descripcion("concepto_retencion", concepto.getKey());
            fila(html, "", concepto.getKey(), descripcion == null ? "" : descripcion, concepto.getValue(),
                    VALORES_RETENCION);
        }
        fila(html, " class=\"total\"", "", etiqueta("talon.totalRetenciones"), total, VALORES_RETENCION);
        html.append("</table>\n");
    }

    private void fila(StringBuilder html, String clase, String codigo, String descripcion, Fila fila,
            String[] valores) {
        html.append("<tr").append(clase).append("><td>").append(escapar(codigo)).append("</td><td>")
                .append(escapar(descripcion)).append("</td><td class=\"numero\">").append(fila.registros).append("</td>");
        for (int i = 0; i < valores.length; i++) {
            html.append("<td class=\"numero\">").append(CANTIDADES.contains(valores[i]) ? fila.sumas[i].toPlainString()
                    : fila.sumas[i].setScale(2, RoundingMode.HALF_UP).toPlainString()).append("</td>");
        }
        html.append("</tr>\n");
    }

    private void filaDato(StringBuilder html, String etiqueta, String valor) {
        html.append("<tr><th>").append(etiqueta(etiqueta)).append("</th><td>").append(escapar(valor))
                .append("</td></tr>\n");
    }

    private String etiqueta(String clave) {
        return escapar(etiquetas.getProperty(clave, clave));
    }

    private static String escapar(String texto) {
        return texto == null ? "" : texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * <p>Número de registros y sumas de una fila del talón.</p>
     */
    private static final class Fila {
        private int registros;
        private final BigDecimal[] sumas;

        private Fila(int valores) {
            sumas = new BigDecimal[valores];
            Arrays.fill(sumas, BigDecimal.ZERO);
        }
    }
}
