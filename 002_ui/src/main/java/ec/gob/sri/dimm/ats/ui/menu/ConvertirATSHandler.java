/*
 * Runs the annex conversion wizard from a workbench command and then acts on what the wizard left
 * behind. Once the wizard closes with OK, an error input supplied by the wizard opens in the
 * validation-error viewer. If the wizard reports no errors, the user picks a destination in a save
 * dialog, and the converted file is copied there byte by byte. Every result is read from the
 * wizard object after open() returns, so the wizard must finish before any of its getters are
 * used.
 */
package ec.gob.sri.dimm.ats.ui.menu;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.ats.ui.asistentes.AsistenteConvertirATS;
import ec.gob.sri.dimm.ats.ui.editores.EditorErroresInformacionATS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConvertirATSHandler extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        // Both the shell and the window come from the event's active workbench window. The shell
        // parents the wizard and every message dialog.
        Shell shell = HandlerUtil.getActiveWorkbenchWindow(event).getShell();
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);

        AsistenteConvertirATS asistente = new AsistenteConvertirATS();
        WizardDialog dialogoAsistenteConvertir = new WizardDialog(shell, asistente);
        dialogoAsistenteConvertir.setTitle("Convertir Anexo Transaccional");
        // open() blocks until the wizard closes. Cancelling skips both steps below and the command
        // just returns.
        if (dialogoAsistenteConvertir.open() == Window.OK) {
            // The two checks below are independent. When the wizard supplies an error input and
            // also reports no errors, the error viewer opens and the save dialog still follows.
            if (asistente.getErroresAts() != null) {
                IWorkbenchPage page = window.getActivePage();
                try {
                    // A failure to open the viewer is shown and logged, but it does not stop the
                    // save step.
                    page.openEditor(asistente.getErroresAts(), EditorErroresInformacionATS.ID);
                } catch (PartInitException e) {
                    MessageDialog.openError(shell, "Anexo Transaccional", "Se ha producido un error al abrir el visor de errores de validación.");
                    PluginLogger.logError("Error al mostrar errores de validacion de informacion", "ec.gob.sri.dimm.ats.ui", e);
                }
            }
            if (!asistente.isTieneErrores()) {
                guardarAnexoDefinitivo(window.getShell(), asistente.getArchivoConvertido());
            }
        }

        return null;
    }

    /**
     * Asks for a target path and copies the converted file there. A null or empty path, as when
     * the save dialog is cancelled, does nothing at all.
     */
    protected void guardarAnexoDefinitivo(Shell shell, File archivoOrigen) {
        FileDialog saveDialog = new FileDialog(shell, SWT.SAVE);
        saveDialog.setFilterNames(new String[] { "Archivos XML" });
        saveDialog.setFilterExtensions(new String[] { "*.xml" });
        saveDialog.setText("Guardar");

        // Pre-fills the dialog with a suggested file name that the user can change.
        saveDialog.setFileName("AT-.xml");

        String rutaFinal = saveDialog.open();

        if (!StringUtil.isNullOrEmpty(rutaFinal)) {

            String extension = "";

            // The check is case-insensitive, so "anexo.XML" is kept as typed while "anexo" becomes
            // "anexo.xml".
            if (!rutaFinal.toUpperCase().endsWith(".XML")) {
                extension = ".xml";
            }

            File archivoFinal = new File(rutaFinal + extension);

            // Existence is tested on the path with the extension already appended, so the
            // overwrite prompt refers to the file that will actually be written.
            if (archivoFinal.exists()) {
                if (!MessageDialog.openConfirm(shell, "Conversión de anexos", "El archivo ya existe. ¿Desea sobreescribirlo?")) {
                    MessageDialog.openInformation(shell, "Conversión de anexos", "Exportación cancelada.");
                    return;
                }
                // The existing file is removed before the copy opens a new output stream on the
                // same path.
                archivoFinal.delete();
            }

            // The user sees success or failure based only on the boolean from the copy.
            if (copiarAnexoFinal(archivoOrigen, archivoFinal)) {
                MessageDialog.openInformation(shell, "Conversión de anexos", "Archivo generado exitosamente.");
            } else {
                MessageDialog.openError(shell, "Conversión de anexos", "Se ha producido un error al generar el archivo.");
            }
        }
    }
    
   
    
    /**
     * Copies through a 1024-byte buffer and returns true once the input is exhausted. It returns
     * false on any IOException from opening, reading or writing. Try-with-resources closes both
     * streams on either path.
     */
    private final boolean copiarAnexoFinal(File archivoOrigen, File archivoDestino) {
        try (InputStream inStream = new FileInputStream(archivoOrigen);
                OutputStream outStream = new FileOutputStream(archivoDestino)) {

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes 
            while ((length = inStream.read(buffer)) > 0) {

                outStream.write(buffer, 0, length);
            }

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
