/*
 * Models one export entry. The constructor builds the client, the local receipt and the refrendo
 * it owns; the entry also keeps its own type, foreign-income data, shipping date, FUE number and
 * FOB value. validarObjeto checks fields in a fixed order, applying some checks only to services
 * exports or to certain periods looked up through Iva.obtenerPeriodo. exportar writes one
 * detalleExportaciones element whose optional children depend on the identification type, fiscal
 * regime, export type and period. importar reads the same elements back and fills display
 * descriptions from catalogs. Editing works on a copy from crearCopiaEdicion, where each child
 * object is copied by its own call.
 */
package ec.gob.sri.dimm.ats.modelo.obj.exportacion;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.agregar;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.fecha;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.texto;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Fiscalidad;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Exportación o ingreso del exterior (elemento detalleExportaciones del XML): el cliente, el tipo de exportación,
 * el refrendo (exportaciones con refrendo), los datos del ingreso del exterior (exportación de servicios, desde mayo
 * de 2016), el valor FOB y el comprobante local.</p>
 */
public class Exportacion extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<Exportacion>, Exportable, Importable {

    private static final long serialVersionUID = -6329722113914582716L;

    /**
     * Event names equal to the field names they announce.
     */
    public static final String C_TIPO_EXPORTACION_DE = "tipoExportacionDe";
    public static final String C_DESCRIPCION_TIPO_EXPORTACION_DE = "descripcionTipoExportacionDe";
    public static final String C_TIPO_INGRESO_DEL_EXTERIOR = "tipoIngresoDelExterior";
    public static final String C_DESCRIPCION_TIPO_INGRESO_DEL_EXTERIOR = "descripcionTipoIngresoDelExterior";
    public static final String C_VALOR_IMPUESTO_OTRO_PAIS = "valorImpuestoOtroPais";
    public static final String C_ES_INGRESO_DEL_EXTERIOR_GRAVADO = "esIngresoDelExteriorGravado";
    public static final String C_FECHA_TRANSACCION = "fechaTransaccion";
    public static final String C_NUMERO_FUE = "numeroFue";
    public static final String C_VALOR_FOB = "valorFob";

    /** Exportación con refrendo */
    public static final String CON_REFRENDO = "01";
    /** Exportación de servicios u otros ingresos del exterior */
    public static final String EXPORTACION_DE_SERVICIOS = "03";

    /**
     * Text written for boolean elements and compared on import; any other text, or a missing
     * element, reads as false.
     */
    private static final String SI = "SI";
    private static final String NO = "NO";

    /**
     * Final children built once in the constructor. Copies update them in place instead of
     * replacing them.
     */
    private final ClienteExportacion clienteExportacion;

    private final ComprobanteExportacion comprobanteExportacion;

    private final Refrendo refrendo;

    private String tipoExportacionDe;

    private String descripcionTipoExportacionDe;

    private String tipoIngresoDelExterior;

    private String descripcionTipoIngresoDelExterior;

    /**
     * Defaults to "0.00" so NotNull and Pattern pass when the foreign-income fields do not apply;
     * importar keeps this default when the element is absent.
     */
    @NotNull(message = "Debe ingresar el valor del impuesto pagado en el exterior")
    @Pattern(regexp = DECIMAL, message = "El valor del impuesto pagado en el exterior debe ser 12 enteros y 2 decimales. ")
    private String valorImpuestoOtroPais = "0.00";

    /**
     * Only takes effect for services exports from May 2016, where true makes validarObjeto require
     * a tax above zero.
     */
    private boolean esIngresoDelExteriorGravado;

    private Date fechaTransaccion;

    /**
     * There is no NotNull, and Bean Validation accepts null for Pattern, so a missing FUE is
     * valid. The pattern also allows an empty text, and at most 13 digits.
     */
    @Pattern(regexp = "^[0-9]{0,13}$", message = "El N° FUE debe tener hasta 13 dígitos")
    private String numeroFue;

