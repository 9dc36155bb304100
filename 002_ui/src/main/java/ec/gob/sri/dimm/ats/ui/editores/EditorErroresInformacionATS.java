/*
 * Shows the information-validation errors found for an annex in a read-only editor tab, along with
 * the absolute path of the validated XML. init takes both files from an
 * InputEditorErroresInformacionATS. createPartControl, which the workbench calls afterwards, reads
 * the whole error file into a text box. It also adds a toolbar button that copies that file to a
 * location the user picks. Nothing here can be edited, so the save hooks do nothing and the editor
 * never reports itself dirty.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.logger.PluginLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.BorderLayout;

/**
 * Muestra los errores de informacion encontrados después de realizada la
 * validación junto con información acerca del anexo que fue validado.
 */
public class EditorErroresInformacionATS extends EditorPart {

    /**
     * Id en el workbench.
     */
    public static final String ID = "ec.gob.sri.dimm.ats." //$NON-NLS-1$
            + "ui.editores.EditorErroresInformacionATS"; //$NON-NLS-1$
    /**
     * Ruta canonica del archivo donde se encuentran los errores detectados en
     * el proceso de validacion.
     */
    private File archivoErrores;
    /**
     * Ruta canonica del archivo sobre el cual se produjeron errores en la
     * validación.
     */
    private File archivoAnexo;
    /**
     * Filled once, when the part is created, from the error file; later changes to that file are
     * not shown.
     */
    private Text txtErroresInfo;

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        setSite(site);
        setInput(input);
        // Any input other than InputEditorErroresInformacionATS fails here with
        // ClassCastException, before the two fields that createPartControl relies on are set.
        InputEditorErroresInformacionATS inputErrores = (InputEditorErroresInformacionATS) input;
        archivoErrores = inputErrores.getArchivoErrores();
        archivoAnexo = inputErrores.getArchivoAnexo();
    }

    @Override
    public boolean isDirty() {
        // Always false, so the workbench never asks to save this editor when it closes.
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new BorderLayout(0, 0));

        ToolBar tbErroresInfo = new ToolBar(container, SWT.FLAT | SWT.RIGHT);
        tbErroresInfo.setLayoutData(BorderLayout.NORTH);

        ToolItem tiGuardar = new ToolItem(tbErroresInfo, SWT.NONE);
        tiGuardar.setImage(ResourceManager.getPluginImage("org.eclipse.ui", //$NON-NLS-1$
                "/icons/full/etool16/save_edit.gif")); //$NON-NLS-1$
        tiGuardar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialogoGuardarErrores = new FileDialog(getSite().getShell(), SWT.SAVE);
                dialogoGuardarErrores.setText("Guardar archivo de errores de información"); //$NON-NLS-1$
                dialogoGuardarErrores.setFilterNames(new String[]{"Documento de Texto"});
                dialogoGuardarErrores.setFilterExtensions(new String[]{"*.txt"}); //$NON-NLS-1$
                // The dialog returns null on cancel, which the check below treats as nothing to
                // do.
                String rutaArchivo = dialogoGuardarErrores.open();

                if (!StringUtil.isNullOrEmpty(rutaArchivo)) {
                    try {
                        File destino = new File(rutaArchivo);

                        if (destino.exists()) {
                            // Declining returns without writing anything. Accepting deletes the
                            // old file; if that delete fails, an error is shown, but the code
                            // still goes on to the copy below.
                            if (!MessageDialog.openQuestion(getSite().getShell(), "Anexo Transaccional", String.format("El archivo %s ya existe.%n%n¿Desea reemplazarlo?", destino.getAbsoluteFile()))) { //$NON-NLS-1$
                                return;
                            } else {
                                if (!destino.delete()) {
                                    MessageDialog.openError(getSite().getShell(), "Anexo Transaccional", "No se ha podido eliminar el archivo existente."); //$NON-NLS-1$
                                }
                            }
                        }

                        // Copies raw bytes in 1024-byte chunks, so the saved file matches the
                        // error file byte for byte. Try-with-resources closes both streams even
                        // when a read or write fails, and any IOException shows the error dialog
                        // instead of the success message.
                        try (InputStream inStream = new FileInputStream(archivoErrores);
                                OutputStream outStream = new FileOutputStream(destino)) {
                            byte[] buffer = new byte[1024];

                            int length;
                            while ((length = inStream.read(buffer)) > 0) {
                                outStream.write(buffer, 0, length);
                            }
                        }
                        MessageDialog.openInformation(getSite().getShell(), "Anexo Transaccional", "Archivo guardado correctamente."); //$NON-NLS-1$

                    } catch (IOException e1) {
                        PluginLogger.logError("Error al guardar archivo de errores", "ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
                        MessageDialog.openError(getSite().getShell(), "Anexo Transaccional", "Se ha producido un error al guardar el archivo de errores de validación de información del anexo."); //$NON-NLS-1$
                    }
                }

            }
        });
        tiGuardar.setText("Guardar"); //$NON-NLS-1$

        Composite cErroresInfo = new Composite(container, SWT.NONE);
        cErroresInfo.setLayoutData(BorderLayout.CENTER);
        cErroresInfo.setLayout(new BorderLayout(0, 5));

        txtErroresInfo = new Text(cErroresInfo, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        txtErroresInfo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        txtErroresInfo.setEditable(false);
        txtErroresInfo.setLayoutData(BorderLayout.CENTER);
        // The file is read here, so archivoErrores must already have been set by init before the
        // part is created.
        txtErroresInfo.setText(cargarDatosArchivoErrores());

        Composite cAnexoInfo = new Composite(cErroresInfo, SWT.NONE);
        cAnexoInfo.setLayoutData(BorderLayout.NORTH);
        FillLayout fl_cAnexoInfo = new FillLayout(SWT.VERTICAL);
        fl_cAnexoInfo.marginWidth = 5;
        fl_cAnexoInfo.marginHeight = 5;
        fl_cAnexoInfo.spacing = 3;
        cAnexoInfo.setLayout(fl_cAnexoInfo);

        Label lblAnexoValidado = new Label(cAnexoInfo, SWT.NONE);
        lblAnexoValidado.setText("Anexo Validado:"); //$NON-NLS-1$
        Label lblRutaAnexoValidado = new Label(cAnexoInfo, SWT.NONE);
        lblRutaAnexoValidado.setFont(SWTResourceManager.getBoldFont(lblRutaAnexoValidado.getFont()));
        // Shows the absolute path of the annex file given in the editor input, which EditorATS
        // sets to the temporary XML it validated.
        lblRutaAnexoValidado.setText(archivoAnexo.getAbsolutePath());
    }

    /**
     * Rebuilds the text line by line, ending each line with the platform separator from %n, so the
     * line endings shown follow the local platform. If the file cannot be opened, an error dialog
     * appears and an empty string is returned.
     */
    private String cargarDatosArchivoErrores() {
        StringBuilder sb = new StringBuilder();
        Scanner scanner = null;

        try {
            scanner = new Scanner(archivoErrores);
            while (scanner.hasNextLine()) {
                sb.append(String.format("%s%n", scanner.nextLine()));
            }
        } catch (FileNotFoundException e) {
            MessageDialog.openError(getSite().getShell(), "Anexo Transaccional", "Se ha producido un error al leer el archivo de errores de información."); //$NON-NLS-1$
            PluginLogger.logError("Error al leer archivo de errores de informacion.", "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return sb.toString();
    }

    @Override
    public void setFocus() {
    }
}
