/*
 * Loads the payment or collection methods in force for the declared date, once, and exposes them
 * as a list. The date is fixed at construction, so a different month needs a new instance.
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

import org.joda.time.LocalDate;

/**
 * <p>Formas de pago (o de cobro) vigentes en el mes declarado.</p>
 */
public class ModeloValoresFormaPago implements ModeloValores {

    private boolean inicializado;

    private final LocalDate fechaDeclarada;

    private final Map<String, ElementoNombreValor<String>> formasPago = new LinkedHashMap<>();

    public ModeloValoresFormaPago(LocalDate fechaDeclarada) {
        this.fechaDeclarada = fechaDeclarada;
    }

    public void inicializar() {
        // Guarded so repeated calls do not reload the catalog or duplicate its entries.
        if (!inicializado) {
            UtilMapas.cargarCatalogo(formasPago, UtilCatalogosATS.crearInstancia().obtenerFormasPago(fechaDeclarada));
            inicializado = true;
        }
    }

    /**
     * Empty until inicializar runs. The list is a new copy, so changes to it leave the map
     * untouched.
     */
    public List<ElementoNombreValor<String>> getFormasPago() {
        return new ArrayList<>(this.formasPago.values());
    }
}
