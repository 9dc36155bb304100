/*
 * A wizard page for entering a supplier (Proveedor). It has an identification-type combo, the
 * identification number, and a related-party group holding the SI/NO radios, a supplier-type combo
 * and a business-name field. Two calls must come before createControl: inicializarModeloValores to
 * fill the option lists, and setModeloDatos to supply the record. createControl builds the
 * widgets, binds them to the record and the option lists, and then runs procesarModeloDatos to
 * select the stored codes. Changing the identification type writes to the shared record and,
 * depending on the reporting period and whether the code is "P", shows, hides or clears the
 * related-party widgets.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores.ModeloValoresProveedor;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Proveedor;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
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
import org.eclipse.jface.viewers.StructuredSelection;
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

/**
 * Acts both as a wizard page and as the view that receives the Proveedor being edited.
 */
public class PaginaProveedor extends PaginaAsistente implements
		VistaModelo<Proveedor>, VistaValoresPropios {

	/**
	 * Keeps the context returned by initDataBindings; it holds every binding created for this
	 * page.
	 */
	private DataBindingContext m_bindingContext;

	private boolean editando;
	private Text txtIdProveedor;

	private ModeloValoresProveedor modeloValores;
	private Proveedor modeloDatos;
	private ComboViewer cvTipoIdProveedor;
	private ComboViewer cvTipoProveedor;
	private Composite cParteRelacionada;
	private Button btnSi;
	private Button btnNo;
	/**
	 * Final because the period decides widget visibility, both in the listeners and in the
	 * bindings built at construction of the controls.
	 */
	private final Periodo periodo;
	private Combo cmbTipoProveedor;
	private Composite compositeParteRelacionada;
	private Label lblTipoDeProveedor;
	private Label lblRazonSocial;
	private Text txtRazonSocial;

	public PaginaProveedor(boolean editando, Periodo periodo) {
		// The page name is the class name.
		super(PaginaProveedor.class.getName(), "Detalle Exportaci\u00f3n",
				"Especifique la informaci\u00f3n correspondiente");
		this.periodo = periodo;
		// These calls run after super, so they replace the title and description passed to it.
		setDescription("Especifique la informaci\u00f3n correspondiente al Proveedor");
		setTitle("Proveedor");
		this.editando = editando;
	}

	/**
	 * Must be called before createControl, because initDataBindings observes the
	 * tiposIdentificacion and tiposProveedor lists of this object.
	 */
	public void inicializarModeloValores() {
		modeloValores = new ModeloValoresProveedor();
		modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(Proveedor modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	public void procesarModeloDatos() {
		// Needs modeloDatos, modeloValores and the created controls, so createControl calls it
		// last. Each call registers another validation listener on the record.
		String codigoIdentificacion = modeloDatos.getTipoIdentificacion();
		// Tipo de Identificacion
		ElementoNombreValor<String> tipoIdentificacion = modeloValores
				.obtenerTipoIdentificacion(codigoIdentificacion);
		// Selects the entry whose code matches the stored one, so the combo shows the record's
		// current type.
		AyudanteViewer.seleccionarElemento(cvTipoIdProveedor,
				tipoIdentificacion);

		cargarInformacionDeTipoDeProveedor(codigoIdentificacion);

		ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(
				modeloDatos, this);
		modeloDatos.addPropertyChangeListener(listener);
	}

	/**
	 * && binds tighter than ||. So the supplier type is selected for a "P" code in the January
	 * 2013 to February 2015 range, or for any code from March 2015 on. Example: a 2014 period with
	 * code "R" makes both parts false, and the related-party group is hidden.
	 */
	private void cargarInformacionDeTipoDeProveedor(String codigoIdentificacion) {
		if (periodo.isPeridoDeAnexoDesdeEnero2013aFebrero2015()
				&& "P".equals(codigoIdentificacion)
				|| periodo.isPeriodoDeAnexoDesdeMarzo2015()) {
			String codigoTipoProv = modeloDatos.getTipoProveedor();
			ElementoNombreValor<String> tipoProv = modeloValores
					.obtenerTipoProveedor(codigoTipoProv);
			AyudanteViewer.seleccionarElemento(cvTipoProveedor, tipoProv);
		} else {
			// Hiding here overrides the visibility the period binding set during initDataBindings.
			cParteRelacionada.setVisible(false);
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		// Two columns: each row is a label followed by its input.
		container.setLayout(new GridLayout(2, false));

		Label lblTipoIdProveedor = new Label(container, SWT.NONE);
		GridData gd_lblTipoIdProveedor = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_lblTipoIdProveedor.horizontalIndent = 3;
		lblTipoIdProveedor.setLayoutData(gd_lblTipoIdProveedor);
		lblTipoIdProveedor.setText("Tipo Id. Proveedor");

		cvTipoIdProveedor = new ComboViewer(container, SWT.READ_ONLY);
		// The listener is attached right after the viewer exists, before its content and label
		// providers are set in initDataBindings.
		manejarSeleccionComboTipoIdProveedor();
		Combo combo_1 = cvTipoIdProveedor.getCombo();
		GridData gd_combo_1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_combo_1.widthHint = 300;
		combo_1.setLayoutData(gd_combo_1);

		Label lblNIdentificacionProveedor = new Label(container, SWT.NONE);
		GridData gd_lblNIdentificacionProveedor = new GridData(SWT.RIGHT,
				SWT.CENTER, false, false, 1, 1);
		gd_lblNIdentificacionProveedor.horizontalIndent = 3;
		gd_lblNIdentificacionProveedor.widthHint = 155;
		lblNIdentificacionProveedor.setLayoutData(gd_lblNIdentificacionProveedor);
		lblNIdentificacionProveedor.setText("N\u00B0 Identificaci\u00F3n Proveedor");

		txtIdProveedor = new Text(container, SWT.BORDER);
		txtIdProveedor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting everything on focus lets a typed value replace the old one instead of
				// being appended to it.
				txtIdProveedor.selectAll();
			}
		});
		// At most 13 characters can be entered.
		txtIdProveedor.setTextLimit(13);
		GridData gd_txtIdProveedor = new GridData(SWT.LEFT, SWT.CENTER, true,
				false, 1, 1);
		gd_txtIdProveedor.widthHint = 100;
		txtIdProveedor.setLayoutData(gd_txtIdProveedor);

		// Spans both columns so the related-party widgets lay out in a nested two-column grid of
		// their own.
		cParteRelacionada = new Composite(container, SWT.NONE);
		GridData gd_cParteRelacionada = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 2, 1);
		gd_cParteRelacionada.heightHint = 93;
		cParteRelacionada.setLayoutData(gd_cParteRelacionada);
		GridLayout gl_cParteRelacionada = new GridLayout(2, false);
		// Zero margin keeps the nested labels aligned with the outer labels.
		gl_cParteRelacionada.marginWidth = 0;
		cParteRelacionada.setLayout(gl_cParteRelacionada);

		Label lblEsParteRelacionada = new Label(cParteRelacionada, SWT.NONE);
		lblEsParteRelacionada.setText("Es parte relacionada");

		compositeParteRelacionada = new Composite(cParteRelacionada, SWT.NONE);
		compositeParteRelacionada.setLayout(new GridLayout(2, false));

		btnSi = new Button(compositeParteRelacionada, SWT.RADIO);
		btnSi.setText("SI");

		btnNo = new Button(compositeParteRelacionada, SWT.RADIO);
		btnNo.setText("NO");

		lblTipoDeProveedor = new Label(cParteRelacionada, SWT.NONE);
		GridData gd_lblTipoDeProveedor = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_lblTipoDeProveedor.widthHint = 157;
		lblTipoDeProveedor.setLayoutData(gd_lblTipoDeProveedor);
		lblTipoDeProveedor.setText("Tipo de Proveedor");

		cvTipoProveedor = new ComboViewer(cParteRelacionada, SWT.READ_ONLY);
		// Copies both the code and the display name of the chosen supplier type into the record. A
		// null result is ignored, so clearing the selection in the render methods writes nothing
		// here.
		cvTipoProveedor.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoProveedor = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				if (tipoProveedor != null) {
					modeloDatos.setTipoProveedor(tipoProveedor.getValor());
					modeloDatos.setDescripcionTipoProveedor(tipoProveedor
							.getNombre());
				}
			}
		});
		cmbTipoProveedor = cvTipoProveedor.getCombo();
		GridData gd_cmbTipoProveedor = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_cmbTipoProveedor.widthHint = 200;
		cmbTipoProveedor.setLayoutData(gd_cmbTipoProveedor);

		lblRazonSocial = new Label(cParteRelacionada, SWT.NONE);
		GridData gd_lblRazonSocial = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_lblRazonSocial.heightHint = 26;
		lblRazonSocial.setLayoutData(gd_lblRazonSocial);
		lblRazonSocial.setText("Raz\u00F3n Social");

		txtRazonSocial = new Text(cParteRelacionada, SWT.BORDER);
		// At most 500 characters can be entered.
		txtRazonSocial.setTextLimit(500);
		txtRazonSocial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtRazonSocial.selectAll();
			}
		});
		txtRazonSocial.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Each inserted piece of text, whether typed or pasted, is upper-cased before the
				// widget accepts it.
				e.text = e.text.toUpperCase();
			}
		});
		GridData gd_txtRazonSocial = new GridData(SWT.LEFT, SWT.CENTER, true,
				false, 1, 1);
		gd_txtRazonSocial.widthHint = 220;
		txtRazonSocial.setLayoutData(gd_txtRazonSocial);
		// Bindings must exist before procesarModeloDatos, so that the selections it makes appear
		// in widgets that are already wired to the record.
		m_bindingContext = initDataBindings();
		procesarModeloDatos();
	}

	/**
	 * Public, but meant to be called once from createControl on the new viewer. Each call adds
	 * another listener.
	 */
	public void manejarSeleccionComboTipoIdProveedor() {
		cvTipoIdProveedor
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						ElementoNombreValor<String> tipoID = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
								.obtenerValorSeleccionado(event);
						if (tipoID != null) {
							// Visibility is adjusted before the record receives the new
							// identification type and description.
							renderizarParteRelacionadaEnBaseAlPeriodo(tipoID);
							modeloDatos.setTipoIdentificacion(tipoID.getValor());
							modeloDatos.setDescripcionTipoIdentificacion(tipoID.getNombre());
						}
					}
				});
	}

	/**
	 * Each of the three steps checks its own period flag, and only the flags that are true act.
	 * Example: code "R" in a period from March 2015 clears the supplier type, keeps the SI/NO
	 * radios, and hides the supplier-type combo and its label.
	 */
	private void renderizarParteRelacionadaEnBaseAlPeriodo(
			ElementoNombreValor<String> tipoID) {
		boolean esPasaporte = "P".equals(tipoID.getValor());
		renderizarParteRelacionadaParaAnexosEnRangoDe2013aMarzo2015(esPasaporte);
		renderizarParteRelacionadaDesdeMarzo2015(esPasaporte);
		renderizarRazonSocialParaAnexosDesdeMayo2016(esPasaporte);
	}

	private void renderizarParteRelacionadaDesdeMarzo2015(boolean esPasaporte) {
		if (periodo.isPeriodoDeAnexoDesdeMarzo2015()) {
			// From March 2015 on, the group is shown for every identification type, and only its
			// parts change.
			cParteRelacionada.setVisible(true);
			if (!esPasaporte) {
				// Clearing both the code and the description keeps a non-"P" supplier from
				// carrying a supplier type selected earlier.
				modeloDatos.setTipoProveedor(null);
				cvTipoProveedor.setSelection(StructuredSelection.EMPTY);
				modeloDatos.setDescripcionTipoProveedor("");
				compositeParteRelacionada.setVisible(true);
				cmbTipoProveedor.setVisible(false);
				lblTipoDeProveedor.setVisible(false);
			} else {
				lblTipoDeProveedor.setVisible(true);
				cmbTipoProveedor.setVisible(true);
			}
		}
	}

	private void renderizarParteRelacionadaParaAnexosEnRangoDe2013aMarzo2015(
			boolean esPasaporte) {
		if (periodo.isPeridoDeAnexoDesdeEnero2013aFebrero2015()) {
			// In this range a non-"P" supplier also loses its related-party flag. The SI/NO
			// bindings then show that flag as false.
			if (!esPasaporte) {
				modeloDatos.setTipoProveedor(null);
				cvTipoProveedor.setSelection(StructuredSelection.EMPTY);
				modeloDatos.setDescripcionTipoProveedor("");
				modeloDatos.setParteRelacionada(false);
			}
			// The whole group is visible only for "P" in this range.
			cParteRelacionada.setVisible(esPasaporte);
		}
	}

	private void renderizarRazonSocialParaAnexosDesdeMayo2016(boolean esPasaporte) {
		if (periodo.isAnexoEnPeriodoDesdeMayo2016()) {
			txtRazonSocial.setVisible(esPasaporte);
			lblRazonSocial.setVisible(esPasaporte);
			// Emptying the field also empties razonSocial through the Modify binding, so a hidden
			// name is not kept in the record.
			if (!esPasaporte) {
				txtRazonSocial.setText("");
			}
		}
	}

	/**
	 * Both combos follow the same pattern: an observable-list content provider, and a label
	 * provider reading each element's "etiqueta" property. Value bindings with null strategies use
	 * default conversion in both directions.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		IObservableMap observeMap = PojoObservables.observeMap(
				listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvTipoIdProveedor.setLabelProvider(new ObservableMapLabelProvider(
				observeMap));
		cvTipoIdProveedor.setContentProvider(listContentProvider);
		IObservableList tiposIdentificacionModeloValoresObserveList = PojoProperties
				.list("tiposIdentificacion").observe(modeloValores);
		cvTipoIdProveedor.setInput(tiposIdentificacionModeloValoresObserveList);
		// SWT.Modify pushes each edit into identificacion as it happens, rather than on focus
		// loss.
		IObservableValue observeTextTxtIdProveedorObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtIdProveedor);
		IObservableValue identificacionModeloDatosObserveValue = BeanProperties
				.value("identificacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIdProveedorObserveWidget,
				identificacionModeloDatosObserveValue, null, null);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap observeMap_1 = PojoObservables.observeMap(
				listContentProvider_1.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvTipoProveedor.setLabelProvider(new ObservableMapLabelProvider(
				observeMap_1));
		cvTipoProveedor.setContentProvider(listContentProvider_1);
		IObservableList tiposProveedorModeloValoresObserveList = PojoProperties
				.list("tiposProveedor").observe(modeloValores);
		cvTipoProveedor.setInput(tiposProveedorModeloValoresObserveList);
		IObservableValue observeSelectionButtonObserveWidget = WidgetProperties
				.selection().observe(btnSi);
		IObservableValue parteRelacionadaModeloDatosObserveValue = BeanProperties
				.value("parteRelacionada").observe(modeloDatos);
		// btnSi and btnNo both bind to the same parteRelacionada observable, so one model value
		// drives both radios.
		bindingContext.bindValue(observeSelectionButtonObserveWidget,
				parteRelacionadaModeloDatosObserveValue, null, null);
		// El boton NO se enlaza con el valor negado de parteRelacionada
		IObservableValue observeSelectionButton_1ObserveWidget = WidgetProperties
				.selection().observe(btnNo);
		// One strategy converts widget to model and the other converts model to widget. The
		// conversion therefore applies in both directions.
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		strategy.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategy_1 = new UpdateValueStrategy();
		strategy_1.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(observeSelectionButton_1ObserveWidget, parteRelacionadaModeloDatosObserveValue, strategy, strategy_1);
		// The initial group visibility comes from the period flag. Later setVisible calls in the
		// render methods can change it.
		IObservableValue cParteRelacionadaObserveVisibleObserveWidget = SWTObservables
				.observeVisible(cParteRelacionada);
		IObservableValue periodoPeridoDeAnexoDesdeEnero2013aFebrero2015ObserveValue = PojoObservables
				.observeValue(periodo,
						"peridoDeAnexoDesdeEnero2013aFebrero2015");
		bindingContext
				.bindValue(cParteRelacionadaObserveVisibleObserveWidget,
						periodoPeridoDeAnexoDesdeEnero2013aFebrero2015ObserveValue,
						null, null);
		IObservableValue txtRazonSocialObserveTextObserveWidget = SWTObservables
				.observeText(txtRazonSocial, SWT.Modify);
		// The business name is bound like the identification number, updating razonSocial on every
		// edit.
		IObservableValue modeloDatosRazonSocialObserveValue = BeansObservables
				.observeValue(modeloDatos, "razonSocial");
		bindingContext.bindValue(txtRazonSocialObserveTextObserveWidget,
				modeloDatosRazonSocialObserveValue, null, null);
		IObservableValue txtRazonSocialObserveVisibleObserveWidget_1 = SWTObservables
				.observeVisible(txtRazonSocial);
		// One period observable drives the visibility of both the business-name text and its
		// label.
		IObservableValue periodoAnexoEnPeriodoDesdeMayo2016ObserveValue = PojoObservables
				.observeValue(periodo, "anexoEnPeriodoDesdeMayo2016");
		bindingContext
				.bindValue(txtRazonSocialObserveVisibleObserveWidget_1,
						periodoAnexoEnPeriodoDesdeMayo2016ObserveValue, null,
						null);
		IObservableValue lblRaznSocialObserveVisibleObserveWidget_1 = SWTObservables
				.observeVisible(lblRazonSocial);
		bindingContext.bindValue(lblRaznSocialObserveVisibleObserveWidget_1, periodoAnexoEnPeriodoDesdeMayo2016ObserveValue, null, null);
		return bindingContext;
	}

}
