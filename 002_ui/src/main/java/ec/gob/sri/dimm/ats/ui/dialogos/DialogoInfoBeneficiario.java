/*
 * Builds and runs a dialog that edits one BeneficioRetencion record: the beneficiary's
 * identification, amounts, dividend data and the payment's residence and tax-regime flags. Callers
 * must call setModeloDatos and inicializarModeloValores before the dialog area is created, because
 * createDialogArea reads modeloDatos, compFiscalidad and modeloValores. createDialogArea lays out
 * the widgets, then initDataBindings ties them to the model and fills the combos, then
 * procesarModeloDatos selects the stored codes and registers a validation listener. Selection
 * listeners on the three combos write codes back into the model and switch other controls on, off,
 * visible or hidden by period. close unregisters the listener from the same four model objects
 * procesarModeloDatos registered it on.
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
import ec.gob.sri.dimm.ats.modelo.obj.asistente.fideicomiso.valores.ModeloValoresBeneficiario;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.ComponenteFiscalidad;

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
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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

public class DialogoInfoBeneficiario extends DialogoBase
		implements VistaModelo<BeneficioRetencion>, VistaValoresPropios {
	/**
	 * Built by initDataBindings, which also receives the bindings that compFiscalidad adds.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Created in procesarModeloDatos and registered on the record, its beneficiary, its payment
	 * and the payment's fiscal data; close removes it from those same four objects.
	 */
	private ListenerValidacionModeloDialogo listenerValidacionModelo;
	
	/**
	 * The record being edited. Widgets write into it live through bindings and listeners, so it
	 * already holds the user's changes before the dialog closes.
	 */
	private BeneficioRetencion modeloDatos;
	/**
	 * Source of the combo lists (payment types, identification types, beneficiary types) and of
	 * the lookups that turn a stored code back into a combo element.
	 */
	private ModeloValoresBeneficiario modeloValores;
	private final Periodo periodo;
	/**
	 * Beneficiaries already registered. The final validation searches this list to reject a
	 * duplicate identification.
	 */
	private List<Sujeto> beneficiariosExistentes;
	/**
	 * Baseline for the duplicate check: an empty Sujeto when adding, replaced in setModeloDatos by
	 * an edit copy of the stored beneficiary when editing.
	 */
	private Sujeto beneficiarioActual = new Sujeto();
	/**
	 * When true, setModeloDatos snapshots the current beneficiary so that leaving it unchanged
	 * does not trigger the duplicate error.
	 */
	private boolean editando;
	
	private Text txtNumIdentificacion;
	private Text txtPorcentajeRetencion;
	private Text txtMontoIndividual;
	private Text txtMontoRetencion;
	private ComboViewer cvPago;
	private Button btnConvenioSi;
	private Button btnConvenioNo;
	private Button btnRetencionSi;
	private Button btnRetencionNo;
	private ComboViewer cvTipoIdentificacion;
	private Combo cmbPago;
	private Composite panelBotonesPr;
	private Label lblParteRelacionada;
	private Button btnSiPr;
	private Button btnNoPr;
	private Text txtImpRentaDiv;
	private Text txtAnioGenUtilDiv;
	private Button btnPagRegFis_SI;
	private Button btnPagRegFis_NO;
	private Text txtRazonSocial;
	private ComboViewer cvBeneficiario;
	private Label lblRazonSocial;
	private Combo cmbTipoDeBeneficiario;
	private Label lblTipoDeBeneficiario;
	private ComponenteFiscalidad compFiscalidad;
	private Label lblPagoRegimenFiscal;
	private Composite panelPagoRegFiscal;
	
	public DialogoInfoBeneficiario(IWorkbenchPartSite site,
			List<Sujeto> beneficiariosExistentes, boolean editando,
			Periodo periodo) {
		super(site);
		// Close box and resizable border only; the period and model are stored for later use
		// because widgets are not built until the dialog opens.
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		this.beneficiariosExistentes = beneficiariosExistentes;
		this.editando = editando;
		this.periodo = periodo;
		
	}
	
	/**
	 * Must run before the dialog area is created. The fiscal sub-component is built here so that
	 * createDialogArea can add its widgets and initDataBindings can bind them.
	 */
	@Override
	public void setModeloDatos(BeneficioRetencion modeloDatos) {
		this.modeloDatos = modeloDatos;
		
		compFiscalidad = new ComponenteFiscalidad(modeloDatos
				.getPagoLocalExterior(), periodo);
		
		// The copy is taken before any widget edits the beneficiary, so it records the stored
		// values that ejecutarValidacionFinal compares against.
		if (editando) // beneficiario editado
			beneficiarioActual = modeloDatos.getBeneficiario().crearCopiaEdicion();
	}
	
	/**
	 * Must also run before createDialogArea, since initDataBindings uses the lists of the new
	 * modeloValores as combo input.
	 */
	public void inicializarModeloValores() {
		modeloValores = new ModeloValoresBeneficiario();
		modeloValores.inicializar();
	}
	
	@Override
	public boolean close() {
		// Unregisters in the same four places procesarModeloDatos registered, so the model objects
		// stop calling this dialog's listener after it closes.
		modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getBeneficiario().removePropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getPagoLocalExterior().removePropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getPagoLocalExterior().getFiscalidad().removePropertyChangeListener(listenerValidacionModelo);
		
		return super.close();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Ingrese la información del  Beneficiario");
		setTitle("Detalle del Beneficiario");
		
		// Two-column grid: each row pairs a label in the first column with its control in the
		// second.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label lblInformacinDelBeneficiario = new Label(container, SWT.NONE);
		lblInformacinDelBeneficiario.setText("Información del Beneficiario");
		lblInformacinDelBeneficiario.setFont(SWTResourceManager
				.getBoldFont(lblInformacinDelBeneficiario.getFont()));
		// Empty filler cell that completes the row so the bold heading stands alone.
		new Label(container, SWT.NONE);
		
		Label lblTipoIdentificacinBeneficiario = new Label(container,
				SWT.NONE);
		GridData gd_lblTipoIdentificacinBeneficiario = new GridData(SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);
		gd_lblTipoIdentificacinBeneficiario.widthHint = 180;
		lblTipoIdentificacinBeneficiario
				.setLayoutData(gd_lblTipoIdentificacinBeneficiario);
		lblTipoIdentificacinBeneficiario
				.setText("Tipo Identificación Beneficiario");
		
		cvTipoIdentificacion = new ComboViewer(container, SWT.READ_ONLY);
		// The listener is attached before the later widgets it touches exist. It only fires once a
		// selection is made, which first happens in procesarModeloDatos after every widget is
		// built.
		manejarSeleccionComboTipoIdBeneficiario();
		
		Combo combo_2 = cvTipoIdentificacion.getCombo();
		GridData gd_combo_2 = new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1);
		gd_combo_2.widthHint = 120;
		combo_2.setLayoutData(gd_combo_2);
		
		Label lblNIdentificacin = new Label(container, SWT.NONE);
		lblNIdentificacin.setText("N° identificación");
		
		txtNumIdentificacion = new Text(container, SWT.BORDER);
		// Selecting the whole text on focus lets a typed value replace the old one. The same
		// pattern is used on the amount and percentage fields.
		txtNumIdentificacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumIdentificacion.selectAll();
			}
		});
		// At most 13 characters can be typed; the text is bound to beneficiario.identificacion in
		// initDataBindings.
		txtNumIdentificacion.setTextLimit(13);
		GridData gd_txtNumIdentificacion = new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		gd_txtNumIdentificacion.widthHint = 100;
		txtNumIdentificacion.setLayoutData(gd_txtNumIdentificacion);
		
		lblParteRelacionada = new Label(container, SWT.NONE);
		// Visible at first. procesarModeloDatos hides it when no identification type is stored,
		// and the type combo listener sets it from the period.
		lblParteRelacionada.setVisible(true);
		lblParteRelacionada.setText("Es Parte Relacionada");
		
		// Each radio pair gets its own composite, because SWT makes radio buttons sharing a parent
		// mutually exclusive; zero margins keep the pair aligned with the other controls.
		panelBotonesPr = new Composite(container, SWT.NONE);
		GridLayout gl_panelBotonesPr = new GridLayout(2, false);
		gl_panelBotonesPr.marginWidth = 0;
		gl_panelBotonesPr.marginHeight = 0;
		panelBotonesPr.setLayout(gl_panelBotonesPr);
		
		btnSiPr = new Button(panelBotonesPr, SWT.RADIO);
		GridData gd_btnSiPr = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		gd_btnSiPr.widthHint = 50;
		btnSiPr.setLayoutData(gd_btnSiPr);
		btnSiPr.setText("SI");
		
		btnNoPr = new Button(panelBotonesPr, SWT.RADIO);
		GridData gd_btnNoPr = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		gd_btnNoPr.widthHint = 50;
		btnNoPr.setLayoutData(gd_btnNoPr);
		btnNoPr.setText("NO");
		
		lblTipoDeBeneficiario = new Label(container, SWT.NONE);
		GridData gd_lblTipoDeBeneficiario = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_lblTipoDeBeneficiario.widthHint = 330;
		lblTipoDeBeneficiario.setLayoutData(gd_lblTipoDeBeneficiario);
		// The beneficiary-type and business-name rows start hidden;
		// mostarTipoDeBeneficiarioyRazonSocialDesdeMayo2016 shows them only for a passport in a
		// period from May 2016.
		lblTipoDeBeneficiario.setVisible(false);
		lblTipoDeBeneficiario.setText("Tipo de Beneficiario");
		
		cvBeneficiario = new ComboViewer(container, SWT.READ_ONLY);
		// Writes both the code and the display name of the chosen beneficiary type into the
		// beneficiary. A null selection, for example when the combo is cleared, leaves the model
		// untouched.
		cvBeneficiario.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoContribuyente = AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				if (tipoContribuyente != null) {
					modeloDatos.getBeneficiario().setTipoProveedor(
							tipoContribuyente.getValor());
					modeloDatos.getBeneficiario().setDescripcionTipoProveedor(
							tipoContribuyente.getNombre());
				}
			}
		});
		
		cmbTipoDeBeneficiario = cvBeneficiario.getCombo();
		cmbTipoDeBeneficiario.setVisible(false);
		cmbTipoDeBeneficiario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		
		lblRazonSocial = new Label(container, SWT.NONE);
		GridData gd_lblRazonSocial = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_lblRazonSocial.widthHint = 300;
		lblRazonSocial.setLayoutData(gd_lblRazonSocial);
		lblRazonSocial.setVisible(false);
		lblRazonSocial.setText("Razón o denominación social del beneficiario");
		
		txtRazonSocial = new Text(container, SWT.BORDER);
		txtRazonSocial.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Upper-cases every insertion, whether typed or pasted, before it reaches the
				// widget. Because the text is bound with SWT.Modify, the model only ever receives
				// upper-case business names.
				e.text = e.text.toUpperCase();
			}
		});
		txtRazonSocial.setVisible(false);
		txtRazonSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblMontoDelBeneficio = new Label(container, SWT.NONE);
		lblMontoDelBeneficio.setText("Monto del Beneficio Individual");
		
		txtMontoIndividual = new Text(container, SWT.BORDER);
		txtMontoIndividual.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtMontoIndividual.selectAll();
			}
		});
		txtMontoIndividual.setTextLimit(15);
		GridData gd_txtMontoIndividual = new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		gd_txtMontoIndividual.widthHint = 100;
		txtMontoIndividual.setLayoutData(gd_txtMontoIndividual);
		
		Label lblPorcentajeRetencin = new Label(container, SWT.NONE);
		lblPorcentajeRetencin.setText("Porcentaje Retención");
		
		txtPorcentajeRetencion = new Text(container, SWT.BORDER);
		txtPorcentajeRetencion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPorcentajeRetencion.selectAll();
			}
		});
		txtPorcentajeRetencion.setTextLimit(15);
		GridData gd_txtPorcentajeRetencion = new GridData(SWT.LEFT,
				SWT.CENTER, true, false, 1, 1);
		gd_txtPorcentajeRetencion.widthHint = 100;
		txtPorcentajeRetencion.setLayoutData(gd_txtPorcentajeRetencion);
		
		Label lblMontoRetencin = new Label(container, SWT.NONE);
		lblMontoRetencin.setText("Monto Retención");
		
		txtMontoRetencion = new Text(container, SWT.BORDER);
		txtMontoRetencion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtMontoRetencion.selectAll();
			}
		});
		txtMontoRetencion.setTextLimit(15);
		GridData gd_txtMontoRetencion = new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		gd_txtMontoRetencion.widthHint = 100;
		txtMontoRetencion.setLayoutData(gd_txtMontoRetencion);
		
		Label lblFechaDePago = new Label(container, SWT.NONE);
		lblFechaDePago.setText("Fecha de Pago del Dividendo");
		
		// Not data-bound: it is filled once from the model here, and the listener below pushes
		// each user selection back. A later change to fechaPagoDiv made elsewhere would not show
		// up in this widget.
		final CDateTime dtFechaPagoDiv = new CDateTime(container, 32771);
		dtFechaPagoDiv.setPattern("dd/MM/yyyy");
		dtFechaPagoDiv.setNullText(" ");
		GridData gd_dtFechaPagoDiv = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_dtFechaPagoDiv.widthHint = 125;
		dtFechaPagoDiv.setLayoutData(gd_dtFechaPagoDiv);
		dtFechaPagoDiv.setSelection(modeloDatos.getFechaPagoDiv());
		dtFechaPagoDiv.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeloDatos.setFechaPagoDiv(dtFechaPagoDiv.getSelection());
			}
		});
		// The dividend date, income tax and year fields can only be edited when the root model's
		// period is from March 2015. This is evaluated once at creation.
		dtFechaPagoDiv.setEnabled(esDentroPeriodo2015());
		
		Label lblRentDiv = new Label(container, SWT.NONE);
		GridData gd_lblRentDiv = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_lblRentDiv.widthHint = 320;
		lblRentDiv.setLayoutData(gd_lblRentDiv);
		lblRentDiv.setText("Impuesto a la Renta Correspondiente al Dividendo");
		
		txtImpRentaDiv = new Text(container, SWT.BORDER);
		txtImpRentaDiv.setTextLimit(15);
		GridData gd_txtImpRentaDiv = new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		gd_txtImpRentaDiv.widthHint = 100;
		txtImpRentaDiv.setLayoutData(gd_txtImpRentaDiv);
		txtImpRentaDiv.setEnabled(esDentroPeriodo2015());
		
		Label lblAnioGenUtilDiv = new Label(container, SWT.NONE);
		GridData gd_lblAnioGenUtilDiv = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_lblAnioGenUtilDiv.widthHint = 350;
		lblAnioGenUtilDiv.setLayoutData(gd_lblAnioGenUtilDiv);
		lblAnioGenUtilDiv
				.setText("Año en que se Generaron las Utilidades Atribuibles al Dividendo");
		
		txtAnioGenUtilDiv = new Text(container, SWT.BORDER);
		// Four characters, enough for a year; bound to anioGerUtilDiv.
		txtAnioGenUtilDiv.setTextLimit(4);
		GridData gd_txtAnioGenUtilDiv = new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1);
		gd_txtAnioGenUtilDiv.widthHint = 100;
		txtAnioGenUtilDiv.setLayoutData(gd_txtAnioGenUtilDiv);
		txtAnioGenUtilDiv.setEnabled(esDentroPeriodo2015());
		
		Label lblInformacinDelPago = new Label(container, SWT.NONE);
		GridData gd_lblInformacinDelPago = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_lblInformacinDelPago.verticalIndent = 10;
		lblInformacinDelPago.setLayoutData(gd_lblInformacinDelPago);
		lblInformacinDelPago.setText("Información del Pago");
		lblInformacinDelPago.setFont(SWTResourceManager
				.getBoldFont(lblInformacinDelPago.getFont()));
		// Filler that keeps the section heading alone on its row.
		new Label(container, SWT.NONE);
		
		Label lblPagoAResidente = new Label(container, SWT.NONE);
		GridData gd_lblPagoAResidente = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_lblPagoAResidente.widthHint = 180;
		lblPagoAResidente.setLayoutData(gd_lblPagoAResidente);
		lblPagoAResidente.setText("Pago a residente o no residente");
		
		cvPago = new ComboViewer(container, SWT.READ_ONLY);
		// Same pattern as the identification combo: the listener refers to the convenio, retention
		// and regime buttons created further down, which exist before procesarModeloDatos first
		// selects a payment type.
		comboTipoPagoSelectionChanged();
		
		cmbPago = cvPago.getCombo();
		GridData gd_cmbPago = new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1);
		gd_cmbPago.widthHint = 125;
		cmbPago.setLayoutData(gd_cmbPago);
		
		// The fiscal sub-component adds its own rows to this grid here, between the payment combo
		// and the double-taxation question.
		compFiscalidad.crearComponenteFiscalidad(container, false);
		
		Label label_2 = new Label(container, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);
		gd_label_2.widthHint = 195;
		label_2.setLayoutData(gd_label_2);
		label_2.setText("¿Aplica convenio doble tributación?");
		
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);
		
		btnConvenioSi = new Button(composite, SWT.RADIO);
		// The convenio, retention and preferential-regime radios all start disabled. They are
		// enabled only once a payment type is selected, by
		// habilitarInformacionDelPagoDesdeEnero2013.
		btnConvenioSi.setEnabled(false);
		GridData gd_btnConvenioSi = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_btnConvenioSi.widthHint = 50;
		btnConvenioSi.setLayoutData(gd_btnConvenioSi);
		btnConvenioSi.setText("SI");
		
		btnConvenioNo = new Button(composite, SWT.RADIO);
		btnConvenioNo.setEnabled(false);
		GridData gd_btnConvenioNo = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_btnConvenioNo.widthHint = 50;
		btnConvenioNo.setLayoutData(gd_btnConvenioNo);
		btnConvenioNo.setText("NO");
		
		Label lblesPagoAl = new Label(container, SWT.NONE);
		GridData gd_lblesPagoAl = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_lblesPagoAl.widthHint = 370;
		lblesPagoAl.setLayoutData(gd_lblesPagoAl);
		lblesPagoAl.setText("¿Es pago al exterior sujeto a retención en aplicación a la norma legal?");
		
		Composite composite_1 = new Composite(container, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		
		btnRetencionSi = new Button(composite_1, SWT.RADIO);
		btnRetencionSi.setEnabled(false);
		GridData gd_btnRetencionSi = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_btnRetencionSi.widthHint = 50;
		btnRetencionSi.setLayoutData(gd_btnRetencionSi);
		btnRetencionSi.setText("SI");
		
		btnRetencionNo = new Button(composite_1, SWT.RADIO);
		btnRetencionNo.setEnabled(false);
		GridData gd_btnRetencionNo = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_btnRetencionNo.widthHint = 50;
		btnRetencionNo.setLayoutData(gd_btnRetencionNo);
		btnRetencionNo.setText("NO");
		
		lblPagoRegimenFiscal = new Label(container, SWT.NONE);
		GridData gd_lblPagoRegimenFiscal = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_lblPagoRegimenFiscal.widthHint = 342;
		lblPagoRegimenFiscal.setLayoutData(gd_lblPagoRegimenFiscal);
		lblPagoRegimenFiscal
				.setText("¿Es pago a un régimen fiscal preferente o de menor imposición?");
		
		panelPagoRegFiscal = new Composite(container, SWT.NONE);
		GridLayout gl_panelPagoRegFiscal = new GridLayout(2, false);
		gl_panelPagoRegFiscal.marginWidth = 0;
		gl_panelPagoRegFiscal.marginHeight = 0;
		panelPagoRegFiscal.setLayout(gl_panelPagoRegFiscal);
		
		btnPagRegFis_SI = new Button(panelPagoRegFiscal, SWT.RADIO);
		btnPagRegFis_SI.setEnabled(false);
		GridData gd_btnPagRegFis_SI = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_btnPagRegFis_SI.widthHint = 50;
		btnPagRegFis_SI.setLayoutData(gd_btnPagRegFis_SI);
		btnPagRegFis_SI.setText("SI");
		
		btnPagRegFis_NO = new Button(panelPagoRegFiscal, SWT.RADIO);
		btnPagRegFis_NO.setEnabled(false);
		GridData gd_btnPagRegFis_NO = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_btnPagRegFis_NO.widthHint = 50;
		btnPagRegFis_NO.setLayoutData(gd_btnPagRegFis_NO);
		btnPagRegFis_NO.setText("NO");
		// Bindings must be in place before procesarModeloDatos, because selecting elements in the
		// combo viewers needs the content providers and inputs set in initDataBindings.
		m_bindingContext = initDataBindings();
		
		procesarModeloDatos();
		return area;
	}
	
	/**
	 * On each payment-type change it stores the code and name in the payment's fiscal data, then
	 * recomputes the radio enablement and tells compFiscalidad whether the code is "02". For
	 * example, choosing "02" in a period from January 2013 enables the convenio radios.
	 */
	private void comboTipoPagoSelectionChanged() {
		cvPago.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoPago = AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				if (tipoPago != null) {
					modeloDatos.getPagoLocalExterior().getFiscalidad()
							.setTipoPago(tipoPago.getValor());
					modeloDatos.getPagoLocalExterior().getFiscalidad()
							.setDescripcionTipoPago(tipoPago.getNombre());
					
					habilitarInformacionDelPagoDesdeEnero2013(tipoPago);
					compFiscalidad
							.habilitarPagoExteriorLuegoDeLaSeleccionDelTipoDePago("02"
									.equals(tipoPago.getValor()));
				}
			}
		});
	}

	/**
	 * Public, yet it only adds a listener; calling it again would attach a second copy that runs
	 * the same updates twice.
	 */
	public void manejarSeleccionComboTipoIdBeneficiario() {
		cvTipoIdentificacion.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent arg0) {
				ElementoNombreValor<String> tipoIdentificacion = AyudanteSelectionChangedEvent
				.obtenerValorSeleccionado(arg0);
				if (tipoIdentificacion != null) {
					// Visibility is refreshed before the model is updated; it depends only on the
					// period, not on the chosen type.
					renderizarParteRelacionadaEnBaseAlPeriodo();
					modeloDatos.getBeneficiario().setTipoIdentificacion(
							tipoIdentificacion.getValor());
					modeloDatos.getBeneficiario()
							.setDescripcionTipoIdentificacion(
									tipoIdentificacion.getNombre());
					// Runs last, so a hidden business-name field is cleared after the new
					// identification type is already stored.
					mostarTipoDeBeneficiarioyRazonSocialDesdeMayo2016(tipoIdentificacion);
				}
			}
		});
	}

	protected void mostarTipoDeBeneficiarioyRazonSocialDesdeMayo2016(
			final ElementoNombreValor<String> tipoIdentificacion) {
		// Both conditions must hold: the passport code and an annex period from May 2016. Any
		// other type, or an earlier period, hides all four controls.
		boolean esPasaporteYPeriodoDesdeMayo2016 = ConstantesUI.PASAPORTE.equals(tipoIdentificacion.getValor()) && periodo.isAnexoEnPeriodoDesdeMayo2016();
		
		lblRazonSocial.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		txtRazonSocial.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		lblTipoDeBeneficiario.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		cmbTipoDeBeneficiario.setVisible(esPasaporteYPeriodoDesdeMayo2016);
		
		// Clearing the text fires SWT.Modify, so the binding also empties
		// beneficiario.razonSocial; a business name entered for a passport does not survive a
		// switch to another type.
		if(!esPasaporteYPeriodoDesdeMayo2016) 
			txtRazonSocial.setText("");
	}

	private void renderizarParteRelacionadaEnBaseAlPeriodo() {
		lblParteRelacionada.setVisible(esDentroPeriodo2015());
		panelBotonesPr.setVisible(esDentroPeriodo2015());
	}

	private boolean esDentroPeriodo2015() {
		// Reads the period from the record's root model, cast to Iva, not from the periodo field
		// passed to the constructor. A root of any other type makes the cast throw
		// ClassCastException.
		return ((Iva)this.modeloDatos.getRaizModelo()).periodo.isPeriodoDeAnexoDesdeMarzo2015();
	}
	
	/**
	 * Turns the stored codes into combo selections. Each selection fires the listeners above,
	 * which write the code and name back and set visibility and enablement. It then installs the
	 * validation listener. It depends on the widgets, bindings and modeloValores already existing.
	 */
	public void procesarModeloDatos() {
		boolean esPagoANoResidente = false;
		
		String codigoTipoIdentificacion = modeloDatos.getBeneficiario()
				.getTipoIdentificacion();
		ElementoNombreValor<String> tipoIdentificacion = modeloValores
				.obtenerTipoIdentificacion(codigoTipoIdentificacion);
		AyudanteViewer.seleccionarElemento(cvTipoIdentificacion,
				tipoIdentificacion);
		
		String codigoPago = modeloDatos.getPagoLocalExterior().getFiscalidad()
				.getTipoPago();
		ElementoNombreValor<String> tipoPago = modeloValores
				.obtenerTipoPago(codigoPago);
		AyudanteViewer.seleccionarElemento(cvPago, tipoPago);
		
		
		final String tipoBeneficiario = modeloDatos.getBeneficiario()
				.getTipoProveedor();
		ElementoNombreValor<String> elementoTipoRetenido = modeloValores.obtenerTipoDeBeneficiario(tipoBeneficiario);
		AyudanteViewer.seleccionarElemento(cvBeneficiario, elementoTipoRetenido);
		
		
		// With no stored type the combo listener never fires, so the related-party row, visible by
		// default, is hidden explicitly here.
		if (codigoTipoIdentificacion == null) {
			lblParteRelacionada.setVisible(false);
			panelBotonesPr.setVisible(false);
		}
		
		compFiscalidad.inicializarViews();
		
		// esPagoANoResidente stays false when no payment type is stored, so compFiscalidad below
		// receives false and the regime calls are skipped.
		if (tipoPago != null) {
			esPagoANoResidente = "02".equals(tipoPago.getValor());
			compFiscalidad.determinarTipoRegimen();
			habilitarInformacionDelPagoDesdeEnero2013(tipoPago);
		}
		
		compFiscalidad
				.habilitarConvenioYRetencionParaPagoExteriorModoEdicion(esPagoANoResidente);
		// The listener is created only after the initial selections above, so the model writes
		// they cause happen before it is registered.
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(
				modeloDatos, this) {
			
			@Override
			public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
				// The duplicate search runs only when the beneficiary differs from
				// beneficiarioActual. In edit mode an untouched beneficiary is therefore never
				// compared with the list.
				if (!modeloDatos.getBeneficiario().equals(
						beneficiarioActual)) {
					// The probe carries only the identification type and number, so whether it
					// matches depends on how Sujeto.equals compares two subjects.
					Sujeto sujetoTemporal = new Sujeto();
					sujetoTemporal.setTipoIdentificacion(modeloDatos
							.getBeneficiario().getTipoIdentificacion());
					sujetoTemporal.setIdentificacion(modeloDatos
							.getBeneficiario().getIdentificacion());
					
					if (beneficiariosExistentes.contains(sujetoTemporal)) {
						resultado
								.fallarValidacion("El Beneficiario ya se encuentra registrado para el Fondo o Fideicomiso");
					}
				}
			}
		};
		// Listening on the record and on three nested objects means a change to any of them,
		// including tipoPago set by the payment combo, triggers validation.
		modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getBeneficiario().addPropertyChangeListener(
				listenerValidacionModelo);
		modeloDatos.getPagoLocalExterior().addPropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getPagoLocalExterior().getFiscalidad()
				.addPropertyChangeListener(listenerValidacionModelo);
	}
	
	/**
	 * A null payment type changes nothing. Example: code "02" in a period from January 2013 with
	 * convenioDobleTributacion true enables both convenio radios and disables both retention
	 * radios; any other code disables all four.
	 */
	private void habilitarInformacionDelPagoDesdeEnero2013(
			ElementoNombreValor<String> tipoPago) {
		if (tipoPago != null) {
			final boolean esPagoANoResidenteYPeriodoDesdeEnero2013 = "02"
					.equals(tipoPago.getValor()) && periodo.isPeriodoDesdeEnero2013();
			
			btnConvenioSi.setEnabled(esPagoANoResidenteYPeriodoDesdeEnero2013);
			btnConvenioNo.setEnabled(esPagoANoResidenteYPeriodoDesdeEnero2013);
			// Retention is enabled only while no double-taxation agreement applies. After this
			// call, convenio changes update retention enablement through the bindings in
			// initDataBindings.
			btnRetencionNo.setEnabled(esPagoANoResidenteYPeriodoDesdeEnero2013
					&& !modeloDatos.getPagoLocalExterior()
							.isConvenioDobleTributacion());
			btnRetencionSi.setEnabled(esPagoANoResidenteYPeriodoDesdeEnero2013
					&& !modeloDatos.getPagoLocalExterior()
							.isConvenioDobleTributacion());
			
			// Passes only the code test; the period bounds are checked inside.
			habilitarRegimenFiscalPreferenteDesdeMarzo2015HastaAbril2016("02"
					.equals(tipoPago.getValor()));
		}
	}
	
	/**
	 * Requires a non-resident payment and an annex period that is both from March 2015 and up to
	 * April 2016. Otherwise both regime radios are disabled.
	 */
	private void habilitarRegimenFiscalPreferenteDesdeMarzo2015HastaAbril2016(
			boolean esPagoANoResidente) {
		btnPagRegFis_SI.setEnabled(esPagoANoResidente
				&& periodo.isPeriodoDeAnexoDesdeMarzo2015() && periodo.isAnexoEnPeriodoHastaAbril2016());
		btnPagRegFis_NO.setEnabled(esPagoANoResidente
				&& periodo.isPeriodoDeAnexoDesdeMarzo2015() && periodo.isAnexoEnPeriodoHastaAbril2016());
	}
	
	/**
	 * Each combo is given a content provider, a label provider that reads the etiqueta of its
	 * elements, and a list from modeloValores. Text fields are bound on SWT.Modify, so every
	 * keystroke updates the model. Each Si/No radio pair is bound to a single boolean.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// The label map watches only the elements the content provider already knows about, so
		// labels follow those ElementoNombreValor objects.
		IObservableMap observeMap = PojoObservables.observeMap(
				listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvPago.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvPago.setContentProvider(listContentProvider);
		// PojoProperties does not listen for changes, so the payment types are read from
		// modeloValores at binding time.
		IObservableList tiposPagosModeloValoresObserveList = PojoProperties
				.list("tiposPagos").observe(modeloValores);
		cvPago.setInput(tiposPagosModeloValoresObserveList);
		IObservableValue observeTextTxtNumIdentificacionObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtNumIdentificacion);
		IObservableValue beneficiarioidentificacionModeloDatosObserveValue = BeanProperties
				.value("beneficiario.identificacion").observe(modeloDatos);
		bindingContext.bindValue(
				observeTextTxtNumIdentificacionObserveWidget,
				beneficiarioidentificacionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoIndividualObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtMontoIndividual);
		IObservableValue montoBeneficioIndividualModeloDatosObserveValue = BeanProperties
				.value("montoBeneficioIndividual").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoIndividualObserveWidget,
				montoBeneficioIndividualModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoRetencionObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtMontoRetencion);
		IObservableValue montoRentencionRentaModeloDatosObserveValue = BeanProperties
				.value("montoRentencionRenta").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoRetencionObserveWidget,
				montoRentencionRentaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPorcentajeRetencionObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtPorcentajeRetencion);
		IObservableValue porcentajeRetencionModeloDatosObserveValue = BeanProperties
				.value("porcentajeRetencion").observe(modeloDatos);
		bindingContext.bindValue(
				observeTextTxtPorcentajeRetencionObserveWidget,
				porcentajeRetencionModeloDatosObserveValue, null, null);
		// The Si radio is bound directly to convenioDobleTributacion.
		IObservableValue observeSelectionButtonObserveWidget = WidgetProperties
				.selection().observe(btnConvenioSi);
		IObservableValue pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue = BeanProperties
				.value("pagoLocalExterior.convenioDobleTributacion").observe(
						modeloDatos);
		bindingContext.bindValue(observeSelectionButtonObserveWidget,
				pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue,
				null, null);
		IObservableValue observeSelectionButton_1ObserveWidget = WidgetProperties
				.selection().observe(btnConvenioNo);
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		strategy.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategy_1 = new UpdateValueStrategy();
		strategy_1.setConverter(new BooleanNegativeConverter());
		// The No radio is bound to the same property through BooleanNegativeConverter in both
		// directions, so the two radios of the pair read and write one boolean. The retention,
		// related-party and regime pairs repeat this pattern.
		bindingContext.bindValue(observeSelectionButton_1ObserveWidget,
				pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue,
				strategy, strategy_1);
		IObservableValue observeSelectionButton_2ObserveWidget = WidgetProperties
				.selection().observe(btnRetencionSi);
		IObservableValue pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue = BeanProperties
				.value("pagoLocalExterior.sujetoNormaLegal").observe(
						modeloDatos);
		bindingContext.bindValue(observeSelectionButton_2ObserveWidget,
				pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, null,
				null);
		IObservableValue observeSelectionButton_3ObserveWidget = WidgetProperties
				.selection().observe(btnRetencionNo);
		UpdateValueStrategy strategy_2 = new UpdateValueStrategy();
		strategy_2.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategy_3 = new UpdateValueStrategy();
		strategy_3.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(observeSelectionButton_3ObserveWidget,
				pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue,
				strategy_2, strategy_3);
		ObservableListContentProvider listContentProvider_2 = new ObservableListContentProvider();
		IObservableMap observeMap_2 = PojoObservables.observeMap(
				listContentProvider_2.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvTipoIdentificacion.setLabelProvider(new ObservableMapLabelProvider(
				observeMap_2));
		cvTipoIdentificacion.setContentProvider(listContentProvider_2);
		IObservableList tiposIdentificacionModeloValoresObserveList = PojoProperties
				.list("tiposIdentificacion").observe(modeloValores);
		cvTipoIdentificacion
				.setInput(tiposIdentificacionModeloValoresObserveList);
		IObservableValue btnSiPrObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnSiPr);
		IObservableValue modeloDatosParteRelacionadaObserveValue = BeansObservables
				.observeValue(modeloDatos, "parteRelacionada");
		bindingContext.bindValue(btnSiPrObserveSelectionObserveWidget,
				modeloDatosParteRelacionadaObserveValue, null, null);
		IObservableValue btnNoPrObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnNoPr);
		UpdateValueStrategy strategy_4 = new UpdateValueStrategy();
		strategy_4.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategy_5 = new UpdateValueStrategy();
		strategy_5.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(btnNoPrObserveSelectionObserveWidget,
				modeloDatosParteRelacionadaObserveValue, strategy_4, strategy_5);
		IObservableValue txtImpRentaDivObserveTextObserveWidget = SWTObservables
				.observeText(txtImpRentaDiv, SWT.Modify);
		IObservableValue modeloDatosImpRentSocObserveValue = BeansObservables
				.observeValue(modeloDatos, "impRentSoc");
		bindingContext.bindValue(txtImpRentaDivObserveTextObserveWidget,
				modeloDatosImpRentSocObserveValue, null, null);
		IObservableValue txtAnioGenUtilDivObserveTextObserveWidget = SWTObservables
				.observeText(txtAnioGenUtilDiv, SWT.Modify);
		IObservableValue modeloDatosAnioGerUtilDivObserveValue = BeansObservables
				.observeValue(modeloDatos, "anioGerUtilDiv");
		bindingContext.bindValue(txtAnioGenUtilDivObserveTextObserveWidget,
				modeloDatosAnioGerUtilDivObserveValue, null, null);
		IObservableValue btnPagRegFis_SIObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnPagRegFis_SI);
		IObservableValue modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue = BeansObservables
				.observeValue(modeloDatos,
						"pagoLocalExterior.pagoRegimenFiscal");
		bindingContext.bindValue(btnPagRegFis_SIObserveSelectionObserveWidget,
				modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue,
				null, null);
		IObservableValue btnPagRegFis_NOObserveSelectionObserveWidget = SWTObservables
				.observeSelection(btnPagRegFis_NO);
		UpdateValueStrategy strategy_6 = new UpdateValueStrategy();
		strategy_6.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategy_7 = new UpdateValueStrategy();
		strategy_7.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(btnPagRegFis_NOObserveSelectionObserveWidget,
				modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue,
				strategy_6, strategy_7);
		// Retention enablement follows convenioDobleTributacion through the converter in the
		// model-to-widget direction only. Each time the flag changes, enablement is reset from
		// that value alone, without the payment-type and period conditions that
		// habilitarInformacionDelPagoDesdeEnero2013 applies.
		IObservableValue btnRetencionSiObserveEnabledObserveWidget = SWTObservables
				.observeEnabled(btnRetencionSi);
		UpdateValueStrategy strategy_8 = new UpdateValueStrategy();
		strategy_8.setConverter(new BooleanNegativeConverter());
		bindingContext
				.bindValue(
						btnRetencionSiObserveEnabledObserveWidget,
						pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue,
						null, strategy_8);
		IObservableValue btnRetencionNoObserveEnabledObserveWidget = SWTObservables
				.observeEnabled(btnRetencionNo);
		UpdateValueStrategy strategy_9 = new UpdateValueStrategy();
		strategy_9.setConverter(new BooleanNegativeConverter());
		bindingContext
				.bindValue(
						btnRetencionNoObserveEnabledObserveWidget,
						pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue,
						null, strategy_9);
		IObservableValue txtRazonSocialObserveTextObserveWidget = SWTObservables
				.observeText(txtRazonSocial, SWT.Modify);
		IObservableValue modeloDatosBeneficiariorazonSocialObserveValue = BeansObservables
				.observeValue(modeloDatos, "beneficiario.razonSocial");
		bindingContext.bindValue(txtRazonSocialObserveTextObserveWidget, modeloDatosBeneficiariorazonSocialObserveValue, null, null);
		// The beneficiary-type combo gets its own provider pair; its list is read once from
		// modeloValores.
		ObservableListContentProvider listContentProvider_3 = new ObservableListContentProvider();
		IObservableMap observeMap_3 = PojoObservables.observeMap(listContentProvider_3.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvBeneficiario.setLabelProvider(new ObservableMapLabelProvider(observeMap_3));
		cvBeneficiario.setContentProvider(listContentProvider_3);
		IObservableList modeloValoresTiposDeBeneficiariosObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "tiposDeBeneficiarios");
		cvBeneficiario.setInput(modeloValoresTiposDeBeneficiariosObserveList);
		// PojoObservables reads periodDesdeEnero2013 without listening, so the payment combo's
		// enabled state is set once from the period when the binding is created.
		IObservableValue cmbPagoObserveEnabledObserveWidget = SWTObservables.observeEnabled(cmbPago);
		IObservableValue periodoPeriodoDesdeEnero2013ObserveValue = PojoObservables.observeValue(periodo, "periodoDesdeEnero2013");
		bindingContext.bindValue(cmbPagoObserveEnabledObserveWidget, periodoPeriodoDesdeEnero2013ObserveValue, null, null);
		// The regime question's label and radio panel are shown only for annexes from March 2015
		// through April 2016, again read once from the period.
		IObservableValue lblPagoRegimenFiscalObserveVisibleObserveWidget = SWTObservables.observeVisible(lblPagoRegimenFiscal);
		IObservableValue periodoAnexoEnPeriodoDesdeMarzo2015HastaAbril2016ObserveValue = PojoObservables.observeValue(periodo, "anexoEnPeriodoDesdeMarzo2015HastaAbril2016");
		bindingContext.bindValue(lblPagoRegimenFiscalObserveVisibleObserveWidget, periodoAnexoEnPeriodoDesdeMarzo2015HastaAbril2016ObserveValue, null, null);
		IObservableValue panelPagoRegFiscalObserveVisibleObserveWidget = SWTObservables.observeVisible(panelPagoRegFiscal);
		bindingContext.bindValue(panelPagoRegFiscalObserveVisibleObserveWidget, periodoAnexoEnPeriodoDesdeMarzo2015HastaAbril2016ObserveValue, null, null);
		// compFiscalidad adds its bindings to this same context, so they share its lifetime and
		// validation.
		compFiscalidad.initDataBindingsFiscaldiad(bindingContext,
				modeloDatos);
		return bindingContext;
	}
}
