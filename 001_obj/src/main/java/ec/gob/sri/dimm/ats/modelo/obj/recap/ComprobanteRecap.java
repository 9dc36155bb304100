/*
 * Holds one RECAP voucher's data as seven bean properties: the type code and its description,
 * number, payment date, card code and its description, and issue date. Each setter stores its
 * value and then fires a property-change event named by the matching C_ constant. Editing works on
 * a copy: crearCopiaEdicion builds a new instance, fills it through actualizarInformacion and
 * gives it the same owner. Calling actualizarInformacion on the original writes the edited values
 * back through the same setters. Validation comes only from the field annotations, because this
 * class does not override validarObjeto.
 */
package ec.gob.sri.dimm.ats.modelo.obj.recap;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;

import java.util.Date;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * <p>Comprobante de una RECAP (resumen de consumos y retenciones a un establecimiento afiliado): tipo (RECAP, nota
 * de crédito o de débito de tarjeta), número, fecha de pago, tarjeta de crédito y fecha de emisión.</p>
 */
public class ComprobanteRecap extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<ComprobanteRecap> {

    private static final long serialVersionUID = 7797240846425165731L;

    /**
     * These strings are the property names that the setters pass to firePropertyChange, so any
     * listener that filters events by name depends on them keeping these exact values.
     */
    public static final String C_TIPO_COMPROBANTE = "tipoComprobante";
    public static final String C_DESCRIPCION_TIPO_COMPROBANTE = "descripcionTipoComprobante";
    public static final String C_NUMERO_RECAP = "numeroRecap";
    public static final String C_FECHA_PAGO = "fechaPago";
    public static final String C_TIPO_TARJETA_CREDITO = "tipoTarjetaCredito";
    public static final String C_DESCRIPCION_TARJETA_CREDITO = "descripcionTarjetaCredito";
    public static final String C_FECHA_EMISION = "fechaEmision";

    @NotNull(message = "Debe seleccionar el tipo de comprobante")
    private String tipoComprobante;

    /**
     * The description fields have no constraint and nothing in this class derives them from their
     * codes. A caller that changes tipoComprobante or tipoTarjetaCredito must set the matching
     * description itself, or it will keep its old value.
     */
    private String descripcionTipoComprobante;

    @NotEmpty(message = "Debe ingresar el número de RECAP")
    @Pattern(regexp = "^[A-Za-z0-9]{1,15}$", message = "El número de RECAP debe tener de 1 a 15 letras o dígitos")
    private String numeroRecap;

    @NotNull(message = "Debe seleccionar la fecha de pago")
    private Date fechaPago;

    @NotNull(message = "Debe seleccionar la tarjeta de crédito")
    private String tipoTarjetaCredito;

    private String descripcionTarjetaCredito;

    @NotNull(message = "Debe seleccionar la fecha de emisión")
    private Date fechaEmision;

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public ComprobanteRecap crearCopiaEdicion() {
        // The copy starts empty, takes every field from this object, and then receives the same
        // owner reference. Nothing here adds it to any collection of that owner.
        ComprobanteRecap copia = new ComprobanteRecap();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el comprobante con los datos de otra copia</p>
     *
     * @param copiaEdicion comprobante editado
     */
    @Override
    public void actualizarInformacion(ComprobanteRecap copiaEdicion) {
        // Each setter fires its own event, so one update produces up to seven separate
        // notifications in this order. The Date fields are assigned by reference, so the copy and
        // the original hold the same Date objects.
        setTipoComprobante(copiaEdicion.getTipoComprobante());
        setDescripcionTipoComprobante(copiaEdicion.getDescripcionTipoComprobante());
        setNumeroRecap(copiaEdicion.getNumeroRecap());
        setFechaPago(copiaEdicion.getFechaPago());
        setTipoTarjetaCredito(copiaEdicion.getTipoTarjetaCredito());
        setDescripcionTarjetaCredito(copiaEdicion.getDescripcionTarjetaCredito());
        setFechaEmision(copiaEdicion.getFechaEmision());
    }

    public String getTipoComprobante() {
        return tipoComprobante;
    }

    public void setTipoComprobante(String tipoComprobante) {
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

    public String getNumeroRecap() {
        return numeroRecap;
    }

    public void setNumeroRecap(String numeroRecap) {
        String oldValue = this.numeroRecap;
        this.numeroRecap = numeroRecap;
        firePropertyChange(C_NUMERO_RECAP, oldValue, this.numeroRecap);
    }

    public Date getFechaPago() {
        return fechaPago;
    }

    /**
     * The given Date is stored as it is, and the getter returns that same object. Changing it in
     * place changes this field without firing an event.
     */
    public void setFechaPago(Date fechaPago) {
        Date oldValue = this.fechaPago;
        this.fechaPago = fechaPago;
        firePropertyChange(C_FECHA_PAGO, oldValue, this.fechaPago);
    }

    public String getTipoTarjetaCredito() {
        return tipoTarjetaCredito;
    }

    public void setTipoTarjetaCredito(String tipoTarjetaCredito) {
        String oldValue = this.tipoTarjetaCredito;
        this.tipoTarjetaCredito = tipoTarjetaCredito;
        firePropertyChange(C_TIPO_TARJETA_CREDITO, oldValue, this.tipoTarjetaCredito);
    }

    public String getDescripcionTarjetaCredito() {
        return descripcionTarjetaCredito;
    }

    public void setDescripcionTarjetaCredito(String descripcionTarjetaCredito) {
        String oldValue = this.descripcionTarjetaCredito;
        this.descripcionTarjetaCredito = descripcionTarjetaCredito;
        firePropertyChange(C_DESCRIPCION_TARJETA_CREDITO, oldValue, this.descripcionTarjetaCredito);
    }

    public Date getFechaEmision() {
        return fechaEmision;
    }

    public void setFechaEmision(Date fechaEmision) {
        Date oldValue = this.fechaEmision;
        this.fechaEmision = fechaEmision;
        firePropertyChange(C_FECHA_EMISION, oldValue, this.fechaEmision);
    }
}
