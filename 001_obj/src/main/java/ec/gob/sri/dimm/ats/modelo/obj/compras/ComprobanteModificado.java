/*
 * Holds the document that a purchase credit or debit note modifies: its type code and description,
 * establishment, emission point, sequential and authorization, all as strings. Bean Validation
 * annotations check these fields; no hand-written check exists here. The patterns come from
 * constants in ComprobanteCompra, so changing them there also changes the rules here. Each setter
 * passes the old and new value to firePropertyChange under the matching C_ key. reestablecer calls
 * every setter with null to clear the object.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * <p>Documento que modifica una nota de crédito o de débito de compra: su tipo, número y autorización.</p>
 */
public class ComprobanteModificado extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> {

    private static final long serialVersionUID = 3901446223771592514L;

    /**
     * The C_ values are the property names given to firePropertyChange and equal the field names.
     * Any listener or binding that uses these strings breaks if a field and its constant are
     * renamed apart.
     */
    public static final String C_TIPO_COMPROBANTE = "tipoComprobante";
    public static final String C_DESCRIPCION_TIPO_COMPROBANTE = "descripcionTipoComprobante";
    public static final String C_ESTABLECIMIENTO = "establecimiento";
    public static final String C_PUNTO_EMISION = "puntoEmision";
    public static final String C_SECUENCIAL = "secuencial";
    public static final String C_NUM_AUTORIZACION = "numAutorizacion";

    @NotNull(message = "Debe seleccionar el documento modificado")
    private String tipoComprobante;

    /**
     * The only field with no constraint, so the object passes annotation checks with no
     * description.
     */
    private String descripcionTipoComprobante;

    @NotNull(message = "Debe ingresar el establecimiento del documento modificado")
    @Pattern(regexp = ComprobanteCompra.TRES_DIGITOS, message = "El establecimiento del documento modificado debe tener 3 dígitos")
    private String establecimiento;

    @NotNull(message = "Debe ingresar el punto de emisión del documento modificado")
    @Pattern(regexp = ComprobanteCompra.TRES_DIGITOS, message = "El punto de emisión del documento modificado debe tener 3 dígitos")
    private String puntoEmision;

    @NotNull(message = "Debe ingresar el secuencial del documento modificado")
    @Pattern(regexp = ComprobanteCompra.SECUENCIAL, message = "El secuencial del documento modificado debe tener de 1 a 9 dígitos")
    private String secuencial;

    /**
     * The message states the accepted lengths, but the rule is the AUTORIZACION pattern in
     * ComprobanteCompra. If the pattern changes, this text must change with it.
     */
    @NotNull(message = "Debe ingresar la autorización del documento modificado")
    @Pattern(regexp = ComprobanteCompra.AUTORIZACION, message = "La autorización del documento modificado debe tener 10, 37 o 49 dígitos")
    private String numAutorizacion;

    /**
     * <p>Borra los datos del documento modificado.</p>
     */
    public void reestablecer() {
        // Clears through the setters instead of the fields, so listeners get one event per
        // property. Afterwards every annotated field fails @NotNull until it is filled again.
        setTipoComprobante(null);
        setDescripcionTipoComprobante(null);
        setEstablecimiento(null);
        setPuntoEmision(null);
        setSecuencial(null);
        setNumAutorizacion(null);
    }

    public String getTipoComprobante() {
        return tipoComprobante;
    }

    public void setTipoComprobante(String tipoComprobante) {
        // Reads the old value before assigning, so the event carries both the previous and the new
        // text.
        String oldValue = this.tipoComprobante;
        this.tipoComprobante = tipoComprobante;
        firePropertyChange(C_TIPO_COMPROBANTE, oldValue, this.tipoComprobante);
    }

    public String getDescripcionTipoComprobante() {
        return descripcionTipoComprobante;
    }

    public void setDescripcionTipoComprobante(String descripcionTipoComprobante) {
        String oldValue = this.descripcionTipoComprobante;
        this.descripcionTipoComprobante = descripcionTipoComprobante;
        firePropertyChange(C_DESCRIPCION_TIPO_COMPROBANTE, oldValue, this.descripcionTipoComprobante);
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        String oldValue = this.establecimiento;
        this.establecimiento = establecimiento;
        firePropertyChange(C_ESTABLECIMIENTO, oldValue, this.establecimiento);
    }

    public String getPuntoEmision() {
        return puntoEmision;
    }

    public void setPuntoEmision(String puntoEmision) {
        String oldValue = this.puntoEmision;
        this.puntoEmision = puntoEmision;
        firePropertyChange(C_PUNTO_EMISION, oldValue, this.puntoEmision);
    }

    public String getSecuencial() {
        return secuencial;
    }

    public void setSecuencial(String secuencial) {
        String oldValue = this.secuencial;
        this.secuencial = secuencial;
        firePropertyChange(C_SECUENCIAL, oldValue, this.secuencial);
    }

    public String getNumAutorizacion() {
        return numAutorizacion;
    }

    public void setNumAutorizacion(String numAutorizacion) {
        String oldValue = this.numAutorizacion;
        this.numAutorizacion = numAutorizacion;
        firePropertyChange(C_NUM_AUTORIZACION, oldValue, this.numAutorizacion);
    }
}
