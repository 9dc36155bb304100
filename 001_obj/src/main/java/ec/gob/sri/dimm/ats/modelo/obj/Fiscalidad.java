/*
 * Holds how a payment is classified for tax purposes: the payment type (resident or non-resident),
 * the foreign tax regime, the countries for the regime and for the payment, the regime's name and
 * an export flag, most of them paired with a description for display. Each setter fires a
 * property-change event under its C_ constant, so a view bound to those names follows every
 * change. Editing works on a copy from crearCopiaEdicion that is later written back with
 * actualizarInformacion, and limpiarRegimenYPaises resets the regime and country fields while
 * leaving tipoPago and exportacion as they are. The class declares no field constraints and no XML
 * mapping of its own.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;

/**
 * <p>Fiscalidad del pago: pago a residente (01) o no residente (02), tipo de régimen fiscal del exterior
 * (01 general, 02 paraíso fiscal, 03 régimen preferente), país del régimen y país al que se efectúa el pago.</p>
 */
public class Fiscalidad extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements InformacionEditable<Fiscalidad> {

    private static final long serialVersionUID = 2754419086361402277L;

    /**
     * Event names the setters pass to firePropertyChange, one per field.
     */
    public static final String C_TIPO_PAGO = "tipoPago";
    public static final String C_DESCRIPCION_TIPO_PAGO = "descripcionTipoPago";
    public static final String C_PAIS_PAGO = "paisPago";
    public static final String C_DESCRIPCION_PAIS_PAGO = "descripcionPaisPago";
    public static final String C_TIPO_REGIMEN_FISCAL_EXTERIOR = "tipoRegimenFiscalExterior";
    public static final String C_DESCRIPCION_TIPO_REGIMEN_FISCAL_EXTERIOR = "descripcionTipoRegimenFiscalExterior";
    public static final String C_PAIS_REGIMEN_GENERAL = "paisRegimenGeneral";
    public static final String C_DESCRIPCION_PAIS_REGIMEN_GENERAL = "descripcionPaisRegimenGeneral";
    public static final String C_PAIS_PARAISO_FISCAL = "paisParaisoFiscal";
    public static final String C_DESCRIPCION_PAIS_PARAISO_FISCAL = "descripcionPaisParaisoFiscal";
    public static final String C_DENOMINACION_REGIMEN = "denominacionRegimen";
    public static final String C_EXPORTACION = "exportacion";

    /** Pago a residente o establecimiento permanente */
    public static final String PAGO_RESIDENTE = "01";
    /** Pago a no residente */
    public static final String PAGO_NO_RESIDENTE = "02";
    /**
     * Codes for tipoRegimenFiscalExterior. They share values with the payment codes ("01" is both
     * PAGO_RESIDENTE and REGIMEN_GENERAL), so compare each field only against its own set of
     * constants.
     */
    public static final String REGIMEN_GENERAL = "01";
    public static final String PARAISO_FISCAL = "02";
    public static final String REGIMEN_PREFERENTE = "03";

    /**
     * Holds PAGO_RESIDENTE or PAGO_NO_RESIDENTE; the matching description is kept separately in
     * descripcionTipoPago.
     */
    private String tipoPago;
    private String descripcionTipoPago;
    private String paisPago;
    private String descripcionPaisPago;
    private String tipoRegimenFiscalExterior;
    private String descripcionTipoRegimenFiscalExterior;
    /**
     * The country under the general regime and the country under a tax haven are kept in separate
     * fields, each with its own description.
     */
    private String paisRegimenGeneral;
    private String descripcionPaisRegimenGeneral;
    private String paisParaisoFiscal;
    private String descripcionPaisParaisoFiscal;
    private String denominacionRegimen;
    /**
     * Primitive boolean, so a new object starts as false; limpiarRegimenYPaises does not reset it.
     */
    private boolean exportacion;

