/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter,
   a data-binding converter that negates a Boolean (written from the callers in this project). */
package ec.gob.sri.dimm.api.convertidores;

import org.eclipse.core.databinding.conversion.IConverter;

/**
 * <p>Convierte un Boolean en su negación (null cuenta como false), para enlazar el botón "No" de un par Sí/No.</p>
 */
public class BooleanNegativeConverter implements IConverter<Object, Object> {

    @Override
    public Object getFromType() {
        return Boolean.class;
    }

    @Override
    public Object getToType() {
        return Boolean.class;
    }

    @Override
    public Object convert(Object valor) {
        return !Boolean.TRUE.equals(valor);
    }
}
