/*
 * Holds the local invoice of an export: its type and description, issue date, FOB value,
 * establishment, emission point, sequential and authorization number. Field formats are declared
 * with annotations, and validarObjeto adds required-data checks that run only when the object is
 * obligatorio. Every setter fires a property change; the three invoice-number setters also fire a
 * change of the derived factura text. Editing works on a copy made by crearCopiaEdicion, whose
 * data is later written back through actualizarInformacion.
 */
package ec.gob.sri.dimm.ats.modelo.obj.exportacion;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.util.Date;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * <p>Comprobante local de una exportación (la factura de exportación): tipo, valor FOB del comprobante,
 * establecimiento, punto de emisión, secuencial, autorización y fecha de emisión. Solo se exigen sus datos si es
 * obligatorio.</p>
 */
public class ComprobanteExportacion extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<ComprobanteExportacion> {

    private static final long serialVersionUID = 3154907331420712830L;

    /**
     * Property names passed to firePropertyChange; C_FACTURA names the derived value from
     * getFactura, which has no field of its own.
     */
    public static final String C_TIPO_COMPROBANTE = "tipoComprobante";
    public static final String C_DESCRIPCION_TIPO_COMPROBANTE = "descripcionTipoComprobante";
    public static final String C_FECHA_EMISION = "fechaEmision";
    public static final String C_VALOR_COMPROBANTE_LOCAL = "valorComprobanteLocal";
    public static final String C_ESTABLECIMIENTO = "establecimiento";
    public static final String C_PUNTO_EMISION = "puntoEmision";
    public static final String C_SECUENCIAL = "secuencial";
    public static final String C_NUM_AUTORIZACION = "numAutorizacion";
    public static final String C_FACTURA = "factura";

    /**
     * Compile-time constant, so it can be joined into the annotation messages below.
     */
    private static final String M_VALOR_LOCAL = "Valor FOB del Comprobante Local";

    private String tipoComprobante;

    private String descripcionTipoComprobante;

    private Date fechaEmision;

    /**
     * Accepts either a single 0 or a nonzero digit followed by up to 11 digits, with an optional
     * two-digit decimal part: "1500.00" and "0" pass, while "01.00" and "12.5" fail. The default
     * "0.00" satisfies both constraints.
     */
    @NotNull(message = "Debe ingresar el " + M_VALOR_LOCAL)
    @Pattern(regexp = "^((0{1})|(([1-9]{1}))([0-9]{0,11}))(\\.[0-9]{2})?$", message = "El " + M_VALOR_LOCAL + " debe ser 12 enteros y 2 decimales. ")
    private String valorComprobanteLocal = "0.00";

    @Pattern(regexp = "^[0-9]{3}$", message = "El establecimiento debe tener 3 dígitos")
    private String establecimiento;

    @Pattern(regexp = "^[0-9]{3}$", message = "El punto de emisión debe tener 3 dígitos")
    private String puntoEmision;

    @Pattern(regexp = "^[0-9]{1,9}$", message = "El secuencial debe tener de 1 a 9 dígitos")
    private String secuencial;

