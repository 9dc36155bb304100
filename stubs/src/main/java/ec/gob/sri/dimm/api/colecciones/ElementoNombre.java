/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.colecciones.ElementoNombre,
   an item of a combo list, shown by its "etiqueta" (written from the callers in this project). */
package ec.gob.sri.dimm.api.colecciones;

/**
 * <p>Elemento de una lista de selección identificado por su nombre; la etiqueta mostrada es el nombre.</p>
 */
public class ElementoNombre {

    private final String nombre;

    /**
     * <p>Creador de la clase</p>
     *
     * @param nombre nombre del elemento, también su etiqueta
     */
    public ElementoNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public String getEtiqueta() {
        return nombre;
    }
}
