/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.ModeloValores, the marker of the
   classes that hold the value lists of a screen (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo;

/**
 * <p>Marca de las clases que contienen los valores (listas de selección) de una pantalla.</p>
 */
public interface ModeloValores {
}
