package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.persistencia.ArchivoTemporalAnexo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Valores de la edición de un anexo: los anexos guardados, que se vuelven a leer cada vez que se inicializa
 * (por ejemplo, después de eliminar uno).</p>
 */
public class ModeloValoresEditarAnexo implements ModeloValores {

    private final List<ArchivoTemporalAnexo> archivosAnexo;

    public ModeloValoresEditarAnexo() {
        archivosAnexo = new ArrayList<>();
    }

    public void inicializar() {
        archivosAnexo.clear();
        archivosAnexo.addAll(AdministradorPersistencia.obtenerArchivosTemporalesAnexo());
    }

    public List<ArchivoTemporalAnexo> getArchivosAnexo() {
        return new ArrayList<>(archivosAnexo);
    }
}
