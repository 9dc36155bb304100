/*
 * Loads, once, the identification types and contributor types offered for a provider. It exposes
 * them in catalog order as lists for choices and by code for lookups. inicializar must run first;
 * until then the lists are empty and every lookup returns null.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores de la página del proveedor: tipos de identificación (R, C, P) y tipos de proveedor (persona natural o
 * sociedad).</p>
 */
public class ModeloValoresProveedor implements ModeloValores {

    private boolean inicializado;

    private final Map<String, ElementoNombreValor<String>> tiposIdentificacion = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> tiposProveedor = new LinkedHashMap<>();

    public void inicializar() {
        if (!inicializado) {
            // One catalog instance serves both loads; the flag stops later calls from loading the
            // maps again.
            UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
            UtilMapas.cargarCatalogo(tiposIdentificacion, catalogos.obtenerTiposIdentificacionCompra());
            UtilMapas.cargarCatalogo(tiposProveedor, catalogos.obtenerTiposContribuyente());
            inicializado = true;
        }
    }

    /**
     * Returns a new list of the map's values in insertion order, so callers can change it without
     * affecting the map.
     */
    public List<ElementoNombreValor<String>> getTiposIdentificacion() {
        return new ArrayList<>(this.tiposIdentificacion.values());
    }

    public List<ElementoNombreValor<String>> getTiposProveedor() {
        return new ArrayList<>(this.tiposProveedor.values());
    }

    /**
     * A null or empty code returns null without a lookup; an unknown code also returns null.
     */
    public ElementoNombreValor<String> obtenerTipoIdentificacion(String tipoIdentificacion) {
        return (tipoIdentificacion == null || tipoIdentificacion.isEmpty()) ? null : this.tiposIdentificacion.get(tipoIdentificacion);
    }

    /**
     * Same rules as the identification lookup: null or empty gives null, and so does an unknown
     * code.
     */
    public ElementoNombreValor<String> obtenerTipoProveedor(String tipoProveedor) {
        return (tipoProveedor == null || tipoProveedor.isEmpty()) ? null : this.tiposProveedor.get(tipoProveedor);
    }
}
