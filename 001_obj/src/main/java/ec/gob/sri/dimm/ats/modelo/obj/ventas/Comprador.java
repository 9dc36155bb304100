package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Cliente de las ventas. Se identifica con RUC, cédula, pasaporte, placa o como consumidor final; con pasaporte,
 * desde mayo de 2016, se indica además el tipo de cliente (persona natural o sociedad) y la razón social.</p>
 */
public class Comprador extends Sujeto {

    private static final long serialVersionUID = 2938101637150437402L;

    /** Consumidor final */
    public static final String CONSUMIDOR_FINAL = "F";
    /** Placa o RAMV/CPN */
    public static final String PLACA = "L";
    /** Identificación del consumidor final */
    public static final String ID_CONSUMIDOR_FINAL = "9999999999999";

    /**
     * <p>Código del tipo de identificación del cliente en el XML (tpIdCliente) por cada código de la pantalla, en el
     * orden en que se muestran.</p>
     */
    public static final Map<String, String> CODIGOS_XML;

    static {
        Map<String, String> codigos = new LinkedHashMap<>();
        codigos.put(RUC, "04");
        codigos.put(CEDULA, "05");
        codigos.put(PASAPORTE, "06");
        codigos.put(CONSUMIDOR_FINAL, "07");
        codigos.put(PLACA, "09");
        CODIGOS_XML = Collections.unmodifiableMap(codigos);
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
        if (CONSUMIDOR_FINAL.equals(getTipoIdentificacion()) && !ID_CONSUMIDOR_FINAL.equals(getIdentificacion())) {
            return resultado.fallarValidacion("La identificación del consumidor final debe ser " + ID_CONSUMIDOR_FINAL);
        }
        if (PLACA.equals(getTipoIdentificacion()) && !getIdentificacion().matches("^[a-zA-Z0-9]{3,13}$")) {
            return resultado.fallarValidacion("La placa debe tener de 3 a 13 letras o dígitos");
        }
        String faltaPasaporte = validarDatosPasaporte("cliente");
        if (faltaPasaporte != null) {
            return resultado.fallarValidacion(faltaPasaporte);
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del cliente para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Comprador crearCopiaEdicion() {
        Comprador copia = new Comprador();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Escribe los datos del cliente en un elemento detalleVentas: tipo y número de identificación, parte
     * relacionada (desde marzo de 2015, salvo consumidor final y placa), tipo de cliente y razón social (pasaporte,
     * desde mayo de 2016).</p>
     *
     * @param documento ATS DOC
     * @param detalleVentas elemento detalleVentas
     */
    void exportar(Document documento, Element detalleVentas) {
        Periodo periodo = Iva.obtenerPeriodo(this);
        UtilXml.agregar(documento, detalleVentas, "tpIdCliente", CODIGOS_XML.get(getTipoIdentificacion()));
        UtilXml.agregar(documento, detalleVentas, "idCliente", getIdentificacion());
        if (periodo.isPeriodoDeAnexoDesdeMarzo2015() && !CONSUMIDOR_FINAL.equals(getTipoIdentificacion())
                && !PLACA.equals(getTipoIdentificacion())) {
            UtilXml.agregar(documento, detalleVentas, "parteRelVtas", isParteRelacionada() ? "SI" : "NO");
        }
        if (PASAPORTE.equals(getTipoIdentificacion()) && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            UtilXml.agregar(documento, detalleVentas, "tipoCliente", getTipoProveedor());
            UtilXml.agregar(documento, detalleVentas, "denoCli", getRazonSocial());
        }
    }

    /**
     * <p>Lee los datos del cliente de un elemento detalleVentas; las descripciones se toman de los catálogos.</p>
     *
     * @param detalleVentas elemento detalleVentas
     */
    void importar(Element detalleVentas) {
        String codigoXml = UtilXml.texto(detalleVentas, "tpIdCliente");
        for (Map.Entry<String, String> codigo : CODIGOS_XML.entrySet()) {
            if (codigo.getValue().equals(codigoXml)) {
                setTipoIdentificacion(codigo.getKey());
            }
        }
        UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
        setDescripcionTipoIdentificacion(catalogos.obtenerTiposIdentificacionVenta().get(codigoXml));
        setIdentificacion(UtilXml.texto(detalleVentas, "idCliente"));
        setParteRelacionada("SI".equals(UtilXml.texto(detalleVentas, "parteRelVtas")));
        String tipoCliente = UtilXml.texto(detalleVentas, "tipoCliente");
        if (tipoCliente != null) {
            setTipoProveedor(tipoCliente);
            setDescripcionTipoProveedor(catalogos.obtenerTiposContribuyente().get(tipoCliente));
        }
        setRazonSocial(UtilXml.texto(detalleVentas, "denoCli"));
    }
}
