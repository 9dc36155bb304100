/*
 * Holds one detalleVentas group of an annex: the counts and amounts of the sales vouchers of one
 * type and emission issued to one client, plus their compensations and collection forms. Editing
 * works on a copy: crearCopiaEdicion builds it, the dialog changes it, and actualizarInformacion
 * writes it back into the original. exportar writes the client fields through the owning Venta's
 * Comprador and then this group's fields in a fixed element order. importar reads the same fields
 * and fills descriptions and percentages from the catalogs. The modificaIva flag, shared by the
 * copy logic and setBaseIvaNoCero, decides whether changing the taxed base recomputes the IVA
 * amount.
 */
package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Comprobantes de venta emitidos a un cliente, agrupados por tipo de comprobante y de emisión (un elemento
 * detalleVentas del XML): número de comprobantes, bases imponibles, IVA, ICE, valores retenidos, compensaciones y
 * formas de cobro.</p>
 */
public class ComprobanteVenta extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<ComprobanteVenta>, Exportable, Importable {

    private static final long serialVersionUID = 1542071389366282473L;

    public static final String C_TIPO_COMPROBANTE = "tipoComprobante";
    public static final String C_DESCRIPCION_TIPO_COMPROBANTE = "descripcionTipoComprobante";
    public static final String C_TIPO_EMISION = "tipoEmision";
    public static final String C_NUMERO_EMITIDOS = "numeroEmitidos";
    public static final String C_BASE_IVA_CERO = "baseIvaCero";
    public static final String C_BASE_IVA_NO_CERO = "baseIvaNoCero";
    public static final String C_BASE_NO_IVA = "baseNoIva";
    public static final String C_MONTO_IVA = "montoIva";
    public static final String C_MONTO_ICE = "montoIce";
    public static final String C_IVA_RETENIDO = "ivaRetenido";
    public static final String C_IR_RETENIDO = "irRetenido";
    public static final String C_FORMAS_COBRO = "formasCobro";
    public static final String C_COMPENSACIONES = "compensaciones";

    /** Emisión física */
    public static final String EMISION_FISICA = "F";

    /**
     * Shared suffix appended to every decimal-field message, so each one reads like "El monto de
     * IVA debe ser 12 enteros y 2 decimales".
     */
    private static final String DOCE_DOS = " debe ser 12 enteros y 2 decimales";

    @NotNull(message = "Debe seleccionar el tipo de comprobante")
    private String tipoComprobante;

    private String descripcionTipoComprobante;

    private String tipoEmision = EMISION_FISICA;

    @NotNull(message = "Debe ingresar el número de comprobantes emitidos")
    @Pattern(regexp = "^[1-9][0-9]{0,11}$", message = "El número de comprobantes emitidos debe ser un entero mayor a cero de hasta 12 dígitos")
    private String numeroEmitidos;

    @NotNull(message = "Debe ingresar la base imponible tarifa 0%")
    @Pattern(regexp = DECIMAL, message = "La base imponible tarifa 0%" + DOCE_DOS)
    private String baseIvaCero = "0.00";

    @NotNull(message = "Debe ingresar la base imponible tarifa diferente de 0%")
    @Pattern(regexp = DECIMAL, message = "La base imponible tarifa diferente de 0%" + DOCE_DOS)
    private String baseIvaNoCero = "0.00";

    @NotNull(message = "Debe ingresar la base no objeto de IVA")
    @Pattern(regexp = DECIMAL, message = "La base no objeto de IVA" + DOCE_DOS)
    private String baseNoIva = "0.00";

    @NotNull(message = "Debe ingresar el monto de IVA")
    @Pattern(regexp = DECIMAL, message = "El monto de IVA" + DOCE_DOS)
    private String montoIva = "0.00";

    @NotNull(message = "Debe ingresar el monto de ICE")
    @Pattern(regexp = DECIMAL, message = "El monto de ICE" + DOCE_DOS)
    private String montoIce = "0.00";

    @NotNull(message = "Debe ingresar el valor retenido por IVA")
    @Pattern(regexp = DECIMAL, message = "El valor retenido por IVA" + DOCE_DOS)
    private String ivaRetenido = "0.00";

