package ec.gob.sri.dimm.ats.modelo.catalogos;

import java.util.Map;

/**
 * <p>Conceptos de retención en la fuente (código SRI y descripción) del impuesto único al banano, que se calculan
 * por número de cajas y precio por caja.</p>
 */
public final class ConceptosRetencionBanano {

    /**
     * <p>Conceptos del impuesto único al banano, desde marzo 2015.</p>
     */
    public static final Map<String, String> RETENCIONES_EXPORTADORES_BANANEROS_DESDE_MARZO_2015 = Map.of(
            "338", "Compra local de banano a productor",
            "339", "Liquidación impuesto único a la venta local de banano de producción propia",
            "340", "Impuesto único a la exportación de banano de producción propia - componente 1",
            "341", "Impuesto único a la exportación de banano de producción propia - componente 2",
            "342", "Impuesto único a la exportación de banano producido por terceros");

    private ConceptosRetencionBanano() {
    }
}
