package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Comprador;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores del comprobante de venta (y de las compensaciones del recap): tipos de comprobante según la
 * identificación del cliente, tipos de emisión y compensaciones del periodo con su porcentaje.</p>
 */
public class ModeloValoresCompVenta implements ModeloValores {

    private boolean inicializado;

    private final Periodo periodo;

    private final UtilCatalogosATS catalogos;

    private final Map<String, ElementoNombreValor<String>> tiposDeComprobantes;

    private final Map<String, ElementoNombreValor<String>> compensaciones;

    private final Map<String, BigDecimal> porcentajesCompensacion;

    private final Map<String, String> tiposDeEmisionDeComprobantes;

    public ModeloValoresCompVenta(Periodo periodo) {
        this.periodo = periodo;
        catalogos = UtilCatalogosATS.crearInstancia();
        tiposDeComprobantes = new LinkedHashMap<>();
        compensaciones = new LinkedHashMap<>();
        porcentajesCompensacion = new LinkedHashMap<>();
        tiposDeEmisionDeComprobantes = new LinkedHashMap<>();
    }

    public void inicializar() {
        if (!inicializado) {
            cargarTiposDeEmision();
            cargarCompensaciones();
            inicializado = true;
        }
    }

    private void cargarTiposDeEmision() {
        tiposDeEmisionDeComprobantes.put("E", "E");
        tiposDeEmisionDeComprobantes.put("F", "F");
    }

    private void cargarCompensaciones() {
        compensaciones.clear();
        porcentajesCompensacion.clear();
        for (Map.Entry<String, String[]> compensacion : catalogos.obtenerCompensaciones(periodo.getFechaDeclarada()).entrySet()) {
            compensaciones.put(compensacion.getKey(), new ElementoNombreValor<String>(compensacion.getValue()[0], compensacion.getKey()));
            porcentajesCompensacion.put(compensacion.getKey(), new BigDecimal(compensacion.getValue()[1]));
        }
    }

    /**
     * <p>Carga los tipos de comprobante que admite el tipo de identificación (código de la pantalla) del cliente.</p>
     *
     * @param tipoIdentificacion código de la pantalla del tipo de identificación del cliente
     */
    public void cargarTiposDeComprobantes(String tipoIdentificacion) {
        tiposDeComprobantes.clear();
        String codigoXml = Comprador.CODIGOS_XML.get(tipoIdentificacion);
        if (codigoXml == null) {
            return;
        }
        UtilMapas.cargarCatalogo(tiposDeComprobantes, catalogos.obtenerTiposComprobanteVenta(codigoXml, periodo.getFechaDeclarada()));
    }

    public List<ElementoNombreValor<String>> getTiposDeComprobantes() {
        return new ArrayList<>(tiposDeComprobantes.values());
    }

    public ElementoNombreValor<String> obtenerTipoComprobante(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposDeComprobantes.get(codigo);
    }

    /**
     * @return tipos de emisión: "E" electrónica y "F" física (el valor es el mismo código)
     */
    public Map<String, String> getTiposDeEmisionDeComprobantes() {
        return tiposDeEmisionDeComprobantes;
    }

    public List<ElementoNombreValor<String>> getCompensaciones() {
        return new ArrayList<>(compensaciones.values());
    }

    public BigDecimal obtenerPorcentajeCompensacion(String codigoCompensacion) {
        return porcentajesCompensacion.get(codigoCompensacion);
    }
}
