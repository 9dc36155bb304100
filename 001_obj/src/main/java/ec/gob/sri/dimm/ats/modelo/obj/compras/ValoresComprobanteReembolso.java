/*
 * Holds the amounts of a reimbursement receipt as text, so the screen can bind to whatever the
 * user types, while the annotations check each amount against DECIMAL. Every setter fires a change
 * event under its field's name. The four base setters also announce that the derived sum changed,
 * and the non-zero base setter then recomputes the IVA amount unless modificaIva is true. The sum
 * is read through numero, so a half-typed value counts as zero instead of throwing. copiar turns
 * the IVA recomputation off while it copies and restores the previous mode afterwards.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * <p>Valores del comprobante de un reembolso: bases imponibles, IVA e ICE.</p>
 */
public class ValoresComprobanteReembolso extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> {

    private static final long serialVersionUID = -5169043263011738112L;

    /**
     * Event names passed to firePropertyChange. Each one equals its field name, and
     * C_SUMA_BASES_IMPONIBLES_INTERFAZ matches the getter getSumaBasesImponiblesInterfaz rather
     * than a field.
     */
    public static final String C_BASE_IVA_CERO = "baseIvaCero";
    public static final String C_BASE_IVA_NO_CERO_REEMBOLSO = "baseIvaNoCeroReembolso";
    public static final String C_MONTO_IVA_REEMBOLSO = "montoIvaReembolso";
    public static final String C_MONTO_ICE = "montoIce";
    public static final String C_BASE_NO_IVA_REEMB = "baseNoIvaReemb";
    public static final String C_BASE_IMPONIBLE_EXCENTA_IVA = "baseImponibleExcentaIva";
    public static final String C_SUMA_BASES_IMPONIBLES_INTERFAZ = "sumaBasesImponiblesInterfaz";

    private static final String CERO = "0.00";
    /**
     * Suffix added to every Pattern message, so each format error reads as the field label
     * followed by the same rule.
     */
    private static final String FORMATO = " debe ser 12 enteros y 2 decimales";

    @NotNull(message = "Debe ingresar la base Tarifa IVA 0%")
    @Pattern(regexp = DECIMAL, message = "El valor Tarifa IVA 0%" + FORMATO)
    private String baseIvaCero;

    @NotNull(message = "Debe ingresar la base Tarifa IVA diferente 0%")
    @Pattern(regexp = DECIMAL, message = "El valor Tarifa IVA diferente 0%" + FORMATO)
    private String baseIvaNoCeroReembolso;

    @NotNull(message = "Debe ingresar el Monto de IVA")
    @Pattern(regexp = DECIMAL, message = "El valor Monto de IVA" + FORMATO)
    private String montoIvaReembolso;

    @NotNull(message = "Debe ingresar el Monto de ICE")
    @Pattern(regexp = DECIMAL, message = "El valor Monto de ICE" + FORMATO)
    private String montoIce;

    @NotNull(message = "Debe ingresar la base Tarifa No Objeto de IVA")
    @Pattern(regexp = DECIMAL, message = "El valor Tarifa No Objeto de IVA" + FORMATO)
    private String baseNoIvaReemb;

    @NotNull(message = "Debe ingresar la Base Exenta de IVA")
    @Pattern(regexp = DECIMAL, message = "El valor Base Exenta de IVA" + FORMATO)
    private String baseImponibleExcentaIva;

    /** true si el usuario escribió el Monto de IVA; si no, se calcula con la base y la tarifa del periodo */
    private boolean modificaIva;

    /**
     * <p>Pone en cero los valores de un reembolso nuevo.</p>
     */
    @Override
    public void inicializar() {
        // Goes through the setters instead of assigning fields, so listeners get each change and
        // the sum notice. Setting the non-zero base also runs the IVA calculation unless
        // modificaIva is already true.
        setBaseIvaCero(CERO);
        setBaseIvaNoCeroReembolso(CERO);
        setMontoIvaReembolso(CERO);
        setMontoIce(CERO);
        setBaseNoIvaReemb(CERO);
        setBaseImponibleExcentaIva(CERO);
    }

    /**
     * @return la suma de las bases imponibles (0%, diferente de 0%, no objeto y exenta de IVA)
     */
    public BigDecimal getSumaBasesImponibles() {
        // Only the four bases are added; montoIvaReembolso and montoIce stay out. Example: 100.00
        // at 0%, 50.50 not 0%, "abc" no objeto and 0.00 exenta give 150.50.
        return numero(baseIvaCero).add(numero(baseIvaNoCeroReembolso)).add(numero(baseNoIvaReemb)).add(numero(baseImponibleExcentaIva));
    }

    /**
     * <p>El valor escrito, o cero si todavía no es un valor válido (la validación lo indica al usuario).</p>
     */
    private static BigDecimal numero(String valor) {
        // Null is checked first, and any text that does not fully match DECIMAL yields zero
        // instead of reaching the BigDecimal constructor.
        return (valor != null && valor.matches(DECIMAL)) ? new BigDecimal(valor) : BigDecimal.ZERO;
    }

