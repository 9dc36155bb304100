/*
 * Maps one detalleRecap element to a tree of owned parts and back: the establishment, the RECAP
 * voucher, the consumption, the payment, the withholding voucher and a list of income-tax
 * withholdings. The constructor creates each part once and makes this RECAP its owner. Validation
 * validates the parts in a fixed order, and which parts it checks depends on the screen markers in
 * the validation context. Editing works as a cycle: crearCopiaEdicion copies the RECAP into a
 * fresh one, and actualizarInformacion writes the data back. The list of withholdings changes only
 * through methods that fire C_DETALLES_AIR, except during importar.
 */
package ec.gob.sri.dimm.ats.modelo.obj.recap;

import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.agregar;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.agregarLista;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.fecha;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.hijos;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.texto;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ComprobanteRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>RECAP de un establecimiento afiliado (elemento detalleRecap del XML): el establecimiento, el comprobante
 * RECAP, el consumo, el pago (residente o no residente), el comprobante de retención y las retenciones en la fuente
 * del impuesto a la renta.</p>
 */
public class Recap extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<Recap>, Exportable, Importable {

    private static final long serialVersionUID = 2391542566364040170L;

    /**
     * Property name fired on every replacement or change of the withholding list, with the old and
     * new lists as values.
     */
    public static final String C_DETALLES_AIR = "detallesAir";

    /**
     * <p>Código del tipo de identificación del establecimiento en el XML (tpIdRecap) por cada código de la pantalla,
     * en el orden en que se muestran (los del proveedor).</p>
     */
    public static final Map<String, String> CODIGOS_XML;

    static {
        // Insertion order is RUC, cédula, pasaporte, so iterating the map follows screen order.
        // exportar looks codes up forward, and importar inverts the map by scanning its entries.
        // The values must stay distinct, because importar does not stop at the first match and the
        // last matching key would win.
        Map<String, String> codigos = new LinkedHashMap<>();
        codigos.put(Sujeto.RUC, "01");
        codigos.put(Sujeto.CEDULA, "02");
        codigos.put(Sujeto.PASAPORTE, "03");
        // The backing map is referenced only by this local variable, so the public constant cannot
        // be changed through any reference.
        CODIGOS_XML = Collections.unmodifiableMap(codigos);
    }

    /**
     * Literal values of the parteRelRec element. importar treats anything other than an exact
     * "SI", including a missing element, as not related.
     */
    private static final String SI = "SI";
    private static final String NO = "NO";

    /**
     * The five parts are final and built once in the constructor, so actualizarInformacion copies
     * data into them instead of replacing them.
     */
    private final Sujeto establecimiento;

    private final ComprobanteRecap recap;

    private final Consumo consumo;

    private final PagoLocalExterior pagoLocalExterior;

    private final ComprobanteRetencion comprobanteRetencion;

    /**
     * Not final, because actualizarInformacion swaps in a new list. A reference obtained earlier
     * from getDetallesAir then points to the old list.
     */
    private List<DetalleAir> detallesAir = new ArrayList<>();

    /**
     * <p>Creador de la clase: el establecimiento, el comprobante, el consumo, el pago y el comprobante de retención
     * pertenecen a la RECAP.</p>
     */
    public Recap() {
        establecimiento = new Sujeto();
        // Each part gets this RECAP as owner before any other call. A copy made by
        // crearCopiaEdicion goes through this constructor and gets its own parts.
        establecimiento.setPropietario(this);
        recap = new ComprobanteRecap();
        recap.setPropietario(this);
        consumo = new Consumo();
        consumo.setPropietario(this);
        pagoLocalExterior = new PagoLocalExterior();
        pagoLocalExterior.setPropietario(this);
        comprobanteRetencion = new ComprobanteRetencion();
        comprobanteRetencion.setPropietario(this);
    }

    /**
     * <p>Prepara una RECAP nueva: su comprobante de retención vacío y obligatorio.</p>
     */
    @Override
    public void inicializar() {
        // Only the withholding voucher is prepared here. The other parts keep their constructor
        // state.
        comprobanteRetencion.inicializar();
    }

