/*
 * Holds a purchase receipt's bases, IVA, ICE and IVA withholdings as text, plus a list of payment
 * forms. The annotations check each amount against DECIMAL, and validarObjeto adds a rule that
 * spans several fields. Setters fire change events, and only the non-zero base setter recomputes
 * the IVA, which modificaIva can turn off. Sums are recomputed on every read through numero, so
 * text that cannot be parsed counts as zero. crearCopiaEdicion and actualizarInformacion move
 * values between an edited copy and the original. exportarBases and importarBases map the same
 * fields to and from child elements of a purchase detail XML element.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Valores del comprobante de compra: bases imponibles, IVA, ICE, retenciones de IVA y formas de pago.</p>
 */
public class ValoresComprobanteVenta extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<ValoresComprobanteVenta> {

    private static final long serialVersionUID = 7950328315740741653L;

    /**
     * Event names equal to the field names. C_FORMAS_PAGO is used for list events that carry
     * whole-list snapshots.
     */
    public static final String C_BASE_IVA_CERO = "baseIvaCero";
    public static final String C_BASE_IVA_NO_CERO = "baseIvaNoCero";
    public static final String C_MONTO_IVA = "montoIva";
    public static final String C_BASE_NO_IVA = "baseNoIva";
    public static final String C_MONTO_ICE = "montoIce";
    public static final String C_BASE_EXCENTA_IVA = "baseExcentaIva";
    public static final String C_RETENCION_IVA_10 = "retencionIva10";
    public static final String C_RETENCION_IVA_20 = "retencionIva20";
    public static final String C_RETENCION_IVA_BIENES = "retencionIvaBienes";
    public static final String C_RETENCION_IVA_SERVICIOS_50 = "retencionIvaServicios50";
    public static final String C_RETENCION_IVA_SERVICIOS = "retencionIvaServicios";
    public static final String C_RETENCION_IVA_CIEN = "retencionIvaCien";
    public static final String C_RETENCION_NC_IVA = "retencionNCIva";
    public static final String C_FORMAS_PAGO = "formasPago";

    /**
     * Starting value for every amount. It is also the fallback for elements missing from imported
     * XML, and for retencionNCIva on import.
     */
    private static final String CERO = "0.00";
    private static final String FORMATO = " debe ser 12 enteros y 2 decimales";

    @NotNull(message = "Debe ingresar la Base Imponible IVA 0%")
    @Pattern(regexp = DECIMAL, message = "El valor Base Imponible IVA 0%" + FORMATO)
    private String baseIvaCero;

    @NotNull(message = "Debe ingresar la Base Imponible IVA diferente 0%")
    @Pattern(regexp = DECIMAL, message = "El valor Base Imponible IVA diferente 0%" + FORMATO)
    private String baseIvaNoCero;

    @NotNull(message = "Debe ingresar el Monto IVA")
    @Pattern(regexp = DECIMAL, message = "El valor Monto IVA" + FORMATO)
    private String montoIva;

    @NotNull(message = "Debe ingresar la Base Imponible No objeto de IVA")
    @Pattern(regexp = DECIMAL, message = "El valor Base Imponible No objeto de IVA" + FORMATO)
    private String baseNoIva;

    @NotNull(message = "Debe ingresar el Monto ICE")
    @Pattern(regexp = DECIMAL, message = "El valor Monto ICE" + FORMATO)
    private String montoIce;

    @NotNull(message = "Debe ingresar la Base Imponible Exenta de IVA")
    @Pattern(regexp = DECIMAL, message = "El valor Base Imponible Exenta de IVA" + FORMATO)
    private String baseExcentaIva;

    @NotNull(message = "Debe ingresar la Retención IVA 10%")
    @Pattern(regexp = DECIMAL, message = "El valor Retención IVA 10%" + FORMATO)
    private String retencionIva10;

    @NotNull(message = "Debe ingresar la Retención IVA 20%")
    @Pattern(regexp = DECIMAL, message = "El valor Retención IVA 20%" + FORMATO)
    private String retencionIva20;

    @NotNull(message = "Debe ingresar la Retención IVA 30%")
    @Pattern(regexp = DECIMAL, message = "El valor Retención IVA 30%" + FORMATO)
    private String retencionIvaBienes;

