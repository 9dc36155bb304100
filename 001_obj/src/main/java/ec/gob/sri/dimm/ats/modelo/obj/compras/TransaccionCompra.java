/*
 * Models one purchase of the annex and converts it to and from a detalleCompras XML element. The
 * constructor creates the provider, the purchase receipt, the modified receipt, the withholding
 * receipt and the payment component, and makes this object the owner of each. Validation, export
 * and import then delegate to those components, and they add the modified receipt only for receipt
 * types 04 and 05. Withholding details and reimbursements live in lists whose add and remove
 * methods fire property change events. totalBasesReembolsos holds the signed sum of reimbursement
 * bases: importar rebuilds it, and eliminarReembolso adjusts it.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.catalogos.ComprobantesReembolso;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Compra registrada en el anexo (elemento detalleCompras): proveedor, comprobante de venta y sus valores, pago
 * local o al exterior, comprobante de retención, documento modificado, retenciones en la fuente del impuesto a la
 * renta y reembolsos.</p>
 */
public class TransaccionCompra extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements Exportable, Importable {

    private static final long serialVersionUID = -6419318236370221884L;

    /**
     * Property names passed to firePropertyChange by the setters and by the list add and remove
     * methods. Listeners match on these strings, so renaming one changes which events they
     * receive.
     */
    public static final String C_PROVEEDOR = "proveedor";
    public static final String C_COMPROBANTE_COMPRA = "comprobanteCompra";
    public static final String C_COMPROBANTE_RETENCION = "comprobanteRetencion";
    public static final String C_PAGO_LOCAL_EXTERIOR = "pagoLocalExterior";
    public static final String C_DETALLES_AIR_COMPRAS = "detallesAirCompras";
    public static final String C_REEMBOLSOS = "reembolsos";
    public static final String C_TOTAL_BASES_REEMBOLSOS = "totalBasesReembolsos";

    /**
     * Receipt type codes that make the purchase carry a modified document. esNotaCreditoODebito
     * compares tipoComprobante against them for validation and export.
     */
    private static final String NOTA_CREDITO = "04";
    private static final String NOTA_DEBITO = "05";

    /** Códigos del tipo de identificación del proveedor en el XML (tpIdProv) */
    private static final Map<String, String> ID_PROVEEDOR = new HashMap<>();
    /** Códigos del tipo de identificación del proveedor del reembolso en el XML (tpIdProvReemb) */
    private static final Map<String, String> ID_PROVEEDOR_REEMBOLSO = new HashMap<>();

    static {
        ID_PROVEEDOR.put(Sujeto.RUC, "01");
        ID_PROVEEDOR.put(Sujeto.CEDULA, "02");
        ID_PROVEEDOR.put(Sujeto.PASAPORTE, "03");
        ID_PROVEEDOR_REEMBOLSO.put(Sujeto.RUC, "04");
        ID_PROVEEDOR_REEMBOLSO.put(Sujeto.CEDULA, "05");
        ID_PROVEEDOR_REEMBOLSO.put(Sujeto.PASAPORTE, "06");
    }

    private Proveedor proveedor;

    private ComprobanteCompra comprobanteCompra;

    /**
     * Final and always present, but validarComprobante and exportar only use it when the purchase
     * receipt type is 04 or 05.
     */
    private final ComprobanteModificado comprobanteModificado;

    private ComprobanteRetencion comprobanteRetencion;

    private PagoLocalExterior pagoLocalExterior;

    private final List<DetalleAirCompras> detallesAirCompras = new ArrayList<>();

    private final List<Reembolso> reembolsos = new ArrayList<>();

    /**
     * Signed sum of reimbursement bases. Bases of types listed in
     * codigosComprobantesReembolsoResta count negatively. Starts at zero.
     */
    private BigDecimal totalBasesReembolsos = BigDecimal.ZERO;

    /**
     * <p>Creador de la clase: una compra vacía con todos sus componentes.</p>
     */
    public TransaccionCompra() {
        // Every component is created up front, so validation, export and import can call them
        // without null checks. Each gets this object as its owner.
        proveedor = new Proveedor();
        proveedor.setPropietario(this);
        comprobanteCompra = new ComprobanteCompra();
        comprobanteCompra.setPropietario(this);
        comprobanteModificado = new ComprobanteModificado();
        comprobanteModificado.setPropietario(this);
        comprobanteRetencion = new ComprobanteRetencion();
        comprobanteRetencion.setPropietario(this);
        pagoLocalExterior = new PagoLocalExterior();
        pagoLocalExterior.setPropietario(this);
    }

