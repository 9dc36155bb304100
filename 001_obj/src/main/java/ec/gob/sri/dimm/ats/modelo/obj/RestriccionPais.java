/*
 * Marks a country code as excluded for a Periodo: esExcluido looks up the code among the
 * constants, maps its period identifier to the matching date field on that Periodo, and passes
 * that date to periodo.isAnexoEnPeriodoHasta.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import org.joda.time.LocalDate;

public enum RestriccionPais {
    PANAMA("118", "AGOSTO_2025"),
    ANDORRA("233", "JUNIO_2025"),
    EMIRATOS("333", "NOVIEMBRE_2025");

    private final String codigo;
    private final String identificadorPeriodo;

    private RestriccionPais(String codigo, String identificadorPeriodo) {
        this.codigo = codigo;
        this.identificadorPeriodo = identificadorPeriodo;
    }

    /**
     * Returns true at the first matching constant whose date check passes; an unlisted or null
     * code falls through to false.
     */
    public static boolean esExcluido(String codigoPais, Periodo periodo) {
        for (RestriccionPais restriccion : values()) {
            if (restriccion.codigo.equals(codigoPais)) {
                LocalDate fechaLimite = obtenerFechaDesdePeriodo(restriccion.identificadorPeriodo, periodo);
                if (fechaLimite != null && periodo.isAnexoEnPeriodoHasta(fechaLimite)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An unrecognised identifier yields null, which esExcluido treats as not excluded.
     */
    private static LocalDate obtenerFechaDesdePeriodo(String identificador, Periodo periodo) {
        if ("JUNIO_2025".equals(identificador)) {
            return periodo.junio2025;
        }
        if ("AGOSTO_2025".equals(identificador)) {
            return periodo.agosto2025;
        }
        if ("NOVIEMBRE_2025".equals(identificador)) {
            return periodo.noviembre2025;
        }
        return null;
    }
}
