/*
 * Models one range of voided receipts of the same type and series and moves it between the editing
 * form and the detalleAnulados XML element. Edits go through a copy: crearCopiaEdicion fills a new
 * object through actualizarInformacion and gives it the same owner, and the edited copy is later
 * written back with actualizarInformacion, whose setters fire property-change events. Validation
 * combines the field annotations with the range check in validarObjeto. importar reads child
 * elements by tag name and fills the description from the receipt catalogue, while exportar writes
 * the same six values under the schema's element names.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.agregar;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Rango de comprobantes anulados en el periodo (elemento detalleAnulados del XML): tipo de comprobante, serie
 * (establecimiento y punto de emisión), secuenciales desde y hasta, y autorización. Dos registros son iguales si
 * tienen los mismos datos (así la copia en edición deja de ser igual al original en cuanto cambia).</p>
 */
public class ComprobanteAnulado extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<ComprobanteAnulado>, Exportable, Importable {

    private static final long serialVersionUID = 3790528571130917514L;

    /**
     * Event names passed to firePropertyChange by the setters; a listener bound to one of these
     * names receives the old and new value of that field.
     */
    public static final String C_TIPO_COMPROBANTE_ANULADO = "tipoComprobanteAnulado";
    public static final String C_DESCRIPCION_TIPO_COMPROBANTE_ANULADO = "descripcionTipoComprobanteAnulado";
    public static final String C_ESTABLECIMIENTO = "establecimiento";
    public static final String C_PUNTO_EMISION = "puntoEmision";
    public static final String C_SECUENCIAL_DESDE = "secuencialDesde";
    public static final String C_SECUENCIAL_HASTA = "secuencialHasta";
    public static final String C_NUM_AUTORIZACION = "numAutorizacion";
    /**
     * Fired by the establishment and emission-point setters as well as their own event, because
     * the series returned by getSerial is built from both fields.
     */
    public static final String C_SERIAL = "serial";

    /**
     * Message returned by validarObjeto when the range is inverted; public so other code can refer
     * to the same text.
     */
    public static final String M_HASTA_MENOR_DESDE = "El secuencial hasta no puede ser menor al secuencial desde";

    @NotNull(message = "Debe seleccionar el tipo de comprobante")
    private String tipoComprobanteAnulado;

    /**
     * Carries no constraint: import fills it from the catalogue, and editing copies it verbatim
     * without looking it up again.
     */
    private String descripcionTipoComprobanteAnulado;

    @NotNull(message = "Debe ingresar el establecimiento")
    @Pattern(regexp = "^[0-9]{3}$", message = "El establecimiento debe tener 3 dígitos")
    private String establecimiento;

    @NotNull(message = "Debe ingresar el punto de emisión")
    @Pattern(regexp = "^[0-9]{3}$", message = "El punto de emisión debe tener 3 dígitos")
    private String puntoEmision;

    /**
     * The 1 to 9 digit limit keeps Long.parseLong in validarObjeto in range, since the largest
     * allowed value, 999999999, fits easily in a long.
     */
    @NotNull(message = "Debe ingresar el secuencial desde")
    @Pattern(regexp = "^[0-9]{1,9}$", message = "El secuencial desde debe tener de 1 a 9 dígitos")
    private String secuencialDesde;

    @NotNull(message = "Debe ingresar el secuencial hasta")
    @Pattern(regexp = "^[0-9]{1,9}$", message = "El secuencial hasta debe tener de 1 a 9 dígitos")
    private String secuencialHasta;

