package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;

/**
 * <p>Proveedor de una compra. Con pasaporte se indica además el tipo de proveedor (desde 2013) y la razón social
 * (desde mayo de 2016).</p>
 */
public class Proveedor extends Sujeto {

    private static final long serialVersionUID = -1964260958271431185L;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = super.validarObjeto();
        if (resultado.esEstadoFallido() || !PASAPORTE.equals(getTipoIdentificacion())) {
            return resultado;
        }
        Periodo periodo = Iva.obtenerPeriodo(this);
        if (periodo != null && periodo.isPeriodoDesdeEnero2013() && getTipoProveedor() == null) {
            return resultado.fallarValidacion("Debe seleccionar el tipo de proveedor");
        }
        if (periodo != null && periodo.isAnexoEnPeriodoDesdeMayo2016()
                && (getRazonSocial() == null || getRazonSocial().trim().isEmpty())) {
            return resultado.fallarValidacion("Debe ingresar la razón social del proveedor");
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del proveedor para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Proveedor crearCopiaEdicion() {
        Proveedor copia = new Proveedor();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }
}
