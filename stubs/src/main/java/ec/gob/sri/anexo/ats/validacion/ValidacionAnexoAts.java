/* Stand-in for SRI's annex-validation library (not available): ec.gob.sri.anexo.ats.validacion.ValidacionAnexoAts,
   the checks of the ATS data that the schema cannot make: codes against DIMM's catalogues, identification numbers and
   totals (written from the callers in this project). */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.validacion.util.CatalogosAts;
import ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

import static ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts.hijos;
import static ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts.texto;
import static ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts.valor;

/**
 * <p>Valida la información de un ATS que ya cumple el esquema: que sus códigos estén en los catálogos y vigentes en
 * el período, que los RUC y cédulas estén bien formados y que sus totales cuadren. Los errores se agrupan por registro
 * en el {@link ContextoErrores}; las diferencias que no impiden presentar el anexo son advertencias.</p>
 */
public class ValidacionAnexoAts {

    private static final BigDecimal MARGEN = new BigDecimal("0.01");
    private static final BigDecimal CIEN = new BigDecimal("100");
    private static final String NOTA_CREDITO = "04";
    private static final List<String> COMPROBANTES_REEMBOLSO = Arrays.asList("41", "47", "48");
    private static final String FILTRO_COMPRA = "transaccion = 'COMPRA'";

    private ContextoErrores contexto;
    private CatalogosAts catalogos;
    private String periodo;

    /**
     * <p>Valida el anexo.</p>
     *
     * @param parametros {@code {Long, "ats", Long, ContextoErrores, Long, File xml, Connection}}; la conexión se cierra
     *        al terminar
     * @throws FileNotFoundException si el archivo no existe
     * @throws SQLException si no se puede cerrar la conexión
     */
    public void validar(Object[] parametros) throws FileNotFoundException, SQLException {
        contexto = (ContextoErrores) parametros[3];
        File archivo = (File) parametros[5];
        try (Connection conexion = (Connection) parametros[6]) {
            LectorAnexoAts anexo = new LectorAnexoAts(new FileInputStream(archivo));
            catalogos = new CatalogosAts(conexion, anexo.inicioPeriodo(), anexo.finPeriodo());
            periodo = texto(anexo.getIva(), "Mes") + "/" + texto(anexo.getIva(), "Anio");
            validarInformante(anexo);
            validarCompras(anexo);
            validarVentas(anexo);
            validarExportaciones(anexo);
            validarRecaps(anexo);
            validarFideicomisos(anexo);
            validarAnulados(anexo);
            validarRendimientos(anexo);
        }
    }

    private void validarInformante(LectorAnexoAts anexo) {
        Element iva = anexo.getIva();
        String ruc = texto(iva, "IdInformante");
        String clave = "Informante: RUC " + ruc;
        if (!esRucValido(ruc)) {
            contexto.agregarError(clave, "El RUC del informante " + ruc + " no es válido.");
        }
        BigDecimal totalVentas = valor(iva, "totalVentas");
        BigDecimal ventasEstablecimientos = BigDecimal.ZERO;
        for (Element establecimiento : anexo.registros("ventasEstablecimiento", "ventaEst")) {
            ventasEstablecimientos = ventasEstablecimientos.add(valor(establecimiento, "ventasEstab"));
        }
        if (!igual(totalVentas, ventasEstablecimientos)) {
            contexto.agregarError(clave, String.format("El total de ventas %s no es igual a la suma de las ventas por "
                    + "establecimiento %s.", totalVentas.toPlainString(), ventasEstablecimientos.toPlainString()));
        }
        List<Element> ventas = anexo.registros("ventas", "detalleVentas");
        if (!ventas.isEmpty()) {
            BigDecimal ventasNetas = BigDecimal.ZERO;
            for (Element venta : ventas) {
                String tipo = texto(venta, "tipoComprobante");
                if (!COMPROBANTES_REEMBOLSO.contains(tipo)) {
                    BigDecimal bases = valor(venta, "baseNoGraIva").add(valor(venta, "baseImponible"))
                            .add(valor(venta, "baseImpGrav"));
                    ventasNetas = NOTA_CREDITO.equals(tipo) ? ventasNetas.subtract(bases) : ventasNetas.add(bases);
                }
            }
            if (!igual(totalVentas, ventasNetas)) {
                contexto.agregarWarning(String.format("Las ventas netas detalladas por cliente (%s) no son iguales al "
                        + "total de ventas (%s).", ventasNetas.toPlainString(), totalVentas.toPlainString()));
            }
        }
    }

