/*
 * Builds and drives the foreign-tax section of a purchase payment form: a read-only combo for the
 * foreign regime type, combos for the general-regime country, the tax-haven country and the
 * payment country, and an upper-casing text field for the regime denomination. Each combo's
 * selection listener writes the chosen code and name into modeloDatos.getFiscalidad() and clears
 * the fields that depend on it. The regime code then decides which dependent control is enabled
 * and which list in modeloValores is reloaded. The combos read those lists through the observables
 * set up in initDataBindingsFiscaldiad. crearComponenteFiscalidad must run before any other method
 * that touches widgets, because it creates every viewer and control those methods use.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores.ModeloValoresPagoLocal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * All viewer, combo and text fields stay null until crearComponenteFiscalidad runs, so the enable,
 * initialisation and binding methods fail if called before it.
 */
public class ComponenteFiscalidad {
	
	/**
	 * Payment record being edited; every selection listener writes its result into this record's
	 * fiscalidad object.
	 */
	private PagoLocalExterior modeloDatos;
	/**
	 * Supplies the option lists shown in the combos; the viewers observe its list properties, so
	 * reloading a list here is what repopulates a combo.
	 */
	private ModeloValoresPagoLocal modeloValores;
	private final Periodo periodo;
	/**
	 * Set only by inicializarViews from the stored regime code; a selection the user makes in the
	 * regime combo does not update this field.
	 */
	private ElementoNombreValor<String> tipoRegimenFiscal;
	
	private ComboViewer cvRegimenFiscalExterior;
	private Combo cmbTipoRegimenFiscal;
	
	private ComboViewer cvPaisRegimenGeneral;
	private Combo cmbPaisRegimenGeneral;
	
	private ComboViewer cvPaisParaisoFiscal;
	private Combo cmbPaisParaisoFiscal;
	
	private Text txtDenominacion;
	
	private ComboViewer cvPaises;
	private Combo cmbPaises;
	
	/**
	 * Derived by determinarTipoRegimen from tipoRegimenFiscal and read by the edit-mode enable
	 * logic; all three stay false until that method runs under the newer period.
	 */
	private boolean esPaisRegimenGeneral;
	private boolean esParaidoFiscal;
	private boolean esDenominacion;
	
	/**
	 * The value model is built from the period's declared date, given the period, and only then
	 * initialised, in that order.
	 */
	public ComponenteFiscalidad(PagoLocalExterior modeloDatos, Periodo periodo) {
		this.modeloDatos = modeloDatos;
		this.modeloValores = new ModeloValoresPagoLocal(periodo.getFechaDeclarada());
		this.modeloValores.inicializaPeriodo(periodo);
		this.modeloValores.inicializar();
		this.periodo = periodo;
	}
	
	/**
	 * Restores saved choices: each stored code is looked up in modeloValores and the matching
	 * element is selected in its combo. The general-regime and tax-haven country combos are
	 * restored only when isAnexoEnPeriodoDesdeMayo2016 holds. The viewers need their inputs from
	 * initDataBindingsFiscaldiad first, or there is nothing to select.
	 */
	public void inicializarViews() {
		String codigoPaisRegimenGeneral = modeloDatos.getFiscalidad().getPaisRegimenGeneral();
		String codigoPaisParaisoFiscal = modeloDatos.getFiscalidad().getPaisParaisoFiscal();
		String codigoPais = modeloDatos.getFiscalidad().getPaisPago();
		String codigoTpRegimenFiscal = modeloDatos.getFiscalidad().getTipoRegimenFiscalExterior();

		tipoRegimenFiscal = this.modeloValores.obtenerTipoRegimenFicalDelExterior(codigoTpRegimenFiscal);
		AyudanteViewer.seleccionarElemento(cvRegimenFiscalExterior, tipoRegimenFiscal);
		if(periodo.isAnexoEnPeriodoDesdeMayo2016()){
			ElementoNombreValor<String> paisRegimenGeneral = this.modeloValores.obtenerPaisRegimenGeneral(codigoPaisRegimenGeneral);
			AyudanteViewer.seleccionarElemento(cvPaisRegimenGeneral, paisRegimenGeneral);
			ElementoNombreValor<String> paisParaisoFiscal = this.modeloValores.obtenerPaisParaisoFiscal(codigoPaisParaisoFiscal);
			AyudanteViewer.seleccionarElemento(cvPaisParaisoFiscal, paisParaisoFiscal);
		}
	
		ElementoNombreValor<String> pais = this.modeloValores.obtenerPais(codigoPais);
		AyudanteViewer.seleccionarElemento(cvPaises, pais);	
	}
	
