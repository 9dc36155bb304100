/*
 * Models the voucher behind a purchase and checks it in two layers. Bean-validation annotations
 * require the codes and dates and enforce the digit formats of the number parts and the
 * authorization. validarObjeto adds the cross-field date rules against the declared period. Each
 * setter fires a property change under its C_ constant, and the three number parts also fire a
 * change of the derived serial. Editing works on a copy from crearCopiaEdicion that is written
 * back through actualizarInformacion, and the owned ValoresComprobanteVenta always has this object
 * as its owner.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;

import java.util.Calendar;
import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * <p>Comprobante de venta de una compra: sustento tributario, tipo, fechas de emisión y registro, número
 * (establecimiento, punto de emisión, secuencial), autorización y sus valores.</p>
 */
public class ComprobanteCompra extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<ComprobanteCompra> {

    private static final long serialVersionUID = -8645470254519128370L;

    /**
     * Property names passed to firePropertyChange. C_SERIAL has no field of its own; it names the
     * value that getSerial derives.
     */
    public static final String C_TIPO_SUSTENTO = "tipoSustento";
    public static final String C_DESCRIPCION_TIPO_SUSTENTO = "descripcionTipoSustento";
    public static final String C_TIPO_COMPROBANTE = "tipoComprobante";
    public static final String C_DESCRIPCION_TIPO_COMPROBANTE = "descripcionTipoComprobante";
    public static final String C_FECHA_EMISION = "fechaEmision";
    public static final String C_FECHA_REGISTRO = "fechaRegistro";
    public static final String C_ESTABLECIMIENTO = "establecimiento";
    public static final String C_PUNTO_EMISION = "puntoEmision";
    public static final String C_SECUENCIAL = "secuencial";
    public static final String C_NUM_AUTORIZACION = "numAutorizacion";
    public static final String C_SERIAL = "serial";

    /**
     * Package-private so other classes in this package can reuse them. Exactly three digits: "001"
     * passes, while "1" and "0012" fail.
     */
    static final String TRES_DIGITOS = "^[0-9]{3}$";
    /**
     * One to nine digits: "5" and "123456789" pass, while a ten-digit string fails.
     */
    static final String SECUENCIAL = "^[0-9]{1,9}$";
    /**
     * The whole string must be 10, 37 or 49 digits; 20 digits or any non-digit fails.
     */
    static final String AUTORIZACION = "^([0-9]{10}|[0-9]{37}|[0-9]{49})$";

    @NotNull(message = "Debe seleccionar el sustento tributario")
    private String tipoSustento;

    /**
     * Descriptions carry no constraint; only the codes they accompany are required.
     */
    private String descripcionTipoSustento;

    @NotNull(message = "Debe seleccionar el tipo de comprobante")
    private String tipoComprobante;

    private String descripcionTipoComprobante;

    @NotNull(message = "Debe seleccionar la fecha de emisión del comprobante")
    private Date fechaEmision;

    @NotNull(message = "Debe seleccionar la fecha de registro contable")
    private Date fechaRegistro;

    @NotNull(message = "Debe ingresar el establecimiento del comprobante")
    @Pattern(regexp = TRES_DIGITOS, message = "El establecimiento del comprobante debe tener 3 dígitos")
    private String establecimiento;

    @NotNull(message = "Debe ingresar el punto de emisión del comprobante")
    @Pattern(regexp = TRES_DIGITOS, message = "El punto de emisión del comprobante debe tener 3 dígitos")
    private String puntoEmision;

    @NotNull(message = "Debe ingresar el secuencial del comprobante")
    @Pattern(regexp = SECUENCIAL, message = "El secuencial del comprobante debe tener de 1 a 9 dígitos")
    private String secuencial;

    @NotNull(message = "Debe ingresar el número de autorización del comprobante")
    @Pattern(regexp = AUTORIZACION, message = "El número de autorización del comprobante debe tener 10, 37 o 49 dígitos")
    private String numAutorizacion;

    /**
     * Final, so the same values object lasts for the life of the voucher; actualizarInformacion
     * copies into it rather than replacing it.
     */
    private final ValoresComprobanteVenta valoresComprovanteVenta;

    /**
     * <p>Creador de la clase</p>
     */
    public ComprobanteCompra() {
        valoresComprovanteVenta = new ValoresComprobanteVenta();
        // Links the values back to this voucher as their owner.
        valoresComprovanteVenta.setPropietario(this);
    }

    /**
     * <p>Pone en cero los valores de un comprobante nuevo.</p>
     */
    @Override
    public void inicializar() {
        // Resets only the values; the header fields are left as they are.
        valoresComprovanteVenta.inicializar();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        // Dereferences both dates, so it relies on them being set. The test is strictly after, so
        // emission and registration on the same instant pass.
        if (fechaEmision.after(fechaRegistro)) {
            return resultado.fallarValidacion("La fecha de emisión del comprobante no puede ser posterior a la fecha de registro contable");
        }
        Periodo periodo = Iva.obtenerPeriodo(this);
        // When no period is found for this voucher, the period check is skipped and only the
        // date-order rule applies.
        if (periodo != null) {
            Calendar registro = Calendar.getInstance();
            registro.setTime(fechaRegistro);
            // Calendar.MONTH counts from zero, hence + 1. A registration in March gives 2 + 1 = 3,
            // which must equal periodo.getMes(), and the year must match as well. The message
            // shows the month as %02d, for example "03/" followed by the year.
            if (registro.get(Calendar.YEAR) != periodo.getAnio() || registro.get(Calendar.MONTH) + 1 != periodo.getMes()) {
                return resultado.fallarValidacion(String.format("La fecha de registro contable debe corresponder al periodo declarado %02d/%d",
                        periodo.getMes(), periodo.getAnio()));
            }
        }
        // Reached only when both checks pass, returning the result untouched.
        return resultado;
    }

