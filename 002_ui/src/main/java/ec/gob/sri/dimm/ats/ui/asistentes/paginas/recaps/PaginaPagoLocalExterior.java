/*
 * Wizard page that edits the payment and withholding-voucher part of a Recap: whether the payment
 * goes to a resident or a non-resident, the double-taxation, legal-withholding and
 * preferential-regime questions, and the voucher's establishment, emission point, sequence,
 * authorization number and issue date. The caller must pass the Recap through setModeloDatos and
 * then call inicializarModeloValores before createControl, because both the payment-type list and
 * the shared ComponenteFiscalidad are read while the widgets are built. createControl lays out the
 * widgets and binds them to the Recap with JFace data binding, then runs procesarModeloDatos. That
 * method selects the stored payment type, sets which controls are enabled and attaches a
 * validation listener to the Recap and its nested objects. Enabled and visible states depend on
 * the Periodo date flags and on whether the payment code is "02", and are driven both by explicit
 * listeners and by enabled-state bindings on the same buttons.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteComposite;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores.ModeloValoresPagoLocal;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.ComponenteFiscalidad;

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
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.joda.time.LocalDate;

/**
 * Acts as a view of a Recap model through VistaModelo and supplies its own value lists through
 * VistaValoresPropios, which is why both setModeloDatos and inicializarModeloValores are
 * overridden here.
 */
