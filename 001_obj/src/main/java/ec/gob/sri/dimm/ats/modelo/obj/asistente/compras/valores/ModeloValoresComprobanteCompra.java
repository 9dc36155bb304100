package ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores de la página del comprobante de compra, vigentes en el período: sustentos tributarios (según el tipo
 * de identificación del proveedor), tipos de comprobante del sustento elegido y documentos que puede modificar una
 * nota de crédito o débito. Al filtrar se conservan los mismos elementos que se cargaron al inicio (las etiquetas
 * de los combos solo se muestran para elementos que el combo ya conoce).</p>
 */
public class ModeloValoresComprobanteCompra implements ModeloValores {

    private boolean inicializado;

    private final int anio;

    private final int mes;

    private final String micro;

    private final UtilCatalogosATS catalogos;

    private final Map<String, ElementoNombreValor<String>> todosSustentos = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> todosComprobantes = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> tipoSustento = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> tipoComprobante = new LinkedHashMap<>();

    private final Map<String, ElementoNombreValor<String>> tiposComprobantesAdicional = new LinkedHashMap<>();

    public ModeloValoresComprobanteCompra(int anio, int mes, boolean esMicroEmpresa) {
        this.anio = anio;
        this.mes = mes;
        this.micro = esMicroEmpresa ? "SI" : "NO";
        this.catalogos = UtilCatalogosATS.crearInstancia();
    }

    public void inicializar() {
        if (!inicializado) {
            UtilMapas.cargarCatalogo(todosSustentos, catalogos.obtenerSustentosTributarios(mes, anio, micro, null));
            UtilMapas.cargarCatalogo(todosComprobantes, catalogos.obtenerTiposComprobanteCompra(null, null, mes, anio, micro));
            UtilMapas.cargarCatalogo(tiposComprobantesAdicional, catalogos.obtenerTiposComprobanteModificado(mes, anio, micro));
            tipoSustento.putAll(todosSustentos);
            tipoComprobante.putAll(todosComprobantes);
            inicializado = true;
        }
    }


    /**
     * <p>Deja en el destino los elementos de esos códigos, tomados de todos los cargados al inicio.</p>
     */
    private static void filtrar(Map<String, ElementoNombreValor<String>> destino, Map<String, ElementoNombreValor<String>> todos,
            Map<String, String> datos) {
        destino.clear();
        for (String codigo : datos.keySet()) {
            if (todos.containsKey(codigo)) {
                destino.put(codigo, todos.get(codigo));
            }
        }
    }

    /**
     * <p>Deja solo los sustentos con algún comprobante que el proveedor puede emitir.</p>
     *
     * @param tipoIdentificacionProveedor letra del tipo de identificación del proveedor
     */
    public void filtarSustentos(String tipoIdentificacionProveedor) {
        filtrar(tipoSustento, todosSustentos, catalogos.obtenerSustentosTributarios(mes, anio, micro, tipoIdentificacionProveedor));
    }

    /**
     * <p>Carga los tipos de comprobante que respaldan el sustento y que el proveedor puede emitir.</p>
     *
     * @param codSustento código del sustento
     * @param nombreSustento descripción del sustento
     * @param tipoIdProveedor letra del tipo de identificación del proveedor
     */
    public void cargarComprobantes(String codSustento, String nombreSustento, String tipoIdProveedor) {
        filtrar(tipoComprobante, todosComprobantes, catalogos.obtenerTiposComprobanteCompra(codSustento, tipoIdProveedor, mes, anio, micro));
    }

    public List<ElementoNombreValor<String>> getTipoSustento() {
        return new ArrayList<>(this.tipoSustento.values());
    }

    public List<ElementoNombreValor<String>> getTipoComprobante() {
        return new ArrayList<>(this.tipoComprobante.values());
    }

    public List<ElementoNombreValor<String>> getTiposComprobantesAdicional() {
        return new ArrayList<>(this.tiposComprobantesAdicional.values());
    }

    public ElementoNombreValor<String> obtenerTipoSustento(String codigo) {
        return (codigo == null || codigo.isEmpty()) ? null : this.tipoSustento.get(codigo);
    }

    public ElementoNombreValor<String> obtenerTipoComprobante(String codigo) {
        return (codigo == null || codigo.isEmpty()) ? null : this.tipoComprobante.get(codigo);
    }

    public ElementoNombreValor<String> obtenerTipoComprobanteAdicional(String codigo) {
        return (codigo == null || codigo.isEmpty()) ? null : this.tiposComprobantesAdicional.get(codigo);
    }
}
