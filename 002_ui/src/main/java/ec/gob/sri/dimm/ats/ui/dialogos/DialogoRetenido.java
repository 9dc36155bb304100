/*
 * Builds and runs a dialog that edits one Rendimiento: the retenido's identification, its
 * related-party flag, an optional razón social and tipo de retenido, and optional savings and
 * exempt-account amounts. The caller passes the list of existing retenidos, an editing flag and a
 * Periodo to the constructor, and must call setModeloDatos and inicializarModeloValores before the
 * dialog area is built, because createDialogArea reads both models. createDialogArea creates the
 * widgets, then initDataBindings links them to modeloDatos and modeloValores, and then
 * procesarModeloDatos preselects the combos and registers a validation listener that close later
 * removes. Choosing the passport type, when the root model's period allows it, shows the razón
 * social and tipo de retenido fields; choosing any other type hides and clears them.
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
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.rendimiento.valores.ModeloValoresRetenido;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.Rendimiento;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.List;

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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * <p>
 * Dialogo que permite la creación de un Sujeto Retenido
 * </p>
 * <p>
 * Funciona con variables de ventana de tipo {@link Sujeto},
 * {@link CuentaAhorro} y {@link CuentaExcenta}.
 * </p>
 * 
 */
public class DialogoRetenido extends DialogoBase implements VistaModelo<Rendimiento>, VistaValoresPropios  {
	private DataBindingContext m_bindingContext;
	/**
	 * When true, setModeloDatos keeps an edit copy of the incoming retenido in sujetoActual, so
	 * the duplicate check can tell the record being edited apart from the others.
	 */
	private boolean editando;
	private ListenerValidacionModeloDialogo listenerValidacionModelo;
	/**
	 * Model the dialog edits in place. Bindings, selection listeners and the checkbox listener all
	 * write into it directly.
	 */
	private Rendimiento modeloDatos;
	/**
	 * Supplies the lists shown by both combos and the code-to-element lookups used to preselect
	 * them. Built by inicializarModeloValores.
	 */
	private ModeloValoresRetenido modeloValores;
	private Text txtNumIdentificacion;
	private ComboViewer cvTipoIdentificacion;
	private Text txtTotalAho;
	private Text txtRendimientoAho;
	private Text txtTotalCtex;
	private Text txtRendimientoCtex;
	/**
	 * Existing retenidos. Only the final validation reads it, through contains.
	 */
	private List<Sujeto> retenidos;
	/**
	 * Starts as an empty Sujeto, so in creation mode the final validation compares the retenido
	 * against an empty subject. In edit mode it holds the copy taken at setModeloDatos.
	 */
	private Sujeto sujetoActual = new Sujeto();
	/**
	 * Read only once, by the visibility bindings of the related-party question.
	 */
	private final Periodo periodo;
	private Button btnCheckButton;
	private Label lblInformacinDelPago;
	private Label lblRendimientoGenerado;
	private Label lblTotalDepsito;
	private Label lblCuentasExcentas;
	private Label label;
	private Label label_1;
	private Label lblesParteRelacionada;
	private Composite compParteRel;
	private Button btnSiParRel;
	private Button btnNoParRel;
	private Label lblTipoDeRetenido;
	private Combo cmbTipoRetenido;
	private ComboViewer cvTipoDeRetenido;
	private Label lblRazonSocial;
	private Text txtRazonSocial;

	/**
	 * Contructor del Dialogo Retenido
	 * @param site
	 */
	public DialogoRetenido(final IWorkbenchPartSite site, final List<Sujeto> retenidos, final boolean editando, final Periodo periodo) {
		// The shell gets only a close box and resizable borders.
		super(site);
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		this.retenidos = retenidos;
		this.editando = editando;
		this.periodo = periodo;
	}
	
	@Override
	public void setModeloDatos(Rendimiento modeloDatos) {
		this.modeloDatos = modeloDatos;
		if (this.editando) {
			// The copy is taken when the model arrives, before any widget edits it. While the
			// edited retenido still equals this copy, ejecutarValidacionFinal skips the duplicate
			// check, so an unchanged record is not reported as a duplicate of itself.
			this.sujetoActual = modeloDatos.getRetenido().crearCopiaEdicion();
		}
	}
	
