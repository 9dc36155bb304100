/*
 * Builds a dialog for entering one voided-receipt record: a read-only combo for the receipt type,
 * plus text fields for establishment, emission point, the from/to sequential numbers and the
 * authorization number. The caller must call inicializarModeloValores and setModeloDatos before
 * the dialog area is built, because createDialogArea binds widgets to both objects and then calls
 * procesarModeloDatos, which reads both. Text fields are two-way bound to bean properties of the
 * record, while the combo writes its code and description back through a selection listener. A
 * property-change validation listener is attached to the record when the dialog is built and
 * removed in close.
 */
package ec.gob.sri.dimm.ats.ui.dialogos;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloComprobantesAnulados;

import java.util.List;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

public class DialogoComprobanteAnulado extends DialogoBase implements VistaModelo<ComprobanteAnulado>, VistaValoresPropios {
	private DataBindingContext m_bindingContext;
	private ListenerValidacionModeloDialogo listenerValidacionModelo;
	private ModeloComprobantesAnulados modeloValores;
	/**
	 * Records already registered elsewhere; the final validation rejects the edited record when
	 * this list contains an equal element.
	 */
	private List<ComprobanteAnulado> comprobantes;
	private ComprobanteAnulado modeloDatos;
	private Text txtNumeroSerie;
	private Text txtNumSerie2;
	private Text txtSecuencial1;
	private Text txtSecuencial2;
	private Text txtNumAutorizacion;
	private ComboViewer cvTipoComprobante;
	/**
	 * Only handed to ModeloComprobantesAnulados, which builds the combo's choices from it.
	 */
	private final Periodo periodo;

	public DialogoComprobanteAnulado(IWorkbenchPartSite site, List<ComprobanteAnulado> comprobantes, Periodo periodo) {
		super(site);
		// Replaces the shell style with one that has a close button and can be resized.
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		this.comprobantes = comprobantes;
		this.periodo = periodo;
	}

