/*
 * Holds the declaration period and regime chosen in the wizard: year, month, microenterprise
 * regime and declaration type, each setter publishing a property change. The microenterprise
 * regime is stored twice, as "SI"/"NO" text and as a boolean. setMicro keeps both in step, and
 * setEsMicroEmpresa routes through it.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * <p>Datos de la declaración: año, mes, régimen de microempresa y tipo de informante.</p>
 */
public class DatosDeclaracion extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> {

    private static final long serialVersionUID = 4129873450913648201L;

    public static final String C_ANIO = "anio";
    public static final String C_MES = "mes";
    public static final String C_MICRO = "micro";
    public static final String C_ES_MICRO_EMPRESA = "esMicroEmpresa";
    public static final String C_TIPO_DECLARACION = "tipoDeclaracion";

    public static final String SI = "SI";
    public static final String NO = "NO";

    @NotNull(message = "Debe seleccionar el año de la declaración")
    @Pattern(regexp = "^[0-9]{4}$", message = "El año de la declaración debe tener 4 dígitos")
    private String anio;

    /**
     * Two-digit month from 01 to 12: "05" passes, while "5", "00" and "13" fail.
     */
    @NotNull(message = "Debe seleccionar el mes de la declaración")
    @Pattern(regexp = "^(0[1-9]|1[0-2])$", message = "El mes de la declaración debe estar entre 01 y 12")
    private String mes;

    /**
     * Defaults to NO, matching the false default of esMicroEmpresa.
     */
    private String micro = NO;

    private boolean esMicroEmpresa;

    /**
     * New declarations start as TIPO1 rather than null.
     */
    private TipoDeclaracion tipoDeclaracion = TipoDeclaracion.TIPO1;

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        String oldValue = this.anio;
        this.anio = anio;
        firePropertyChange(C_ANIO, oldValue, this.anio);
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        String oldValue = this.mes;
        this.mes = mes;
        firePropertyChange(C_MES, oldValue, this.mes);
    }

    /**
     * @return "SI" o "NO"
     */
    public String getMicro() {
        return micro;
    }

    /**
     * <p>Asigna el régimen de microempresa ("SI"/"NO") y mantiene igual el indicador booleano.</p>
     *
     * @param micro "SI" o "NO"
     */
    public void setMicro(String micro) {
        String oldValue = this.micro;
        this.micro = micro;
        // The text event fires before the boolean one, so a listener on C_MICRO still reads the
        // old boolean.
        firePropertyChange(C_MICRO, oldValue, this.micro);
        boolean oldEs = this.esMicroEmpresa;
        // Only the exact text "SI" gives true; "si", null or any other value gives false while
        // micro keeps that text.
        this.esMicroEmpresa = SI.equals(micro);
        firePropertyChange(C_ES_MICRO_EMPRESA, oldEs, this.esMicroEmpresa);
    }

    public boolean isEsMicroEmpresa() {
        return esMicroEmpresa;
    }

    /**
     * <p>Asigna el indicador de microempresa y mantiene igual el texto "SI"/"NO".</p>
     *
     * @param esMicroEmpresa true si es microempresa
     */
    public void setEsMicroEmpresa(boolean esMicroEmpresa) {
        // true maps to "SI" and false to "NO", so both fields and both events stay consistent.
        setMicro(esMicroEmpresa ? SI : NO);
    }

    public TipoDeclaracion getTipoDeclaracion() {
        return tipoDeclaracion;
    }

    public void setTipoDeclaracion(TipoDeclaracion tipoDeclaracion) {
        TipoDeclaracion oldValue = this.tipoDeclaracion;
        this.tipoDeclaracion = tipoDeclaracion;
        firePropertyChange(C_TIPO_DECLARACION, oldValue, this.tipoDeclaracion);
    }
}
