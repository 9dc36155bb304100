package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.validator.rule.VentasValidationRule;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Ventas a un cliente: el cliente (comprador) y sus comprobantes de venta, con el total vendido (las notas de
 * crédito restan) y el total compensado. Dos ventas son iguales si son del mismo cliente.</p>
 */
public class Venta extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements Exportable, Importable {

    private static final long serialVersionUID = -4465290128307612617L;

    public static final String C_COMPRADOR = "comprador";
    public static final String C_COMPROBANTES_VENTA = "comprobantesVenta";
    public static final String C_TOTAL_VENTA_POR_CLIENTE_INTERFAZ = "totalVentaPorClienteInterfaz";
    public static final String C_TOTAL_COMPENSACIONES_POR_CLIENTE = "totalCompensacionesPorCliente";

    /** Comprobante de venta emitido por reembolso (41) y notas de crédito (47) y débito (48) por reembolso */
    private static final List<String> COMPROBANTES_REEMBOLSO = Arrays.asList("41", "47", "48");
    private static final String NOTA_CREDITO_REEMBOLSO = "47";

    private Comprador comprador;

    private final List<ComprobanteVenta> comprobantesVenta = new ArrayList<>();

    private BigDecimal totalVentaPorCliente = BigDecimal.ZERO;

    private BigDecimal totalCompensacionesPorCliente = BigDecimal.ZERO;

    /**
     * <p>Creador de la clase: la venta nace con su cliente vacío</p>
     */
    public Venta() {
        this.comprador = new Comprador();
        this.comprador.setPropietario(this);
    }

    /**
     * <p>Suma las bases de los comprobantes del cliente; las notas de crédito restan.</p>
     */
    public void calcularTotalVentaPorCliente() {
        String anterior = getTotalVentaPorClienteInterfaz();
        this.totalVentaPorCliente = obtenerVentasNetas().add(obtenerReembolsosNetos());
        firePropertyChange(C_TOTAL_VENTA_POR_CLIENTE_INTERFAZ, anterior, getTotalVentaPorClienteInterfaz());
    }

    /**
     * @return la suma de las bases de los comprobantes que no son de reembolso; las notas de crédito restan
     */
    public BigDecimal obtenerVentasNetas() {
        BigDecimal total = BigDecimal.ZERO;
        for (ComprobanteVenta comprobante : comprobantesVenta) {
            if (!COMPROBANTES_REEMBOLSO.contains(comprobante.getTipoComprobante())) {
                total = VentasValidationRule.esNotaDeCreditoEnVentas(comprobante) ? total.subtract(comprobante.getTotalBases())
                        : total.add(comprobante.getTotalBases());
            }
        }
        return total;
    }

    /**
     * @return la suma de las bases de los comprobantes de reembolso (41 y 48); las notas de crédito por reembolso (47)
     *         restan
     */
    public BigDecimal obtenerReembolsosNetos() {
        BigDecimal total = BigDecimal.ZERO;
        for (ComprobanteVenta comprobante : comprobantesVenta) {
            if (NOTA_CREDITO_REEMBOLSO.equals(comprobante.getTipoComprobante())) {
                total = total.subtract(comprobante.getTotalBases());
            } else if (COMPROBANTES_REEMBOLSO.contains(comprobante.getTipoComprobante())) {
                total = total.add(comprobante.getTotalBases());
            }
        }
        return total;
    }

    /**
     * <p>Suma los montos compensados en los comprobantes del cliente.</p>
     */
    public void calcularTotalCompensacionesPorCliente() {
        BigDecimal anterior = this.totalCompensacionesPorCliente;
        BigDecimal total = BigDecimal.ZERO;
        for (ComprobanteVenta comprobante : comprobantesVenta) {
            total = total.add(comprobante.getTotalCompensaciones());
        }
        this.totalCompensacionesPorCliente = total;
        firePropertyChange(C_TOTAL_COMPENSACIONES_POR_CLIENTE, anterior, this.totalCompensacionesPorCliente);
    }

    public void agregarComprobantesVenta(ComprobanteVenta comprobanteVenta) {
        List<ComprobanteVenta> anterior = new ArrayList<>(comprobantesVenta);
        comprobanteVenta.setPropietario(this);
        comprobantesVenta.add(comprobanteVenta);
        firePropertyChange(C_COMPROBANTES_VENTA, anterior, new ArrayList<>(comprobantesVenta));
    }

    public boolean eliminarComprobantesVenta(ComprobanteVenta comprobanteVenta) {
        List<ComprobanteVenta> anterior = new ArrayList<>(comprobantesVenta);
        boolean eliminado = comprobantesVenta.remove(comprobanteVenta);
        firePropertyChange(C_COMPROBANTES_VENTA, anterior, new ArrayList<>(comprobantesVenta));
        return eliminado;
    }

    /**
     * <p>Agrega al elemento ventas un detalleVentas por cada comprobante del cliente.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento ventas
     * @return el elemento ventas
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        for (ComprobanteVenta comprobante : comprobantesVenta) {
            elemento.appendChild(comprobante.exportar(documento, elemento));
        }
        return elemento;
    }

    /**
     * <p>Importa un elemento detalleVentas: el cliente y un comprobante. Si el Iva propietario ya tiene una venta del
     * mismo cliente, el comprobante se agrega a ella.</p>
     *
     * @param elemento elemento detalleVentas
     * @param mapaData data y documentos anteriores, puede ser null
     * @return la venta que queda con el comprobante: esta, o la del mismo cliente ya registrada en el Iva
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        comprador.importar(elemento);
        Venta venta = this;
        for (Venta existente : ((Iva) propietario).getClientesVenta()) {
            if (existente.equals(this)) {
                venta = existente;
            }
        }
        ComprobanteVenta comprobante = new ComprobanteVenta();
        comprobante.setPropietario(venta);
        comprobante.importar(elemento, mapaData);
        venta.comprobantesVenta.add(comprobante);
        venta.calcularTotalVentaPorCliente();
        venta.calcularTotalCompensacionesPorCliente();
        return venta;
    }

    public Comprador getComprador() {
        return comprador;
    }

    /**
     * @param comprador cliente; no cambia su propietario (DialogoCliente compara con una venta temporal)
     */
    public void setComprador(Comprador comprador) {
        Comprador oldValue = this.comprador;
        this.comprador = comprador;
        firePropertyChange(C_COMPRADOR, oldValue, this.comprador);
    }

    public List<ComprobanteVenta> getComprobantesVenta() {
        return comprobantesVenta;
    }

    public BigDecimal getTotalVentaPorCliente() {
        return totalVentaPorCliente;
    }

    /**
     * @return el total vendido al cliente, con dos decimales
     */
    public String getTotalVentaPorClienteInterfaz() {
        return totalVentaPorCliente.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public BigDecimal getTotalCompensacionesPorCliente() {
        return totalCompensacionesPorCliente;
    }

    /**
     * <p>Constante: el cliente se edita en su lugar mientras la venta está en la tabla de la página (un conjunto por
     * hash); un hash que cambiara con el cliente la perdería y su fila quedaría en blanco.</p>
     */
    @Override
    public int hashCode() {
        return Venta.class.getName().hashCode();
    }

    /**
     * <p>Dos ventas son iguales si son del mismo cliente (tipo y número de identificación).</p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(comprador, ((Venta) obj).comprador);
    }
}
