/*
 * Shows one wizard page where the user enters a single sales voucher, meaning a ComprobanteVenta
 * owned by a Venta. SWT text fields are bound two ways to the bean's properties through JFace data
 * binding. The voucher-type combo is fed by a ModeloValoresCompVenta built for the period. The
 * caller sets the data model and runs inicializarModeloValores before createControl, because the
 * widgets, the compensation composite and the bindings all use both models. createControl ends by
 * binding, showing the model's current type and emission, and registering a validator. That
 * validator rejects a (type, emission) pair already in comprobantesExistentes unless it is the
 * pair being edited.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.ventas;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCompVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.ui.componente.CompensacionComposite;
import ec.gob.sri.dimm.ats.ui.componente.OperacionCompositeCompensaciones;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PaginaComprobanteVenta extends PaginaAsistente implements VistaModelo<ComprobanteVenta> {

	/**
	 * Key into modeloValores.getTiposDeEmisionDeComprobantes() that the checkbox listener uses
	 * when the checkbox is cleared.
	 */
	private static final String EMISION_FISICA = "F";
	/**
	 * Key used when the checkbox is checked; it is also compared against the model's tipoEmision
	 * to set the checkbox's starting state.
	 */
	private static final String EMISION_ELECTRONICA = "E";
	private ComprobanteVenta modeloDatos;
	private ModeloValoresCompVenta modeloValores;
	private ListenerValidacionModeloPaginaAsistente listenerValidacionModeloPaginaAsistente;
	private final Periodo periodo;
	/**
	 * Holds the (tipoComprobante, tipoEmision) pairs already registered; the constructor replaces
	 * this empty list with the caller's list, keeping the same reference.
	 */
	private List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes = new ArrayList<>();
	/**
	 * The pair the voucher had when it was loaded for editing; the duplicate check skips a
	 * selection equal to it. When not editing, it keeps its value from this line.
	 */
	private AbstractMap.SimpleEntry<String, String> comprobanteActual = new AbstractMap.SimpleEntry<String, String>("",
			"");
	/**
	 * Decides whether setModeloDatos records the loaded pair in comprobanteActual.
	 */
	private final boolean editando;
	private ComboViewer cvTipoComprobante;
	private Label lblMontoIce;
	private Text txtIvaCero;
	private Text txtIvaNoCero;
	private Text txtMontoIva;
	private Text txtMontoIce;
	private Text txtNoIva;
	private Text txtNumComprobantes;
	private Text txtRetenidoIva;
	private Text txtRetenidoRenta;
	private Label lblSonComprobantesElectrnicos;
	private Button btnSonComprobantesElectronicos;
	private Label lblMontoDeIva;
	private Label lblMontos;
	/**
	 * Root control of the page; the compensation composite is created directly inside it.
	 */
	private Composite container_1;
	private CompensacionComposite compositeCompensaciones;

	/**
	 * Only stores its arguments; no widget exists until createControl runs.
	 */
	public PaginaComprobanteVenta(final boolean editando, final Periodo periodo,
			final List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes) {
		super(PaginaComprobanteVenta.class.getName(), "Detalle Comprobante Venta",
				"Especifique la información correspondiente");
		setDescription("Especifique la información correspondiente al comprobante");
		setTitle("Comprobante de Venta");
		this.comprobantesExistentes = comprobantesExistentes;
		this.periodo = periodo;
		this.editando = editando;
	}

	/**
	 * When editing, it copies the model's type and emission at the time of this call. It must run
	 * before the user changes the voucher. For example, a voucher loaded as type X with emission E
	 * makes comprobanteActual (X, E), so saving it unchanged does not fail as a duplicate of
	 * itself.
	 */
	@Override
	public void setModeloDatos(final ComprobanteVenta modeloDatos) {
		this.modeloDatos = modeloDatos;
		if (editando) {
			comprobanteActual = new AbstractMap.SimpleEntry<String, String>(modeloDatos.getTipoComprobante(),
					modeloDatos.getTipoEmision());
		}
	}

	/**
	 * Builds the value model for the page's period and fills the voucher types allowed for the
	 * buyer's identification type. The model's owner is cast to Venta, so modeloDatos must already
	 * be set, and its owner must be a Venta with a buyer.
	 */
	public void inicializarModeloValores() {
		modeloValores = new ModeloValoresCompVenta(periodo);
		modeloValores.inicializar();
		modeloValores.cargarTiposDeComprobantes(((Venta) modeloDatos.getPropietario()).getComprador().getTipoIdentificacion());
	}

	/**
	 * Runs at the end of createControl, after initDataBindings has given the combo its input, so
	 * the combo can find the element to select.
	 */
	public void procesarModeloDatos() {
		seleccionarTipoDeComprobanteEnElCombo();
		seleccionarTipoDeEmision();
		validarDuplicados();
	}

	/**
	 * Looks up the name/value element that matches the model's code and selects it in the viewer.
	 * The combo's listener then writes that element's value and name back into the model.
	 */
	private void seleccionarTipoDeComprobanteEnElCombo() {
		String codigoTipoComprobante = modeloDatos.getTipoComprobante();
		ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(codigoTipoComprobante);
		AyudanteViewer.seleccionarElemento(cvTipoComprobante, tipoComprobante);
	}

	/**
	 * The checkbox is checked only when the model's emission equals EMISION_ELECTRONICA; any other
	 * value, including null, leaves it unchecked. In SWT, setSelection does not send a selection
	 * event, so the model is not rewritten here.
	 */
	private void seleccionarTipoDeEmision() {
		boolean esEmisionElectronica = EMISION_ELECTRONICA.equals(modeloDatos.getTipoEmision());
		btnSonComprobantesElectronicos.setSelection(esEmisionElectronica);
	}

	private void validarDuplicados() {
		// The validator is attached to the model as a property listener. Its final step runs
		// against the model's values at that moment, not against the widget contents.
		listenerValidacionModeloPaginaAsistente = new ListenerValidacionModeloPaginaAsistente(modeloDatos, this) {
			@Override
			protected void ejecutarValidacionFinal(final ResultadoValidacion resultado) {
				String codigoTipoComprobante = modeloDatos.getTipoComprobante();
				String tipoEmision = modeloDatos.getTipoEmision();
				final AbstractMap.SimpleEntry<String, String> comprobanteSeleccionado = new AbstractMap.SimpleEntry<String, String>(
						codigoTipoComprobante, tipoEmision);
				// SimpleEntry.equals compares both key and value, so changing only the emission
				// type already counts as a different voucher.
				boolean noSeEstaEditandoElComprobante = !comprobanteActual.equals(comprobanteSeleccionado);
				// Example: the list holds (X, F) and the user picks type X with the checkbox
				// cleared. When not editing, or when editing a voucher that was loaded with a
				// different pair, validation fails with the message below.
				if (noSeEstaEditandoElComprobante && comprobantesExistentes.contains(comprobanteSeleccionado)) {
					resultado.fallarValidacion(
							"El comprobante de venta ya se encuentra registrado para el cliente seleccionado");
				}
			}
		};
		// Without this registration the duplicate rule would never run.
		modeloDatos.addPropertyChangeListener(listenerValidacionModeloPaginaAsistente);
	}

	/**
	 * Listener de la seleccion
	 */
	private void seleccionTipoEmisionClick() {
		// The model receives the value stored in the emission-type map for the key, not the key
		// constant itself.
		btnSonComprobantesElectronicos.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (btnSonComprobantesElectronicos.getSelection()) {
					modeloDatos.setTipoEmision(modeloValores.getTiposDeEmisionDeComprobantes().get(EMISION_ELECTRONICA));
				} else {
					modeloDatos.setTipoEmision(modeloValores.getTiposDeEmisionDeComprobantes().get(EMISION_FISICA));
				}
			}
		});

	}

	/**
	 * Builds a two-column grid of labels and inputs. Every widget must exist before
	 * crearCompositeCompensaciones and initDataBindings run, and procesarModeloDatos comes last so
	 * the initial selections land on bound, populated controls.
	 */
	@Override
	public void createControl(final Composite parent) {

		container_1 = new Composite(parent, SWT.NONE);

		container_1.setLayout(new GridLayout(2, false));
		container_1.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(container_1);

		final Label lblTipoDeComprobante = new Label(container_1, SWT.NONE);
		final GridData gd_lblTipoDeComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoDeComprobante.widthHint = 125;
		lblTipoDeComprobante.setLayoutData(gd_lblTipoDeComprobante);
		lblTipoDeComprobante.setText("Tipo de Comprobante");

		// READ_ONLY keeps the user to the listed types; its content, labels and input are set
		// later in initDataBindings.
		cvTipoComprobante = new ComboViewer(container_1, SWT.READ_ONLY);
		cvTipoComprobante.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoComprobante = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				// Skips empty selections, so clearing the combo leaves the model's last type and
				// description in place.
				if (tipoComprobante != null) {
					modeloDatos.setTipoComprobante(tipoComprobante.getValor());
					modeloDatos.setDescripcionTipoComprobante(tipoComprobante.getNombre());
				}
			}

		});
		// widthHint sets the preferred width, and grabbing horizontal space lets the combo stretch
		// past it.
		final GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 200;
		cvTipoComprobante.getCombo().setLayoutData(gd_combo);

		final Label lblNewLabel = new Label(container_1, SWT.NONE);
		final GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel.widthHint = 150;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		lblNewLabel.setText("N° Comprobantes emitidos");

		txtNumComprobantes = new Text(container_1, SWT.BORDER);
		// Selecting all text on focus makes typing replace the current value instead of appending
		// to it.
		txtNumComprobantes.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtNumComprobantes.selectAll();
			}
		});
		// Caps input at 12 characters; the amount fields below are capped at 15.
		txtNumComprobantes.setTextLimit(12);
		final GridData gd_txtNumComprobantes = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumComprobantes.widthHint = 75;
		txtNumComprobantes.setLayoutData(gd_txtNumComprobantes);

		lblSonComprobantesElectrnicos = new Label(container_1, SWT.NONE);
		lblSonComprobantesElectrnicos.setText("\u00BFSon comprobantes electr\u00F3nicos?");

		btnSonComprobantesElectronicos = new Button(container_1, SWT.CHECK);
		final GridData gd_btnSonComprobantesElectronicos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnSonComprobantesElectronicos.horizontalIndent = 5;
		btnSonComprobantesElectronicos.setLayoutData(gd_btnSonComprobantesElectronicos);
		// Attaches the click listener right after the checkbox exists, before any binding or
		// initial selection is applied.
		seleccionTipoEmisionClick();

		final Label lblBasesImponibles = new Label(container_1, SWT.NONE);
		final GridData gd_lblBasesImponibles = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblBasesImponibles.verticalIndent = 10;
		lblBasesImponibles.setLayoutData(gd_lblBasesImponibles);
		lblBasesImponibles.setFont(SWTResourceManager.getBoldFont(lblBasesImponibles.getFont()));
		lblBasesImponibles.setText("Bases Imponibles");

		// Blank label that fills the second grid cell so the next row starts in the first column;
		// the later empty labels do the same for their grids.
		new Label(container_1, SWT.NONE);

		final Composite composite = new Composite(container_1, SWT.NONE);
		// Inner four-column grid that puts the base and amount fields side by side; marginWidth 0
		// lines its first column up with the outer labels.
		final GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		final Label lblTarifaIva = new Label(composite, SWT.NONE);
		lblTarifaIva.setText("Tarifa IVA 0%");

		txtIvaCero = new Text(composite, SWT.BORDER);
		txtIvaCero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtIvaCero.selectAll();
			}
		});
		txtIvaCero.setTextLimit(15);
		final GridData gd_txtIvaCero = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gd_txtIvaCero.widthHint = 100;
		txtIvaCero.setLayoutData(gd_txtIvaCero);
		// The GridLayout of the parent recomputes bounds on layout, so these bounds only apply
		// until the first layout pass.
		txtIvaCero.setBounds(0, 0, 76, 21);

		// Two empty cells finish the four-column row, so the next base amount starts on a new
		// line.
		new Label(composite, SWT.NONE);

		new Label(composite, SWT.NONE);

		final Label lblTarifaIvaDiferente = new Label(composite, SWT.NONE);
		final GridData gd_lblTarifaIvaDiferente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTarifaIvaDiferente.widthHint = 180;
		lblTarifaIvaDiferente.setLayoutData(gd_lblTarifaIvaDiferente);
		lblTarifaIvaDiferente.setText("Tarifa IVA diferente 0%");

		txtIvaNoCero = new Text(composite, SWT.BORDER);
		// Any key pressed here clears modificaIva, and a key in the VAT amount field sets it. The
		// flag therefore records which of the two fields the user typed in last.
		txtIvaNoCero.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				modeloDatos.setModificaIva(false);
			}
		});
		txtIvaNoCero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtIvaNoCero.selectAll();
			}
		});
		txtIvaNoCero.setTextLimit(15);
		txtIvaNoCero.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		new Label(composite, SWT.NONE);

		new Label(composite, SWT.NONE);

		final Label lblNoObjetoDe = new Label(composite, SWT.NONE);
		final GridData gd_lblNoObjetoDe = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNoObjetoDe.widthHint = 130;
		lblNoObjetoDe.setLayoutData(gd_lblNoObjetoDe);
		lblNoObjetoDe.setText("No objeto de IVA");

		txtNoIva = new Text(composite, SWT.BORDER);
		txtNoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtNoIva.selectAll();
			}
		});
		txtNoIva.setTextLimit(15);
		txtNoIva.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		new Label(composite, SWT.NONE);

		new Label(composite, SWT.NONE);

		lblMontos = new Label(composite, SWT.NONE);
		final GridData gd_lblMontos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblMontos.verticalIndent = 10;
		lblMontos.setLayoutData(gd_lblMontos);
		// Uses a fixed named font at 11 points bold, unlike the other section titles, which derive
		// a bold version of their label's own font.
		lblMontos.setFont(SWTResourceManager.getFont(".SF NS Text", 11, SWT.BOLD));
		lblMontos.setText("Montos");

		new Label(composite, SWT.NONE);

		new Label(composite, SWT.NONE);

		new Label(composite, SWT.NONE);

		lblMontoDeIva = new Label(composite, SWT.NONE);
		lblMontoDeIva.setText("Monto de IVA");

		txtMontoIva = new Text(composite, SWT.BORDER);
		txtMontoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtMontoIva.selectAll();
			}
		});
		txtMontoIva.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				modeloDatos.setModificaIva(true);
			}
		});
		txtMontoIva.setTextLimit(15);
		final GridData gd_txtMontoIva = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_txtMontoIva.widthHint = 100;
		txtMontoIva.setLayoutData(gd_txtMontoIva);

		// Its visibility, and that of txtMontoIce, is bound to a period flag in initDataBindings.
		lblMontoIce = new Label(composite, SWT.NONE);
		lblMontoIce.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMontoIce.setText("Monto de ICE");

		txtMontoIce = new Text(composite, SWT.BORDER);
		txtMontoIce.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtMontoIce.selectAll();
			}
		});
		txtMontoIce.setTextLimit(15);
		final GridData gd_txtMontoIce = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_txtMontoIce.widthHint = 100;
		txtMontoIce.setLayoutData(gd_txtMontoIce);

		// Created here so the compensation block sits between the amounts and the withholdings in
		// container_1. It receives modeloValores and modeloDatos, so both must already be set.
		crearCompositeCompensaciones();

		final Label lblValores = new Label(container_1, SWT.NONE);
		// Takes its bold font from the base-amounts title's font, not from its own.
		lblValores.setFont(SWTResourceManager.getBoldFont(lblBasesImponibles.getFont()));
		final GridData gd_lblValores = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblValores.verticalIndent = 10;
		lblValores.setLayoutData(gd_lblValores);
		lblValores.setText("Valores que le han retenido");

		new Label(container_1, SWT.NONE);

		final Label lblPorConceptoDe = new Label(container_1, SWT.NONE);
		lblPorConceptoDe.setText("Por Concepto de IVA");

		txtRetenidoIva = new Text(container_1, SWT.BORDER);
		txtRetenidoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtRetenidoIva.selectAll();
			}
		});
		txtRetenidoIva.setTextLimit(15);
		final GridData gd_txtRetenidoIva = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtRetenidoIva.widthHint = 100;
		txtRetenidoIva.setLayoutData(gd_txtRetenidoIva);

		final Label lblProConceptoDe = new Label(container_1, SWT.NONE);
		lblProConceptoDe.setText("Por Concepto de Renta");

		txtRetenidoRenta = new Text(container_1, SWT.BORDER);
		txtRetenidoRenta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				txtRetenidoRenta.selectAll();
			}
		});
		txtRetenidoRenta.setTextLimit(15);
		final GridData gd_txtRetenidoRenta = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtRetenidoRenta.widthHint = 100;
		txtRetenidoRenta.setLayoutData(gd_txtRetenidoRenta);

		// Final filler cell that completes the last two-column row.
		new Label(container_1, SWT.NONE);
		// Bindings are made after every widget exists; the returned context is not kept.
		initDataBindings();
		procesarModeloDatos();
	}

	private void crearCompositeCompensaciones() {
		compositeCompensaciones = new CompensacionComposite(container_1, SWT.NONE, modeloValores, modeloDatos, this);
		compositeCompensaciones.setFuncionSeleccionar(new OperacionCompositeCompensaciones() {

			@Override
			public void operar(final Compensacion compensacion) {
				// Ignores a compensation the model already lists, which depends on Compensacion's
				// equality. A new one gets the percentage that modeloValores maps to its code and
				// a starting amount of "0.00" before it is added.
				if (!modeloDatos.getCompensaciones().contains(compensacion)) {
					BigDecimal porcentajeCompensacion = modeloValores
							.obtenerPorcentajeCompensacion(compensacion.getCodigo());
					compensacion.setPorcentajeCompensacion(porcentajeCompensacion);
					compensacion.setMonto("0.00");
					modeloDatos.agregarCompensacion(compensacion);
				}
			}
		});

		compositeCompensaciones.setFuncionEliminar(new OperacionCompositeCompensaciones() {

			@Override
			public void operar(final Compensacion compensacion) {
				// Removal is delegated entirely to the model, which owns the compensation list.
				modeloDatos.eliminarCompensaciones(compensacion);
			}
		});
	}

	/**
	 * Each text widget is observed on SWT.Modify, so every keystroke pushes the text into the bean
	 * property. The bean updates the widget through property change events. Null update strategies
	 * mean default conversion both ways. Visibility bindings read periodo through Pojo
	 * observables, which attach no listeners, so they take the flag's value at bind time.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		final IObservableValue observeTextTxtNumComprobantesObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumComprobantes);
		final IObservableValue numeroEmitidosModeloDatosObserveValue = BeanProperties.value("numeroEmitidos")
				.observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumComprobantesObserveWidget, numeroEmitidosModeloDatosObserveValue,
				null, null);
		final IObservableValue observeTextTxtIvaCeroObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtIvaCero);
		final IObservableValue baseIvaCeroModeloDatosObserveValue = BeanProperties.value("baseIvaCero")
				.observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIvaCeroObserveWidget, baseIvaCeroModeloDatosObserveValue, null, null);
		final IObservableValue observeTextTxtIvaNoCeroObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtIvaNoCero);
		final IObservableValue baseIvaNoCeroModeloDatosObserveValue = BeanProperties.value("baseIvaNoCero")
				.observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIvaNoCeroObserveWidget, baseIvaNoCeroModeloDatosObserveValue, null,
				null);
		final IObservableValue observeTextTxtMontoIvaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtMontoIva);
		final IObservableValue montoIvaModeloDatosObserveValue = BeanProperties.value("montoIva").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoIvaObserveWidget, montoIvaModeloDatosObserveValue, null, null);
		// SWTObservables and BeansObservables here do the same job as the WidgetProperties and
		// BeanProperties calls used for the other fields.
		final IObservableValue txtMontoIceObserveTextObserveWidget = SWTObservables.observeText(txtMontoIce, SWT.Modify);
		final IObservableValue modeloDatosMontoIceObserveValue = BeansObservables.observeValue(modeloDatos, "montoIce");
		bindingContext.bindValue(txtMontoIceObserveTextObserveWidget, modeloDatosMontoIceObserveValue, null, null);
		final IObservableValue observeTextTxtNoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNoIva);
		final IObservableValue baseNoIvaModeloDatosObserveValue = BeanProperties.value("baseNoIva").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNoIvaObserveWidget, baseNoIvaModeloDatosObserveValue, null, null);
		final IObservableValue observeTextTxtRetenidoIvaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtRetenidoIva);
		final IObservableValue ivaRetenidoModeloDatosObserveValue = BeanProperties.value("ivaRetenido")
				.observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtRetenidoIvaObserveWidget, ivaRetenidoModeloDatosObserveValue, null,
				null);
		final IObservableValue observeTextTxtRetenidoRentaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtRetenidoRenta);
		final IObservableValue irRetenidoModeloDatosObserveValue = BeanProperties.value("irRetenido")
				.observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtRetenidoRentaObserveWidget, irRetenidoModeloDatosObserveValue, null,
				null);
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Labels come from each element's etiqueta property, tracked over the elements the content
		// provider knows, so the map covers whatever list is set as input.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvTipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvTipoComprobante.setContentProvider(listContentProvider);
		IObservableList tiposDeComprobantesModeloValoresObserveList = PojoProperties.list("tiposDeComprobantes")
				.observe(modeloValores);
		// Set after the label and content providers, because the viewer needs both to show the
		// list of voucher types.
		cvTipoComprobante.setInput(tiposDeComprobantesModeloValoresObserveList);
		final IObservableValue lblMontoIceObserveVisibleObserveWidget = SWTObservables.observeVisible(lblMontoIce);
		// The ICE label and field appear only when the period's periodoDeAnexoDesdeMarzo2015 flag
		// is true.
		final IObservableValue periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue = PojoObservables.observeValue(periodo,
				"periodoDeAnexoDesdeMarzo2015");
		bindingContext.bindValue(lblMontoIceObserveVisibleObserveWidget,
				periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
		final IObservableValue txtMontoIceObserveVisibleObserveWidget = SWTObservables.observeVisible(txtMontoIce);
		bindingContext.bindValue(txtMontoIceObserveVisibleObserveWidget,
				periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
		final IObservableValue compositeCompensacionesObserveVisibleObserveWidget = SWTObservables
				.observeVisible(compositeCompensaciones);
		final IObservableValue periodoAnexoEnPeriodoDesdeMayo2016ObserveValue = PojoObservables.observeValue(periodo,
				"anexoEnPeriodoDesdeMayo2016");
		// The compensation block is shown only when the period reports
		// anexoEnPeriodoDesdeMayo2016.
		bindingContext.bindValue(compositeCompensacionesObserveVisibleObserveWidget,
				periodoAnexoEnPeriodoDesdeMayo2016ObserveValue, null, null);
		final IObservableValue btnSonComprobantesElectronicosObserveVisibleObserveWidget = SWTObservables
				.observeVisible(btnSonComprobantesElectronicos);
		final IObservableValue periodoAnexoEnPeriodoDesdeEnero2016ObserveValue = PojoObservables.observeValue(periodo,
				"anexoEnPeriodoDesdeEnero2016");
		// The electronic-voucher checkbox and its label share one period observable, so both show
		// or hide together.
		bindingContext.bindValue(btnSonComprobantesElectronicosObserveVisibleObserveWidget,
				periodoAnexoEnPeriodoDesdeEnero2016ObserveValue, null, null);
		final IObservableValue lblSonComprobantesElectrnicosObserveVisibleObserveWidget = SWTObservables
				.observeVisible(lblSonComprobantesElectrnicos);
		bindingContext.bindValue(lblSonComprobantesElectrnicosObserveVisibleObserveWidget,
				periodoAnexoEnPeriodoDesdeEnero2016ObserveValue, null, null);
		return bindingContext;
	}
}
