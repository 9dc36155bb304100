/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion,
   the state and messages of a validation (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.validacion;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Resultado de una validación: su estado, el último mensaje y todos los errores y advertencias. Empieza
 * exitoso.</p>
 */
public class ResultadoValidacion {

    private EstadoValidacion estado = EstadoValidacion.EXITOSO;

    private String mensaje;

    private final List<String> errores = new ArrayList<String>();

    private final List<String> advertencias = new ArrayList<String>();

    /**
     * <p>Marca el resultado como fallido con un error.</p>
     *
     * @param mensaje mensaje del error
     * @return este resultado
     */
    public ResultadoValidacion fallarValidacion(String mensaje) {
        this.estado = EstadoValidacion.FALLIDO;
        this.mensaje = mensaje;
        errores.add(mensaje);
        return this;
    }

    /**
     * <p>Agrega una advertencia; el resultado queda con advertencia salvo que ya haya fallado.</p>
     *
     * @param mensaje mensaje de la advertencia
     * @return este resultado
     */
    public ResultadoValidacion pasarValidacionAdvertencia(String mensaje) {
        advertencias.add(mensaje);
        if (estado != EstadoValidacion.FALLIDO) {
            this.estado = EstadoValidacion.ADVERTENCIA;
            this.mensaje = mensaje;
        }
        return this;
    }

    /**
     * <p>Marca el resultado como exitoso, sin mensajes.</p>
     *
     * @return este resultado
     */
    public ResultadoValidacion pasarValidacion() {
        this.estado = EstadoValidacion.EXITOSO;
        this.mensaje = null;
        errores.clear();
        advertencias.clear();
        return this;
    }

    public boolean esEstadoExitoso() {
        return estado == EstadoValidacion.EXITOSO;
    }

    public boolean esEstadoFallido() {
        return estado == EstadoValidacion.FALLIDO;
    }

    /**
     * @return true si hay algún error
     */
    public boolean tieneVariosErrores() {
        return !errores.isEmpty();
    }

    /**
     * @return true si hay alguna advertencia
     */
    public boolean tieneVariasAdvertencias() {
        return !advertencias.isEmpty();
    }

    /**
     * @return los errores y luego las advertencias
     */
    public List<String> getMensajes() {
        List<String> mensajes = new ArrayList<String>(errores);
        mensajes.addAll(advertencias);
        return mensajes;
    }

    public EstadoValidacion getEstado() {
        return estado;
    }

    public String getMensaje() {
        return mensaje;
    }
}
