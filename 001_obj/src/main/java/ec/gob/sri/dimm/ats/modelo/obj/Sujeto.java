/*
 * Holds one identified party of the annex as an editable, validated model object: identification
 * type and number, provider type, business name and a related-party flag. Every setter stores the
 * value and then publishes a property change under the matching C_ key, so listeners see each
 * edit. Editing works on a copy: crearCopiaEdicion fills a new instance through
 * actualizarInformacion, and calling actualizarInformacion on the original later copies the edited
 * values back. validarObjeto checks the number's format for the chosen type. validarDatosPasaporte
 * adds passport rules that depend on the annex period.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.util.Objects;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * <p>Sujeto identificado del anexo (proveedor, retenido, beneficiario, establecimiento): tipo y número de
 * identificación, tipo (persona natural o sociedad), razón social y si es parte relacionada.</p>
 */
public class Sujeto extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements InformacionEditable<Sujeto> {

    private static final long serialVersionUID = 6640977719271307422L;

    /**
     * Property names passed to firePropertyChange; listeners match on these strings, so renaming
     * one changes which events they receive.
     */
    public static final String C_TIPO_IDENTIFICACION = "tipoIdentificacion";
    public static final String C_DESCRIPCION_TIPO_IDENTIFICACION = "descripcionTipoIdentificacion";
    public static final String C_IDENTIFICACION = "identificacion";
    public static final String C_TIPO_PROVEEDOR = "tipoProveedor";
    public static final String C_DESCRIPCION_TIPO_PROVEEDOR = "descripcionTipoProveedor";
    public static final String C_RAZON_SOCIAL = "razonSocial";
    public static final String C_PARTE_RELACIONADA = "parteRelacionada";

    /** RUC */
    public static final String RUC = "R";
    /** Cédula */
    public static final String CEDULA = "C";
    /** Pasaporte o identificación del exterior */
    public static final String PASAPORTE = "P";

    /**
     * Null means no type was chosen and fails annotation validation; validarObjeto then applies no
     * format rule, because each of its checks compares a constant against this value.
     */
    @NotNull(message = "Debe seleccionar el tipo de identificación")
    private String tipoIdentificacion;

    private String descripcionTipoIdentificacion;

    @NotEmpty(message = "Debe ingresar el número de identificación")
    private String identificacion = "";

    private String tipoProveedor;

    private String descripcionTipoProveedor;

    private String razonSocial;