    /**
     * <p>Valida la página indicada en el contexto (COMPRA_COMPROBANTE o COMPRA_PAGO_LOCAL); sin página, toda la
     * compra.</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        // The context flags select which screen is being checked. With neither flag set, the whole
        // purchase is validated. With both set, the receipt and payment steps run but the provider
        // and the values do not.
        ContextoValidacion contexto = getContextoValidacion();
        boolean comprobante = contexto.obtener(InfoPantallas.COMPRA_COMPROBANTE.toString()) != null;
        boolean pago = contexto.obtener(InfoPantallas.COMPRA_PAGO_LOCAL.toString()) != null;
        boolean todo = !comprobante && !pago;
        ResultadoValidacion resultado = new ResultadoValidacion();
        // Each step runs only if the previous result did not fail, so the first failing result is
        // the one returned. With only COMPRA_PAGO_LOCAL set, the empty ResultadoValidacion from
        // the line above is what lets the payment step start.
        if (todo) {
            resultado = proveedor.validar();
        }
        if (!resultado.esEstadoFallido() && (todo || comprobante)) {
            resultado = validarComprobante();
        }
        if (!resultado.esEstadoFallido() && todo) {
            resultado = comprobanteCompra.getValoresComprovanteVenta().validar();
        }
        if (!resultado.esEstadoFallido() && (todo || pago)) {
            resultado = pagoLocalExterior.validar();
            // The withholding receipt is validated only after the payment component passes, and it
            // is never validated on its own.
            if (!resultado.esEstadoFallido()) {
                resultado = comprobanteRetencion.validar();
            }
        }
        return resultado;
    }

    private ResultadoValidacion validarComprobante() {
        ResultadoValidacion resultado = comprobanteCompra.validar();
        // The modified receipt is checked only after the purchase receipt passes and only when its
        // type is 04 or 05. For any other type, its contents are ignored.
        if (!resultado.esEstadoFallido() && esNotaCreditoODebito()) {
            resultado = comprobanteModificado.validar();
        }
        return resultado;
    }

    private boolean esNotaCreditoODebito() {
        return NOTA_CREDITO.equals(comprobanteCompra.getTipoComprobante()) || NOTA_DEBITO.equals(comprobanteCompra.getTipoComprobante());
    }

    /**
     * <p>Agrega una retención en la fuente del impuesto a la renta.</p>
     *
     * @param detalle retención
     */
    public void agregarDetalleAirCompras(DetalleAirCompras detalle) {
        // The old and new values are separate copies because the list itself is mutated in place.
        // Passing the same list twice would leave listeners with no visible difference.
        List<DetalleAirCompras> anterior = new ArrayList<>(detallesAirCompras);
        detalle.setPropietario(this);
        detallesAirCompras.add(detalle);
        firePropertyChange(C_DETALLES_AIR_COMPRAS, anterior, new ArrayList<>(detallesAirCompras));
    }

    /**
     * <p>Elimina una retención en la fuente del impuesto a la renta.</p>
     *
     * @param detalle retención
     * @return true si estaba en la compra
     */
    public boolean elimanarDetalleAirCompras(DetalleAirCompras detalle) {
        List<DetalleAirCompras> anterior = new ArrayList<>(detallesAirCompras);
        // The event is fired whether or not the detail was in the list. When nothing was removed,
        // the old and new copies have equal contents.
        boolean eliminado = detallesAirCompras.remove(detalle);
        firePropertyChange(C_DETALLES_AIR_COMPRAS, anterior, new ArrayList<>(detallesAirCompras));
        return eliminado;
    }

    /**
     * <p>Agrega un reembolso (el total de bases de reembolsos lo actualiza quien lo agrega).</p>
     *
     * @param reembolso reembolso
     */
    public void agregarReembolsos(Reembolso reembolso) {
        List<Reembolso> anterior = new ArrayList<>(reembolsos);
        reembolso.setPropietario(this);
        reembolsos.add(reembolso);
        firePropertyChange(C_REEMBOLSOS, anterior, new ArrayList<>(reembolsos));
    }

