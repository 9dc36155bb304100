package ec.gob.sri.dimm.ats.modelo.obj;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.agregar;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.agregarLista;
import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.hijos;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.Rendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotEmpty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Raíz del modelo del anexo transaccional (elemento iva del XML): el informante, los datos de la declaración,
 * el periodo y las secciones del anexo.</p>
 */
public class Iva extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements Exportable, Importable {

    private static final long serialVersionUID = 8121960484270051637L;

    public static final String C_IDENTIFICACION = "identificacion";
    public static final String C_RAZON_SOCIAL = "razonSocial";
    public static final String C_DATOS_DECLARACION = "datosDeclaracion";
    public static final String C_FECHA_REGISTRO_CONTABLE_SELECCIONADA = "fechaRegistroContableSeleccionada";
    public static final String C_TRANSACCION_COMPRA = "transaccionCompra";
    public static final String C_CLIENTES_VENTA = "clientesVenta";
    public static final String C_ESTABLECIMIENTOS = "establecimientos";
    public static final String C_COMPROBANTES_ANULADOS = "comprobantesAnulados";
    public static final String C_EXPORTACIONES = "exportaciones";
    public static final String C_RECAPS = "recaps";
    public static final String C_FIDEICOMISOS = "fideicomisos";
    public static final String C_RENDIMIENTOS = "rendimientos";
    public static final String C_TOTAL_VENTAS_INTERFAZ = "totalVentasInterfaz";
    public static final String C_TOTAL_REEMBOLSOS_INTERFAZ = "totalReembolsosInterfaz";
    public static final String C_NUM_ESTAB_RUC = "numEstabRuc";

    /** Tipo de identificación del informante: RUC */
    private static final String TIPO_ID_INFORMANTE = "R";
    private static final String CODIGO_OPERATIVO = "IVA";

    /** Periodo declarado; se crea en {@link #inicializar()} a partir de los datos de la declaración. */
    public Periodo periodo;

    @NotEmpty(message = "Debe ingresar el RUC del informante")
    private String identificacion;

    @NotEmpty(message = "Debe ingresar la razón social del informante")
    private String razonSocial;

    private DatosDeclaracion datosDeclaracion;

    /** Fecha de registro de la compra seleccionada en pantalla. */
    private transient Date fechaRegistroContableSeleccionada;

    private final List<TransaccionCompra> transaccionCompra = new ArrayList<>();

    private final List<Venta> clientesVenta = new ArrayList<>();

    private final List<Establecimiento> establecimientos = new ArrayList<>();

    private final List<ComprobanteAnulado> comprobantesAnulados = new ArrayList<>();

    private final List<Exportacion> exportaciones = new ArrayList<>();

    private final List<Recap> recaps = new ArrayList<>();

    private final List<Fideicomiso> fideicomisos = new ArrayList<>();

    private final List<Rendimiento> rendimientos = new ArrayList<>();

    /** Ventas netas de todos los clientes, sin reembolsos; se recalcula con {@link #actualizarTotalVentas()}. */
    private BigDecimal totalVentas = BigDecimal.ZERO;

    /** Reembolsos netos de todos los clientes; se recalcula con {@link #actualizarTotalVentas()}. */
    private BigDecimal totalReembolsos = BigDecimal.ZERO;

    /**
     * <p>Crea el periodo a partir del año y mes de los datos de la declaración.</p>
     */
    @Override
    public void inicializar() {
        this.periodo = new Periodo(Integer.parseInt(datosDeclaracion.getAnio()), Integer.parseInt(datosDeclaracion.getMes()));
    }

    /**
     * <p>El periodo del anexo al que pertenece un objeto del modelo.</p>
     *
     * @param objeto objeto del modelo
     * @return el periodo, o null si el objeto no pertenece a un anexo
     */
    public static Periodo obtenerPeriodo(ObjetoModeloSucesorValidableAnotado<?> objeto) {
        ObjetoModelo raiz = objeto.getRaizModelo();
        return (raiz instanceof Iva) ? ((Iva) raiz).periodo : null;
    }

