/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.ObjetoModelo, the serializable
   JavaBean base of the model objects (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * <p>Base de los objetos del modelo: un JavaBean serializable que avisa de los cambios de sus propiedades.</p>
 */
public abstract class ObjetoModelo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** No se serializa: los oyentes son de la pantalla abierta. */
    private transient PropertyChangeSupport soporteCambios;

    private PropertyChangeSupport getSoporteCambios() {
        if (soporteCambios == null) {
            soporteCambios = new PropertyChangeSupport(this);
        }
        return soporteCambios;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getSoporteCambios().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getSoporteCambios().removePropertyChangeListener(listener);
    }

    /**
     * <p>Avisa a los oyentes del cambio de una propiedad.</p>
     *
     * @param propiedad nombre de la propiedad
     * @param valorAnterior valor anterior
     * @param valorNuevo valor nuevo
     */
    protected void firePropertyChange(String propiedad, Object valorAnterior, Object valorNuevo) {
        getSoporteCambios().firePropertyChange(propiedad, valorAnterior, valorNuevo);
    }
}
