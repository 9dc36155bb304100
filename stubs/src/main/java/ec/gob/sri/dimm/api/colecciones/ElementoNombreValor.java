/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.colecciones.ElementoNombreValor,
   a combo item holding a value beside its name (written from the callers in this project). */
package ec.gob.sri.dimm.api.colecciones;

/**
 * <p>Elemento de una lista de selección con un nombre (su etiqueta) y un valor.</p>
 *
 * @param <T> tipo del valor
 */
public class ElementoNombreValor<T> extends ElementoNombre {

    private final T valor;

    /**
     * <p>Creador de la clase</p>
     *
     * @param nombre nombre del elemento, también su etiqueta
     * @param valor valor del elemento
     */
    public ElementoNombreValor(String nombre, T valor) {
        super(nombre);
        this.valor = valor;
    }

    public T getValor() {
        return valor;
    }

    /**
     * <p>Dos elementos son iguales si tienen el mismo nombre y valor: los combos que recargan su lista (elementos
     * nuevos iguales a los anteriores) siguen mostrando sus etiquetas.</p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ElementoNombreValor<?> otro = (ElementoNombreValor<?>) obj;
        return java.util.Objects.equals(getNombre(), otro.getNombre()) && java.util.Objects.deepEquals(valor, otro.valor);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(getNombre());
    }
}