    /**
     * <p>Elimina un reembolso y lo descuenta del total de bases de reembolsos. Desde marzo de 2015 no se elimina si
     * el total resultante excede la suma de bases del comprobante (al quitar una nota de crédito el total sube).</p>
     *
     * @param reembolso reembolso
     * @return false si no se pudo eliminar
     */
    public boolean eliminarReembolso(Reembolso reembolso) {
        // The sign of the removed reimbursement is worked out first. For example, a total of 300
        // and a removed invoice with bases of 100 gives 200. A removed credit-type entry with
        // bases of 100 becomes -100, so the total rises to 400.
        BigDecimal bases = reembolso.getValoresComprobanteReembolso().getSumaBasesImponibles();
        if (ComprobantesReembolso.codigosComprobantesReembolsoResta.containsKey(reembolso.getTipoComprobanteReembolso())) {
            bases = bases.negate();
        }
        BigDecimal total = totalBasesReembolsos.subtract(bases);
        // If a period is found and isPeriodoDeAnexoDesdeMarzo2015 holds, a total of 400 against
        // receipt bases of 350 is refused. In that case, neither the list nor the total changes.
        Periodo periodo = Iva.obtenerPeriodo(this);
        if (periodo != null && periodo.isPeriodoDeAnexoDesdeMarzo2015()
                && total.compareTo(comprobanteCompra.getValoresComprovanteVenta().getSumaBasesImponibles()) > 0) {
            return false;
        }
        List<Reembolso> anterior = new ArrayList<>(reembolsos);
        // A reimbursement not in the list returns false before any event fires or the total is
        // touched. The total changes only after a successful removal.
        if (!reembolsos.remove(reembolso)) {
            return false;
        }
        firePropertyChange(C_REEMBOLSOS, anterior, new ArrayList<>(reembolsos));
        setTotalBasesReembolsos(total);
        return true;
    }

    /**
     * @return el total de bases de los reembolsos con dos decimales, para la pantalla
     */
    public String getTotalReembolsos() {
        // Rounds half up to two places, so 12.345 becomes "12.35" and 12.344 becomes "12.34".
        // toPlainString keeps the result in plain decimal notation.
        return totalBasesReembolsos.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * <p>Exporta el elemento detalleCompras.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre del elemento a escribir
     * @return el elemento detalleCompras
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        // Child elements are appended in the order written below, and that is the order they take
        // in the output. Moving a call moves its element.
        Element detalle = documento.createElement("detalleCompras");
        UtilXml.agregar(documento, detalle, "codSustento", comprobanteCompra.getTipoSustento());
        // A provider type missing from ID_PROVEEDOR looks up to null here.
        UtilXml.agregar(documento, detalle, "tpIdProv", ID_PROVEEDOR.get(proveedor.getTipoIdentificacion()));
        UtilXml.agregar(documento, detalle, "idProv", proveedor.getIdentificacion());
        UtilXml.agregar(documento, detalle, "tipoComprobante", comprobanteCompra.getTipoComprobante());
        // tipoProv is written only for passport providers that have a provider type. denoProv is
        // written only within that case, and only when the company name is non-empty.
        if (Sujeto.PASAPORTE.equals(proveedor.getTipoIdentificacion()) && proveedor.getTipoProveedor() != null) {
            UtilXml.agregar(documento, detalle, "tipoProv", proveedor.getTipoProveedor());
            if (proveedor.getRazonSocial() != null && !proveedor.getRazonSocial().isEmpty()) {
                UtilXml.agregar(documento, detalle, "denoProv", proveedor.getRazonSocial());
            }
        }
        UtilXml.agregar(documento, detalle, "parteRel", proveedor.isParteRelacionada() ? "SI" : "NO");
        UtilXml.agregar(documento, detalle, "fechaRegistro", comprobanteCompra.getFechaRegistro());
        UtilXml.agregar(documento, detalle, "establecimiento", comprobanteCompra.getEstablecimiento());
        UtilXml.agregar(documento, detalle, "puntoEmision", comprobanteCompra.getPuntoEmision());
        UtilXml.agregar(documento, detalle, "secuencial", comprobanteCompra.getSecuencial());
        UtilXml.agregar(documento, detalle, "fechaEmision", comprobanteCompra.getFechaEmision());
        UtilXml.agregar(documento, detalle, "autorizacion", comprobanteCompra.getNumAutorizacion());
        comprobanteCompra.getValoresComprovanteVenta().exportarBases(documento, detalle);
        // The reimbursement total is written only when at least one reimbursement exists, and it
        // is formatted by getTotalReembolsos.
        if (!reembolsos.isEmpty()) {
            UtilXml.agregar(documento, detalle, "totbasesImpReemb", getTotalReembolsos());
        }
        // The payment component receives detalle as its parent, and the element it returns is
        // appended here.
        detalle.appendChild(pagoLocalExterior.exportar(documento, detalle));
        UtilXml.agregarLista(documento, detalle, "formasDePago", comprobanteCompra.getValoresComprovanteVenta().getFormasPago());
        UtilXml.agregarLista(documento, detalle, "air", detallesAirCompras);
        // The withholding fields are written only when the withholding receipt is marked
        // obligatory. importar sets that flag from the presence of estabRetencion1.
        if (comprobanteRetencion.isObligatorio()) {
            UtilXml.agregar(documento, detalle, "estabRetencion1", comprobanteRetencion.getEstablecimiento());
            UtilXml.agregar(documento, detalle, "ptoEmiRetencion1", comprobanteRetencion.getPuntoEmision());
            UtilXml.agregar(documento, detalle, "secRetencion1", comprobanteRetencion.getSecuencial());
            UtilXml.agregar(documento, detalle, "autRetencion1", comprobanteRetencion.getNumAutorizacion());
            UtilXml.agregar(documento, detalle, "fechaEmiRet1", comprobanteRetencion.getFechaEmision());
        }
        // The modified document block appears only for types 04 and 05, which matches the
        // condition used during validation.
        if (esNotaCreditoODebito()) {
            UtilXml.agregar(documento, detalle, "docModificado", comprobanteModificado.getTipoComprobante());
            UtilXml.agregar(documento, detalle, "estabModificado", comprobanteModificado.getEstablecimiento());
            UtilXml.agregar(documento, detalle, "ptoEmiModificado", comprobanteModificado.getPuntoEmision());
            UtilXml.agregar(documento, detalle, "secModificado", comprobanteModificado.getSecuencial());
            UtilXml.agregar(documento, detalle, "autModificado", comprobanteModificado.getNumAutorizacion());
        }
        UtilXml.agregarLista(documento, detalle, "reembolsos", reembolsos);
        return detalle;
    }

