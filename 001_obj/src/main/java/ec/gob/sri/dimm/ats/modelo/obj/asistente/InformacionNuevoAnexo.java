package ec.gob.sri.dimm.ats.modelo.obj.asistente;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;

/**
 * <p>Datos que reúne el asistente de un anexo nuevo (y el tipo de informante al importar uno): el contribuyente
 * que informa y los datos de la declaración.</p>
 */
public class InformacionNuevoAnexo extends ObjetoModelo {

    private static final long serialVersionUID = -3310259184475028645L;

    private final Informante contribuyente;

    private final DatosDeclaracion datosInformante;

    public InformacionNuevoAnexo() {
        contribuyente = new Informante();
        datosInformante = new DatosDeclaracion();
    }

    public Informante getContribuyente() {
        return contribuyente;
    }

    public DatosDeclaracion getDatosInformante() {
        return datosInformante;
    }
}