    @NotNull(message = "Debe ingresar el valor FOB")
    @Pattern(regexp = DECIMAL, message = "El valor FOB debe ser 12 enteros y 2 decimales. ")
    private String valorFob;

    /**
     * <p>Creador de la clase: el cliente, el comprobante y el refrendo pertenecen a la exportación.</p>
     */
    public Exportacion() {
        // Each child gets this export as its owner right after it is built.
        clienteExportacion = new ClienteExportacion();
        clienteExportacion.setPropietario(this);
        comprobanteExportacion = new ComprobanteExportacion();
        comprobanteExportacion.setPropietario(this);
        refrendo = new Refrendo();
        refrendo.setPropietario(this);
    }

    /**
     * <p>Prepara una exportación nueva: su comprobante local es obligatorio.</p>
     */
    @Override
    public void inicializar() {
        // New and imported exports mark the receipt mandatory; copies take the flag from the
        // original in crearCopiaEdicion.
        comprobanteExportacion.setObligatorio(true);
    }

    /**
     * <p>Valida la pantalla del refrendo (tipo de exportación, ingreso del exterior, valor FOB, fecha y refrendo);
     * sin pantalla en el contexto valida además el cliente y el comprobante.</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        // A null period skips every period-dependent check below instead of failing.
        Periodo periodo = Iva.obtenerPeriodo(this);
        if (tipoExportacionDe == null) {
            return resultado.fallarValidacion("Debe seleccionar el tipo de exportación");
        }
        // Example: type "03" in a period from May 2016, with esIngresoDelExteriorGravado true and
        // a tax of "0.00", fails with the tax message. The same data with type "01" skips this
        // block.
        if (EXPORTACION_DE_SERVICIOS.equals(tipoExportacionDe) && periodo != null && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            if (tipoIngresoDelExterior == null) {
                return resultado.fallarValidacion("Debe seleccionar el tipo de ingreso del exterior");
            }
            if (esIngresoDelExteriorGravado && Util.getBigDecimal(valorImpuestoOtroPais).compareTo(BigDecimal.ZERO) <= 0) {
                return resultado.fallarValidacion("Debe ingresar el valor del impuesto pagado en el exterior");
            }
        }
        // The date is required for every export type.
        if (fechaTransaccion == null) {
            return resultado.fallarValidacion("Debe seleccionar la fecha de la transacción");
        }
        if (CON_REFRENDO.equals(tipoExportacionDe)) {
            // Validated only for exports with refrendo. The refrendo's own failed result is
            // returned, so its message reaches the user unchanged.
            ResultadoValidacion resultadoRefrendo = refrendo.validar();
            if (resultadoRefrendo.esEstadoFallido()) {
                return resultadoRefrendo;
            }
        }
        // When the context holds the refrendo-screen key, validation ends here with success.
        // Without it, the client is validated for periods from March 2015, and the receipt always;
        // the receipt's result is returned.
        if (getContextoValidacion().obtener(InfoPantallas.EXPORTACIONES_REFRENDO.toString()) == null) {
            if (periodo != null && periodo.isPeriodoDeAnexoDesdeMarzo2015()) {
                ResultadoValidacion resultadoCliente = clienteExportacion.validar();
                if (resultadoCliente.esEstadoFallido()) {
                    return resultadoCliente;
                }
            }
            return comprobanteExportacion.validar();
        }
        return resultado;
    }

    /**
     * @return true si el anexo es del sistema aduanero ECUAPASS (desde enero de 2013): cambia los regímenes del
     *         refrendo, que ya no lleva verificador ni N° FUE
     */
    public boolean isRegimenEcuapass() {
        Periodo periodo = Iva.obtenerPeriodo(this);
        // A null period counts as not ECUAPASS.
        return periodo != null && periodo.isPeriodoDesdeEnero2013();
    }

