package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Comprador;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores del diálogo del cliente de ventas: tipos de identificación (con los códigos de la pantalla: R, C, P, F,
 * L) y clases de contribuyente.</p>
 */
public class ModeloValoresCliente implements ModeloValores {

    private boolean inicializado;

    private final UtilCatalogosATS catalogos;

    /** Código del tipo de identificación en el XML por cada código de la pantalla. */
    private final Map<String, String> codigosXml;

    private final Map<String, ElementoNombreValor<String>> tiposIdentificacionCliente;

    private final Map<String, ElementoNombreValor<String>> clasesDeContribuyente;

    public ModeloValoresCliente() {
        this(Comprador.CODIGOS_XML);
    }

    /**
     * <p>Creador para el cliente de otra sección, con sus códigos de identificación.</p>
     *
     * @param codigosXml código del tipo de identificación en el XML por cada código de la pantalla
     */
    protected ModeloValoresCliente(Map<String, String> codigosXml) {
        this.codigosXml = codigosXml;
        catalogos = UtilCatalogosATS.crearInstancia();
        tiposIdentificacionCliente = new LinkedHashMap<>();
        clasesDeContribuyente = new LinkedHashMap<>();
    }

    public void inicializar() {
        if (!inicializado) {
            cargarTiposIdentificacionCliente();
            cargarClasesDeContribuyente();
            inicializado = true;
        }
    }

    private void cargarTiposIdentificacionCliente() {
        tiposIdentificacionCliente.clear();
        Map<String, String> descripciones = obtenerDescripcionesIdentificacion(catalogos);
        for (Map.Entry<String, String> codigo : codigosXml.entrySet()) {
            tiposIdentificacionCliente.put(codigo.getKey(),
                    new ElementoNombreValor<String>(descripciones.get(codigo.getValue()), codigo.getKey()));
        }
    }

    /**
     * <p>Descripciones de los tipos de identificación del cliente por código del XML.</p>
     *
     * @param catalogos catálogos del anexo
     * @return descripción por código del XML
     */
    protected Map<String, String> obtenerDescripcionesIdentificacion(UtilCatalogosATS catalogos) {
        return catalogos.obtenerTiposIdentificacionVenta();
    }

    private void cargarClasesDeContribuyente() {
        clasesDeContribuyente.clear();
        UtilMapas.cargarCatalogo(clasesDeContribuyente, catalogos.obtenerTiposContribuyente());
    }

    public List<ElementoNombreValor<String>> getTiposIdentificacionCliente() {
        return new ArrayList<>(tiposIdentificacionCliente.values());
    }

    public List<ElementoNombreValor<String>> getClasesDeContribuyente() {
        return new ArrayList<>(clasesDeContribuyente.values());
    }

    public ElementoNombreValor<String> obtenerTipoIdentificacion(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : tiposIdentificacionCliente.get(codigo);
    }

    public ElementoNombreValor<String> obtenerClaseDeContribuyente(String codigo) {
        return StringUtil.isNullOrEmpty(codigo) ? null : clasesDeContribuyente.get(codigo);
    }
}