    private void validarCompras(LectorAnexoAts anexo) {
        int numero = 0;
        for (Element compra : anexo.registros("compras", "detalleCompras")) {
            String tipoId = texto(compra, "tpIdProv");
            String tipoComprobante = texto(compra, "tipoComprobante");
            String sustento = texto(compra, "codSustento");
            String clave = String.format("Compras, registro %d: proveedor %s, comprobante %s %s-%s-%s", ++numero,
                    texto(compra, "idProv"), tipoComprobante, texto(compra, "establecimiento"),
                    texto(compra, "puntoEmision"), texto(compra, "secuencial"));
            boolean sustentoValido = codigo(clave, "sustento tributario", "sustento_tributario", sustento, null);
            codigo(clave, "tipo de identificación del proveedor", "tipo_identificacion", tipoId, FILTRO_COMPRA);
            identificacion(clave, "del proveedor", tipoId, texto(compra, "idProv"));
            boolean comprobanteValido = codigo(clave, "tipo de comprobante", "tipo_comprobante", tipoComprobante, null);
            if (sustentoValido && comprobanteValido && catalogos.estado("comprobante_sustento", "codigo_comprobante",
                    tipoComprobante, "codigo_sustento = '" + sustento + "'") == CatalogosAts.Estado.NO_EXISTE) {
                contexto.agregarError(clave, String.format("El tipo de comprobante %s no corresponde al sustento "
                        + "tributario %s.", tipoComprobante, sustento));
            }
            for (Element formaPago : hijos(compra, "formasDePago/formaPago")) {
                codigo(clave, "forma de pago", "forma_pago", formaPago.getTextContent().trim(), null);
            }
            pagoExterior(clave, compra);
            retenciones(clave, compra);
            List<Element> reembolsos = hijos(compra, "reembolsos/reembolso");
            BigDecimal basesReembolso = BigDecimal.ZERO;
            for (Element reembolso : reembolsos) {
                String tipoIdReembolso = texto(reembolso, "tpIdProvReemb");
                codigo(clave, "tipo de comprobante del reembolso", "tipo_comprobante",
                        texto(reembolso, "tipoComprobanteReemb"), null);
                codigo(clave, "tipo de identificación del proveedor del reembolso", "tipo_identificacion",
                        tipoIdReembolso, "transaccion = 'VENTA'");
                identificacion(clave, "del proveedor del reembolso", tipoIdReembolso, texto(reembolso, "idProvReemb"));
                basesReembolso = basesReembolso.add(valor(reembolso, "baseImponibleReemb"))
                        .add(valor(reembolso, "baseImpGravReemb")).add(valor(reembolso, "baseNoGraIvaReemb"))
                        .add(valor(reembolso, "baseImpExeReemb"));
            }
            if (!reembolsos.isEmpty() && !igual(valor(compra, "totbasesImpReemb"), basesReembolso)) {
                contexto.agregarError(clave, String.format("El total de bases imponibles de reembolso %s no es igual "
                        + "a la suma de las bases de los reembolsos %s.", valor(compra, "totbasesImpReemb").toPlainString(),
                        basesReembolso.toPlainString()));
            }
        }
    }

