/*
 * Models a reimbursed expense receipt inside a purchase. It has its own type, number,
 * authorization and date, an owned provider (Sujeto) and an owned set of amounts
 * (ValoresComprobanteReembolso). Annotations cover the receipt fields. validarObjeto validates the
 * provider, then the amounts, then checks the date against the selected purchase voucher. exportar
 * and importar map the fields to and from a "reembolso" XML element. The provider's identification
 * type goes through conversion helpers in TransaccionCompra both ways. Changing establishment,
 * emission point or sequential also fires a change for the derived serial. The hash is constant
 * and equality ignores date and amounts, which lets a row stay findable in a hash set while it is
 * edited in place.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Comprobante de un gasto reembolsado dentro de una compra (comprobante de reembolso): proveedor, tipo, número,
 * autorización, fecha y valores. Dos reembolsos son iguales si coinciden proveedor, tipo y número de
 * comprobante y autorización.</p>
 */
public class Reembolso extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<Reembolso>, Exportable, Importable {

    private static final long serialVersionUID = 1298463201785538116L;

    /**
     * Property names for change events. C_SERIAL is not a field: it names the derived value from
     * getSerial, which the three number setters report.
     */
    public static final String C_TIPO_COMPROBANTE_REEMBOLSO = "tipoComprobanteReembolso";
    public static final String C_DESCRIPCION_TIPO_COMPROBANTE_REEMBOLSO = "descripcionTipoComprobanteReembolso";
    public static final String C_ESTABLECIMIENTO = "establecimiento";
    public static final String C_PUNTO_EMISION = "puntoEmision";
    public static final String C_SECUENCIAL = "secuencial";
    public static final String C_NUM_AUTORIZACION = "numAutorizacion";
    public static final String C_FECHA_EMISION = "fechaEmision";
    public static final String C_SERIAL = "serial";

    @NotNull(message = "Debe seleccionar el tipo de comprobante del reembolso")
    private String tipoComprobanteReembolso;

    private String descripcionTipoComprobanteReembolso;

    @NotNull(message = "Debe ingresar el establecimiento del reembolso")
    @Pattern(regexp = ComprobanteCompra.TRES_DIGITOS, message = "El establecimiento del reembolso debe tener 3 dígitos")
    private String establecimiento;

    @NotNull(message = "Debe ingresar el punto de emisión del reembolso")
    @Pattern(regexp = ComprobanteCompra.TRES_DIGITOS, message = "El punto de emisión del reembolso debe tener 3 dígitos")
    private String puntoEmision;

    @NotNull(message = "Debe ingresar el secuencial del reembolso")
    @Pattern(regexp = ComprobanteCompra.SECUENCIAL, message = "El secuencial del reembolso debe tener de 1 a 9 dígitos")
    private String secuencial;

    @NotNull(message = "Debe ingresar la autorización del reembolso")
    @Pattern(regexp = ComprobanteCompra.AUTORIZACION, message = "La autorización del reembolso debe tener 10, 37 o 49 dígitos")
    private String numAutorizacion;

    /**
     * Required by annotation. validarObjeto also compares it with the purchase date.
     */
    @NotNull(message = "Debe seleccionar la fecha de emisión del reembolso")
    private Date fechaEmision;

    /**
     * Final and created in the constructor, so the reimbursement always owns exactly this provider
     * object. actualizarInformacion copies data into it instead of replacing it.
     */
    private final Sujeto proveedor;

    /**
     * Final, like the provider. Amounts are copied into it with copiar, never swapped, so
     * references held to it stay valid.
     */
    private final ValoresComprobanteReembolso valoresComprobanteReembolso;

    /** Comprobante de la compra a la que pertenece el reembolso */
    private ComprobanteCompra compraSeleccionada;

    /**
     * <p>Creador de la clase</p>
     */
    public Reembolso() {
        // Each child gets this reimbursement as its owner, tying the provider and the amounts to
        // this receipt.
        proveedor = new Sujeto();
        proveedor.setPropietario(this);
        valoresComprobanteReembolso = new ValoresComprobanteReembolso();
        valoresComprobanteReembolso.setPropietario(this);
    }

    /**
     * <p>Pone en cero los valores de un reembolso nuevo.</p>
     */
    @Override
    public void inicializar() {
        // Resets only the amounts. The receipt fields and the provider keep whatever they held.
        valoresComprobanteReembolso.inicializar();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        // The provider is validated first. A failing provider hides any problem in the amounts or
        // the date until it is fixed.
        ResultadoValidacion resultado = proveedor.validar();
        if (resultado.esEstadoFallido()) {
            return resultado;
        }
        // resultado now holds the amounts' result, so a date failure below is recorded on that
        // same result object.
        resultado = valoresComprobanteReembolso.validar();
        if (resultado.esEstadoFallido()) {
            return resultado;
        }
        // Skipped when no purchase is selected or it has no date. after is strict, so a
        // reimbursement dated the same day as the purchase passes.
        if (compraSeleccionada != null && compraSeleccionada.getFechaEmision() != null
                && fechaEmision.after(compraSeleccionada.getFechaEmision())) {
            return resultado.fallarValidacion("La fecha de emisión del reembolso no puede ser posterior a la del comprobante de la compra");
        }
        return resultado;
    }