    /**
     * <p>Importa el elemento detalleCompras, con las descripciones de sus códigos tomadas de los catálogos. El
     * propietario (Iva) debe estar asignado.</p>
     *
     * @param elemento elemento detalleCompras
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        // Reads fields in the same layout that exportar writes.
        comprobanteCompra.setTipoSustento(UtilXml.texto(elemento, "codSustento"));
        // Turns the XML code back into the Sujeto type through clave. For example, "01" becomes
        // Sujeto.RUC. An unknown code such as "07" is stored unchanged.
        proveedor.setTipoIdentificacion(clave(ID_PROVEEDOR, UtilXml.texto(elemento, "tpIdProv")));
        proveedor.setIdentificacion(UtilXml.texto(elemento, "idProv"));
        comprobanteCompra.setTipoComprobante(UtilXml.texto(elemento, "tipoComprobante"));
        proveedor.setTipoProveedor(UtilXml.texto(elemento, "tipoProv"));
        proveedor.setRazonSocial(UtilXml.texto(elemento, "denoProv"));
        proveedor.setParteRelacionada("SI".equals(UtilXml.texto(elemento, "parteRel")));
        comprobanteCompra.setFechaRegistro(UtilXml.fecha(elemento, "fechaRegistro"));
        comprobanteCompra.setEstablecimiento(UtilXml.texto(elemento, "establecimiento"));
        comprobanteCompra.setPuntoEmision(UtilXml.texto(elemento, "puntoEmision"));
        comprobanteCompra.setSecuencial(UtilXml.texto(elemento, "secuencial"));
        comprobanteCompra.setFechaEmision(UtilXml.fecha(elemento, "fechaEmision"));
        comprobanteCompra.setNumAutorizacion(UtilXml.texto(elemento, "autorizacion"));
        comprobanteCompra.getValoresComprovanteVenta().importarBases(elemento);
        pagoLocalExterior.importar(UtilXml.hijo(elemento, "pagoExterior"), mapaData);
        // Payment forms, withholding details and reimbursements are appended to the existing lists
        // without clearing them first. Detail and reimbursement entries are added directly rather
        // than through the agregar methods, so no list change events are fired for them here.
        for (Element forma : hijos(elemento, "formasDePago", "formaPago")) {
            FormaPago formaPago = new FormaPago();
            formaPago.importar(forma, mapaData);
            comprobanteCompra.getValoresComprovanteVenta().agregarFormasPago(formaPago);
        }
        for (Element air : hijos(elemento, "air", "detalleAir")) {
            DetalleAirCompras detalle = new DetalleAirCompras();
            detalle.setPropietario(this);
            detalle.importar(air, mapaData);
            detallesAirCompras.add(detalle);
        }
        // The obligatory flag follows the presence of the establishment field, so exportar writes
        // the withholding block back only when it was read.
        comprobanteRetencion.setObligatorio(UtilXml.texto(elemento, "estabRetencion1") != null);
        comprobanteRetencion.setEstablecimiento(UtilXml.texto(elemento, "estabRetencion1"));
        comprobanteRetencion.setPuntoEmision(UtilXml.texto(elemento, "ptoEmiRetencion1"));
        comprobanteRetencion.setSecuencial(UtilXml.texto(elemento, "secRetencion1"));
        comprobanteRetencion.setNumAutorizacion(UtilXml.texto(elemento, "autRetencion1"));
        comprobanteRetencion.setFechaEmision(UtilXml.fecha(elemento, "fechaEmiRet1"));
        comprobanteModificado.setTipoComprobante(UtilXml.texto(elemento, "docModificado"));
        comprobanteModificado.setEstablecimiento(UtilXml.texto(elemento, "estabModificado"));
        comprobanteModificado.setPuntoEmision(UtilXml.texto(elemento, "ptoEmiModificado"));
        comprobanteModificado.setSecuencial(UtilXml.texto(elemento, "secModificado"));
        comprobanteModificado.setNumAutorizacion(UtilXml.texto(elemento, "autModificado"));
        // Runs after the payment forms are loaded so that each one gets its description. It reads
        // the period through the owner, so importing without an owner fails at this point.
        importarDescripciones();
        BigDecimal total = BigDecimal.ZERO;
        // An absent reimbursements container makes hijos return an empty list, and the total then
        // stays zero.
        for (Element elementoReembolso : hijos(elemento, "reembolsos", "reembolso")) {
            Reembolso reembolso = new Reembolso();
            reembolso.setPropietario(this);
            reembolso.importar(elementoReembolso, mapaData);
            // Each reimbursement is linked to this purchase's receipt and given its type
            // description from the catalog before it is counted.
            reembolso.setCompraSeleccionada(comprobanteCompra);
            reembolso.setDescripcionTipoComprobanteReembolso(
                    UtilCatalogosATS.crearInstancia().obtenerDescripcionTipoComprobante(reembolso.getTipoComprobanteReembolso()));
            reembolsos.add(reembolso);
            BigDecimal bases = reembolso.getValoresComprobanteReembolso().getSumaBasesImponibles();
            // Builds the signed total: bases of 100 on an invoice and 30 on a type listed for
            // subtraction give 70.
            total = ComprobantesReembolso.codigosComprobantesReembolsoResta.containsKey(reembolso.getTipoComprobanteReembolso())
                    ? total.subtract(bases) : total.add(bases);
        }
        // The field is assigned directly, without setTotalBasesReembolsos, so no change event is
        // fired for the imported total.
        this.totalBasesReembolsos = total;
        return this;
    }

    private void importarDescripciones() {
        UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
        proveedor.setDescripcionTipoIdentificacion(catalogos.obtenerTiposIdentificacionCompra().get(proveedor.getTipoIdentificacion()));
        comprobanteCompra.setDescripcionTipoSustento(catalogos.obtenerDescripcionSustento(comprobanteCompra.getTipoSustento()));
        comprobanteCompra.setDescripcionTipoComprobante(catalogos.obtenerDescripcionTipoComprobante(comprobanteCompra.getTipoComprobante()));
        comprobanteModificado.setDescripcionTipoComprobante(catalogos.obtenerDescripcionTipoComprobante(comprobanteModificado.getTipoComprobante()));
        Periodo periodo = Iva.obtenerPeriodo(this);
        // The payment form catalog is chosen by the declared date of the period, so the same code
        // can get a different description in another period.
        Map<String, String> formas = catalogos.obtenerFormasPago(periodo.getFechaDeclarada());
        for (FormaPago forma : comprobanteCompra.getValoresComprovanteVenta().getFormasPago()) {
            forma.setDescripcionTipoFormaPago(formas.get(forma.getTipoFormaPago()));
        }
    }

    /**
     * A missing container element yields an empty list, so the callers' loops simply run zero
     * times. Otherwise, it returns the children named nombre under that container.
     */
    private static List<Element> hijos(Element detalle, String contenedor, String nombre) {
        Element padre = UtilXml.hijo(detalle, contenedor);
        return padre == null ? new ArrayList<>() : UtilXml.hijos(padre, nombre);
    }

