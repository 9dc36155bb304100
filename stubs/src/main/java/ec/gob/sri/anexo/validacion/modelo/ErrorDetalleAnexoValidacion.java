/* Stand-in for SRI's annex-validation library (not available):
   ec.gob.sri.anexo.validacion.modelo.ErrorDetalleAnexoValidacion, the errors of one record of an annex (written from
   the callers in this project). */
package ec.gob.sri.anexo.validacion.modelo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Errores de un registro del anexo (un comprobante, un cliente, el informante...).</p>
 */
public class ErrorDetalleAnexoValidacion {

    private final Object registro;

    private final List<ErrorValidacion> listaErrores = new ArrayList<ErrorValidacion>();

    /**
     * <p>Creador de la clase</p>
     *
     * @param registro descripción del registro al que pertenecen los errores
     */
    public ErrorDetalleAnexoValidacion(Object registro) {
        this.registro = registro;
    }

    public Object getRegistro() {
        return registro;
    }

    public List<ErrorValidacion> getListaErrores() {
        return listaErrores;
    }
}
