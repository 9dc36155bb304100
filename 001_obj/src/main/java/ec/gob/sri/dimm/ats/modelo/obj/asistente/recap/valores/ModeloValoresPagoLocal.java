/*
 * Builds and serves lookup lists of countries, payment types, foreign fiscal regime types and tax
 * havens as code-to-item maps, where each item pairs a display name with its code. The country,
 * general-regime country and tax-haven maps are static, so every instance reads and replaces the
 * same ones, while payment and regime types belong to each instance. Call inicializaPeriodo before
 * inicializar when the period should decide which countries are excluded, because the reduced
 * country lists read the period while they are built. Lookups by code return null for a null or
 * empty code, and the list getters return fresh copies.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.RestriccionPais;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.DataCatalogos;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public class ModeloValoresPagoLocal implements ModeloValores {

    private boolean inicializado;
    private DataCatalogos catalogo;
    private Periodo periodo;

    /**
     * Static and shared by all instances: cargarPaises rebuilds it and
     * encontrarPaisDelParaisoFiscal narrows it to one country, and either change is seen by every
     * instance.
     */
    private static Map<String, ElementoNombreValor<String>> paises = new LinkedHashMap<>();

    /**
     * Full country list, built without period exclusions and only while still empty, so it is
     * filled once and then kept for all instances; encontrarPaisDelParaisoFiscal searches it.
     */
    private static Map<String, ElementoNombreValor<String>> paisesCopia = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> tiposPago;

    private final Map<String, ElementoNombreValor<String>> tiposRegimenFiscalDelExterior;

    private static Map<String, ElementoNombreValor<String>> paisesRegimenGeneral = new LinkedHashMap<>();

    /**
     * Keyed by the numeric tax-haven code; each load replaces it with the map the sorting helper
     * returns.
     */
    private static Map<Integer, ElementoNombreValor<String>> paraisosFiscales = new TreeMap<>();

    /**
     * Date that selects which tax-haven catalog applies, both when loading and in
     * obtenerParaisoFiscalDelPais.
     */
    private final LocalDate fechaDeclarada;

    public ModeloValoresPagoLocal(LocalDate fechaDeclarada) {
        this.fechaDeclarada = fechaDeclarada;
        catalogo = new DataCatalogos();
        tiposPago = new LinkedHashMap<>();
        tiposRegimenFiscalDelExterior = new LinkedHashMap<>();
    }

    /**
     * Loads every list only once per instance; limpiarElementosDeMapas does not reset the flag, so
     * a second call on the same instance does nothing.
     */
    public void inicializar() {
        if (!inicializado) {
            cargarPaises();
            cargarPaisesRegimenGeneral();
            cargarTiposDePagos();
            cargarTiposRegimenFiscalDelExterior();
            cargarParaisosFiscalesPorFechaDeclarada(this.fechaDeclarada);
            this.inicializado = true;
        }
    }

    public void inicializaPeriodo(Periodo periodo) {
        this.periodo = periodo;
    }

    /**
     * Empties the two shared maps and swaps in new empty ones, so other instances also see them
     * empty until something reloads them.
     */
    public void limpiarElementosDeMapas() {
        paisesRegimenGeneral.clear();
        paraisosFiscales.clear();

        paisesRegimenGeneral = new LinkedHashMap<>();
        paraisosFiscales = new TreeMap<>();
    }

    private void cargarTiposDePagos() {
        // Tipos de pago fijos
        tiposPago.clear();
        tiposPago.put("01", new ElementoNombreValor<String>("PAGO A RESIDENTE / ESTABLECIMIENTO PERMANENTE", "01"));
        tiposPago.put("02", new ElementoNombreValor<String>("PAGO A NO RESIDENTE", "02"));
    }

    private void cargarTiposRegimenFiscalDelExterior() {
        Map<String, String> tiposRegimenFiscal = UtilCatalogosATS.crearInstancia().obtenerTiposDeRegimenFiscalDelExterior();

        for (Map.Entry<String, String> item : tiposRegimenFiscal.entrySet()) {
            tiposRegimenFiscalDelExterior.put(item.getKey(), new ElementoNombreValor<String>(item.getValue(), item.getKey()));
        }
    }

    public void cargarPaises() {
        paises.clear();
        paises = obtenerPaisesPorCatalogo(true);

        // The full copy is built only when empty, so a later period change does not alter it.
        if (paisesCopia.size() < 1) {
            paisesCopia = obtenerPaisesPorCatalogo(false);
        }
    }

    public void cargarPaisesRegimenGeneral() {
        paisesRegimenGeneral.clear();
        paisesRegimenGeneral = obtenerPaisesPorCatalogo(true);
    }

    /**
     * Reads the country catalog, optionally drops the codes RestriccionPais excludes for the
     * current period, and returns the rest sorted by label and keyed by code.
     */
    private Map<String, ElementoNombreValor<String>> obtenerPaisesPorCatalogo(boolean esReducido) {
        // The set orders by label through the comparator, so two catalog entries with the same
        // label collapse into one, and only the first one added stays.
        SortedSet<ElementoNombreValor<String>> oPaises = new TreeSet<>(getComparadorElementoNombreValor());
        Map<String, ElementoNombreValor<String>> mPaises = new LinkedHashMap<>();
        Map<String, String> cPaises = catalogo.obtenerPaises();

        for (Map.Entry<String, String> pais : cPaises.entrySet()) {
            String codigo = pais.getKey();
            if (esReducido && RestriccionPais.esExcluido(codigo, this.periodo)) {
                continue;
            }
            oPaises.add(new ElementoNombreValor<String>(pais.getValue(), pais.getKey()));
        }

        for (ElementoNombreValor<String> ePais : oPaises) {
            // Ecuador is matched on its name, ignoring case, and left out of both the reduced and
            // the full lists.
            if (!ePais.getNombre().equalsIgnoreCase("ecuador")) {
                mPaises.put(ePais.getValor(), ePais);
            }
        }
        return mPaises;
    }

    public void cargarParaisosFiscalesPorFechaDeclarada(LocalDate fechaDeclarada) {
        paraisosFiscales.clear();
        Map<Integer, ElementoNombreValor<String>> paraisosFiscalesSinOrden = new TreeMap<>();

        for (Map.Entry<Integer, Map<String, String>> paraisoObtenido : UtilCatalogosATS.crearInstancia()
                .obtenerParaisosFiscalesPorFechaDeclarada(fechaDeclarada).entrySet()) {
            for (Map.Entry<String, String> mapaInterno : paraisoObtenido.getValue().entrySet()) {
                // Every pair of an inner map is written under the same outer key, so each tax
                // haven keeps only the last pair its inner map yields; names and codes are
                // trimmed.
                paraisosFiscalesSinOrden.put(paraisoObtenido.getKey(),
                        new ElementoNombreValor<String>(mapaInterno.getValue().trim(), mapaInterno.getKey().trim()));
            }
        }

        // The helper's result becomes the shared map and replaces the one cleared above.
        paraisosFiscales = UtilMapas.ordenarMapaElementoNombreValor(paraisosFiscalesSinOrden, Boolean.FALSE);

    }

    /**
     * Deja en la lista de paises solo el pais cuyo codigo coincide con el indicado.
     *
     * @param codigoPais
     */
    public void encontrarPaisDelParaisoFiscal(String codigoPais) {

        Map<String, ElementoNombreValor<String>> mPaises = new LinkedHashMap<>();

        for (Map.Entry<String, ElementoNombreValor<String>> pais : paisesCopia.entrySet()) {
            // Codes are compared as numbers, so "07" matches "7"; a non-numeric code in the
            // argument or in the copy throws NumberFormatException. Only the first match is kept.
            long codigoNumericoPais = Long.parseLong(pais.getKey());
            if (codigoNumericoPais == Long.parseLong(codigoPais)) {
                mPaises.clear();
                mPaises.put(pais.getKey(), pais.getValue());
                break;
            }
        }

        // If no country matches, the shared list becomes empty, and it stays narrowed for all
        // instances until cargarPaises runs again.
        paises.clear();
        paises = mPaises;

    }

    /**
     * Devuelve el codigo del paraiso fiscal que contiene al pais indicado.
     *
     * @param codigoPais
     * @return
     */
    public String obtenerParaisoFiscalDelPais(String codigoPais) {

        String codigoParaiso = null;

        for (Map.Entry<Integer, Map<String, String>> paraisoObtenido : UtilCatalogosATS.crearInstancia()
                .obtenerParaisosFiscalesPorFechaDeclarada(fechaDeclarada).entrySet()) {
            for (Map.Entry<String, String> mapaInterno : paraisoObtenido.getValue().entrySet()) {

                // Codes are matched as exact strings, without the trimming done when loading. The
                // break leaves only the inner loop, so if several havens contain the country, the
                // last one iterated wins; null means no haven matched.
                if (mapaInterno.getKey().equals(codigoPais)) {
                    codigoParaiso = paraisoObtenido.getKey().toString();
                    break;
                }

            }

        }

        return codigoParaiso;

    }

    /**
     * Each getter returns a new list, so a caller that edits it leaves the maps untouched.
     */
    public List<ElementoNombreValor<String>> getPaises() {
        return new ArrayList<>(this.paises.values());
    }

    public List<ElementoNombreValor<String>> getPaisesRegimenGeneral() {
        return new ArrayList<>(this.paisesRegimenGeneral.values());
    }

    public List<ElementoNombreValor<String>> getTiposPagos() {
        return new ArrayList<>(this.tiposPago.values());
    }

    private Comparator<ElementoNombreValor<String>> getComparadorElementoNombreValor() {
        return new Comparator<ElementoNombreValor<String>>() {

            public int compare(ElementoNombreValor<String> e1, ElementoNombreValor<String> e2) {
                return e1.getEtiqueta().compareTo(e2.getEtiqueta());
            }
        };
    }

    public List<ElementoNombreValor<String>> getTiposRegimenFiscalDelExterior() {
        return new ArrayList<>(this.tiposRegimenFiscalDelExterior.values());
    }

    public List<ElementoNombreValor<String>> getParaisosFiscales() {
        return new ArrayList<>(this.paraisosFiscales.values());
    }

    public ElementoNombreValor<String> obtenerPais(String pais) {
        return StringUtil.isNullOrEmpty(pais) ? null : this.paises.get(pais);
    }

    public ElementoNombreValor<String> obtenerPaisRegimenGeneral(String paisRegimenGeneral) {
        return StringUtil.isNullOrEmpty(paisRegimenGeneral) ? null : this.paisesRegimenGeneral.get(paisRegimenGeneral);
    }

    public ElementoNombreValor<String> obtenerTipoPago(String tipoPago) {
        return StringUtil.isNullOrEmpty(tipoPago) ? null : this.tiposPago.get(tipoPago);
    }

    public ElementoNombreValor<String> obtenerTipoRegimenFicalDelExterior(String tipoRegimenFiscalDelExterior) {
        return StringUtil.isNullOrEmpty(tipoRegimenFiscalDelExterior) ? null : this.tiposRegimenFiscalDelExterior.get(tipoRegimenFiscalDelExterior);
    }

    public ElementoNombreValor<String> obtenerPaisParaisoFiscal(String paisParaisoFiscal) {
        // The code is parsed as an integer to match the tax-haven keys; a non-numeric code throws
        // NumberFormatException.
        return StringUtil.isNullOrEmpty(paisParaisoFiscal) ? null : this.paraisosFiscales.get(Integer.parseInt(paisParaisoFiscal));
    }

}
