/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado,
   a model object with an owner, validated by its javax.validation annotations (checked with Hibernate Validator)
   and then by its own rules (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo;

import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ProveedorContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;

/**
 * <p>Objeto del modelo que pertenece a otro (su propietario) y se valida con las anotaciones de sus campos y luego
 * con sus propias reglas.</p>
 *
 * @param <P> tipo del propietario
 */
public abstract class ObjetoModeloSucesorValidableAnotado<P extends ObjetoModelo> extends ObjetoModelo {

    private static final long serialVersionUID = 1L;

    public static final String C_OBLIGATORIO = "obligatorio";

    private static final Validator VALIDADOR = Validation.byDefaultProvider().configure()
            .messageInterpolator(new ParameterMessageInterpolator()).buildValidatorFactory().getValidator();

    protected P propietario;

    private boolean obligatorio;

    /** Contexto de la pantalla que valida; no se serializa. */
    private transient ContextoValidacion contextoValidacion;

    /** Proveedor del contexto cuando no se ha asignado uno; no se serializa. */
    private transient ProveedorContextoValidacion proveedorContextoValidacion;

    /**
     * <p>Valida el objeto: primero las anotaciones de sus campos (el primer mensaje fallido es el resultado), luego
     * {@link #validacionAnotadaExitosa()} y {@link #validarObjeto()}.</p>
     *
     * @return el resultado de la validación
     */
    public ResultadoValidacion validar() {
        Set<ConstraintViolation<ObjetoModeloSucesorValidableAnotado<P>>> violaciones = VALIDADOR.validate(this);
        if (!violaciones.isEmpty()) {
            return new ResultadoValidacion().fallarValidacion(obtenerPrimeraViolacion(violaciones).getMessage());
        }
        validacionAnotadaExitosa();
        return validarObjeto();
    }

    /**
     * <p>La violación del campo declarado primero (de la clase base a la subclase), para que el mensaje no dependa
     * del orden del conjunto.</p>
     */
    private ConstraintViolation<ObjetoModeloSucesorValidableAnotado<P>> obtenerPrimeraViolacion(
            Set<ConstraintViolation<ObjetoModeloSucesorValidableAnotado<P>>> violaciones) {
        List<String> campos = new ArrayList<String>();
        List<Class<?>> jerarquia = new ArrayList<Class<?>>();
        for (Class<?> clase = getClass(); clase != null; clase = clase.getSuperclass()) {
            jerarquia.add(0, clase);
        }
        for (Class<?> clase : jerarquia) {
            for (Field campo : clase.getDeclaredFields()) {
                campos.add(campo.getName());
            }
        }
        ConstraintViolation<ObjetoModeloSucesorValidableAnotado<P>> primera = null;
        int posicionPrimera = Integer.MAX_VALUE;
        for (ConstraintViolation<ObjetoModeloSucesorValidableAnotado<P>> violacion : violaciones) {
            String campo = null;
            for (Path.Node nodo : violacion.getPropertyPath()) {
                campo = nodo.getName();
                break;
            }
            int posicion = campos.indexOf(campo);
            posicion = posicion < 0 ? Integer.MAX_VALUE - 1 : posicion;
            if (primera == null || posicion < posicionPrimera) {
                primera = violacion;
                posicionPrimera = posicion;
            }
        }
        return primera;
    }

    /**
     * <p>Se ejecuta cuando las anotaciones se han cumplido, antes de {@link #validarObjeto()}.</p>
     */
    protected void validacionAnotadaExitosa() {
    }

    /**
     * <p>Validación propia del objeto, después de las anotaciones.</p>
     *
     * @return el resultado de la validación
     */
    protected ResultadoValidacion validarObjeto() {
        return new ResultadoValidacion();
    }

    /**
     * <p>Prepara el objeto para su edición; las subclases lo redefinen si lo necesitan.</p>
     */
    public void inicializar() {
    }

    /**
     * <p>El objeto raíz del modelo, siguiendo los propietarios hacia arriba.</p>
     *
     * @return el primer objeto sin propietario
     */
    public ObjetoModelo getRaizModelo() {
        if (propietario == null) {
            return this;
        }
        if (propietario instanceof ObjetoModeloSucesorValidableAnotado) {
            return ((ObjetoModeloSucesorValidableAnotado<?>) propietario).getRaizModelo();
        }
        return propietario;
    }

    /**
     * <p>El contexto asignado, si no el del proveedor, si no uno vacío; nunca null.</p>
     *
     * @return el contexto de validación
     */
    public ContextoValidacion getContextoValidacion() {
        if (contextoValidacion != null) {
            return contextoValidacion;
        }
        ContextoValidacion contexto = (proveedorContextoValidacion != null)
                ? proveedorContextoValidacion.getContextoValidacion() : null;
        return (contexto != null) ? contexto : new ContextoValidacion();
    }

    public void setContextoValidacion(ContextoValidacion contextoValidacion) {
        this.contextoValidacion = contextoValidacion;
    }

    public void setProveedorContextoValidacion(ProveedorContextoValidacion proveedorContextoValidacion) {
        this.proveedorContextoValidacion = proveedorContextoValidacion;
    }

    public P getPropietario() {
        return propietario;
    }

    public void setPropietario(P propietario) {
        this.propietario = propietario;
    }

    public boolean isObligatorio() {
        return obligatorio;
    }

    public void setObligatorio(boolean obligatorio) {
        boolean oldValue = this.obligatorio;
        this.obligatorio = obligatorio;
        firePropertyChange(C_OBLIGATORIO, oldValue, this.obligatorio);
    }
}