    /**
     * <p>El monto de IVA de una base con la tarifa del periodo del anexo al que pertenece un objeto del modelo.</p>
     *
     * @param objeto objeto del modelo
     * @param base base gravada con tarifa diferente de 0%
     * @return el monto, o null si la base no es un valor o el objeto no pertenece a un anexo
     */
    public static String calcularMontoIva(ObjetoModeloSucesorValidableAnotado<?> objeto, String base) {
        Periodo periodo = obtenerPeriodo(objeto);
        if (periodo == null || base == null || !base.matches(DECIMAL)) {
            return null;
        }
        return Util.getPorcentaje(new BigDecimal(base), periodo.getTarifaIva()).toPlainString();
    }

    /**
     * @return el primer día del mes declarado
     */
    public Calendar getFechaPeriodoDeclarado() {
        Calendar fecha = Calendar.getInstance();
        fecha.clear();
        fecha.set(periodo.getAnio(), periodo.getMes() - 1, 1);
        return fecha;
    }

    /**
     * @return true si el periodo declarado está entre enero 2013 y diciembre 2014
     */
    public boolean esAnexoEnRangoDe2013A2014() {
        return periodo.isPeriodoDesdeEnero2013() && periodo.getAnio() <= 2014;
    }

    /**
     * @return true si se muestra el total de reembolsos de la compra (desde marzo 2015 se controla)
     */
    public boolean isMostrarReembolsos() {
        return periodo != null && periodo.isPeriodoDeAnexoDesdeMarzo2015();
    }

    /**
     * <p>Agrega una compra al anexo.</p>
     *
     * @param compra compra a agregar
     */
    public void agregarTransaccionCompra(TransaccionCompra compra) {
        List<TransaccionCompra> anterior = new ArrayList<>(transaccionCompra);
        compra.setPropietario(this);
        transaccionCompra.add(compra);
        firePropertyChange(C_TRANSACCION_COMPRA, anterior, new ArrayList<>(transaccionCompra));
    }

    /**
     * <p>Elimina una compra del anexo.</p>
     *
     * @param compra compra a eliminar
     * @return true si estaba en el anexo
     */
    public boolean eliminarTransaccionCompra(TransaccionCompra compra) {
        List<TransaccionCompra> anterior = new ArrayList<>(transaccionCompra);
        boolean eliminada = transaccionCompra.remove(compra);
        firePropertyChange(C_TRANSACCION_COMPRA, anterior, new ArrayList<>(transaccionCompra));
        return eliminada;
    }

    /**
     * <p>Agrega las ventas a un cliente.</p>
     *
     * @param venta venta a agregar
     */
    public void agregarClienteVenta(Venta venta) {
        List<Venta> anterior = new ArrayList<>(clientesVenta);
        venta.setPropietario(this);
        clientesVenta.add(venta);
        firePropertyChange(C_CLIENTES_VENTA, anterior, new ArrayList<>(clientesVenta));
    }

    /**
     * <p>Elimina las ventas a un cliente y actualiza los totales de ventas.</p>
     *
     * @param venta venta a eliminar
     * @return true si estaba en el anexo
     */
    public boolean eliminarClienteVenta(Venta venta) {
        List<Venta> anterior = new ArrayList<>(clientesVenta);
        boolean eliminada = clientesVenta.remove(venta);
        firePropertyChange(C_CLIENTES_VENTA, anterior, new ArrayList<>(clientesVenta));
        actualizarTotalVentas();
        return eliminada;
    }

