package ec.gob.sri.dimm.ats.modelo.excepciones;

/**
 * <p>El informante de un anexo importado no está registrado como contribuyente en el DIMM.</p>
 */
public class ExcepcionContribuyenteNoEncontrado extends Exception {

    private static final long serialVersionUID = 4437301768021655926L;

    /**
     * <p>Creador de la clase</p>
     *
     * @param mensaje descripción del problema
     */
    public ExcepcionContribuyenteNoEncontrado(String mensaje) {
        super(mensaje);
    }
}
