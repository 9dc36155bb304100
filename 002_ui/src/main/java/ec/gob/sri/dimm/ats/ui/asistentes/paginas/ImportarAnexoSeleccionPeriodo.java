/*
 * Wizard page in which the user picks, with radio buttons, what kind of file to import, and the
 * choice is stored as a TipoSeleccionado. Each button's listener writes its own constant into tipo
 * and marks the page complete, and callers read the choice through getTipo. The esImportacion
 * flag, fixed in the constructor, decides which buttons are shown: when true only the first option
 * is visible, otherwise only the other six are. For example, with esImportacion false, clicking
 * the Excel button sets tipo to EXCEL and completes the page.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ImportarAnexoSeleccionPeriodo extends PaginaAsistente {

	/**
	 * Seven choices: one for a file generated from a spreadsheet and six for XML formats, each
	 * matched by exactly one radio button below.
	 */
	public enum TipoSeleccionado {
		EXCEL,  
		ARCHIVO_VIGENTE_HASTA_DIC_2007, 
		ARCHIVO_VIGENTE_DESDE_ENE_2008_A_DIC_2012, 
		ARCHIVO_VIGENTE_DESDE_ENE_2013_A_FEB_2015,
		ARCHIVO_VIGENTE_DESDE_MAR_2015_A_ABR_2016,
		ARCHIVO_VIGENTE_DESDE_MAY_2016_A_MAY_2020,
		ARCHIVO_ACTUAL_DESDE_JUN_2020};

	/**
	 * Stays null until a radio button is clicked, so getTipo returns null before any choice.
	 */
	private TipoSeleccionado tipo; 
	
	/**
	 * True shows only the first option; false shows the remaining six.
	 */
	private boolean esImportacion;

	/**
	 * @return the tipo
	 */
	public TipoSeleccionado getTipo() {
		return tipo;
	}

	/**
	 * Create the wizard.
	 */
	public ImportarAnexoSeleccionPeriodo(boolean esImportacion) {
		super("NuevoAnexoVersionBase", "Anexo Transaccional", "Seleccione una opción para continuar.");
		this.esImportacion = esImportacion;
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		setControl(container);
		
		// Ties the container to a context help entry; PlatformUI.getWorkbench needs a running
		// workbench.
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(container,"ec.gov.sri.dimm.at.ayuda.importarAt");
				
		// All radio buttons share this container, so SWT treats them as one group and only one
		// stays selected.
		Button rbtActual = new Button(container, SWT.RADIO);		
		GridData gd_rbtActual = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_rbtActual.widthHint = 550;
		rbtActual.setLayoutData(gd_rbtActual);
		rbtActual.setText("*.XML");
		// Shown only when esImportacion is true, the reverse of every other button on the page.
		rbtActual.setVisible(esImportacion);
		rbtActual.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = TipoSeleccionado.ARCHIVO_ACTUAL_DESDE_JUN_2020;
				setPageComplete(true);
			}
		});
		
		Button rbtHastaMay2020 = new Button(container, SWT.RADIO);		
		rbtHastaMay2020.setText("*.XML (Archivo tipo xml vigente hasta Mayo 2020)");
		rbtHastaMay2020.setVisible(!esImportacion);
		rbtHastaMay2020.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = TipoSeleccionado.ARCHIVO_VIGENTE_DESDE_MAY_2016_A_MAY_2020;
				setPageComplete(true);
			}
		});
		
		Button rbtHastaAbr2016 = new Button(container, SWT.RADIO);
		
		rbtHastaAbr2016.setText("*.XML (Archivo tipo xml vigente hasta Abril 2016)");
		rbtHastaAbr2016.setVisible(!esImportacion);
		
		rbtHastaAbr2016.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = TipoSeleccionado.ARCHIVO_VIGENTE_DESDE_MAR_2015_A_ABR_2016;
				setPageComplete(true);
			}
		});

		Button rbtAntiguo2015 = new Button(container, SWT.RADIO);
		rbtAntiguo2015.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = TipoSeleccionado.ARCHIVO_VIGENTE_DESDE_ENE_2013_A_FEB_2015;
				setPageComplete(true);
			}
		});
		rbtAntiguo2015.setText("*.XML (Archivo tipo xml vigente hasta Febrero/2015)");
		rbtAntiguo2015.setVisible(!esImportacion);

		Button rbtAntiguo2012 = new Button(container, SWT.RADIO);
		rbtAntiguo2012.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = TipoSeleccionado.ARCHIVO_VIGENTE_DESDE_ENE_2008_A_DIC_2012;
				setPageComplete(true);
			}
		});
		rbtAntiguo2012.setText("*.XML (Archivo tipo xml vigente hasta Diciembre/2012)");
		rbtAntiguo2012.setVisible(!esImportacion);

		Button rbtAntiguo2007 = new Button(container, SWT.RADIO);

		GridData gd_rbtAntiguo2007 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Only this button and the first one get a width hint; the others use their default size
		// in the single-column GridLayout.
		gd_rbtAntiguo2007.widthHint = 400;

		rbtAntiguo2007.setLayoutData(gd_rbtAntiguo2007);
		rbtAntiguo2007.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = TipoSeleccionado.ARCHIVO_VIGENTE_HASTA_DIC_2007;
				setPageComplete(true);
			}
		});
		rbtAntiguo2007.setText("*.XML (Archivo tipo xml vigente hasta Diciembre/2007)");
		rbtAntiguo2007.setVisible(!esImportacion);
		
		Button rbtExcel = new Button(container, SWT.RADIO);
		rbtExcel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = TipoSeleccionado.EXCEL;
				setPageComplete(true);
			}
		});
		rbtExcel.setText("*.XML (Archivo generado desde excel)");
		rbtExcel.setVisible(!esImportacion);
	}	
}