    /**
     * <p>Valida la pantalla indicada en el contexto: el establecimiento y el comprobante RECAP, o el pago y el
     * comprobante de retención; sin pantalla, toda la RECAP salvo sus retenciones en la fuente.</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ContextoValidacion contexto = getContextoValidacion();
        // A screen counts as active when its key is present in the context. With neither key
        // present, everything is validated. With both present, the establishment and the payment
        // are validated but the consumption is not.
        boolean pantallaEstablecimiento = contexto.obtener(InfoPantallas.RECAP_INFORMACION_ESTABLECIMIENTO.toString()) != null;
        boolean pantallaPago = contexto.obtener(InfoPantallas.RECAP_PAGO_LOCAL.toString()) != null;
        boolean todo = !pantallaEstablecimiento && !pantallaPago;
        ResultadoValidacion resultado = new ResultadoValidacion();
        // Example: a context holding only RECAP_PAGO_LOCAL skips this block and the consumption,
        // then checks the payment and the withholding voucher.
        if (pantallaEstablecimiento || todo) {
            resultado = validarEstablecimiento();
            // Each failed part returns at once, so only the first failure is reported.
            if (resultado.esEstadoFallido()) {
                return resultado;
            }
        }
        if (todo) {
            resultado = consumo.validar();
            if (resultado.esEstadoFallido()) {
                return resultado;
            }
        }
        if (pantallaPago || todo) {
            resultado = pagoLocalExterior.validar();
            if (resultado.esEstadoFallido()) {
                return resultado;
            }
            // The withholding voucher's result is returned whether it passed or failed. The
            // withholdings in detallesAir are never validated here.
            resultado = comprobanteRetencion.validar();
        }
        return resultado;
    }

    /**
     * <p>El establecimiento (con pasaporte, desde mayo de 2016, también su tipo y razón social) y el comprobante
     * RECAP.</p>
     */
    private ResultadoValidacion validarEstablecimiento() {
        ResultadoValidacion resultado = establecimiento.validar();
        if (resultado.esEstadoFallido()) {
            return resultado;
        }
        // A non-null return is a failure message, which is wrapped in a failed result. The RECAP
        // voucher is then not checked.
        String faltaPasaporte = establecimiento.validarDatosPasaporte("establecimiento");
        if (faltaPasaporte != null) {
            return new ResultadoValidacion().fallarValidacion(faltaPasaporte);
        }
        return recap.validar();
    }

    /**
     * <p>Agrega una retención en la fuente del impuesto a la renta.</p>
     *
     * @param detalleAir retención a agregar
     */
    public void agregarDetallesAir(DetalleAir detalleAir) {
        // Snapshots taken before and after the change give listeners two separate list objects,
        // rather than the live list twice.
        List<DetalleAir> anterior = new ArrayList<>(detallesAir);
        // The owner is set before the withholding is added, so the withholding is never in the
        // list without its owner.
        detalleAir.setPropietario(this);
        detallesAir.add(detalleAir);
        firePropertyChange(C_DETALLES_AIR, anterior, new ArrayList<>(detallesAir));
    }

    /**
     * <p>Elimina una retención en la fuente del impuesto a la renta.</p>
     *
     * @param detalleAir retención a eliminar
     * @return true si estaba en la RECAP
     */
    public boolean eliminarDetallesAir(DetalleAir detalleAir) {
        List<DetalleAir> anterior = new ArrayList<>(detallesAir);
        // Removal relies on DetalleAir equality. The event fires even when nothing was removed; in
        // that case the old and new lists have the same content.
        boolean eliminado = detallesAir.remove(detalleAir);
        firePropertyChange(C_DETALLES_AIR, anterior, new ArrayList<>(detallesAir));
        return eliminado;
    }