    private void validarVentas(LectorAnexoAts anexo) {
        int numero = 0;
        for (Element venta : anexo.registros("ventas", "detalleVentas")) {
            String tipoId = texto(venta, "tpIdCliente");
            String clave = String.format("Ventas, registro %d: cliente %s, comprobante %s", ++numero,
                    texto(venta, "idCliente"), texto(venta, "tipoComprobante"));
            codigo(clave, "tipo de identificación del cliente", "tipo_identificacion", tipoId,
                    "transaccion = 'VENTA'");
            identificacion(clave, "del cliente", tipoId, texto(venta, "idCliente"));
            codigo(clave, "tipo de comprobante", "tipo_comprobante", texto(venta, "tipoComprobante"), null);
            for (Element compensacion : hijos(venta, "compensaciones/compensacion")) {
                codigo(clave, "tipo de compensación", "compensacion", texto(compensacion, "tipoCompe"), null);
            }
            for (Element formaPago : hijos(venta, "formasDePago/formaPago")) {
                codigo(clave, "forma de cobro", "forma_pago", formaPago.getTextContent().trim(), null);
            }
        }
    }

    private void validarExportaciones(LectorAnexoAts anexo) {
        int numero = 0;
        for (Element exportacion : anexo.registros("exportaciones", "detalleExportaciones")) {
            String tipoId = texto(exportacion, "tpIdClienteEx");
            String clave = String.format("Exportaciones, registro %d: cliente %s, comprobante %s-%s-%s", ++numero,
                    texto(exportacion, "idClienteEx"), texto(exportacion, "establecimiento"),
                    texto(exportacion, "puntoEmision"), texto(exportacion, "secuencial"));
            codigo(clave, "tipo de identificación del cliente", "tipo_identificacion", tipoId,
                    "transaccion = 'EXPORT'");
            identificacion(clave, "del cliente", tipoId, texto(exportacion, "idClienteEx"));
            codigo(clave, "tipo de comprobante", "tipo_comprobante", texto(exportacion, "tipoComprobante"), null);
            codigo(clave, "tipo de exportación", "tipo_exportacion", texto(exportacion, "exportacionDe"), null);
            codigo(clave, "país de destino", "pais", texto(exportacion, "paisEfecExp"), null);
            codigo(clave, "país de régimen general", "pais", texto(exportacion, "paisEfecPagoGen"), null);
            codigo(clave, "distrito aduanero", "distrito_aduanero", texto(exportacion, "distAduanero"), null);
        }
    }

    private void validarRecaps(LectorAnexoAts anexo) {
        int numero = 0;
        for (Element recap : anexo.registros("recap", "detalleRecap")) {
            String tipoId = texto(recap, "tpIdRecap");
            String clave = String.format("Recap, registro %d: establecimiento %s, recap %s", ++numero,
                    texto(recap, "identificacionRecap"), texto(recap, "numeroRecap"));
            codigo(clave, "tipo de identificación del establecimiento", "tipo_identificacion", tipoId, FILTRO_COMPRA);
            identificacion(clave, "del establecimiento", tipoId, texto(recap, "identificacionRecap"));
            codigo(clave, "tipo de comprobante", "tipo_comprobante", texto(recap, "tipoComprobante"), null);
            codigo(clave, "tarjeta de crédito", "tipo_tarjeta", texto(recap, "tarjetaCredito"), null);
            BigDecimal consumos = valor(recap, "consumoCero").add(valor(recap, "consumoGravado"))
                    .add(valor(recap, "montoIva"));
            if (!igual(valor(recap, "totalConsumo"), consumos)) {
                contexto.agregarError(clave, String.format("El total de consumo %s no es igual a la suma del consumo "
                        + "tarifa 0%%, gravado e IVA %s.", valor(recap, "totalConsumo").toPlainString(), consumos.toPlainString()));
            }
            pagoExterior(clave, recap);
            retenciones(clave, recap);
        }
    }

