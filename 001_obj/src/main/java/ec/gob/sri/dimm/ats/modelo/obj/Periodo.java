package ec.gob.sri.dimm.ats.modelo.obj;

import java.io.Serializable;
import java.math.BigDecimal;

import org.joda.time.LocalDate;

/**
 * <p>Periodo (año y mes) declarado en el anexo y las comprobaciones de rango de fechas de las que dependen las
 * pantallas y reglas. "Desde X" incluye el mes X; "Hasta X" también.</p>
 */
public class Periodo implements Serializable {

    private static final long serialVersionUID = -2214781990348872710L;

    /**
     * Package-private date constants; none of the range checks in this class read them.
     */
    static final LocalDate junio2025 = new LocalDate(2025, 6, 1);
    static final LocalDate agosto2025 = new LocalDate(2025, 8, 1);
    static final LocalDate noviembre2025 = new LocalDate(2025, 11, 1);

    private static final BigDecimal IVA_12 = new BigDecimal("12");
    private static final BigDecimal IVA_14 = new BigDecimal("14");
    private static final BigDecimal IVA_15 = new BigDecimal("15");

    private final int anio;

    private final int mes;

    /**
     * <p>Creador de la clase</p>
     *
     * @param anio año declarado
     * @param mes mes declarado (1 a 12)
     */
    public Periodo(int anio, int mes) {
        this.anio = anio;
        this.mes = mes;
    }

    public int getAnio() {
        return anio;
    }

    public int getMes() {
        return mes;
    }

    /**
     * @return el primer día del mes declarado
     */
    public LocalDate getFechaDeclarada() {
        // Joda rejects a mes outside 1 to 12 here, while the numeric range checks below just
        // compare whatever mes holds.
        return new LocalDate(anio, mes, 1);
    }

    /**
     * <p>Tarifa de IVA distinta de 0% vigente en el periodo: 14% de junio 2016 a mayo 2017, 15% desde abril 2024,
     * 12% en los demás.</p>
     *
     * @return la tarifa en porcentaje
     */
    public BigDecimal getTarifaIva() {
        // The ranges do not overlap, so the order of the checks does not change the result. April
        // 2024 gives 202404 >= 202404, so 15%. May 2017 gives 201705 <= 201705, so still 14%. June
        // 2017 falls through to 12%.
        if (desde(2024, 4)) {
            return IVA_15;
        }
        if (desde(2016, 6) && hasta(2017, 5)) {
            return IVA_14;
        }
        return IVA_12;
    }

    /**
     * Encodes the period as yyyymm so that periods compare as plain integers; March 2015 is
     * 201503. The ordering holds only because mes stays below 100.
     */
    private int valor() {
        return anio * 100 + mes;
    }

    /**
     * Inclusive lower bound: the named month itself counts as "desde".
     */
    private boolean desde(int anioDesde, int mesDesde) {
        return valor() >= anioDesde * 100 + mesDesde;
    }

    /**
     * Inclusive upper bound: the named month itself counts as "hasta".
     */
    private boolean hasta(int anioHasta, int mesHasta) {
        return valor() <= anioHasta * 100 + mesHasta;
    }

    /**
     * @param fecha fecha límite
     * @return true si el mes declarado es anterior o igual al mes de la fecha
     */
    public boolean isAnexoEnPeriodoHasta(LocalDate fecha) {
        // Only the year and month of fecha are used. Any day in the declared month gives true, and
        // so does any day of a later month.
        return hasta(fecha.getYear(), fecha.getMonthOfYear());
    }

    public boolean isPeriodoAnteriorA2013() {
        // Exact complement of isPeriodoDesdeEnero2013, so every period is in one of the two.
        return !desde(2013, 1);
    }

    public boolean isPeriodoDesdeEnero2013() {
        return desde(2013, 1);
    }

    public boolean isPeridoDeAnexoDesdeEnero2013aFebrero2015() {
        return desde(2013, 1) && hasta(2015, 2);
    }

    public boolean isPeriodoDeAnexoDesdeMarzo2015() {
        return desde(2015, 3);
    }

    /**
     * <p>Los rangos se derivan del año y mes: las pantallas enlazan en los dos sentidos la visibilidad o habilitación
     * de sus controles a estas propiedades, y lo que el control devuelve se ignora.</p>
     */
    public void setPeridoDeAnexoDesdeEnero2013aFebrero2015(boolean valor) {
    }

    public void setPeriodoDeAnexoDesdeMarzo2015(boolean valor) {
    }

    public void setPeriodoDesdeEnero2013(boolean valor) {
    }

    public void setPeriodoDeAnexoDesdeJunio2015(boolean valor) {
    }

    public void setAnexoEnPeriodoDesdeEnero2016(boolean valor) {
    }

    public void setAnexoEnPeriodoHastaAbril2016(boolean valor) {
    }

    public void setAnexoEnPeriodoDesdeMarzo2015HastaAbril2016(boolean valor) {
    }

    public void setAnexoEnPeriodoDesdeMayo2016(boolean valor) {
    }

    public void setAnexoEnPeriodoDesdeJunio2016(boolean valor) {
    }

    public boolean isPeriodoDesdeMarzo2015AJulio2015() {
        return desde(2015, 3) && hasta(2015, 7);
    }

    public boolean isPeriodoDeAnexoDesdeJunio2015() {
        return desde(2015, 6);
    }

    public boolean isAnexoEnPeriodoDesdeEnero2016() {
        return desde(2016, 1);
    }

    public boolean isAnexoEnPeriodoHastaAbril2016() {
        return hasta(2016, 4);
    }

    public boolean isAnexoEnPeriodoDesdeMarzo2015HastaAbril2016() {
        return desde(2015, 3) && hasta(2016, 4);
    }

    public boolean isAnexoEnPeriodoDesdeMayo2016() {
        return desde(2016, 5);
    }

    public boolean isAnexoEnPeriodoHastaMayo2016() {
        return hasta(2016, 5);
    }

    public boolean isAnexoEnPeriodoHastaJunio2016() {
        return hasta(2016, 6);
    }

    public boolean isAnexoEnPeriodoDesdeJunio2016() {
        return desde(2016, 6);
    }

    public boolean isAnexoEnPeriodoHastaSeptiembre2016() {
        return hasta(2016, 9);
    }

    public boolean isPeriodoDesdeEnero2018() {
        return desde(2018, 1);
    }

    public boolean isPeriodoHastaDiciembre2019() {
        return hasta(2019, 12);
    }
}
