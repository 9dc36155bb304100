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

    /**
     * <p>Vuelve a leer los anexos guardados; los que ya estaban en la lista se conservan, porque la tabla solo
     * muestra los datos de los elementos que ya conoce.</p>
     */
    public void inicializar() {
        List<ArchivoTemporalAnexo> guardados = new ArrayList<>();
        for (ArchivoTemporalAnexo guardado : AdministradorPersistencia.obtenerArchivosTemporalesAnexo()) {
            ArchivoTemporalAnexo archivo = guardado;
            for (ArchivoTemporalAnexo anterior : archivosAnexo) {
                if (anterior.getArchivo().equals(guardado.getArchivo())) {
                    archivo = anterior;
                }
            }
            guardados.add(archivo);
        }
        archivosAnexo.clear();
        archivosAnexo.addAll(guardados);
    }

    public List<ArchivoTemporalAnexo> getArchivosAnexo() {
        return new ArrayList<>(archivosAnexo);
    }
}
