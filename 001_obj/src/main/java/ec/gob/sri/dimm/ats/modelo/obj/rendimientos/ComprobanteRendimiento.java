package ec.gob.sri.dimm.ats.modelo.obj.rendimientos;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Fiscalidad;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Comprobante de retención de rendimientos financieros de un retenido (elemento comprobante del XML): número,
 * autorización, fecha de emisión, el pago (residente o no residente) y sus conceptos de retención.</p>
 */
public class ComprobanteRendimiento extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<ComprobanteRendimiento>, Exportable, Importable {

    private static final long serialVersionUID = -6015329811207000946L;

    public static final String C_ESTABLECIMIENTO = "establecimiento";
    public static final String C_PUNTO_EMISION = "puntoEmision";
    public static final String C_SECUENCIAL = "secuencial";
    public static final String C_NUM_AUTORIZACION = "numAutorizacion";
    public static final String C_FECHA_EMISION = "fechaEmision";
    public static final String C_SERIAL = "serial";
    public static final String C_DETALLES_AIR_RENDIMIENTOS = "detallesAirRendimientos";

    private static final String TRES_DIGITOS = "^[0-9]{3}$";

    @NotNull(message = "Debe ingresar el establecimiento del comprobante de retención")
    @Pattern(regexp = TRES_DIGITOS, message = "El establecimiento del comprobante de retención debe tener 3 dígitos")
    private String establecimiento;

    @NotNull(message = "Debe ingresar el punto de emisión del comprobante de retención")
    @Pattern(regexp = TRES_DIGITOS, message = "El punto de emisión del comprobante de retención debe tener 3 dígitos")
    private String puntoEmision;

    @NotNull(message = "Debe ingresar el secuencial del comprobante de retención")
    @Pattern(regexp = "^[0-9]{1,9}$", message = "El secuencial del comprobante de retención debe tener de 1 a 9 dígitos")
    private String secuencial;

    @NotNull(message = "Debe ingresar el número de autorización del comprobante de retención")
    @Pattern(regexp = "^([0-9]{10}|[0-9]{37}|[0-9]{49})$", message = "La autorización del comprobante de retención debe tener 10, 37 o 49 dígitos")
    private String numAutorizacion;

    @NotNull(message = "Debe seleccionar la fecha de emisión del comprobante de retención")
    private Date fechaEmision;

    private final PagoLocalExterior pagoLocalExterior;

    private final List<DetalleAirRendimiento> detallesAirRendimientos = new ArrayList<>();

    /**
     * <p>Creador de la clase: el pago pertenece al comprobante.</p>
     */
    public ComprobanteRendimiento() {
        pagoLocalExterior = new PagoLocalExterior();
        pagoLocalExterior.setPropietario(this);
    }

    /**
     * <p>Prepara un comprobante nuevo: pago a residente, que el usuario puede cambiar (antes de marzo de 2015 la
     * pantalla no permite elegirlo).</p>
     */
    @Override
    public void inicializar() {
        pagoLocalExterior.getFiscalidad().setTipoPago(Fiscalidad.PAGO_RESIDENTE);
    }

    /**
     * <p>Valida el pago del comprobante (las anotaciones validan el número y la fecha).</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        return pagoLocalExterior.validar();
    }

    /**
     * <p>Agrega un concepto de retención al comprobante.</p>
     *
     * @param detalle concepto de retención
     */
    public void agregarDetallesAirRendimientos(DetalleAirRendimiento detalle) {
        List<DetalleAirRendimiento> anterior = new ArrayList<>(detallesAirRendimientos);
        detalle.setPropietario(this);
        detallesAirRendimientos.add(detalle);
        firePropertyChange(C_DETALLES_AIR_RENDIMIENTOS, anterior, new ArrayList<>(detallesAirRendimientos));
    }

    /**
     * <p>Elimina un concepto de retención del comprobante.</p>
     *
     * @param detalle concepto de retención
     * @return true si estaba en el comprobante
     */
    public boolean eliminarDetallesAirRendimientos(DetalleAirRendimiento detalle) {
        List<DetalleAirRendimiento> anterior = new ArrayList<>(detallesAirRendimientos);
        boolean eliminado = detallesAirRendimientos.remove(detalle);
        firePropertyChange(C_DETALLES_AIR_RENDIMIENTOS, anterior, new ArrayList<>(detallesAirRendimientos));
        return eliminado;
    }

