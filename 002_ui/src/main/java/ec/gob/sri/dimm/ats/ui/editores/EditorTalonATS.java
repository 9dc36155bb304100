/*
 * Shows an HTML file in an embedded SWT browser inside a read-only Eclipse editor, with a toolbar
 * button that prints the page. init must run before createPartControl: init reads the file from
 * the editor input, and createPartControl loads that file's absolute path into the browser.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import swing2swt.layout.BorderLayout;

/**
 * Editor usado para ver y/o imprimir el talón de presentación de la declaración
 * del anexo transaccional.
 */
public class EditorTalonATS extends EditorPart {

    /**
     * Id en el workbench.
     */
    public static final String ID = "ec.gob.sri.dimm.ats." //$NON-NLS-1$
            + "ui.editores.EditorTalonATS"; //$NON-NLS-1$
    /**
     * Ruta canonica del talon html a mostrar.
     */
    private File archivoTalon;
    private Browser brwTalonResumen;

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
        // The cast throws ClassCastException for any other input type, so this editor can only be
        // opened with an InputEditorTalonATS.
        InputEditorTalonATS inputTalon = (InputEditorTalonATS) input;
        archivoTalon = inputTalon.getArchivoTalon();
    }

    @Override
    public boolean isDirty() {
        // Nothing here is editable, so the workbench never asks to save, and the empty doSave and
        // doSaveAs are never needed.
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

        brwTalonResumen = new Browser(container, SWT.BORDER);
        // This relies on init having set archivoTalon; if it is still null, this line throws
        // NullPointerException.
        brwTalonResumen.setUrl(archivoTalon.getAbsolutePath());

        ToolBar tbTalon = new ToolBar(container, SWT.FLAT | SWT.RIGHT);
        // Places the toolbar above the browser.
        tbTalon.setLayoutData(BorderLayout.NORTH);

        final ToolItem tltmImprimir = new ToolItem(tbTalon, SWT.NONE);
        tltmImprimir.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Runs the page's own print dialog inside the browser, so what gets printed is the
                // rendered page.
                brwTalonResumen.execute("javascript:window.print();"); // print
            }
        });
        tltmImprimir.setText("Imprimir"); //$NON-NLS-1$
    }

    @Override
    public void setFocus() {
    }
}