	@Override
	public void inicializarModeloValores() {
		// Creates a fresh values model on each call, and initializes it before initDataBindings
		// observes its lists.
		this.modeloValores = new ModeloValoresRetenido();
		this.modeloValores.inicializar();
	}


	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels. The RESIZE style set in the constructor still lets the
		// user change it.
		return new Point(482, 482);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// The dialog message says that the savings and exempt-account sections are optional.
		// Validation of their contents is left to the listener registered in procesarModeloDatos.
		setMessage("Especifique la información del Retenido \\ Ahorros y  Cuentas Exentas son opcionales");
		setTitle("Información del Sujeto Retenido");
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NONE);
		// Two columns: labels on the left, inputs on the right. The section rows below span both
		// columns.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		final Label lblInformacinDelRetenido = new Label(container, SWT.NONE);
		lblInformacinDelRetenido.setText("Información del Retenido");
		lblInformacinDelRetenido.setFont(SWTResourceManager.getBoldFont(lblInformacinDelRetenido.getFont()));
		// Empty filler label that occupies the second cell, so the next label starts a new row.
		new Label(container, SWT.NONE);
		
		final Label lblTipoIdentificacinBeneficiario = new Label(container, SWT.NONE);
		GridData gd_lblTipoIdentificacinBeneficiario = new GridData(16384, 16777216, false, false, 1, 1);
		gd_lblTipoIdentificacinBeneficiario.widthHint = 125;
		lblTipoIdentificacinBeneficiario.setLayoutData(gd_lblTipoIdentificacinBeneficiario);
		lblTipoIdentificacinBeneficiario.setText("Tipo Identificación ");
		
		// READ_ONLY restricts the user to the listed entries, so the listener always receives an
		// element from modeloValores.
		cvTipoIdentificacion = new ComboViewer(container, SWT.READ_ONLY);

		// The listener reaches widgets that are created further down (cmbTipoRetenido,
		// txtRazonSocial). Nothing selects an entry in this viewer until procesarModeloDatos runs
		// at the end of createDialogArea, so those widgets exist by the time the listener first
		// fires.
		cmbTipoIdentificacionSelectionChanged();
		
		final Combo combo_2 = cvTipoIdentificacion.getCombo();
		GridData gd_combo_2 = new GridData(16384, 16777216, true, false, 1, 1);
		gd_combo_2.widthHint = 246;
		combo_2.setLayoutData(gd_combo_2);
		
		final Label lblNIdentificacin = new Label(container, SWT.NONE);
		lblNIdentificacin.setText("N° identificación");
		
		txtNumIdentificacion = new Text(container, SWT.BORDER);
		// Selecting everything on focus lets typing replace the previous value instead of
		// appending to it.
		txtNumIdentificacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumIdentificacion.selectAll();
			}
		});
		// The field accepts at most 13 characters, whatever identification type is chosen.
		txtNumIdentificacion.setTextLimit(13);
		
		GridData gd_txtNumIdentificacion = new GridData(16384, 16777216, true, false, 1, 1);
		gd_txtNumIdentificacion.widthHint = 100;
		txtNumIdentificacion.setLayoutData(gd_txtNumIdentificacion);
		
		lblesParteRelacionada = new Label(container, SWT.NONE);
		lblesParteRelacionada.setText("¿Es parte relacionada?");
		
		// Both radio buttons share this parent, so SWT treats them as one group and selecting one
		// clears the other.
		compParteRel = new Composite(container, SWT.NONE);
		compParteRel.setLayout(new GridLayout(2, false));
		
		btnSiParRel = new Button(compParteRel, SWT.RADIO);
		btnSiParRel.setText("SI");
		
		btnNoParRel = new Button(compParteRel, SWT.RADIO);
		btnNoParRel.setText("NO");
		
		lblTipoDeRetenido = new Label(container, SWT.NONE);
		lblTipoDeRetenido.setText("Tipo de Retenido ");
		// Hidden at first. Only mostrarTipoDeRetenidoYRazonSocialDesdeMayo2016 makes it visible.
		lblTipoDeRetenido.setVisible(false);
		
		cvTipoDeRetenido = new ComboViewer(container, SWT.READ_ONLY);
		// Registers the selection listener before the combo control is taken from the viewer and
		// before its input is set in initDataBindings.
		tipoRetenidoClicked();		
		cmbTipoRetenido = cvTipoDeRetenido.getCombo();
		cmbTipoRetenido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		cmbTipoRetenido.setVisible(false);
		
		lblRazonSocial = new Label(container, SWT.NONE);
		lblRazonSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRazonSocial.setText("Razón o denominación social del retenido");
		lblRazonSocial.setVisible(false);
		
		txtRazonSocial = new Text(container, SWT.BORDER);
		// Turns every insertion, typed or pasted, to upper case before the widget accepts it, so
		// the razonSocial binding only ever stores upper-case text.
		txtRazonSocial.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();					
			}
		});
		// The razón social accepts at most 500 characters.
		txtRazonSocial.setTextLimit(500);
		txtRazonSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtRazonSocial.setVisible(false);
		
		final Composite composite_2 = new Composite(container, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		composite_2.setLayout(new GridLayout(2, false));
		
		final Label lblNewLabel = new Label(composite_2, SWT.NONE);
		lblNewLabel.setText("¿Tiene Cuentas de Ahorro o Cuentas Exentas?");
		
		btnCheckButton = new Button(composite_2, SWT.CHECK);
		// Only unchecking has an effect here: both account objects are reset through reiniciar, so
		// amounts typed earlier are dropped. Checking the box changes nothing in the model beyond
		// the tieneCuentas binding.
		btnCheckButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!btnCheckButton.getSelection()) {
					modeloDatos.getCuentaAhorro().reiniciar();
					modeloDatos.getCuentaExcenta().reiniciar();
				}
			}
		});
		
		lblInformacinDelPago = new Label(container, SWT.NONE);
		GridData gd_lblInformacinDelPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		// Adds vertical space above the savings section to set it apart from the identification
		// rows.
		gd_lblInformacinDelPago.verticalIndent = 10;
		lblInformacinDelPago.setLayoutData(gd_lblInformacinDelPago);
		lblInformacinDelPago.setText("Ahorros Personas Naturales (Ingresar información solo si el retenido la tiene)");
		lblInformacinDelPago.setFont(SWTResourceManager.getBoldFont(lblInformacinDelPago.getFont()));
		
		final Composite composite = new Composite(container, SWT.NONE);
		// Four columns hold label, amount, label, amount on one row. A zero margin lines the row
		// up with the container's left edge.
		GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		lblTotalDepsito = new Label(composite, SWT.NONE);
		lblTotalDepsito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTotalDepsito.setText("Total Depósito");
		
		txtTotalAho = new Text(composite, SWT.BORDER);
		txtTotalAho.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtTotalAho.selectAll();
			}
		});
		// Each amount field accepts at most 15 characters of text, before conversion to the
		// model's type.
		txtTotalAho.setTextLimit(15);
		
		GridData gd_txtTotalAho = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtTotalAho.widthHint = 80;
		txtTotalAho.setLayoutData(gd_txtTotalAho);
		
		lblRendimientoGenerado = new Label(composite, SWT.NONE);
		GridData gd_lblRendimientoGenerado = new GridData(131072, 16777216, false, false, 1, 1);
		gd_lblRendimientoGenerado.widthHint = 125;
		lblRendimientoGenerado.setLayoutData(gd_lblRendimientoGenerado);
		lblRendimientoGenerado.setText("Rendimiento  Generado");
		
		txtRendimientoAho = new Text(composite, SWT.BORDER);
		txtRendimientoAho.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtRendimientoAho.selectAll();
			}
		});
		txtRendimientoAho.setTextLimit(15);
		
		GridData gd_txtRendimientoAho = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_txtRendimientoAho.widthHint = 80;
		txtRendimientoAho.setLayoutData(gd_txtRendimientoAho);
		
		lblCuentasExcentas = new Label(container, SWT.NONE);
		GridData gd_lblCuentasExcentas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_lblCuentasExcentas.verticalIndent = 10;
		lblCuentasExcentas.setLayoutData(gd_lblCuentasExcentas);
		lblCuentasExcentas.setText("Cuentas Exentas (Ingresar información solo si el retenido la tiene)");
		// Unlike the other section titles, this one gets its bold font from a named font instead
		// of deriving it from the label's own font.
		lblCuentasExcentas.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		
		final Composite composite_1 = new Composite(container, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_1 = new GridLayout(4, false);
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		
		label = new Label(composite_1, SWT.NONE);
		label.setLayoutData(new GridData(131072, 16777216, false, false, 1, 1));
		label.setText("Total Depósito");
		
		txtTotalCtex = new Text(composite_1, SWT.BORDER);
		txtTotalCtex.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtTotalCtex.selectAll();
			}
		});
		txtTotalCtex.setTextLimit(15);
		
		GridData gd_txtTotalCtex = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtTotalCtex.widthHint = 80;
		txtTotalCtex.setLayoutData(gd_txtTotalCtex);
		
		label_1 = new Label(composite_1, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 125;
		label_1.setLayoutData(gd_label_1);
		label_1.setText("Rendimiento  Generado");
		
		txtRendimientoCtex = new Text(composite_1, SWT.BORDER);
		txtRendimientoCtex.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtRendimientoCtex.selectAll();
			}
		});
		txtRendimientoCtex.setTextLimit(15);
		
		GridData gd_txtRendimientoCtex = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtRendimientoCtex.widthHint = 80;
		txtRendimientoCtex.setLayoutData(gd_txtRendimientoCtex);
		
		// Binding
		this.m_bindingContext = initDataBindings();
		
		procesarModeloDatos();
		return area;
	}

	/**
	 * Actualiza el tipo de identificación del retenido y muestra u oculta el tipo de retenido y la razón social según la selección
	 */
	private void cmbTipoIdentificacionSelectionChanged() {
		// Despite its name, the method only registers the listener; the work happens on each
		// selection. The chosen element's value becomes the retenido's tipoIdentificacion and its
		// name becomes the description, then the passport-dependent fields are shown or hidden.
		// When the helper returns null, nothing is written and visibility stays as it was.
		cvTipoIdentificacion.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				final ElementoNombreValor<String> tipoIdentificacion = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (tipoIdentificacion != null) {
					modeloDatos.getRetenido().setTipoIdentificacion(tipoIdentificacion.getValor());
					modeloDatos.getRetenido().setDescripcionTipoIdentificacion(tipoIdentificacion.getNombre());
					
					mostrarTipoDeRetenidoYRazonSocialDesdeMayo2016(tipoIdentificacion);						
				}
			}
		});
	}
	
	private void mostrarTipoDeRetenidoYRazonSocialDesdeMayo2016(
			final ElementoNombreValor<String> tipoIdentificacion) {
		
		// Both conditions must hold: the selected value equals ConstantesUI.PASAPORTE, and the Iva
		// at the model root reports isAnexoEnPeriodoDesdeMayo2016 on its own periodo. That periodo
		// is the root model's, not the periodo field passed to this dialog.
		final boolean esPasaporteYPeriodoDesdeMayo2016 = ConstantesUI.PASAPORTE.equals(tipoIdentificacion.getValor()) && ((Iva) this.modeloDatos.getRaizModelo()).periodo.isAnexoEnPeriodoDesdeMayo2016();						
		
		// Si la anterior validación fue exitosa, debe mostrarse la razón social y el tipo de proveedor para proveedores con identificación tipo PASAPORTE
		lblRazonSocial.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		// These four widgets always share one visibility state: razón social label and text, tipo
		// de retenido label and combo.
		txtRazonSocial.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		
		lblTipoDeRetenido.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		cmbTipoRetenido.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		
		// Clearing the hidden fields keeps values the user can no longer see out of the model. For
		// example, a user picks passport in a qualifying period, chooses a tipo de retenido and
		// types a name, then switches to another type. The text is set to an empty string, the
		// Modify event carries that through the razonSocial binding, and tipoProveedor becomes
		// null with an empty description.
		if (!esPasaporteYPeriodoDesdeMayo2016) {
			txtRazonSocial.setText("");
			
			this.modeloDatos.getRetenido().setTipoProveedor(null);
			this.modeloDatos.getRetenido().setDescripcionTipoProveedor("");			
		}
	}
	
	private void tipoRetenidoClicked() {
		// The chosen element's value is stored as the retenido's tipoProveedor and its name as
		// descripcionTipoProveedor. A null result from the helper leaves both untouched.
		cvTipoDeRetenido.addSelectionChangedListener(new ISelectionChangedListener() {			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				final ElementoNombreValor<String> tipoContribuyente = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (tipoContribuyente != null) {
					modeloDatos.getRetenido().setTipoProveedor(tipoContribuyente.getValor());
					modeloDatos.getRetenido().setDescripcionTipoProveedor(tipoContribuyente.getNombre());
				}
			}
		});		
	}

	@Override
	public void procesarModeloDatos() {
		// Runs after initDataBindings, so both combos already have their input. The stored codes
		// are turned back into list elements and selected, so an edited record opens showing its
		// saved types.
		final String codigoTipoIdentificacion = this.modeloDatos.getRetenido().getTipoIdentificacion();
		final ElementoNombreValor<String> tipoIdentificacion = this.modeloValores.obtenerTipoIdentificacion(codigoTipoIdentificacion);
		AyudanteViewer.seleccionarElemento(cvTipoIdentificacion, tipoIdentificacion);
		
		final String tipoRetenido = this.modeloDatos.getRetenido().getTipoProveedor();
		final ElementoNombreValor<String> elementoTipoRetenido = this.modeloValores.obtenerTipoDeRetenido(tipoRetenido);
		AyudanteViewer.seleccionarElemento(cvTipoDeRetenido, elementoTipoRetenido);

		// The anonymous listener adds one rule on top of the base validation: a retenido whose
		// type and identification match an entry already in retenidos fails with the message
		// below.
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, this) {
			@Override
			public void ejecutarValidacionFinal(final ResultadoValidacion resultado) {
				// se debe verificar que este retenido no exista ya en la lista de retenidos
				if (!modeloDatos.getRetenido().equals(sujetoActual)) {					
					// The probe Sujeto copies only the type and the identification number.
					// contains matches it through Sujeto.equals, so a hit depends on what that
					// method compares. For example, if an entry with the same type and number is
					// already listed and the user enters them for a new retenido, the validation
					// fails.
					final Sujeto sujetoTemporal = new Sujeto();
					sujetoTemporal.setTipoIdentificacion(modeloDatos.getRetenido().getTipoIdentificacion());
					sujetoTemporal.setIdentificacion(modeloDatos.getRetenido().getIdentificacion());
					
					if (retenidos.contains(sujetoTemporal)) {
						resultado.fallarValidacion("El Retenido ya se encuentra registrado");	
					}					
				}
			}
		};

		// The same listener goes on the root model and on each of its three child beans, so edits
		// to the identification or to either account trigger validation.
		this.modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
		this.modeloDatos.getRetenido().addPropertyChangeListener(listenerValidacionModelo);
		this.modeloDatos.getCuentaAhorro().addPropertyChangeListener(listenerValidacionModelo);
		this.modeloDatos.getCuentaExcenta().addPropertyChangeListener(listenerValidacionModelo);
	}

	@Override
	public boolean close() {
		// Mirrors the four registrations in procesarModeloDatos. Without these calls the model
		// beans would keep referencing the listener, and through it this dialog, after it closes.
		this.modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		this.modeloDatos.getRetenido().removePropertyChangeListener(listenerValidacionModelo);
		this.modeloDatos.getCuentaAhorro().removePropertyChangeListener(listenerValidacionModelo);
		this.modeloDatos.getCuentaExcenta().removePropertyChangeListener(listenerValidacionModelo);

		return super.close();
	}
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider_2 = new ObservableListContentProvider();
		// Each combo entry is labelled with the "etiqueta" property of its ElementoNombreValor,
		// observed over the elements the content provider already knows.
		IObservableMap observeMap_2 = PojoObservables.observeMap(listContentProvider_2.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoIdentificacion.setLabelProvider(new ObservableMapLabelProvider(observeMap_2));
		cvTipoIdentificacion.setContentProvider(listContentProvider_2);
		// The identification combo is filled from modeloValores.tiposIdentificacion. Its selection
		// is not bound to the model; the selection listener writes the type instead.
		IObservableList tiposIdentificacionModeloValoresObserveList = PojoProperties.list("tiposIdentificacion").observe(modeloValores);
		cvTipoIdentificacion.setInput(tiposIdentificacionModeloValoresObserveList);
		IObservableValue observeTextTxtRendimientoAhoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRendimientoAho);
		IObservableValue cuentaAhorrorendimientoGeneradoModeloDatosObserveValue = BeanProperties.value("cuentaAhorro.rendimientoGenerado").observe(modeloDatos);
		// Passing null strategies gives two-way bindings with the default conversions between the
		// text and the model property. The nested path "cuentaAhorro.rendimientoGenerado" reaches
		// the property through the cuentaAhorro bean held by modeloDatos.
		bindingContext.bindValue(observeTextTxtRendimientoAhoObserveWidget, cuentaAhorrorendimientoGeneradoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtTotalAhoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalAho);
		IObservableValue cuentaAhorrototalDepositoModeloDatosObserveValue = BeanProperties.value("cuentaAhorro.totalDeposito").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtTotalAhoObserveWidget, cuentaAhorrototalDepositoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtTotalCtexObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalCtex);
		IObservableValue cuentaExcentatotalDepositoModeloDatosObserveValue = BeanProperties.value("cuentaExcenta.totalDeposito").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtTotalCtexObserveWidget, cuentaExcentatotalDepositoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtRendimientoCtexObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRendimientoCtex);
		IObservableValue cuentaExcentarendimientoGeneradoModeloDatosObserveValue = BeanProperties.value("cuentaExcenta.rendimientoGenerado").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtRendimientoCtexObserveWidget, cuentaExcentarendimientoGeneradoModeloDatosObserveValue, null, null);
		
		IObservableValue observeTextTxtNumIdentificacionObserveWidget_1 = WidgetProperties.text(SWT.Modify).observe(txtNumIdentificacion);
		IObservableValue retenidoidentificacionModeloDatosObserveValue_1 = BeanProperties.value("retenido.identificacion").observe(modeloDatos);
		// The identification number is bound two-way to retenido.identificacion, which is one of
		// the two fields the duplicate check copies.
		bindingContext.bindValue(observeTextTxtNumIdentificacionObserveWidget_1, retenidoidentificacionModeloDatosObserveValue_1, null, null);
		IObservableValue observeSelectionBtnCheckButtonObserveWidget = WidgetProperties.selection().observe(btnCheckButton);
		IObservableValue tieneCuentasModeloDatosObserveValue = BeanProperties.value("tieneCuentas").observe(modeloDatos);
		// tieneCuentas drives the checkbox and, in the bindings that follow, the enabled state of
		// the savings and exempt-account labels and fields. For example, when tieneCuentas is
		// false, all eight are disabled together and the checkbox listener has already reset the
		// amounts.
		bindingContext.bindValue(observeSelectionBtnCheckButtonObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledLblInformacinDelPagoObserveWidget = WidgetProperties.enabled().observe(lblInformacinDelPago);
		bindingContext.bindValue(observeEnabledLblInformacinDelPagoObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledLblRendimientoGeneradoObserveWidget = WidgetProperties.enabled().observe(lblRendimientoGenerado);
		bindingContext.bindValue(observeEnabledLblRendimientoGeneradoObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledTxtTotalAhoObserveWidget = WidgetProperties.enabled().observe(txtTotalAho);
		bindingContext.bindValue(observeEnabledTxtTotalAhoObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledLblTotalDepsitoObserveWidget = WidgetProperties.enabled().observe(lblTotalDepsito);
		bindingContext.bindValue(observeEnabledLblTotalDepsitoObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledLblCuentasExcentasObserveWidget = WidgetProperties.enabled().observe(lblCuentasExcentas);
		bindingContext.bindValue(observeEnabledLblCuentasExcentasObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledLabelObserveWidget = WidgetProperties.enabled().observe(label);
		bindingContext.bindValue(observeEnabledLabelObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledLabel_1ObserveWidget = WidgetProperties.enabled().observe(label_1);
		bindingContext.bindValue(observeEnabledLabel_1ObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledTxtRendimientoCtexObserveWidget = WidgetProperties.enabled().observe(txtRendimientoCtex);
		bindingContext.bindValue(observeEnabledTxtRendimientoCtexObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledTxtTotalCtexObserveWidget = WidgetProperties.enabled().observe(txtTotalCtex);
		bindingContext.bindValue(observeEnabledTxtTotalCtexObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue observeEnabledTxtRendimientoAhoObserveWidget = WidgetProperties.enabled().observe(txtRendimientoAho);
		bindingContext.bindValue(observeEnabledTxtRendimientoAhoObserveWidget, tieneCuentasModeloDatosObserveValue, null, null);
		IObservableValue btnSiParRelObserveSelectionObserveWidget = SWTObservables.observeSelection(btnSiParRel);
		IObservableValue modeloDatosRetenidoparteRelacionadaObserveValue = BeansObservables.observeValue(modeloDatos, "retenido.parteRelacionada");
		// SI is bound directly to retenido.parteRelacionada, so selecting it sets the property to
		// true.
		bindingContext.bindValue(btnSiParRelObserveSelectionObserveWidget, modeloDatosRetenidoparteRelacionadaObserveValue, null, null);
		IObservableValue btnNoParRelObserveSelectionObserveWidget = SWTObservables.observeSelection(btnNoParRel);
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		strategy.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategy_1 = new UpdateValueStrategy();
		strategy_1.setConverter(new BooleanNegativeConverter());
		// NO is bound to the same property through a BooleanNegativeConverter in each direction,
		// so the two radio buttons show the one property from opposite sides.
		bindingContext.bindValue(btnNoParRelObserveSelectionObserveWidget, modeloDatosRetenidoparteRelacionadaObserveValue, strategy, strategy_1);
		IObservableValue lblesParteRelacionadaObserveVisibleObserveWidget = SWTObservables.observeVisible(lblesParteRelacionada);
		// PojoObservables reads periodoDeAnexoDesdeMarzo2015 without listening for changes, so the
		// related-party question is shown or hidden according to the period's value when the
		// bindings are created.
		IObservableValue periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue = PojoObservables.observeValue(periodo, "periodoDeAnexoDesdeMarzo2015");
		bindingContext.bindValue(lblesParteRelacionadaObserveVisibleObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
		IObservableValue btnSiParRelObserveVisibleObserveWidget = SWTObservables.observeVisible(btnSiParRel);
		bindingContext.bindValue(btnSiParRelObserveVisibleObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
		IObservableValue btnNoParRelObserveVisibleObserveWidget = SWTObservables.observeVisible(btnNoParRel);
		// Only the question label and the two buttons follow the period flag. The composite
		// holding the buttons is not bound.
		bindingContext.bindValue(btnNoParRelObserveVisibleObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoDeRetenido.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvTipoDeRetenido.setContentProvider(listContentProvider);
		// The tipo de retenido combo is filled from modeloValores.tiposDeRetenido in the default
		// realm. Like the identification combo, its selection reaches the model only through its
		// listener.
		IObservableList modeloValoresTiposDeRetenidoObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "tiposDeRetenido");
		cvTipoDeRetenido.setInput(modeloValoresTiposDeRetenidoObserveList);
		IObservableValue txtRazonSocialObserveTextObserveWidget = SWTObservables.observeText(txtRazonSocial, SWT.Modify);
		IObservableValue modeloDatosRetenidorazonSocialObserveValue = BeansObservables.observeValue(modeloDatos, "retenido.razonSocial");
		// The razón social text is bound two-way to retenido.razonSocial, which is how clearing
		// the text in mostrarTipoDeRetenidoYRazonSocialDesdeMayo2016 clears the model value.
		bindingContext.bindValue(txtRazonSocialObserveTextObserveWidget, modeloDatosRetenidorazonSocialObserveValue, null, null);
		return bindingContext;
	}
}
