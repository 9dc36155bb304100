/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente, the base
   of the wizard pages (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.asistentes;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;

/**
 * <p>Página de un asistente de DIMM, con nombre, título y descripción, que muestra mensajes al usuario.</p>
 */
public abstract class PaginaAsistente extends WizardPage {

    /**
     * <p>Creador de la clase</p>
     *
     * @param nombre nombre de la página
     * @param titulo título de la página
     * @param descripcion descripción de la página
     */
    public PaginaAsistente(String nombre, String titulo, String descripcion) {
        super(nombre, titulo, null);
        setDescription(descripcion);
    }

    /**
     * <p>Muestra un mensaje de error.</p>
     *
     * @param mensaje mensaje
     */
    public void mostrarError(String mensaje) {
        MessageDialog.openError(getShell(), getTitle(), mensaje);
    }

    /**
     * <p>Hace una pregunta de sí o no.</p>
     *
     * @param pregunta pregunta
     * @return <code>true</code> si el usuario contesta que sí
     */
    public boolean mostrarPregunta(String pregunta) {
        return MessageDialog.openQuestion(getShell(), getTitle(), pregunta);
    }

    /**
     * <p>Actualiza el estado de los controles de la página; las páginas que lo necesitan lo redefinen.</p>
     */
    public void refrescarControles() {
    }
}