    /**
     * <p>Crea una copia del comprobante (sin sus conceptos de retención, que se editan aparte) con el mismo
     * propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public ComprobanteRendimiento crearCopiaEdicion() {
        ComprobanteRendimiento copia = new ComprobanteRendimiento();
        copia.actualizarInformacion(this);
        copia.setObligatorio(isObligatorio());
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el número, la fecha y el pago con los de otro comprobante</p>
     *
     * @param copiaEdicion comprobante editado
     */
    @Override
    public void actualizarInformacion(ComprobanteRendimiento copiaEdicion) {
        setEstablecimiento(copiaEdicion.getEstablecimiento());
        setPuntoEmision(copiaEdicion.getPuntoEmision());
        setSecuencial(copiaEdicion.getSecuencial());
        setNumAutorizacion(copiaEdicion.getNumAutorizacion());
        setFechaEmision(copiaEdicion.getFechaEmision());
        pagoLocalExterior.actualizarInformacion(copiaEdicion.getPagoLocalExterior());
    }

    /**
     * <p>Exporta el elemento comprobante con su pago y sus conceptos de retención.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (comprobantes)
     * @return el elemento comprobante
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element comprobante = documento.createElement("comprobante");
        UtilXml.agregar(documento, comprobante, "estabRetencion", establecimiento);
        UtilXml.agregar(documento, comprobante, "ptoEmiRetencion", puntoEmision);
        UtilXml.agregar(documento, comprobante, "secRetencion", secuencial);
        UtilXml.agregar(documento, comprobante, "autRetencion", numAutorizacion);
        UtilXml.agregar(documento, comprobante, "fechaEmiRet", fechaEmision);
        comprobante.appendChild(pagoLocalExterior.exportar(documento, comprobante));
        Element air = documento.createElement("air");
        for (DetalleAirRendimiento detalle : detallesAirRendimientos) {
            air.appendChild(detalle.exportar(documento, air));
        }
        comprobante.appendChild(air);
        return comprobante;
    }

    /**
     * <p>Importa el elemento comprobante; debe pertenecer ya al anexo (los conceptos buscan su descripción con el
     * período).</p>
     *
     * @param elemento elemento comprobante
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        setObligatorio(true);
        this.establecimiento = UtilXml.texto(elemento, "estabRetencion");
        this.puntoEmision = UtilXml.texto(elemento, "ptoEmiRetencion");
        this.secuencial = UtilXml.texto(elemento, "secRetencion");
        this.numAutorizacion = UtilXml.texto(elemento, "autRetencion");
        this.fechaEmision = UtilXml.fecha(elemento, "fechaEmiRet");
        for (Element pago : UtilXml.hijos(elemento, "pagoExterior")) {
            pagoLocalExterior.importar(pago, mapaData);
        }
        for (Element air : UtilXml.hijos(elemento, "air")) {
            for (Element detalle : UtilXml.hijos(air, "detalleAir")) {
                DetalleAirRendimiento detalleAir = new DetalleAirRendimiento();
                detalleAir.setPropietario(this);
                detalleAir.importar(detalle, mapaData);
                detallesAirRendimientos.add(detalleAir);
            }
        }
        return this;
    }

    /**
     * @return la serie y el secuencial: establecimiento-punto de emisión-secuencial
     */
    public String getSerial() {
        return Objects.toString(establecimiento, "") + "-" + Objects.toString(puntoEmision, "") + "-"
                + Objects.toString(secuencial, "");
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        String oldValue = this.establecimiento;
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

    public String getSecuencial() {
        return secuencial;
    }

    public void setSecuencial(String secuencial) {
        String oldValue = this.secuencial;
        String oldSerial = getSerial();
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

    public PagoLocalExterior getPagoLocalExterior() {
        return pagoLocalExterior;
    }

    public List<DetalleAirRendimiento> getDetallesAirRendimientos() {
        return detallesAirRendimientos;
    }

    /**
     * <p>Constante: el comprobante se edita en su lugar mientras está en la tabla de la página (un conjunto por hash);
     * un hash que cambiara con sus datos lo perdería y su fila quedaría en blanco.</p>
     */
    @Override
    public int hashCode() {
        return ComprobanteRendimiento.class.getName().hashCode();
    }

    /**
     * <p>Dos comprobantes son iguales si tienen el mismo establecimiento, punto de emisión, secuencial y
     * autorización.</p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ComprobanteRendimiento otro = (ComprobanteRendimiento) obj;
        return Objects.equals(establecimiento, otro.establecimiento) && Objects.equals(puntoEmision, otro.puntoEmision)
                && Objects.equals(secuencial, otro.secuencial) && Objects.equals(numAutorizacion, otro.numAutorizacion);
    }
}
