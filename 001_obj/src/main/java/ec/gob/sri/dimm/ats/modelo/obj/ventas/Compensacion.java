package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Compensación de IVA de un comprobante de venta (o de un consumo del recap): tipo de compensación de la tabla
 * del SRI, su porcentaje y el monto compensado. Dos compensaciones son iguales si tienen el mismo código.</p>
 */
public class Compensacion extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements Exportable, Importable {

    private static final long serialVersionUID = -2406402306893413695L;

    public static final String C_CODIGO = "codigo";
    public static final String C_DESCRIPCION_COMPENSACION = "descripcionCompensacion";
    public static final String C_MONTO = "monto";
    public static final String C_PORCENTAJE_COMPENSACION = "porcentajeCompensacion";

    private String codigo;

    private String descripcionCompensacion;

    @NotNull(message = "Debe ingresar el monto de la compensación")
    @Pattern(regexp = "^((0{1})|(([1-9]{1}))([0-9]{0,11}))(\\.[0-9]{2})?$", message = "El monto de la compensación debe ser 12 enteros y 2 decimales")
    private String monto = "0.00";

    private BigDecimal porcentajeCompensacion;

    /**
     * <p>Crea una copia de la compensación (sin propietario).</p>
     *
     * @return la copia
     */
    public Compensacion crearCopia() {
        Compensacion copia = new Compensacion();
        copia.codigo = this.codigo;
        copia.descripcionCompensacion = this.descripcionCompensacion;
        copia.monto = this.monto;
        copia.porcentajeCompensacion = this.porcentajeCompensacion;
        return copia;
    }

    /**
     * <p>Exporta el elemento compensacion.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (compensaciones)
     * @return el elemento compensacion
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element compensacion = documento.createElement("compensacion");
        UtilXml.agregar(documento, compensacion, "tipoCompe", codigo);
        UtilXml.agregar(documento, compensacion, "monto", monto);
        return compensacion;
    }

    /**
     * <p>Importa el código y el monto del elemento compensacion.</p>
     *
     * @param elemento elemento compensacion
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        this.codigo = UtilXml.texto(elemento, "tipoCompe");
        this.monto = UtilXml.texto(elemento, "monto");
        return this;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        String oldValue = this.codigo;
        this.codigo = codigo;
        firePropertyChange(C_CODIGO, oldValue, this.codigo);
    }

    public String getDescripcionCompensacion() {
        return descripcionCompensacion;
    }

    public void setDescripcionCompensacion(String descripcionCompensacion) {
        String oldValue = this.descripcionCompensacion;
        this.descripcionCompensacion = descripcionCompensacion;
        firePropertyChange(C_DESCRIPCION_COMPENSACION, oldValue, this.descripcionCompensacion);
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        String oldValue = this.monto;
        this.monto = monto;
        firePropertyChange(C_MONTO, oldValue, this.monto);
    }

    public BigDecimal getPorcentajeCompensacion() {
        return porcentajeCompensacion;
    }

    public void setPorcentajeCompensacion(BigDecimal porcentajeCompensacion) {
        BigDecimal oldValue = this.porcentajeCompensacion;
        this.porcentajeCompensacion = porcentajeCompensacion;
        firePropertyChange(C_PORCENTAJE_COMPENSACION, oldValue, this.porcentajeCompensacion);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(codigo);
    }

    /**
     * <p>Dos compensaciones son iguales si tienen el mismo código.</p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(codigo, ((Compensacion) obj).codigo);
    }
}
