/*
 * Lists the voucher types that may be voided, asking UtilCatalogosATS for the catalog that applies
 * to the declared date of the Periodo given at construction. It loads once, on the first
 * inicializar. The list copy and the code lookup are empty or null until then.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores del diálogo de comprobantes anulados: los tipos de comprobante que se pueden anular en el periodo.</p>
 */
public class ModeloComprobantesAnulados implements ModeloValores {

    private boolean inicializado;

    /**
     * Read only during the first load, so a later change to the period's declared date is not
     * reflected.
     */
    private final Periodo periodo;

    private final Map<String, ElementoNombreValor<String>> tiposDeComprobantes;

    public ModeloComprobantesAnulados(Periodo periodo) {
        this.periodo = periodo;
        tiposDeComprobantes = new LinkedHashMap<>();
    }

    public void inicializar() {
        if (!inicializado) {
            cargarTiposDeComprobantes();
            inicializado = true;
        }
    }

    /**
     * Dereferences periodo, so a null period passed to the constructor fails here with a
     * NullPointerException.
     */
    private void cargarTiposDeComprobantes() {
        tiposDeComprobantes.clear();
        UtilMapas.cargarCatalogo(tiposDeComprobantes,
                UtilCatalogosATS.crearInstancia().obtenerTiposComprobanteAnulados(periodo.getFechaDeclarada()));
    }

    public List<ElementoNombreValor<String>> getTiposDeComprobantes() {
        return new ArrayList<>(tiposDeComprobantes.values());
    }

    /**
     * Null or empty codes and unknown codes both return null.
     */
    public ElementoNombreValor<String> obtenerTipoComprobante(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposDeComprobantes.get(codigo);
    }
}
