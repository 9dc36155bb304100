package ec.gob.sri.dimm.ats.modelo.obj.fideicomiso;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Fondo o fideicomiso que paga beneficios (elemento detalleFideicomisos del XML): RUC, tipo, monto del beneficio
 * total y los beneficiarios con su retención. Lleva la suma de los beneficios individuales, que no puede superar
 * el monto total.</p>
 */
public class Fideicomiso extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<Fideicomiso>, Exportable, Importable {

    private static final long serialVersionUID = -1482806893473300619L;

    public static final String C_RUC_FIDEICOMISO = "rucFideicomiso";
    public static final String C_TIPO_FIDEICOMISO = "tipoFideicomiso";
    public static final String C_DESCRIPCION_TIPO_FIDEICOMISO = "descripcionTipoFideicomiso";
    public static final String C_MONTO_BENEFICIO_TOTAL = "montoBeneficioTotal";
    public static final String C_BENEFICIOS_RETENCION = "beneficiosRetencion";


    @NotNull(message = "Debe ingresar el RUC del fideicomiso")
    @Pattern(regexp = "^[0-9]{10}001$", message = "El RUC del fideicomiso debe tener 13 dígitos y terminar en 001")
    private String rucFideicomiso;

    @NotNull(message = "Debe seleccionar el tipo de fideicomiso")
    private String tipoFideicomiso;

    private String descripcionTipoFideicomiso;

    @NotNull(message = "Debe ingresar el monto del beneficio total")
    @Pattern(regexp = DECIMAL, message = "El monto del beneficio total debe ser 12 enteros y 2 decimales")
    private String montoBeneficioTotal = "0.00";

    private final List<BeneficioRetencion> beneficiosRetencion = new ArrayList<>();

    /** Suma de los beneficios individuales (sin el beneficiario que se está editando). */
    private BigDecimal sumaBeneficiosIndividuales = BigDecimal.ZERO;

    /** Otro fideicomiso importado antes tiene el mismo RUC y tipo. */
    private boolean fideicomisoRepetido;

    /**
     * <p>El monto total no puede ser menor que la suma de los beneficios individuales.</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        if (Util.getBigDecimal(montoBeneficioTotal).compareTo(sumaBeneficiosIndividuales) < 0) {
            return resultado.fallarValidacion("El monto del beneficio total no puede ser menor a la suma de los beneficios individuales "
                    + sumaBeneficiosIndividuales.toPlainString());
        }
        return resultado;
    }

    /**
     * <p>Agrega un beneficiario y suma su beneficio individual.</p>
     *
     * @param beneficio beneficiario con su retención
     */
    public void agregarBeneficioRetencion(BeneficioRetencion beneficio) {
        List<BeneficioRetencion> anterior = new ArrayList<>(beneficiosRetencion);
        beneficio.setPropietario(this);
        beneficiosRetencion.add(beneficio);
        sumarBeneficioIndividualEdicion(beneficio);
        firePropertyChange(C_BENEFICIOS_RETENCION, anterior, new ArrayList<>(beneficiosRetencion));
    }

    /**
     * <p>Elimina un beneficiario y resta su beneficio individual.</p>
     *
     * @param beneficio beneficiario con su retención
     * @return true si estaba registrado
     */
    public boolean eliminarBeneficioRetencion(BeneficioRetencion beneficio) {
        List<BeneficioRetencion> anterior = new ArrayList<>(beneficiosRetencion);
        boolean eliminado = beneficiosRetencion.remove(beneficio);
        if (eliminado) {
            restarBeneficioIndividualEdicion(beneficio);
        }
        firePropertyChange(C_BENEFICIOS_RETENCION, anterior, new ArrayList<>(beneficiosRetencion));
        return eliminado;
    }

    /**
     * <p>Resta el beneficio individual de la suma (antes de editar el beneficiario).</p>
     *
     * @param beneficio beneficiario que se edita
     */
    public void restarBeneficioIndividualEdicion(BeneficioRetencion beneficio) {
        sumaBeneficiosIndividuales = sumaBeneficiosIndividuales.subtract(Util.getBigDecimal(beneficio.getMontoBeneficioIndividual()));
    }

    /**
     * <p>Suma el beneficio individual (después de editar el beneficiario).</p>
     *
     * @param beneficio beneficiario editado
     */
    public void sumarBeneficioIndividualEdicion(BeneficioRetencion beneficio) {
        sumaBeneficiosIndividuales = sumaBeneficiosIndividuales.add(Util.getBigDecimal(beneficio.getMontoBeneficioIndividual()));
    }

    /**
     * @return la suma de los beneficios individuales registrados (sin el que se está editando)
     */
    public BigDecimal getSumaBeneficiosIndividuales() {
        return sumaBeneficiosIndividuales;
    }

