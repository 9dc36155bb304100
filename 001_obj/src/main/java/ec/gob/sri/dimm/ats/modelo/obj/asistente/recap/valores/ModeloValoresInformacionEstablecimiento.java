/*
 * Holds the four lists that an establishment-and-voucher page offers: identification types, recap
 * voucher types, card types and taxpayer types. Each list is a LinkedHashMap of
 * ElementoNombreValor keyed by code, filled once from UtilCatalogosATS on the first call to
 * inicializar. Getters return a new list in insertion order, and the obtener methods look an
 * element up by code. Until inicializar runs, every getter returns an empty list and every lookup
 * returns null.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores de la página del establecimiento y comprobante de una RECAP: tipos de identificación del
 * establecimiento (con los códigos de la pantalla: R, C, P), tipos de comprobante RECAP, tarjetas de crédito y
 * tipos de establecimiento (persona natural o sociedad).</p>
 */
public class ModeloValoresInformacionEstablecimiento implements ModeloValores {

    /**
     * Guard that makes inicializar load the catalogs only once; later calls do nothing, so the
     * catalogs are never read again for this instance.
     */
    private boolean inicializado;

    private final UtilCatalogosATS catalogos;

    /**
     * Keyed by screen code, the keys of Recap.CODIGOS_XML, and kept in that map's iteration order.
     */
    private final Map<String, ElementoNombreValor<String>> tiposIdentificacionEstablecimiento;

    private final Map<String, ElementoNombreValor<String>> tiposComprobantes;

    private final Map<String, ElementoNombreValor<String>> tiposTarjetas;

    private final Map<String, ElementoNombreValor<String>> tiposProveedor;

    public ModeloValoresInformacionEstablecimiento() {
        catalogos = UtilCatalogosATS.crearInstancia();
        tiposIdentificacionEstablecimiento = new LinkedHashMap<>();
        tiposComprobantes = new LinkedHashMap<>();
        tiposTarjetas = new LinkedHashMap<>();
        tiposProveedor = new LinkedHashMap<>();
    }

    public void inicializar() {
        if (!inicializado) {
            cargarTiposIdentificacionEstablecimiento();
            UtilMapas.cargarCatalogo(tiposComprobantes, catalogos.obtenerTiposComprobanteRecap());
            UtilMapas.cargarCatalogo(tiposTarjetas, catalogos.obtenerTiposTarjeta());
            UtilMapas.cargarCatalogo(tiposProveedor, catalogos.obtenerTiposContribuyente());
            inicializado = true;
        }
    }

    /**
     * For each entry of Recap.CODIGOS_XML, the key is both the map key and the element value,
     * while the entry value selects the description from the recap identification catalog. A code
     * missing from that catalog gives a name equal to whatever get returns for it, which is null
     * for standard maps.
     */
    private void cargarTiposIdentificacionEstablecimiento() {
        // Clearing first means a second run rebuilds the map instead of mixing old and new
        // entries.
        tiposIdentificacionEstablecimiento.clear();
        Map<String, String> descripciones = catalogos.obtenerTiposIdentificacionRecap();
        for (Map.Entry<String, String> codigo : Recap.CODIGOS_XML.entrySet()) {
            tiposIdentificacionEstablecimiento.put(codigo.getKey(),
                    new ElementoNombreValor<String>(descripciones.get(codigo.getValue()), codigo.getKey()));
        }
    }


    /**
     * A new ArrayList on each call, so callers can reorder or change it without touching the map.
     */
    public List<ElementoNombreValor<String>> getTiposIdentificacionEstablecimiento() {
        return new ArrayList<>(tiposIdentificacionEstablecimiento.values());
    }

    public List<ElementoNombreValor<String>> getTiposComprobantes() {
        return new ArrayList<>(tiposComprobantes.values());
    }

    public List<ElementoNombreValor<String>> getTiposTarjetas() {
        return new ArrayList<>(tiposTarjetas.values());
    }

    public List<ElementoNombreValor<String>> getTiposProveedor() {
        return new ArrayList<>(tiposProveedor.values());
    }

    /**
     * Codes that StringUtil.isNullOrEmpty accepts return null without a map lookup, and an unknown
     * code also returns null.
     */
    public ElementoNombreValor<String> obtenerTipoIdentificacion(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposIdentificacionEstablecimiento.get(codigo);
    }

    public ElementoNombreValor<String> obtenerTipoComprobante(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposComprobantes.get(codigo);
    }

    public ElementoNombreValor<String> obtenerTipoTarjeta(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposTarjetas.get(codigo);
    }

    public ElementoNombreValor<String> obtenerTipoProveedor(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposProveedor.get(codigo);
    }
}
