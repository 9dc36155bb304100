package ec.gob.sri.dimm.ats.modelo.catalogos;

import java.util.Map;

/**
 * <p>Conceptos de retención en la fuente (código SRI y descripción) por dividendos, que piden la fecha de pago,
 * el impuesto a la renta de la sociedad y el año de las utilidades.</p>
 */
public final class Dividendos {

    /**
     * <p>Dividendos distribuidos a personas naturales, de enero 2013 a febrero 2015.</p>
     */
    public static final Map<String, String> RETENCIONES_CON_DIVIDENDOS_NATURALES_2013_FEB_2015 = Map.of(
            "345", "Dividendos distribuidos a personas naturales residentes");

    /**
     * <p>Dividendos distribuidos, desde marzo 2015.</p>
     */
    public static final Map<String, String> RETENCIONES_CON_DIVIDENDOS_DESDE_MARZO_2015 = Map.of(
            "326", "Dividendos distribuidos que correspondan al impuesto a la renta único establecido en el art. 27 de la LRTI",
            "327", "Dividendos distribuidos a personas naturales residentes",
            "328", "Dividendos distribuidos a sociedades residentes",
            "329", "Dividendos distribuidos a fideicomisos residentes",
            "330", "Dividendos gravados distribuidos en acciones (reinversión de utilidades sin derecho a reducción tarifa IR)",
            "331", "Dividendos exentos distribuidos en acciones (reinversión de utilidades con derecho a reducción tarifa IR)");

    private Dividendos() {
    }
}