    /**
     * <p>Recalcula los totales de ventas netas y reembolsos netos de todos los clientes.</p>
     */
    public void actualizarTotalVentas() {
        String anteriorVentas = getTotalVentasInterfaz();
        String anteriorReembolsos = getTotalReembolsosInterfaz();
        BigDecimal ventas = BigDecimal.ZERO;
        BigDecimal reembolsos = BigDecimal.ZERO;
        for (Venta venta : clientesVenta) {
            ventas = ventas.add(venta.obtenerVentasNetas());
            reembolsos = reembolsos.add(venta.obtenerReembolsosNetos());
        }
        this.totalVentas = ventas;
        this.totalReembolsos = reembolsos;
        firePropertyChange(C_TOTAL_VENTAS_INTERFAZ, anteriorVentas, getTotalVentasInterfaz());
        firePropertyChange(C_TOTAL_REEMBOLSOS_INTERFAZ, anteriorReembolsos, getTotalReembolsosInterfaz());
    }

    /**
     * @return las ventas netas de todos los clientes, sin reembolsos, con dos decimales
     */
    public String getTotalVentasInterfaz() {
        return totalVentas.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * @return los reembolsos netos de todos los clientes, con dos decimales
     */
    public String getTotalReembolsosInterfaz() {
        return totalReembolsos.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * <p>Agrega las ventas de un establecimiento.</p>
     *
     * @param establecimiento establecimiento a agregar
     */
    public void agregarEstablecimiento(Establecimiento establecimiento) {
        List<Establecimiento> anterior = new ArrayList<>(establecimientos);
        String anteriorNumero = getNumEstabRuc();
        establecimiento.setPropietario(this);
        establecimientos.add(establecimiento);
        firePropertyChange(C_ESTABLECIMIENTOS, anterior, new ArrayList<>(establecimientos));
        firePropertyChange(C_NUM_ESTAB_RUC, anteriorNumero, getNumEstabRuc());
    }

    /**
     * <p>Elimina las ventas de un establecimiento.</p>
     *
     * @param establecimiento establecimiento a eliminar
     * @return true si estaba en el anexo
     */
    public boolean eliminarEstablecimiento(Establecimiento establecimiento) {
        List<Establecimiento> anterior = new ArrayList<>(establecimientos);
        String anteriorNumero = getNumEstabRuc();
        boolean eliminado = establecimientos.remove(establecimiento);
        firePropertyChange(C_ESTABLECIMIENTOS, anterior, new ArrayList<>(establecimientos));
        firePropertyChange(C_NUM_ESTAB_RUC, anteriorNumero, getNumEstabRuc());
        return eliminado;
    }

    /**
     * @return el número de establecimientos con ventas, en tres dígitos (numEstabRuc del XML)
     */
    public String getNumEstabRuc() {
        return String.format("%03d", establecimientos.size());
    }

    /**
     * @return la suma de las ventas de los establecimientos (totalVentas del XML)
     */
    private BigDecimal calcularTotalVentasEstablecimientos() {
        BigDecimal total = BigDecimal.ZERO;
        for (Establecimiento establecimiento : establecimientos) {
            total = total.add(Util.getBigDecimal(establecimiento.getTotalVentas()));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * <p>Agrega un rango de comprobantes anulados.</p>
     *
     * @param comprobanteAnulado comprobantes anulados a agregar
     */
    public void agregarComprobanteAnulado(ComprobanteAnulado comprobanteAnulado) {
        List<ComprobanteAnulado> anterior = new ArrayList<>(comprobantesAnulados);
        comprobanteAnulado.setPropietario(this);
        comprobantesAnulados.add(comprobanteAnulado);
        firePropertyChange(C_COMPROBANTES_ANULADOS, anterior, new ArrayList<>(comprobantesAnulados));
    }

    /**
     * <p>Elimina un rango de comprobantes anulados.</p>
     *
     * @param comprobanteAnulado comprobantes anulados a eliminar
     * @return true si estaba en el anexo
     */
    public boolean eliminarComprobanteAnulado(ComprobanteAnulado comprobanteAnulado) {
        List<ComprobanteAnulado> anterior = new ArrayList<>(comprobantesAnulados);
        boolean eliminado = comprobantesAnulados.remove(comprobanteAnulado);
        firePropertyChange(C_COMPROBANTES_ANULADOS, anterior, new ArrayList<>(comprobantesAnulados));
        return eliminado;
    }

    /**
     * <p>Agrega una exportación al anexo.</p>
     *
     * @param exportacion exportación a agregar
     */
    public void agregarExportacion(Exportacion exportacion) {
        List<Exportacion> anterior = new ArrayList<>(exportaciones);
        exportacion.setPropietario(this);
        exportaciones.add(exportacion);
        firePropertyChange(C_EXPORTACIONES, anterior, new ArrayList<>(exportaciones));
    }

    /**
     * <p>Elimina una exportación del anexo.</p>
     *
     * @param exportacion exportación a eliminar
     * @return true si estaba en el anexo
     */
    public boolean eliminarExportacion(Exportacion exportacion) {
        List<Exportacion> anterior = new ArrayList<>(exportaciones);
        boolean eliminada = exportaciones.remove(exportacion);
        firePropertyChange(C_EXPORTACIONES, anterior, new ArrayList<>(exportaciones));
        return eliminada;
    }

    /**
     * <p>Agrega una RECAP al anexo.</p>
     *
     * @param recap RECAP a agregar
     */
    public void agregarRecap(Recap recap) {
        List<Recap> anterior = new ArrayList<>(recaps);
        recap.setPropietario(this);
        recaps.add(recap);
        firePropertyChange(C_RECAPS, anterior, new ArrayList<>(recaps));
    }

    /**
     * <p>Elimina una RECAP del anexo.</p>
     *
     * @param recap RECAP a eliminar
     * @return true si estaba en el anexo
     */
    public boolean eliminarRecap(Recap recap) {
        List<Recap> anterior = new ArrayList<>(recaps);
        boolean eliminada = recaps.remove(recap);
        firePropertyChange(C_RECAPS, anterior, new ArrayList<>(recaps));
        return eliminada;
    }

    /**
     * <p>Agrega un fondo o fideicomiso al anexo.</p>
     *
     * @param fideicomiso fideicomiso a agregar
     */
    public void agregarAdministradorFondos(Fideicomiso fideicomiso) {
        List<Fideicomiso> anterior = new ArrayList<>(fideicomisos);
        fideicomiso.setPropietario(this);
        fideicomisos.add(fideicomiso);
        firePropertyChange(C_FIDEICOMISOS, anterior, new ArrayList<>(fideicomisos));
    }

    /**
     * <p>Elimina un fondo o fideicomiso del anexo (ese mismo objeto: puede haber repetidos importados).</p>
     *
     * @param fideicomiso fideicomiso a eliminar
     * @return true si estaba en el anexo
     */
    public boolean eliminarFdeicomiso(Fideicomiso fideicomiso) {
        List<Fideicomiso> anterior = new ArrayList<>(fideicomisos);
        boolean eliminado = fideicomisos.removeIf(f -> f == fideicomiso);
        firePropertyChange(C_FIDEICOMISOS, anterior, new ArrayList<>(fideicomisos));
        return eliminado;
    }

    /**
     * <p>Agrega los rendimientos financieros de un retenido al anexo.</p>
     *
     * @param rendimiento rendimiento a agregar
     */
    public void agregarRendimiento(Rendimiento rendimiento) {
        List<Rendimiento> anterior = new ArrayList<>(rendimientos);
        rendimiento.setPropietario(this);
        rendimientos.add(rendimiento);
        firePropertyChange(C_RENDIMIENTOS, anterior, new ArrayList<>(rendimientos));
    }

    /**
     * <p>Elimina los rendimientos financieros de un retenido del anexo.</p>
     *
     * @param rendimiento rendimiento a eliminar
     * @return true si estaba en el anexo
     */
    public boolean eliminarRendimiento(Rendimiento rendimiento) {
        List<Rendimiento> anterior = new ArrayList<>(rendimientos);
        boolean eliminado = rendimientos.remove(rendimiento);
        firePropertyChange(C_RENDIMIENTOS, anterior, new ArrayList<>(rendimientos));
        return eliminado;
    }

    /**
     * <p>Exporta el anexo: el elemento iva con la cabecera y las secciones.</p>
     *
     * @param documento ATS DOC
     * @param elemento no se usa (iva es la raíz)
     * @return el elemento iva
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element iva = documento.createElement("iva");
        agregar(documento, iva, "TipoIDInformante", TIPO_ID_INFORMANTE);
        agregar(documento, iva, "IdInformante", identificacion);
        agregar(documento, iva, "razonSocial", razonSocial);
        agregar(documento, iva, "Anio", datosDeclaracion.getAnio());
        agregar(documento, iva, "Mes", datosDeclaracion.getMes());
        agregar(documento, iva, "regimenMicroempresa", datosDeclaracion.getMicro());
        agregar(documento, iva, "numEstabRuc", getNumEstabRuc());
        agregar(documento, iva, "totalVentas", calcularTotalVentasEstablecimientos().toPlainString());
        agregar(documento, iva, "codigoOperativo", CODIGO_OPERATIVO);
        agregarLista(documento, iva, "compras", transaccionCompra);
        if (!clientesVenta.isEmpty()) {
            Element ventas = documento.createElement("ventas");
            for (Venta venta : clientesVenta) {
                venta.exportar(documento, ventas);
            }
            iva.appendChild(ventas);
        }
        agregarLista(documento, iva, "ventasEstablecimiento", establecimientos);
        agregarLista(documento, iva, "exportaciones", exportaciones);
        agregarLista(documento, iva, "recap", recaps);
        agregarLista(documento, iva, "fideicomisos", fideicomisos);
        agregarLista(documento, iva, "anulados", comprobantesAnulados);
        agregarLista(documento, iva, "rendFinancieros", rendimientos);
        return iva;
    }

    /**
     * <p>Importa el anexo desde el elemento iva: la cabecera, el periodo y las secciones.</p>
     *
     * @param elemento elemento iva
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        this.identificacion = texto(elemento, "IdInformante");
        this.razonSocial = texto(elemento, "razonSocial");
        DatosDeclaracion datos = new DatosDeclaracion();
        datos.setAnio(texto(elemento, "Anio"));
        datos.setMes(texto(elemento, "Mes"));
        if (texto(elemento, "regimenMicroempresa") != null) {
            datos.setMicro(texto(elemento, "regimenMicroempresa"));
        }
        setDatosDeclaracion(datos);
        inicializar();
        for (Element detalle : registros(elemento, "compras", "detalleCompras")) {
            TransaccionCompra compra = new TransaccionCompra();
            compra.setPropietario(this);
            compra.importar(detalle, mapaData);
            transaccionCompra.add(compra);
        }
        for (Element detalle : registros(elemento, "ventas", "detalleVentas")) {
            Venta venta = new Venta();
            venta.setPropietario(this);
            if (venta.importar(detalle, mapaData) == venta) {
                clientesVenta.add(venta);
            }
        }
        actualizarTotalVentas();
        for (Element detalle : registros(elemento, "ventasEstablecimiento", "ventaEst")) {
            Establecimiento establecimiento = new Establecimiento();
            establecimiento.setPropietario(this);
            establecimiento.importar(detalle, mapaData);
            establecimientos.add(establecimiento);
        }
        for (Element detalle : registros(elemento, "exportaciones", "detalleExportaciones")) {
            Exportacion exportacion = new Exportacion();
            exportacion.setPropietario(this);
            exportacion.importar(detalle, mapaData);
            exportaciones.add(exportacion);
        }
        for (Element detalle : registros(elemento, "recap", "detalleRecap")) {
            Recap recap = new Recap();
            recap.setPropietario(this);
            recap.importar(detalle, mapaData);
            recaps.add(recap);
        }
        for (Element detalle : registros(elemento, "anulados", "detalleAnulados")) {
            ComprobanteAnulado anulado = new ComprobanteAnulado();
            anulado.setPropietario(this);
            anulado.importar(detalle, mapaData);
            comprobantesAnulados.add(anulado);
        }
        for (Element detalle : registros(elemento, "fideicomisos", "detalleFideicomisos")) {
            Fideicomiso fideicomiso = new Fideicomiso();
            fideicomiso.setPropietario(this);
            fideicomiso.importar(detalle, mapaData);
            fideicomiso.setFideicomisoRepetido(fideicomisos.contains(fideicomiso));
            fideicomisos.add(fideicomiso);
        }
        for (Element detalle : registros(elemento, "rendFinancieros", "detalleRendFinancieros")) {
            Rendimiento rendimiento = new Rendimiento();
            rendimiento.setPropietario(this);
            rendimiento.importar(detalle, mapaData);
            rendimientos.add(rendimiento);
        }
        return this;
    }

    /**
     * <p>Los elementos de detalle de una sección del anexo (vacío si la sección no existe).</p>
     *
     * @param iva elemento iva
     * @param seccion nombre de la sección
     * @param detalle nombre de los elementos de detalle
     * @return los elementos de detalle, en orden
     */
    public static List<Element> registros(Element iva, String seccion, String detalle) {
        NodeList secciones = iva.getElementsByTagName(seccion);
        return secciones.getLength() == 0 ? new ArrayList<>() : hijos((Element) secciones.item(0), detalle);
    }

    private static String texto(Element elemento, String nombre) {
        NodeList lista = elemento.getElementsByTagName(nombre);
        return lista.getLength() == 0 ? null : lista.item(0).getTextContent().trim();
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public void setIdentificacion(String identificacion) {
        String oldValue = this.identificacion;
        this.identificacion = identificacion;
        firePropertyChange(C_IDENTIFICACION, oldValue, this.identificacion);
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        String oldValue = this.razonSocial;
        this.razonSocial = razonSocial;
        firePropertyChange(C_RAZON_SOCIAL, oldValue, this.razonSocial);
    }

    public DatosDeclaracion getDatosDeclaracion() {
        return datosDeclaracion;
    }

    public void setDatosDeclaracion(DatosDeclaracion datosDeclaracion) {
        DatosDeclaracion oldValue = this.datosDeclaracion;
        this.datosDeclaracion = datosDeclaracion;
        datosDeclaracion.setPropietario(this);
        firePropertyChange(C_DATOS_DECLARACION, oldValue, this.datosDeclaracion);
    }

    public Date getFechaRegistroContableSeleccionada() {
        return fechaRegistroContableSeleccionada;
    }

    /** Estado de la pantalla (compra seleccionada), no dato del anexo: no avisa cambios, así no marca el editor. */
    public void setFechaRegistroContableSeleccionada(Date fechaRegistroContableSeleccionada) {
        this.fechaRegistroContableSeleccionada = fechaRegistroContableSeleccionada;
    }

    public List<TransaccionCompra> getTransaccionCompra() {
        return transaccionCompra;
    }

    public List<Venta> getClientesVenta() {
        return clientesVenta;
    }

    public List<Establecimiento> getEstablecimientos() {
        return establecimientos;
    }

    public List<ComprobanteAnulado> getComprobantesAnulados() {
        return comprobantesAnulados;
    }

    public List<Exportacion> getExportaciones() {
        return exportaciones;
    }

    public List<Recap> getRecaps() {
        return recaps;
    }

    public List<Fideicomiso> getFideicomisos() {
        return fideicomisos;
    }

    public List<Rendimiento> getRendimientos() {
        return rendimientos;
    }
}