    /**
     * <p>Crea una copia de la RECAP y de todas sus partes para editarla, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Recap crearCopiaEdicion() {
        Recap copia = new Recap();
        // The copy shares this RECAP's owner rather than being owned by it.
        copia.setPropietario(this.propietario);
        copia.actualizarInformacion(this);
        // The copy always starts with modificaIva false, whatever value it copied from the
        // original. By contrast, importar sets the flag to true.
        copia.getConsumo().setModificaIva(false);
        return copia;
    }

    /**
     * <p>Actualiza la RECAP y todas sus partes con las de otra copia</p>
     *
     * @param copiaEdicion RECAP editada
     */
    @Override
    public void actualizarInformacion(Recap copiaEdicion) {
        establecimiento.actualizarInformacion(copiaEdicion.getEstablecimiento());
        recap.actualizarInformacion(copiaEdicion.getRecap());
        consumo.actualizarInformacion(copiaEdicion.getConsumo());
        pagoLocalExterior.actualizarInformacion(copiaEdicion.getPagoLocalExterior());
        comprobanteRetencion.actualizarInformacion(copiaEdicion.getComprobanteRetencion());
        // The old list is kept for the event, and a new list replaces it. Each withholding is
        // copied through crearCopiaEdicion and owned by this RECAP, so the two RECAPs never share
        // DetalleAir instances.
        List<DetalleAir> anterior = this.detallesAir;
        this.detallesAir = new ArrayList<>();
        for (DetalleAir detalle : copiaEdicion.getDetallesAir()) {
            DetalleAir propio = detalle.crearCopiaEdicion();
            propio.setPropietario(this);
            this.detallesAir.add(propio);
        }
        // Unlike agregarDetallesAir and eliminarDetallesAir, this passes the live list as the new
        // value, not a snapshot.
        firePropertyChange(C_DETALLES_AIR, anterior, this.detallesAir);
    }