    @NotNull(message = "Debe ingresar la Retención IVA 50%")
    @Pattern(regexp = DECIMAL, message = "El valor Retención IVA 50%" + FORMATO)
    private String retencionIvaServicios50;

    @NotNull(message = "Debe ingresar la Retención IVA 70%")
    @Pattern(regexp = DECIMAL, message = "El valor Retención IVA 70%" + FORMATO)
    private String retencionIvaServicios;

    @NotNull(message = "Debe ingresar la Retención IVA 100%")
    @Pattern(regexp = DECIMAL, message = "El valor Retención IVA 100%" + FORMATO)
    private String retencionIvaCien;

    /**
     * Format-checked like the others, but left out of the withholding sum in validarObjeto.
     */
    @NotNull(message = "Debe ingresar la Retención IVA NC")
    @Pattern(regexp = DECIMAL, message = "El valor Retención IVA NC" + FORMATO)
    private String retencionNCIva;

    /** true si el usuario escribió el Monto IVA; si no, se calcula con la base y la tarifa del periodo */
    private boolean modificaIva;

    /**
     * Cache refreshed by calcularSumaBasesImponibles. getSumaBasesImponibles recalculates before
     * returning, so a read through the getter always reflects the current bases.
     */
    private BigDecimal sumaBasesImponibles = BigDecimal.ZERO;

    /**
     * Final list owned by this object; each FormaPago added through agregarFormasPago or copied in
     * actualizarInformacion gets this object as its owner.
     */
    private final List<FormaPago> formasPago = new ArrayList<>();

    /**
     * <p>Pone en cero todos los valores de un comprobante nuevo.</p>
     */
    @Override
    public void inicializar() {
        // Uses setters so every field fires its event. The non-zero base setter may compute
        // montoIva from "0.00" before setMontoIva sets it to "0.00" again.
        setBaseIvaCero(CERO);
        setBaseIvaNoCero(CERO);
        setMontoIva(CERO);
        setBaseNoIva(CERO);
        setMontoIce(CERO);
        setBaseExcentaIva(CERO);
        setRetencionIva10(CERO);
        setRetencionIva20(CERO);
        setRetencionIvaBienes(CERO);
        setRetencionIvaServicios50(CERO);
        setRetencionIvaServicios(CERO);
        setRetencionIvaCien(CERO);
        setRetencionNCIva(CERO);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        // Adds the six percentage withholdings; retencionNCIva is not included. Example: montoIva
        // "12.00" with 30% "3.60" and 70% "8.40" sums to 12.00 and passes, while one cent more
        // fails.
        BigDecimal retenciones = Util.sumarValores(retencionIva10, retencionIva20, retencionIvaBienes, retencionIvaServicios50,
                retencionIvaServicios, retencionIvaCien);
        // compareTo ignores BigDecimal scale, so a sum of 12.0 and a montoIva of 12.00 count as
        // equal. Only this single rule is checked, and its message is the only failure.
        if (retenciones.compareTo(Util.getBigDecimal(montoIva)) > 0) {
            return resultado.fallarValidacion("La suma de las retenciones de IVA no puede ser mayor al Monto IVA");
        }
        return resultado;
    }

    /**
     * <p>Calcula la suma de las bases imponibles (0%, diferente de 0%, no objeto y exenta de IVA).</p>
     */
    public void calcularSumaBasesImponibles() {
        // The same four bases as in the reimbursement; montoIva and montoIce are added only in
        // getTotalSumaFormasPago.
        this.sumaBasesImponibles = numero(baseIvaCero).add(numero(baseIvaNoCero)).add(numero(baseNoIva)).add(numero(baseExcentaIva));
    }

    /**
     * <p>El valor escrito, o cero si todavía no es un valor válido (la validación lo indica al usuario).</p>
     */
    private static BigDecimal numero(String valor) {
        // Null, or text that does not fully match DECIMAL, yields zero instead of reaching the
        // BigDecimal constructor.
        return (valor != null && valor.matches(DECIMAL)) ? new BigDecimal(valor) : BigDecimal.ZERO;
    }

    public BigDecimal getSumaBasesImponibles() {
        // Recomputed on every call, because setters do not refresh the cached field.
        calcularSumaBasesImponibles();
        return sumaBasesImponibles;
    }

