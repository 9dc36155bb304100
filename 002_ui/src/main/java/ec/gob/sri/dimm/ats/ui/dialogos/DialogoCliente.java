/*
 * Builds an SWT dialog for entering or editing a sales customer (Comprador) and keeps its widgets
 * in step with the model through JFace data binding. The caller must run inicializarModeloValores
 * and setModeloDatos before the dialog area is created, because initDataBindings and
 * procesarModeloDatos read both modeloCliente and modeloDatos. createDialogArea builds the
 * widgets, binds them, then calls procesarModeloDatos, which selects the stored combo values and
 * registers a validation listener on the model; close removes that listener. Selection listeners
 * on the two combos write code and name into the model and show or hide the related-party panel
 * and the passport-only fields, depending on period checks on the root Iva model.
 */
package ec.gob.sri.dimm.ats.ui.dialogos;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCliente;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Comprador;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

public class DialogoCliente extends DialogoBase implements VistaModelo<Comprador>, VistaValoresPropios{

	/**
	 * Failure message set by the final validation when the entered customer matches one already in
	 * clientesExistentes.
	 */
	private static final String EL_CLIENTE_YA_SE_ENCUENTRA_REGISTRADO = "El cliente ya se encuentra registrado";
	private DataBindingContext m_bindingContext;