	/**
	 * Example: a stored regime code "02" sets only esParaidoFiscal to true. A null
	 * tipoRegimenFiscal leaves all three flags false. Outside the newer period the flags keep
	 * whatever values they already had.
	 */
	public void determinarTipoRegimen(){
		if(periodo.isAnexoEnPeriodoDesdeMayo2016()){
			esPaisRegimenGeneral = false;
			esParaidoFiscal = false;
			esDenominacion = false;
			if (tipoRegimenFiscal != null) {
				esPaisRegimenGeneral = "01".equals(tipoRegimenFiscal.getValor());
				esParaidoFiscal = "02".equals(tipoRegimenFiscal.getValor());
				esDenominacion = "03".equals(tipoRegimenFiscal.getValor());
			}
		}
	}
	
	/**
	 * Returns true only when isAnexoEnPeriodoDesdeMayo2016 is false.
	 */
	public boolean visualizarEnPantalla(){
		return !periodo.isAnexoEnPeriodoDesdeMayo2016();
	}
	
	/**
	 * Adds five label/control pairs to the container in a fixed order. The GridData objects assume
	 * the container uses a GridLayout, so the pairs fill its grid in that order. esExportacion
	 * changes only the last label's text and width.
	 */
	public void crearComponenteFiscalidad(Composite container, boolean esExportacion){
		
		Label lblTiposDeRegmen = new Label(container, SWT.NONE);
		GridData gd_lblTiposDeRegmen = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTiposDeRegmen.widthHint = 270;
		lblTiposDeRegmen.setLayoutData(gd_lblTiposDeRegmen);
		lblTiposDeRegmen.setText("Tipo de régimen fiscal del exterior");
		
		this.cvRegimenFiscalExterior = new ComboViewer(container, SWT.READ_ONLY);
		// The listener is attached before the viewer has a content provider or input; those are
		// supplied later by initDataBindingsFiscaldiad.
		manejarSeleccionCvTipoRegimenFiscalExterior();
		cmbTipoRegimenFiscal = cvRegimenFiscalExterior.getCombo();
		GridData gd_cmbTipoRegimenFiscal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbTipoRegimenFiscal.widthHint = 270;
		cmbTipoRegimenFiscal.setLayoutData(gd_cmbTipoRegimenFiscal);
		
		Label lblPaisRegimenGeneral = new Label(container, SWT.NONE);
		GridData gd_lblPaisRegimenGeneral = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPaisRegimenGeneral.widthHint = 270;
		lblPaisRegimenGeneral.setLayoutData(gd_lblPaisRegimenGeneral);
		lblPaisRegimenGeneral.setText("País al que se realiza el pago en régimen General");
		
		this.cvPaisRegimenGeneral = new ComboViewer(container, SWT.READ_ONLY);
		manejarSeleccionCvPaisRegimenGeneral();
		cmbPaisRegimenGeneral = cvPaisRegimenGeneral.getCombo();
		GridData gd_cmbPaisRegimenGeneral = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbPaisRegimenGeneral.widthHint = 175;
		cmbPaisRegimenGeneral.setLayoutData(gd_cmbPaisRegimenGeneral);
		
		Label lblPaisParaisoFiscal = new Label(container, SWT.NONE);
		GridData gd_lblPaisParaisoFiscal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPaisParaisoFiscal.widthHint = 250;
		lblPaisParaisoFiscal.setLayoutData(gd_lblPaisParaisoFiscal);
		lblPaisParaisoFiscal.setText("País al que se efectúa el pago Paraíso Fiscal");
		
		this.cvPaisParaisoFiscal = new ComboViewer(container, SWT.READ_ONLY);
		manejarSeleccionCvPaisParaisoFiscal();
		cmbPaisParaisoFiscal = cvPaisParaisoFiscal.getCombo();
		GridData gd_cmbPaisParaisoFiscal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbPaisParaisoFiscal.widthHint = 230;
		cmbPaisParaisoFiscal.setLayoutData(gd_cmbPaisParaisoFiscal);
		
		Label lblDenominacion = new Label(container, 32);
		lblDenominacion.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		lblDenominacion.setText("Denominación del régimen fiscal preferente \n o jurisdicción de menor imposición");
			
		txtDenominacion = new Text(container, SWT.BORDER);
		txtDenominacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDenominacion.selectAll();
			}
		});
		// Each inserted chunk, whether typed or pasted, is upper-cased before it enters the field,
		// so the bound model property also receives upper-case text.
		txtDenominacion.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});
		GridData gd_txtDenominacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtDenominacion.widthHint = 275;
		txtDenominacion.setLayoutData(gd_txtDenominacion);
		
		Label lblPasAlQue = new Label(container, SWT.NONE);
		GridData gd_lblPasAlQue = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPasAlQue.widthHint = 170;
		lblPasAlQue.setLayoutData(gd_lblPasAlQue);
		
		// Both branches override the width hint set just above. The GridData is already attached
		// to the label, so the value assigned here is the one used at layout time.
		if (esExportacion) {
			gd_lblPasAlQue.widthHint = 285;
			lblPasAlQue.setText("País de residencia o establecimiento permanente \na quien se efectúa la exportación o ingreso del exterior");
		} else {
			gd_lblPasAlQue.widthHint = 195;
			lblPasAlQue.setText("País al que se efectúa el pago");
		}
		
		cvPaises = new ComboViewer(container, SWT.READ_ONLY);
		// Unlike the other listeners, this one clears no other field. A null selection, such as
		// after the list is emptied, leaves the record unchanged.
		cvPaises.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent arg0) {
				ElementoNombreValor<String> pais = (ElementoNombreValor<String>)AyudanteSelectionChangedEvent.obtenerValorSeleccionado(arg0);					
				if (pais != null) {
					modeloDatos.getFiscalidad().setPaisPago(pais.getValor());
					modeloDatos.getFiscalidad().setDescripcionPaisPago(pais.getNombre());							
				}
			}

			
		});
		this.cmbPaises = cvPaises.getCombo();
		GridData gd_cmbPaises = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbPaises.widthHint = 170;
		cmbPaises.setLayoutData(gd_cmbPaises);
	}
	
	
	/**
	 * Picking a regime type stores its code and name and blanks both dependent countries and their
	 * descriptions, so a country chosen under an earlier type is not kept with the new one. Null
	 * selections are ignored. Enabling the controls comes last.
	 */
	private void manejarSeleccionCvTipoRegimenFiscalExterior(){
		cvRegimenFiscalExterior.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoRegimenFiscalExterior = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (tipoRegimenFiscalExterior != null) {
					modeloDatos.getFiscalidad().setTipoRegimenFiscalExterior(tipoRegimenFiscalExterior.getValor());
					modeloDatos.getFiscalidad().setDescripcionTipoRegimenFiscalExterior(tipoRegimenFiscalExterior.getNombre());					
					modeloDatos.getFiscalidad().setPaisRegimenGeneral(null);
					modeloDatos.getFiscalidad().setDescripcionPaisRegimenGeneral(null);
					modeloDatos.getFiscalidad().setPaisParaisoFiscal(null);
					modeloDatos.getFiscalidad().setDescripcionPaisParaisoFiscal(null);
					habilitarRegimenFiscalDelExterior(tipoRegimenFiscalExterior);
				}
			}
		});
	}
	
	/**
	 * Stores the chosen general-regime country's code and name. It also clears the payment country
	 * and refreshes the payment-country viewer, so any earlier payment choice has to be made
	 * again.
	 */
	private void manejarSeleccionCvPaisRegimenGeneral(){
		cvPaisRegimenGeneral.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> paisRegimenGeneral = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (paisRegimenGeneral != null) {
					modeloValores.encontrarPaisDelParaisoFiscal(paisRegimenGeneral.getValor());
					modeloDatos.getFiscalidad().setPaisRegimenGeneral(paisRegimenGeneral.getValor());
					modeloDatos.getFiscalidad().setDescripcionPaisRegimenGeneral(paisRegimenGeneral.getNombre());
					modeloDatos.getFiscalidad().setPaisPago(null);
					modeloDatos.getFiscalidad().setDescripcionPaisPago(null);
					cvPaises.refresh();
				}
			}
		});
	}
	
	/**
	 * Unlike the general-regime listener, the stored code is not the element's own value but the
	 * one obtenerParaisoFiscalDelPais returns for it. The description is still the element's name.
	 * The payment country is then cleared, and the payment viewer's current input is set again.
	 */
	private void manejarSeleccionCvPaisParaisoFiscal(){
		cvPaisParaisoFiscal.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> paisParaisoFiscal = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (paisParaisoFiscal != null) {
					modeloValores.encontrarPaisDelParaisoFiscal(paisParaisoFiscal.getValor());
					modeloDatos.getFiscalidad().setPaisParaisoFiscal(modeloValores.obtenerParaisoFiscalDelPais(paisParaisoFiscal.getValor()));
					modeloDatos.getFiscalidad().setDescripcionPaisParaisoFiscal(paisParaisoFiscal.getNombre());
					modeloDatos.getFiscalidad().setPaisPago(null);
					modeloDatos.getFiscalidad().setDescripcionPaisPago(null);
					cvPaises.setInput(cvPaises.getInput());
				}				
			}
		});
	}
	
	
	/**
	 * The dependent combos follow the regime type only under the newer period. Otherwise a
	 * selection just stores the type.
	 */
	private void habilitarRegimenFiscalDelExterior(ElementoNombreValor<String> tipoRegimenFiscalExterior){
		if (periodo.isAnexoEnPeriodoDesdeMayo2016()){
			habilitarFiscalidad(tipoRegimenFiscalExterior);
		}
	}
	
	/**
	 * Each helper acts only when its own code matches, and the codes are distinct, so at most one
	 * changes the controls. Example: "03" leaves the first two inert and lets the denomination
	 * helper enable the text and reload all countries. Any other code changes nothing.
	 */
	private void habilitarFiscalidad(ElementoNombreValor<String> tipoRegimenFiscalExterior) {
		boolean esRegimenGeneral = "01".equals(tipoRegimenFiscalExterior.getValor());
		habilitaControlesRegimenGeneral(esRegimenGeneral);
		
		boolean esParaisoFiscal = "02".equals(tipoRegimenFiscalExterior.getValor());
		habilitaControlesParaisoFiscal(esParaisoFiscal);

		boolean esDenominacionRegimenFiscal = "03".equals(tipoRegimenFiscalExterior.getValor());
		habilitaControlesDenominacion(esDenominacionRegimenFiscal);
	}
	
	/**
	 * Reloads the general-regime countries, empties and enables the payment combo, and empties and
	 * disables the tax-haven combo. It also blanks and disables the denomination. removeAll
	 * empties only the SWT widget; the viewer's input object is left as it is.
	 */
	private void habilitaControlesRegimenGeneral(boolean esRegimenGeneral){
		if (esRegimenGeneral) {
			modeloValores.cargarPaisesRegimenGeneral();
			cmbPaisRegimenGeneral.setEnabled(esRegimenGeneral);
			cvPaisRegimenGeneral.refresh();
			cmbPaises.removeAll();
			cmbPaises.setEnabled(esRegimenGeneral);
			cmbPaisParaisoFiscal.removeAll();
			cmbPaisParaisoFiscal.setEnabled(!esRegimenGeneral);
			txtDenominacion.setText("");
			txtDenominacion.setEnabled(!esRegimenGeneral);
		}
	}
	
	/**
	 * Mirrors the general-regime case. Tax havens are reloaded for the period's declared date,
	 * while the general-regime combo and the denomination are cleared and disabled.
	 */
	private void habilitaControlesParaisoFiscal(boolean esParaisoFiscal){
		if (esParaisoFiscal) {
			modeloValores.cargarParaisosFiscalesPorFechaDeclarada(periodo.getFechaDeclarada());
			cmbPaisParaisoFiscal.setEnabled(esParaisoFiscal);
			cvPaisParaisoFiscal.refresh();
			cmbPaises.removeAll();
			cmbPaises.setEnabled(esParaisoFiscal);
			cmbPaisRegimenGeneral.removeAll();
			cmbPaisRegimenGeneral.setEnabled(!esParaisoFiscal);
			txtDenominacion.setText("");
			txtDenominacion.setEnabled(!esParaisoFiscal);
		}
	}
	
	/**
	 * Here the full country list is reloaded and cvPaises refreshed, so the payment combo is
	 * filled again. Both country-specific combos are emptied and disabled.
	 */
	private void habilitaControlesDenominacion(boolean esDenominacionRegimenFiscal){
		if (esDenominacionRegimenFiscal) {
			txtDenominacion.setEnabled(esDenominacionRegimenFiscal);
			cmbPaises.removeAll();
			modeloValores.cargarPaises();
			cmbPaises.setEnabled(esDenominacionRegimenFiscal);
			cvPaises.refresh();
			cmbPaisRegimenGeneral.removeAll();
			cmbPaisRegimenGeneral.setEnabled(!esDenominacionRegimenFiscal);
			cmbPaisParaisoFiscal.removeAll();
			cmbPaisParaisoFiscal.setEnabled(!esDenominacionRegimenFiscal);
		}
	}
	

	
	/**
	 * Newer period with a non-resident payment: each dependent control follows its flag, and the
	 * payment combo is enabled if any flag is set. Newer period otherwise: the regime combo is
	 * also tied to the flags. Older periods disable all but the payment combo, which follows
	 * esPagoANoResidente. Example: newer period, non-resident, flags from code "01":
	 * general-regime and payment combos are on, tax haven and denomination off. Call
	 * determinarTipoRegimen first or the flags may be stale.
	 */
	public void habilitarConvenioYRetencionParaPagoExteriorModoEdicion(boolean esPagoANoResidente){
		// Every branch below sets cmbPaises again, so only this block's effect on the regime-type
		// combo can survive.
		if (periodo.isPeriodoDesdeEnero2013()) {
			cmbPaises.setEnabled(esPagoANoResidente);
			cmbTipoRegimenFiscal.setEnabled(esPagoANoResidente);
		}
		if (periodo.isAnexoEnPeriodoDesdeMayo2016() && esPagoANoResidente){	
			cmbPaisRegimenGeneral.setEnabled(esPaisRegimenGeneral);
			cmbPaisParaisoFiscal.setEnabled(esParaidoFiscal);
			txtDenominacion.setEnabled(esDenominacion);	
			cmbPaises.setEnabled(esPaisRegimenGeneral || esParaidoFiscal || esDenominacion);
		}else{
			if (periodo.isAnexoEnPeriodoDesdeMayo2016()){
				cmbTipoRegimenFiscal.setEnabled(esPaisRegimenGeneral || esParaidoFiscal || esDenominacion);
				cmbPaisRegimenGeneral.setEnabled(esPaisRegimenGeneral);
				cmbPaisParaisoFiscal.setEnabled(esParaidoFiscal);
				txtDenominacion.setEnabled(esDenominacion);
				cmbPaises.setEnabled(esPagoANoResidente || esPaisRegimenGeneral || esParaidoFiscal || esDenominacion);
			} else {
				cmbTipoRegimenFiscal.setEnabled(false);
				cmbPaisRegimenGeneral.setEnabled(false);
				cmbPaisParaisoFiscal.setEnabled(false);
				txtDenominacion.setEnabled(false);
				cmbPaises.setEnabled(esPagoANoResidente);
			}
		}
	}
	
	/**
	 * The regime combo is disabled here, but under the newer period the called method re-enables
	 * it whenever esPagoANoResidente is true.
	 */
	public void habilitarPagoExteriorModuloDeExportaciones(boolean esPagoANoResidente){
		cmbTipoRegimenFiscal.setEnabled(false);
		habilitarPagoExteriorLuegoDeLaSeleccionDelTipoDePago(esPagoANoResidente);
	}
	
	/**
	 * Resets the section after the payment type changes. Under the newer period, modeloValores'
	 * lists and the record are cleared (limpiarDatos gets true for resident payments) and every
	 * combo is emptied. Only the regime-type and payment combos can end up enabled, and only for
	 * non-resident payments. In older periods, the record and payment list are cleared only for
	 * resident payments.
	 */
	public void habilitarPagoExteriorLuegoDeLaSeleccionDelTipoDePago(boolean esPagoANoResidente){
		cmbPaisRegimenGeneral.setEnabled(false);
		cmbPaisParaisoFiscal.setEnabled(false);
		txtDenominacion.setEnabled(false);
		if (periodo.isAnexoEnPeriodoDesdeMayo2016()) {
			modeloValores.limpiarElementosDeMapas();
			modeloDatos.limpiarDatos(periodo, !esPagoANoResidente);
			cmbTipoRegimenFiscal.removeAll();
			cmbTipoRegimenFiscal.setEnabled(esPagoANoResidente);
			cvRegimenFiscalExterior.refresh();
			cmbPaisParaisoFiscal.removeAll();
			cmbPaisParaisoFiscal.setEnabled(false);
			cvPaisParaisoFiscal.refresh();
			if (!esPagoANoResidente) {
				modeloDatos.limpiarDatos(periodo, !esPagoANoResidente);
				cmbPaisRegimenGeneral.removeAll();
				cmbPaisRegimenGeneral.setEnabled(esPagoANoResidente);
				cvPaisRegimenGeneral.refresh();
				cmbPaisParaisoFiscal.removeAll();
				cmbPaisParaisoFiscal.setEnabled(esPagoANoResidente);
				cvPaisParaisoFiscal.refresh();
				// Once initDataBindingsDenominacion has run, blanking the text also blanks
				// denominacionRegimen through the Modify-based binding.
				txtDenominacion.setText("");
			}else{
				cmbPaisParaisoFiscal.removeAll();
				cmbPaisParaisoFiscal.setEnabled(false);
				cvPaisParaisoFiscal.refresh();
			}
			cmbPaises.removeAll();
			cmbPaises.setEnabled(esPagoANoResidente);
		} else {
			if (!esPagoANoResidente) {
				modeloDatos.limpiarDatos(periodo, !esPagoANoResidente); 
				cmbPaises.removeAll();
				cvPaises.refresh();
			}		
			cmbPaises.setEnabled(esPagoANoResidente);
		}
	}

	
	/**
	 * Enlaza los combos de fiscalidad con las listas del modelo de valores
	 * y luego el binding de fiscalidad -> denominacionRegimen.
	 */
	public DataBindingContext initDataBindingsFiscaldiad(DataBindingContext bindingContext, ObjetoModelo modelo) {		
		
		// Provider y Elementos de la col paises.
		ObservableListContentProvider contenidoPaises = new ObservableListContentProvider();
		// Each of the four viewers gets the same setup. Labels come from the "etiqueta" property
		// of the elements the content provider has seen, and the input is an observable over one
		// list property of modeloValores. The combos show whatever those lists contain.
		IObservableMap etiquetasPaises = PojoObservables.observeMap(contenidoPaises.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvPaises.setLabelProvider(new ObservableMapLabelProvider(etiquetasPaises));
		cvPaises.setContentProvider(contenidoPaises);

		IObservableList paisesModeloValoresObserveList = PojoProperties.list("paises").observe(modeloValores);		
		cvPaises.setInput(paisesModeloValoresObserveList);	
		
		ObservableListContentProvider contenidoRegimenFiscal = new ObservableListContentProvider();
		IObservableMap etiquetasRegimenFiscal = PojoObservables.observeMap(contenidoRegimenFiscal.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvRegimenFiscalExterior.setLabelProvider(new ObservableMapLabelProvider(etiquetasRegimenFiscal));
		cvRegimenFiscalExterior.setContentProvider(contenidoRegimenFiscal);
		
		// These three inputs use the default Realm, so a default Realm must exist on the calling
		// thread when this runs.
		IObservableList modeloValoresTiposRegimenFiscalDelExteriorObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "tiposRegimenFiscalDelExterior");
		cvRegimenFiscalExterior.setInput(modeloValoresTiposRegimenFiscalDelExteriorObserveList);
		
		ObservableListContentProvider contenidoParaisosFiscales = new ObservableListContentProvider();
		IObservableMap etiquetasParaisosFiscales = PojoObservables.observeMap(contenidoParaisosFiscales.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvPaisParaisoFiscal.setLabelProvider(new ObservableMapLabelProvider(etiquetasParaisosFiscales));
		cvPaisParaisoFiscal.setContentProvider(contenidoParaisosFiscales);
		
		IObservableList modeloValoresParaisosFiscalesObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "paraisosFiscales");
		cvPaisParaisoFiscal.setInput(modeloValoresParaisosFiscalesObserveList);

		ObservableListContentProvider contenidoPaisesRegimenGeneral = new ObservableListContentProvider();
		IObservableMap etiquetasPaisesRegimenGeneral = PojoObservables.observeMap(contenidoPaisesRegimenGeneral.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvPaisRegimenGeneral.setLabelProvider(new ObservableMapLabelProvider(etiquetasPaisesRegimenGeneral));
		cvPaisRegimenGeneral.setContentProvider(contenidoPaisesRegimenGeneral);
		
		IObservableList modeloValoresPaisesRegimenGeneralObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "paisesRegimenGeneral");
		cvPaisRegimenGeneral.setInput(modeloValoresPaisesRegimenGeneralObserveList);
		
		// Only the denomination binding is registered in bindingContext; the combo setup above
		// adds nothing to it.
		bindingContext = initDataBindingsDenominacion(bindingContext, modelo);
		return bindingContext;
	}	
	
	/** Binding de fiscalidad -> denominacionRegimen. */
	public DataBindingContext initDataBindingsDenominacion(DataBindingContext bindingContext, ObjetoModelo modelo) {
		// Both update strategies are null, so the defaults apply in both directions: each edit
		// writes pagoLocalExterior.fiscalidad.denominacionRegimen on modelo, and changes to that
		// bean path show up in the field.
		IObservableValue txtDenominacionObserveTextObserveWidget = SWTObservables.observeText(txtDenominacion, SWT.Modify);
		IObservableValue modeloDatosPagoLocalExteriorfiscalidaddenominacionRegimenObserveValue = BeansObservables
				.observeValue(modelo, "pagoLocalExterior.fiscalidad.denominacionRegimen");
		bindingContext.bindValue(txtDenominacionObserveTextObserveWidget, modeloDatosPagoLocalExteriorfiscalidaddenominacionRegimenObserveValue, null, null);
		return bindingContext;
	}
}
