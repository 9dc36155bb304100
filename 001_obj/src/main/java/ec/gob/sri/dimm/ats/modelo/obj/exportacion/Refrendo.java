/*
 * Holds the customs endorsement of an export as text fields: district, year, regime, sequence
 * number, check digit and transport document number, plus two display descriptions. Each setter
 * fires a property change under the matching C_ constant. validarObjeto checks the fields in a
 * fixed order and stops at the first failure. Whether the check digit is required depends on
 * isFlagVerificador, which reads the owning Exportacion. crearCopiaEdicion and
 * actualizarInformacion let an editor work on a copy and write it back, and toString builds the
 * dashed number.
 */
package ec.gob.sri.dimm.ats.modelo.obj.exportacion;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

/**
 * <p>Refrendo de una exportación con refrendo: distrito aduanero, año, régimen, correlativo y verificador de la
 * declaración aduanera, y el número del documento de transporte. Antes de ECUAPASS el refrendo lleva verificador
 * (y la exportación el N° FUE); con ECUAPASS no.</p>
 */
public class Refrendo extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements InformacionEditable<Refrendo> {

    private static final long serialVersionUID = 5240175388941536615L;

    /**
     * Property names passed to firePropertyChange by the setters; each equals its field name, so
     * listeners can tell which field changed.
     */
    public static final String C_TIPO_DISTRITO_ADUANERO = "tipoDistritoAduanero";
    /**
     * The description fields are only carried along; neither validarObjeto nor toString reads
     * them.
     */
    public static final String C_DESCRIPCION_TIPO_DISTRITO = "descripcionTipoDistrito";
    public static final String C_TIPO_REGIMEN = "tipoRegimen";
    public static final String C_DESCRIPCION_TIPO_REGIMEN = "descripcionTipoRegimen";
    public static final String C_ANIO = "anio";
    public static final String C_CORRELATIVO = "correlativo";
    public static final String C_VERIFICADOR = "verificador";
    public static final String C_NUMERO_DOC_TRANSPORTE = "numeroDocTransporte";

    private String tipoDistritoAduanero;

    private String descripcionTipoDistrito;

    private String tipoRegimen;

    private String descripcionTipoRegimen;

    private String anio;

    private String correlativo;

    private String verificador;

    private String numeroDocTransporte;

    /**
     * <p>Los datos del refrendo son obligatorios solo en las exportaciones con refrendo: la exportación llama a esta
     * validación en ese caso.</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        // Checks run in field order and return at the first failure, so only one message is
        // reported at a time; a valid refrendo returns this fresh, untouched result.
        ResultadoValidacion resultado = new ResultadoValidacion();
        if (tipoDistritoAduanero == null) {
            return resultado.fallarValidacion("Debe seleccionar el distrito aduanero del refrendo");
        }
        // The year must be exactly four digits: "2014" passes, while "14" or null fails; no range
        // of years is checked.
        if (!coincide(anio, "^[0-9]{4}$")) {
            return resultado.fallarValidacion("El año del refrendo debe tener 4 dígitos");
        }
        if (tipoRegimen == null) {
            return resultado.fallarValidacion("Debe seleccionar el régimen del refrendo");
        }
        // The sequence number takes 1 to 8 digits: "123" passes, a 9-digit value fails, and so
        // does null or empty.
        if (!coincide(correlativo, "^[0-9]{1,8}$")) {
            return resultado.fallarValidacion("El correlativo del refrendo debe tener de 1 a 8 dígitos");
        }
        // The check digit is tested only when isFlagVerificador is true; otherwise any value, null
        // included, passes this step.
        if (isFlagVerificador() && !coincide(verificador, "^[0-9]$")) {
            return resultado.fallarValidacion("El verificador del refrendo debe ser un dígito");
        }
        // Allows any characters, 1 to 13 of them; null or empty fails. With String.matches the dot
        // does not match line terminators.
        if (!coincide(numeroDocTransporte, "^.{1,13}$")) {
            return resultado.fallarValidacion("Debe ingresar el N° de documento de transporte (hasta 13 caracteres)");
        }
        return resultado;
    }

    /**
     * Null counts as not matching, so every field checked through here fails on null;
     * String.matches tests the whole string against the pattern.
     */
    private static boolean coincide(String valor, String patron) {
        return valor != null && valor.matches(patron);
    }

