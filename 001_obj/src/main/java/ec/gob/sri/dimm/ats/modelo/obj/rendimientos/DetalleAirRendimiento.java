package ec.gob.sri.dimm.ats.modelo.obj.rendimientos;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;

import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Concepto de retención de un comprobante de rendimientos financieros: la retención en la fuente del impuesto a
 * la renta con el total depositado (totalDep, después de valRetAir en el XML). El diálogo rechaza por sí mismo un
 * concepto ya registrado en el comprobante.</p>
 */
public class DetalleAirRendimiento extends DetalleAir {

    private static final long serialVersionUID = 5147729440219431840L;

    public static final String C_TOTAL_DEPOSITO = "totalDeposito";

    @NotNull(message = "Debe ingresar el valor de Total Depósito")
    @Pattern(regexp = DECIMAL, message = "El valor Total Depósito debe ser 12 enteros y 2 decimales. ")
    private String totalDeposito = "0.00";

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public DetalleAirRendimiento crearCopiaEdicion() {
        DetalleAirRendimiento copia = new DetalleAirRendimiento();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza la retención con los datos de otra, incluido el total depositado</p>
     *
     * @param copiaEdicion retención editada
     */
    @Override
    public void actualizarInformacion(DetalleAir copiaEdicion) {
        super.actualizarInformacion(copiaEdicion);
        if (copiaEdicion instanceof DetalleAirRendimiento) {
            setTotalDeposito(((DetalleAirRendimiento) copiaEdicion).getTotalDeposito());
        }
    }

    /**
     * <p>Exporta el detalleAir con el total depositado.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (air)
     * @return el elemento detalleAir
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element detalleAir = super.exportar(documento, elemento);
        UtilXml.agregar(documento, detalleAir, "totalDep", totalDeposito);
        return detalleAir;
    }

    /**
     * <p>Importa el detalleAir y su total depositado; debe pertenecer ya al anexo.</p>
     *
     * @param elemento elemento detalleAir
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        super.importar(elemento, mapaData);
        this.totalDeposito = UtilXml.texto(elemento, "totalDep");
        return this;
    }

    public String getTotalDeposito() {
        return totalDeposito;
    }

    public void setTotalDeposito(String totalDeposito) {
        String oldValue = this.totalDeposito;
        this.totalDeposito = totalDeposito;
        firePropertyChange(C_TOTAL_DEPOSITO, oldValue, this.totalDeposito);
    }
}
