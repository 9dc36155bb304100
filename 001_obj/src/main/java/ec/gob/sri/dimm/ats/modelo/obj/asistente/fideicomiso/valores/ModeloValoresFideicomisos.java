package ec.gob.sri.dimm.ats.modelo.obj.asistente.fideicomiso.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.util.UtilMapas;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores del diálogo del fondo o fideicomiso: los tipos de fideicomiso vigentes en el período del anexo.</p>
 */
public class ModeloValoresFideicomisos implements ModeloValores {

    private final Map<String, ElementoNombreValor<String>> tiposFideicomiso = new LinkedHashMap<>();

    private UtilCatalogosATS catalogos;

    public void inicializar() {
        if (catalogos == null) {
            catalogos = UtilCatalogosATS.crearInstancia();
        }
    }

    /**
     * <p>Carga los tipos de fideicomiso vigentes en el período.</p>
     *
     * @param periodo período del anexo
     */
    public void cargarTiposFideicomiso(Periodo periodo) {
        tiposFideicomiso.clear();
        UtilMapas.cargarCatalogo(tiposFideicomiso, catalogos.obtenerTiposFideicomiso(periodo.getFechaDeclarada()));
    }

    public List<ElementoNombreValor<String>> getTiposFideicomiso() {
        return new ArrayList<>(tiposFideicomiso.values());
    }

    public ElementoNombreValor<String> obtenerTipoFideicomiso(String tipoFideicomiso) {
        return StringUtil.isNullOrEmpty(tipoFideicomiso) ? null : tiposFideicomiso.get(tipoFideicomiso);
    }
}
