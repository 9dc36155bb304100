/*
 * A wizard page where the user picks an annex XML file made by another system so that it can be
 * validated. The Buscar button opens a native file dialog filtered to *.xml and shows the returned
 * path in a read-only text box. If that path exists, the file is stored and the page is marked
 * complete. Otherwise an error message is shown and the page stays incomplete. The wizard reads
 * the chosen file through getArchivoXML.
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

/**
 * 
 * Esta clase define una página del asistente de Anexo Transaccional que
 * permite que el usuario busque un archivo XML correspondiente a un anexo
 * generado mediante otro sistema informático, para su validación.
 * 
 */
public class ValidarAnexoPaginaBusqueda extends PaginaAsistente {
	/**
	 * Shows the path last returned by the dialog, including a path that does not exist; it is
	 * cleared when the dialog is cancelled.
	 */
	private Text txtRutaArchivo;
	/**
	 * Null until the user picks a path that exists, and reset to null when a later pick does not
	 * exist; a cancelled dialog leaves it unchanged.
	 */
	private File archivoXML;
	
	/**
	 * 
	 * Crea una nueva instancia de la página.
	 * 
	 */
	public ValidarAnexoPaginaBusqueda() {
		super("ImportarAnexoPaginaBusqueda", "Anexo Transaccional", "Seleccione un archivo para validar.");
	}

	/**
	 * Returns null if no existing file has been chosen yet.
	 */
	public File getArchivoXML() {
		return archivoXML;
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		// Two columns: the description spans both; the heading label is paired with an empty
		// filler label so the text box and the button share the next row.
		container.setLayout(new GridLayout(2, false));
		
		Label lblNewLabel = new Label(container, SWT.WRAP);
		GridData gd_lblNewLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		// The width hint gives the wrapping label a fixed width to wrap against, so the long text
		// breaks into lines.
		gd_lblNewLabel.widthHint = 560;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		lblNewLabel.setText("Este asistente permite verificar que un archivo XML correspondiente al anexo, generado por otro sistema informático diferente al DIMM, sea válido y cumpla las especificaciones definidas por el SRI.\r\n\r\nSi utiliza el DIMM para generar el archivo del anexo, no es necesario utilizar este asistente.");
		
		Label lblArchivoXmlDe = new Label(container, SWT.NONE);
		GridData gd_lblArchivoXmlDe = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblArchivoXmlDe.verticalIndent = 15;
		lblArchivoXmlDe.setLayoutData(gd_lblArchivoXmlDe);
		lblArchivoXmlDe.setText("Archivo XML del Anexo:");
		new Label(container, SWT.NONE);
		
		txtRutaArchivo = new Text(container, SWT.BORDER);
		txtRutaArchivo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Not editable, so the path can only come from the dialog, which keeps it in step with
		// archivoXML.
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
				// FileDialog.open returns null when the user cancels.
				String rutaArchivo = dialogoBuscarXML.open();

				// A cancel or empty path clears the box and blocks the page but does not clear an
				// earlier error message.
				if (StringUtil.isNullOrEmpty(rutaArchivo)) {
					txtRutaArchivo.setText("");
					setPageComplete(false);
					return;
				}

				File archivoSeleccionado = new File(rutaArchivo);
				txtRutaArchivo.setText(rutaArchivo);

				// Only existence is checked here; the file's content is not read on this page.
				if (archivoSeleccionado.exists()) {
					archivoXML = archivoSeleccionado;
					setErrorMessage(null);
					setPageComplete(true);
				} else {
					setErrorMessage("El archivo especificado no existe.");
					archivoXML = null;
					setPageComplete(false);
				}
			}
		});
		btnBuscar.setText("Buscar...");
	}
}