    private void validarFideicomisos(LectorAnexoAts anexo) {
        int numero = 0;
        for (Element fideicomiso : anexo.registros("fideicomisos", "detalleFideicomisos")) {
            String ruc = texto(fideicomiso, "rucFideicomiso");
            String clave = String.format("Fideicomisos, registro %d: fideicomiso %s", ++numero, ruc);
            if (!esRucValido(ruc)) {
                contexto.agregarError(clave, "El RUC del fideicomiso " + ruc + " no es válido.");
            }
            codigo(clave, "tipo de fideicomiso", "tipo_fideicomiso", texto(fideicomiso, "tipoFideicomiso"), null);
            BigDecimal individuales = BigDecimal.ZERO;
            for (Element beneficiario : hijos(fideicomiso, "beneficiarios/detalleBeneficiario")) {
                String tipoId = texto(beneficiario, "tpIdBeneficiario");
                codigo(clave, "tipo de identificación del beneficiario", "tipo_identificacion", tipoId, FILTRO_COMPRA);
                identificacion(clave, "del beneficiario", tipoId, texto(beneficiario, "idBeneficiario"));
                individuales = individuales.add(valor(beneficiario, "individualFideicomiso"));
            }
            if (!igual(valor(fideicomiso, "totalFideicomiso"), individuales)) {
                contexto.agregarError(clave, String.format("El monto total del fideicomiso %s no es igual a la suma de "
                        + "los montos de sus beneficiarios %s.", valor(fideicomiso, "totalFideicomiso").toPlainString(),
                        individuales.toPlainString()));
            }
        }
    }

    private void validarAnulados(LectorAnexoAts anexo) {
        int numero = 0;
        for (Element anulado : anexo.registros("anulados", "detalleAnulados")) {
            String tipo = texto(anulado, "tipoComprobante");
            String clave = String.format("Anulados, registro %d: comprobante %s %s-%s, secuenciales %s a %s", ++numero,
                    tipo, texto(anulado, "establecimiento"), texto(anulado, "puntoEmision"),
                    texto(anulado, "secuencialInicio"), texto(anulado, "secuencialFin"));
            if (catalogos.estado("comprobante_anulable", "codigo_comprobante", tipo, null) == CatalogosAts.Estado.NO_EXISTE) {
                contexto.agregarError(clave, "El tipo de comprobante " + tipo + " no se puede anular.");
            }
            if (Long.parseLong(texto(anulado, "secuencialFin")) < Long.parseLong(texto(anulado, "secuencialInicio"))) {
                contexto.agregarError(clave, "El secuencial final es menor que el secuencial inicial.");
            }
        }
    }

    private void validarRendimientos(LectorAnexoAts anexo) {
        int numero = 0;
        for (Element rendimiento : anexo.registros("rendFinancieros", "detalleRendFinancieros")) {
            String tipoId = texto(rendimiento, "tpIdRetenido");
            String clave = String.format("Rendimientos financieros, registro %d: retenido %s", ++numero,
                    texto(rendimiento, "idRetenido"));
            codigo(clave, "tipo de identificación del retenido", "tipo_identificacion", tipoId, FILTRO_COMPRA);
            identificacion(clave, "del retenido", tipoId, texto(rendimiento, "idRetenido"));
            for (Element comprobante : hijos(rendimiento, "comprobantes/comprobante")) {
                pagoExterior(clave, comprobante);
                retenciones(clave, comprobante);
            }
        }
    }

    /**
     * <p>Países del pago al exterior del registro.</p>
     */
    private void pagoExterior(String clave, Element registro) {
        for (Element pago : hijos(registro, "pagoExterior")) {
            String pais = texto(pago, "paisEfecPago");
            if (!"NA".equals(pais)) {
                codigo(clave, "país del pago", "pais", pais, null);
            }
            codigo(clave, "país de régimen general", "pais", texto(pago, "paisEfecPagoGen"), null);
            codigo(clave, "paraíso fiscal", "paraiso_fiscal", texto(pago, "paisEfecPagoParFis"), null);
        }
    }

    /**
     * <p>Retenciones en la fuente del impuesto a la renta (air/detalleAir) del registro: concepto del catálogo y valor
     * retenido igual a la base por el porcentaje (salvo dividendos y banano, que se calculan de otra forma).</p>
     */
    private void retenciones(String clave, Element registro) {
        for (Element air : hijos(registro, "air/detalleAir")) {
            String concepto = texto(air, "codRetAir");
            codigo(clave, "concepto de retención", "concepto_retencion", concepto, null);
            if (texto(air, "fechaPagoDiv") == null && texto(air, "numCajBan") == null) {
                BigDecimal calculado = valor(air, "baseImpAir").multiply(valor(air, "porcentajeAir"))
                        .divide(CIEN, 2, RoundingMode.HALF_UP);
                if (!igual(valor(air, "valRetAir"), calculado)) {
                    contexto.agregarError(clave, String.format("El valor retenido %s del concepto %s no corresponde "
                            + "al %s%% de la base imponible %s (%s).", valor(air, "valRetAir").toPlainString(), concepto,
                            valor(air, "porcentajeAir").toPlainString(), valor(air, "baseImpAir").toPlainString(),
                            calculado.toPlainString()));
                }
            }
        }
    }