    /**
     * <p>Crea una copia del fideicomiso (sin sus beneficiarios, que se editan aparte, pero con la suma de sus
     * beneficios) con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Fideicomiso crearCopiaEdicion() {
        Fideicomiso copia = new Fideicomiso();
        copia.actualizarInformacion(this);
        copia.sumaBeneficiosIndividuales = this.sumaBeneficiosIndividuales;
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el RUC, el tipo y el monto total con los de otro fideicomiso</p>
     *
     * @param copiaEdicion fideicomiso editado
     */
    @Override
    public void actualizarInformacion(Fideicomiso copiaEdicion) {
        setRucFideicomiso(copiaEdicion.getRucFideicomiso());
        setTipoFideicomiso(copiaEdicion.getTipoFideicomiso());
        setDescripcionTipoFideicomiso(copiaEdicion.getDescripcionTipoFideicomiso());
        setMontoBeneficioTotal(copiaEdicion.getMontoBeneficioTotal());
    }

    /**
     * <p>Exporta el elemento detalleFideicomisos con sus beneficiarios.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (fideicomisos)
     * @return el elemento detalleFideicomisos
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element detalle = documento.createElement("detalleFideicomisos");
        UtilXml.agregar(documento, detalle, "rucFideicomiso", rucFideicomiso);
        UtilXml.agregar(documento, detalle, "tipoFideicomiso", tipoFideicomiso);
        UtilXml.agregar(documento, detalle, "totalFideicomiso", montoBeneficioTotal);
        Element beneficiarios = documento.createElement("beneficiarios");
        for (BeneficioRetencion beneficio : beneficiosRetencion) {
            beneficiarios.appendChild(beneficio.exportar(documento, beneficiarios));
        }
        detalle.appendChild(beneficiarios);
        return detalle;
    }

    /**
     * <p>Importa el elemento detalleFideicomisos; la descripción del tipo se toma del catálogo. El fideicomiso debe
     * pertenecer ya al anexo.</p>
     *
     * @param elemento elemento detalleFideicomisos
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        this.rucFideicomiso = UtilXml.texto(elemento, "rucFideicomiso");
        this.tipoFideicomiso = UtilXml.texto(elemento, "tipoFideicomiso");
        this.descripcionTipoFideicomiso = UtilCatalogosATS.crearInstancia()
                .obtenerTiposFideicomiso(((Iva) getRaizModelo()).periodo.getFechaDeclarada()).get(tipoFideicomiso);
        this.montoBeneficioTotal = UtilXml.texto(elemento, "totalFideicomiso");
        for (Element beneficiarios : UtilXml.hijos(elemento, "beneficiarios")) {
            for (Element detalle : UtilXml.hijos(beneficiarios, "detalleBeneficiario")) {
                BeneficioRetencion beneficio = new BeneficioRetencion();
                beneficio.setPropietario(this);
                beneficio.importar(detalle, mapaData);
                agregarBeneficioRetencion(beneficio);
            }
        }
        return this;
    }

    public String getRucFideicomiso() {
        return rucFideicomiso;
    }

    public void setRucFideicomiso(String rucFideicomiso) {
        String oldValue = this.rucFideicomiso;
        this.rucFideicomiso = rucFideicomiso;
        firePropertyChange(C_RUC_FIDEICOMISO, oldValue, this.rucFideicomiso);
    }

    public String getTipoFideicomiso() {
        return tipoFideicomiso;
    }

    public void setTipoFideicomiso(String tipoFideicomiso) {
        String oldValue = this.tipoFideicomiso;
        this.tipoFideicomiso = tipoFideicomiso;
        firePropertyChange(C_TIPO_FIDEICOMISO, oldValue, this.tipoFideicomiso);
    }

    public String getDescripcionTipoFideicomiso() {
        return descripcionTipoFideicomiso;
    }

    public void setDescripcionTipoFideicomiso(String descripcionTipoFideicomiso) {
        String oldValue = this.descripcionTipoFideicomiso;
        this.descripcionTipoFideicomiso = descripcionTipoFideicomiso;
        firePropertyChange(C_DESCRIPCION_TIPO_FIDEICOMISO, oldValue, this.descripcionTipoFideicomiso);
    }

    public String getMontoBeneficioTotal() {
        return montoBeneficioTotal;
    }

    public void setMontoBeneficioTotal(String montoBeneficioTotal) {
        String oldValue = this.montoBeneficioTotal;
        this.montoBeneficioTotal = montoBeneficioTotal;
        firePropertyChange(C_MONTO_BENEFICIO_TOTAL, oldValue, this.montoBeneficioTotal);
    }

    public List<BeneficioRetencion> getBeneficiosRetencion() {
        return beneficiosRetencion;
    }

    public boolean isFideicomisoRepetido() {
        return fideicomisoRepetido;
    }

    public void setFideicomisoRepetido(boolean fideicomisoRepetido) {
        this.fideicomisoRepetido = fideicomisoRepetido;
    }

    /**
     * <p>Constante: el fideicomiso se edita en su lugar mientras está en la tabla de la página (un conjunto por hash);
     * un hash que cambiara con sus datos lo perdería y su fila quedaría en blanco.</p>
     */
    @Override
    public int hashCode() {
        return Fideicomiso.class.getName().hashCode();
    }

    /**
     * <p>Dos fideicomisos son iguales si tienen el mismo RUC y el mismo tipo.</p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Fideicomiso otro = (Fideicomiso) obj;
        return Objects.equals(rucFideicomiso, otro.rucFideicomiso) && Objects.equals(tipoFideicomiso, otro.tipoFideicomiso);
    }
}
