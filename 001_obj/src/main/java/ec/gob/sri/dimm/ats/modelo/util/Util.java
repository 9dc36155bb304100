package ec.gob.sri.dimm.ats.modelo.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

/**
 * <p>Utilidades de archivos y de cálculo de valores del anexo.</p>
 */
public final class Util {

    private Util() {
    }

    /**
     * <p>Devuelve la ruta absoluta de una carpeta bajo el directorio del DIMM (propiedad <code>dimm.home</code>),
     * creándola si no existe.</p>
     *
     * @param subruta carpeta relativa al directorio del DIMM
     * @return ruta absoluta de la carpeta
     */
    public static String obtenerRutaBajoDimmHome(String subruta) {
        // When dimm.home is unset, the folder is DIMM under the user's home directory.
        String dimmHome = System.getProperty("dimm.home", new File(System.getProperty("user.home"), "DIMM").getPath());
        File directorio = new File(dimmHome, subruta);
        // Also creates any missing parent folders; a folder that already exists is left as it is.
        directorio.mkdirs();
        return directorio.getAbsolutePath();
    }

    /**
     * <p>Mueve un archivo a una carpeta con el nombre indicado, reemplazando el que ya exista.</p>
     *
     * @param dirDestino carpeta destino
     * @param nombreArchivo nombre del archivo destino
     * @param origen archivo a mover
     * @throws IOException si no se puede mover
     */
    public static void moveFile(String dirDestino, String nombreArchivo, File origen) throws IOException {
        // An existing file with that name in dirDestino is overwritten.
        Files.move(origen.toPath(), new File(dirDestino, nombreArchivo).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * <p>Escribe un texto (UTF-8) en un archivo de la carpeta indicada, reemplazando su contenido.</p>
     *
     * @param dir carpeta
     * @param nombreArchivo nombre del archivo
     * @param contenido texto a escribir
     * @return el archivo escrito
     * @throws FileNotFoundException si no se puede crear el archivo
     */
    public static File guardarArchivo(String dir, String nombreArchivo, String contenido) throws FileNotFoundException {
        File archivo = new File(dir, nombreArchivo);
        // FileOutputStream truncates an existing file, so the old content is fully replaced.
        try (OutputStream os = new FileOutputStream(archivo)) {
            os.write(contenido.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return archivo;
    }

    /**
     * <p>Suma valores decimales escritos como texto; los vacíos cuentan como cero.</p>
     *
     * @param valores valores a sumar
     * @return la suma
     */
    public static BigDecimal sumarValores(String... valores) {
        BigDecimal suma = BigDecimal.ZERO;
        for (String valor : valores) {
            // Null or blank entries add zero. Text that is not a number throws
            // NumberFormatException.
            suma = suma.add(getBigDecimal(valor));
        }
        return suma;
    }

    /**
     * <p>Convierte un valor decimal escrito como texto; null o vacío es cero.</p>
     *
     * @param valor texto del valor
     * @return el valor
     */
    public static BigDecimal getBigDecimal(String valor) {
        if (valor == null || valor.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        // The text is trimmed first, so " 12.50 " parses. The scale written is kept, so "12.5" and
        // "12.50" differ in scale but compare equal.
        return new BigDecimal(valor.trim());
    }

    /**
     * <p>Indica si un valor difiere del calculado a lo más en el margen dado, en más o en menos.</p>
     *
     * @param calculado valor calculado
     * @param valor valor ingresado
     * @param margen diferencia aceptada
     * @return true si |calculado - valor| &lt;= margen
     */
    public static boolean isMargenErrorMasMenos(BigDecimal calculado, String valor, BigDecimal margen) {
        // compareTo ignores scale. With calculado 12.00, valor "12.01" and margen 0.01 the
        // difference is 0.01, so the result is true.
        return calculado.subtract(getBigDecimal(valor)).abs().compareTo(margen) <= 0;
    }

    /**
     * <p>Calcula el porcentaje de una base, redondeado a dos decimales (mitad hacia arriba).</p>
     *
     * @param base base del cálculo
     * @param porcentaje porcentaje a aplicar
     * @return base * porcentaje / 100
     */
    public static BigDecimal getPorcentaje(BigDecimal base, BigDecimal porcentaje) {
        // Base 10.05 at 12% gives 120.60 / 100 = 1.206, which rounds to 1.21.
        return base.multiply(porcentaje).divide(Constantes.CIEN, 2, RoundingMode.HALF_UP);
    }

    /**
     * <p>Indica si el periodo (año y mes) es igual o posterior al de la fecha de referencia.</p>
     *
     * @param periodo fecha del periodo
     * @param referencia fecha de referencia
     * @return true si el periodo es igual o posterior
     */
    public static boolean isFechaMayorIgualPeriodoMesAnio(Calendar periodo, Calendar referencia) {
        // Months counted from year zero; Calendar.MONTH starts at 0, so March 2015 is 2015*12+2 =
        // 24182. The day and the time are ignored.
        int mesesPeriodo = periodo.get(Calendar.YEAR) * 12 + periodo.get(Calendar.MONTH);
        int mesesReferencia = referencia.get(Calendar.YEAR) * 12 + referencia.get(Calendar.MONTH);
        return mesesPeriodo >= mesesReferencia;
    }
}
