/* Stand-in for DIMM's catalogue access (not available): ec.gob.sri.dimm.data.impl.UtilCatalogosATS, the ATS catalogues
   read from DIMM's database (tables of /dimm-ats.sql), with the members the ATS code calls (written from the callers
   in this project). */
package ec.gob.sri.dimm.data.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>Catálogos del Anexo Transaccional Simplificado (ATS) guardados en la base de datos de DIMM.</p>
 */
public class UtilCatalogosATS {

    /**
     * <p>Condición de vigencia de una fila con {@code fecha_desde}/{@code fecha_hasta} (null = sin límite) en algún día
     * de un rango; sus dos parámetros son el último y el primer día del rango (para una fecha, la misma dos veces).</p>
     */
    static final String VIGENTE = " (fecha_desde IS NULL OR fecha_desde <= ?) AND (fecha_hasta IS NULL OR fecha_hasta >= ?) ";

    /**
     * <p>Crea el acceso a los catálogos.</p>
     *
     * @return una instancia
     */
    public static UtilCatalogosATS crearInstancia() {
        return new UtilCatalogosATS();
    }

    /**
     * <p>Conceptos de retención en la fuente vigentes a la fecha de registro contable o, sin ella, en el período
     * (el semestre que termina en el mes, si es microempresa).</p>
     *
     * @param mes                 mes del período (1-12)
     * @param anio                año del período
     * @param esMicroEmpresa      "SI" si el anexo es semestral de microempresa
     * @param fechaSeleccContable fecha de registro contable del comprobante, puede ser null
     * @return código → {descripción, porcentaje (null si lo ingresa el usuario), "S" si el porcentaje es editable}
     */
    public Map<String, String[]> obtenerRentenciones(int mes, int anio, String esMicroEmpresa, Date fechaSeleccContable) {
        LocalDate[] rango = fechaSeleccContable != null
                ? new LocalDate[] {aLocalDate(fechaSeleccContable), aLocalDate(fechaSeleccContable)}
                : rangoPeriodo(mes, anio, esMicroEmpresa);
        Map<String, String[]> retenciones = new LinkedHashMap<>();
        for (String[] fila : ConexionBD.consultar("SELECT codigo, descripcion, porcentaje, editable FROM concepto_retencion WHERE"
                + VIGENTE + "ORDER BY codigo, fecha_desde NULLS FIRST", rango[1], rango[0])) {
            retenciones.put(fila[0], new String[] {fila[1], fila[2], fila[3]});
        }
        return retenciones;
    }

    /**
     * <p>Descripción del concepto de retención en el período del anexo.</p>
     *
     * @param codRetAir código del concepto
     * @param mes       mes del período ("01"-"12")
     * @param anio      año del período
     * @param micro     "SI" si el anexo es semestral de microempresa
     * @return la descripción, o null si el concepto no existe en el período
     */
    public String obtenerDescripcionRetencion(String codRetAir, String mes, String anio, String micro) {
        LocalDate[] rango = rangoPeriodo(Integer.parseInt(mes), Integer.parseInt(anio), micro);
        List<String[]> filas = ConexionBD.consultar("SELECT descripcion FROM concepto_retencion WHERE codigo = ? AND"
                + VIGENTE + "ORDER BY fecha_desde DESC NULLS LAST", codRetAir, rango[1], rango[0]);
        return filas.isEmpty() ? null : filas.get(0)[0];
    }