    /**
     * @return el total del comprobante (bases, IVA e ICE), que decide si se registran formas de pago
     */
    public BigDecimal getTotalSumaFormasPago() {
        // Example: bases summing to 100.00, montoIva "12.00" and montoIce "abc" give 112.00,
        // because the invalid ICE counts as zero.
        return getSumaBasesImponibles().add(numero(montoIva)).add(numero(montoIce));
    }

    /**
     * <p>Calcula el Monto IVA con la base diferente de 0% y la tarifa del periodo, salvo que el usuario lo haya
     * escrito.</p>
     */
    private void calcularMontoIva() {
        // Skipped while modificaIva is true. A null result from Iva.calcularMontoIva keeps the
        // current montoIva and fires no event.
        String iva = modificaIva ? null : Iva.calcularMontoIva(this, baseIvaNoCero);
        if (iva != null) {
            setMontoIva(iva);
        }
    }

    /**
     * <p>Agrega una forma de pago.</p>
     *
     * @param formaPago forma de pago
     */
    public void agregarFormasPago(FormaPago formaPago) {
        // One copy is taken before the change and another after it, so the event carries two
        // snapshots that later changes to formasPago cannot alter.
        List<FormaPago> anterior = new ArrayList<>(formasPago);
        // The owner is set before adding, so the form is linked to these values as soon as it is
        // in the list.
        formaPago.setPropietario(this);
        formasPago.add(formaPago);
        firePropertyChange(C_FORMAS_PAGO, anterior, new ArrayList<>(formasPago));
    }

    /**
     * <p>Elimina una forma de pago.</p>
     *
     * @param formaPago forma de pago
     */
    public void eliminarFormasPago(FormaPago formaPago) {
        List<FormaPago> anterior = new ArrayList<>(formasPago);
        // remove drops only the first form that is equal by FormaPago equality. With no match the
        // list is unchanged, but the event still fires with two equal snapshots.
        formasPago.remove(formaPago);
        firePropertyChange(C_FORMAS_PAGO, anterior, new ArrayList<>(formasPago));
    }

    /**
     * <p>Crea una copia para editar, con el mismo propietario y copias de las formas de pago</p>
     *
     * @return copia para editar
     */
    @Override
    public ValoresComprobanteVenta crearCopiaEdicion() {
        // The copy gets the same owner. actualizarInformacion leaves modificaIva true on the copy,
        // so it is set back to false, and editing the copy's non-zero base recomputes the IVA.
        ValoresComprobanteVenta copia = new ValoresComprobanteVenta();
        copia.setPropietario(this.propietario);
        copia.actualizarInformacion(this);
        copia.setModificaIva(false);
        return copia;
    }

    /**
     * <p>Actualiza los valores y las formas de pago con los de otra copia</p>
     *
     * @param copiaEdicion valores editados
     */
    @Override
    public void actualizarInformacion(ValoresComprobanteVenta copiaEdicion) {
        // Forcing modificaIva to true keeps setBaseIvaNoCero from replacing the copied IVA. The
        // flag stays true afterwards, so later base edits on this object keep the IVA as it is
        // until setModificaIva(false) is called.
        this.modificaIva = true;
        setBaseIvaCero(copiaEdicion.getBaseIvaCero());
        setBaseIvaNoCero(copiaEdicion.getBaseIvaNoCero());
        setMontoIva(copiaEdicion.getMontoIva());
        setBaseNoIva(copiaEdicion.getBaseNoIva());
        setMontoIce(copiaEdicion.getMontoIce());
        setBaseExcentaIva(copiaEdicion.getBaseExcentaIva());
        setRetencionIva10(copiaEdicion.getRetencionIva10());
        setRetencionIva20(copiaEdicion.getRetencionIva20());
        setRetencionIvaBienes(copiaEdicion.getRetencionIvaBienes());
        setRetencionIvaServicios50(copiaEdicion.getRetencionIvaServicios50());
        setRetencionIvaServicios(copiaEdicion.getRetencionIvaServicios());
        setRetencionIvaCien(copiaEdicion.getRetencionIvaCien());
        setRetencionNCIva(copiaEdicion.getRetencionNCIva());
        // Forms are rebuilt as new FormaPago objects owned by this object, copying only the type
        // and the description, so the two objects never share instances. A single event covers the
        // whole replacement.
        List<FormaPago> anterior = new ArrayList<>(formasPago);
        formasPago.clear();
        for (FormaPago forma : copiaEdicion.getFormasPago()) {
            FormaPago copia = new FormaPago();
            copia.setTipoFormaPago(forma.getTipoFormaPago());
            copia.setDescripcionTipoFormaPago(forma.getDescripcionTipoFormaPago());
            copia.setPropietario(this);
            formasPago.add(copia);
        }
        firePropertyChange(C_FORMAS_PAGO, anterior, new ArrayList<>(formasPago));
    }