    /**
     * <p>Busca el código en el catálogo; si falta o no está vigente en el período agrega el error.</p>
     *
     * @return true si el código no está en el anexo o es válido
     */
    private boolean codigo(String clave, String campo, String tabla, String codigo, String filtro) {
        if (codigo == null) {
            return true;
        }
        CatalogosAts.Estado estado = catalogos.estado(tabla, "codigo", codigo, filtro);
        if (estado == CatalogosAts.Estado.NO_EXISTE) {
            contexto.agregarError(clave, String.format("El código %s de %s no existe en el catálogo.", codigo, campo));
        } else if (estado == CatalogosAts.Estado.NO_VIGENTE) {
            contexto.agregarError(clave, String.format("El código %s de %s no está vigente en el período %s.", codigo,
                    campo, periodo));
        }
        return estado == CatalogosAts.Estado.VIGENTE;
    }

    /**
     * <p>Revisa el número de identificación según su tipo: RUC (01 proveedor, 04 cliente, 20 cliente del exterior),
     * cédula (02, 05) o consumidor final (07).</p>
     */
    private void identificacion(String clave, String de, String tipo, String numero) {
        if (tipo == null || numero == null) {
            return;
        }
        switch (tipo) {
        case "01":
        case "04":
        case "20":
            if (!esRucValido(numero)) {
                contexto.agregarError(clave, String.format("El RUC %s %s no es válido.", de, numero));
            }
            break;
        case "02":
        case "05":
            if (!esCedulaValida(numero)) {
                contexto.agregarError(clave, String.format("La cédula %s %s no es válida.", de, numero));
            }
            break;
        case "07":
            if (!"9999999999999".equals(numero)) {
                contexto.agregarError(clave, String.format("La identificación %s %s no es la de consumidor final "
                        + "(9999999999999).", de, numero));
            }
            break;
        default:
            break;
        }
    }

    /**
     * <p>Cédula: 10 dígitos, provincia 01 a 24 (o 30, ecuatorianos en el exterior), tercer dígito menor que 6 y dígito
     * verificador por módulo 10 (coeficientes 2,1,2,1,... restando 9 a los productos mayores que 9).</p>
     */
    static boolean esCedulaValida(String cedula) {
        if (cedula == null || !cedula.matches("\\d{10}") || !provinciaValida(cedula) || cedula.charAt(2) >= '6') {
            return false;
        }
        int suma = 0;
        for (int i = 0; i < 9; i++) {
            int producto = (cedula.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            suma += producto > 9 ? producto - 9 : producto;
        }
        return (10 - suma % 10) % 10 == cedula.charAt(9) - '0';
    }

    /**
     * <p>RUC: 13 dígitos, provincia válida, establecimiento distinto de 000 y tercer dígito 0 a 5 (persona natural,
     * cuyos 10 primeros dígitos son su cédula), 6 (sector público) o 9 (sociedad).</p>
     */
    static boolean esRucValido(String ruc) {
        if (ruc == null || !ruc.matches("\\d{13}") || ruc.endsWith("000") || !provinciaValida(ruc)) {
            return false;
        }
        char tercero = ruc.charAt(2);
        return tercero == '6' || tercero == '9' || (tercero < '6' && esCedulaValida(ruc.substring(0, 10)));
    }

    private static boolean provinciaValida(String numero) {
        int provincia = Integer.parseInt(numero.substring(0, 2));
        return (provincia >= 1 && provincia <= 24) || provincia == 30;
    }

    private static boolean igual(BigDecimal declarado, BigDecimal calculado) {
        return declarado.subtract(calculado).abs().compareTo(MARGEN) <= 0;
    }
}
