/*
 * Offers two radio choices, Tipo 1 and Tipo 2, each followed by an indented italic label listing
 * who that type applies to. Picking one writes the matching TipoDeclaracion into the informant
 * data of the shared InformacionNuevoAnexo and marks the page complete. setModeloDatos must have
 * been called before the user clicks, since both handlers read modeloDatos.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class NuevoAnexoSeleccionTipo extends PaginaAsistente implements VistaModelo<InformacionNuevoAnexo> {
	private InformacionNuevoAnexo modeloDatos;
	
	public NuevoAnexoSeleccionTipo(){
		super("NuevoAnexoSeleccionTipo", "Validación de anexos", "Seleccione el tipo de usuario.");
	}

	@Override
	public void createControl(Composite parent) {
		Composite cTipos = new Composite(parent, SWT.NONE);
		
		setControl(cTipos);
		cTipos.setLayout(new GridLayout(1, false));
		
		// Radio buttons sharing cTipos are mutually exclusive in SWT, so after the first pick
		// exactly one type stays selected.
		Button btnTipoUno = new Button(cTipos, SWT.RADIO);
		btnTipoUno.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeloDatos.getDatosInformante().setTipoDeclaracion(TipoDeclaracion.TIPO1);
				// Completion is set true only here and in the Tipo 2 handler; nothing on this page
				// sets it back to false.
				setPageComplete(true);
			}
		});
		btnTipoUno.setText("Tipo 1");
		btnTipoUno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Label lblTipoUno = new Label(cTipos, SWT.WRAP);
		GridData gd_lblTipoUno = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The 16-pixel indent places the text under its radio button, and the 540-pixel width hint
		// bounds the line so SWT.WRAP breaks the long description.
		gd_lblTipoUno.horizontalIndent = 16;
		gd_lblTipoUno.widthHint = 540;
		lblTipoUno.setLayoutData(gd_lblTipoUno);
		lblTipoUno.setText("Contribuyentes Especiales, Sociedades, Personas Naturales obligadas a llevar contabilidad,"
						+ "  Personas Naturales  no obligadas a llevar contabilidad que superen los montos establecidos, Entidades del Sector Público,"
						+ " Autoimpresores, Emisores de comprobantes electrónicos,Agentes de Aduana y quienes solicitan devoluciones de IVA.");
		lblTipoUno.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		
		Button btnTipoDos = new Button(cTipos, SWT.RADIO);
		btnTipoDos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeloDatos.getDatosInformante().setTipoDeclaracion(TipoDeclaracion.TIPO2);
				setPageComplete(true);
			}
		});
		btnTipoDos.setText("Tipo 2");
		
		Label lblTipoDos = new Label(cTipos, SWT.WRAP);
		GridData gd_lblTipoDos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoDos.horizontalIndent = 16;
		gd_lblTipoDos.widthHint = 540;
		// Besides the same indent and width as Tipo 1, this label gets a fixed 43-pixel height for
		// its wrapped text.
		gd_lblTipoDos.heightHint = 43;
		lblTipoDos.setLayoutData(gd_lblTipoDos);
		lblTipoDos.setText("Instituciones Financieras, Emisoras de Tarjeta de Crédito y Administradoras de fideicomisos mercantiles,"
				+ " Fondos de inversión y Fondos complementarios.");
		lblTipoDos.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
	}
	
	@Override
	public void setModeloDatos(InformacionNuevoAnexo modeloDatos) {
		this.modeloDatos = modeloDatos;
		procesarModeloDatos();
	}
	
	@Override
	public void procesarModeloDatos() {}
}