    /**
     * <p>Exporta las bases, el IVA, el ICE y las retenciones de IVA como elementos del detalle de compras (la
     * retención de IVA de notas de crédito no tiene elemento en el esquema).</p>
     */
    void exportarBases(Document documento, Element detalle) {
        // Elements are appended in call order, so this sequence is the order they take inside the
        // detail element.
        UtilXml.agregar(documento, detalle, "baseNoGraIva", baseNoIva);
        UtilXml.agregar(documento, detalle, "baseImponible", baseIvaCero);
        UtilXml.agregar(documento, detalle, "baseImpGrav", baseIvaNoCero);
        UtilXml.agregar(documento, detalle, "baseImpExe", baseExcentaIva);
        UtilXml.agregar(documento, detalle, "montoIce", montoIce);
        UtilXml.agregar(documento, detalle, "montoIva", montoIva);
        UtilXml.agregar(documento, detalle, "valRetBien10", retencionIva10);
        UtilXml.agregar(documento, detalle, "valRetServ20", retencionIva20);
        UtilXml.agregar(documento, detalle, "valorRetBienes", retencionIvaBienes);
        UtilXml.agregar(documento, detalle, "valRetServ50", retencionIvaServicios50);
        UtilXml.agregar(documento, detalle, "valorRetServicios", retencionIvaServicios);
        UtilXml.agregar(documento, detalle, "valRetServ100", retencionIvaCien);
    }

    /**
     * <p>Importa los valores del detalle de compras (los que falten quedan en cero).</p>
     */
    void importarBases(Element detalle) {
        // Set first so setBaseIvaNoCero cannot overwrite the imported montoIva with a computed
        // one; the flag stays true after the import.
        setModificaIva(true);
        setBaseNoIva(valor(detalle, "baseNoGraIva"));
        setBaseIvaCero(valor(detalle, "baseImponible"));
        setBaseIvaNoCero(valor(detalle, "baseImpGrav"));
        setBaseExcentaIva(valor(detalle, "baseImpExe"));
        setMontoIce(valor(detalle, "montoIce"));
        setMontoIva(valor(detalle, "montoIva"));
        setRetencionIva10(valor(detalle, "valRetBien10"));
        setRetencionIva20(valor(detalle, "valRetServ20"));
        setRetencionIvaBienes(valor(detalle, "valorRetBienes"));
        setRetencionIvaServicios50(valor(detalle, "valRetServ50"));
        setRetencionIvaServicios(valor(detalle, "valorRetServicios"));
        setRetencionIvaCien(valor(detalle, "valRetServ100"));
        // No element is read for this value, so it is reset to zero instead of keeping an earlier
        // value.
        setRetencionNCIva(CERO);
    }

    private static String valor(Element detalle, String nombre) {
        // A null from UtilXml.texto becomes "0.00", so a missing element still passes the NotNull
        // check.
        String texto = UtilXml.texto(detalle, nombre);
        return texto == null ? CERO : texto;
    }

    public void setModificaIva(boolean modificaIva) {
        this.modificaIva = modificaIva;
    }

    public List<FormaPago> getFormasPago() {
        // Returns the live list. Changes made through it skip the owner assignment and the
        // C_FORMAS_PAGO event that agregarFormasPago and eliminarFormasPago provide.
        return formasPago;
    }

    public String getBaseIvaCero() {
        return baseIvaCero;
    }

    public void setBaseIvaCero(String baseIvaCero) {
        String oldValue = this.baseIvaCero;
        this.baseIvaCero = baseIvaCero;
        firePropertyChange(C_BASE_IVA_CERO, oldValue, this.baseIvaCero);
    }

    public String getBaseIvaNoCero() {
        return baseIvaNoCero;
    }

