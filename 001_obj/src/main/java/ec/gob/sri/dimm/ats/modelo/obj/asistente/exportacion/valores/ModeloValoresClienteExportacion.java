package ec.gob.sri.dimm.ats.modelo.obj.asistente.exportacion.valores;

import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCliente;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.ClienteExportacion;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.util.Map;

/**
 * <p>Valores de la página del cliente de una exportación: tipos de identificación (con los códigos de la pantalla:
 * R, P) y clases de contribuyente.</p>
 */
public class ModeloValoresClienteExportacion extends ModeloValoresCliente {

    /**
     * The base class receives the export client's XML codes; the identification descriptions come
     * from the override below.
     */
    public ModeloValoresClienteExportacion() {
        super(ClienteExportacion.CODIGOS_XML);
    }

    /**
     * Export identification types come from their own catalog, not from the purchase catalog.
     */
    @Override
    protected Map<String, String> obtenerDescripcionesIdentificacion(UtilCatalogosATS catalogos) {
        return catalogos.obtenerTiposIdentificacionExportacion();
    }
}
