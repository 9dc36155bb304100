/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.editores.InputEditorBase, the input of
   the plug-in's editors (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.editores;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * <p>Entrada de un editor de DIMM, identificada por su nombre; no se guarda entre sesiones.</p>
 */
public class InputEditorBase implements IEditorInput {

    private final String nombre;

    /**
     * <p>Creador de la clase</p>
     *
     * @param nombre nombre de la entrada, título del editor
     */
    public InputEditorBase(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return nombre;
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return nombre;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