    public void setBaseIvaNoCero(String baseIvaNoCero) {
        String oldValue = this.baseIvaNoCero;
        this.baseIvaNoCero = baseIvaNoCero;
        firePropertyChange(C_BASE_IVA_NO_CERO, oldValue, this.baseIvaNoCero);
        // The IVA recalculation runs after this field's event, so listeners may then see a second
        // event, for montoIva.
        calcularMontoIva();
    }

    public String getMontoIva() {
        return montoIva;
    }

    /**
     * modificaIva is not checked here, so a direct call always replaces the amount.
     */
    public void setMontoIva(String montoIva) {
        String oldValue = this.montoIva;
        this.montoIva = montoIva;
        firePropertyChange(C_MONTO_IVA, oldValue, this.montoIva);
    }

    public String getBaseNoIva() {
        return baseNoIva;
    }

    public void setBaseNoIva(String baseNoIva) {
        String oldValue = this.baseNoIva;
        this.baseNoIva = baseNoIva;
        firePropertyChange(C_BASE_NO_IVA, oldValue, this.baseNoIva);
    }

    public String getMontoIce() {
        return montoIce;
    }

    public void setMontoIce(String montoIce) {
        String oldValue = this.montoIce;
        this.montoIce = montoIce;
        firePropertyChange(C_MONTO_ICE, oldValue, this.montoIce);
    }

    public String getBaseExcentaIva() {
        return baseExcentaIva;
    }

    public void setBaseExcentaIva(String baseExcentaIva) {
        String oldValue = this.baseExcentaIva;
        this.baseExcentaIva = baseExcentaIva;
        firePropertyChange(C_BASE_EXCENTA_IVA, oldValue, this.baseExcentaIva);
    }

    public String getRetencionIva10() {
        return retencionIva10;
    }

    public void setRetencionIva10(String retencionIva10) {
        String oldValue = this.retencionIva10;
        this.retencionIva10 = retencionIva10;
        firePropertyChange(C_RETENCION_IVA_10, oldValue, this.retencionIva10);
    }

    public String getRetencionIva20() {
        return retencionIva20;
    }

    public void setRetencionIva20(String retencionIva20) {
        String oldValue = this.retencionIva20;
        this.retencionIva20 = retencionIva20;
        firePropertyChange(C_RETENCION_IVA_20, oldValue, this.retencionIva20);
    }

    public String getRetencionIvaBienes() {
        return retencionIvaBienes;
    }

    public void setRetencionIvaBienes(String retencionIvaBienes) {
        String oldValue = this.retencionIvaBienes;
        this.retencionIvaBienes = retencionIvaBienes;
        firePropertyChange(C_RETENCION_IVA_BIENES, oldValue, this.retencionIvaBienes);
    }

    public String getRetencionIvaServicios50() {
        return retencionIvaServicios50;
    }

    public void setRetencionIvaServicios50(String retencionIvaServicios50) {
        String oldValue = this.retencionIvaServicios50;
        this.retencionIvaServicios50 = retencionIvaServicios50;
        firePropertyChange(C_RETENCION_IVA_SERVICIOS_50, oldValue, this.retencionIvaServicios50);
    }

    public String getRetencionIvaServicios() {
        return retencionIvaServicios;
    }

    public void setRetencionIvaServicios(String retencionIvaServicios) {
        String oldValue = this.retencionIvaServicios;
        this.retencionIvaServicios = retencionIvaServicios;
        firePropertyChange(C_RETENCION_IVA_SERVICIOS, oldValue, this.retencionIvaServicios);
    }

    public String getRetencionIvaCien() {
        return retencionIvaCien;
    }

    public void setRetencionIvaCien(String retencionIvaCien) {
        String oldValue = this.retencionIvaCien;
        this.retencionIvaCien = retencionIvaCien;
        firePropertyChange(C_RETENCION_IVA_CIEN, oldValue, this.retencionIvaCien);
    }

    public String getRetencionNCIva() {
        return retencionNCIva;
    }

    public void setRetencionNCIva(String retencionNCIva) {
        String oldValue = this.retencionNCIva;
        this.retencionNCIva = retencionNCIva;
        firePropertyChange(C_RETENCION_NC_IVA, oldValue, this.retencionNCIva);
    }
}
