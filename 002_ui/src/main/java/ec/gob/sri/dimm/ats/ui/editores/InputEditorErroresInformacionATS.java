package ec.gob.sri.dimm.ats.ui.editores;

import ec.gob.sri.dimm.api.ui.editores.InputEditorBase;

import java.io.File;

/**
 * <pre>
 * Input para el editor de muestra de errores en la información de validacion del ATS.
 *
 */
public class InputEditorErroresInformacionATS extends InputEditorBase {

    private File archivoErrores;
    private File archivoAnexo;

    public InputEditorErroresInformacionATS(File archivoErrores, File archivoAnexo) {
        super("Anexo Transaccional");
        this.archivoErrores = archivoErrores;
        this.archivoAnexo = archivoAnexo;
    }

    public File getArchivoErrores() {
        return archivoErrores;
    }

    public File getArchivoAnexo() {
        return archivoAnexo;
    }
}