    /**
     * Reverse lookup that returns the first key whose code equals codigoXml. If no value matches,
     * the XML code itself is returned, which keeps unknown identifiers instead of dropping them.
     */
    private static String clave(Map<String, String> codigos, String codigoXml) {
        for (Map.Entry<String, String> codigo : codigos.entrySet()) {
            if (codigo.getValue().equals(codigoXml)) {
                return codigo.getKey();
            }
        }
        return codigoXml;
    }

    /**
     * @return el código tpIdProvReemb del tipo de identificación (R, C, P) del proveedor de un reembolso
     */
    static String codigoIdentificacionReembolso(String tipoIdentificacion) {
        // Returns null for a type that is not in ID_PROVEEDOR_REEMBOLSO.
        return ID_PROVEEDOR_REEMBOLSO.get(tipoIdentificacion);
    }

    /**
     * @return el tipo de identificación (R, C, P) del código tpIdProvReemb
     */
    static String tipoIdentificacionReembolso(String codigoXml) {
        return clave(ID_PROVEEDOR_REEMBOLSO, codigoXml);
    }

    public Proveedor getProveedor() {
        return proveedor;
    }

    /**
     * Makes this object the owner of the new provider. A null argument fails on the owner call
     * before any event is fired.
     */
    public void setProveedor(Proveedor proveedor) {
        Proveedor oldValue = this.proveedor;
        this.proveedor = proveedor;
        proveedor.setPropietario(this);
        firePropertyChange(C_PROVEEDOR, oldValue, this.proveedor);
    }