    /**
     * @return el número del comprobante: establecimiento-punto de emisión-secuencial
     */
    public String getSerial() {
        // ComprobanteCompra.serial builds the value from the three current fields, so it changes
        // whenever any of them changes.
        return ComprobanteCompra.serial(establecimiento, puntoEmision, secuencial);
    }

    /**
     * <p>Crea una copia para editar, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Reembolso crearCopiaEdicion() {
        // actualizarInformacion copies neither the selected purchase nor the obligatorio flag, so
        // both are set here. Without the purchase, the copy would skip the date check.
        Reembolso copia = new Reembolso();
        copia.actualizarInformacion(this);
        copia.setCompraSeleccionada(this.compraSeleccionada);
        copia.setObligatorio(isObligatorio());
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el reembolso con los datos de otra copia</p>
     *
     * @param copiaEdicion reembolso editado
     */
    @Override
    public void actualizarInformacion(Reembolso copiaEdicion) {
        // Goes through the setters, so each receipt field, and the serial for the three number
        // fields, raises change events on this object.
        setTipoComprobanteReembolso(copiaEdicion.getTipoComprobanteReembolso());
        setDescripcionTipoComprobanteReembolso(copiaEdicion.getDescripcionTipoComprobanteReembolso());
        setEstablecimiento(copiaEdicion.getEstablecimiento());
        setPuntoEmision(copiaEdicion.getPuntoEmision());
        setSecuencial(copiaEdicion.getSecuencial());
        setNumAutorizacion(copiaEdicion.getNumAutorizacion());
        setFechaEmision(copiaEdicion.getFechaEmision());
        // Provider and amounts are copied into the existing children, because both fields are
        // final.
        proveedor.actualizarInformacion(copiaEdicion.getProveedor());
        valoresComprobanteReembolso.copiar(copiaEdicion.getValoresComprobanteReembolso());
    }

    /**
     * <p>Exporta el elemento reembolso.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre del elemento a escribir
     * @return el elemento reembolso
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        // The element is created but not appended to the parent passed in. The caller receives it
        // and must attach it. Children are written in the order of the calls below.
        Element reembolso = documento.createElement("reembolso");
        UtilXml.agregar(documento, reembolso, "tipoComprobanteReemb", tipoComprobanteReembolso);
        // The provider's internal identification type is turned into the reimbursement code.
        // importar reverses this with tipoIdentificacionReembolso.
        UtilXml.agregar(documento, reembolso, "tpIdProvReemb", TransaccionCompra.codigoIdentificacionReembolso(proveedor.getTipoIdentificacion()));
        UtilXml.agregar(documento, reembolso, "idProvReemb", proveedor.getIdentificacion());
        UtilXml.agregar(documento, reembolso, "establecimientoReemb", establecimiento);
        UtilXml.agregar(documento, reembolso, "puntoEmisionReemb", puntoEmision);
        UtilXml.agregar(documento, reembolso, "secuencialReemb", secuencial);
        UtilXml.agregar(documento, reembolso, "fechaEmisionReemb", fechaEmision);
        UtilXml.agregar(documento, reembolso, "autorizacionReemb", numAutorizacion);
        // Maps the amounts: zero-rate base to baseImponibleReemb, non-zero-rate base to
        // baseImpGravReemb, not-subject base to baseNoGraIvaReemb, exempt base to baseImpExeReemb,
        // then ICE and IVA.
        UtilXml.agregar(documento, reembolso, "baseImponibleReemb", valoresComprobanteReembolso.getBaseIvaCero());
        UtilXml.agregar(documento, reembolso, "baseImpGravReemb", valoresComprobanteReembolso.getBaseIvaNoCeroReembolso());
        UtilXml.agregar(documento, reembolso, "baseNoGraIvaReemb", valoresComprobanteReembolso.getBaseNoIvaReemb());
        UtilXml.agregar(documento, reembolso, "baseImpExeReemb", valoresComprobanteReembolso.getBaseImponibleExcentaIva());
        UtilXml.agregar(documento, reembolso, "montoIceRemb", valoresComprobanteReembolso.getMontoIce());
        UtilXml.agregar(documento, reembolso, "montoIvaRemb", valoresComprobanteReembolso.getMontoIvaReembolso());
        return reembolso;
    }

    /**
     * <p>Importa el elemento reembolso.</p>
     *
     * @param elemento elemento reembolso
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        // Own fields are assigned directly, so importing raises no change events for them,
        // including serial. Provider and amounts are loaded through their setters.
        this.tipoComprobanteReembolso = UtilXml.texto(elemento, "tipoComprobanteReemb");
        // Reverse of the export conversion. The XML code becomes the provider's internal
        // identification type.
        proveedor.setTipoIdentificacion(TransaccionCompra.tipoIdentificacionReembolso(UtilXml.texto(elemento, "tpIdProvReemb")));
        proveedor.setIdentificacion(UtilXml.texto(elemento, "idProvReemb"));
        this.establecimiento = UtilXml.texto(elemento, "establecimientoReemb");
        this.puntoEmision = UtilXml.texto(elemento, "puntoEmisionReemb");
        this.secuencial = UtilXml.texto(elemento, "secuencialReemb");
        this.fechaEmision = UtilXml.fecha(elemento, "fechaEmisionReemb");
        this.numAutorizacion = UtilXml.texto(elemento, "autorizacionReemb");
        valoresComprobanteReembolso.setModificaIva(true);
        valoresComprobanteReembolso.setBaseIvaCero(UtilXml.texto(elemento, "baseImponibleReemb"));
        valoresComprobanteReembolso.setBaseIvaNoCeroReembolso(UtilXml.texto(elemento, "baseImpGravReemb"));
        valoresComprobanteReembolso.setBaseNoIvaReemb(UtilXml.texto(elemento, "baseNoGraIvaReemb"));
        valoresComprobanteReembolso.setBaseImponibleExcentaIva(UtilXml.texto(elemento, "baseImpExeReemb"));
        valoresComprobanteReembolso.setMontoIce(UtilXml.texto(elemento, "montoIceRemb"));
        valoresComprobanteReembolso.setMontoIvaReembolso(UtilXml.texto(elemento, "montoIvaRemb"));
        return this;
    }

    public Sujeto getProveedor() {
        return proveedor;
    }

    public ValoresComprobanteReembolso getValoresComprobanteReembolso() {
        return valoresComprobanteReembolso;
    }

    public ComprobanteCompra getCompraSeleccionada() {
        return compraSeleccionada;
    }

    /**
     * A plain assignment with no change event. The value only takes part in validation.
     */
    public void setCompraSeleccionada(ComprobanteCompra compraSeleccionada) {
        this.compraSeleccionada = compraSeleccionada;
    }

