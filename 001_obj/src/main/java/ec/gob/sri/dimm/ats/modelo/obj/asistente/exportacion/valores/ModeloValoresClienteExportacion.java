package ec.gob.sri.dimm.ats.modelo.obj.asistente.exportacion.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.ClienteExportacion;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores de la página del cliente de una exportación: tipos de identificación (con los códigos de la pantalla:
 * R, P) y clases de contribuyente.</p>
 */
public class ModeloValoresClienteExportacion implements ModeloValores {

    private boolean inicializado;

    private final UtilCatalogosATS catalogos;

    private final Map<String, ElementoNombreValor<String>> tiposIdentificacionCliente;

    private final Map<String, ElementoNombreValor<String>> clasesDeContribuyente;

    public ModeloValoresClienteExportacion() {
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
        Map<String, String> descripciones = catalogos.obtenerTiposIdentificacionExportacion();
        for (Map.Entry<String, String> codigo : ClienteExportacion.CODIGOS_XML.entrySet()) {
            tiposIdentificacionCliente.put(codigo.getKey(),
                    new ElementoNombreValor<String>(descripciones.get(codigo.getValue()), codigo.getKey()));
        }
    }

    private void cargarClasesDeContribuyente() {
        clasesDeContribuyente.clear();
        for (Map.Entry<String, String> clase : catalogos.obtenerTiposContribuyente().entrySet()) {
            clasesDeContribuyente.put(clase.getKey(), new ElementoNombreValor<String>(clase.getValue(), clase.getKey()));
        }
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
