/*
 * Provides a wizard page where the user picks an XML file through a file dialog, and the page
 * shows the chosen path. Each selection is checked: the file must exist and, in import mode, be no
 * larger than 4 MiB. Only a selection that passes both checks is stored in archivoXML and marks
 * the page complete. Any other outcome marks the page incomplete, so the wizard cannot advance
 * until a valid file is chosen.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ImportarAnexoPaginaBusqueda extends PaginaAsistente {

	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes, compared against File.length().
	 */
	private static final long MAX_TAMANO_ARCHIVO_IMPORTAR_BYTES = 4 * 1024 * 1024;

	private Text txtRutaArchivo;

	private File archivoXML;
	
	/**
	 * When false, the size limit is skipped and only existence is checked.
	 */
	private boolean esImportacion;

	public ImportarAnexoPaginaBusqueda(boolean esImportacion) {
		super("ImportarAnexoPaginaBusqueda", "Anexo Transaccional", "Seleccione un archivo para importar.");
		this.esImportacion = esImportacion;
	}

	/**
	 * @return the archivoXML
	 */
	public File getArchivoXML() {
		// Returns null until a valid file is chosen, and again after a selection fails a check.
		return archivoXML;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		Label lblArchivoXmlDe = new Label(container, SWT.NONE);
		lblArchivoXmlDe.setText("Archivo XML del Anexo:");
		// Empty filler cell so the text field and button share the next two-column row.
		new Label(container, SWT.NONE);

		txtRutaArchivo = new Text(container, SWT.BORDER);
		txtRutaArchivo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Read-only, so the path can only come from the dialog.
		txtRutaArchivo.setEditable(false);
		txtRutaArchivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnBuscar = new Button(container, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialogoBuscarXML = new FileDialog(getShell());
				dialogoBuscarXML.setText("Buscar Anexo Transaccional");
				dialogoBuscarXML.setFilterNames(new String[] { "Archivos XML" });
				dialogoBuscarXML.setFilterExtensions(new String[] { "*.xml" });
				String rutaArchivo = dialogoBuscarXML.open();
				// FileDialog.open returns null when the user cancels.
				if (StringUtil.isNullOrEmpty(rutaArchivo)) {
					txtRutaArchivo.setText("");
					setPageComplete(false);
				} else {
					File archivoSeleccionado = new File(rutaArchivo);
					txtRutaArchivo.setText(rutaArchivo);
					if (!archivoSeleccionado.exists()) {
						setErrorMessage("El archivo especificado no existe.");
						setPageComplete(false);
						archivoXML = null;
					} else if (esImportacion && archivoSeleccionado.length() > MAX_TAMANO_ARCHIVO_IMPORTAR_BYTES) {
						setErrorMessage("El tamaño del archivo excede el límite de 4096 kB (4 MB) que el DIMM soporta para este Anexo");
						setPageComplete(false);
						archivoXML = null;
					} else {
						archivoXML = archivoSeleccionado;
						setErrorMessage(null);
						setPageComplete(true);
					}
				}
			}
		});
		btnBuscar.setText("Buscar...");
	}	
}
