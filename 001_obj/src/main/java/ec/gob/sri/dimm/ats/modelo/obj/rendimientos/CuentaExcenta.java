package ec.gob.sri.dimm.ats.modelo.obj.rendimientos;

/**
 * <p>Cuenta exenta del retenido (elemento cuentaExenta del XML): los mismos valores que la cuenta de ahorro.</p>
 */
public class CuentaExcenta extends CuentaAhorro {

    private static final long serialVersionUID = -2361660462350418725L;

    @Override
    protected String getNombreCuenta() {
        return "la cuenta exenta";
    }

    @Override
    protected String getNombreElemento() {
        return "cuentaExenta";
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public CuentaExcenta crearCopiaEdicion() {
        CuentaExcenta copia = new CuentaExcenta();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }
}
