/*
 * Callback taking one Compensacion, used for both picking and deleting.
 */
package ec.gob.sri.dimm.ats.ui.componente;

import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;

public interface OperacionCompositeCompensaciones {

    public void operar(Compensacion compensacionSeleccionada);
}
