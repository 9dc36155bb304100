package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.catalogos.ComprobantesReembolso;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores del diálogo de reembolso: tipos de identificación del proveedor y tipos de comprobante que ese
 * proveedor puede emitir (sin los que a su vez llevan reembolsos). Al filtrar se conservan los mismos elementos
 * cargados al inicio (las etiquetas de los combos solo se muestran para elementos que el combo ya conoce).</p>
 */
public class ModeloValoresCompReembolso implements ModeloValores {

    private boolean inicializado;

    private final UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();

    private final Map<String, ElementoNombreValor<String>> tiposIdentificacion = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> todosComprobantes = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> tiposDeComprobantes = new LinkedHashMap<>();

    public void inicializar() {
        if (!inicializado) {
            UtilMapas.cargarCatalogo(tiposIdentificacion, catalogos.obtenerTiposIdentificacionCompra());
            for (Map.Entry<String, String> tipo : catalogos.obtenerTiposComprobantePorIdentificacion(null).entrySet()) {
                if (!ComprobantesReembolso.comprobantesConReembolso_DESDE_MAR_2015.containsKey(tipo.getKey())) {
                    todosComprobantes.put(tipo.getKey(), new ElementoNombreValor<String>(tipo.getValue(), tipo.getKey()));
                }
            }
            tiposDeComprobantes.putAll(todosComprobantes);
            inicializado = true;
        }
    }

    /**
     * <p>Carga los tipos de comprobante del proveedor con ese tipo de identificación.</p>
     *
     * @param codigoTipoIdentificacionProveedor letra del tipo de identificación
     */
    public void cargarTiposDeComprobantes(String codigoTipoIdentificacionProveedor) {
        tiposDeComprobantes.clear();
        for (String codigo : catalogos.obtenerTiposComprobantePorIdentificacion(codigoTipoIdentificacionProveedor).keySet()) {
            if (todosComprobantes.containsKey(codigo)) {
                tiposDeComprobantes.put(codigo, todosComprobantes.get(codigo));
            }
        }
    }

    public List<ElementoNombreValor<String>> getTiposIdentificacion() {
        return new ArrayList<>(this.tiposIdentificacion.values());
    }

    public List<ElementoNombreValor<String>> getTiposDeComprobantes() {
        return new ArrayList<>(this.tiposDeComprobantes.values());
    }

    public ElementoNombreValor<String> obtenerTipoIdentificacion(String tipoIdentificacion) {
        return (tipoIdentificacion == null || tipoIdentificacion.isEmpty()) ? null : this.tiposIdentificacion.get(tipoIdentificacion);
    }

    public ElementoNombreValor<String> obtenerTipoComprobante(String tipoComprobante) {
        return (tipoComprobante == null || tipoComprobante.isEmpty()) ? null : this.tiposDeComprobantes.get(tipoComprobante);
    }
}
