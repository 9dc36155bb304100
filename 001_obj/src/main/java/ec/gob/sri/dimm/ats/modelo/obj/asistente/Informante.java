/*
 * Holds the reporting taxpayer's RUC and business name for the new-annex wizard, each setter
 * publishing a property change under its C_ key. Both fields are required by annotation
 * validation.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;

import javax.validation.constraints.NotEmpty;

/**
 * <p>Contribuyente que informa el anexo: su identificación (RUC) y razón social, tomados de un contribuyente
 * registrado en DIMM.</p>
 */
public class Informante extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> {

    private static final long serialVersionUID = 2871605393318472930L;

    public static final String C_IDENTIFICACION = "identificacion";
    public static final String C_RAZON_SOCIAL = "razonSocial";

    @NotEmpty(message = "Debe seleccionar el RUC del contribuyente")
    private String identificacion;

    @NotEmpty(message = "El contribuyente seleccionado no tiene razón social")
    private String razonSocial;

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        String oldValue = this.identificacion;
        this.identificacion = identificacion;
        firePropertyChange(C_IDENTIFICACION, oldValue, this.identificacion);
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        String oldValue = this.razonSocial;
        this.razonSocial = razonSocial;
        firePropertyChange(C_RAZON_SOCIAL, oldValue, this.razonSocial);
    }
}
