package ec.gob.sri.dimm.ats.modelo.util;

import java.math.BigDecimal;

/**
 * <p>Valores fijos usados por las validaciones del anexo.</p>
 */
public final class Constantes {

    /**
     * <p>Monto desde el que se exigen formas de pago (hasta 2023).</p>
     */
    public static final BigDecimal MIL = new BigDecimal("1000");

    /**
     * <p>Monto desde el que se exigen formas de pago (desde 2024).</p>
     */
    public static final BigDecimal QUINIENTOS = new BigDecimal("500");

    /**
     * <p>Porcentaje máximo.</p>
     */
    public static final BigDecimal CIEN = new BigDecimal("100");

    /**
     * <p>Diferencia, en más o en menos, que se acepta como advertencia entre un valor ingresado y el calculado.</p>
     */
    public static final BigDecimal MARGEN_ERROR = new BigDecimal("1.00");

    /**
     * <p>Expresión regular de un valor monetario: hasta 12 enteros y, opcionalmente, 2 decimales.</p>
     */
    public static final String DECIMAL = "^((0{1})|(([1-9]{1}))([0-9]{0,11}))(\\.[0-9]{2})?$";

    private Constantes() {
    }
}
