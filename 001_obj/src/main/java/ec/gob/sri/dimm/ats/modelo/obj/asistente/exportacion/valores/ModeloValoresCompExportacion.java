/*
 * Loads, once, the local voucher types valid for the declared date of an export. It offers them as
 * a list and as a lookup by code. inicializar must run before either returns anything.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.exportacion.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * <p>Valores de la página del comprobante de una exportación: tipos del comprobante local vigentes en el mes
 * declarado.</p>
 */
public class ModeloValoresCompExportacion implements ModeloValores {

    private boolean inicializado;

    private final LocalDate fechaDeclarada;

    private final Map<String, ElementoNombreValor<String>> tipoComprobante;

    public ModeloValoresCompExportacion(LocalDate fechaDeclarada) {
        this.fechaDeclarada = fechaDeclarada;
        tipoComprobante = new LinkedHashMap<>();
    }

    public void inicializar() {
        // The flag makes later calls no-ops, so the catalog is read a single time per instance.
        if (!inicializado) {
            cargarTiposComprobante();
            inicializado = true;
        }
    }

    private void cargarTiposComprobante() {
        // Emptied first so the map holds only entries from this load.
        tipoComprobante.clear();
        UtilMapas.cargarCatalogo(tipoComprobante, UtilCatalogosATS.crearInstancia().obtenerTiposComprobanteExportacion(fechaDeclarada));
    }

    /**
     * A new list in catalog order; editing it does not change the map.
     */
    public List<ElementoNombreValor<String>> getTipoComprobante() {
        return new ArrayList<>(tipoComprobante.values());
    }

    public ElementoNombreValor<String> obtenerTipoComprobante(String codigo) {
        // Codes that StringUtil.isNullOrEmpty accepts give null without a lookup; an unknown code
        // also gives null.
        return StringUtil.isNullOrEmpty(codigo) ? null : tipoComprobante.get(codigo);
    }
}