    /**
     * @return true si el refrendo lleva verificador (y la exportación N° FUE): exportaciones anteriores a ECUAPASS
     */
    public boolean isFlagVerificador() {
        // Gives false when there is no owner or the owner is not an Exportacion, so a detached
        // refrendo never requires a check digit.
        return propietario instanceof Exportacion && !((Exportacion) propietario).isRegimenEcuapass();
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Refrendo crearCopiaEdicion() {
        // Fields are copied first and the owner is set last; the owner matters because validating
        // the copy calls isFlagVerificador, which reads it.
        Refrendo copia = new Refrendo();
        copia.actualizarInformacion(this);
        // The owner reference is shared, not copied, so the copy validates against the same
        // Exportacion as the original.
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el refrendo con los datos de otra copia</p>
     *
     * @param copiaEdicion refrendo editado
     */
    @Override
    public void actualizarInformacion(Refrendo copiaEdicion) {
        // All eight fields go through the setters, so each one fires its change event; the owner
        // is not touched here.
        setTipoDistritoAduanero(copiaEdicion.getTipoDistritoAduanero());
        setDescripcionTipoDistrito(copiaEdicion.getDescripcionTipoDistrito());
        setTipoRegimen(copiaEdicion.getTipoRegimen());
        setDescripcionTipoRegimen(copiaEdicion.getDescripcionTipoRegimen());
        setAnio(copiaEdicion.getAnio());
        setCorrelativo(copiaEdicion.getCorrelativo());
        setVerificador(copiaEdicion.getVerificador());
        setNumeroDocTransporte(copiaEdicion.getNumeroDocTransporte());
    }

    /**
     * <p>El número del refrendo como se muestra en la tabla de exportaciones: distrito-año-régimen-correlativo
     * (y verificador, si lo tiene); vacío si no hay refrendo.</p>
     */
    @Override
    public String toString() {
        if (tipoDistritoAduanero == null) {
            return "";
        }
        // Example: district "028", year "2014", regime "40" and sequence "123" give
        // "028-2014-40-123", and a check digit "5" makes it "028-2014-40-123-5".
        String numero = tipoDistritoAduanero + "-" + anio + "-" + tipoRegimen + "-" + correlativo;
        // An empty check digit is treated like null, so no trailing dash is added. The digit is
        // shown whenever it is present, whatever isFlagVerificador says.
        return (verificador == null || verificador.isEmpty()) ? numero : numero + "-" + verificador;
    }

    public String getTipoDistritoAduanero() {
        return tipoDistritoAduanero;
    }

    public void setTipoDistritoAduanero(String tipoDistritoAduanero) {
        // Each setter keeps the old value, assigns the new one and then fires the change with both
        // values. Every setter below follows the same order.
        String oldValue = this.tipoDistritoAduanero;
        this.tipoDistritoAduanero = tipoDistritoAduanero;
        firePropertyChange(C_TIPO_DISTRITO_ADUANERO, oldValue, this.tipoDistritoAduanero);
    }

    public String getDescripcionTipoDistrito() {
        return descripcionTipoDistrito;
    }

    public void setDescripcionTipoDistrito(String descripcionTipoDistrito) {
        String oldValue = this.descripcionTipoDistrito;
        this.descripcionTipoDistrito = descripcionTipoDistrito;
        firePropertyChange(C_DESCRIPCION_TIPO_DISTRITO, oldValue, this.descripcionTipoDistrito);
    }

    public String getTipoRegimen() {
        return tipoRegimen;
    }

    public void setTipoRegimen(String tipoRegimen) {
        String oldValue = this.tipoRegimen;
        this.tipoRegimen = tipoRegimen;
        firePropertyChange(C_TIPO_REGIMEN, oldValue, this.tipoRegimen);
    }

    public String getDescripcionTipoRegimen() {
        return descripcionTipoRegimen;
    }

    public void setDescripcionTipoRegimen(String descripcionTipoRegimen) {
        String oldValue = this.descripcionTipoRegimen;
        this.descripcionTipoRegimen = descripcionTipoRegimen;
        firePropertyChange(C_DESCRIPCION_TIPO_REGIMEN, oldValue, this.descripcionTipoRegimen);
    }

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        String oldValue = this.anio;
        this.anio = anio;
        firePropertyChange(C_ANIO, oldValue, this.anio);
    }

    public String getCorrelativo() {
        return correlativo;
    }

    public void setCorrelativo(String correlativo) {
        String oldValue = this.correlativo;
        this.correlativo = correlativo;
        firePropertyChange(C_CORRELATIVO, oldValue, this.correlativo);
    }

    public String getVerificador() {
        return verificador;
    }

    public void setVerificador(String verificador) {
        String oldValue = this.verificador;
        this.verificador = verificador;
        firePropertyChange(C_VERIFICADOR, oldValue, this.verificador);
    }

    public String getNumeroDocTransporte() {
        return numeroDocTransporte;
    }

    public void setNumeroDocTransporte(String numeroDocTransporte) {
        String oldValue = this.numeroDocTransporte;
        this.numeroDocTransporte = numeroDocTransporte;
        firePropertyChange(C_NUMERO_DOC_TRANSPORTE, oldValue, this.numeroDocTransporte);
    }
}