    /**
     * Primitive, so a new subject starts as not related.
     */
    private boolean parteRelacionada;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        // Ten digits followed by 001, thirteen in all: "1790012345001" passes, while "1790012345"
        // or "1790012345002" fail.
        if (RUC.equals(tipoIdentificacion) && !identificacion.matches("^[0-9]{10}001$")) {
            return resultado.fallarValidacion("El RUC debe tener 13 dígitos y terminar en 001");
        }
        // Exactly ten digits; letters, separators or a thirteen-digit RUC-style number fail.
        if (CEDULA.equals(tipoIdentificacion) && !identificacion.matches("^[0-9]{10}$")) {
            return resultado.fallarValidacion("La cédula debe tener 10 dígitos");
        }
        // Three to thirteen ASCII letters or digits: "AB1" passes, while "AB" and "AB-123" fail.
        if (PASAPORTE.equals(tipoIdentificacion) && !identificacion.matches("^[a-zA-Z0-9]{3,13}$")) {
            return resultado.fallarValidacion("El pasaporte debe tener de 3 a 13 letras o dígitos");
        }
        // A type matches at most one constant, so at most one message is produced; any other type,
        // including null, passes with the empty result.
        return resultado;
    }

    /**
     * <p>Con pasaporte, desde mayo de 2016 el tipo y la razón social del sujeto son obligatorios.</p>
     *
     * @param sujeto cómo se nombra al sujeto en el mensaje (cliente, retenido, beneficiario, establecimiento)
     * @return el mensaje del dato que falta, o <code>null</code> si no falta ninguno
     */
    public String validarDatosPasaporte(String sujeto) {
        // The period is found through Iva.obtenerPeriodo from this subject.
        Periodo periodo = Iva.obtenerPeriodo(this);
        // Returns null, meaning nothing is missing, for non-passport types, when no period is
        // found, or for periods before May 2016.
        if (!PASAPORTE.equals(getTipoIdentificacion()) || periodo == null || !periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            return null;
        }
        // A missing provider type is reported first; the business name is checked only once a type
        // is set.
        if (getTipoProveedor() == null) {
            return "Debe seleccionar el tipo de " + sujeto;
        }
        // Blank names count as missing: "   " trims to empty.
        if (getRazonSocial() == null || getRazonSocial().trim().isEmpty()) {
            return "Debe ingresar la razón social del " + sujeto;
        }
        return null;
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Sujeto crearCopiaEdicion() {
        Sujeto copia = new Sujeto();
        // Goes through the setters, so the new copy fires a change event for each field as it is
        // filled.
        copia.actualizarInformacion(this);
        // The owner is set after the fields; the copy shares the same owner reference.
        copia.setPropietario(this.propietario);
        // The copy is equal to the original because equals compares only type and number.
        return copia;
    }

    /**
     * <p>Actualiza la información con la de otro sujeto</p>
     *
     * @param copiaEdicion sujeto editado
     */
    @Override
    public void actualizarInformacion(Sujeto copiaEdicion) {
        // Copies all seven fields, including both descriptions, so a display value is never left
        // from the previous state.
        setTipoIdentificacion(copiaEdicion.getTipoIdentificacion());
        setDescripcionTipoIdentificacion(copiaEdicion.getDescripcionTipoIdentificacion());
        setIdentificacion(copiaEdicion.getIdentificacion());
        setTipoProveedor(copiaEdicion.getTipoProveedor());
        setDescripcionTipoProveedor(copiaEdicion.getDescripcionTipoProveedor());
        setRazonSocial(copiaEdicion.getRazonSocial());
        setParteRelacionada(copiaEdicion.isParteRelacionada());
    }

    public String getTipoIdentificacion() {
        return tipoIdentificacion;
    }

    public void setTipoIdentificacion(String tipoIdentificacion) {
        String oldValue = this.tipoIdentificacion;
        this.tipoIdentificacion = tipoIdentificacion;
        firePropertyChange(C_TIPO_IDENTIFICACION, oldValue, this.tipoIdentificacion);
    }

    public String getDescripcionTipoIdentificacion() {
        return descripcionTipoIdentificacion;
    }

    public void setDescripcionTipoIdentificacion(String descripcionTipoIdentificacion) {
        String oldValue = this.descripcionTipoIdentificacion;
        this.descripcionTipoIdentificacion = descripcionTipoIdentificacion;
        firePropertyChange(C_DESCRIPCION_TIPO_IDENTIFICACION, oldValue, this.descripcionTipoIdentificacion);
    }

    public String getIdentificacion() {
        return identificacion;
    }

    /**
     * @param identificacion número de identificación; null se guarda como vacío
     */
    public void setIdentificacion(String identificacion) {
        String oldValue = this.identificacion;
        // A null argument is stored as "", so getIdentificacion never returns null.
        this.identificacion = (identificacion == null) ? "" : identificacion;
        firePropertyChange(C_IDENTIFICACION, oldValue, this.identificacion);
    }

    public String getTipoProveedor() {
        return tipoProveedor;
    }

    public void setTipoProveedor(String tipoProveedor) {
        String oldValue = this.tipoProveedor;
        this.tipoProveedor = tipoProveedor;
        firePropertyChange(C_TIPO_PROVEEDOR, oldValue, this.tipoProveedor);
    }

    public String getDescripcionTipoProveedor() {
        return descripcionTipoProveedor;
    }

    public void setDescripcionTipoProveedor(String descripcionTipoProveedor) {
        String oldValue = this.descripcionTipoProveedor;
        this.descripcionTipoProveedor = descripcionTipoProveedor;
        firePropertyChange(C_DESCRIPCION_TIPO_PROVEEDOR, oldValue, this.descripcionTipoProveedor);
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        String oldValue = this.razonSocial;
        this.razonSocial = razonSocial;
        firePropertyChange(C_RAZON_SOCIAL, oldValue, this.razonSocial);
    }

    public boolean isParteRelacionada() {
        return parteRelacionada;
    }

    public void setParteRelacionada(boolean parteRelacionada) {
        boolean oldValue = this.parteRelacionada;
        this.parteRelacionada = parteRelacionada;
        firePropertyChange(C_PARTE_RELACIONADA, oldValue, this.parteRelacionada);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal subjects share a hash;
        // changing the type or number changes the hash, so a Sujeto must not be mutated while it
        // is a map key or in a hash-based set.
        return Objects.hash(tipoIdentificacion, identificacion);
    }

    /**
     * <p>Dos sujetos son iguales si tienen el mismo tipo y número de identificación.</p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // Sujeto.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Sujeto otro = (Sujeto) obj;
        // Descriptions, provider type, name and related-party flag are ignored: two R subjects
        // numbered "1790012345001" with different names are equal. Objects.equals lets two null
        // types match.
        return Objects.equals(tipoIdentificacion, otro.tipoIdentificacion) && Objects.equals(identificacion, otro.identificacion);
    }
}
