package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;

import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Forma de pago (o de cobro) de un comprobante, por su código de la tabla del SRI. Dos formas son iguales si
 * tienen el mismo código.</p>
 */
public class FormaPago extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements Exportable, Importable {

    private static final long serialVersionUID = 5316940851452201133L;

    public static final String C_TIPO_FORMA_PAGO = "tipoFormaPago";
    public static final String C_DESCRIPCION_TIPO_FORMA_PAGO = "descripcionTipoFormaPago";

    private String tipoFormaPago;

    private String descripcionTipoFormaPago;

    /**
     * <p>Exporta el elemento formaPago con el código.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre del elemento a escribir
     * @return el elemento formaPago
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element forma = documento.createElement("formaPago");
        forma.setTextContent(tipoFormaPago);
        return forma;
    }

    /**
     * <p>Importa el código del elemento formaPago.</p>
     *
     * @param elemento elemento formaPago
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        this.tipoFormaPago = elemento.getTextContent().trim();
        return this;
    }

    public String getTipoFormaPago() {
        return tipoFormaPago;
    }

    public void setTipoFormaPago(String tipoFormaPago) {
        String oldValue = this.tipoFormaPago;
        this.tipoFormaPago = tipoFormaPago;
        firePropertyChange(C_TIPO_FORMA_PAGO, oldValue, this.tipoFormaPago);
    }

    public String getDescripcionTipoFormaPago() {
        return descripcionTipoFormaPago;
    }

    public void setDescripcionTipoFormaPago(String descripcionTipoFormaPago) {
        String oldValue = this.descripcionTipoFormaPago;
        this.descripcionTipoFormaPago = descripcionTipoFormaPago;
        firePropertyChange(C_DESCRIPCION_TIPO_FORMA_PAGO, oldValue, this.descripcionTipoFormaPago);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tipoFormaPago);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(tipoFormaPago, ((FormaPago) obj).tipoFormaPago);
    }
}