	/**
	 * Supplies the option lists behind both combos and the lookups used to preselect them; it is
	 * created in inicializarModeloValores.
	 */
	private ModeloValoresCliente modeloCliente;
	private Comprador modeloDatos;
	private Text txtIdentificacion;
	private ComboViewer cvTipoID;
	private Composite panelRelacionada;
	/**
	 * When true, setModeloDatos snapshots the original identification and its type into
	 * clienteActual, so the duplicate check can skip the record being edited.
	 */
	private boolean editando;
	/**
	 * Stays a blank Comprador unless editando is set, so for a new customer the duplicate check
	 * compares against an empty snapshot.
	 */
	private Comprador clienteActual = new Comprador();
	/**
	 * Used only in the duplicate check, where a temporary Venta wrapping the model is searched for
	 * with contains, so the result depends on Venta's equals.
	 */
	private List<Venta> clientesExistentes;
	private ListenerValidacionModeloDialogo listenerValidacionModelo;
	private Button botonSi;
	private Button botonNo;
	private ComboViewer cvTipoCliente;
	private Text txtRazonSocial;
	private Label lblRazonSocial;
	private Label lblTipoDeCliente;
	private Combo cmbTipoCliente;

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 480 by 420 pixels, whatever the content needs.
		return new Point(480, 420);
	}

	public DialogoCliente(IWorkbenchPartSite site, List<Venta> clientesExistentes, boolean editando) {
		super(site);
		// Gives the shell a close button and lets the user resize it.
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		this.editando = editando;
		this.clientesExistentes = clientesExistentes;
	}

	@Override
	public void inicializarModeloValores() {
		modeloCliente = new ModeloValoresCliente();
		modeloCliente.inicializar();

	}

	@Override
	public void setModeloDatos(Comprador modeloDatos) {
		this.modeloDatos = modeloDatos;
		if (editando) {
			// Copies the values rather than keeping a reference, so later edits to modeloDatos do
			// not change the snapshot.
			clienteActual.setIdentificacion(modeloDatos.getIdentificacion());
			clienteActual.setTipoIdentificacion(modeloDatos.getTipoIdentificacion());
		}

	}

	/**
	 * @see org.eclipse.jface.window.Window#close()
	 * 
	 */
	@Override
	public boolean close() {
		// Detaches the listener added in procesarModeloDatos, so the model stops notifying this
		// dialog once it is closed.
		modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		return super.close();
	}

	@Override
	public void procesarModeloDatos() {
		String codigoTipoId = modeloDatos.getTipoIdentificacion();
		ElementoNombreValor<String> tipoIdentificacion = seleccionarTipoIdentificacionEnCombo(codigoTipoId);
		// The null test comes first so that getValor is not called when no type is stored. A
		// missing type or the consumidor-final type hides the related-party panel; any other type
		// unlocks the identification field.
		if (codigoTipoId == null || tipoIdentificacion.getValor().equals(ConstantesUI.CONSUMIDOR_FINAL)) {
			panelRelacionada.setVisible(false);
		} else {
			txtIdentificacion.setEditable(true);
		}

		String tipoCliente = modeloDatos.getTipoProveedor();
		seleccionarTipoDeCliente(tipoCliente);

		// The final validation runs the duplicate search only when the model differs from
		// clienteActual. For example, while editing, if the identification is unchanged the model
		// equals the snapshot and its own entry in the list is not reported as a duplicate.
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, this) {
			@Override
			public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
				if (!modeloDatos.equals(clienteActual)) {
					Venta cTemp = new Venta();
					cTemp.setComprador(modeloDatos);
					if (clientesExistentes.contains(cTemp)) {
						resultado.fallarValidacion(EL_CLIENTE_YA_SE_ENCUENTRA_REGISTRADO);
					}

				}

			}
		};

		// Registered only after the widgets are bound, so each later property change on the model
		// triggers validation.
		modeloDatos.addPropertyChangeListener(listenerValidacionModelo);

	}

	/**
	 * Returns the option looked up for the code so the caller can test its value after it has been
	 * selected in the combo.
	 */
	private ElementoNombreValor<String> seleccionarTipoIdentificacionEnCombo(String codigoTipoId) {
		ElementoNombreValor<String> tipoIdentificacion = modeloCliente.obtenerTipoIdentificacion(codigoTipoId);
		AyudanteViewer.seleccionarElemento(cvTipoID, tipoIdentificacion);
		return tipoIdentificacion;
	}

	private void seleccionarTipoDeCliente(String tipoCliente) {
		ElementoNombreValor<String> tipoDeCliente = modeloCliente.obtenerClaseDeContribuyente(tipoCliente);
		AyudanteViewer.seleccionarElemento(cvTipoCliente, tipoDeCliente);

	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Cliente Ventas");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.verticalSpacing = 3;
		container.setLayout(gl_container);
		GridData gd_container = new GridData(GridData.FILL_BOTH);
		gd_container.heightHint = 168;
		gd_container.verticalAlignment = SWT.TOP;
		gd_container.horizontalAlignment = SWT.LEFT;
		container.setLayoutData(gd_container);
		
				Label lblTipoIdentificacin = new Label(container, SWT.NONE);
				lblTipoIdentificacin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
				lblTipoIdentificacin.setText("Tipo Identificación:");
				
						cvTipoID = new ComboViewer(container, SWT.READ_ONLY);
						
						// The listener is attached before initDataBindings sets the input, so
						// selections made later by procesarModeloDatos also reach it.
						manejarSeleccionComboTipoIdProveedor();
						Combo cmbTipoID = cvTipoID.getCombo();
						GridData gd_cmbTipoID = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
						gd_cmbTipoID.widthHint = 325;
						cmbTipoID.setLayoutData(gd_cmbTipoID);
				
						Label lblIdentificacion = new Label(container, SWT.NONE);
						lblIdentificacion.setText("Identificación:");

		txtIdentificacion = new Text(container, SWT.BORDER);
		GridData gd_txtIdentificacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtIdentificacion.widthHint = 188;
		txtIdentificacion.setLayoutData(gd_txtIdentificacion);
		// Selects the whole text on focus so that typing replaces the current identification.
		txtIdentificacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIdentificacion.selectAll();
			}
		});
		// Input is capped at 13 characters.
		txtIdentificacion.setTextLimit(13);

		// Spans both grid columns. It is hidden or shown as a unit by the identification-type
		// logic.
		panelRelacionada = new Composite(container, SWT.NONE);
		panelRelacionada.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gd_panelRelacionada = new GridLayout(2, false);
		gd_panelRelacionada.marginWidth = 0;
		panelRelacionada.setLayout(gd_panelRelacionada);

		Label label = new Label(panelRelacionada, SWT.NONE);
		label.setText("Es parte relacionada");

		Composite composite = new Composite(panelRelacionada, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		// Both radios share one parent composite, so SWT makes them mutually exclusive.
		botonSi = new Button(composite, SWT.RADIO);

		botonSi.setText("SI");

		botonNo = new Button(composite, SWT.RADIO);

		botonNo.setText("NO");
		
		// This label, the customer-type combo, and the razón social label and text start hidden
		// and are shown together only for a passport in a qualifying period.
		lblTipoDeCliente = new Label(container, SWT.NONE);
		lblTipoDeCliente.setText("Tipo de Cliente:");
		lblTipoDeCliente.setVisible(false);
		
		cvTipoCliente = new ComboViewer(container, SWT.READ_ONLY);
		
		manejarSeleccionTipoCliente();
		cmbTipoCliente = cvTipoCliente.getCombo();
		cmbTipoCliente.setVisible(false);
		GridData gd_cmbTipoCliente = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbTipoCliente.widthHint = 325;
		cmbTipoCliente.setLayoutData(gd_cmbTipoCliente);
		
		lblRazonSocial = new Label(container, SWT.NONE);
		lblRazonSocial.setText("Razón Social:");
		lblRazonSocial.setVisible(false);
		
		txtRazonSocial = new Text(container, SWT.MULTI | SWT.BORDER);
		// Upper-cases typed or pasted text before it is inserted, so the bound razonSocial value
		// is stored in capitals.
		txtRazonSocial.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                e.text = e.text.toUpperCase();
            }
        });	
		txtRazonSocial.setTextLimit(500);
		txtRazonSocial.setVisible(false);
		txtRazonSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Bindings need every widget to exist, so this runs last. procesarModeloDatos then runs
		// after the combos have inputs, so its selections can find matching items.
		m_bindingContext = initDataBindings();
		procesarModeloDatos();
		return area;
	}

	/**
	 * Writes the selected customer class code and name into the tipoProveedor fields; an empty
	 * selection leaves the model unchanged.
	 */
	private void manejarSeleccionTipoCliente() {
		cvTipoCliente.addSelectionChangedListener(new ISelectionChangedListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> claseContribuyente = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				if (claseContribuyente != null) {
					modeloDatos.setTipoProveedor(claseContribuyente.getValor());
					modeloDatos.setDescripcionTipoProveedor(claseContribuyente.getNombre());
				}
				
			}
		});		
	}

	@SuppressWarnings("unchecked")
	public void manejarSeleccionComboTipoIdProveedor() {
		cvTipoID.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent evento) {
				ElementoNombreValor<String> tipoIdentificacion = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(evento);

				if (tipoIdentificacion != null) {
					modeloDatos.setTipoIdentificacion(tipoIdentificacion.getValor());
					modeloDatos.setDescripcionTipoIdentificacion(tipoIdentificacion.getNombre());
					mostrarParteRelacionadaDesdeMarzo2015(tipoIdentificacion);
					mostrarTipoDeClienteYRazonSocialDesdeMayo2016(tipoIdentificacion);

					// For consumidor final, the field gets the fixed constant identification and
					// is locked.
					if (tipoIdentificacion.getValor().equals(ConstantesUI.CONSUMIDOR_FINAL)) {
						txtIdentificacion.setText(ConstantesUI.CONSUMIDOR_FINAL_ID);
						txtIdentificacion.setEditable(false);
					} else {
						// When switching away, the text is cleared only if it still holds that
						// fixed identification, so an identification the user typed is kept.
						if (txtIdentificacion.getText().equals(ConstantesUI.CONSUMIDOR_FINAL_ID)) {
							txtIdentificacion.setText("");
						}
						txtIdentificacion.setEditable(true);

						final boolean esPasaporte = ConstantesUI.PASAPORTE.equals(tipoIdentificacion.getValor());
						// For non-passport types this may clear the passport-only data; see the
						// method below.
						renderizarRazonSocialParaAnexosDesdeMayo2016(esPasaporte);
					}

				}
			}

		});

	}

	private void mostrarTipoDeClienteYRazonSocialDesdeMayo2016(ElementoNombreValor<String> tipoIdentificacion) {
		// One flag drives all four widgets. It is true only when the type is passport and the root
		// Iva period reports the newer annex rules; the cast assumes the model root is an Iva.
		final boolean esPasaporteYPeriodoDesdeMayo2016 = ConstantesUI.PASAPORTE.equals(tipoIdentificacion.getValor()) && ((Iva)modeloDatos.getRaizModelo()).periodo.isAnexoEnPeriodoDesdeMayo2016();
		lblRazonSocial.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		txtRazonSocial.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		lblTipoDeCliente.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		cmbTipoCliente.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		if (!esPasaporteYPeriodoDesdeMayo2016) { // limpiar datos que no sean visibles
			// Clearing the text fires Modify, and the binding then pushes an empty razonSocial
			// into the model, so hidden fields carry no stale value.
			txtRazonSocial.setText("");
		}

	}

	private void mostrarParteRelacionadaDesdeMarzo2015(ElementoNombreValor<String> tipoID) {
		// The related-party panel shows only when the root period check passes and the type is
		// neither consumidor final nor the placa constant.
		final boolean noEsConsumidorFinalOPlaca = !ConstantesUI.CONSUMIDOR_FINAL.equals(tipoID.getValor()) && !ConstantesUI.PLACA_O_RAMV_CPN.equals(tipoID.getValor());
		panelRelacionada.setVisible(((Iva)modeloDatos.getRaizModelo()).periodo.isPeriodoDeAnexoDesdeMarzo2015() && noEsConsumidorFinalOPlaca);
	}

	private void renderizarRazonSocialParaAnexosDesdeMayo2016(final boolean esPasaporte) {
		// Under the newer-period rules, any non-passport type drops the razón social text and
		// resets tipoProveedor to null with an empty description.
		if (((Iva)modeloDatos.getRaizModelo()).periodo.isAnexoEnPeriodoDesdeMayo2016() && !esPasaporte) { // limpiar datos que no sean visibles
			txtRazonSocial.setText("");
			modeloDatos.setTipoProveedor(null);
			modeloDatos.setDescripcionTipoProveedor("");
		}
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Both combos use a label provider that shows each ElementoNombreValor's etiqueta
		// property, looked up from the elements the content provider knows.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvTipoID.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvTipoID.setContentProvider(listContentProvider);
		IObservableList tiposIdentificacionClienteModeloClienteObserveList = PojoProperties
				.list("tiposIdentificacionCliente").observe(modeloCliente);
		cvTipoID.setInput(tiposIdentificacionClienteModeloClienteObserveList);
		// The identification text goes to the model on each Modify and again on FocusOut, with
		// default conversion both ways.
		IObservableValue observeTextTxtIdentificacionObserveWidget = SWTObservables.observeText(txtIdentificacion,
				new int[] { SWT.Modify, SWT.FocusOut });
		IObservableValue identificacionModeloDatosObserveValue = BeansObservables.observeValue(modeloDatos,
				"identificacion");
		bindingContext.bindValue(observeTextTxtIdentificacionObserveWidget, identificacionModeloDatosObserveValue, null,
				null);
		// SI maps straight to parteRelacionada, so choosing it sets the property to true.
		IObservableValue buttonObserveSelectionObserveWidget = SWTObservables.observeSelection(botonSi);
		IObservableValue modeloDatosParteRelacionadaObserveValue = BeansObservables.observeValue(modeloDatos,
				"parteRelacionada");
		bindingContext.bindValue(buttonObserveSelectionObserveWidget, modeloDatosParteRelacionadaObserveValue, null,
				null);
		IObservableValue botonNoObserveSelectionObserveWidget = SWTObservables.observeSelection(botonNo);
		UpdateValueStrategy estrategia = new UpdateValueStrategy();
		estrategia.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy estrategiaNegada = new UpdateValueStrategy();
		estrategiaNegada.setConverter(new BooleanNegativeConverter());
		// NO binds to the same property through a BooleanNegativeConverter in each direction, so
		// both radios reflect one boolean.
		bindingContext.bindValue(botonNoObserveSelectionObserveWidget, modeloDatosParteRelacionadaObserveValue, estrategia, estrategiaNegada);
		ObservableListContentProvider listContentProviderClase = new ObservableListContentProvider();
		IObservableMap observeMapClase = PojoObservables.observeMap(listContentProviderClase.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvTipoCliente.setLabelProvider(new ObservableMapLabelProvider(observeMapClase));
		cvTipoCliente.setContentProvider(listContentProviderClase);
		// The customer-class list is observed as a plain property in the default realm and becomes
		// the combo's input.
		IObservableList modeloClienteClasesDeContribuyenteObserveList = PojoObservables.observeList(Realm.getDefault(), modeloCliente, "clasesDeContribuyente");
		cvTipoCliente.setInput(modeloClienteClasesDeContribuyenteObserveList);
		// Razón social syncs on Modify only, which is what lets the programmatic clears above
		// reach the model.
		IObservableValue txtRazonSocialObserveTextObserveWidget = SWTObservables.observeText(txtRazonSocial, SWT.Modify);
		IObservableValue modeloDatosRazonSocialObserveValue = BeansObservables.observeValue(modeloDatos, "razonSocial");
		bindingContext.bindValue(txtRazonSocialObserveTextObserveWidget, modeloDatosRazonSocialObserveValue, null, null);
		return bindingContext;
	}
}