    public ComprobanteCompra getComprobanteCompra() {
        return comprobanteCompra;
    }

    /**
     * <p>Asigna el comprobante sin cambiar su propietario (la edición puede compartir el comprobante original).</p>
     *
     * @param comprobanteCompra comprobante
     */
    public void setComprobanteCompra(ComprobanteCompra comprobanteCompra) {
        ComprobanteCompra oldValue = this.comprobanteCompra;
        this.comprobanteCompra = comprobanteCompra;
        firePropertyChange(C_COMPROBANTE_COMPRA, oldValue, this.comprobanteCompra);
    }

    public ComprobanteModificado getComprobanteModificado() {
        return comprobanteModificado;
    }

    public ComprobanteRetencion getComprobanteRetencion() {
        return comprobanteRetencion;
    }

    /**
     * Unlike setProveedor and setPagoLocalExterior, this setter does not assign an owner to the
     * new receipt.
     */
    public void setComprobanteRetencion(ComprobanteRetencion comprobanteRetencion) {
        ComprobanteRetencion oldValue = this.comprobanteRetencion;
        this.comprobanteRetencion = comprobanteRetencion;
        firePropertyChange(C_COMPROBANTE_RETENCION, oldValue, this.comprobanteRetencion);
    }

    public PagoLocalExterior getPagoLocalExterior() {
        return pagoLocalExterior;
    }

    public void setPagoLocalExterior(PagoLocalExterior pagoLocalExterior) {
        PagoLocalExterior oldValue = this.pagoLocalExterior;
        this.pagoLocalExterior = pagoLocalExterior;
        pagoLocalExterior.setPropietario(this);
        firePropertyChange(C_PAGO_LOCAL_EXTERIOR, oldValue, this.pagoLocalExterior);
    }

    /**
     * Returns the live list. Changes made through it skip the property change events fired by
     * agregarDetalleAirCompras and elimanarDetalleAirCompras.
     */
    public List<DetalleAirCompras> getDetallesAirCompras() {
        return detallesAirCompras;
    }

    /**
     * Returns the live list. Adding or removing through it changes neither the events nor
     * totalBasesReembolsos.
     */
    public List<Reembolso> getReembolsos() {
        return reembolsos;
    }

    public BigDecimal getTotalBasesReembolsos() {
        return totalBasesReembolsos;
    }

    /**
     * Fires C_TOTAL_BASES_REEMBOLSOS, which eliminarReembolso relies on to publish the adjusted
     * total.
     */
    public void setTotalBasesReembolsos(BigDecimal totalBasesReembolsos) {
        BigDecimal oldValue = this.totalBasesReembolsos;
        this.totalBasesReembolsos = totalBasesReembolsos;
        firePropertyChange(C_TOTAL_BASES_REEMBOLSOS, oldValue, this.totalBasesReembolsos);
    }
}