    public String getTipoComprobanteReembolso() {
        return tipoComprobanteReembolso;
    }

    public void setTipoComprobanteReembolso(String tipoComprobanteReembolso) {
        String oldValue = this.tipoComprobanteReembolso;
        this.tipoComprobanteReembolso = tipoComprobanteReembolso;
        firePropertyChange(C_TIPO_COMPROBANTE_REEMBOLSO, oldValue, this.tipoComprobanteReembolso);
    }

    public String getDescripcionTipoComprobanteReembolso() {
        return descripcionTipoComprobanteReembolso;
    }

    public void setDescripcionTipoComprobanteReembolso(String descripcionTipoComprobanteReembolso) {
        String oldValue = this.descripcionTipoComprobanteReembolso;
        this.descripcionTipoComprobanteReembolso = descripcionTipoComprobanteReembolso;
        firePropertyChange(C_DESCRIPCION_TIPO_COMPROBANTE_REEMBOLSO, oldValue, this.descripcionTipoComprobanteReembolso);
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        // The serial is read before the field changes, so the second event carries the old and new
        // composed numbers. For example, changing establishment from "001" to "002" fires one
        // event for establecimiento and one for serial.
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
        // Same two-event pattern as the establishment setter: the field first, then the derived
        // serial.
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
        // Same two-event pattern. A new sequential changes the serial as well.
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

    public Date getFechaEmision() {
        return fechaEmision;
    }

    public void setFechaEmision(Date fechaEmision) {
        Date oldValue = this.fechaEmision;
        this.fechaEmision = fechaEmision;
        firePropertyChange(C_FECHA_EMISION, oldValue, this.fechaEmision);
    }

    /**
     * <p>Constante: el reembolso se edita en su lugar mientras está en la tabla de la página (un conjunto por hash);
     * un hash que cambiara con sus datos lo perdería y su fila quedaría en blanco.</p>
     */
    @Override
    public int hashCode() {
        // Every reimbursement hashes the same way. This stays consistent with equals, since equal
        // objects share the hash. The cost is that every instance lands in the same hash bucket,
        // so set lookups fall back to calling equals on each entry.
        return Reembolso.class.getName().hashCode();
    }

    /**
     * <p>Iguales si coinciden proveedor (tipo y número de identificación), tipo de comprobante, establecimiento,
     * punto de emisión, secuencial y autorización.</p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Reembolso otro = (Reembolso) obj;
        // Fecha de emisión, the amounts and the selected purchase are not compared. Two receipts
        // that differ only there count as equal. Provider equality is left to Sujeto.equals.
        return Objects.equals(establecimiento, otro.establecimiento) && Objects.equals(numAutorizacion, otro.numAutorizacion)
                && Objects.equals(puntoEmision, otro.puntoEmision) && Objects.equals(secuencial, otro.secuencial)
                && Objects.equals(tipoComprobanteReembolso, otro.tipoComprobanteReembolso) && proveedor.equals(otro.proveedor);
    }
}
