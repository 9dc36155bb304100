/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.visores.ProveedorEtiquetasTabla,
   the label provider of the tables (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.visores;

import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;

/**
 * <p>Proveedor de etiquetas de las tablas: cada columna muestra un atributo observado del elemento.</p>
 */
public class ProveedorEtiquetasTabla extends ObservableMapLabelProvider {

    /**
     * <p>Creador de la clase</p>
     *
     * @param mapasAtributos un mapa observado por columna
     */
    public ProveedorEtiquetasTabla(IObservableMap[] mapasAtributos) {
        super(mapasAtributos);
    }
}