    @NotNull(message = "Debe ingresar el valor retenido por renta")
    @Pattern(regexp = DECIMAL, message = "El valor retenido por renta" + DOCE_DOS)
    private String irRetenido = "0.00";

    /** Si el monto de IVA lo escribe el usuario; si no, se calcula de la base con la tarifa del periodo. */
    private boolean modificaIva;

    /**
     * The edit copy gets a new list holding the same FormaPago objects as the original, unlike the
     * compensations, which are copied one by one.
     */
    private List<FormaPago> formasCobro = new ArrayList<>();

    @Valid
    private List<Compensacion> compensaciones = new ArrayList<>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        // Checks run in order and the first failure is returned; an empty result means the
        // cross-field checks passed.
        ResultadoValidacion resultado = new ResultadoValidacion();
        // Retained IVA may equal the IVA amount but not exceed it: ivaRetenido "15.00" against
        // montoIva "12.00" fails, and "12.00" against "12.00" passes.
        if (Util.getBigDecimal(ivaRetenido).compareTo(Util.getBigDecimal(montoIva)) > 0) {
            return resultado.fallarValidacion("El valor retenido por IVA no puede ser mayor al monto de IVA");
        }
        for (Compensacion compensacion : compensaciones) {
            // A compensation without a percentage, such as one imported with a code missing from
            // the catalog, gets no upper-limit check.
            if (compensacion.getPorcentajeCompensacion() != null) {
                // The limit is the compensation's percentage of the taxed base. With base 500.00
                // and 2%, the limit is 10, so a monto of 10.50 fails and 10.00 passes.
                BigDecimal maximo = Util.getPorcentaje(Util.getBigDecimal(baseIvaNoCero), compensacion.getPorcentajeCompensacion());
                if (Util.getBigDecimal(compensacion.getMonto()).compareTo(maximo) > 0) {
                    return resultado.fallarValidacion("El monto de la compensación " + compensacion.getDescripcionCompensacion()
                            + " no puede ser mayor a " + maximo + " (" + compensacion.getPorcentajeCompensacion()
                            + "% de la base imponible tarifa diferente de 0%)");
                }
            }
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del comprobante para editarlo, con el mismo propietario, sus formas de cobro y una copia de
     * sus compensaciones</p>
     *
     * @return copia para editar
     */
    @Override
    public ComprobanteVenta crearCopiaEdicion() {
        ComprobanteVenta copia = new ComprobanteVenta();
        // The owner is set before the values are copied because setBaseIvaNoCero may ask Iva for
        // the period of this object.
        copia.setPropietario(this.propietario);
        // While the flag is true, setBaseIvaNoCero skips the IVA calculation, so the copy keeps
        // the copied amount. Resetting it to false afterwards means the copy always starts
        // recomputing IVA on later base edits, whatever the original's flag was.
        copia.modificaIva = true;
        copia.actualizarInformacion(this);
        copia.modificaIva = false;
        return copia;
    }

    /**
     * <p>Actualiza el comprobante con la copia editada, incluidas formas de cobro y compensaciones</p>
     *
     * @param copiaEdicion copia editada
     */
    @Override
    public void actualizarInformacion(ComprobanteVenta copiaEdicion) {
        setTipoComprobante(copiaEdicion.getTipoComprobante());
        setDescripcionTipoComprobante(copiaEdicion.getDescripcionTipoComprobante());
        setTipoEmision(copiaEdicion.getTipoEmision());
        setNumeroEmitidos(copiaEdicion.getNumeroEmitidos());
        setBaseIvaCero(copiaEdicion.getBaseIvaCero());
        setBaseIvaNoCero(copiaEdicion.getBaseIvaNoCero());
        setBaseNoIva(copiaEdicion.getBaseNoIva());
        // This runs after setBaseIvaNoCero, so the edited IVA amount replaces any value that
        // setter just computed for this object.
        setMontoIva(copiaEdicion.getMontoIva());
        setMontoIce(copiaEdicion.getMontoIce());
        setIvaRetenido(copiaEdicion.getIvaRetenido());
        setIrRetenido(copiaEdicion.getIrRetenido());
        List<FormaPago> anteriorFormas = this.formasCobro;
        // The old list is kept as the old value of the event, and a new list replaces it rather
        // than being cleared in place.
        this.formasCobro = new ArrayList<>(copiaEdicion.getFormasCobro());
        firePropertyChange(C_FORMAS_COBRO, anteriorFormas, this.formasCobro);
        List<Compensacion> anteriorCompensaciones = this.compensaciones;
        // Each compensation is copied with crearCopia and re-owned by this object, so later edits
        // to one side's compensations leave the other's untouched. crearCopia leaves the owner
        // empty, which is why setPropietario is needed.
        this.compensaciones = new ArrayList<>();
        for (Compensacion compensacion : copiaEdicion.getCompensaciones()) {
            Compensacion propia = compensacion.crearCopia();
            propia.setPropietario(this);
            this.compensaciones.add(propia);
        }
        firePropertyChange(C_COMPENSACIONES, anteriorCompensaciones, this.compensaciones);
    }

    /**
     * @return la suma de las bases: no objeto de IVA, tarifa 0% y tarifa diferente de 0%
     */
    public BigDecimal getTotalBases() {
        // Sums the three base strings through Util. For example, "10.00", "20.00" and "30.50" give
        // 60.50.
        return Util.sumarValores(baseNoIva, baseIvaCero, baseIvaNoCero);
    }

    /**
     * @return la suma de los montos de las compensaciones
     */
    public BigDecimal getTotalCompensaciones() {
        // Starts from zero, so an empty list yields 0.
        BigDecimal total = BigDecimal.ZERO;
        for (Compensacion compensacion : compensaciones) {
            total = total.add(Util.getBigDecimal(compensacion.getMonto()));
        }
        return total;
    }

    public void agregarFormasCobro(FormaPago formaPago) {
        // The old and new values are separate snapshots, so the list mutation below does not
        // change the value listeners see as the old state.
        List<FormaPago> anterior = new ArrayList<>(formasCobro);
        formaPago.setPropietario(this);
        formasCobro.add(formaPago);
        firePropertyChange(C_FORMAS_COBRO, anterior, new ArrayList<>(formasCobro));
    }

    public void eliminarFormasCobro(FormaPago formaPago) {
        List<FormaPago> anterior = new ArrayList<>(formasCobro);
        formasCobro.remove(formaPago);
        firePropertyChange(C_FORMAS_COBRO, anterior, new ArrayList<>(formasCobro));
    }

    /**
     * Sets the owner before adding, so validation and export of the compensation can reach this
     * voucher.
     */
    public void agregarCompensacion(Compensacion compensacion) {
        List<Compensacion> anterior = new ArrayList<>(compensaciones);
        compensacion.setPropietario(this);
        compensaciones.add(compensacion);
        firePropertyChange(C_COMPENSACIONES, anterior, new ArrayList<>(compensaciones));
    }

    public void eliminarCompensaciones(Compensacion compensacion) {
        List<Compensacion> anterior = new ArrayList<>(compensaciones);
        // Removal uses Compensacion.equals, which compares only the code, so this removes the
        // first compensation with the same code even if it is a different instance.
        compensaciones.remove(compensacion);
        firePropertyChange(C_COMPENSACIONES, anterior, new ArrayList<>(compensaciones));
    }

    /**
     * <p>Exporta el elemento detalleVentas con los datos del cliente (la venta propietaria) y del comprobante; las
     * compensaciones desde mayo de 2016 y las formas de cobro desde junio de 2016, si las hay.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (ventas)
     * @return el elemento detalleVentas
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Periodo periodo = Iva.obtenerPeriodo(this);
        Element detalle = documento.createElement("detalleVentas");
        ((Venta) propietario).getComprador().exportar(documento, detalle);
        UtilXml.agregar(documento, detalle, "tipoComprobante", tipoComprobante);
        UtilXml.agregar(documento, detalle, "tipoEmision", tipoEmision);
        UtilXml.agregar(documento, detalle, "numeroComprobantes", numeroEmitidos);
        UtilXml.agregar(documento, detalle, "baseNoGraIva", baseNoIva);
        UtilXml.agregar(documento, detalle, "baseImponible", baseIvaCero);
        UtilXml.agregar(documento, detalle, "baseImpGrav", baseIvaNoCero);
        UtilXml.agregar(documento, detalle, "montoIva", montoIva);
        // Written only when there is at least one compensation and the period is May 2016 or
        // later. Its place between montoIva and montoIce fixes the element order of the output.
        if (!compensaciones.isEmpty() && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            UtilXml.agregarLista(documento, detalle, "compensaciones", compensaciones);
        }
        UtilXml.agregar(documento, detalle, "montoIce", montoIce);
        UtilXml.agregar(documento, detalle, "valorRetIva", ivaRetenido);
        UtilXml.agregar(documento, detalle, "valorRetRenta", irRetenido);
        // Written only when there is at least one collection form and the period is June 2016 or
        // later. It is the last child of detalleVentas.
        if (!formasCobro.isEmpty() && periodo.isAnexoEnPeriodoDesdeJunio2016()) {
            UtilXml.agregarLista(documento, detalle, "formasDePago", formasCobro);
        }
        return detalle;
    }

    /**
     * <p>Importa los datos del comprobante de un elemento detalleVentas (los del cliente los lee la venta); las
     * descripciones y porcentajes se toman de los catálogos.</p>
     *
     * @param elemento elemento detalleVentas
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
        // Fields are assigned directly rather than through setters, so no property events fire and
        // loading the taxed base does not recompute montoIva.
        this.tipoComprobante = UtilXml.texto(elemento, "tipoComprobante");
        this.descripcionTipoComprobante = catalogos.obtenerDescripcionTipoComprobante(tipoComprobante);
        this.tipoEmision = UtilXml.texto(elemento, "tipoEmision");
        this.numeroEmitidos = UtilXml.texto(elemento, "numeroComprobantes");
        this.baseNoIva = UtilXml.texto(elemento, "baseNoGraIva");
        this.baseIvaCero = UtilXml.texto(elemento, "baseImponible");
        this.baseIvaNoCero = UtilXml.texto(elemento, "baseImpGrav");
        this.montoIva = UtilXml.texto(elemento, "montoIva");
        String ice = UtilXml.texto(elemento, "montoIce");
        // Only ICE gets a fallback. When montoIce is missing it becomes "0.00", while the other
        // amounts keep whatever UtilXml.texto returns.
        this.montoIce = ice == null ? "0.00" : ice;
        this.ivaRetenido = UtilXml.texto(elemento, "valorRetIva");
        this.irRetenido = UtilXml.texto(elemento, "valorRetRenta");
        Periodo periodo = Iva.obtenerPeriodo(this);
        // The catalog is chosen by the declared date of the period and maps each compensation code
        // to an array whose first entry is the description and whose second is the percentage.
        Map<String, String[]> tiposCompensacion = catalogos.obtenerCompensaciones(periodo.getFechaDeclarada());
        // Imported compensations and collection forms are appended to the current lists, each
        // owned by this voucher before it reads its element.
        for (Element grupo : UtilXml.hijos(elemento, "compensaciones")) {
            for (Element detalle : UtilXml.hijos(grupo, "compensacion")) {
                Compensacion compensacion = new Compensacion();
                compensacion.setPropietario(this);
                compensacion.importar(detalle, mapaData);
                String[] tipo = tiposCompensacion.get(compensacion.getCodigo());
                // A code that is not in that period's catalog leaves the compensation without a
                // description or percentage, and validarObjeto then skips its limit check.
                if (tipo != null) {
                    compensacion.setDescripcionCompensacion(tipo[0]);
                    compensacion.setPorcentajeCompensacion(new BigDecimal(tipo[1]));
                }
                compensaciones.add(compensacion);
            }
        }
        for (Element grupo : UtilXml.hijos(elemento, "formasDePago")) {
            for (Element detalle : UtilXml.hijos(grupo, "formaPago")) {
                FormaPago formaPago = new FormaPago();
                formaPago.setPropietario(this);
                formaPago.importar(detalle, mapaData);
                formasCobro.add(formaPago);
            }
        }
        return this;
    }

    public String getTipoComprobante() {
        return tipoComprobante;
    }

    public void setTipoComprobante(String tipoComprobante) {
        String oldValue = this.tipoComprobante;
        this.tipoComprobante = tipoComprobante;
        firePropertyChange(C_TIPO_COMPROBANTE, oldValue, this.tipoComprobante);
    }

    public String getDescripcionTipoComprobante() {
        return descripcionTipoComprobante;
    }

    public void setDescripcionTipoComprobante(String descripcionTipoComprobante) {
        String oldValue = this.descripcionTipoComprobante;
        this.descripcionTipoComprobante = descripcionTipoComprobante;
        firePropertyChange(C_DESCRIPCION_TIPO_COMPROBANTE, oldValue, this.descripcionTipoComprobante);
    }

    public String getTipoEmision() {
        return tipoEmision;
    }

    public void setTipoEmision(String tipoEmision) {
        String oldValue = this.tipoEmision;
        this.tipoEmision = tipoEmision;
        firePropertyChange(C_TIPO_EMISION, oldValue, this.tipoEmision);
    }

    public String getNumeroEmitidos() {
        return numeroEmitidos;
    }

    public void setNumeroEmitidos(String numeroEmitidos) {
        String oldValue = this.numeroEmitidos;
        this.numeroEmitidos = numeroEmitidos;
        firePropertyChange(C_NUMERO_EMITIDOS, oldValue, this.numeroEmitidos);
    }

    public String getBaseIvaCero() {
        return baseIvaCero;
    }

    public void setBaseIvaCero(String baseIvaCero) {
        String oldValue = this.baseIvaCero;
        this.baseIvaCero = baseIvaCero;
        firePropertyChange(C_BASE_IVA_CERO, oldValue, this.baseIvaCero);
    }

    public String getBaseIvaNoCero() {
        return baseIvaNoCero;
    }

    /**
     * @param baseIvaNoCero base tarifa diferente de 0%; si el usuario no escribió el monto de IVA, este se calcula con
     *                      la tarifa del periodo
     */
    public void setBaseIvaNoCero(String baseIvaNoCero) {
        String oldValue = this.baseIvaNoCero;
        this.baseIvaNoCero = baseIvaNoCero;
        firePropertyChange(C_BASE_IVA_NO_CERO, oldValue, this.baseIvaNoCero);
        // The base change event fires first. The IVA amount is set only when the flag is false and
        // Iva.calcularMontoIva returns a value; a null result leaves montoIva as it was.
        String iva = modificaIva ? null : Iva.calcularMontoIva(this, baseIvaNoCero);
        if (iva != null) {
            setMontoIva(iva);
        }
    }

    public String getBaseNoIva() {
        return baseNoIva;
    }

    public void setBaseNoIva(String baseNoIva) {
        String oldValue = this.baseNoIva;
        this.baseNoIva = baseNoIva;
        firePropertyChange(C_BASE_NO_IVA, oldValue, this.baseNoIva);
    }

    public String getMontoIva() {
        return montoIva;
    }

    public void setMontoIva(String montoIva) {
        String oldValue = this.montoIva;
        this.montoIva = montoIva;
        firePropertyChange(C_MONTO_IVA, oldValue, this.montoIva);
    }

    public String getMontoIce() {
        return montoIce;
    }

    public void setMontoIce(String montoIce) {
        String oldValue = this.montoIce;
        this.montoIce = montoIce;
        firePropertyChange(C_MONTO_ICE, oldValue, this.montoIce);
    }

    public String getIvaRetenido() {
        return ivaRetenido;
    }

    public void setIvaRetenido(String ivaRetenido) {
        String oldValue = this.ivaRetenido;
        this.ivaRetenido = ivaRetenido;
        firePropertyChange(C_IVA_RETENIDO, oldValue, this.ivaRetenido);
    }

    public String getIrRetenido() {
        return irRetenido;
    }

    public void setIrRetenido(String irRetenido) {
        String oldValue = this.irRetenido;
        this.irRetenido = irRetenido;
        firePropertyChange(C_IR_RETENIDO, oldValue, this.irRetenido);
    }

    public boolean isModificaIva() {
        return modificaIva;
    }

    /**
     * Fires no property event, unlike the other setters.
     */
    public void setModificaIva(boolean modificaIva) {
        this.modificaIva = modificaIva;
    }

    public List<FormaPago> getFormasCobro() {
        return formasCobro;
    }

    public List<Compensacion> getCompensaciones() {
        return compensaciones;
    }
}
