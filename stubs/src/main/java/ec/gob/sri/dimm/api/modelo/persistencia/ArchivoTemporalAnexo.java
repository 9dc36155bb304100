/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.persistencia.ArchivoTemporalAnexo,
   a saved annex file of a taxpayer and period (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.persistencia;

import java.io.File;
import java.util.Date;

/**
 * <p>Anexo guardado: su archivo, el contribuyente, el año, el período y la fecha de su última modificación.</p>
 */
public class ArchivoTemporalAnexo {

    private final File archivo;

    private final String identificacion;

    private final String anio;

    private final String periodo;

    private final Date fechaModificacion;

    /**
     * <p>Creador de la clase</p>
     *
     * @param archivo archivo del anexo guardado
     * @param identificacion identificación del contribuyente
     * @param anio año
     * @param periodo mes o período
     */
    public ArchivoTemporalAnexo(File archivo, String identificacion, String anio, String periodo) {
        this.archivo = archivo;
        this.identificacion = identificacion;
        this.anio = anio;
        this.periodo = periodo;
        this.fechaModificacion = new Date(archivo.lastModified());
    }

    public File getArchivo() {
        return archivo;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public String getAnio() {
        return anio;
    }

    public String getPeriodo() {
        return periodo;
    }

    public Date getFechaModificacion() {
        return fechaModificacion;
    }
}
