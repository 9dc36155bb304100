/*
 * Wizard page that shows and edits one export client: identification type and number,
 * related-party flag, client type, business name, and the export payment and
 * preferential-tax-regime answers. Callers must run inicializarModeloValores and setModeloDatos
 * before createControl, because createControl builds the controls, binds them to both models and
 * then calls procesarModeloDatos. procesarModeloDatos selects the stored codes in the combos, sets
 * which controls are enabled, and registers one validation listener on the client, its payment and
 * its fiscal data. Two selection listeners keep the model codes and the visible fields in step
 * with the combos, and the reporting period decides which questions are shown or enabled.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.exportacion.valores.ModeloValoresClienteExportacion;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.ClienteExportacion;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.ComponenteFiscalidad;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PaginaCliente extends PaginaAsistente implements VistaModelo<ClienteExportacion>, VistaValoresPropios{
	private DataBindingContext m_bindingContext;
	/**
	 * Chooses how procesarModeloDatos enables the fiscal component: true for editing an existing
	 * client, false for a new one.
	 */
	private boolean editando;
	/**
	 * Supplies the combo lists; it is null until inicializarModeloValores runs, and
	 * initDataBindings reads it.
	 */
	private ModeloValoresClienteExportacion modeloValores;
	private ClienteExportacion modeloDatos;
	private ComboViewer cvTipoIdCliente;
	private Composite cParteRelacionada;
	/**
	 * Created in setModeloDatos from the client's payment data, so createControl fails with a
	 * NullPointerException if setModeloDatos has not run first.
	 */
	private ComponenteFiscalidad compFiscalidad;
	private Text txtIdCliente;
	private Button btnSi;
	private Button btnNo;
	private Button btnNoRegFis;
	private Button btnSiRegFis;
	private Text txtRazonSocial;
	private ComboViewer cvTipoDeCliente;
	private Label lblRazonSocial;
	private Label lblTipoDeCliente;
	private Combo cmbTipoCliente;
	/**
	 * Reporting period given to the constructor; it decides whether the regime question and the
	 * client-type fields apply.
	 */
	private Periodo periodo;
	private Composite compositePago;
	private Label lblesPagoA;
	private Composite compositeRegFis;
		
	public PaginaCliente(boolean editando, Periodo periodo) {
		super(PaginaCliente.class.getName(), "Detalle Exportación", "Especifique la información correspondiente");
		setDescription("Especifique la información correspondiente al Cliente");
		setTitle("Cliente");
		this.editando = editando;
		this.periodo = periodo;
	}

	/**
	 * Must run before createControl, since initDataBindings observes the lists held by this
	 * object.
	 */
	public void inicializarModeloValores(){
		modeloValores = new ModeloValoresClienteExportacion();
		modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(ClienteExportacion modeloDatos) {
		this.modeloDatos = modeloDatos;
		compFiscalidad = new ComponenteFiscalidad(this.modeloDatos.getPagoLocalExterior(), periodo);
	}

	/**
	 * Called at the end of createControl, once widgets and bindings exist, so selections and
	 * enabled states applied here are not overwritten by the initial binding sync.
	 */
	public void procesarModeloDatos() {

		String codigoIdentificacion = this.modeloDatos.getTipoIdentificacion();
		seleccionarIdentificacionEnComboEnModoEdicion(codigoIdentificacion);
		
		String tipoCliente = this.modeloDatos.getTipoProveedor();
		seleccionarTipoDeClienteEnComboModoEdicion(tipoCliente);
		
		compFiscalidad.inicializarViews();
		
		// Runs after the combo selections, so its enabled state is the one left on the regime
		// buttons when the page opens.
		habilitarRegimenFiscalPreferenteDesdeMarzo2015HastaAbril2016();
		
		compFiscalidad.determinarTipoRegimen();
		// Editing enables convention and withholding for foreign payment, while a new client goes
		// through the export-module variant.
		if (editando){
			compFiscalidad.habilitarConvenioYRetencionParaPagoExteriorModoEdicion(true);
		} else {
			compFiscalidad.habilitarPagoExteriorModuloDeExportaciones(true);
		}
		
		// One listener instance watches three objects, so a change in the client, its payment or
		// that payment's fiscal data triggers the same page validation.
		ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(modeloDatos, this);
		modeloDatos.addPropertyChangeListener(listener);
		modeloDatos.getPagoLocalExterior().addPropertyChangeListener(listener);
		modeloDatos.getPagoLocalExterior().getFiscalidad().addPropertyChangeListener(listener);
		
	}


	private void seleccionarTipoDeClienteEnComboModoEdicion(String tipoCliente) {
		ElementoNombreValor<String> tipoProveedor = this.modeloValores.obtenerClaseDeContribuyente(tipoCliente);
		AyudanteViewer.seleccionarElemento(cvTipoDeCliente, tipoProveedor);
	}

	/**
	 * A null code, as on a new client, hides the related-party row and disables both regime
	 * buttons, but the lookup and selection still run with null.
	 */
	private void seleccionarIdentificacionEnComboEnModoEdicion(
			String codigoIdentificacion) {
		if (codigoIdentificacion == null)  {
			cParteRelacionada.setVisible(false);
			btnSiRegFis.setEnabled(false);
			btnNoRegFis.setEnabled(false);
		}
		
		ElementoNombreValor<String> tipoIdentificacion = this.modeloValores.obtenerTipoIdentificacion(codigoIdentificacion);
		AyudanteViewer.seleccionarElemento(cvTipoIdCliente, tipoIdentificacion);
	}

	/**
	 * Both regime buttons get the same value: enabled only for a passport ("P") when the period is
	 * from March 2015 and up to April 2016, for example "P" in a period inside that range enables
	 * both, while "R" disables both whatever the period.
	 */
	private void habilitarRegimenFiscalPreferenteDesdeMarzo2015HastaAbril2016() {
		boolean esPasaporte = "P".equals(this.modeloDatos.getTipoIdentificacion());
		btnSiRegFis.setEnabled(esPasaporte && this.periodo.isPeriodoDeAnexoDesdeMarzo2015() && 
				this.periodo.isAnexoEnPeriodoHastaAbril2016());
		btnNoRegFis.setEnabled(esPasaporte && this.periodo.isPeriodoDeAnexoDesdeMarzo2015() && 
				this.periodo.isAnexoEnPeriodoHastaAbril2016());
	}	
	
	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	public void createControl(Composite parent) {
	
		// Layout is a two-column grid of label and control rows; the page reads and writes
		// modeloDatos, so the data model must be set before this is called.
		Composite container = new Composite(parent, SWT.NONE);

		setControl(container);
		container.setLayout(new GridLayout(2, false));
		
		Label lblTipoIdCliente = new Label(container, SWT.NONE);
		GridData gd_lblTipoIdCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoIdCliente.horizontalIndent = 3;
		lblTipoIdCliente.setLayoutData(gd_lblTipoIdCliente);
		lblTipoIdCliente.setText("Tipo Id. Cliente");
		
		cvTipoIdCliente = new ComboViewer(container, SWT.READ_ONLY);
		// The listener is attached before initDataBindings sets the combo's input.
		manejarSeleccionComboTipoIdProveedor();
		Combo comboTipoIdCliente = cvTipoIdCliente.getCombo();
		GridData gd_comboTipoIdCliente = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_comboTipoIdCliente.widthHint = 300;
		comboTipoIdCliente.setLayoutData(gd_comboTipoIdCliente);
		
		Label lblNIdentificacionCliente = new Label(container, SWT.NONE);
		GridData gd_lblNIdentificacionCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNIdentificacionCliente.horizontalIndent = 3;
		gd_lblNIdentificacionCliente.widthHint = 155;
		lblNIdentificacionCliente.setLayoutData(gd_lblNIdentificacionCliente);
		lblNIdentificacionCliente.setText("N° Identificación Cliente");
		
		txtIdCliente = new Text(container, SWT.BORDER);
		// Selecting all text on focus lets a typed identification replace the old one in full.
		txtIdCliente.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIdCliente.selectAll();
			}
		});
		// Input is capped at 13 characters.
		txtIdCliente.setTextLimit(13);
		GridData gd_txtIdCliente = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtIdCliente.widthHint = 100;
		txtIdCliente.setLayoutData(gd_txtIdCliente);
		
		cParteRelacionada = new Composite(container, SWT.NONE);
		// Spans both grid columns so its label and SI/NO pair form a full row.
		cParteRelacionada.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_cParteRelacionada = new GridLayout(2, false);
		gl_cParteRelacionada.marginWidth = 0;
		cParteRelacionada.setLayout(gl_cParteRelacionada);
		
		Label lblParteRelacionada = new Label(cParteRelacionada, SWT.NONE);
		GridData gd_lblParteRelacionada = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblParteRelacionada.widthHint = 270;
		lblParteRelacionada.setLayoutData(gd_lblParteRelacionada);
		lblParteRelacionada.setText("¿Es parte relacionada?");
		
		Composite composite = new Composite(cParteRelacionada, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		// SI and NO share a parent composite, so SWT treats them as one radio group; each is bound
		// to parteRelacionada in initDataBindings.
		btnSi = new Button(composite, SWT.RADIO);

		btnSi.setText("SI");
		
		btnNo = new Button(composite, SWT.RADIO);
		
		btnNo.setText("NO");
		
		// Client type and business name start hidden and are shown only by
		// mostrarTipoDeClienteYRazonSocialDesdeMayo2016.
		lblTipoDeCliente = new Label(container, SWT.NONE);
		lblTipoDeCliente.setVisible(false);
		lblTipoDeCliente.setText("Tipo de Cliente");
		
		cvTipoDeCliente = new ComboViewer(container, SWT.READ_ONLY);
		cmbTipoClienteSelectionChanged();
		cmbTipoCliente = cvTipoDeCliente.getCombo();
		cmbTipoCliente.setVisible(false);
		cmbTipoCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblRazonSocial = new Label(container, SWT.NONE);
		lblRazonSocial.setVisible(false);
		lblRazonSocial.setText("Razón Social");

		txtRazonSocial = new Text(container, SWT.BORDER);
		// Converts every insertion, typed or pasted, to upper case before it reaches the widget,
		// and so before the binding copies it to razonSocial.
		txtRazonSocial.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});
		txtRazonSocial.setVisible(false);
		txtRazonSocial.setTextLimit(500);
		txtRazonSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblInformacionPago = new Label(container, SWT.NONE);
		lblInformacionPago.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblInformacionPago.setText("Información de la Exportación");
		// Empty label fills the second column so the payment composite starts on a new row.
		new Label(container, SWT.NONE);
		
		compositePago = new Composite(container, SWT.NONE);
		GridData gd_compositePago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_compositePago.widthHint = 562;
		compositePago.setLayout(new GridLayout(2, false));
		compositePago.setLayoutData(gd_compositePago);
		
		final boolean esExportacion = true;
		// Builds the shared fiscal controls inside compositePago in export mode.
		compFiscalidad.crearComponenteFiscalidad(compositePago, esExportacion);
		
		lblesPagoA = new Label(container, SWT.NONE);
		GridData gd_lblesPagoA = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblesPagoA.widthHint = 300;
		lblesPagoA.setLayoutData(gd_lblesPagoA);
		lblesPagoA.setText("¿Exportación a paraíso fiscal, jurisdicción de menor\r\nimposición o régimen fiscal preferente?");
		
		compositeRegFis = new Composite(container, SWT.NONE);
		compositeRegFis.setLayout(new GridLayout(2, false));
		
		btnSiRegFis = new Button(compositeRegFis, SWT.RADIO);
		btnSiRegFis.setText("SI");
		
		btnNoRegFis = new Button(compositeRegFis, SWT.RADIO);
		btnNoRegFis.setText("NO");
		
		m_bindingContext = initDataBindings();
		
		// The fiscal component adds its bindings to the same context, so both sets of bindings
		// belong to m_bindingContext.
		compFiscalidad.initDataBindingsFiscaldiad(m_bindingContext, this.modeloDatos);
		
		// Runs last because it needs the widgets, the lookup lists and the bindings already in
		// place.
		procesarModeloDatos();
	}

	/**
	 * Copies the selected client type's value and name into tipoProveedor and
	 * descripcionTipoProveedor; an empty selection (null) leaves the model as it is.
	 */
	private void cmbTipoClienteSelectionChanged() {
		cvTipoDeCliente.addSelectionChangedListener(new ISelectionChangedListener() {
	        public void selectionChanged(SelectionChangedEvent event) {
	            ElementoNombreValor<String> claseContribuyente = 
	            		(ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
	            if(claseContribuyente != null){
	            	modeloDatos.setTipoProveedor(claseContribuyente.getValor());
	            	modeloDatos.setDescripcionTipoProveedor(claseContribuyente.getNombre());
	            }
	        }
	    });		
	}

	/**
	 * On each identification-type selection this enables or disables the related-party and regime
	 * controls, stores the code and its description, and shows or hides the client-type and
	 * business-name fields. An empty selection changes nothing.
	 */
	public void manejarSeleccionComboTipoIdProveedor() {
		cvTipoIdCliente.addSelectionChangedListener(new ISelectionChangedListener() {
	        public void selectionChanged(SelectionChangedEvent event) {
	            ElementoNombreValor<String> tipoID =
	            		(ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
	            if(tipoID != null){
	            	// Visibility of the related-party row is updated before the code is written to
	            	// the model.
	            	renderizarParteRelacionadaEnBaseAlPeriodo(tipoID);
	            	modeloDatos.setTipoIdentificacion(tipoID.getValor());
	            	modeloDatos.setDescripcionTipoIdentificacion(tipoID.getNombre());
	            	mostrarTipoDeClienteYRazonSocialDesdeMayo2016(tipoID);
	            }
	        }
	    });
	}

	/**
	 * Reads the period from the model root, which must be an Iva, or the cast throws
	 * ClassCastException; it does not use the periodo field.
	 */
	private void mostrarTipoDeClienteYRazonSocialDesdeMayo2016(
			ElementoNombreValor<String> tipoIdentificacion) {
		boolean esPasaporteYPeriodoDesdeMayo2016 = 
				"P".equals(tipoIdentificacion.getValor()) && 
				((Iva)this.modeloDatos.getRaizModelo()).periodo.isAnexoEnPeriodoDesdeMayo2016();
		lblRazonSocial.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		txtRazonSocial.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		lblTipoDeCliente.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		cmbTipoCliente.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		// When the fields are hidden their values are cleared. Blanking the text sends "" to
		// razonSocial through its binding, tipoProveedor becomes null and its description "", so a
		// client that switches from passport to RUC keeps no stale client type.
		if (!esPasaporteYPeriodoDesdeMayo2016){
			txtRazonSocial.setText("");
			modeloDatos.setTipoProveedor(null);
			modeloDatos.setDescripcionTipoProveedor("");
		}
	}

	/**
	 * For "R" the related-party row is shown and the regime buttons are disabled; for "P" in a
	 * March 2015 to April 2016 period the row is shown and both buttons are enabled; for any other
	 * code the row is hidden.
	 */
	private void renderizarParteRelacionadaEnBaseAlPeriodo(ElementoNombreValor<String> tipoID) {
		// The non-short-circuit | only combines two booleans here, so the result equals ||.
		boolean esRUCoPasaporte = "P".equals(tipoID.getValor()) | "R".equals(tipoID.getValor());
		boolean esPasaporte = "P".equals(tipoID.getValor());
		btnSiRegFis.setEnabled(esPasaporte && periodo.isAnexoEnPeriodoDesdeMarzo2015HastaAbril2016());
		btnNoRegFis.setEnabled(esPasaporte && periodo.isAnexoEnPeriodoDesdeMarzo2015HastaAbril2016());
		cParteRelacionada.setVisible( esRUCoPasaporte);
	}
	
	
	/**
	 * Needs txtIdCliente, btnSi, btnNo, the regime buttons, cvTipoDeCliente, txtRazonSocial,
	 * lblesPagoA and compositeRegFis already created, plus both models.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Labels are read from each list item's "etiqueta" property, as the content provider
		// learns of the items.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoIdCliente.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvTipoIdCliente.setContentProvider(listContentProvider);
		IObservableList tiposIdentificacionModeloValoresObserveList = 
				PojoProperties.list("tiposIdentificacionCliente").observe(this.modeloValores);
		cvTipoIdCliente.setInput(tiposIdentificacionModeloValoresObserveList);
		IObservableValue observeTextTxtIdProveedorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIdCliente);
		IObservableValue identificacionModeloDatosObserveValue = 
				BeanProperties.value("identificacion").observe(this.modeloDatos);
		// Two-way binding with default strategies: each Modify event writes the text to
		// identificacion, and model changes fill the field.
		bindingContext.bindValue(observeTextTxtIdProveedorObserveWidget, identificacionModeloDatosObserveValue, null, null);
		IObservableValue observeSelectionButtonObserveWidget = WidgetProperties.selection().observe(btnSi);
		IObservableValue parteRelacionadaModeloDatosObserveValue = 
				BeanProperties.value("parteRelacionada").observe(this.modeloDatos);
		// SI is bound directly to parteRelacionada, so a selected SI means true.
		bindingContext.bindValue(observeSelectionButtonObserveWidget, parteRelacionadaModeloDatosObserveValue, null, null);
		// btnNo
		IObservableValue observeSelectionBtnNoObserveWidget = WidgetProperties.selection().observe(btnNo);
		UpdateValueStrategy  strategyWidget = new UpdateValueStrategy();
		strategyWidget.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy  strategyModel = new UpdateValueStrategy();		
		strategyModel.setConverter(new BooleanNegativeConverter());
		// NO is bound to the same property through BooleanNegativeConverter in both directions.
		// Selecting NO gives true, which is stored as false, and the model's false then shows SI
		// unselected and NO selected.
		bindingContext.bindValue(observeSelectionBtnNoObserveWidget, parteRelacionadaModeloDatosObserveValue, strategyWidget, strategyModel);

		IObservableValue btnSiRegFisObserveSelectionObserveWidget = SWTObservables.observeSelection(btnSiRegFis);
		// Observes the nested path pagoLocalExterior.pagoRegimenFiscal on the client, so the
		// payment object must exist when the binding is made.
		IObservableValue modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue = BeansObservables.observeValue(modeloDatos, "pagoLocalExterior.pagoRegimenFiscal");
		bindingContext.bindValue(btnSiRegFisObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue, null, null);
		IObservableValue btnNoRegFisObserveSelectionObserveWidget = SWTObservables.observeSelection(btnNoRegFis);			
		UpdateValueStrategy strategyRegFisWidget = new UpdateValueStrategy();
		strategyRegFisWidget.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategyRegFisModel = new UpdateValueStrategy();
		strategyRegFisModel.setConverter(new BooleanNegativeConverter());
		// Mirrors the parte relacionada pair: SI holds the value as is and NO holds its negation,
		// so both radios stay consistent with one boolean.
		bindingContext.bindValue(btnNoRegFisObserveSelectionObserveWidget, 
				modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue, 
				strategyRegFisWidget, 
				strategyRegFisModel);		
		ObservableListContentProvider listContentProviderTipoDeCliente = new ObservableListContentProvider();
		IObservableMap observeMapTipoDeCliente = PojoObservables.observeMap(listContentProviderTipoDeCliente.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoDeCliente.setLabelProvider(new ObservableMapLabelProvider(observeMapTipoDeCliente));
		cvTipoDeCliente.setContentProvider(listContentProviderTipoDeCliente);
		// Client types come from the clasesDeContribuyente list, observed in the default realm.
		IObservableList modeloValoresClasesDeContribuyenteObserveList = PojoObservables.observeList(Realm.getDefault(), this.modeloValores, "clasesDeContribuyente");
		cvTipoDeCliente.setInput(modeloValoresClasesDeContribuyenteObserveList);
		IObservableValue txtRazonSocialObserveTextObserveWidget = SWTObservables.observeText(txtRazonSocial, SWT.Modify);
		// Business name is bound to razonSocial on each Modify event, so clearing the field in
		// mostrarTipoDeClienteYRazonSocialDesdeMayo2016 also clears the model.
		IObservableValue modeloDatosRazonSocialObserveValue = BeansObservables.observeValue(modeloDatos, "razonSocial");
		bindingContext.bindValue(txtRazonSocialObserveTextObserveWidget, modeloDatosRazonSocialObserveValue, null, null);
		IObservableValue lblesPagoAObserveVisibleObserveWidget = SWTObservables.observeVisible(lblesPagoA);
		// The period is observed as a plain POJO, so its value is read when the binding is made,
		// not tracked through change events.
		IObservableValue periodoAnexoEnPeriodoDesdeMarzo2015HastaAbril2016ObserveValue = PojoObservables.observeValue(periodo, "anexoEnPeriodoDesdeMarzo2015HastaAbril2016");
		// Shows the regime question only for periods from March 2015 up to April 2016.
		bindingContext.bindValue(lblesPagoAObserveVisibleObserveWidget, periodoAnexoEnPeriodoDesdeMarzo2015HastaAbril2016ObserveValue, null, null);
		IObservableValue compositeRegFisObserveVisibleObserveWidget = SWTObservables.observeVisible(compositeRegFis);
		// The radio composite uses the same period value, so it is visible exactly when its label
		// is.
		bindingContext.bindValue(compositeRegFisObserveVisibleObserveWidget, periodoAnexoEnPeriodoDesdeMarzo2015HastaAbril2016ObserveValue, null, null);
		return bindingContext;
	}
}
