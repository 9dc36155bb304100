/*
 * Holds the withholding voucher of a purchase and validates it by hand. Its checks apply only
 * while the object is marked obligatorio, which annotations could not express. validarObjeto stops
 * at the first failure, in a fixed order: establishment, emission point, sequential,
 * authorization, date presence, then the date against the sales voucher. That last date is read
 * from the validation context under FECHA_COMPROBANTE, so the caller must store it there before
 * validating. crearCopiaEdicion and actualizarInformacion let the data be edited on a copy and
 * written back, with the obligatorio flag included.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.util.Date;

/**
 * <p>Comprobante de retención emitido por una compra: número, autorización y fecha. Solo se valida si es
 * obligatorio (el usuario indicó que tiene comprobante de retención); su fecha no puede ser anterior a la del
 * comprobante de venta (FECHA_COMPROBANTE del contexto de validación).</p>
 */
public class ComprobanteRetencion extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<ComprobanteRetencion> {

    private static final long serialVersionUID = -4723406532006410925L;

    public static final String C_ESTABLECIMIENTO = "establecimiento";
    public static final String C_PUNTO_EMISION = "puntoEmision";
    public static final String C_SECUENCIAL = "secuencial";
    public static final String C_NUM_AUTORIZACION = "numAutorizacion";
    /**
     * Property names for the change events. They match the field names.
     */
    public static final String C_FECHA_EMISION = "fechaEmision";

    /** Clave del contexto: fecha de emisión del comprobante de venta */
    public static final String FECHA_COMPROBANTE = "FECHA_COMPROBANTE";

    private String establecimiento;
    private String puntoEmision;
    private String secuencial;
    private String numAutorizacion;
    private Date fechaEmision;

    /**
     * <p>Prepara un comprobante de retención nuevo: vacío y obligatorio.</p>
     */
    @Override
    public void inicializar() {
        // Clears first, then marks the voucher as required. Validating a new voucher right away
        // therefore fails at once on the empty establishment.
        reiniciar();
        setObligatorio(true);
    }

    /**
     * <p>Borra los datos del comprobante (cuando no hay comprobante de retención).</p>
     */
    public void reiniciar() {
        // Leaves obligatorio untouched: clearing the data does not turn validation off, so the
        // caller must do that separately.
        setEstablecimiento(null);
        setPuntoEmision(null);
        setSecuencial(null);
        setNumAutorizacion(null);
        setFechaEmision(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        // When the voucher is not required, the result is empty and passes, whatever data the
        // fields still hold.
        if (!isObligatorio()) {
            return resultado;
        }
        // Each check returns right away. For example, establishment "1" fails here, and the
        // emission point is never looked at.
        if (!coincide(establecimiento, ComprobanteCompra.TRES_DIGITOS)) {
            return resultado.fallarValidacion("El establecimiento del comprobante de retención debe tener 3 dígitos");
        }
        if (!coincide(puntoEmision, ComprobanteCompra.TRES_DIGITOS)) {
            return resultado.fallarValidacion("El punto de emisión del comprobante de retención debe tener 3 dígitos");
        }
        if (!coincide(secuencial, ComprobanteCompra.SECUENCIAL)) {
            return resultado.fallarValidacion("El secuencial del comprobante de retención debe tener de 1 a 9 dígitos");
        }
        if (!coincide(numAutorizacion, ComprobanteCompra.AUTORIZACION)) {
            return resultado.fallarValidacion("La autorización del comprobante de retención debe tener 10, 37 o 49 dígitos");
        }
        if (fechaEmision == null) {
            return resultado.fallarValidacion("Debe seleccionar la fecha de emisión del comprobante de retención");
        }
        // The cast expects a Date under this key. Any other stored type would throw
        // ClassCastException here.
        Date fechaComprobante = (Date) getContextoValidacion().obtener(FECHA_COMPROBANTE);
        // before is strict. A withholding dated the same day as the sales voucher passes, and one
        // a day earlier fails.
        if (fechaComprobante != null && fechaEmision.before(fechaComprobante)) {
            return resultado.fallarValidacion("La fecha de emisión del comprobante de retención no puede ser anterior a la del comprobante de venta");
        }
        return resultado;
    }

    private static boolean coincide(String valor, String patron) {
        // The null guard makes a missing value count as a mismatch. String.matches needs the whole
        // string to fit the pattern, not just part of it.
        return valor != null && valor.matches(patron);
    }

    /**
     * <p>Crea una copia para editar, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public ComprobanteRetencion crearCopiaEdicion() {
        ComprobanteRetencion copia = new ComprobanteRetencion();
        // actualizarInformacion copies the data and the obligatorio flag but not the owner, so the
        // owner is set here.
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
    public void actualizarInformacion(ComprobanteRetencion copiaEdicion) {
        // Copies the required flag too, so editing a copy can switch validation on or off for the
        // original.
        setObligatorio(copiaEdicion.isObligatorio());
        setEstablecimiento(copiaEdicion.getEstablecimiento());
        setPuntoEmision(copiaEdicion.getPuntoEmision());
        setSecuencial(copiaEdicion.getSecuencial());
        setNumAutorizacion(copiaEdicion.getNumAutorizacion());
        setFechaEmision(copiaEdicion.getFechaEmision());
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

    public Date getFechaEmision() {
        return fechaEmision;
    }

    public void setFechaEmision(Date fechaEmision) {
        Date oldValue = this.fechaEmision;
        this.fechaEmision = fechaEmision;
        firePropertyChange(C_FECHA_EMISION, oldValue, this.fechaEmision);
    }
}