    /**
     * The trailing ? also lets the empty string match, so the default "" passes here;
     * validarObjeto rejects it when the invoice is obligatorio.
     */
    @Pattern(regexp = "^([0-9]{10}|[0-9]{37}|[0-9]{49})?$", message = "El N° de autorización debe tener 10, 37 o 49 dígitos")
    private String numAutorizacion = "";

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        // A comprobante that is not obligatorio skips every required-data check below.
        if (!isObligatorio()) {
            return resultado;
        }
        // Checks run in a fixed order, and only the first failure is reported.
        if (tipoComprobante == null) {
            return resultado.fallarValidacion("Debe seleccionar el tipo de comprobante");
        }
        if (establecimiento == null || puntoEmision == null || secuencial == null) {
            return resultado.fallarValidacion("Debe ingresar el establecimiento, punto de emisión y secuencial de la factura de exportación");
        }
        // isEmpty is safe here because the field starts as "" and setNumAutorizacion stores null
        // as "".
        if (numAutorizacion.isEmpty()) {
            return resultado.fallarValidacion("Debe ingresar el N° de autorización");
        }
        if (fechaEmision == null) {
            return resultado.fallarValidacion("Debe seleccionar la fecha de emisión");
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public ComprobanteExportacion crearCopiaEdicion() {
        ComprobanteExportacion copia = new ComprobanteExportacion();
        copia.actualizarInformacion(this);
        // actualizarInformacion copies only data fields, so the obligatorio flag and the owner
        // must be set separately.
        copia.setObligatorio(isObligatorio());
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el comprobante con los datos de otra copia</p>
     *
     * @param copiaEdicion comprobante editado
     */
    @Override
    public void actualizarInformacion(ComprobanteExportacion copiaEdicion) {
        // Each field goes through its setter, so listeners on this object receive a change event
        // for every copied value.
        setTipoComprobante(copiaEdicion.getTipoComprobante());
        setDescripcionTipoComprobante(copiaEdicion.getDescripcionTipoComprobante());
        setFechaEmision(copiaEdicion.getFechaEmision());
        setValorComprobanteLocal(copiaEdicion.getValorComprobanteLocal());
        setEstablecimiento(copiaEdicion.getEstablecimiento());
        setPuntoEmision(copiaEdicion.getPuntoEmision());
        setSecuencial(copiaEdicion.getSecuencial());
        setNumAutorizacion(copiaEdicion.getNumAutorizacion());
    }

    /**
     * @return el número de la factura de exportación: establecimiento-punto de emisión-secuencial
     */
    public String getFactura() {
        // The result is empty only when all three parts are null. Otherwise each null part becomes
        // empty; for example, establishment "001" with the others null gives "001--".
        if (establecimiento == null && puntoEmision == null && secuencial == null) {
            return "";
        }
        return Objects.toString(establecimiento, "") + "-" + Objects.toString(puntoEmision, "") + "-"
                + Objects.toString(secuencial, "");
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

    public String getValorComprobanteLocal() {
        return valorComprobanteLocal;
    }

    public void setValorComprobanteLocal(String valorComprobanteLocal) {
        String oldValue = this.valorComprobanteLocal;
        this.valorComprobanteLocal = valorComprobanteLocal;
        firePropertyChange(C_VALOR_COMPROBANTE_LOCAL, oldValue, this.valorComprobanteLocal);
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        String oldValue = this.establecimiento;
        // The old invoice text must be read before the field is assigned, so that the factura
        // event carries both the previous and the new value.
        String facturaAnterior = getFactura();
        this.establecimiento = establecimiento;
        firePropertyChange(C_ESTABLECIMIENTO, oldValue, this.establecimiento);
        firePropertyChange(C_FACTURA, facturaAnterior, getFactura());
    }

    public String getPuntoEmision() {
        return puntoEmision;
    }

    public void setPuntoEmision(String puntoEmision) {
        String oldValue = this.puntoEmision;
        // Same order as in setEstablecimiento: capture the old factura, assign, then fire both
        // events.
        String facturaAnterior = getFactura();
        this.puntoEmision = puntoEmision;
        firePropertyChange(C_PUNTO_EMISION, oldValue, this.puntoEmision);
        firePropertyChange(C_FACTURA, facturaAnterior, getFactura());
    }

    public String getSecuencial() {
        return secuencial;
    }

    public void setSecuencial(String secuencial) {
        String oldValue = this.secuencial;
        // Same order as in setEstablecimiento: capture the old factura, assign, then fire both
        // events.
        String facturaAnterior = getFactura();
        this.secuencial = secuencial;
        firePropertyChange(C_SECUENCIAL, oldValue, this.secuencial);
        firePropertyChange(C_FACTURA, facturaAnterior, getFactura());
    }

    public String getNumAutorizacion() {
        return numAutorizacion;
    }

    /**
     * @param numAutorizacion número de autorización; null se guarda como vacío (el filtro de la página lo compara)
     */
    public void setNumAutorizacion(String numAutorizacion) {
        String oldValue = this.numAutorizacion;
        this.numAutorizacion = (numAutorizacion == null) ? "" : numAutorizacion;
        firePropertyChange(C_NUM_AUTORIZACION, oldValue, this.numAutorizacion);
    }
}