    /**
     * Only digits are accepted, 3 to 49 of them, so the authorization is stored and compared as
     * text, never as a number.
     */
    @NotNull(message = "Debe ingresar el número de autorización")
    @Pattern(regexp = "^[0-9]{3,49}$", message = "El número de autorización debe tener de 3 a 49 dígitos")
    private String numAutorizacion;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        // Compares the sequentials as numbers, not as text: as strings "10" sorts before "9", but
        // parsed, 10 >= 9 passes. Leading zeros do not matter: desde "000150" with hasta "149"
        // gives 149 < 150 and fails. Equal values pass, so a range of one receipt is valid.
        ResultadoValidacion resultado = new ResultadoValidacion();
        if (Long.parseLong(secuencialHasta) < Long.parseLong(secuencialDesde)) {
            return resultado.fallarValidacion(M_HASTA_MENOR_DESDE);
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public ComprobanteAnulado crearCopiaEdicion() {
        // The owner is set after the fields are copied; actualizarInformacion itself never touches
        // propietario.
        ComprobanteAnulado copia = new ComprobanteAnulado();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza la información con la de la copia editada</p>
     *
     * @param copiaEdicion copia editada
     */
    @Override
    public void actualizarInformacion(ComprobanteAnulado copiaEdicion) {
        // Copies the six data fields and the description through the setters, so each copied value
        // fires its event on the receiving object; the establishment and emission-point setters
        // also fire the serial event.
        setTipoComprobanteAnulado(copiaEdicion.getTipoComprobanteAnulado());
        setDescripcionTipoComprobanteAnulado(copiaEdicion.getDescripcionTipoComprobanteAnulado());
        setEstablecimiento(copiaEdicion.getEstablecimiento());
        setPuntoEmision(copiaEdicion.getPuntoEmision());
        setSecuencialDesde(copiaEdicion.getSecuencialDesde());
        setSecuencialHasta(copiaEdicion.getSecuencialHasta());
        setNumAutorizacion(copiaEdicion.getNumAutorizacion());
    }

    /**
     * <p>Exporta el elemento detalleAnulados.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (anulados)
     * @return el elemento detalleAnulados
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        // Element names follow the schema, not the field names: secuencialDesde goes out as
        // secuencialInicio, secuencialHasta as secuencialFin and numAutorizacion as autorizacion.
        // The description is not written, and the returned element is attached by the caller.
        Element detalle = documento.createElement("detalleAnulados");
        agregar(documento, detalle, "tipoComprobante", tipoComprobanteAnulado);
        agregar(documento, detalle, "establecimiento", establecimiento);
        agregar(documento, detalle, "puntoEmision", puntoEmision);
        agregar(documento, detalle, "secuencialInicio", secuencialDesde);
        agregar(documento, detalle, "secuencialFin", secuencialHasta);
        agregar(documento, detalle, "autorizacion", numAutorizacion);
        return detalle;
    }

    /**
     * <p>Importa el elemento detalleAnulados; la descripción del tipo se toma de la tabla de comprobantes.</p>
     *
     * @param elemento elemento detalleAnulados
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        // Assigns the fields directly, without the setters, so no property-change events fire
        // during import. A missing child element leaves its field null.
        this.tipoComprobanteAnulado = texto(elemento, "tipoComprobante");
        this.establecimiento = texto(elemento, "establecimiento");
        this.puntoEmision = texto(elemento, "puntoEmision");
        this.secuencialDesde = texto(elemento, "secuencialInicio");
        this.secuencialHasta = texto(elemento, "secuencialFin");
        this.numAutorizacion = texto(elemento, "autorizacion");
        // Must run after tipoComprobanteAnulado is read, because the description is looked up by
        // that code in the receipt catalogue.
        this.descripcionTipoComprobanteAnulado = UtilCatalogosATS.crearInstancia().obtenerDescripcionTipoComprobante(tipoComprobanteAnulado);
        return this;
    }

    /**
     * getElementsByTagName searches all descendants, not just direct children, and this takes the
     * first match in document order, trimmed of surrounding whitespace.
     */
    private static String texto(Element elemento, String nombre) {
        NodeList lista = elemento.getElementsByTagName(nombre);
        return lista.getLength() == 0 ? null : lista.item(0).getTextContent().trim();
    }

    public String getTipoComprobanteAnulado() {
        return tipoComprobanteAnulado;
    }

    public void setTipoComprobanteAnulado(String tipoComprobanteAnulado) {
        String oldValue = this.tipoComprobanteAnulado;
        this.tipoComprobanteAnulado = tipoComprobanteAnulado;
        firePropertyChange(C_TIPO_COMPROBANTE_ANULADO, oldValue, this.tipoComprobanteAnulado);
    }

    public String getDescripcionTipoComprobanteAnulado() {
        return descripcionTipoComprobanteAnulado;
    }

    public void setDescripcionTipoComprobanteAnulado(String descripcionTipoComprobanteAnulado) {
        String oldValue = this.descripcionTipoComprobanteAnulado;
        this.descripcionTipoComprobanteAnulado = descripcionTipoComprobanteAnulado;
        firePropertyChange(C_DESCRIPCION_TIPO_COMPROBANTE_ANULADO, oldValue, this.descripcionTipoComprobanteAnulado);
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        String oldValue = this.establecimiento;
        // The old series is captured before the assignment so the serial event carries both
        // values; with point "003", changing the establishment from "001" to "002" reports
        // "001-003" then "002-003".
        String oldSerial = getSerial();
        this.establecimiento = establecimiento;
        firePropertyChange(C_ESTABLECIMIENTO, oldValue, this.establecimiento);
        firePropertyChange(C_SERIAL, oldSerial, getSerial());
    }

    public String getPuntoEmision() {
        return puntoEmision;
    }

    public void setPuntoEmision(String puntoEmision) {
        String oldValue = this.puntoEmision;
        String oldSerial = getSerial();
        this.puntoEmision = puntoEmision;
        firePropertyChange(C_PUNTO_EMISION, oldValue, this.puntoEmision);
        firePropertyChange(C_SERIAL, oldSerial, getSerial());
    }

    /**
     * @return la serie del comprobante: establecimiento-punto de emisión
     */
    public String getSerial() {
        // A null part becomes empty text, so establishment "001" with no emission point gives
        // "001-"; the result is never null.
        return Objects.toString(establecimiento, "") + "-" + Objects.toString(puntoEmision, "");
    }

    public String getSecuencialDesde() {
        return secuencialDesde;
    }

    public void setSecuencialDesde(String secuencialDesde) {
        String oldValue = this.secuencialDesde;
        this.secuencialDesde = secuencialDesde;
        firePropertyChange(C_SECUENCIAL_DESDE, oldValue, this.secuencialDesde);
    }

    public String getSecuencialHasta() {
        return secuencialHasta;
    }

    public void setSecuencialHasta(String secuencialHasta) {
        String oldValue = this.secuencialHasta;
        this.secuencialHasta = secuencialHasta;
        firePropertyChange(C_SECUENCIAL_HASTA, oldValue, this.secuencialHasta);
    }

    public String getNumAutorizacion() {
        return numAutorizacion;
    }

    public void setNumAutorizacion(String numAutorizacion) {
        String oldValue = this.numAutorizacion;
        this.numAutorizacion = numAutorizacion;
        firePropertyChange(C_NUM_AUTORIZACION, oldValue, this.numAutorizacion);
    }

    /**
     * <p>Constante: el comprobante se edita en su lugar mientras está en la tabla de la página (un conjunto por hash);
     * un hash que cambiara con sus datos lo perdería y su fila quedaría en blanco.</p>
     */
    @Override
    public int hashCode() {
        // Every instance gets the same hash, which stays consistent with equals because equal
        // objects share it; hash lookups then fall back to comparing entries with equals.
        return ComprobanteAnulado.class.getName().hashCode();
    }

    /**
     * <p>Dos registros son iguales si tienen el mismo tipo de comprobante, serie, rango de secuenciales y
     * autorización.</p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // ComprobanteAnulado.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ComprobanteAnulado otro = (ComprobanteAnulado) obj;
        // The description and the owner are left out, so two ranges with the same six data values
        // are equal even if their descriptions differ.
        return Objects.equals(tipoComprobanteAnulado, otro.tipoComprobanteAnulado)
                && Objects.equals(establecimiento, otro.establecimiento)
                && Objects.equals(puntoEmision, otro.puntoEmision)
                && Objects.equals(secuencialDesde, otro.secuencialDesde)
                && Objects.equals(secuencialHasta, otro.secuencialHasta)
                && Objects.equals(numAutorizacion, otro.numAutorizacion);
    }
}