    /**
     * <p>Crea una copia de la exportación, su cliente, comprobante y refrendo para editarla, con el mismo
     * propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Exportacion crearCopiaEdicion() {
        // actualizarInformacion copies only the export's own fields, so each child is copied by a
        // separate call, and the receipt's obligatorio flag is copied on its own.
        Exportacion copia = new Exportacion();
        copia.setPropietario(this.propietario);
        copia.actualizarInformacion(this);
        copia.getClienteExportacion().actualizarInformacion(clienteExportacion);
        copia.getComprobanteExportacion().actualizarInformacion(comprobanteExportacion);
        copia.getComprobanteExportacion().setObligatorio(comprobanteExportacion.isObligatorio());
        copia.getRefrendo().actualizarInformacion(refrendo);
        return copia;
    }

    /**
     * <p>Actualiza los datos propios de la exportación con los de otra copia (el cliente, el comprobante y el
     * refrendo se actualizan aparte).</p>
     *
     * @param copiaEdicion exportación editada
     */
    @Override
    public void actualizarInformacion(Exportacion copiaEdicion) {
        // Codes and their descriptions are separate fields, so both are copied; the child objects
        // are not touched here.
        setTipoExportacionDe(copiaEdicion.getTipoExportacionDe());
        setDescripcionTipoExportacionDe(copiaEdicion.getDescripcionTipoExportacionDe());
        setTipoIngresoDelExterior(copiaEdicion.getTipoIngresoDelExterior());
        setDescripcionTipoIngresoDelExterior(copiaEdicion.getDescripcionTipoIngresoDelExterior());
        setValorImpuestoOtroPais(copiaEdicion.getValorImpuestoOtroPais());
        setEsIngresoDelExteriorGravado(copiaEdicion.isEsIngresoDelExteriorGravado());
        setFechaTransaccion(copiaEdicion.getFechaTransaccion());
        setNumeroFue(copiaEdicion.getNumeroFue());
        setValorFob(copiaEdicion.getValorFob());
    }

