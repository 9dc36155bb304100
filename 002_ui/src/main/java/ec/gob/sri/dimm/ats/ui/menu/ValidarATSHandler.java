/*
 * Runs the ATS validation wizard and, after the user confirms, presents its results in a fixed
 * order. Schema errors or warnings are listed in a message dialog and end the command. Otherwise,
 * an information-error file produced by the wizard opens in the error viewer. If the wizard then
 * reports no errors, a summary receipt is generated from the annex file and opened in its own
 * editor. Every result is taken from the wizard after open() returns.
 */
package ec.gob.sri.dimm.ats.ui.menu;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoMensajes;
import ec.gob.sri.dimm.ats.ui.asistentes.AsistenteValidarATS;
import ec.gob.sri.dimm.ats.ui.editores.EditorErroresInformacionATS;
import ec.gob.sri.dimm.ats.ui.editores.EditorTalonATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorErroresInformacionATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorTalonATS;
import ec.gob.sri.dimm.ats.validacion.talon.TalonResumenATS;

import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * <pre>
 * Manejador de comandos para validacion de archivos ATS.
 *
 */
public class ValidarATSHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The active window's shell parents the wizard and all the dialogs opened below.
        Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();

        AsistenteValidarATS asistente = new AsistenteValidarATS();
        WizardDialog dialogoAsistenteValidar = new WizardDialog(shell, asistente);
        dialogoAsistenteValidar.setTitle("Validar Anexo Transaccional");

        // Any result other than OK, such as a cancel, skips all result handling.
        if (dialogoAsistenteValidar.open() == Window.OK) {
            ResultadoValidacion resultadoEsquema = asistente.getResultadoValidacion();
            File archivoErroresValidacion = asistente.getArchivoErroresInformacion();

            // Schema problems take precedence. Returning here means neither the error viewer nor
            // the receipt is produced, even if the wizard also holds an error file.
            if (resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {
                DialogoMensajes mensajesEsquema = new DialogoMensajes(shell, "Anexo Transaccional", resultadoEsquema.getMensajes());
                mensajesEsquema.open();
                return null;
            }

            if (archivoErroresValidacion != null) {
                // The input pairs the error report with the validated annex file, so the viewer
                // receives both.
                InputEditorErroresInformacionATS datosInput = new InputEditorErroresInformacionATS(archivoErroresValidacion, asistente.getArchivoAnexo());
                try {
                    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
                    IWorkbenchPage page = window.getActivePage();
                    page.openEditor(datosInput, EditorErroresInformacionATS.ID);
                } catch (PartInitException e) {
                    MessageDialog.openError(shell, "Anexo Transaccional", "Se ha producido un error al abrir el visor de errores de validación.");
                    PluginLogger.logError("Error al mostrar errores de validacion de informacion", "ec.gob.sri.dimm.ats.ui", e);
                }
            }

            // This check is separate from the error-file check. If an error file exists and the
            // wizard still reports no errors, the error viewer and the receipt both open.
            if (!asistente.isTieneErrores()) {
                TalonResumenATS talon = new TalonResumenATS(asistente.getArchivoAnexo());
                File htmlTalon = null;
                try {

                    // The success message appears before the receipt is generated. If generation
                    // then throws FileNotFoundException, an error dialog follows the success
                    // message and the command ends without opening the receipt.
                    String mensaje = String.format("El anexo fue validado exitosamente.%n%nProceso Finalizado.");
                    MessageDialog.openInformation(shell, "Anexo Transaccional", mensaje);
                    htmlTalon = talon.generarTalonCompletoDIMM();
                } catch (FileNotFoundException e) {
                    MessageDialog.openError(shell, "Anexo Transaccional", "Se ha producido un error al generar talón resumen.");
                    PluginLogger.logError("Error al generar el  talón resumen", "ec.gob.sri.dimm.ats.ui", e);
                    return null;

                }

                // Reached only when generation did not throw. The returned HTML file becomes the
                // receipt editor's input, and a failure to open that editor is shown and logged.
                try {
                    InputEditorTalonATS inputEditAts = new InputEditorTalonATS(htmlTalon);
                    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
                    IWorkbenchPage page = window.getActivePage();
                    page.openEditor(inputEditAts, EditorTalonATS.ID);
                } catch (PartInitException e) {
                    MessageDialog.openError(shell, "Anexo Transaccional", "Se ha producido un error al abrir el visor del talón resumen.");
                    PluginLogger.logError("Error al mostrar el  talón resumen", "ec.gob.sri.dimm.ats.ui", e);
                }
            }
        }
        return null;
    }

}