    /**
     * <p>Exporta el elemento detalleRecap.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (recap)
     * @return el elemento detalleRecap
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        // The period decides which optional elements are written.
        Periodo periodo = Iva.obtenerPeriodo(this);
        Element detalle = documento.createElement("detalleRecap");
        // A tipoIdentificacion outside CODIGOS_XML gives null here.
        agregar(documento, detalle, "tpIdRecap", CODIGOS_XML.get(establecimiento.getTipoIdentificacion()));
        agregar(documento, detalle, "identificacionRecap", establecimiento.getIdentificacion());
        // parteRelRec is written only for periods from March 2015.
        if (periodo.isPeriodoDeAnexoDesdeMarzo2015()) {
            agregar(documento, detalle, "parteRelRec", establecimiento.isParteRelacionada() ? SI : NO);
        }
        // Both conditions are required. A passport in an earlier period, or a RUC in any period,
        // omits tipoEstabRecap and denoRecap.
        if (Sujeto.PASAPORTE.equals(establecimiento.getTipoIdentificacion()) && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            agregar(documento, detalle, "tipoEstabRecap", establecimiento.getTipoProveedor());
            agregar(documento, detalle, "denoRecap", establecimiento.getRazonSocial());
        }
        agregar(documento, detalle, "tipoComprobante", recap.getTipoComprobante());
        agregar(documento, detalle, "numeroRecap", recap.getNumeroRecap());
        agregar(documento, detalle, "fechaPago", recap.getFechaPago());
        agregar(documento, detalle, "tarjetaCredito", recap.getTipoTarjetaCredito());
        agregar(documento, detalle, "fechaEmisionRecap", recap.getFechaEmision());
        agregar(documento, detalle, "consumoCero", consumo.getConsumoCero());
        agregar(documento, detalle, "consumoGravado", consumo.getConsumoGravado());
        agregar(documento, detalle, "totalConsumo", consumo.getTotalConsumo());
        agregar(documento, detalle, "montoIva", consumo.getMontoIva());
        agregarLista(documento, detalle, "compensaciones", consumo.getCompensaciones());
        agregar(documento, detalle, "comision", consumo.getComision());
        agregar(documento, detalle, "numeroVouchers", consumo.getNumVouchers());
        agregar(documento, detalle, "valRetBien10", consumo.getRetencionIvaDiez());
        agregar(documento, detalle, "valRetServ20", consumo.getRetencionIvaVeinte());
        agregar(documento, detalle, "valorRetBienes", consumo.getRetencionIvaBienes());
        agregar(documento, detalle, "valRetServ50", consumo.getRetencionIvaServicios50());
        agregar(documento, detalle, "valorRetServicios", consumo.getRetencionIvaServicios());
        agregar(documento, detalle, "valRetServ100", consumo.getRetencionIvaCien());
        // The payment builds its own element, which is appended here.
        detalle.appendChild(pagoLocalExterior.exportar(documento, detalle));
        agregarLista(documento, detalle, "air", detallesAir);
        // The voucher fields are written only when the voucher is mandatory. importar sets that
        // flag from the presence of estabRetencion, so an export followed by an import keeps it.
        if (comprobanteRetencion.isObligatorio()) {
            agregar(documento, detalle, "estabRetencion", comprobanteRetencion.getEstablecimiento());
            agregar(documento, detalle, "ptoEmiRetencion", comprobanteRetencion.getPuntoEmision());
            agregar(documento, detalle, "secRetencion", comprobanteRetencion.getSecuencial());
            agregar(documento, detalle, "autRetencion", comprobanteRetencion.getNumAutorizacion());
            agregar(documento, detalle, "fechaEmiRet", comprobanteRetencion.getFechaEmision());
        }
        return detalle;
    }

    /**
     * <p>Importa el elemento detalleRecap; las descripciones que muestra la tabla se toman de los catálogos. La RECAP
     * debe pertenecer ya al anexo (las retenciones buscan su descripción con el período).</p>
     *
     * @param elemento elemento detalleRecap
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        // A new catalog instance is created on each import. It supplies the descriptions shown in
        // the table.
        UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
        String codigoIdentificacion = texto(elemento, "tpIdRecap");
        // Reverse lookup of the XML code: for example, "03" sets Sujeto.PASAPORTE. An unknown code
        // leaves the type unchanged, but the description below is still looked up with the raw XML
        // code.
        for (Map.Entry<String, String> codigo : CODIGOS_XML.entrySet()) {
            if (codigo.getValue().equals(codigoIdentificacion)) {
                establecimiento.setTipoIdentificacion(codigo.getKey());
            }
        }
        establecimiento.setDescripcionTipoIdentificacion(catalogos.obtenerTiposIdentificacionRecap().get(codigoIdentificacion));
        establecimiento.setIdentificacion(texto(elemento, "identificacionRecap"));
        establecimiento.setParteRelacionada(SI.equals(texto(elemento, "parteRelRec")));
        // These two are read whatever the identification type or period, while exportar writes
        // them only for passports from May 2016.
        establecimiento.setTipoProveedor(texto(elemento, "tipoEstabRecap"));
        establecimiento.setRazonSocial(texto(elemento, "denoRecap"));

        recap.setTipoComprobante(texto(elemento, "tipoComprobante"));
        recap.setDescripcionTipoComprobante(catalogos.obtenerDescripcionTipoComprobante(recap.getTipoComprobante()));
        recap.setNumeroRecap(texto(elemento, "numeroRecap"));
        recap.setFechaPago(fecha(elemento, "fechaPago"));
        recap.setTipoTarjetaCredito(texto(elemento, "tarjetaCredito"));
        recap.setDescripcionTarjetaCredito(catalogos.obtenerTiposTarjeta().get(recap.getTipoTarjetaCredito()));
        recap.setFechaEmision(fecha(elemento, "fechaEmisionRecap"));

        // The flag is set before the amounts are loaded.
        consumo.setModificaIva(true);
        consumo.setConsumoCero(texto(elemento, "consumoCero"));
        consumo.setConsumoGravado(texto(elemento, "consumoGravado"));
        consumo.setTotalConsumo(texto(elemento, "totalConsumo"));
        consumo.setMontoIva(texto(elemento, "montoIva"));
        consumo.setComision(texto(elemento, "comision"));
        consumo.setNumVouchers(texto(elemento, "numeroVouchers"));
        // The six IVA withholdings go through valor, which turns a missing element into "0.00".
        // The amounts above take texto's result as is.
        consumo.setRetencionIvaDiez(valor(elemento, "valRetBien10"));
        consumo.setRetencionIvaVeinte(valor(elemento, "valRetServ20"));
        consumo.setRetencionIvaBienes(valor(elemento, "valorRetBienes"));
        consumo.setRetencionIvaServicios50(valor(elemento, "valRetServ50"));
        consumo.setRetencionIvaServicios(valor(elemento, "valorRetServicios"));
        consumo.setRetencionIvaCien(valor(elemento, "valRetServ100"));
        // Compensation types are looked up by the declared date, so the RECAP must already be
        // reachable from the annex. In each entry, index 0 is the description and index 1 is the
        // percentage, parsed as a BigDecimal.
        Map<String, String[]> tiposCompensacion = catalogos.obtenerCompensaciones(Iva.obtenerPeriodo(this).getFechaDeclarada());
        for (Element compensaciones : hijos(elemento, "compensaciones")) {
            for (Element detalle : hijos(compensaciones, "compensacion")) {
                Compensacion compensacion = new Compensacion();
                compensacion.importar(detalle, mapaData);
                String[] tipo = tiposCompensacion.get(compensacion.getCodigo());
                // A code missing from the catalog leaves the description and percentage unset, but
                // the compensation is still added.
                if (tipo != null) {
                    compensacion.setDescripcionCompensacion(tipo[0]);
                    compensacion.setPorcentajeCompensacion(new BigDecimal(tipo[1]));
                }
                consumo.agregarCompensacion(compensacion);
            }
        }

        // Every pagoExterior child is imported into the single owned payment.
        for (Element pago : hijos(elemento, "pagoExterior")) {
            pagoLocalExterior.importar(pago, mapaData);
        }
        // Withholdings are appended straight to the list, so no C_DETALLES_AIR event fires during
        // import. The owner is set before importar is called on each one.
        for (Element air : hijos(elemento, "air")) {
            for (Element detalle : hijos(air, "detalleAir")) {
                DetalleAir detalleAir = new DetalleAir();
                detalleAir.setPropietario(this);
                detalleAir.importar(detalle, mapaData);
                detallesAir.add(detalleAir);
            }
        }
        // Only estabRetencion decides whether the voucher is mandatory. The other voucher fields
        // are read either way.
        comprobanteRetencion.setObligatorio(texto(elemento, "estabRetencion") != null);
        comprobanteRetencion.setEstablecimiento(texto(elemento, "estabRetencion"));
        comprobanteRetencion.setPuntoEmision(texto(elemento, "ptoEmiRetencion"));
        comprobanteRetencion.setSecuencial(texto(elemento, "secRetencion"));
        comprobanteRetencion.setNumAutorizacion(texto(elemento, "autRetencion"));
        comprobanteRetencion.setFechaEmision(fecha(elemento, "fechaEmiRet"));
        return this;
    }

    /**
     * <p>Valor de un elemento opcional: 0.00 si no existe.</p>
     */
    private static String valor(Element padre, String nombre) {
        // Example: a missing valRetServ20 returns "0.00", while a present "12.50" is returned
        // unchanged.
        String texto = texto(padre, nombre);
        return (texto == null) ? "0.00" : texto;
    }

    public Sujeto getEstablecimiento() {
        return establecimiento;
    }

    public ComprobanteRecap getRecap() {
        return recap;
    }

    public Consumo getConsumo() {
        return consumo;
    }

    public PagoLocalExterior getPagoLocalExterior() {
        return pagoLocalExterior;
    }

    public ComprobanteRetencion getComprobanteRetencion() {
        return comprobanteRetencion;
    }

    /**
     * Returns the live list, so changes made through it fire no event.
     */
    public List<DetalleAir> getDetallesAir() {
        return detallesAir;
    }
}
