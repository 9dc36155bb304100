package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

/**
 * <p>Tipo de informante del anexo: TIPO1 contribuyentes en general; TIPO2 instituciones financieras, emisores de
 * tarjetas de crédito y administradoras de fondos y fideicomisos (agrega RECAP, rendimientos y fideicomisos).</p>
 */
public enum TipoDeclaracion {
    TIPO1,
    TIPO2
}
