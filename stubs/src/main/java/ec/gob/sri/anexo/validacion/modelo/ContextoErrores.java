/* Stand-in for SRI's annex-validation library (not available): ec.gob.sri.anexo.validacion.modelo.ContextoErrores,
   the errors and warnings a validation accumulates (written from the callers in this project). */
package ec.gob.sri.anexo.validacion.modelo;

import ec.gob.sri.anexo.exceptions.ExcepcionErroresExcedidos;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Acumula los errores (agrupados por registro del anexo, en el orden en que se encuentran) y las advertencias de
 * una validación. Al pasar el máximo de errores lanza {@link ExcepcionErroresExcedidos}.</p>
 */
public class ContextoErrores {

    private final int maxErrores;

    private int totalErrores;

    private final Map<Object, ErrorDetalleAnexoValidacion> erroresAcumulados =
            new LinkedHashMap<Object, ErrorDetalleAnexoValidacion>();

    private final List<WarningValidacion> listaWarningsAcumulados = new ArrayList<WarningValidacion>();

    /**
     * <p>Creador de la clase</p>
     *
     * @param maxErrores número de errores a partir del cual se detiene la validación
     */
    public ContextoErrores(int maxErrores) {
        this.maxErrores = maxErrores;
    }

    /**
     * <p>Agrega un error del registro indicado.</p>
     *
     * @param registro descripción del registro (se imprime como encabezado de sus errores)
     * @param descripcion descripción del error
     * @throws ExcepcionErroresExcedidos si con este error se supera el máximo
     */
    public void agregarError(Object registro, String descripcion) {
        ErrorDetalleAnexoValidacion detalle = erroresAcumulados.get(registro);
        if (detalle == null) {
            detalle = new ErrorDetalleAnexoValidacion(registro);
            erroresAcumulados.put(registro, detalle);
        }
        detalle.getListaErrores().add(new ErrorValidacion(descripcion));
        totalErrores++;
        if (totalErrores > maxErrores) {
            throw new ExcepcionErroresExcedidos(maxErrores);
        }
    }

    /**
     * <p>Agrega una advertencia.</p>
     *
     * @param descripcion descripción de la advertencia
     */
    public void agregarWarning(String descripcion) {
        listaWarningsAcumulados.add(new WarningValidacion(descripcion));
    }

    public int getTotalErros() {
        return totalErrores;
    }

    public int getTotalWarnings() {
        return listaWarningsAcumulados.size();
    }

    public boolean isHasErrors() {
        return totalErrores > 0;
    }

    public Map<Object, ErrorDetalleAnexoValidacion> getErroresAcumulados() {
        return erroresAcumulados;
    }

    public List<WarningValidacion> getListaWarningsAcumulados() {
        return listaWarningsAcumulados;
    }
}