    /**
     * <p>Exporta el elemento detalleExportaciones.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (exportaciones)
     * @return el elemento detalleExportaciones
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        // The period is read once for all the conditional elements below. The new element is
        // returned to the caller; this method does not append it.
        Periodo periodo = Iva.obtenerPeriodo(this);
        Element detalle = documento.createElement("detalleExportaciones");
        ClienteExportacion cliente = clienteExportacion;
        Fiscalidad fiscalidad = cliente.getPagoLocalExterior().getFiscalidad();
        // The screen code is translated through CODIGOS_XML; a code that is not in the map yields
        // null.
        agregar(documento, detalle, "tpIdClienteEx", ClienteExportacion.CODIGOS_XML.get(cliente.getTipoIdentificacion()));
        agregar(documento, detalle, "idClienteEx", cliente.getIdentificacion());
        agregar(documento, detalle, "parteRelExp", siNo(cliente.isParteRelacionada()));
        // Client type and business name are written only for passport clients in periods from May
        // 2016.
        if (ClienteExportacion.PASAPORTE.equals(cliente.getTipoIdentificacion()) && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            agregar(documento, detalle, "tipoCli", cliente.getTipoProveedor());
            agregar(documento, detalle, "denoExpCli", cliente.getRazonSocial());
        }
        agregar(documento, detalle, "tipoRegi", fiscalidad.getTipoRegimenFiscalExterior());
        // At most one of the three regime-specific elements is written, chosen by the regime code;
        // any other code writes none of them.
        if (Fiscalidad.REGIMEN_GENERAL.equals(fiscalidad.getTipoRegimenFiscalExterior())) {
            agregar(documento, detalle, "paisEfecPagoGen", fiscalidad.getPaisRegimenGeneral());
        } else if (Fiscalidad.PARAISO_FISCAL.equals(fiscalidad.getTipoRegimenFiscalExterior())) {
            agregar(documento, detalle, "paisEfecPagoParFis", fiscalidad.getPaisParaisoFiscal());
        } else if (Fiscalidad.REGIMEN_PREFERENTE.equals(fiscalidad.getTipoRegimenFiscalExterior())) {
            agregar(documento, detalle, "denopagoRegFis", fiscalidad.getDenominacionRegimen());
        }
        agregar(documento, detalle, "paisEfecExp", fiscalidad.getPaisPago());
        // pagoRegFis is written only for periods from March 2015 to April 2016.
        if (periodo.isAnexoEnPeriodoDesdeMarzo2015HastaAbril2016()) {
            agregar(documento, detalle, "pagoRegFis", siNo(cliente.getPagoLocalExterior().isPagoRegimenFiscal()));
        }
        agregar(documento, detalle, "exportacionDe", tipoExportacionDe);
        // The three foreign-income elements go out only for services exports from May 2016, the
        // same condition validarObjeto uses.
        if (EXPORTACION_DE_SERVICIOS.equals(tipoExportacionDe) && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            agregar(documento, detalle, "tipIngExt", tipoIngresoDelExterior);
            agregar(documento, detalle, "ingExtGravOtroPais", siNo(esIngresoDelExteriorGravado));
            agregar(documento, detalle, "impuestoOtroPais", valorImpuestoOtroPais);
        }
        agregar(documento, detalle, "tipoComprobante", comprobanteExportacion.getTipoComprobante());
        // Refrendo elements are written only for exports with refrendo, and verificador only when
        // the refrendo's flag is set.
        if (CON_REFRENDO.equals(tipoExportacionDe)) {
            agregar(documento, detalle, "distAduanero", refrendo.getTipoDistritoAduanero());
            agregar(documento, detalle, "anio", refrendo.getAnio());
            agregar(documento, detalle, "regimen", refrendo.getTipoRegimen());
            agregar(documento, detalle, "correlativo", refrendo.getCorrelativo());
            if (refrendo.isFlagVerificador()) {
                agregar(documento, detalle, "verificador", refrendo.getVerificador());
            }
            agregar(documento, detalle, "docTransp", refrendo.getNumeroDocTransporte());
        }
        // Date, FUE, FOB and the receipt's fields are written for every export type.
        agregar(documento, detalle, "fechaEmbarque", fechaTransaccion);
        agregar(documento, detalle, "fue", numeroFue);
        agregar(documento, detalle, "valorFOB", valorFob);
        agregar(documento, detalle, "valorFOBComprobante", comprobanteExportacion.getValorComprobanteLocal());
        agregar(documento, detalle, "establecimiento", comprobanteExportacion.getEstablecimiento());
        agregar(documento, detalle, "puntoEmision", comprobanteExportacion.getPuntoEmision());
        agregar(documento, detalle, "secuencial", comprobanteExportacion.getSecuencial());
        agregar(documento, detalle, "autorizacion", comprobanteExportacion.getNumAutorizacion());
        agregar(documento, detalle, "fechaEmision", comprobanteExportacion.getFechaEmision());
        return detalle;
    }

    /**
     * <p>Importa el elemento detalleExportaciones; las descripciones que muestra la tabla se toman de los
     * catálogos.</p>
     *
     * @param elemento elemento detalleExportaciones
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        // The catalogs turn the imported codes into the descriptions shown in the table.
        UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
        ClienteExportacion cliente = clienteExportacion;
        Fiscalidad fiscalidad = cliente.getPagoLocalExterior().getFiscalidad();
        String codigoIdentificacion = texto(elemento, "tpIdClienteEx");
        // Reverse lookup of CODIGOS_XML: the screen code whose XML code equals the element text is
        // chosen, so "21" selects PASAPORTE. With no match, tipoIdentificacion keeps its previous
        // value.
        for (Map.Entry<String, String> codigo : ClienteExportacion.CODIGOS_XML.entrySet()) {
            if (codigo.getValue().equals(codigoIdentificacion)) {
                cliente.setTipoIdentificacion(codigo.getKey());
            }
        }
        // The description is looked up by the XML code, not by the screen code.
        cliente.setDescripcionTipoIdentificacion(catalogos.obtenerTiposIdentificacionExportacion().get(codigoIdentificacion));
        cliente.setIdentificacion(texto(elemento, "idClienteEx"));
        cliente.setParteRelacionada(SI.equals(texto(elemento, "parteRelExp")));
        // Read for every import, although exportar writes these two elements only for passport
        // clients from May 2016.
        cliente.setTipoProveedor(texto(elemento, "tipoCli"));
        cliente.setRazonSocial(texto(elemento, "denoExpCli"));
        fiscalidad.setTipoRegimenFiscalExterior(texto(elemento, "tipoRegi"));
        fiscalidad.setPaisRegimenGeneral(texto(elemento, "paisEfecPagoGen"));
        fiscalidad.setPaisParaisoFiscal(texto(elemento, "paisEfecPagoParFis"));
        fiscalidad.setDenominacionRegimen(texto(elemento, "denopagoRegFis"));
        fiscalidad.setPaisPago(texto(elemento, "paisEfecExp"));
        cliente.getPagoLocalExterior().setPagoRegimenFiscal(SI.equals(texto(elemento, "pagoRegFis")));

        // Own fields are assigned directly rather than through setters, so they fire no change
        // events; the client, refrendo and receipt values go through their setters.
        this.tipoExportacionDe = texto(elemento, "exportacionDe");
        this.descripcionTipoExportacionDe = catalogos.obtenerTiposExportacion().get(tipoExportacionDe);
        this.tipoIngresoDelExterior = texto(elemento, "tipIngExt");
        this.descripcionTipoIngresoDelExterior = catalogos.obtenerTiposIngresoExterior().get(tipoIngresoDelExterior);
        this.esIngresoDelExteriorGravado = SI.equals(texto(elemento, "ingExtGravOtroPais"));
        // When the element is absent, the "0.00" default is kept.
        if (texto(elemento, "impuestoOtroPais") != null) {
            this.valorImpuestoOtroPais = texto(elemento, "impuestoOtroPais");
        }
        refrendo.setTipoDistritoAduanero(texto(elemento, "distAduanero"));
        refrendo.setDescripcionTipoDistrito(catalogos.obtenerDistritosAduaneros().get(refrendo.getTipoDistritoAduanero()));
        refrendo.setAnio(texto(elemento, "anio"));
        refrendo.setTipoRegimen(texto(elemento, "regimen"));
        // isRegimenEcuapass depends on the period and chooses which catalog translates the regime
        // code.
        refrendo.setDescripcionTipoRegimen(catalogos.obtenerRegimenesAduaneros(isRegimenEcuapass()).get(refrendo.getTipoRegimen()));
        refrendo.setCorrelativo(texto(elemento, "correlativo"));
        refrendo.setVerificador(texto(elemento, "verificador"));
        refrendo.setNumeroDocTransporte(texto(elemento, "docTransp"));
        this.fechaTransaccion = fecha(elemento, "fechaEmbarque");
        this.numeroFue = texto(elemento, "fue");
        this.valorFob = texto(elemento, "valorFOB");

        // Imported receipts are marked mandatory, as inicializar does for new exports.
        comprobanteExportacion.setObligatorio(true);
        comprobanteExportacion.setTipoComprobante(texto(elemento, "tipoComprobante"));
        comprobanteExportacion.setDescripcionTipoComprobante(catalogos.obtenerDescripcionTipoComprobante(comprobanteExportacion.getTipoComprobante()));
        comprobanteExportacion.setValorComprobanteLocal(texto(elemento, "valorFOBComprobante"));
        comprobanteExportacion.setEstablecimiento(texto(elemento, "establecimiento"));
        comprobanteExportacion.setPuntoEmision(texto(elemento, "puntoEmision"));
        comprobanteExportacion.setSecuencial(texto(elemento, "secuencial"));
        comprobanteExportacion.setNumAutorizacion(texto(elemento, "autorizacion"));
        comprobanteExportacion.setFechaEmision(fecha(elemento, "fechaEmision"));
        return this;
    }

    /**
     * Produces the SI/NO text that importar compares against SI.
     */
    private static String siNo(boolean valor) {
        return valor ? SI : NO;
    }

