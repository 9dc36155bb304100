/*
 * Holds three lists for the withheld-party dialogs: identification types and taxpayer types read
 * once from UtilCatalogosATS, plus two payment types built in code. The first call to inicializar
 * loads them, and later calls do nothing. Getters hand out copies in insertion order, and the
 * obtener methods map a code back to its element.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.rendimiento.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.Fiscalidad;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores de los diálogos del retenido y de su comprobante de retención: tipos de identificación (R, C, P), tipos
 * de retenido (persona natural o sociedad) y tipos de pago (residente o no residente).</p>
 */
public class ModeloValoresRetenido implements ModeloValores {

    /**
     * Set at the end of the first inicializar, which makes every later call a no-op.
     */
    private boolean inicializado;

    private final Map<String, ElementoNombreValor<String>> tiposIdentificacion = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> tiposDeRetenido = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> tiposPagos = new LinkedHashMap<>();

    public void inicializar() {
        if (!inicializado) {
            // The catalog helper is created only for this single load and is not kept, because
            // nothing reloads afterwards.
            UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
            UtilMapas.cargarCatalogo(tiposIdentificacion, catalogos.obtenerTiposIdentificacionCompra());
            UtilMapas.cargarCatalogo(tiposDeRetenido, catalogos.obtenerTiposContribuyente());
            // Resident is inserted before non-resident, so the list shows it first. Both key and
            // value are the Fiscalidad constant, so obtenerTipoPago(Fiscalidad.PAGO_RESIDENTE)
            // returns this element.
            tiposPagos.put(Fiscalidad.PAGO_RESIDENTE, new ElementoNombreValor<String>("PAGO A RESIDENTE / ESTABLECIMIENTO PERMANENTE", Fiscalidad.PAGO_RESIDENTE));
            tiposPagos.put(Fiscalidad.PAGO_NO_RESIDENTE, new ElementoNombreValor<String>("PAGO A NO RESIDENTE", Fiscalidad.PAGO_NO_RESIDENTE));
            inicializado = true;
        }
    }


    /**
     * A fresh copy on each call; it is empty before inicializar.
     */
    public List<ElementoNombreValor<String>> getTiposIdentificacion() {
        return new ArrayList<>(tiposIdentificacion.values());
    }

    public List<ElementoNombreValor<String>> getTiposDeRetenido() {
        return new ArrayList<>(tiposDeRetenido.values());
    }

    public List<ElementoNombreValor<String>> getTiposPagos() {
        return new ArrayList<>(tiposPagos.values());
    }

    /**
     * Null or empty codes give null without a lookup, and unknown codes also give null.
     */
    public ElementoNombreValor<String> obtenerTipoIdentificacion(String tipoIdentificacion) {
        return StringUtil.isNullOrEmpty(tipoIdentificacion) ? null : tiposIdentificacion.get(tipoIdentificacion);
    }

    public ElementoNombreValor<String> obtenerTipoDeRetenido(String tipoRetenido) {
        return StringUtil.isNullOrEmpty(tipoRetenido) ? null : tiposDeRetenido.get(tipoRetenido);
    }

    public ElementoNombreValor<String> obtenerTipoPago(String tipoPago) {
        return StringUtil.isNullOrEmpty(tipoPago) ? null : tiposPagos.get(tipoPago);
    }
}
