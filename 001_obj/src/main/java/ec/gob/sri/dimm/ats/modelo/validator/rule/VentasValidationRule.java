package ec.gob.sri.dimm.ats.modelo.validator.rule;

import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;

/**
 * <p>Reglas de las ventas.</p>
 */
public final class VentasValidationRule {

    /**
     * <p>Tipo de comprobante nota de crédito.</p>
     */
    private static final String NOTA_DE_CREDITO = "04";

    private VentasValidationRule() {
    }

    /**
     * <p>Indica si el comprobante de venta es una nota de crédito; estas no llevan formas de cobro.</p>
     *
     * @param comprobanteVenta comprobante de venta
     * @return true si el tipo de comprobante es nota de crédito
     */
    public static boolean esNotaDeCreditoEnVentas(ComprobanteVenta comprobanteVenta) {
        return NOTA_DE_CREDITO.equals(comprobanteVenta.getTipoComprobante());
    }
}
