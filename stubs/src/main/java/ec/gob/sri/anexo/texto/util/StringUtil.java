/* Stand-in for SRI's annex-validation library (not available): ec.gob.sri.anexo.texto.util.StringUtil, text helpers
   (written from the callers in this project). */
package ec.gob.sri.anexo.texto.util;

/**
 * <p>Utilidades de texto.</p>
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * <p>Indica si el texto es nulo, vacío o solo espacios.</p>
     *
     * @param texto texto a revisar
     * @return true si es null o solo tiene espacios
     */
    public static boolean isNullOrEmpty(String texto) {
        return texto == null || texto.trim().isEmpty();
    }
}
