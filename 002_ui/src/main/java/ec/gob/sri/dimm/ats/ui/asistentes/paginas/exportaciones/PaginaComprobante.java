/*
 * Builds a wizard page where the user enters an export voucher: its type from a combo, the local
 * FOB value, the establishment, emission point and sequential of the export invoice, the
 * authorization number and the emission date. Five text fields are tied to properties of the
 * ComprobanteExportacion through JFace data binding, while the type combo and the date picker copy
 * their selection into the model through listeners. The data model must be set first, then the
 * value model built from it, and only then the controls created, because createControl reads both.
 * Once the controls exist, the page selects the stored type and attaches a listener so that model
 * property changes trigger page validation.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.exportacion.valores.ModeloValoresCompExportacion;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.ComprobanteExportacion;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PaginaComprobante extends PaginaAsistente implements VistaModelo<ComprobanteExportacion>, VistaValoresPropios {
	/**
	 * Binding context returned by initDataBindings; it holds the five text-to-model bindings for
	 * the page's lifetime.
	 */
	private DataBindingContext m_bindingContext;
	
	/**
	 * Indica si se esta modificando (editando) un comprobante existente.
	 * Se asigna en el constructor.
	 */
	private boolean editando;
	/**
	 * Supplies the list of voucher types shown in the combo; it is built by
	 * inicializarModeloValores and must exist before createControl.
	 */
	private ModeloValoresCompExportacion modeloValores;
	/**
	 * Voucher being entered or edited; every control on the page reads from it or writes to it.
	 */
	private ComprobanteExportacion modeloDatos;
	private Text txtFOBLocal;
	private Text txtNumAutorizacion;
	private Text txtEstablecimiento;
	private Text txtPuntoEmision;
	private Text txtNumSerie;
	/**
	 * Shows the voucher types of modeloValores; a selection copies the chosen code and name into
	 * modeloDatos.
	 */
	private ComboViewer cvTipoComprobante;

	public PaginaComprobante(boolean editando) {
		super(PaginaComprobante.class.getName(), "Anexo Transaccional",
				"Especifique la informaci\u00f3n correspondiente");
		setMessage("Especifique la informaci\u00f3n correspondiente al comprobante");
		setTitle("Comprobante Exportaci\u00f3n");
		this.editando = editando;
	}

	/**
	 * Inicializa el modelo de valores de la VistaModelo con la fecha declarada
	 * del periodo.
	 */
	public void inicializarModeloValores() {
		// el modelo de datos debe tener la fecha en la que se va a declarar
		modeloValores = new ModeloValoresCompExportacion(
				((Iva) modeloDatos.getRaizModelo()).periodo
						.getFechaDeclarada());
		// The combo's content comes from this model, so it must be initialized before
		// initDataBindings observes its type list.
		modeloValores.inicializar();
	}

	/**
	 * Asigna el modelo de datos y lo marca como obligatorio.
	 * 
	 * @param modeloDatos
	 */
	@Override
	public void setModeloDatos(ComprobanteExportacion modeloDatos) {
		// The model is stored before it is flagged, so later reads during createControl and
		// validation see the required state.
		this.modeloDatos = modeloDatos;
		this.modeloDatos.setObligatorio(true);
	}

	/**
	 * Procesa el modelo de datos asignado a la VistaModelo. Los controles
	 * deben haberse creado antes con createControl().
	 */
	public void procesarModeloDatos() {
		// The stored code is mapped back to its name/value element so the combo can show the
		// matching entry for a voucher being edited.
		String codigoTipoComprobante = modeloDatos.getTipoComprobante();
		ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(codigoTipoComprobante);
		// The combo already has its input at this point, because createControl runs
		// initDataBindings first; otherwise there would be nothing to select.
		AyudanteViewer.seleccionarElemento(cvTipoComprobante, tipoComprobante);

		/**
		 * Se asigna un ListenerValidacionModeloPaginaAsistente al modelo de
		 * datos, para que sus cambios invoquen la validacion de la pagina.
		 */
		ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(
				modeloDatos, this);
		// The listener is added after the type is selected, so that initial selection does not
		// pass through this validation listener; later model changes do.
		modeloDatos.addPropertyChangeListener(listener);
	}

	public void createControl(Composite parent) {
		// Two-column grid: each row pairs a label on the left with its input on the right.
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		Label lblTipoDeComprobante = new Label(container, SWT.NONE);
		lblTipoDeComprobante.setText("Tipo de Comprobante");

		cvTipoComprobante = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoComprobante
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@SuppressWarnings("unchecked")
					public void selectionChanged(SelectionChangedEvent event) {
						// The selected element is read as a name/value pair: its value is the code
						// stored in the model and its name is the description.
						ElementoNombreValor<String> tipoComprobante = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
								.obtenerValorSeleccionado(event);
						// An empty selection yields null, and in that case the model keeps its
						// previous type.
						if (tipoComprobante != null) {
							modeloDatos.setTipoComprobante(tipoComprobante
									.getValor());
							modeloDatos.setDescripcionTipoComprobante(tipoComprobante.getNombre());
						}
					}
				});
		Combo combo = cvTipoComprobante.getCombo();
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1);
		gd_combo.widthHint = 150;
		combo.setLayoutData(gd_combo);

		Label lblValorDelComprobante = new Label(container, SWT.NONE);
		lblValorDelComprobante.setLayoutData(new GridData(SWT.RIGHT,
				SWT.CENTER, false, false, 1, 1));
		lblValorDelComprobante.setText("Valor FOB del Comprobante Local");

		txtFOBLocal = new Text(container, SWT.BORDER);
		txtFOBLocal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all on focus lets a typed value replace the current one instead of
				// being appended to it.
				txtFOBLocal.selectAll();
			}
		});
		// Caps typing at 15 characters; the text is pushed into valorComprobanteLocal by the
		// binding in initDataBindings.
		txtFOBLocal.setTextLimit(15);
		GridData gd_txtFOBLocal = new GridData(SWT.LEFT, SWT.CENTER, true,
				false, 1, 1);
		gd_txtFOBLocal.widthHint = 100;
		txtFOBLocal.setLayoutData(gd_txtFOBLocal);

		Label lblFacturaDeExportaciones = new Label(container, SWT.NONE);
		lblFacturaDeExportaciones.setFont(SWTResourceManager.getBoldFont(lblFacturaDeExportaciones.getFont()));
		GridData gd_lblFacturaDeExportaciones = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFacturaDeExportaciones.verticalIndent = 10;
		lblFacturaDeExportaciones.setLayoutData(gd_lblFacturaDeExportaciones);
		lblFacturaDeExportaciones.setText("Factura de Exportaciones");
		// These two empty labels fill the right cell of the heading row and the left cell of the
		// next row, so the invoice-number group lands in the right column under the other inputs.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Composite composite = new Composite(container, SWT.NONE);
		// Three columns with no margins: the first row holds the three captions and the second the
		// three fields, so each caption sits above its field and the group lines up with the
		// inputs outside it.
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		Label lblEstablecimiento = new Label(composite, SWT.NONE);
		lblEstablecimiento.setText("Establecimiento");

		Label lblPuntoDeEmisin = new Label(composite, SWT.NONE);
		lblPuntoDeEmisin.setText("Punto de Emisi\u00f3n");

		Label lblSerial = new Label(composite, SWT.NONE);
		lblSerial.setText("Secuencial");

		txtEstablecimiento = new Text(composite, SWT.BORDER);
		txtEstablecimiento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtEstablecimiento.selectAll();
			}
		});
		// Establishment and emission point each accept at most 3 characters, the sequential at
		// most 9.
		txtEstablecimiento.setTextLimit(3);
		txtEstablecimiento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));

		txtPuntoEmision = new Text(composite, SWT.BORDER);
		txtPuntoEmision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPuntoEmision.selectAll();
			}
		});
		txtPuntoEmision.setTextLimit(3);
		txtPuntoEmision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		txtNumSerie = new Text(composite, SWT.BORDER);
		txtNumSerie.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumSerie.selectAll();
			}
		});
		txtNumSerie.setTextLimit(9);
		GridData gd_txtNumSerie = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gd_txtNumSerie.widthHint = 100;
		txtNumSerie.setLayoutData(gd_txtNumSerie);

		Label lblNDeAutorizacin = new Label(container, SWT.NONE);
		lblNDeAutorizacin.setText("N\u00b0 de Autorizaci\u00f3n");

		txtNumAutorizacion = new Text(container, SWT.BORDER);
		txtNumAutorizacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumAutorizacion.selectAll();
			}
		});
		// Authorization numbers are capped at 49 characters.
		txtNumAutorizacion.setTextLimit(49);
		GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumAutorizacion.widthHint = 220;
		txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);
		
		Label lblFechaDeEmisin = new Label(container, SWT.NONE);
		lblFechaDeEmisin.setText("Fecha de Emisi\u00f3n");
		
		// The date is not part of the data binding; it is loaded from the model once here and
		// written back by the selection listener below.
		CDateTime dstFechaEmision = new CDateTime(container, 32771);
		dstFechaEmision.setNullText("seleccione la fecha");
		dstFechaEmision.setPattern("dd/MM/yyyy");
		// Reads modeloDatos while the controls are built, which is another reason the model must
		// be assigned before createControl.
		dstFechaEmision.setSelection(modeloDatos.getFechaEmision());
		dstFechaEmision.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each selection in the picker overwrites the model date with the picker's current
				// value.
				modeloDatos.setFechaEmision(dstFechaEmision.getSelection());
			}
		});
		GridData gd_dstFechaEmision = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dstFechaEmision.widthHint = 125;
		dstFechaEmision.setLayoutData(gd_dstFechaEmision);
		// Bindings are created only after every widget they observe exists, since initDataBindings
		// dereferences all of them.
		m_bindingContext = initDataBindings();
		
		/**
		 * Selecciona el tipo de comprobante y registra el listener de
		 * validacion sobre el modelo de datos.
		 */		
		procesarModeloDatos();
	}
	protected DataBindingContext initDataBindings() {
		// Each text field is observed on SWT.Modify, so every keystroke updates the matching model
		// property; the null strategies keep the default update policy in both directions.
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue observeTextTxtFOBLocalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFOBLocal);
		IObservableValue comprobanteExportacionvalorComprobanteLocalModeloDatosObserveValue = BeanProperties.value("valorComprobanteLocal").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtFOBLocalObserveWidget, comprobanteExportacionvalorComprobanteLocalModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstablecimiento);
		IObservableValue comprobanteExportacionestablecimientoModeloDatosObserveValue = BeanProperties.value("establecimiento").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, comprobanteExportacionestablecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPuntoEmision);
		IObservableValue comprobanteExportacionpuntoEmisionModeloDatosObserveValue = BeanProperties.value("puntoEmision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget, comprobanteExportacionpuntoEmisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumSerie);
		IObservableValue comprobanteExportacionsecuencialModeloDatosObserveValue = BeanProperties.value("secuencial").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumSerieObserveWidget, comprobanteExportacionsecuencialModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAutorizacion);
		IObservableValue comprobanteExportacionnumAutorizacionModeloDatosObserveValue = BeanProperties.value("numAutorizacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, comprobanteExportacionnumAutorizacionModeloDatosObserveValue, null, null);
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Labels come from the etiqueta property of each ElementoNombreValor, tracked through the
		// content provider's known elements so each shown entry has a label.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvTipoComprobante.setContentProvider(listContentProvider);
		// The type list is observed as a plain POJO property, so the combo shows whatever list
		// modeloValores holds when the page is built.
		IObservableList tipoComprobanteModeloValoresObserveList = PojoProperties.list("tipoComprobante").observe(modeloValores);
		cvTipoComprobante.setInput(tipoComprobanteModeloValoresObserveList);
		return bindingContext;
	}
}