public class PaginaPagoLocalExterior extends
		PaginaAsistente implements VistaModelo<Recap>, VistaValoresPropios {

	/**
	 * Holds the context returned by initDataBindings, which also contains the bindings added by
	 * compFiscalidad.
	 */
	private DataBindingContext m_bindingContext;
	
	private boolean editando;
	/**
	 * The Recap being edited; every binding, listener and validation on this page reads or writes
	 * it, so it must be set before inicializarModeloValores or createControl run.
	 */
	private Recap modeloDatos;
	/**
	 * Supplies the list behind the payment-type combo and looks up a payment element from its
	 * stored code.
	 */
	private ModeloValoresPagoLocal modeloValores;
	
	private Text txtEstablecimiento;
	private Text txtPuntoEmision;
	private Text txtSecuencial;
	private Text txtNumAutorizacion;
	private Button btnConvenioSi;
	private Button btnConvenioNo;
	private Button btnRetencionSi;
	private Button btnRetencionNo;
	/**
	 * Viewer whose input and label provider are set in initDataBindings; its selection listener
	 * writes the chosen code and name into the Recap's fiscalidad.
	 */
	private ComboViewer cvPagoLocalExterior;
	/**
	 * Holds the voucher fields and spans both grid columns; procesarModeloDatos activates it
	 * together with compSecuencial.
	 */
	private Composite compositeComprobante;
	private Composite compSecuencial;

	/**
	 * The SWT combo inside cvPagoLocalExterior, kept separately so its layout and enabled state
	 * can be set directly.
	 */
	private Combo cmbPago;
	private Button btnSiRegFis;
	private Button btnNoRegFis;
	/**
	 * Its date flags (from January 2013, from May 2016, from January 2018) decide which questions
	 * are enabled or shown and whether the page starts complete.
	 */
	private final Periodo periodo;
	private Label lblRegimenFiscal;
	private Composite compositePagRegFis;
	/**
	 * Shared fiscalidad controls, built in inicializarModeloValores on the Recap's
	 * pagoLocalExterior, so it is null until that method has run.
	 */
	private ComponenteFiscalidad compFiscalidad;

	public PaginaPagoLocalExterior(boolean editando, Periodo periodo) {
		super(PaginaPagoLocalExterior.class.getName(),"Anexo Transaccional", "Especifique la información correspondiente");
		this.editando = editando;
		this.periodo = periodo;
	}

	/**
	 * Builds the value model for the period's declared date and the fiscalidad component; it
	 * dereferences modeloDatos, so setModeloDatos has to be called first.
	 */
	@Override
	public void inicializarModeloValores() {
		final LocalDate fechaDeclarada = this.periodo.getFechaDeclarada();
		this.modeloValores = new ModeloValoresPagoLocal(fechaDeclarada);
		this.modeloValores.inicializaPeriodo(this.periodo);
		this.modeloValores.inicializar();
		this.compFiscalidad = new ComponenteFiscalidad(this.modeloDatos.getPagoLocalExterior(), this.periodo);
	}

	/**
	 * Syncs the widgets with data already stored in the Recap and starts validation; it needs the
	 * combo input set by initDataBindings, which is why createControl calls it last.
	 */
	@Override
	public void procesarModeloDatos() {

		// Stays false when the stored code matches no payment type, which leaves the convenio
		// buttons disabled in the periods where habilitarSeccionConvenioYRetencionParaPagoExterior
		// sets them.
		boolean esPagoANoResidente = false;

		final String codigoPago = this.modeloDatos.getPagoLocalExterior().getFiscalidad().getTipoPago();
		// Returns null when the stored code is unknown; the null is passed to the viewer and then
		// guarded before the regime is evaluated.
		final ElementoNombreValor<String> tipoPago = this.modeloValores.obtenerTipoPago(codigoPago);

		AyudanteViewer.seleccionarElemento(this.cvPagoLocalExterior, tipoPago);

		this.compFiscalidad.inicializarViews();
		if (tipoPago != null) {
			// Code "02" marks the non-resident payment; any other code, such as "01", leaves the
			// flag false.
			esPagoANoResidente = "02".equals(tipoPago.getValor());
			this.compFiscalidad.determinarTipoRegimen();
		}

		habilitarSeccionConvenioYRetencionParaPagoExterior(esPagoANoResidente);
		// For a period from January 2013 the page starts incomplete (false), so the validation
		// listener added below must complete it; for earlier periods it starts complete (true).
		setPageComplete(!this.periodo.isPeriodoDesdeEnero2013());
		
		// Both composites are activated unconditionally whatever the payment type, so the voucher
		// fields are always editable here.
		AyudanteComposite.activar(this.compositeComprobante, true);
		AyudanteComposite.activar(this.compSecuencial, true);

		// The context is keyed by the RECAP_PAGO_LOCAL screen identifier, so validation applies
		// the rules of this screen.
		final ContextoValidacion ctxVal = new ContextoValidacion().agregar(InfoPantallas.RECAP_PAGO_LOCAL.toString(),InfoPantallas.RECAP_PAGO_LOCAL);
		final ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(this.modeloDatos, ctxVal,this);
		// Marks the voucher as required before the listener is attached, so validation treats the
		// empty fields as errors.
		this.modeloDatos.getComprobanteRetencion().setObligatorio(true);
		// The same listener is added to the Recap and to each nested object, because a change in
		// pagoLocalExterior, its fiscalidad or the voucher fires on that object rather than on the
		// Recap.
		this.modeloDatos.addPropertyChangeListener(listener);
		this.modeloDatos.getPagoLocalExterior().addPropertyChangeListener(listener);
		this.modeloDatos.getPagoLocalExterior().getFiscalidad().addPropertyChangeListener(listener);
		this.modeloDatos.getComprobanteRetencion().addPropertyChangeListener(listener);
	}

	/**
	 * Applies the enabled state for the convenio question from the period flags; if the period
	 * matches neither flag, the buttons keep whatever state they already had.
	 */
	private void habilitarSeccionConvenioYRetencionParaPagoExterior(final boolean esPagoANoResidente) {

		// For a period from January 2013 the combo is enabled (the flag is true inside this
		// branch) and the convenio buttons follow the non-resident flag, for example enabled for
		// code "02" and disabled for "01".
		if(this.periodo.isPeriodoDesdeEnero2013()){
			this.cmbPago.setEnabled(this.periodo.isPeriodoDesdeEnero2013());
			this.btnConvenioSi.setEnabled(esPagoANoResidente);
			this.btnConvenioNo.setEnabled(esPagoANoResidente);
		}else if(this.periodo.isAnexoEnPeriodoDesdeMayo2016()){
			this.btnConvenioSi.setEnabled(esPagoANoResidente);
			this.btnConvenioNo.setEnabled(esPagoANoResidente);
		}
		// The fiscalidad component updates its own controls for edit mode whatever branch ran
		// above.
		this.compFiscalidad.habilitarConvenioYRetencionParaPagoExteriorModoEdicion(esPagoANoResidente);
	}


	/**
	 * Create contents of the wizard.
	 * @param parent
	 */

	@Override
	public void createControl(final Composite parent) {
		// The page uses a two-column grid: each row is a label in the first column and its control
		// in the second, so any row with a single control needs a filler label.
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.verticalSpacing = 2;
		container.setLayout(gl_container);

		Label lblInformacinDelPago = new Label(container, SWT.NONE);
		GridData gd_lblInformacinDelPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblInformacinDelPago.verticalIndent = 2;
		lblInformacinDelPago.setLayoutData(gd_lblInformacinDelPago);
		lblInformacinDelPago.setText("Informaci\u00F3n del Pago");
		lblInformacinDelPago.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		// Empty label fills the second column so the next label starts a new row.
		new Label(container, SWT.NONE);

		Label lblPagoLocalO = new Label(container, SWT.NONE);
		GridData gd_lblPagoLocalO = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPagoLocalO.widthHint = 180;
		lblPagoLocalO.setLayoutData(gd_lblPagoLocalO);
		lblPagoLocalO.setText("Pago a residente o no residente");

		// The selection listener is attached right after the viewer is created, before its input
		// is set in initDataBindings, so that later selections, including the one made in
		// procesarModeloDatos, write into the Recap.
		this.cvPagoLocalExterior = new ComboViewer(container, SWT.READ_ONLY);
		manejarSeleccionCvPagoLocalExterior();
		this.cmbPago = this.cvPagoLocalExterior.getCombo();
		GridData gd_cmbPago = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbPago.widthHint = 155;
		this.cmbPago.setLayoutData(gd_cmbPago);

		// Controles de fiscalidad compartidos con la página de compras
        this.compFiscalidad.crearComponenteFiscalidad(container, false);

		Label lblAplicaConvenioDoble = new Label(container, SWT.NONE);
		GridData gd_lblAplicaConvenioDoble = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblAplicaConvenioDoble.widthHint = 210;
		lblAplicaConvenioDoble.setLayoutData(gd_lblAplicaConvenioDoble);
		lblAplicaConvenioDoble.setText("\u00BFAplica convenio de doble tributaci\u00F3n?");

		Composite compConvenio = new Composite(container, SWT.NONE);
		compConvenio.setLayout(new GridLayout(2, false));

		this.btnConvenioSi = new Button(compConvenio, SWT.RADIO);
		// On pressing SI, the retention buttons are enabled only for a period from January 2018;
		// the enabled bindings in initDataBindings also drive these buttons from the convenio
		// value, so a later change of that value can override what this sets.
		this.btnConvenioSi.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				final boolean habilitar = PaginaPagoLocalExterior.this.periodo.isPeriodoDesdeEnero2018();
				PaginaPagoLocalExterior.this.btnRetencionNo.setEnabled(habilitar);
				PaginaPagoLocalExterior.this.btnRetencionSi.setEnabled(habilitar);
			}
		});
		GridData gd_btnConvenioSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnConvenioSi.widthHint = 50;
		this.btnConvenioSi.setLayoutData(gd_btnConvenioSi);
		this.btnConvenioSi.setText("SI");

		this.btnConvenioNo = new Button(compConvenio, SWT.RADIO);
		// On pressing NO, retention is enabled only when the period is from January 2013 and the
		// stored payment code is "02"; for example code "01" leaves both buttons disabled.
		this.btnConvenioNo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				// Reads the code already stored by the combo listener rather than the combo
				// itself, so it reflects the last selection written into the Recap.
				final boolean esPagoANoResidente = "02".equals(PaginaPagoLocalExterior.this.modeloDatos.getPagoLocalExterior().getFiscalidad().getTipoPago());
				final boolean habilitar = PaginaPagoLocalExterior.this.periodo.isPeriodoDesdeEnero2013() && esPagoANoResidente;
				PaginaPagoLocalExterior.this.btnRetencionNo.setEnabled(habilitar);
				PaginaPagoLocalExterior.this.btnRetencionSi.setEnabled(habilitar);
			}
		});
		GridData gd_btnConvenioNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnConvenioNo.widthHint = 50;
		this.btnConvenioNo.setLayoutData(gd_btnConvenioNo);
		this.btnConvenioNo.setText("NO");

		Label lblPagoRetencion = new Label(container, SWT.NONE);
		GridData gd_lblPagoRetencion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPagoRetencion.widthHint = 342;
		lblPagoRetencion.setLayoutData(gd_lblPagoRetencion);
		lblPagoRetencion.setText("\u00BFPago sujeto a retenci\u00F3n en aplicaci\u00F3n de la norma legal?");

		Composite compRetencion = new Composite(container, SWT.NONE);
		compRetencion.setLayout(new GridLayout(2, false));

		this.btnRetencionSi = new Button(compRetencion, SWT.RADIO);
		GridData gd_btnRetencionSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnRetencionSi.widthHint = 50;
		this.btnRetencionSi.setLayoutData(gd_btnRetencionSi);
		this.btnRetencionSi.setSize(90, 16);
		this.btnRetencionSi.setText("SI");

		this.btnRetencionNo = new Button(compRetencion, SWT.RADIO);
		GridData gd_btnRetencionNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnRetencionNo.widthHint = 50;
		this.btnRetencionNo.setLayoutData(gd_btnRetencionNo);
		this.btnRetencionNo.setText("NO");

		// Asks the fiscalidad component whether the preferential-regime question should appear;
		// the label and both radio buttons below use this value, and habilitarSeccionPagoExterior
		// later overrides it when the payment type changes.
		final boolean verPregunta = this.compFiscalidad.visualizarEnPantalla();
		this.lblRegimenFiscal = new Label(container, SWT.NONE);
		GridData gd_lblRegimenFiscal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblRegimenFiscal.widthHint = 370;
		this.lblRegimenFiscal.setLayoutData(gd_lblRegimenFiscal);
		this.lblRegimenFiscal.setText("\u00BFEl pago es un r\u00E9gimen fiscal preferente o de menor imposici\u00F3n?");
		this.lblRegimenFiscal.setVisible(verPregunta);


		this.compositePagRegFis = new Composite(container, SWT.NONE);
		this.compositePagRegFis.setLayout(new GridLayout(2, false));

		this.btnSiRegFis = new Button(this.compositePagRegFis, SWT.RADIO);
		GridData gd_btnSiRegFis = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnSiRegFis.widthHint = 50;
		this.btnSiRegFis.setLayoutData(gd_btnSiRegFis);
		this.btnSiRegFis.setText("SI");
		this.btnSiRegFis.setVisible(verPregunta);

		this.btnNoRegFis = new Button(this.compositePagRegFis, SWT.RADIO);
		GridData gd_btnNoRegFis = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnNoRegFis.widthHint = 50;
		this.btnNoRegFis.setLayoutData(gd_btnNoRegFis);
		this.btnNoRegFis.setText("NO");
		this.btnNoRegFis.setVisible(verPregunta);

		
		
		final Label lblComprobante = new Label(container, SWT.NONE);
		GridData gd_lblComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblComprobante.verticalIndent = 5;
		lblComprobante.setLayoutData(gd_lblComprobante);
		lblComprobante.setText("Comprobante de Retenci\u00F3n");
		lblComprobante.setFont(SWTResourceManager.getBoldFont(lblComprobante.getFont()));
		// Filler so the section title keeps a row of its own.
		new Label(container, SWT.NONE);
		

		final Label lblTieneComprobanteDe = new Label(container, SWT.NONE);
		lblTieneComprobanteDe.setText("\u00BFTiene Comprobante de Retenci\u00F3n?");
		
		// The question label has no control in the second column, so a filler closes the row and
		// the voucher composite starts on the next one.
		new Label(container, SWT.NONE);
		
		this.compositeComprobante = new Composite(container, SWT.NONE);
		GridLayout gl_compositeComprobante = new GridLayout(2, false);
		gl_compositeComprobante.marginHeight = 2;
		gl_compositeComprobante.marginWidth = 0;
		this.compositeComprobante.setLayout(gl_compositeComprobante);
		// Spanning two columns lets the voucher block use the full page width instead of sitting
		// in the second column.
		this.compositeComprobante.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		this.compSecuencial = new Composite(this.compositeComprobante, SWT.NONE);
		this.compSecuencial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_compSecuencial = new GridLayout(6, false);
		gl_compSecuencial.marginWidth = 0;
		gl_compSecuencial.marginHeight = 0;
		// Six columns hold three label and text pairs on one line: establishment, emission point
		// and sequence.
		this.compSecuencial.setLayout(gl_compSecuencial);

		final Label lblEstablecimiento = new Label(this.compSecuencial, SWT.NONE);
		GridData gd_lblEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblEstablecimiento.widthHint = 90;
		lblEstablecimiento.setLayoutData(gd_lblEstablecimiento);
		lblEstablecimiento.setText("Establecimiento");

		this.txtEstablecimiento = new Text(this.compSecuencial, SWT.BORDER);
		// Selecting all text on focus means typing replaces the current value instead of appending
		// to it; the same listener is used on each voucher text field.
		this.txtEstablecimiento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent arg0) {
				PaginaPagoLocalExterior.this.txtEstablecimiento.selectAll();
			}
		});
		// At most 3 characters for the establishment, as for the emission point; the sequence
		// takes 9 and the authorization number 49.
		this.txtEstablecimiento.setTextLimit(3);
		GridData gd_txtEstablecimiento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtEstablecimiento.widthHint = 100;
		this.txtEstablecimiento.setLayoutData(gd_txtEstablecimiento);

		final Label lblPuntoEmisin = new Label(this.compSecuencial, SWT.NONE);
		GridData gd_lblPuntoEmisin = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPuntoEmisin.widthHint = 80;
		lblPuntoEmisin.setLayoutData(gd_lblPuntoEmisin);
		lblPuntoEmisin.setText("Punto Emisi\u00F3n");

		this.txtPuntoEmision = new Text(this.compSecuencial, SWT.BORDER);
		this.txtPuntoEmision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent arg0) {
				PaginaPagoLocalExterior.this.txtPuntoEmision.selectAll();
			}
		});
		this.txtPuntoEmision.setTextLimit(3);
		GridData gd_txtPuntoEmision = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtPuntoEmision.widthHint = 60;
		this.txtPuntoEmision.setLayoutData(gd_txtPuntoEmision);

		final Label lblNSecuencial = new Label(this.compSecuencial, SWT.NONE);
		GridData gd_lblNSecuencial = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblNSecuencial.widthHint = 80;
		lblNSecuencial.setLayoutData(gd_lblNSecuencial);
		lblNSecuencial.setText("N\u00B0 Secuencial");

		this.txtSecuencial = new Text(this.compSecuencial, SWT.BORDER);
		this.txtSecuencial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent arg0) {
				PaginaPagoLocalExterior.this.txtSecuencial.selectAll();
			}
		});
		this.txtSecuencial.setTextLimit(9);
		GridData gd_txtSecuencial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtSecuencial.widthHint = 90;
		this.txtSecuencial.setLayoutData(gd_txtSecuencial);


		final Label lblNAutorizacinComprobante = new Label(this.compositeComprobante, SWT.NONE);
		GridData gd_lblNAutorizacinComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNAutorizacinComprobante.widthHint = 190;
		lblNAutorizacinComprobante.setLayoutData(gd_lblNAutorizacinComprobante);
		lblNAutorizacinComprobante.setText("N\u00B0 Autorizaci\u00F3n Comprobante");

		this.txtNumAutorizacion = new Text(this.compositeComprobante, SWT.BORDER);
		this.txtNumAutorizacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent arg0) {
				PaginaPagoLocalExterior.this.txtNumAutorizacion.selectAll();
			}
		});
		GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtNumAutorizacion.widthHint = 220;
		this.txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);
		this.txtNumAutorizacion.setTextLimit(49);

		final Label lblFechaEmisinComprobante = new Label(this.compositeComprobante, SWT.NONE);
		lblFechaEmisinComprobante.setText("Fecha Emisi\u00F3n Comprobante");

		// Date picker for the voucher issue date; it is not part of the data binding context, so
		// it is synced by hand below.
		final CDateTime fechaEmision = new CDateTime(this.compositeComprobante, 32771);
		final GridData gd_fechaEmision = new GridData(SWT.LEFT,
				SWT.CENTER, false, false, 1, 1);
		gd_fechaEmision.widthHint = 133;
		fechaEmision.setLayoutData(gd_fechaEmision);
		fechaEmision.setNullText("seleccione la fecha");
		fechaEmision.setPattern("dd/MM/yyyy");
		// Loads the stored issue date once at creation; later changes to the Recap do not reach
		// this widget because only the widget-to-model direction is wired.
		fechaEmision.setSelection(this.modeloDatos.getComprobanteRetencion().getFechaEmision());
		// Each selection in the picker is copied into the voucher, which also raises the change
		// events that the validation listener reacts to.
		fechaEmision.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				PaginaPagoLocalExterior.this.modeloDatos.getComprobanteRetencion().setFechaEmision(fechaEmision.getSelection());
			}
		});
		
		

		// Bindings must exist before the next two calls: they push the Recap values into the radio
		// buttons and set the combo input that procesarModeloDatos selects from.
		this.m_bindingContext = initDataBindings();

		// Runs after binding so it reads the convenio radio states loaded from the Recap.
		habilitarDesabilitarRetencion();
		procesarModeloDatos();
	}


	/**
	 * Registers the listener that copies the chosen payment type into the Recap and then updates
	 * the dependent sections.
	 */
	private void manejarSeleccionCvPagoLocalExterior() {

		this.cvPagoLocalExterior.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {

				// The viewer's elements are ElementoNombreValor items from the tiposPagos list, so
				// the unchecked cast matches the input set in initDataBindings.
				final ElementoNombreValor<String> tipoPago = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				// An empty selection changes nothing, so the Recap keeps its previous code and
				// description.
				if(tipoPago!=null){
					// Both the code and the visible name are stored, so the fiscalidad keeps the
					// label shown to the user alongside the code.
					PaginaPagoLocalExterior.this.modeloDatos.getPagoLocalExterior().getFiscalidad().setTipoPago(tipoPago.getValor());
					PaginaPagoLocalExterior.this.modeloDatos.getPagoLocalExterior().getFiscalidad().setDescripcionTipoPago(tipoPago.getNombre());
					determinaSiEsPagoANoResidente(tipoPago);
				}

			}
		});
	}
	/**
	 * Turns the chosen type into the non-resident flag, using the same "02" rule as
	 * procesarModeloDatos.
	 */
	private void determinaSiEsPagoANoResidente(final ElementoNombreValor<String> tipoPago) {

		final boolean esPagoANoResidente = "02".equals(tipoPago.getValor());
		habilitarSeccionPagoExterior(esPagoANoResidente);
	}
	/**
	 * Called on every payment-type change; unlike
	 * habilitarSeccionConvenioYRetencionParaPagoExterior, it enables convenio from the flag in any
	 * period.
	 */
	private void habilitarSeccionPagoExterior(final boolean esPagoANoResidente) {

		this.btnConvenioSi.setEnabled(esPagoANoResidente);
		this.btnConvenioNo.setEnabled(esPagoANoResidente);

		// For a period from May 2016 the regime question is hidden; otherwise it is shown and
		// enabled only for a non-resident payment, for example disabled for code "01".
		if(this.periodo.isAnexoEnPeriodoDesdeMayo2016()){
			this.lblRegimenFiscal.setVisible(false);
			this.btnSiRegFis.setVisible(false);
			this.btnNoRegFis.setVisible(false);

		}else{
			this.lblRegimenFiscal.setVisible(true);
			this.btnSiRegFis.setVisible(true);
			this.btnNoRegFis.setVisible(true);
			this.btnSiRegFis.setEnabled(esPagoANoResidente);
			this.btnNoRegFis.setEnabled(esPagoANoResidente);
		}
		// After the fiscalidad component updates, retention is recomputed because the convenio
		// buttons may have changed state.
		this.compFiscalidad.habilitarPagoExteriorLuegoDeLaSeleccionDelTipoDePago(esPagoANoResidente);
		habilitarDesabilitarRetencion();
	}

	/**
	 * Enables retention only while NO is selected for the convenio question; with SI selected, or
	 * with neither selected, both retention buttons are disabled.
	 */
	public void habilitarDesabilitarRetencion(){
		boolean habilita = false;

		if(this.btnConvenioSi.getSelection()){
			habilita=false;
		}

		if(this.btnConvenioNo.getSelection()){
			habilita = true;
		}

		this.btnRetencionSi.setEnabled(habilita);
		this.btnRetencionNo.setEnabled(habilita);
	}


	/**
	 * Only stores the reference; it must be called before inicializarModeloValores and
	 * createControl, since both dereference the model.
	 */
	@Override
	public void setModeloDatos(final Recap modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	/**
	 * Builds every widget-to-model binding of this page, then lets the fiscalidad component add
	 * its own to the same context.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Each text field updates its voucher property on every keystroke (SWT.Modify) through a
		// nested bean path on the Recap, and model changes flow back into the field.
		IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstablecimiento);
		IObservableValue comprobanteRetencionestablecimientoModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.establecimiento").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, comprobanteRetencionestablecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPuntoEmision);
		IObservableValue comprobanteRetencionpuntoEmisionModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.puntoEmision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget, comprobanteRetencionpuntoEmisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtSecuencialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial);
		IObservableValue comprobanteRetencionsecuencialModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.secuencial").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtSecuencialObserveWidget, comprobanteRetencionsecuencialModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAutorizacion);
		IObservableValue comprobanteRetencionnumAutorizacionModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.numAutorizacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, comprobanteRetencionnumAutorizacionModeloDatosObserveValue, null, null);
		// SI and NO share one observable for convenioDobleTributacion: SI takes the value as is,
		// while NO takes it negated in both directions, so a model value of true selects SI and
		// clears NO, and pressing NO writes false.
		IObservableValue observeSelectionBtnConvenioSiObserveWidget = WidgetProperties.selection().observe(btnConvenioSi);
		IObservableValue pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue = BeanProperties.value("pagoLocalExterior.convenioDobleTributacion").observe(modeloDatos);
		bindingContext.bindValue(observeSelectionBtnConvenioSiObserveWidget, pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, null, null);
		// El botón "NO" se enlaza a la misma propiedad con el valor negado
		IObservableValue observeSelectionBtnConvenioNoObserveWidget = WidgetProperties.selection().observe(btnConvenioNo);
		UpdateValueStrategy convenioNoTargetStrategy = new UpdateValueStrategy();
		convenioNoTargetStrategy.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy convenioNoModelStrategy = new UpdateValueStrategy();
		convenioNoModelStrategy.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(observeSelectionBtnConvenioNoObserveWidget, pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, convenioNoTargetStrategy, convenioNoModelStrategy);
		// The retention and regime-fiscal pairs repeat the convenio pattern: SI is bound straight
		// to the boolean and NO through the negating converter.
		IObservableValue observeSelectionBtnRetencionSiObserveWidget = WidgetProperties.selection().observe(btnRetencionSi);
		IObservableValue pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue = BeanProperties.value("pagoLocalExterior.sujetoNormaLegal").observe(modeloDatos);
		bindingContext.bindValue(observeSelectionBtnRetencionSiObserveWidget, pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, null, null);
		IObservableValue observeSelectionBtnRetencionNoObserveWidget = WidgetProperties.selection().observe(btnRetencionNo);
		UpdateValueStrategy retencionNoTargetStrategy = new UpdateValueStrategy();
		retencionNoTargetStrategy.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy retencionNoModelStrategy = new UpdateValueStrategy();
		retencionNoModelStrategy.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(observeSelectionBtnRetencionNoObserveWidget, pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, retencionNoTargetStrategy, retencionNoModelStrategy);
		// The content provider tracks the elements it has seen, and the label map reads their
		// "etiqueta" property to draw each combo entry.
		ObservableListContentProvider contentProvider = new ObservableListContentProvider();
		IObservableMap observeMapTipos = PojoObservables.observeMap(contentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		this.cvPagoLocalExterior.setLabelProvider(new ObservableMapLabelProvider(observeMapTipos));
		this.cvPagoLocalExterior.setContentProvider(contentProvider);
		// The list is observed as a plain Java property, read through its getter without listening
		// for change events, so it is effectively loaded once when the input is set.
		IObservableList tiposPagosModeloValoresObserveList = PojoProperties.list("tiposPagos").observe(modeloValores);
		this.cvPagoLocalExterior.setInput(tiposPagosModeloValoresObserveList);

		IObservableValue btnSiRegFisObserveSelectionObserveWidget = SWTObservables.observeSelection(this.btnSiRegFis);
		IObservableValue modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue = BeansObservables.observeValue(modeloDatos, "pagoLocalExterior.pagoRegimenFiscal");
		bindingContext.bindValue(btnSiRegFisObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue, null, null);
		IObservableValue btnNoRegFisObserveSelectionObserveWidget = SWTObservables.observeSelection(this.btnNoRegFis);
		UpdateValueStrategy regimenNoTargetStrategy = new UpdateValueStrategy();
		regimenNoTargetStrategy.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy regimenNoModelStrategy = new UpdateValueStrategy();
		regimenNoModelStrategy.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(btnNoRegFisObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue, regimenNoTargetStrategy, regimenNoModelStrategy);

		// The combo's enabled state follows the period's January 2013 flag, which also lets the
		// flag reach the combo when the bindings start.
		IObservableValue cmbPagoObserveEnabledObserveWidget = SWTObservables.observeEnabled(this.cmbPago);
		IObservableValue periodoPeriodoDesdeEnero2013ObserveValue = PojoObservables.observeValue(this.periodo, "periodoDesdeEnero2013");
		bindingContext.bindValue(cmbPagoObserveEnabledObserveWidget, periodoPeriodoDesdeEnero2013ObserveValue, null, null);
		// La retención solo se habilita cuando no aplica convenio de doble tributación
		IObservableValue btnRetencionSiObserveEnabledObserveWidget = SWTObservables.observeEnabled(this.btnRetencionSi);
		// Model-to-target negation gives enabled = !convenio; for example a stored convenio of
		// true disables both retention buttons as soon as the value changes or the bindings start.
		UpdateValueStrategy retencionSiEnabledModelStrategy = new UpdateValueStrategy();
		retencionSiEnabledModelStrategy.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(btnRetencionSiObserveEnabledObserveWidget, pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, null, retencionSiEnabledModelStrategy);
		IObservableValue btnRetencionNoObserveEnabledObserveWidget = SWTObservables.observeEnabled(this.btnRetencionNo);
		UpdateValueStrategy retencionNoEnabledModelStrategy = new UpdateValueStrategy();
		retencionNoEnabledModelStrategy.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(btnRetencionNoObserveEnabledObserveWidget, pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, null, retencionNoEnabledModelStrategy);

		// The component returns the context that this page stores, so its bindings are disposed
		// and validated together with those built here.
		bindingContext = this.compFiscalidad.initDataBindingsFiscaldiad(bindingContext, this.modeloDatos);
		return bindingContext;

	}
}
