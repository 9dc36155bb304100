/*
 * Shows and edits one ComprobanteRendimiento in a dialog: establishment, emission point, sequence
 * and authorization text fields, an emission date, the payment-type combo, a ComponenteFiscalidad
 * section and three SI/NO radio pairs about the foreign payment. The caller must call
 * setModeloDatos and inicializarModeloValores before the dialog area is created, because
 * createDialogArea uses the ComponenteFiscalidad and payment-type list they build.
 * createDialogArea builds the widgets, then initDataBindings ties them to modeloDatos and to two
 * Periodo flags, then procesarModeloDatos selects the stored payment type, sets which controls are
 * enabled and attaches a validation listener. That listener rejects a receipt already present in
 * the list given to the constructor unless it still equals a snapshot taken in edit mode, and
 * close detaches it from the same three objects it was added to.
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
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.rendimiento.valores.ModeloValoresRetenido;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.ComprobanteRendimiento;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.ComponenteFiscalidad;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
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
 * Widgets are bound directly to the caller's modeloDatos, so edits reach that object as they are
 * typed or clicked, not on OK.
 */
public class DialogoComprobanteRendimiento extends DialogoBase implements VistaModelo<ComprobanteRendimiento>,
        VistaValoresPropios {

    /**
     * When true, setModeloDatos copies the identifying fields into comprobanteActual so the
     * duplicate check can recognise the receipt as unchanged.
     */
    private boolean editando;
    /**
     * Snapshot compared with modeloDatos in the duplicate check; when editando is false nothing is
     * copied into it and it stays a new ComprobanteRendimiento.
     */
    private ComprobanteRendimiento comprobanteActual = new ComprobanteRendimiento();
    /**
     * Receipts already recorded; the duplicate check uses List.contains, so membership depends on
     * ComprobanteRendimiento.equals.
     */
    private List<ComprobanteRendimiento> comprobantesExistentes;
    /**
     * The receipt being edited; bindings and listeners write straight into this object, which the
     * caller supplied.
     */
    private ComprobanteRendimiento modeloDatos;
    /**
     * Source of the payment-type choices, used both as the combo's list and to resolve the stored
     * code; null until inicializarModeloValores runs.
     */
    private ModeloValoresRetenido modeloValores;
    /**
     * Created in procesarModeloDatos and kept so close can remove it from the same three objects
     * it was registered on.
     */
    private ListenerValidacionModeloDialogo listenerValidacionModelo;
    /**
     * Supplies two flags: the first (periodoDeAnexo... in the bindings) governs the payment
     * section and the SI/NO pairs, the second (anexoEnPeriodo...) governs only the regime pair.
     */
    private final Periodo periodo;
    private Text txtNumAutorizacion;
    private Text txtEstablecimiento;
    private Text txtPuntoEmision;
    private Text txtSecuencial;
    private Label lblInfoPago;
    private Label lblPago;
    private Combo cmbPago;
    /**
     * Viewer over cmbPago whose elements are ElementoNombreValor entries; etiqueta is displayed,
     * valor is stored as the payment-type code and nombre as its description.
     */
    private ComboViewer cvTipoPago;
    private Label lblAplicaConvenio;
    private Composite compositeAplicaConvenioDobleTributacion;
    /**
     * Each SI/NO pair below acts on one boolean of pagoLocalExterior; all six buttons are created
     * disabled and get enabled only through the helpers and bindings.
     */
    private Button btnSiAplicaConvenio;
    private Button btnNoAplicaConvenio;
    private Label lblPagoNormaLegal;
    private Composite compositePagoSujetoARetencion;
    private Button btnSiPagoNormaLegal;
    private Button btnNoPagoNormaLegal;
    private Label lblPagoSujetoRetencion;
    private Composite compositePagoRegimenFiscalPreferente;
    private Button btnSiPagoRegimenFiscal;
    private Button btnNoPagoRegimenFiscal;
    /**
     * composite_4 and composite_5 have no layout; their children are placed with setBounds inside
     * the 342 by 36 area their GridData asks for.
     */
    private Composite composite_4;
    private Composite composite_5;

    public DialogoComprobanteRendimiento(IWorkbenchPartSite site,
                                         List<ComprobanteRendimiento> comprobantesExistentes, boolean editando, Periodo periodo) {
        // Only stores its arguments; no model or widget work happens until setModeloDatos and
        // createDialogArea.
        super(site);
        this.comprobantesExistentes = comprobantesExistentes;
        this.editando = editando;
        this.periodo = periodo;
    }

    @Override
    public void setModeloDatos(ComprobanteRendimiento modeloDatos) {
        this.modeloDatos = modeloDatos;
        // Built here because createDialogArea calls compFiscalidad straight away, which is why
        // setModeloDatos has to run before the dialog opens.
        compFiscalidad = new ComponenteFiscalidad(modeloDatos.getPagoLocalExterior(), periodo);

        // Only these five fields go into the snapshot; in edit mode a receipt that still equals it
        // is not reported as a duplicate even if comprobantesExistentes holds an equal entry.
        if (editando) {
            comprobanteActual.setPropietario(modeloDatos.getPropietario());
            comprobanteActual.setEstablecimiento(modeloDatos.getEstablecimiento());
            comprobanteActual.setPuntoEmision(modeloDatos.getPuntoEmision());
            comprobanteActual.setSecuencial(modeloDatos.getSecuencial());
            comprobanteActual.setNumAutorizacion(modeloDatos.getNumAutorizacion());
        }
    }

    public void inicializarModeloValores() {
        // Must run before createDialogArea: initDataBindings reads tiposPagos from this object and
        // procesarModeloDatos resolves the stored code through it.
        modeloValores = new ModeloValoresRetenido();
        modeloValores.inicializar();
    }

    public void procesarModeloDatos() {
        // Stays false when the stored code resolves to no entry, and that false is still passed to
        // compFiscalidad below.
        boolean esPagoANoResidente = false;
        String codigoPago = modeloDatos.getPagoLocalExterior().getFiscalidad()
                .getTipoPago();
        // A code with no matching entry yields null here, as the check below allows, and the combo
        // is then left without a selection.
        ElementoNombreValor<String> tipoPago = modeloValores
                .obtenerTipoPago(codigoPago);
        // Needs the viewer's input, which initDataBindings sets, so this method must run after the
        // bindings; the listener from tipoPagoSelectionChanged is already registered by then.
        AyudanteViewer.seleccionarElemento(cvTipoPago, tipoPago);
        compFiscalidad.inicializarViews();

        // Example: stored code "02" resolves to an entry with valor "02", so esPagoANoResidente is
        // true and the helper may enable the convenio pair; any other valor makes the helper
        // disable all six radio buttons.
        if (tipoPago != null) {
            esPagoANoResidente = "02".equals(tipoPago.getValor());
            habilitarInformacionDelPagoANoResidenteDesdeMarzo2015(tipoPago);
            compFiscalidad.determinarTipoRegimen();
        }
        // Called on both paths so the exterior controls inside compFiscalidad are set even when no
        // payment type is stored.
        compFiscalidad.habilitarConvenioYRetencionParaPagoExteriorModoEdicion(esPagoANoResidente);

        // Anonymous subclass adds a final duplicate rule on top of whatever the base listener
        // validates.
        listenerValidacionModelo = new ListenerValidacionModeloDialogo(
                modeloDatos, this) {
            @Override
            public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
                // Fails only when modeloDatos differs from the snapshot and an equal receipt is
                // already in comprobantesExistentes; a receipt equal to the snapshot always passes
                // this rule.
                if (!DialogoComprobanteRendimiento.this.modeloDatos.equals(DialogoComprobanteRendimiento.this.comprobanteActual)
                        && DialogoComprobanteRendimiento.this.comprobantesExistentes.contains(DialogoComprobanteRendimiento.this.modeloDatos)) {
                    resultado
                            .fallarValidacion("El Comprobante de Retención ya se encuentra registrado");
                }
            }
        };

        // Registered on all three objects so a change to the receipt, its pagoLocalExterior or
        // their fiscalidad reaches the listener; close must remove it from the same three.
        modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
        modeloDatos.getPagoLocalExterior().addPropertyChangeListener(
                listenerValidacionModelo);
        modeloDatos.getPagoLocalExterior().getFiscalidad()
                .addPropertyChangeListener(listenerValidacionModelo);
    }

    @Override
    public boolean close() {
        // Mirror of the three registrations in procesarModeloDatos; without these calls the
        // listener stays attached to the caller's model after the dialog is gone.
        modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
        modeloDatos.getPagoLocalExterior().removePropertyChangeListener(
                listenerValidacionModelo);
        modeloDatos.getPagoLocalExterior().getFiscalidad()
                .removePropertyChangeListener(listenerValidacionModelo);
        return super.close();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setMessage("Ingrese la información");
        setTitle("Información del Comprobante de Retención");

        // Adds a two-column grid inside the base area; most rows below put a caption in the first
        // column and its control in the second.
        Composite area = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        // First row spans both columns and holds a three-column grid: the three captions, then the
        // three text fields beneath them.
        Composite composite = new Composite(container, SWT.NONE);
        GridData gd_composite = new GridData(SWT.LEFT, SWT.CENTER, false,
                false, 2, 1);
        gd_composite.widthHint = 342;
        composite.setLayoutData(gd_composite);
        GridLayout gl_composite = new GridLayout(3, false);
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);

        Label lblEstablecimiento = new Label(composite, SWT.NONE);
        lblEstablecimiento.setText("Establecimiento");

        Label lblPuntoDeEmisin = new Label(composite, SWT.NONE);
        lblPuntoDeEmisin.setText("Punto de Emisión");

        Label lblSecuencial = new Label(composite, SWT.NONE);
        lblSecuencial.setText("Secuencial");

        txtEstablecimiento = new Text(composite, SWT.BORDER);
        // Selecting all on focus lets typing replace the whole value; every text field in the
        // dialog does the same.
        txtEstablecimiento.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtEstablecimiento.selectAll();
            }
        });
        // Typing stops at 3 characters here and for the emission point, 9 for the sequence and 49
        // for the authorization number.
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

        txtSecuencial = new Text(composite, SWT.BORDER);
        txtSecuencial.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtSecuencial.selectAll();
            }
        });
        txtSecuencial.setTextLimit(9);
        txtSecuencial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false, 1, 1));

        // Row without a layout manager; label and text are placed by pixel coordinates, so
        // resizing them means editing the setBounds values.
        composite_4 = new Composite(container, SWT.NONE);
        GridData gd_composite_4 = new GridData(SWT.LEFT, SWT.CENTER, false,
                false, 2, 1);
        gd_composite_4.heightHint = 36;
        gd_composite_4.widthHint = 342;
        composite_4.setLayoutData(gd_composite_4);

        Label lblNAutorizacin = new Label(composite_4, SWT.NONE);
        lblNAutorizacin.setBounds(0, 10, 84, 15);
        lblNAutorizacin.setText("N° Autorización");

        txtNumAutorizacion = new Text(composite_4, SWT.BORDER);
        txtNumAutorizacion.setBounds(100, 7, 230, 28);
        txtNumAutorizacion.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtNumAutorizacion.selectAll();
            }
        });
        txtNumAutorizacion.setTextLimit(49);

        composite_5 = new Composite(container, SWT.NONE);
        GridData gd_composite_5 = new GridData(SWT.LEFT, SWT.CENTER, false,
                false, 2, 1);
        gd_composite_5.heightHint = 36;
        gd_composite_5.widthHint = 342;
        composite_5.setLayoutData(gd_composite_5);

        Label lblFechaDeEmisin = new Label(composite_5, SWT.NONE);
        lblFechaDeEmisin.setBounds(0, 10, 105, 15);
        lblFechaDeEmisin.setText("Fecha de Emisión");

        final CDateTime dtFechaEmision = new CDateTime(composite_5, 32771);
        dtFechaEmision.setBounds(100, 7, 230, 21);
        dtFechaEmision.setNullText("seleccione la fecha");
        dtFechaEmision.setPattern("dd/MM/yyyy");
        // Reads modeloDatos, so setModeloDatos must have run; the date is synced only by this
        // initial set and the listener below, not by initDataBindings, so a model change made
        // elsewhere will not show here.
        dtFechaEmision.setSelection(modeloDatos.getFechaEmision());
        dtFechaEmision.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                modeloDatos.setFechaEmision(dtFechaEmision.getSelection());
            }
        });

        lblInfoPago = new Label(container, SWT.NONE);
        lblInfoPago.setText("Información del Pago");
        lblInfoPago.setFont(SWTResourceManager.getFont("Segoe UI", 9,
                SWT.BOLD));
        // Empty filler for the second column so the next caption starts a new row.
        new Label(container, SWT.NONE);

        lblPago = new Label(container, SWT.NONE);
        lblPago.setText("Pago Residente o no Residente");

        // Read-only, so the user can only pick one of the tiposPagos entries.
        cvTipoPago = new ComboViewer(container, SWT.READ_ONLY);
        // Registers the listener before the viewer has input or a selection, so any selection
        // event raised later, including during procesarModeloDatos, goes through the same handling
        // as a user choice.
        tipoPagoSelectionChanged();
        cmbPago = cvTipoPago.getCombo();
        GridData gd_cmbPago = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_cmbPago.widthHint = 190;
        cmbPago.setLayoutData(gd_cmbPago);

        // Inserts compFiscalidad's widgets into the same grid, between the payment combo and the
        // radio rows.
        compFiscalidad.crearComponenteFiscalidad(container, false);

        lblAplicaConvenio = new Label(container, SWT.NONE);
        lblAplicaConvenio.setText("¿Aplica convenio de doble tributación?");

        compositeAplicaConvenioDobleTributacion = new Composite(container, SWT.NONE);
        compositeAplicaConvenioDobleTributacion.setLayout(new GridLayout(2, false));

        btnSiAplicaConvenio = new Button(compositeAplicaConvenioDobleTributacion, SWT.RADIO);
        // The convenio pair has no enabled binding; only
        // habilitarInformacionDelPagoANoResidenteDesdeMarzo2015 enables it, so it stays disabled
        // while no payment type is chosen.
        btnSiAplicaConvenio.setEnabled(false);
        GridData gd_btnSiAplicaConvenio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnSiAplicaConvenio.widthHint = 50;
        btnSiAplicaConvenio.setLayoutData(gd_btnSiAplicaConvenio);
        btnSiAplicaConvenio.setText("SI");

        btnNoAplicaConvenio = new Button(compositeAplicaConvenioDobleTributacion, SWT.RADIO);
        btnNoAplicaConvenio.setEnabled(false);
        GridData gd_btnNoAplicaConvenio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnNoAplicaConvenio.widthHint = 50;
        btnNoAplicaConvenio.setLayoutData(gd_btnNoAplicaConvenio);
        btnNoAplicaConvenio.setText("NO");

        // Besides the helper, initDataBindings binds this pair's enabled state to the negated
        // convenioDobleTributacion, so choosing SI on the convenio disables it.
        lblPagoNormaLegal = new Label(container, SWT.NONE);
        lblPagoNormaLegal.setText("¿Pago sujeto a retención en aplicación de la norma legal?");

        compositePagoSujetoARetencion = new Composite(container, SWT.NONE);
        compositePagoSujetoARetencion.setLayout(new GridLayout(2, false));

        btnSiPagoNormaLegal = new Button(compositePagoSujetoARetencion, SWT.RADIO);
        btnSiPagoNormaLegal.setEnabled(false);
        GridData gd_btnSiPagoNormaLegal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnSiPagoNormaLegal.widthHint = 50;
        btnSiPagoNormaLegal.setLayoutData(gd_btnSiPagoNormaLegal);
        btnSiPagoNormaLegal.setText("SI");

        btnNoPagoNormaLegal = new Button(compositePagoSujetoARetencion, SWT.RADIO);
        btnNoPagoNormaLegal.setEnabled(false);
        GridData gd_btnNoNormaLegal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnNoNormaLegal.widthHint = 50;
        btnNoPagoNormaLegal.setLayoutData(gd_btnNoNormaLegal);
        btnNoPagoNormaLegal.setText("NO");

        // This label holds the regime question; it and the regime pair are shown only while the
        // second Periodo flag is true.
        lblPagoSujetoRetencion = new Label(container, SWT.NONE);
        GridData gd_lblPagoSujetoRetencion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblPagoSujetoRetencion.widthHint = 370;
        lblPagoSujetoRetencion.setLayoutData(gd_lblPagoSujetoRetencion);
        lblPagoSujetoRetencion.setText("¿El pago es un régimen fiscal preferente o de menor imposición?");

        compositePagoRegimenFiscalPreferente = new Composite(container, SWT.NONE);
        compositePagoRegimenFiscalPreferente.setLayout(new GridLayout(2, false));

        btnSiPagoRegimenFiscal = new Button(compositePagoRegimenFiscalPreferente, SWT.RADIO);
        btnSiPagoRegimenFiscal.setEnabled(false);
        GridData gd_btnSiPagoRegimenFiscal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnSiPagoRegimenFiscal.widthHint = 50;
        btnSiPagoRegimenFiscal.setLayoutData(gd_btnSiPagoRegimenFiscal);
        btnSiPagoRegimenFiscal.setText("SI");

        btnNoPagoRegimenFiscal = new Button(compositePagoRegimenFiscalPreferente, SWT.RADIO);
        btnNoPagoRegimenFiscal.setEnabled(false);
        GridData gd_btnNoPagoRegimenFiscal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnNoPagoRegimenFiscal.widthHint = 50;
        btnNoPagoRegimenFiscal.setLayoutData(gd_btnNoPagoRegimenFiscal);
        btnNoPagoRegimenFiscal.setText("NO");
        // Order matters: the bindings give the combo its input and set initial enabled states,
        // then procesarModeloDatos selects the payment type and recomputes enabling on top of
        // them.
        initDataBindings();
        procesarModeloDatos();

        return area;
    }

    private void tipoPagoSelectionChanged() {
        // On a new choice, copies valor and nombre into fiscalidad as tipoPago and
        // descripcionTipoPago, reruns the enabling helper and tells compFiscalidad whether
        // esPagoANoResidente holds.
        cvTipoPago.addSelectionChangedListener(new ISelectionChangedListener() {
            @SuppressWarnings("unchecked")
            public void selectionChanged(SelectionChangedEvent event) {
                ElementoNombreValor<String> tipoPago = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
                        .obtenerValorSeleccionado(event);
                // An empty selection is ignored, so the model keeps the code chosen before.
                if (tipoPago != null) {
                    // Computed from the value alone; the helper below adds the period check for
                    // its own buttons only.
                    boolean esPagoANoResidente = "02".equals(tipoPago.getValor());
                    modeloDatos.getPagoLocalExterior().getFiscalidad()
                            .setTipoPago(tipoPago.getValor());
                    modeloDatos.getPagoLocalExterior().getFiscalidad()
                            .setDescripcionTipoPago(tipoPago.getNombre());
                    habilitarInformacionDelPagoANoResidenteDesdeMarzo2015(tipoPago);
                    compFiscalidad.habilitarPagoExteriorLuegoDeLaSeleccionDelTipoDePago(esPagoANoResidente);
                }
            }
        });

    }

    /**
     * Los campos seccion informacion del pago se habilitan a partir de la seleccion del tipo de pago.
     * Solo se habilitan si el tipo de pago es no residente y el periodo es desde marzo de 2015.
     */
    private void habilitarInformacionDelPagoANoResidenteDesdeMarzo2015(ElementoNombreValor<String> tipoPago) {
        // Example: valor "02", first Periodo flag true and convenioDobleTributacion true enable
        // the convenio pair but leave the norma legal pair disabled; a null tipoPago leaves every
        // button as it was.
        if (tipoPago != null) {
            boolean esPagoANoResidenteYPeriodoDesdeMarzo2015 = "02".equals(tipoPago.getValor()) && periodo.isPeriodoDeAnexoDesdeMarzo2015();
            btnSiAplicaConvenio.setEnabled(esPagoANoResidenteYPeriodoDesdeMarzo2015);
            btnNoAplicaConvenio.setEnabled(esPagoANoResidenteYPeriodoDesdeMarzo2015);
            // Reads the current convenio value so the pair starts off while SI on the convenio is
            // selected; later convenio changes reach it through the enabled binding.
            btnSiPagoNormaLegal.setEnabled(esPagoANoResidenteYPeriodoDesdeMarzo2015 && !modeloDatos.getPagoLocalExterior().isConvenioDobleTributacion());
            btnNoPagoNormaLegal.setEnabled(esPagoANoResidenteYPeriodoDesdeMarzo2015 && !modeloDatos.getPagoLocalExterior().isConvenioDobleTributacion());
            habilitarRegimenFiscalPreferenteHastaAbril2016(esPagoANoResidenteYPeriodoDesdeMarzo2015);
        }
    }

    /**
     * Se usan estos radio buttons hasta abril de 2016.
     */
    private void habilitarRegimenFiscalPreferenteHastaAbril2016(final boolean esPagoANoResidente) {
        // Receives the already combined flag, so the regime pair is enabled only for valor "02"
        // with both Periodo flags true; when the second flag is false the visibility binding also
        // hides it.
        btnSiPagoRegimenFiscal.setEnabled(esPagoANoResidente && periodo.isAnexoEnPeriodoHastaAbril2016());
        btnNoPagoRegimenFiscal.setEnabled(esPagoANoResidente && periodo.isAnexoEnPeriodoHastaAbril2016());
    }


    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        // Text bindings observe SWT.Modify with default strategies, so each keystroke writes the
        // text unconverted to the matching property of modeloDatos.
        IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties
                .text(SWT.Modify).observe(txtEstablecimiento);
        IObservableValue establecimientoModeloDatosObserveValue = BeanProperties
                .value("establecimiento").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget,
                establecimientoModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties
                .text(SWT.Modify).observe(txtPuntoEmision);
        IObservableValue puntoEmisionModeloDatosObserveValue = BeanProperties
                .value("puntoEmision").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget,
                puntoEmisionModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtSecuencialObserveWidget = WidgetProperties
                .text(SWT.Modify).observe(txtSecuencial);
        IObservableValue secuencialModeloDatosObserveValue = BeanProperties
                .value("secuencial").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtSecuencialObserveWidget,
                secuencialModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties
                .text(SWT.Modify).observe(txtNumAutorizacion);
        IObservableValue numAutorizacionModeloDatosObserveValue = BeanProperties
                .value("numAutorizacion").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget,
                numAutorizacionModeloDatosObserveValue, null, null);

        // The label provider tracks etiqueta for every element the content provider knows, so the
        // combo shows etiqueta while the selection carries the whole ElementoNombreValor.
        ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
        IObservableMap observeMap = PojoObservables.observeMap(
                listContentProvider.getKnownElements(),
                ElementoNombreValor.class, "etiqueta");
        cvTipoPago.setLabelProvider(new ObservableMapLabelProvider(
                observeMap));
        cvTipoPago.setContentProvider(listContentProvider);
        // PojoObservables does not listen for changes, so tiposPagos must already be filled by
        // inicializarModeloValores when this input is set.
        IObservableList modeloValoresTiposPagosObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "tiposPagos");
        cvTipoPago.setInput(modeloValoresTiposPagosObserveList);

        IObservableValue btnSiAplicaConvenioObserveSelectionObserveWidget = SWTObservables.observeSelection(btnSiAplicaConvenio);
        // The dotted path observes convenioDobleTributacion on the nested pagoLocalExterior; this
        // one observable is reused for the NO button and for the norma legal enabled bindings.
        IObservableValue modeloDatosPagoLocalExteriorconvenioDobleTributacionObserveValue = BeansObservables.observeValue(modeloDatos, "pagoLocalExterior.convenioDobleTributacion");
        bindingContext.bindValue(btnSiAplicaConvenioObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorconvenioDobleTributacionObserveValue, null, null);
        IObservableValue btnNoAplicaConvenioObserveSelectionObserveWidget = SWTObservables.observeSelection(btnNoAplicaConvenio);
        // The NO button binds to the same property through BooleanNegativeConverter in both
        // directions, so SI and NO of a pair act on one boolean.
        UpdateValueStrategy strategy = new UpdateValueStrategy();
        strategy.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy strategy_1 = new UpdateValueStrategy();
        strategy_1.setConverter(new BooleanNegativeConverter());
        bindingContext.bindValue(btnNoAplicaConvenioObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorconvenioDobleTributacionObserveValue, strategy, strategy_1);
        // Same SI/NO pattern for sujetoNormaLegal on pagoLocalExterior.
        IObservableValue btnSiPagoNormaLegalObserveSelectionObserveWidget = SWTObservables.observeSelection(btnSiPagoNormaLegal);
        IObservableValue modeloDatosPagoLocalExteriorsujetoNormaLegalObserveValue = BeansObservables.observeValue(modeloDatos, "pagoLocalExterior.sujetoNormaLegal");
        bindingContext.bindValue(btnSiPagoNormaLegalObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorsujetoNormaLegalObserveValue, null, null);
        IObservableValue btnNoNormaLegalObserveSelectionObserveWidget = SWTObservables.observeSelection(btnNoPagoNormaLegal);
        UpdateValueStrategy strategy_2 = new UpdateValueStrategy();
        strategy_2.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy strategy_3 = new UpdateValueStrategy();
        strategy_3.setConverter(new BooleanNegativeConverter());
        bindingContext.bindValue(btnNoNormaLegalObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorsujetoNormaLegalObserveValue, strategy_2, strategy_3);
        // Same SI/NO pattern for pagoRegimenFiscal on pagoLocalExterior.
        IObservableValue btnSiPagoRegimenFiscalObserveSelectionObserveWidget = SWTObservables.observeSelection(btnSiPagoRegimenFiscal);
        IObservableValue modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue = BeansObservables.observeValue(modeloDatos, "pagoLocalExterior.pagoRegimenFiscal");
        bindingContext.bindValue(btnSiPagoRegimenFiscalObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue, null, null);
        IObservableValue btnNoPagoRegimenFiscalObserveSelectionObserveWidget = SWTObservables.observeSelection(btnNoPagoRegimenFiscal);
        UpdateValueStrategy strategy_4 = new UpdateValueStrategy();
        strategy_4.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy strategy_5 = new UpdateValueStrategy();
        strategy_5.setConverter(new BooleanNegativeConverter());
        bindingContext.bindValue(btnNoPagoRegimenFiscalObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue, strategy_4, strategy_5);
        // Section title, its caption and the payment combo are enabled only while the first
        // Periodo flag is true; the POJO observable gives no change notice, so this holds for the
        // dialog's lifetime.
        IObservableValue lblInfoPagoObserveEnabledObserveWidget = SWTObservables.observeEnabled(lblInfoPago);
        IObservableValue periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue = PojoObservables.observeValue(periodo, "periodoDeAnexoDesdeMarzo2015");
        bindingContext.bindValue(lblInfoPagoObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
        IObservableValue lblPagoObserveEnabledObserveWidget = SWTObservables.observeEnabled(lblPago);
        bindingContext.bindValue(lblPagoObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
        IObservableValue cmbPagoObserveEnabledObserveWidget = SWTObservables.observeEnabled(cmbPago);
        bindingContext.bindValue(cmbPagoObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
        // Enabled state follows the negated convenio value from model to widget, set when the
        // binding is created and whenever convenio changes; the helper may then narrow it further
        // by payment type.
        IObservableValue btnSiPagoNormaLegalObserveEnabledObserveWidget_1 = SWTObservables.observeEnabled(btnSiPagoNormaLegal);
        UpdateValueStrategy strategy_6 = new UpdateValueStrategy();
        strategy_6.setConverter(new BooleanNegativeConverter());
        bindingContext.bindValue(btnSiPagoNormaLegalObserveEnabledObserveWidget_1, modeloDatosPagoLocalExteriorconvenioDobleTributacionObserveValue, null, strategy_6);
        IObservableValue btnNoNormaLegalObserveEnabledObserveWidget_1 = SWTObservables.observeEnabled(btnNoPagoNormaLegal);
        UpdateValueStrategy strategy_7 = new UpdateValueStrategy();
        strategy_7.setConverter(new BooleanNegativeConverter());
        bindingContext.bindValue(btnNoNormaLegalObserveEnabledObserveWidget_1, modeloDatosPagoLocalExteriorconvenioDobleTributacionObserveValue, null, strategy_7);
        // Visibility of the regime caption and both regime buttons follows the second Periodo
        // flag.
        IObservableValue lblPagoSujetoRetencionObserveVisibleObserveWidget = SWTObservables.observeVisible(lblPagoSujetoRetencion);
        IObservableValue periodoAnexoEnPeriodoHastaAbril2016ObserveValue = PojoObservables.observeValue(periodo, "anexoEnPeriodoHastaAbril2016");
        bindingContext.bindValue(lblPagoSujetoRetencionObserveVisibleObserveWidget, periodoAnexoEnPeriodoHastaAbril2016ObserveValue, null, null);
        IObservableValue btnSiPagoRegimenFiscalObserveVisibleObserveWidget = SWTObservables.observeVisible(btnSiPagoRegimenFiscal);
        bindingContext.bindValue(btnSiPagoRegimenFiscalObserveVisibleObserveWidget, periodoAnexoEnPeriodoHastaAbril2016ObserveValue, null, null);
        IObservableValue btnNoPagoRegimenFiscalObserveVisibleObserveWidget = SWTObservables.observeVisible(btnNoPagoRegimenFiscal);
        bindingContext.bindValue(btnNoPagoRegimenFiscalObserveVisibleObserveWidget, periodoAnexoEnPeriodoHastaAbril2016ObserveValue, null, null);

        // compFiscalidad adds its own bindings against modeloDatos to the same context.
        compFiscalidad.initDataBindingsFiscaldiad(bindingContext, modeloDatos);
        return bindingContext;
    }

    /**
     * Created in setModeloDatos from the receipt's pagoLocalExterior and the period; null until
     * then, yet createDialogArea and procesarModeloDatos both call into it.
     */
    private ComponenteFiscalidad compFiscalidad;
}