    /**
     * @return el número del comprobante: establecimiento-punto de emisión-secuencial
     */
    public String getSerial() {
        return serial(establecimiento, puntoEmision, secuencial);
    }

    static String serial(String establecimiento, String puntoEmision, String secuencial) {
        // Null parts become empty strings, and both separators are always present: establecimiento
        // "001" alone gives "001--", and all three null give "--".
        return (establecimiento == null ? "" : establecimiento) + "-" + (puntoEmision == null ? "" : puntoEmision) + "-"
                + (secuencial == null ? "" : secuencial);
    }

    /**
     * <p>Crea una copia para editar (con copia de los valores), con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public ComprobanteCompra crearCopiaEdicion() {
        // Fills the copy through actualizarInformacion, so its own values object receives the
        // copied values. The obligatorio flag and the owner are then set directly.
        ComprobanteCompra copia = new ComprobanteCompra();
        copia.actualizarInformacion(this);
        copia.setObligatorio(isObligatorio());
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el comprobante y sus valores con los de otra copia</p>
     *
     * @param copiaEdicion comprobante editado
     */
    @Override
    public void actualizarInformacion(ComprobanteCompra copiaEdicion) {
        // Every setter fires its own event. Establishment, emission point and sequence number each
        // also fire a serial change, so one copy can fire up to three serial events.
        setTipoSustento(copiaEdicion.getTipoSustento());
        setDescripcionTipoSustento(copiaEdicion.getDescripcionTipoSustento());
        setTipoComprobante(copiaEdicion.getTipoComprobante());
        setDescripcionTipoComprobante(copiaEdicion.getDescripcionTipoComprobante());
        setFechaEmision(copiaEdicion.getFechaEmision());
        setFechaRegistro(copiaEdicion.getFechaRegistro());
        setEstablecimiento(copiaEdicion.getEstablecimiento());
        setPuntoEmision(copiaEdicion.getPuntoEmision());
        setSecuencial(copiaEdicion.getSecuencial());
        setNumAutorizacion(copiaEdicion.getNumAutorizacion());
        // Copies into the existing values object, which keeps its owner link to this voucher.
        valoresComprovanteVenta.actualizarInformacion(copiaEdicion.getValoresComprovanteVenta());
    }

    public ValoresComprobanteVenta getValoresComprovanteVenta() {
        return valoresComprovanteVenta;
    }

    public String getTipoSustento() {
        return tipoSustento;
    }

    public void setTipoSustento(String tipoSustento) {
        // The old value is captured before assignment so listeners receive the before and after
        // pair.
        String oldValue = this.tipoSustento;
        this.tipoSustento = tipoSustento;
        firePropertyChange(C_TIPO_SUSTENTO, oldValue, this.tipoSustento);
    }

    public String getDescripcionTipoSustento() {
        return descripcionTipoSustento;
    }

    public void setDescripcionTipoSustento(String descripcionTipoSustento) {
        String oldValue = this.descripcionTipoSustento;
        this.descripcionTipoSustento = descripcionTipoSustento;
        firePropertyChange(C_DESCRIPCION_TIPO_SUSTENTO, oldValue, this.descripcionTipoSustento);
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

    public Date getFechaEmision() {
        return fechaEmision;
    }

    public void setFechaEmision(Date fechaEmision) {
        Date oldValue = this.fechaEmision;
        this.fechaEmision = fechaEmision;
        firePropertyChange(C_FECHA_EMISION, oldValue, this.fechaEmision);
    }

    public Date getFechaRegistro() {
        return fechaRegistro;
    }

    public void setFechaRegistro(Date fechaRegistro) {
        Date oldValue = this.fechaRegistro;
        this.fechaRegistro = fechaRegistro;
        firePropertyChange(C_FECHA_REGISTRO, oldValue, this.fechaRegistro);
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        // The serial is read before the change so the C_SERIAL event carries both forms, for
        // example "001-002-5" then "003-002-5". The field event fires before the serial event.
        String oldSerial = getSerial();
        String oldValue = this.establecimiento;
        this.establecimiento = establecimiento;
        firePropertyChange(C_ESTABLECIMIENTO, oldValue, this.establecimiento);
        firePropertyChange(C_SERIAL, oldSerial, getSerial());
    }

    public String getPuntoEmision() {
        return puntoEmision;
    }

    public void setPuntoEmision(String puntoEmision) {
        String oldSerial = getSerial();
        String oldValue = this.puntoEmision;
        this.puntoEmision = puntoEmision;
        firePropertyChange(C_PUNTO_EMISION, oldValue, this.puntoEmision);
        firePropertyChange(C_SERIAL, oldSerial, getSerial());
    }

    public String getSecuencial() {
        return secuencial;
    }

    public void setSecuencial(String secuencial) {
        String oldSerial = getSerial();
        String oldValue = this.secuencial;
        this.secuencial = secuencial;
        firePropertyChange(C_SECUENCIAL, oldValue, this.secuencial);
        firePropertyChange(C_SERIAL, oldSerial, getSerial());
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