    /**
     * @return la suma de las bases imponibles con dos decimales, para la tabla
     */
    public String getSumaBasesImponiblesInterfaz() {
        // Scale 2 with HALF_UP fixes the display at two decimals; an all-zero sum built from
        // BigDecimal.ZERO shows as "0.00". toPlainString keeps large sums out of exponent
        // notation.
        return getSumaBasesImponibles().setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private void calcularMontoIva() {
        // When modificaIva is true the calculator is not called at all. A null result from
        // Iva.calcularMontoIva leaves the current amount and fires no event.
        String iva = modificaIva ? null : Iva.calcularMontoIva(this, baseIvaNoCeroReembolso);
        if (iva != null) {
            setMontoIvaReembolso(iva);
        }
    }

    /**
     * <p>Copia los valores de otro reembolso.</p>
     *
     * @param otros valores a copiar
     */
    void copiar(ValoresComprobanteReembolso otros) {
        // The flag is saved and forced to true, so copying the non-zero base does not trigger a
        // recalculation. The copied IVA is then set exactly as given, and the saved flag is
        // restored so this object keeps its own mode.
        boolean modifica = this.modificaIva;
        this.modificaIva = true;
        setBaseIvaCero(otros.getBaseIvaCero());
        setBaseIvaNoCeroReembolso(otros.getBaseIvaNoCeroReembolso());
        setMontoIvaReembolso(otros.getMontoIvaReembolso());
        setMontoIce(otros.getMontoIce());
        setBaseNoIvaReemb(otros.getBaseNoIvaReemb());
        setBaseImponibleExcentaIva(otros.getBaseImponibleExcentaIva());
        this.modificaIva = modifica;
    }

    /**
     * <p>Avisa que la suma de bases cambió (se vuelve a leer; no se calcula aquí porque el valor escrito puede no
     * ser un número todavía).</p>
     */
    private void avisarSuma() {
        firePropertyChange(C_SUMA_BASES_IMPONIBLES_INTERFAZ, null, null);
    }

    public void setModificaIva(boolean modificaIva) {
        this.modificaIva = modificaIva;
    }

    public String getBaseIvaCero() {
        return baseIvaCero;
    }

    public void setBaseIvaCero(String baseIvaCero) {
        String oldValue = this.baseIvaCero;
        this.baseIvaCero = baseIvaCero;
        firePropertyChange(C_BASE_IVA_CERO, oldValue, this.baseIvaCero);
        // Notifies the sum after the field event, so a listener that rereads the sum sees the new
        // base.
        avisarSuma();
    }

    public String getBaseIvaNoCeroReembolso() {
        return baseIvaNoCeroReembolso;
    }

    public void setBaseIvaNoCeroReembolso(String baseIvaNoCeroReembolso) {
        String oldValue = this.baseIvaNoCeroReembolso;
        this.baseIvaNoCeroReembolso = baseIvaNoCeroReembolso;
        firePropertyChange(C_BASE_IVA_NO_CERO_REEMBOLSO, oldValue, this.baseIvaNoCeroReembolso);
        // The field event and the sum notice go out before calcularMontoIva, which may fire a
        // second event for montoIvaReembolso derived from this new base.
        avisarSuma();
        calcularMontoIva();
    }

    public String getMontoIvaReembolso() {
        return montoIvaReembolso;
    }

    public void setMontoIvaReembolso(String montoIvaReembolso) {
        String oldValue = this.montoIvaReembolso;
        // No sum notice here, because the IVA amount is not one of the summed bases.
        this.montoIvaReembolso = montoIvaReembolso;
        firePropertyChange(C_MONTO_IVA_REEMBOLSO, oldValue, this.montoIvaReembolso);
    }

    public String getMontoIce() {
        return montoIce;
    }

    public void setMontoIce(String montoIce) {
        String oldValue = this.montoIce;
        this.montoIce = montoIce;
        firePropertyChange(C_MONTO_ICE, oldValue, this.montoIce);
    }

    public String getBaseNoIvaReemb() {
        return baseNoIvaReemb;
    }

    public void setBaseNoIvaReemb(String baseNoIvaReemb) {
        String oldValue = this.baseNoIvaReemb;
        this.baseNoIvaReemb = baseNoIvaReemb;
        firePropertyChange(C_BASE_NO_IVA_REEMB, oldValue, this.baseNoIvaReemb);
        avisarSuma();
    }

    public String getBaseImponibleExcentaIva() {
        return baseImponibleExcentaIva;
    }

    public void setBaseImponibleExcentaIva(String baseImponibleExcentaIva) {
        String oldValue = this.baseImponibleExcentaIva;
        this.baseImponibleExcentaIva = baseImponibleExcentaIva;
        firePropertyChange(C_BASE_IMPONIBLE_EXCENTA_IVA, oldValue, this.baseImponibleExcentaIva);
        avisarSuma();
    }
}