    /**
     * <p>Retención de dividendos a personas naturales según la tabla progresiva vigente a la fecha de registro.</p>
     *
     * @param baseImponible  dividendo pagado
     * @param fechaRegistro  fecha de registro del comprobante
     * @return "fraccionBasica", "impuestoFraccionBasica", "porcentajeRetencion" (sobre el excedente) y
     *         "valorRetenido"; vacío si no hay tabla vigente a esa fecha
     */
    public Map<String, BigDecimal> obtenerRetencionDividendosPorBaseImponible(BigDecimal baseImponible, Date fechaRegistro) {
        LocalDate fecha = aLocalDate(fechaRegistro);
        Map<String, BigDecimal> retencion = new LinkedHashMap<>();
        List<String[]> filas = ConexionBD.consultar("SELECT fraccion_basica, impuesto_fraccion_basica, porcentaje FROM retencion_dividendos"
                + " WHERE fraccion_basica <= ? AND (exceso_hasta IS NULL OR exceso_hasta >= ?) AND" + VIGENTE
                + "ORDER BY fraccion_basica DESC", baseImponible, baseImponible, fecha, fecha);
        if (!filas.isEmpty()) {
            BigDecimal fraccionBasica = new BigDecimal(filas.get(0)[0]);
            BigDecimal impuestoFraccionBasica = new BigDecimal(filas.get(0)[1]);
            BigDecimal porcentaje = new BigDecimal(filas.get(0)[2]);
            retencion.put("fraccionBasica", fraccionBasica);
            retencion.put("impuestoFraccionBasica", impuestoFraccionBasica);
            retencion.put("porcentajeRetencion", porcentaje);
            retencion.put("valorRetenido", impuestoFraccionBasica.add(baseImponible.subtract(fraccionBasica)
                    .multiply(porcentaje).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)));
        }
        return retencion;
    }

    /**
     * <p>Tipos de régimen fiscal del exterior.</p>
     *
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposDeRegimenFiscalDelExterior() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM regimen_fiscal_exterior ORDER BY codigo");
    }

    /**
     * <p>Paraísos fiscales vigentes a la fecha declarada.</p>
     *
     * @param fechaDeclarada fecha del período declarado
     * @return código del paraíso fiscal → {código del país → nombre}
     */
    public Map<Integer, Map<String, String>> obtenerParaisosFiscalesPorFechaDeclarada(org.joda.time.LocalDate fechaDeclarada) {
        LocalDate fecha = LocalDate.of(fechaDeclarada.getYear(), fechaDeclarada.getMonthOfYear(), fechaDeclarada.getDayOfMonth());
        Map<Integer, Map<String, String>> paraisos = new TreeMap<>();
        for (String[] fila : ConexionBD.consultar("SELECT codigo, codigo_pais, nombre FROM paraiso_fiscal WHERE" + VIGENTE
                + "ORDER BY codigo", fecha, fecha)) {
            paraisos.computeIfAbsent(Integer.valueOf(fila[0]), codigo -> new LinkedHashMap<>()).put(fila[1], fila[2]);
        }
        return paraisos;
    }

    /**
     * <p>Tipos de identificación del cliente de ventas.</p>
     *
     * @return código del XML (tpIdCliente) → descripción
     */
    public Map<String, String> obtenerTiposIdentificacionVenta() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_identificacion WHERE transaccion = 'VENTA' ORDER BY codigo");
    }

    /**
     * <p>Tipos de contribuyente (persona natural o sociedad) de un cliente o proveedor.</p>
     *
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposContribuyente() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_contribuyente ORDER BY codigo");
    }

    /**
     * <p>Tipos de comprobante de venta que admite el tipo de identificación del cliente, vigentes en el mes declarado.</p>
     *
     * @param codigoIdentificacion código del XML del tipo de identificación del cliente (tpIdCliente)
     * @param fechaDeclarada fecha del período declarado
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposComprobanteVenta(String codigoIdentificacion, org.joda.time.LocalDate fechaDeclarada) {
        LocalDate[] rango = rangoPeriodo(fechaDeclarada.getMonthOfYear(), fechaDeclarada.getYear(), null);
        return ConexionBD.consultarMapa("SELECT c.codigo, c.descripcion FROM tipo_comprobante c JOIN comprobante_identificacion i"
                + " ON i.codigo_comprobante = c.codigo WHERE i.codigo_identificacion = ? AND" + VIGENTE + "ORDER BY c.codigo",
                codigoIdentificacion, rango[1], rango[0]);
    }

    /**
     * <p>Tipos de comprobante que se pueden anular, vigentes en el mes declarado.</p>
     *
     * @param fechaDeclarada fecha del período declarado
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposComprobanteAnulados(org.joda.time.LocalDate fechaDeclarada) {
        LocalDate[] rango = rangoPeriodo(fechaDeclarada.getMonthOfYear(), fechaDeclarada.getYear(), null);
        return ConexionBD.consultarMapa("SELECT c.codigo, c.descripcion FROM tipo_comprobante c JOIN comprobante_anulable a"
                + " ON a.codigo_comprobante = c.codigo WHERE" + VIGENTE + "ORDER BY c.codigo", rango[1], rango[0]);
    }

    /**
     * <p>Descripción de un tipo de comprobante.</p>
     *
     * @param codigo código del tipo de comprobante
     * @return la descripción, o null si el código no existe
     */
    public String obtenerDescripcionTipoComprobante(String codigo) {
        List<String[]> filas = ConexionBD.consultar("SELECT descripcion FROM tipo_comprobante WHERE codigo = ?", codigo);
        return filas.isEmpty() ? null : filas.get(0)[0];
    }

    /**
     * <p>Compensaciones de IVA en ventas vigentes en el mes declarado.</p>
     *
     * @param fechaDeclarada fecha del período declarado
     * @return código → {descripción, porcentaje}
     */
    public Map<String, String[]> obtenerCompensaciones(org.joda.time.LocalDate fechaDeclarada) {
        LocalDate[] rango = rangoPeriodo(fechaDeclarada.getMonthOfYear(), fechaDeclarada.getYear(), null);
        Map<String, String[]> compensaciones = new LinkedHashMap<>();
        for (String[] fila : ConexionBD.consultar("SELECT codigo, descripcion, porcentaje FROM compensacion WHERE" + VIGENTE
                + "ORDER BY codigo", rango[1], rango[0])) {
            compensaciones.put(fila[0], new String[] {fila[1], fila[2]});
        }
        return compensaciones;
    }

    /**
     * <p>Tipos de identificación del proveedor de compras y reembolsos.</p>
     *
     * @return letra con la que se guarda (R, C, P) → descripción
     */
    public Map<String, String> obtenerTiposIdentificacionCompra() {
        return ConexionBD.consultarMapa("SELECT letra, descripcion FROM tipo_identificacion WHERE transaccion = 'COMPRA' ORDER BY codigo");
    }

    /**
     * <p>Sustentos tributarios vigentes en el período; con tipo de identificación, solo los que tienen algún
     * comprobante que ese proveedor puede emitir.</p>
     *
     * @param mes                mes del período (1-12)
     * @param anio               año del período
     * @param micro              "SI" si el anexo es semestral de microempresa
     * @param tipoIdentificacion letra del tipo de identificación del proveedor, o null para todos
     * @return código → descripción
     */
    public Map<String, String> obtenerSustentosTributarios(int mes, int anio, String micro, String tipoIdentificacion) {
        LocalDate[] rango = rangoPeriodo(mes, anio, micro);
        String sql = "SELECT codigo, descripcion FROM sustento_tributario WHERE" + VIGENTE;
        if (tipoIdentificacion == null) {
            return ConexionBD.consultarMapa(sql + "ORDER BY codigo", rango[1], rango[0]);
        }
        return ConexionBD.consultarMapa(sql + "AND codigo IN (SELECT cs.codigo_sustento FROM comprobante_sustento cs"
                + " JOIN comprobante_identificacion ci ON ci.codigo_comprobante = cs.codigo_comprobante"
                + " JOIN tipo_identificacion t ON t.codigo = ci.codigo_identificacion WHERE t.letra = ?) ORDER BY codigo",
                rango[1], rango[0], tipoIdentificacion);
    }

    /**
     * <p>Tipos de comprobante de compra que respaldan el sustento y que el proveedor puede emitir, vigentes en el
     * período.</p>
     *
     * @param codigoSustento     código del sustento tributario, o null para cualquiera
     * @param tipoIdentificacion letra del tipo de identificación del proveedor, o null para cualquiera
     * @param mes                mes del período (1-12)
     * @param anio               año del período
     * @param micro              "SI" si el anexo es semestral de microempresa
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposComprobanteCompra(String codigoSustento, String tipoIdentificacion, int mes, int anio, String micro) {
        LocalDate[] rango = rangoPeriodo(mes, anio, micro);
        List<Object> parametros = new ArrayList<>(List.of(rango[1], rango[0]));
        String sql = "SELECT codigo, descripcion FROM tipo_comprobante WHERE" + VIGENTE
                + "AND codigo IN (SELECT codigo_comprobante FROM comprobante_sustento)";
        if (codigoSustento != null) {
            sql += " AND codigo IN (SELECT codigo_comprobante FROM comprobante_sustento WHERE codigo_sustento = ?)";
            parametros.add(codigoSustento);
        }
        if (tipoIdentificacion != null) {
            sql += " AND codigo IN (SELECT ci.codigo_comprobante FROM comprobante_identificacion ci JOIN tipo_identificacion t"
                    + " ON t.codigo = ci.codigo_identificacion WHERE t.letra = ?)";
            parametros.add(tipoIdentificacion);
        }
        return ConexionBD.consultarMapa(sql + " ORDER BY codigo", parametros.toArray());
    }

    /**
     * <p>Tipos de comprobante que puede emitir un proveedor (de compras) con ese tipo de identificación.</p>
     *
     * @param tipoIdentificacion letra del tipo de identificación del proveedor, o null para cualquiera
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposComprobantePorIdentificacion(String tipoIdentificacion) {
        String sql = "SELECT codigo, descripcion FROM tipo_comprobante WHERE codigo IN (SELECT ci.codigo_comprobante"
                + " FROM comprobante_identificacion ci JOIN tipo_identificacion t ON t.codigo = ci.codigo_identificacion"
                + " WHERE t.transaccion = 'COMPRA'" + (tipoIdentificacion != null ? " AND t.letra = ?" : "") + ") ORDER BY codigo";
        return tipoIdentificacion != null ? ConexionBD.consultarMapa(sql, tipoIdentificacion) : ConexionBD.consultarMapa(sql);
    }

    /**
     * <p>Tipos de comprobante que puede modificar una nota de crédito o de débito de compra, vigentes en el
     * período.</p>
     *
     * @param mes   mes del período (1-12)
     * @param anio  año del período
     * @param micro "SI" si el anexo es semestral de microempresa
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposComprobanteModificado(int mes, int anio, String micro) {
        LocalDate[] rango = rangoPeriodo(mes, anio, micro);
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_comprobante WHERE" + VIGENTE
                + "AND codigo IN (SELECT codigo_comprobante FROM comprobante_modificable) ORDER BY codigo", rango[1], rango[0]);
    }

    /**
     * <p>Descripción de un sustento tributario.</p>
     *
     * @param codigo código del sustento
     * @return la descripción, o null si el código no existe
     */
    public String obtenerDescripcionSustento(String codigo) {
        List<String[]> filas = ConexionBD.consultar("SELECT descripcion FROM sustento_tributario WHERE codigo = ?", codigo);
        return filas.isEmpty() ? null : filas.get(0)[0];
    }

    /**
     * <p>Formas de pago vigentes en el mes declarado.</p>
     *
     * @param fechaDeclarada fecha del período declarado
     * @return código → descripción
     */
    public Map<String, String> obtenerFormasPago(org.joda.time.LocalDate fechaDeclarada) {
        LocalDate[] rango = rangoPeriodo(fechaDeclarada.getMonthOfYear(), fechaDeclarada.getYear(), null);
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM forma_pago WHERE" + VIGENTE + "ORDER BY codigo",
                rango[1], rango[0]);
    }

    /**
     * <p>Tipos de identificación del cliente de las exportaciones.</p>
     *
     * @return código del XML (tpIdClienteEx) → descripción
     */
    public Map<String, String> obtenerTiposIdentificacionExportacion() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_identificacion WHERE transaccion = 'EXPORT' ORDER BY codigo");
    }

    /**
     * <p>Tipos de identificación del establecimiento del recap (los mismos del proveedor).</p>
     *
     * @return código del XML (tpIdRecap) → descripción
     */
    public Map<String, String> obtenerTiposIdentificacionRecap() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_identificacion WHERE transaccion = 'COMPRA' ORDER BY codigo");
    }

    /**
     * <p>Tipos del comprobante local de una exportación, vigentes en el mes declarado.</p>
     *
     * @param fechaDeclarada fecha del período declarado
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposComprobanteExportacion(org.joda.time.LocalDate fechaDeclarada) {
        LocalDate[] rango = rangoPeriodo(fechaDeclarada.getMonthOfYear(), fechaDeclarada.getYear(), null);
        return ConexionBD.consultarMapa("SELECT c.codigo, c.descripcion FROM tipo_comprobante c JOIN comprobante_exportacion e"
                + " ON e.codigo_comprobante = c.codigo WHERE" + VIGENTE + "ORDER BY c.codigo", rango[1], rango[0]);
    }

    /**
     * <p>Tipos de comprobante del recap (el recap y sus notas de crédito y débito).</p>
     *
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposComprobanteRecap() {
        return ConexionBD.consultarMapa("SELECT c.codigo, c.descripcion FROM tipo_comprobante c JOIN comprobante_recap r"
                + " ON r.codigo_comprobante = c.codigo ORDER BY c.codigo");
    }

    /**
     * <p>Tarjetas de crédito del recap.</p>
     *
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposTarjeta() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_tarjeta ORDER BY codigo");
    }

    /**
     * <p>Tipos de exportación (con refrendo, sin refrendo, servicios u otros ingresos).</p>
     *
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposExportacion() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_exportacion ORDER BY codigo");
    }

    /**
     * <p>Distritos aduaneros del refrendo.</p>
     *
     * @return código → descripción
     */
    public Map<String, String> obtenerDistritosAduaneros() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM distrito_aduanero ORDER BY codigo");
    }

    /**
     * <p>Regímenes aduaneros de exportación del refrendo.</p>
     *
     * @param ecuapass true para los del sistema ECUAPASS, false para los anteriores
     * @return código → descripción
     */
    public Map<String, String> obtenerRegimenesAduaneros(boolean ecuapass) {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM regimen_aduanero WHERE ecuapass = ? ORDER BY codigo", ecuapass);
    }

    /**
     * <p>Tipos de ingreso del exterior (exportación de servicios u otros ingresos).</p>
     *
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposIngresoExterior() {
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_ingreso_exterior ORDER BY codigo");
    }

    /**
     * <p>Tipos de fondo o fideicomiso vigentes en el mes declarado.</p>
     *
     * @param fechaDeclarada fecha del período declarado
     * @return código → descripción
     */
    public Map<String, String> obtenerTiposFideicomiso(org.joda.time.LocalDate fechaDeclarada) {
        LocalDate[] rango = rangoPeriodo(fechaDeclarada.getMonthOfYear(), fechaDeclarada.getYear(), null);
        return ConexionBD.consultarMapa("SELECT codigo, descripcion FROM tipo_fideicomiso WHERE" + VIGENTE + "ORDER BY codigo",
                rango[1], rango[0]);
    }

    /**
     * <p>Primer y último día del período: el mes, o el semestre que termina en el mes si es microempresa ("SI").</p>
     */
    private static LocalDate[] rangoPeriodo(int mes, int anio, String micro) {
        LocalDate fin = LocalDate.of(anio, mes, 1).plusMonths(1).minusDays(1);
        LocalDate inicio = LocalDate.of(anio, mes, 1).minusMonths("SI".equals(micro) ? 5 : 0);
        return new LocalDate[] {inicio, fin};
    }

    private static LocalDate aLocalDate(Date fecha) {
        return fecha instanceof java.sql.Date ? ((java.sql.Date) fecha).toLocalDate()
                : fecha.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
