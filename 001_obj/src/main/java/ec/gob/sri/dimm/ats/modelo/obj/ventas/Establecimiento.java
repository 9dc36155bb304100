package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;

import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Ventas de un establecimiento del informante (elemento ventaEst del XML): código del establecimiento, total de
 * ventas y, desde junio de 2016, el IVA compensado.</p>
 */
public class Establecimiento extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<Establecimiento>, Exportable, Importable {

    private static final long serialVersionUID = -5214431290473377049L;

    public static final String C_ESTABLECIMIENTO = "establecimiento";
    public static final String C_TOTAL_VENTAS = "totalVentas";
    public static final String C_TOTAL_COMPENSADO = "totalCompensado";


    @NotNull(message = "Debe ingresar el código del establecimiento")
    @Pattern(regexp = "^[0-9]{3}$", message = "El código del establecimiento debe tener 3 dígitos")
    private String establecimiento;

    @NotNull(message = "Debe ingresar el total de ventas del establecimiento")
    @Pattern(regexp = DECIMAL, message = "El total de ventas debe ser 12 enteros y 2 decimales")
    private String totalVentas = "0.00";

    @NotNull(message = "Debe ingresar el IVA compensado del establecimiento")
    @Pattern(regexp = DECIMAL, message = "El IVA compensado debe ser 12 enteros y 2 decimales")
    private String totalCompensado = "0.00";

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        if ("000".equals(establecimiento)) {
            return resultado.fallarValidacion("El código del establecimiento no puede ser 000");
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Establecimiento crearCopiaEdicion() {
        Establecimiento copia = new Establecimiento();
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
    public void actualizarInformacion(Establecimiento copiaEdicion) {
        setEstablecimiento(copiaEdicion.getEstablecimiento());
        setTotalVentas(copiaEdicion.getTotalVentas());
        setTotalCompensado(copiaEdicion.getTotalCompensado());
    }

    /**
     * <p>Exporta el elemento ventaEst; antes de junio de 2016 el IVA compensado queda en 0.00.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (ventasEstablecimiento)
     * @return el elemento ventaEst
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element ventaEst = documento.createElement("ventaEst");
        UtilXml.agregar(documento, ventaEst, "codEstab", establecimiento);
        UtilXml.agregar(documento, ventaEst, "ventasEstab", totalVentas);
        UtilXml.agregar(documento, ventaEst, "ivaComp", totalCompensado);
        return ventaEst;
    }

    /**
     * <p>Importa el elemento ventaEst.</p>
     *
     * @param elemento elemento ventaEst
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        this.establecimiento = UtilXml.texto(elemento, "codEstab");
        this.totalVentas = UtilXml.texto(elemento, "ventasEstab");
        String ivaComp = UtilXml.texto(elemento, "ivaComp");
        this.totalCompensado = ivaComp == null ? "0.00" : ivaComp;
        return this;
    }

    public String getEstablecimiento() {
        return establecimiento;
    }

    public void setEstablecimiento(String establecimiento) {
        String oldValue = this.establecimiento;
        this.establecimiento = establecimiento;
        firePropertyChange(C_ESTABLECIMIENTO, oldValue, this.establecimiento);
    }

    public String getTotalVentas() {
        return totalVentas;
    }

    public void setTotalVentas(String totalVentas) {
        String oldValue = this.totalVentas;
        this.totalVentas = totalVentas;
        firePropertyChange(C_TOTAL_VENTAS, oldValue, this.totalVentas);
    }

    public String getTotalCompensado() {
        return totalCompensado;
    }

    public void setTotalCompensado(String totalCompensado) {
        String oldValue = this.totalCompensado;
        this.totalCompensado = totalCompensado;
        firePropertyChange(C_TOTAL_COMPENSADO, oldValue, this.totalCompensado);
    }
}
