package ec.gob.sri.dimm.ats.modelo.obj.exportacion;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>Cliente del exterior de una exportación: se identifica con RUC o pasaporte (con pasaporte, desde mayo de 2016,
 * se indica además el tipo de cliente y la razón social) y lleva la fiscalidad del país de destino (régimen fiscal,
 * país, régimen preferente).</p>
 */
public class ClienteExportacion extends Sujeto {

    private static final long serialVersionUID = -1530868640377524466L;

    /**
     * <p>Código del tipo de identificación del cliente en el XML (tpIdClienteEx) por cada código de la pantalla, en
     * el orden en que se muestran.</p>
     */
    public static final Map<String, String> CODIGOS_XML;

    static {
        Map<String, String> codigos = new LinkedHashMap<>();
        codigos.put(RUC, "20");
        codigos.put(PASAPORTE, "21");
        CODIGOS_XML = Collections.unmodifiableMap(codigos);
    }

    private final PagoLocalExterior pagoLocalExterior;

    /**
     * <p>Creador de la clase: el pago es siempre el de una exportación.</p>
     */
    public ClienteExportacion() {
        pagoLocalExterior = new PagoLocalExterior();
        pagoLocalExterior.setPropietario(this);
        pagoLocalExterior.setExportacion(true);
        pagoLocalExterior.getFiscalidad().setExportacion(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = super.validarObjeto();
        if (resultado.esEstadoFallido()) {
            return resultado;
        }
        String faltaPasaporte = validarDatosPasaporte("cliente");
        if (faltaPasaporte != null) {
            return resultado.fallarValidacion(faltaPasaporte);
        }
        return pagoLocalExterior.validar();
    }

    /**
     * <p>Crea una copia del cliente y de su fiscalidad para editarlos, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public ClienteExportacion crearCopiaEdicion() {
        ClienteExportacion copia = new ClienteExportacion();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el cliente y su fiscalidad con los datos de otra copia</p>
     *
     * @param copiaEdicion cliente editado
     */
    public void actualizarInformacion(ClienteExportacion copiaEdicion) {
        super.actualizarInformacion(copiaEdicion);
        pagoLocalExterior.actualizarInformacion(copiaEdicion.getPagoLocalExterior());
    }

    public PagoLocalExterior getPagoLocalExterior() {
        return pagoLocalExterior;
    }
}
