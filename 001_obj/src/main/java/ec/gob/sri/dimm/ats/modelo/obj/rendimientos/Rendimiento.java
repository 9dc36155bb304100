package ec.gob.sri.dimm.ats.modelo.obj.rendimientos;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Rendimientos financieros pagados a un retenido (elemento detalleRendFinancieros del XML): el retenido, sus
 * cuentas de ahorro y exentas (opcionales) y los comprobantes de retención.</p>
 */
public class Rendimiento extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<Rendimiento>, Exportable, Importable {

    private static final long serialVersionUID = 3018811652795734160L;

    public static final String C_TIENE_CUENTAS = "tieneCuentas";
    public static final String C_COMPROBANTES_RETENCION = "comprobantesRetencion";

    /**
     * <p>Código del tipo de identificación del retenido en el XML (tpIdRetenido) por cada código de la pantalla.</p>
     */
    public static final Map<String, String> CODIGOS_XML;

    static {
        Map<String, String> codigos = new LinkedHashMap<>();
        codigos.put(Sujeto.RUC, "01");
        codigos.put(Sujeto.CEDULA, "02");
        codigos.put(Sujeto.PASAPORTE, "03");
        CODIGOS_XML = Collections.unmodifiableMap(codigos);
    }

    private static final String SI = "SI";
    private static final String NO = "NO";

    private final Sujeto retenido;

    private final CuentaAhorro cuentaAhorro;

    private final CuentaExcenta cuentaExcenta;

    private boolean tieneCuentas;

    private final List<ComprobanteRendimiento> comprobantesRetencion = new ArrayList<>();

    /**
     * <p>Creador de la clase: el retenido y sus cuentas pertenecen al rendimiento.</p>
     */
    public Rendimiento() {
        retenido = new Sujeto();
        retenido.setPropietario(this);
        cuentaAhorro = new CuentaAhorro();
        cuentaAhorro.setPropietario(this);
        cuentaExcenta = new CuentaExcenta();
        cuentaExcenta.setPropietario(this);
    }

    /**
     * <p>Valida el retenido (con pasaporte desde mayo de 2016 también su tipo y razón social) y, si tiene cuentas,
     * que alguna tenga valores y que sean correctos.</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = retenido.validar();
        if (resultado.esEstadoFallido()) {
            return resultado;
        }
        String faltaPasaporte = retenido.validarDatosPasaporte("retenido");
        if (faltaPasaporte != null) {
            return resultado.fallarValidacion(faltaPasaporte);
        }
        if (tieneCuentas) {
            if (cuentaAhorro.isVacia() && cuentaExcenta.isVacia()) {
                return resultado.fallarValidacion("Debe ingresar los valores de la cuenta de ahorro o de la cuenta exenta");
            }
            resultado = cuentaAhorro.validar();
            if (resultado.esEstadoFallido()) {
                return resultado;
            }
            resultado = cuentaExcenta.validar();
        }
        return resultado;
    }

    /**
     * <p>Agrega un comprobante de retención al retenido.</p>
     *
     * @param comprobante comprobante de retención
     */
    public void agregarComprobantesRetencion(ComprobanteRendimiento comprobante) {
        List<ComprobanteRendimiento> anterior = new ArrayList<>(comprobantesRetencion);
        comprobante.setPropietario(this);
        comprobantesRetencion.add(comprobante);
        firePropertyChange(C_COMPROBANTES_RETENCION, anterior, new ArrayList<>(comprobantesRetencion));
    }

    /**
     * <p>Elimina un comprobante de retención del retenido.</p>
     *
     * @param comprobante comprobante de retención
     * @return true si estaba registrado
     */
    public boolean eliminarComprobantesRentecion(ComprobanteRendimiento comprobante) {
        List<ComprobanteRendimiento> anterior = new ArrayList<>(comprobantesRetencion);
        boolean eliminado = comprobantesRetencion.remove(comprobante);
        firePropertyChange(C_COMPROBANTES_RETENCION, anterior, new ArrayList<>(comprobantesRetencion));
        return eliminado;
    }

    /**
     * <p>Crea una copia del retenido y sus cuentas (sin los comprobantes, que se editan aparte) con el mismo
     * propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Rendimiento crearCopiaEdicion() {
        Rendimiento copia = new Rendimiento();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el retenido y sus cuentas con los de otro rendimiento</p>
     *
     * @param copiaEdicion rendimiento editado
     */
    @Override
    public void actualizarInformacion(Rendimiento copiaEdicion) {
        retenido.actualizarInformacion(copiaEdicion.getRetenido());
        setTieneCuentas(copiaEdicion.isTieneCuentas());
        cuentaAhorro.actualizarInformacion(copiaEdicion.getCuentaAhorro());
        cuentaExcenta.actualizarInformacion(copiaEdicion.getCuentaExcenta());
    }

