/*
 * Holds the ATS validation-slip file for an editor input whose base is given the fixed title
 * "Anexo Transaccional". The constructor stores the file, and its getter and setter let it be read
 * or replaced later.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import ec.gob.sri.dimm.api.ui.editores.InputEditorBase;

import java.io.File;

/**
 * <pre>
 * Input para el editor de muestra de talones de validacion del ATS.
 *
 */
public class InputEditorTalonATS extends InputEditorBase {

    private File archivoTalon;
    private String dato = "DATO";

    public InputEditorTalonATS(File archivoTalon) {
        super("Anexo Transaccional");
        setArchivoTalon(archivoTalon);
        setDato("TESTTTT DATO");
    }

    public File getArchivoTalon() {
        return archivoTalon;
    }

    public void setArchivoTalon(File archivoTalon) {
        this.archivoTalon = archivoTalon;
    }

    public String getDato() {
        return dato;
    }

    public void setDato(String dato) {
        this.dato = dato;
    }

}
