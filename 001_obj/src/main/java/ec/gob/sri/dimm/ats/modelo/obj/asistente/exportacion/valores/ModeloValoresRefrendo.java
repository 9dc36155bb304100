/*
 * Loads, once, the catalogs for the export refund page: export types, customs districts, customs
 * regimes and, only for periods from May 2016 on, foreign income types. The constructor fixes the
 * regime choice and the period; inicializar reads the catalogs into ordered maps. The getters copy
 * those maps into lists, and the obtener methods look up single entries by code. Before
 * inicializar every list is empty and every lookup returns null.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.exportacion.valores;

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
 * <p>Valores de la página del refrendo: tipos de exportación, tipos de ingreso del exterior (desde mayo de 2016),
 * distritos aduaneros y regímenes (los de ECUAPASS o los anteriores).</p>
 */
public class ModeloValoresRefrendo implements ModeloValores {

    private boolean inicializado;

    /**
     * Passed to obtenerRegimenesAduaneros to pick which set of regimes is loaded.
     */
    private final boolean regimenEcuapass;

    /**
     * Used by inicializar to decide whether foreign income types apply; it must not be null when
     * inicializar runs.
     */
    private final Periodo periodo;

    /**
     * Created in the constructor and reused for all four loads.
     */
    private final UtilCatalogosATS catalogos;

    private final Map<String, ElementoNombreValor<String>> tiposRefrendo;

    private final Map<String, ElementoNombreValor<String>> tiposDeIngresoDelExterior;

    private final Map<String, ElementoNombreValor<String>> distritos;

    private final Map<String, ElementoNombreValor<String>> regimenes;

    public ModeloValoresRefrendo(boolean regimenEcuapass, Periodo periodo) {
        this.regimenEcuapass = regimenEcuapass;
        this.periodo = periodo;
        catalogos = UtilCatalogosATS.crearInstancia();
        tiposRefrendo = new LinkedHashMap<>();
        tiposDeIngresoDelExterior = new LinkedHashMap<>();
        distritos = new LinkedHashMap<>();
        regimenes = new LinkedHashMap<>();
    }

    public void inicializar() {
        // The flag prevents loading twice, which would otherwise repeat the catalog reads.
        if (!inicializado) {
            UtilMapas.cargarCatalogo(tiposRefrendo, catalogos.obtenerTiposExportacion());
            // For earlier periods this map stays empty, so getTiposDeIngresoDelExterior returns an
            // empty list and obtenerTipoIngresoDelExterior returns null.
            if (periodo.isAnexoEnPeriodoDesdeMayo2016()) {
                UtilMapas.cargarCatalogo(tiposDeIngresoDelExterior, catalogos.obtenerTiposIngresoExterior());
            }
            UtilMapas.cargarCatalogo(distritos, catalogos.obtenerDistritosAduaneros());
            UtilMapas.cargarCatalogo(regimenes, catalogos.obtenerRegimenesAduaneros(regimenEcuapass));
            inicializado = true;
        }
    }


    /**
     * New lists in catalog order; callers may edit them without touching the maps.
     */
    public List<ElementoNombreValor<String>> getTiposRefrendo() {
        return new ArrayList<>(tiposRefrendo.values());
    }

    public List<ElementoNombreValor<String>> getTiposDeIngresoDelExterior() {
        return new ArrayList<>(tiposDeIngresoDelExterior.values());
    }

    public List<ElementoNombreValor<String>> getDistritos() {
        return new ArrayList<>(distritos.values());
    }

    public List<ElementoNombreValor<String>> getRegimenes() {
        return new ArrayList<>(regimenes.values());
    }

    public ElementoNombreValor<String> obtenerTipoRefrendo(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposRefrendo.get(codigo);
    }

    /**
     * Returns null for periods before May 2016, since the map was never filled.
     */
    public ElementoNombreValor<String> obtenerTipoIngresoDelExterior(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposDeIngresoDelExterior.get(codigo);
    }

    public ElementoNombreValor<String> obtenerDistrito(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : distritos.get(codigo);
    }

    /**
     * Looks up only the regimes loaded for the chosen regime set, so a code from the other set
     * returns null.
     */
    public ElementoNombreValor<String> obtenerRegimen(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : regimenes.get(codigo);
    }
}