    /**
     * <p>Exporta el elemento detalleRendFinancieros.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (rendFinancieros)
     * @return el elemento detalleRendFinancieros
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Periodo periodo = Iva.obtenerPeriodo(this);
        Element detalle = documento.createElement("detalleRendFinancieros");
        UtilXml.agregar(documento, detalle, "tpIdRetenido", CODIGOS_XML.get(retenido.getTipoIdentificacion()));
        UtilXml.agregar(documento, detalle, "idRetenido", retenido.getIdentificacion());
        if (periodo.isPeriodoDeAnexoDesdeMarzo2015()) {
            UtilXml.agregar(documento, detalle, "parteRelRet", retenido.isParteRelacionada() ? SI : NO);
        }
        if (Sujeto.PASAPORTE.equals(retenido.getTipoIdentificacion()) && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            UtilXml.agregar(documento, detalle, "tipoRetenido", retenido.getTipoProveedor());
            UtilXml.agregar(documento, detalle, "denoRetenido", retenido.getRazonSocial());
        }
        if (tieneCuentas && !cuentaAhorro.isVacia()) {
            detalle.appendChild(cuentaAhorro.exportar(documento, detalle));
        }
        if (tieneCuentas && !cuentaExcenta.isVacia()) {
            detalle.appendChild(cuentaExcenta.exportar(documento, detalle));
        }
        Element comprobantes = documento.createElement("comprobantes");
        for (ComprobanteRendimiento comprobante : comprobantesRetencion) {
            comprobantes.appendChild(comprobante.exportar(documento, comprobantes));
        }
        detalle.appendChild(comprobantes);
        return detalle;
    }

    /**
     * <p>Importa el elemento detalleRendFinancieros; las descripciones que muestra la tabla se toman de los
     * catálogos. El rendimiento debe pertenecer ya al anexo.</p>
     *
     * @param elemento elemento detalleRendFinancieros
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
        String codigoIdentificacion = UtilXml.texto(elemento, "tpIdRetenido");
        for (Map.Entry<String, String> codigo : CODIGOS_XML.entrySet()) {
            if (codigo.getValue().equals(codigoIdentificacion)) {
                retenido.setTipoIdentificacion(codigo.getKey());
            }
        }
        retenido.setDescripcionTipoIdentificacion(catalogos.obtenerTiposIdentificacionCompra().get(retenido.getTipoIdentificacion()));
        retenido.setIdentificacion(UtilXml.texto(elemento, "idRetenido"));
        retenido.setParteRelacionada(SI.equals(UtilXml.texto(elemento, "parteRelRet")));
        retenido.setTipoProveedor(UtilXml.texto(elemento, "tipoRetenido"));
        retenido.setDescripcionTipoProveedor(catalogos.obtenerTiposContribuyente().get(retenido.getTipoProveedor()));
        retenido.setRazonSocial(UtilXml.texto(elemento, "denoRetenido"));
        cuentaAhorro.importar(elemento, mapaData);
        cuentaExcenta.importar(elemento, mapaData);
        this.tieneCuentas = !cuentaAhorro.isVacia() || !cuentaExcenta.isVacia();
        for (Element comprobantes : UtilXml.hijos(elemento, "comprobantes")) {
            for (Element detalle : UtilXml.hijos(comprobantes, "comprobante")) {
                ComprobanteRendimiento comprobante = new ComprobanteRendimiento();
                comprobante.setPropietario(this);
                comprobante.importar(detalle, mapaData);
                comprobantesRetencion.add(comprobante);
            }
        }
        return this;
    }

    public Sujeto getRetenido() {
        return retenido;
    }

    public CuentaAhorro getCuentaAhorro() {
        return cuentaAhorro;
    }

    public CuentaExcenta getCuentaExcenta() {
        return cuentaExcenta;
    }

    public boolean isTieneCuentas() {
        return tieneCuentas;
    }

    public void setTieneCuentas(boolean tieneCuentas) {
        boolean oldValue = this.tieneCuentas;
        this.tieneCuentas = tieneCuentas;
        firePropertyChange(C_TIENE_CUENTAS, oldValue, this.tieneCuentas);
    }

    public List<ComprobanteRendimiento> getComprobantesRetencion() {
        return comprobantesRetencion;
    }
}
