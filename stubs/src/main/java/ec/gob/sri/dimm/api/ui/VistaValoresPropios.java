/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.VistaValoresPropios, a view with
   its own lists of values (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui;

/**
 * <p>Vista que carga sus propios valores de selección (catálogos de los combos).</p>
 */
public interface VistaValoresPropios {

    /**
     * <p>Crea e inicializa el modelo de valores de la vista.</p>
     */
    void inicializarModeloValores();
}