    public ClienteExportacion getClienteExportacion() {
        return clienteExportacion;
    }

    public ComprobanteExportacion getComprobanteExportacion() {
        return comprobanteExportacion;
    }

    public Refrendo getRefrendo() {
        return refrendo;
    }

    public String getTipoExportacionDe() {
        return tipoExportacionDe;
    }

    public void setTipoExportacionDe(String tipoExportacionDe) {
        String oldValue = this.tipoExportacionDe;
        // Changing the code does not update descripcionTipoExportacionDe; actualizarInformacion
        // sets both.
        this.tipoExportacionDe = tipoExportacionDe;
        firePropertyChange(C_TIPO_EXPORTACION_DE, oldValue, this.tipoExportacionDe);
    }

    public String getDescripcionTipoExportacionDe() {
        return descripcionTipoExportacionDe;
    }

    public void setDescripcionTipoExportacionDe(String descripcionTipoExportacionDe) {
        String oldValue = this.descripcionTipoExportacionDe;
        this.descripcionTipoExportacionDe = descripcionTipoExportacionDe;
        firePropertyChange(C_DESCRIPCION_TIPO_EXPORTACION_DE, oldValue, this.descripcionTipoExportacionDe);
    }

    public String getTipoIngresoDelExterior() {
        return tipoIngresoDelExterior;
    }