	@Override
	public void inicializarModeloValores() {
		modeloValores = new ModeloComprobantesAnulados(periodo);
		modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(ComprobanteAnulado modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	public boolean close() {
		// Detaches the listener added in procesarModeloDatos, so later property changes on the
		// record no longer reach a dialog that is being closed.
		modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		return super.close();
	}

	@Override
	public void procesarModeloDatos() {
		String codigoTipoComprobante = modeloDatos.getTipoComprobanteAnulado();
		// Turns the stored type code into the matching name/value element of the value model so
		// the combo can show it as selected.
		ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(codigoTipoComprobante);
		// Runs after initDataBindings has given the combo its input, so the element to select is
		// already among the viewer's items.
		AyudanteViewer.seleccionarElemento(cvTipoComprobante, tipoComprobante);

		// listener de validaciones personalizadas
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, this) {
			@Override
			public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
				// Duplicate detection relies on List.contains, which means ComprobanteAnulado's
				// equals decides whether two records count as the same.
				if (comprobantes.contains(modeloDatos)) {
					resultado.fallarValidacion("El Comprobante Anulado ya se encuentra registrado");
				}
			}
		};
		modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(660, 320);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Ingrese la información del comprobante");
		setTitle("Comprobante Anulado");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Five columns; the filler labels below pad rows so the fields line up under each other.
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label label = new Label(container, SWT.NONE);
		GridData gd_label = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_label.widthHint = 125;
		label.setLayoutData(gd_label);
		label.setText("Tipo de Comprobante");

		// The combo is not bound through the binding context; the listener below copies the chosen
		// element's value and name into the record by hand.
		cvTipoComprobante = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoComprobante.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				@SuppressWarnings("unchecked")
				ElementoNombreValor<String> tipoComprobante = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				// An empty selection is ignored, so the record keeps its last type rather than
				// being cleared.
				if (tipoComprobante != null) {
					modeloDatos.setTipoComprobanteAnulado(tipoComprobante.getValor());
					modeloDatos.setDescripcionTipoComprobanteAnulado(tipoComprobante.getNombre());
				}
			}
		});
		Combo combo = cvTipoComprobante.getCombo();
		// Spans the four columns to the right of its label, completing the first five-cell row.
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		Composite composite = new Composite(container, SWT.NONE);
		GridData gd_composite = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		// The inner composite has no layout and places its children with absolute bounds; 46
		// pixels fits a 15-pixel caption at y=0 above 28-pixel text boxes at y=15 (15+28=43).
		gd_composite.heightHint = 46;
		gd_composite.widthHint = 466;
		composite.setLayoutData(gd_composite);

		Label lblNSerie = new Label(composite, SWT.NONE);
		lblNSerie.setBounds(5, 10, 42, 15);
		lblNSerie.setText("N° Serie");

		txtNumeroSerie = new Text(composite, SWT.BORDER);
		txtNumeroSerie.setBounds(157, 15, 84, 28);
		txtNumeroSerie.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all text on focus lets typing replace the whole value instead of
				// appending to it.
				txtNumeroSerie.selectAll();
			}
		});
		// Both serial parts accept at most 3 characters each.
		txtNumeroSerie.setTextLimit(3);

		txtNumSerie2 = new Text(composite, SWT.BORDER);
		txtNumSerie2.setBounds(248, 15, 93, 28);
		txtNumSerie2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumSerie2.selectAll();
			}
		});
		txtNumSerie2.setTextLimit(3);

		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText("Establecimiento");
		label_1.setBounds(157, 0, 84, 15);

		Label label_2 = new Label(composite, SWT.NONE);
		label_2.setText("Punto de Emisión");
		label_2.setBounds(248, 0, 93, 15);

		Label lblSecuencial = new Label(container, SWT.NONE);
		lblSecuencial.setText("Secuencial");

		Label lblDesde = new Label(container, SWT.NONE);
		lblDesde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDesde.setText("Desde");

		txtSecuencial1 = new Text(container, SWT.BORDER);
		txtSecuencial1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSecuencial1.selectAll();
			}
		});
		// Sequential numbers accept at most 9 characters.
		txtSecuencial1.setTextLimit(9);
		GridData gd_txtSecuencial1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtSecuencial1.widthHint = 75;
		txtSecuencial1.setLayoutData(gd_txtSecuencial1);
		// Secuencial, Desde, the text box and two of these fillers make up one five-cell row; the
		// third filler starts the next row so Hasta sits under Desde.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblHasta = new Label(container, SWT.NONE);
		GridData gd_lblHasta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblHasta.widthHint = 50;
		lblHasta.setLayoutData(gd_lblHasta);
		lblHasta.setText("Hasta");

		txtSecuencial2 = new Text(container, SWT.BORDER);
		txtSecuencial2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSecuencial2.selectAll();
			}
		});
		txtSecuencial2.setTextLimit(9);
		GridData gd_txtSecuencial2 = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gd_txtSecuencial2.widthHint = 75;
		txtSecuencial2.setLayoutData(gd_txtSecuencial2);
		// These two fillers end the Hasta row at five cells.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblNAutorizacion = new Label(container, SWT.NONE);
		GridData gd_lblNAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNAutorizacion.widthHint = 100;
		lblNAutorizacion.setLayoutData(gd_lblNAutorizacion);
		lblNAutorizacion.setText("N° Autorización");

		txtNumAutorizacion = new Text(container, SWT.BORDER);
		txtNumAutorizacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumAutorizacion.selectAll();
			}
		});
		// Authorization accepts at most 49 characters.
		txtNumAutorizacion.setTextLimit(49);
		// Spans two columns; with the label and the two fillers that follow, the row again totals
		// five cells.
		GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtNumAutorizacion.widthHint = 250;
		txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);

		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		// Bindings must exist before procesarModeloDatos, because the combo gets its input here.
		m_bindingContext = initDataBindings();

		procesarModeloDatos();

		return area;
	}

	@SuppressWarnings("unchecked")
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Observing SWT.Modify pushes every keystroke into the record instead of waiting for focus
		// loss, so the property-change validation listener sees each edit.
		IObservableValue observeTextTxtNumeroSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroSerie);
		IObservableValue establecimientoModeloDatosObserveValue = BeanProperties.value("establecimiento").observe(modeloDatos);
		// Null strategies give the default two-way update in both directions.
		bindingContext.bindValue(observeTextTxtNumeroSerieObserveWidget, establecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumSerie2ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumSerie2);
		IObservableValue puntoEmisionModeloDatosObserveValue = BeanProperties.value("puntoEmision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumSerie2ObserveWidget, puntoEmisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtSecuencial1ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial1);
		IObservableValue secuencialDesdeModeloDatosObserveValue = BeanProperties.value("secuencialDesde").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtSecuencial1ObserveWidget, secuencialDesdeModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtSecuencial2ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial2);
		IObservableValue secuencialHastaModeloDatosObserveValue = BeanProperties.value("secuencialHasta").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtSecuencial2ObserveWidget, secuencialHastaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAutorizacion);
		IObservableValue numAutorizacionModeloDatosObserveValue = BeanProperties.value("numAutorizacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, numAutorizacionModeloDatosObserveValue, null, null);
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Tracks the "etiqueta" property of each element the content provider has seen, and the
		// label provider shows that text in the combo.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class,
				"etiqueta");
		cvTipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvTipoComprobante.setContentProvider(listContentProvider);
		// A POJO observable reads tiposDeComprobantes without listening for changes, so the
		// choices are taken as they stand when the input is set.
		IObservableList tiposDeComprobantesModeloValoresObserveList = PojoProperties.list("tiposDeComprobantes")
				.observe(modeloValores);
		cvTipoComprobante.setInput(tiposDeComprobantesModeloValoresObserveList);
		return bindingContext;
	}
}
