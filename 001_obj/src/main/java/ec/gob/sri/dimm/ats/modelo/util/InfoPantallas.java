package ec.gob.sri.dimm.ats.modelo.util;

/**
 * <p>Claves del contexto de validación que indican la pantalla o el dato que se valida.</p>
 */
public enum InfoPantallas {

    /** <p>Código del concepto de retención que se edita.</p> */
    AIR_ACTUAL,
    /** <p>Códigos de los conceptos de retención ya registrados.</p> */
    AIR_EXISTENTES,
    /** <p>Página del comprobante de la compra.</p> */
    COMPRA_COMPROBANTE,
    /** <p>Página del pago local o al exterior de la compra.</p> */
    COMPRA_PAGO_LOCAL,
    /** <p>Página del refrendo de la exportación.</p> */
    EXPORTACIONES_REFRENDO,
    /** <p>Página de la información del establecimiento del recap.</p> */
    RECAP_INFORMACION_ESTABLECIMIENTO,
    /** <p>Página del pago local o al exterior del recap.</p> */
    RECAP_PAGO_LOCAL
}