    public void setTipoIngresoDelExterior(String tipoIngresoDelExterior) {
        String oldValue = this.tipoIngresoDelExterior;
        this.tipoIngresoDelExterior = tipoIngresoDelExterior;
        firePropertyChange(C_TIPO_INGRESO_DEL_EXTERIOR, oldValue, this.tipoIngresoDelExterior);
    }

    public String getDescripcionTipoIngresoDelExterior() {
        return descripcionTipoIngresoDelExterior;
    }

    public void setDescripcionTipoIngresoDelExterior(String descripcionTipoIngresoDelExterior) {
        String oldValue = this.descripcionTipoIngresoDelExterior;
        this.descripcionTipoIngresoDelExterior = descripcionTipoIngresoDelExterior;
        firePropertyChange(C_DESCRIPCION_TIPO_INGRESO_DEL_EXTERIOR, oldValue, this.descripcionTipoIngresoDelExterior);
    }

    public String getValorImpuestoOtroPais() {
        return valorImpuestoOtroPais;
    }

    public void setValorImpuestoOtroPais(String valorImpuestoOtroPais) {
        String oldValue = this.valorImpuestoOtroPais;
        this.valorImpuestoOtroPais = valorImpuestoOtroPais;
        firePropertyChange(C_VALOR_IMPUESTO_OTRO_PAIS, oldValue, this.valorImpuestoOtroPais);
    }

    public boolean isEsIngresoDelExteriorGravado() {
        return esIngresoDelExteriorGravado;
    }

    public void setEsIngresoDelExteriorGravado(boolean esIngresoDelExteriorGravado) {
        boolean oldValue = this.esIngresoDelExteriorGravado;
        this.esIngresoDelExteriorGravado = esIngresoDelExteriorGravado;
        firePropertyChange(C_ES_INGRESO_DEL_EXTERIOR_GRAVADO, oldValue, this.esIngresoDelExteriorGravado);
    }

    public Date getFechaTransaccion() {
        return fechaTransaccion;
    }

    public void setFechaTransaccion(Date fechaTransaccion) {
        Date oldValue = this.fechaTransaccion;
        this.fechaTransaccion = fechaTransaccion;
        firePropertyChange(C_FECHA_TRANSACCION, oldValue, this.fechaTransaccion);
    }

    public String getNumeroFue() {
        return numeroFue;
    }

    public void setNumeroFue(String numeroFue) {
        String oldValue = this.numeroFue;
        this.numeroFue = numeroFue;
        firePropertyChange(C_NUMERO_FUE, oldValue, this.numeroFue);
    }

    public String getValorFob() {
        return valorFob;
    }

    public void setValorFob(String valorFob) {
        String oldValue = this.valorFob;
        this.valorFob = valorFob;
        firePropertyChange(C_VALOR_FOB, oldValue, this.valorFob);
    }
}
