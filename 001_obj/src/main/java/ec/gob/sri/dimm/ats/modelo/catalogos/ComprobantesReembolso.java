package ec.gob.sri.dimm.ats.modelo.catalogos;

import java.util.Map;

/**
 * <p>Tipos de comprobante (código SRI y descripción) relacionados con los reembolsos de gastos.</p>
 */
public final class ComprobantesReembolso {

    /**
     * <p>Comprobantes de compra que pueden llevar reembolsos, de enero 2013 a febrero 2015.</p>
     */
    public static final Map<String, String> comprobantesConReembolso_2013_FEB_2015 = Map.of(
            "41", "Comprobante de venta emitido por reembolso");

    /**
     * <p>Comprobantes de compra que pueden llevar reembolsos, desde marzo 2015.</p>
     */
    public static final Map<String, String> comprobantesConReembolso_DESDE_MAR_2015 = Map.of(
            "41", "Comprobante de venta emitido por reembolso",
            "47", "Nota de crédito por reembolso emitida por intermediario",
            "48", "Nota de débito por reembolso emitida por intermediario");

    /**
     * <p>Comprobantes de reembolso cuyas bases se restan del total de reembolsos (notas de crédito).</p>
     */
    public static final Map<String, String> codigosComprobantesReembolsoResta = Map.of(
            "04", "Nota de crédito",
            "47", "Nota de crédito por reembolso emitida por intermediario");

    private ComprobantesReembolso() {
    }
}
