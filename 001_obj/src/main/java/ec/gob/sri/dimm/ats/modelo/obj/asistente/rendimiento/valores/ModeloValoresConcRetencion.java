package ec.gob.sri.dimm.ats.modelo.obj.asistente.rendimiento.valores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Valores del diálogo del concepto de retención de rendimientos financieros: los conceptos de rendimientos
 * financieros (323 pagos a residentes, 505 pagos al exterior) vigentes a la fecha de registro contable o en el
 * período (la vigencia por período la da el catálogo). Cada elemento tiene por nombre "código-descripción" y por valor {código, porcentaje}; el porcentaje es
 * null cuando lo ingresa el usuario.</p>
 */
public class ModeloValoresConcRetencion implements ModeloValores {

    /**
     * Prefix match: any key that starts with 323 or 505 passes, including longer codes such as a
     * 323 followed by more characters.
     */
    private static final String RENDIMIENTOS_FINANCIEROS = "^(323|505).*$";

    private boolean inicializado;

    private final Map<String, ElementoNombreValor<String[]>> tiposRendimiento = new LinkedHashMap<>();

    private final int mes;

    private final int anio;

    private final String esMicroEmpresa;

    private final Date fechaSeleccContable;

    public ModeloValoresConcRetencion(int mes, int anio, Periodo periodo, String esMicroEmpresa, Date fechaSeleccContable) {
        this.mes = mes;
        this.anio = anio;
        this.esMicroEmpresa = esMicroEmpresa;
        this.fechaSeleccContable = fechaSeleccContable;
    }

    public void inicializar() {
        if (!inicializado) {
            // Each value array is read as {description, percentage, flag}. Only the keys that
            // match the pattern are kept, and they stay in the catalog's order.
            Map<String, String[]> retenciones = UtilCatalogosATS.crearInstancia().obtenerRentenciones(mes, anio, esMicroEmpresa,
                    fechaSeleccContable);
            for (Map.Entry<String, String[]> retencion : retenciones.entrySet()) {
                if (retencion.getKey().matches(RENDIMIENTOS_FINANCIEROS)) {
                    // Flag "S" leaves the percentage null because the user types it; any other
                    // flag keeps the catalog percentage.
                    String porcentaje = "S".equals(retencion.getValue()[2]) ? null : retencion.getValue()[1];
                    // The label is code-description, so code "323" with description "X" shows as
                    // "323-X". The code is repeated as element 0 of the value.
                    tiposRendimiento.put(retencion.getKey(), new ElementoNombreValor<String[]>(
                            retencion.getKey() + "-" + retencion.getValue()[0], new String[] {retencion.getKey(), porcentaje}));
                }
            }
            inicializado = true;
        }
    }

    /**
     * This is a new list on each call, and it is empty before inicializar.
     */
    public List<ElementoNombreValor<String[]>> getTiposRendimiento() {
        return new ArrayList<>(tiposRendimiento.values());
    }

    /**
     * <p>El concepto de retención con ese código.</p>
     *
     * @param codigoConcepto código del concepto
     * @return el concepto, o null si el código es null, vacío o no está en la lista
     */
    public ElementoNombreValor<String[]> obtenerTipoRendimiento(String codigoConcepto) {
        return StringUtil.isNullOrEmpty(codigoConcepto) ? null : tiposRendimiento.get(codigoConcepto);
    }
}