    /**
     * <p>Borra el régimen fiscal del exterior y los países.</p>
     */
    public void limpiarRegimenYPaises() {
        // Clears the fields through the setters rather than by direct assignment, so every bound
        // field receives an event and shows the cleared value.
        setTipoRegimenFiscalExterior(null);
        setDescripcionTipoRegimenFiscalExterior(null);
        setPaisRegimenGeneral(null);
        setDescripcionPaisRegimenGeneral(null);
        setPaisParaisoFiscal(null);
        setDescripcionPaisParaisoFiscal(null);
        setDenominacionRegimen(null);
        setPaisPago(null);
        setDescripcionPaisPago(null);
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Fiscalidad crearCopiaEdicion() {
        // The owner is set after the fields are copied; actualizarInformacion does not copy
        // propietario.
        Fiscalidad copia = new Fiscalidad();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza la información con la de otra fiscalidad</p>
     *
     * @param copiaEdicion fiscalidad editada
     */
    @Override
    public void actualizarInformacion(Fiscalidad copiaEdicion) {
        // Copies the payment type first, then the regime and countries, with paisPago and
        // exportacion last; each setter fires its event on this object, and the descriptions are
        // copied as they are, not looked up again.
        setTipoPago(copiaEdicion.getTipoPago());
        setDescripcionTipoPago(copiaEdicion.getDescripcionTipoPago());
        setTipoRegimenFiscalExterior(copiaEdicion.getTipoRegimenFiscalExterior());
        setDescripcionTipoRegimenFiscalExterior(copiaEdicion.getDescripcionTipoRegimenFiscalExterior());
        setPaisRegimenGeneral(copiaEdicion.getPaisRegimenGeneral());
        setDescripcionPaisRegimenGeneral(copiaEdicion.getDescripcionPaisRegimenGeneral());
        setPaisParaisoFiscal(copiaEdicion.getPaisParaisoFiscal());
        setDescripcionPaisParaisoFiscal(copiaEdicion.getDescripcionPaisParaisoFiscal());
        setDenominacionRegimen(copiaEdicion.getDenominacionRegimen());
        setPaisPago(copiaEdicion.getPaisPago());
        setDescripcionPaisPago(copiaEdicion.getDescripcionPaisPago());
        setExportacion(copiaEdicion.isExportacion());
    }

    public String getTipoPago() {
        return tipoPago;
    }

    public void setTipoPago(String tipoPago) {
        // Every setter keeps this order: capture the old value, assign, then fire with both, so
        // listeners can tell what changed.
        String oldValue = this.tipoPago;
        this.tipoPago = tipoPago;
        firePropertyChange(C_TIPO_PAGO, oldValue, this.tipoPago);
    }

    public String getDescripcionTipoPago() {
        return descripcionTipoPago;
    }

    public void setDescripcionTipoPago(String descripcionTipoPago) {
        String oldValue = this.descripcionTipoPago;
        this.descripcionTipoPago = descripcionTipoPago;
        firePropertyChange(C_DESCRIPCION_TIPO_PAGO, oldValue, this.descripcionTipoPago);
    }

    public String getPaisPago() {
        return paisPago;
    }

    public void setPaisPago(String paisPago) {
        String oldValue = this.paisPago;
        this.paisPago = paisPago;
        firePropertyChange(C_PAIS_PAGO, oldValue, this.paisPago);
    }

    public String getDescripcionPaisPago() {
        return descripcionPaisPago;
    }

    public void setDescripcionPaisPago(String descripcionPaisPago) {
        String oldValue = this.descripcionPaisPago;
        this.descripcionPaisPago = descripcionPaisPago;
        firePropertyChange(C_DESCRIPCION_PAIS_PAGO, oldValue, this.descripcionPaisPago);
    }

    public String getTipoRegimenFiscalExterior() {
        return tipoRegimenFiscalExterior;
    }

    public void setTipoRegimenFiscalExterior(String tipoRegimenFiscalExterior) {
        String oldValue = this.tipoRegimenFiscalExterior;
        this.tipoRegimenFiscalExterior = tipoRegimenFiscalExterior;
        firePropertyChange(C_TIPO_REGIMEN_FISCAL_EXTERIOR, oldValue, this.tipoRegimenFiscalExterior);
    }

    public String getDescripcionTipoRegimenFiscalExterior() {
        return descripcionTipoRegimenFiscalExterior;
    }

    public void setDescripcionTipoRegimenFiscalExterior(String descripcionTipoRegimenFiscalExterior) {
        String oldValue = this.descripcionTipoRegimenFiscalExterior;
        this.descripcionTipoRegimenFiscalExterior = descripcionTipoRegimenFiscalExterior;
        firePropertyChange(C_DESCRIPCION_TIPO_REGIMEN_FISCAL_EXTERIOR, oldValue, this.descripcionTipoRegimenFiscalExterior);
    }

    public String getPaisRegimenGeneral() {
        return paisRegimenGeneral;
    }

    public void setPaisRegimenGeneral(String paisRegimenGeneral) {
        String oldValue = this.paisRegimenGeneral;
        this.paisRegimenGeneral = paisRegimenGeneral;
        firePropertyChange(C_PAIS_REGIMEN_GENERAL, oldValue, this.paisRegimenGeneral);
    }

    public String getDescripcionPaisRegimenGeneral() {
        return descripcionPaisRegimenGeneral;
    }

    public void setDescripcionPaisRegimenGeneral(String descripcionPaisRegimenGeneral) {
        String oldValue = this.descripcionPaisRegimenGeneral;
        this.descripcionPaisRegimenGeneral = descripcionPaisRegimenGeneral;
        firePropertyChange(C_DESCRIPCION_PAIS_REGIMEN_GENERAL, oldValue, this.descripcionPaisRegimenGeneral);
    }

    public String getPaisParaisoFiscal() {
        return paisParaisoFiscal;
    }

    public void setPaisParaisoFiscal(String paisParaisoFiscal) {
        String oldValue = this.paisParaisoFiscal;
        this.paisParaisoFiscal = paisParaisoFiscal;
        firePropertyChange(C_PAIS_PARAISO_FISCAL, oldValue, this.paisParaisoFiscal);
    }

    public String getDescripcionPaisParaisoFiscal() {
        return descripcionPaisParaisoFiscal;
    }

    public void setDescripcionPaisParaisoFiscal(String descripcionPaisParaisoFiscal) {
        String oldValue = this.descripcionPaisParaisoFiscal;
        this.descripcionPaisParaisoFiscal = descripcionPaisParaisoFiscal;
        firePropertyChange(C_DESCRIPCION_PAIS_PARAISO_FISCAL, oldValue, this.descripcionPaisParaisoFiscal);
    }

    public String getDenominacionRegimen() {
        return denominacionRegimen;
    }

    public void setDenominacionRegimen(String denominacionRegimen) {
        String oldValue = this.denominacionRegimen;
        this.denominacionRegimen = denominacionRegimen;
        firePropertyChange(C_DENOMINACION_REGIMEN, oldValue, this.denominacionRegimen);
    }

    public boolean isExportacion() {
        return exportacion;
    }

    public void setExportacion(boolean exportacion) {
        // The old and new booleans are boxed when passed to firePropertyChange, like the String
        // values of the other setters.
        boolean oldValue = this.exportacion;
        this.exportacion = exportacion;
        firePropertyChange(C_EXPORTACION, oldValue, this.exportacion);
    }
}
