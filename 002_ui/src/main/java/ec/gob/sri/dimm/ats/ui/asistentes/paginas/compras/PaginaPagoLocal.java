/*
 * Wizard page for entering a purchase transaction's payment data and its withholding voucher. The
 * data covers whether the payment goes to a resident or a non-resident, the double taxation
 * agreement, withholding under the legal norm, the preferential tax regime, and the voucher's
 * serial, authorization and issue date. Callers must call setModeloDatos and
 * inicializarModeloValores before createControl. createControl builds the SWT widgets, binds them
 * to the TransaccionCompra through Eclipse data binding, and ends with procesarModeloDatos, which
 * restores the saved selection and registers validation listeners. Which radios are enabled or
 * visible depends on the selected payment-type code and on date checks of the Periodo. This is
 * recomputed from the combo's selection listener, mouse listeners on the agreement radios, and
 * habilitarDesabilitarRetencion.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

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
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;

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

public class PaginaPagoLocal extends PaginaAsistente implements
        VistaModelo<TransaccionCompra>, VistaValoresPropios {

    /**
     * Holds the context built in createControl, which also carries the bindings that
     * ComponenteFiscalidad adds to it.
     */
    private DataBindingContext m_bindingContext;

    private boolean editando;

    /**
     * Transaction being edited; every bound widget writes into it or its comprobanteRetencion and
     * pagoLocalExterior beans, so it must be set before createControl.
     */
    private TransaccionCompra modeloDatos;
    /**
     * Supplies the payment-type list shown in the combo and the lookup from a stored code back to
     * its entry; built by inicializarModeloValores.
     */
    private ModeloValoresPagoLocal modeloValores;
    private Text txtEstablecimiento;
    private Text txtPuntoEmision;
    private Text txtSecuencial;
    private Text txtNumAutorizacion;
    private Button btnConvenioSi;
    private Button btnConvenioNo;
    private Label lblPagoAResidente;
    private Button btnRegPreferenteSi;
    private Button btnRegPreferenteNo;
    private Button btnRetencionSi;
    private Button btnRetencionNo;

    /**
     * Viewer over the payment-type entries; its underlying Combo is kept in cmbPago so it can be
     * enabled on its own.
     */
    private ComboViewer cvPagoLocalExterior;
    /**
     * compositeComp holds the whole voucher block and compositeSerial, nested inside it, holds the
     * establishment, emission point and sequential fields; both are activated together from the
     * voucher checkbox.
     */
    private Composite compositeSerial;
    private Composite compositeComp;
    private Combo cmbPago;
    private Button btnObligatorio;


    /**
     * Declared period; its date checks decide which questions are enabled or visible.
     */
    private final Periodo periodo;
    /**
     * Created anew in setModeloDatos for the current model; it is null until then, and
     * createControl uses it without a check.
     */
    private ComponenteFiscalidad compFiscalidad;
    
    /**
     * Only stores the flag and the period; the model and the value lists arrive later through
     * setModeloDatos and inicializarModeloValores.
     */
    public PaginaPagoLocal(boolean editando, Periodo periodo) {
        super(PaginaPagoLocal.class.getName(), "Anexo Transaccional", "Especifique la información correspondiente");
        this.periodo = periodo;
        this.setTitle("Comprobante de Retención");
        this.editando = editando;
    }

    /**
     * Builds the value model from the period's declared date, then gives it the period and
     * initializes it, in that order. Must run before createControl, because initDataBindings
     * observes its tiposPagos list and procesarModeloDatos looks codes up in it.
     */
    public void inicializarModeloValores() {
        modeloValores = new ModeloValoresPagoLocal(this.periodo.getFechaDeclarada());
        modeloValores.inicializaPeriodo(this.periodo);   
        modeloValores.inicializar();
    }

    /**
     * Each call also replaces compFiscalidad. Called after createControl, the new component would
     * not have had crearComponenteFiscalidad or its binding setup run on it, so set the model
     * before the page control is built.
     */
    @Override
    public void setModeloDatos(TransaccionCompra modeloDatos) {
        this.modeloDatos = modeloDatos;
        this.compFiscalidad = new ComponenteFiscalidad(modeloDatos.getPagoLocalExterior(),periodo);
    }

    /**
     * Restores the screen from the model and wires validation; createControl calls it last, once
     * widgets and bindings exist. If the stored code maps to no entry, tipoPago is null, nothing
     * is selected and the payment is treated as resident.
     */
    public void procesarModeloDatos() {
        boolean esPagoANoResidente = false;
        // Seleccionar el tipo de pago en caso de que se esté editando.
        String codigoPago = modeloDatos.getPagoLocalExterior().getFiscalidad().getTipoPago();
        // Maps the stored code back to its combo entry so the saved choice can be shown; the
        // lookup result may be null.
        ElementoNombreValor<String> tipoPago = modeloValores.obtenerTipoPago(codigoPago);
        ///seteo el elemento seleccionado en el combo
        AyudanteViewer.seleccionarElemento(cvPagoLocalExterior, tipoPago);
        this.compFiscalidad.inicializarViews();
        if(tipoPago!=null){
            // The code "02" is what marks a payment as non-resident throughout this page; with a
            // period from 2013, a stored "02" enables the agreement and withholding radios below.
            esPagoANoResidente = "02".equals(tipoPago.getValor());
            this.compFiscalidad.determinarTipoRegimen();
        }

        
        habilitarSeccionConvenioYRetencionParaPagoExterior(esPagoANoResidente);
        // The page starts complete only for periods before 2013; for later periods this line
        // leaves it incomplete.
        setPageComplete(periodo.isPeriodoAnteriorA2013());
        
        // Voucher composites are activated only when the model's voucher is marked obligatorio,
        // matching what the checkbox listener does on later clicks.
        AyudanteComposite.activar(compositeComp, modeloDatos.getComprobanteRetencion().isObligatorio());
        AyudanteComposite.activar(compositeSerial, modeloDatos.getComprobanteRetencion().isObligatorio());
        
        // Validation context keyed by the purchase local-payment screen, passed to the listener
        // below.
        ContextoValidacion ctxVal = new ContextoValidacion()
                .agregar(InfoPantallas.COMPRA_PAGO_LOCAL.toString(), InfoPantallas.COMPRA_PAGO_LOCAL);

        ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(modeloDatos, ctxVal, this);

        // One listener instance is attached to the transaction and to its payment, fiscal and
        // voucher beans, so a property change at any of these four levels reaches it.
        modeloDatos.addPropertyChangeListener(listener);
        modeloDatos.getPagoLocalExterior().addPropertyChangeListener(listener);
        modeloDatos.getPagoLocalExterior().getFiscalidad().addPropertyChangeListener(listener);
        modeloDatos.getComprobanteRetencion().addPropertyChangeListener(listener);

}

    /**
     * For periods from January 2013, the combo is enabled and the agreement and withholding radios
     * follow the non-resident flag; for earlier periods those widgets keep their current state.
     * ComponenteFiscalidad is told about the flag in both cases.
     */
    private void habilitarSeccionConvenioYRetencionParaPagoExterior(boolean esPagoANoResidente) {

        if(periodo.isPeriodoDesdeEnero2013()){
            // Inside this branch the argument is always true, so the combo ends up enabled.
            this.cmbPago.setEnabled(this.periodo.isPeriodoDesdeEnero2013()); 
            this.btnConvenioSi.setEnabled(esPagoANoResidente);
        this.btnConvenioNo.setEnabled(esPagoANoResidente);
        this.btnRetencionSi.setEnabled(esPagoANoResidente);
        this.btnRetencionNo.setEnabled(esPagoANoResidente);
        }
        this.compFiscalidad.habilitarConvenioYRetencionParaPagoExteriorModoEdicion(esPagoANoResidente);
       
       
    }

    /**
     * Builds a two-column grid where each row is a label and its control, then binds and restores
     * state. Order matters: the combo listener is attached before any content, compFiscalidad adds
     * its widgets right after the combo, bindings are created once every widget exists, and
     * procesarModeloDatos runs last.
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        GridLayout gl_container = new GridLayout(2, false);
        gl_container.verticalSpacing = 2;
        container.setLayout(gl_container);
        
        Label lblInformacinDelPago = new Label(container, SWT.NONE);
        GridData gd_lblInformacinDelPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblInformacinDelPago.verticalIndent = 2;
        lblInformacinDelPago.setLayoutData(gd_lblInformacinDelPago);
        lblInformacinDelPago.setText("Información del Pago");
        lblInformacinDelPago.setFont(SWTResourceManager.getFont(".SF NS Text", 11, SWT.BOLD));
        
        // Empty label fills the second column so the next label starts a new row.
        new Label(container, SWT.NONE);
        
        Label lblPagoLocalO = new Label(container, SWT.NONE);
        lblPagoLocalO.setText("Pago a residente o no residente ");
        
        cvPagoLocalExterior = new ComboViewer(container, SWT.READ_ONLY);
        // The listener is attached before the viewer has a content provider or input; it acts only
        // on a non-null selection.
        manejarSeleccionCvPagoLocalExterior();
        
        cmbPago = cvPagoLocalExterior.getCombo();
        GridData gd_cmbPago = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_cmbPago.widthHint = 175;
        cmbPago.setLayoutData(gd_cmbPago);
        // ComponenteFiscalidad receives the same two-column container, so its controls take grid
        // cells between the payment-type row and the preferential-regime question.
        this.compFiscalidad.crearComponenteFiscalidad(container, false);
        
        // Initial visibility of the preferential-regime question comes from ComponenteFiscalidad;
        // habilitarSeccionPagoExterior recomputes it on each payment-type change.
        boolean verPregunta = this.compFiscalidad.visualizarEnPantalla();
        
        this.lblPagoAResidente = new Label(container, SWT.NONE);
        GridData gd_lblPagoAResidente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblPagoAResidente.widthHint = 342;
        this.lblPagoAResidente.setLayoutData(gd_lblPagoAResidente);
        this.lblPagoAResidente.setText("¿El pago es a un régimen fiscal preferente o de menor imposición?");
        this.lblPagoAResidente.setVisible(verPregunta);
        
        // Each SI/NO pair gets its own inner composite, because SWT groups radio buttons by
        // parent; this keeps the three questions as independent radio groups.
        Composite compositePagoRegFis = new Composite(container, SWT.NONE);
        compositePagoRegFis.setLayout(new GridLayout(2, false));
        
        this.btnRegPreferenteSi = new Button(compositePagoRegFis, SWT.RADIO);
        this.btnRegPreferenteSi.setVisible(verPregunta);
        GridData gd_btnRegPreferenteSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnRegPreferenteSi.widthHint = 50;
        this.btnRegPreferenteSi.setLayoutData(gd_btnRegPreferenteSi);
        this.btnRegPreferenteSi.setText("SI");
        
        this.btnRegPreferenteNo = new Button(compositePagoRegFis, SWT.RADIO);
        this.btnRegPreferenteNo.setVisible(verPregunta);
        GridData gd_btnRegPreferenteNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnRegPreferenteNo.widthHint = 50;
        this.btnRegPreferenteNo.setLayoutData(gd_btnRegPreferenteNo);
        this.btnRegPreferenteNo.setText("NO");
        
        Label lblAplicaConvenioDoble = new Label(container, SWT.NONE);
        lblAplicaConvenioDoble.setText("¿Aplica convenio de doble tributación?");
        
        Composite composite_1 = new Composite(container, SWT.NONE);
        composite_1.setLayout(new GridLayout(2, false));
        
        btnConvenioSi = new Button(composite_1, SWT.RADIO);
        btnConvenioSi.addMouseListener(new MouseAdapter() {
            // Pressing SI enables the withholding radios only for periods from January 2018; for
            // example, a 2017 period disables them.
            @Override
            public void mouseDown(MouseEvent e) {
                boolean habilitar = periodo.isPeriodoDesdeEnero2018();
                
                btnRetencionNo.setEnabled(habilitar);
                btnRetencionSi.setEnabled(habilitar);
            }
        });
        GridData gd_btnConvenioSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnConvenioSi.widthHint = 50;
        btnConvenioSi.setLayoutData(gd_btnConvenioSi);
        btnConvenioSi.setText("SI");
        
        btnConvenioNo = new Button(composite_1, SWT.RADIO);
        btnConvenioNo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Enables withholding only when the period is from January 2013 and the model's
                // current payment code is "02"; for example, a 2014 period with code "01" keeps
                // both radios disabled.
                boolean habilitar = false;
                boolean esPagoANoResidente = "02".equals(modeloDatos.getPagoLocalExterior().getFiscalidad().getTipoPago());
                
                if (periodo.isPeriodoDesdeEnero2013() && esPagoANoResidente) {
                    habilitar = true;
                }
                btnRetencionNo.setEnabled(habilitar);
                btnRetencionSi.setEnabled(habilitar);
            }
        });
        GridData gd_btnConvenioNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnConvenioNo.widthHint = 50;
        btnConvenioNo.setLayoutData(gd_btnConvenioNo);
        btnConvenioNo.setText("NO");
        
        Label lblPagoRetencion = new Label(container, SWT.NONE);
        GridData gd_lblPagoRetencion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblPagoRetencion.widthHint = 310;
        lblPagoRetencion.setLayoutData(gd_lblPagoRetencion);
        // The line break splits the question over two lines within the 310-pixel width hint.
        lblPagoRetencion.setText("¿Pago sujeto a retención en aplicación \n de la norma legal?");
        
        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        
        btnRetencionSi = new Button(composite, SWT.RADIO);
        GridData gd_btnRetencionSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnRetencionSi.widthHint = 50;
        btnRetencionSi.setLayoutData(gd_btnRetencionSi);
        btnRetencionSi.setSize(90, 16);
        btnRetencionSi.setText("SI");
        
        btnRetencionNo = new Button(composite, SWT.RADIO);
        GridData gd_btnRetencionNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_btnRetencionNo.widthHint = 50;
        btnRetencionNo.setLayoutData(gd_btnRetencionNo);
        btnRetencionNo.setText("NO");
        
        Label lblComprobante = new Label(container, SWT.NONE);
        GridData gd_lblComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblComprobante.verticalIndent = 6;
        lblComprobante.setLayoutData(gd_lblComprobante);
        lblComprobante.setText("Comprobante de Retención");
        lblComprobante.setFont(SWTResourceManager.getBoldFont(lblComprobante.getFont()));

        // Filler completes the heading row.
        new Label(container, SWT.NONE);
        
        Label label = new Label(container, SWT.NONE);
        label.setText("¿Tiene Comprobante de Retención?");
        
        btnObligatorio = new Button(container, SWT.CHECK);
        // Activates or deactivates both voucher composites with the checkbox; unchecking also
        // calls reiniciar on the model's voucher. The same checkbox is bound to
        // comprobanteRetencion.obligatorio in initDataBindings.
        btnObligatorio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                AyudanteComposite.activar(compositeComp, btnObligatorio.getSelection());
                AyudanteComposite.activar(compositeSerial, btnObligatorio.getSelection());
                if (!btnObligatorio.getSelection()) {
                    modeloDatos.getComprobanteRetencion().reiniciar();
                }
            }
        });

        // Spans both container columns; its own two columns hold the nested serial composite and
        // the authorization and date rows.
        compositeComp = new Composite(container, SWT.NONE);
        compositeComp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        GridLayout gl_compositeComp = new GridLayout(2, false);
        gl_compositeComp.marginWidth = 0;
        compositeComp.setLayout(gl_compositeComp);

        compositeSerial = new Composite(compositeComp, SWT.NONE);
        compositeSerial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        // Six columns hold the three label and text pairs on one line.
        GridLayout gl_compositeSerial = new GridLayout(6, false);
        gl_compositeSerial.marginWidth = 0;
        gl_compositeSerial.marginHeight = 0;
        compositeSerial.setLayout(gl_compositeSerial);
        
        Label lblEstablecimiento = new Label(compositeSerial, SWT.NONE);
        GridData gd_lblEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblEstablecimiento.widthHint = 90;
        lblEstablecimiento.setLayoutData(gd_lblEstablecimiento);
        lblEstablecimiento.setText("Establecimiento");
        
        txtEstablecimiento = new Text(compositeSerial, SWT.BORDER);
        // Selecting all on focus lets a typed value replace the old one; each text field below
        // repeats this.
        txtEstablecimiento.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                txtEstablecimiento.selectAll();
            }
        });
        // Length caps are 3 for establishment and emission point, 9 for the sequential and 49 for
        // the authorization.
        txtEstablecimiento.setTextLimit(3);
        GridData gd_txtEstablecimiento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtEstablecimiento.widthHint = 100;
        txtEstablecimiento.setLayoutData(gd_txtEstablecimiento);
        
        Label lblPuntoEmisin = new Label(compositeSerial, SWT.NONE);
        GridData gd_lblPuntoEmisin = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblPuntoEmisin.widthHint = 80;
        lblPuntoEmisin.setLayoutData(gd_lblPuntoEmisin);
        lblPuntoEmisin.setText("Punto Emisión");
        
        txtPuntoEmision = new Text(compositeSerial, SWT.BORDER);
        txtPuntoEmision.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                txtPuntoEmision.selectAll();
            }
        });
        txtPuntoEmision.setTextLimit(3);
        GridData gd_txtPuntoEmision = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtPuntoEmision.widthHint = 60;
        txtPuntoEmision.setLayoutData(gd_txtPuntoEmision);
        
        Label lblNSecuencial = new Label(compositeSerial, SWT.NONE);
        GridData gd_lblNSecuencial = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_lblNSecuencial.widthHint = 80;
        lblNSecuencial.setLayoutData(gd_lblNSecuencial);
        lblNSecuencial.setText("N° Secuencial");
        
        txtSecuencial = new Text(compositeSerial, SWT.BORDER);
        txtSecuencial.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                txtSecuencial.selectAll();
            }
        });
        txtSecuencial.setTextLimit(9);
        GridData gd_txtSecuencial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtSecuencial.widthHint = 90;
        txtSecuencial.setLayoutData(gd_txtSecuencial);
        
        Label lblNAutorizacinComprobante = new Label(compositeComp, SWT.NONE);
        GridData gd_lblNAutorizacinComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblNAutorizacinComprobante.widthHint = 310;
        lblNAutorizacinComprobante.setLayoutData(gd_lblNAutorizacinComprobante);
        lblNAutorizacinComprobante.setText("N° Autorización Comprobante");
        
        txtNumAutorizacion = new Text(compositeComp, SWT.BORDER);
        txtNumAutorizacion.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                txtNumAutorizacion.selectAll();
            }
        });
        GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_txtNumAutorizacion.widthHint = 220;
        txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);
        txtNumAutorizacion.setTextLimit(49);
        
        Label lblFechaEmisinComprobante = new Label(compositeComp, SWT.NONE);
        lblFechaEmisinComprobante.setText("Fecha Emisión Comprobante");
        
        CDateTime dateTime = new CDateTime(compositeComp, 32771);
        GridData gd_dateTime = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_dateTime.widthHint = 125;
        dateTime.setLayoutData(gd_dateTime);
        // The date widget is not in the binding context. Its value is copied from the model once
        // here and written back by the listener below, so a date changed later in the model does
        // not reach the widget.
        dateTime.setSelection(modeloDatos.getComprobanteRetencion().getFechaEmision());
        
        dateTime.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each selection in the widget is written straight into the model's voucher.
                modeloDatos.getComprobanteRetencion().setFechaEmision(dateTime.getSelection());
            }
        });
        
        // Placeholder shown while no date is selected; display and entry use day/month/year.
        dateTime.setNullText("seleccione la fecha");
        dateTime.setPattern("dd/MM/yyyy");

        // Bindings are built after every widget exists; each binding first copies the model value
        // into its widget, so the radios reflect the saved data from here on.
        m_bindingContext = initDataBindings();

        // Applies the agreement-based withholding rule to the radios the bindings just filled,
        // before procesarModeloDatos applies the saved payment type.
        habilitarDesabilitarRetencion();
        procesarModeloDatos();
    }

    

    /**
     * Copies the chosen entry's value and name into the model's fiscal data, then recomputes the
     * non-resident sections. Empty selections are ignored, so the model keeps its last code.
     */
    private void manejarSeleccionCvPagoLocalExterior() {
        cvPagoLocalExterior.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {

                // The viewer's input is the tiposPagos list, so a selected element is an
                // ElementoNombreValor with a String value.
                ElementoNombreValor<String> tipoPago = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
                if (tipoPago != null) {
                    // determinar código y la descripción del tipo de pago.
                    modeloDatos.getPagoLocalExterior().getFiscalidad().setTipoPago(tipoPago.getValor());
                    modeloDatos.getPagoLocalExterior().getFiscalidad().setDescripcionTipoPago(tipoPago.getNombre());

                    //si es pago exterior
                    determinaSiEsPagoANoResidente(tipoPago);
                }
            }
        });
    }

    /**
     * Derives the flag from the entry's value: "02" gives true and any other value, such as "01",
     * gives false.
     */
    private void determinaSiEsPagoANoResidente(ElementoNombreValor<String> tipoPago) {
        boolean esPagoANoResidente = "02".equals(tipoPago.getValor());
        habilitarSeccionPagoExterior(esPagoANoResidente);
    }

    /**
     * Runs on every payment-type selection. Unlike the load path, the agreement and withholding
     * radios follow the flag here with no period check. The regime question stays hidden for
     * annexes from May 2016; before that it shows only for "02" in a period from March 2015, so
     * April 2015 shows it and February 2015 hides it.
     */
    private void habilitarSeccionPagoExterior(boolean esPagoANoResidente) {
        btnConvenioSi.setEnabled(esPagoANoResidente);
        btnConvenioNo.setEnabled(esPagoANoResidente);
        btnRetencionSi.setEnabled(esPagoANoResidente);
        btnRetencionNo.setEnabled(esPagoANoResidente);
        if (periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            this.lblPagoAResidente.setVisible(false);
            this.btnRegPreferenteSi.setVisible(false);
            this.btnRegPreferenteNo.setVisible(false);
        } else {
            this.lblPagoAResidente.setVisible(esPagoANoResidente && this.periodo.isPeriodoDeAnexoDesdeMarzo2015());
            this.btnRegPreferenteSi.setVisible(esPagoANoResidente && this.periodo.isPeriodoDeAnexoDesdeMarzo2015());
            this.btnRegPreferenteNo.setVisible(esPagoANoResidente && this.periodo.isPeriodoDeAnexoDesdeMarzo2015());
        }
        this.compFiscalidad.habilitarPagoExteriorLuegoDeLaSeleccionDelTipoDePago(esPagoANoResidente);
        
        // Runs last, so for periods before 2018 its agreement-based rule overrides the withholding
        // state set above.
        habilitarDesabilitarRetencion();
    }

    /**
     * The computed flag is true when the NO agreement radio is selected or the period is from
     * January 2018, but the radios change only for periods before 2018. For a 2017 period, NO
     * selected enables them and SI or neither disables them; for a 2018 period they are left as
     * they are.
     */
    public void habilitarDesabilitarRetencion() {
        boolean habilita = false;
        if (this.btnConvenioSi.getSelection()) {
            habilita = false;
        }
        if (this.btnConvenioNo.getSelection() || this.periodo.isPeriodoDesdeEnero2018()) {
            habilita = true;
        }
        if (!this.periodo.isPeriodoDesdeEnero2018()) {
            this.btnRetencionSi.setEnabled(habilita);
            this.btnRetencionNo.setEnabled(habilita);
        }
    }

    /**
     * Binds the combo to the value model's payment types and each input to a nested property of
     * modeloDatos. Null strategies give default two-way updates. modeloValores and modeloDatos
     * must be set before this runs.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
        // Combo labels come from each entry's etiqueta property, observed for the elements the
        // content provider knows.
        IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
        cvPagoLocalExterior.setLabelProvider(new ObservableMapLabelProvider(observeMap));
        cvPagoLocalExterior.setContentProvider(listContentProvider);
        // POJO observation reads tiposPagos from modeloValores without listening for
        // property-change events on it.
        IObservableList tiposPagosModeloValoresObserveList = PojoProperties.list("tiposPagos").observe(modeloValores);
        cvPagoLocalExterior.setInput(tiposPagosModeloValoresObserveList);
        IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(24).observe(txtEstablecimiento);
        // Nested paths reach through comprobanteRetencion to its field, so a replaced voucher
        // object is followed when the transaction reports the change.
        IObservableValue comprobanteRetencionestablecimientoModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.establecimiento").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, comprobanteRetencionestablecimientoModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(24).observe(txtPuntoEmision);
        IObservableValue comprobanteRetencionpuntoEmisionModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.puntoEmision").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget, comprobanteRetencionpuntoEmisionModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtSecuencialObserveWidget = WidgetProperties.text(24).observe(txtSecuencial);
        IObservableValue comprobanteRetencionsecuencialModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.secuencial").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtSecuencialObserveWidget, comprobanteRetencionsecuencialModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(24).observe(txtNumAutorizacion);
        IObservableValue comprobanteRetencionnumAutorizacionModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.numAutorizacion").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, comprobanteRetencionnumAutorizacionModeloDatosObserveValue, null, null);
        // SI and NO share one model observable. The NO binding routes both directions through
        // BooleanNegativeConverter, with a separate converter instance for each strategy.
        IObservableValue observeSelectionBtnConvenioSiObserveWidget = WidgetProperties.selection().observe(btnConvenioSi);
        IObservableValue pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue = BeanProperties.value("pagoLocalExterior.convenioDobleTributacion").observe(modeloDatos);
        bindingContext.bindValue(observeSelectionBtnConvenioSiObserveWidget, pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, null, null);
        // el botón NO se enlaza a la misma propiedad con el valor negado
        IObservableValue observeSelectionBtnConvenioNoObserveWidget = WidgetProperties.selection().observe(btnConvenioNo);
        UpdateValueStrategy strategy = new UpdateValueStrategy();
        strategy.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy strategy_1 = new UpdateValueStrategy();
        strategy_1.setConverter(new BooleanNegativeConverter());
        bindingContext.bindValue(observeSelectionBtnConvenioNoObserveWidget, pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, strategy, strategy_1);
        // Same SI/NO pattern on sujetoNormaLegal for withholding under the legal norm.
        IObservableValue observeSelectionBtnRetencionSiObserveWidget = WidgetProperties.selection().observe(btnRetencionSi);
        IObservableValue pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue = BeanProperties.value("pagoLocalExterior.sujetoNormaLegal").observe(modeloDatos);
        bindingContext.bindValue(observeSelectionBtnRetencionSiObserveWidget, pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, null, null);
        IObservableValue observeSelectionBtnRetencionNoObserveWidget = WidgetProperties.selection().observe(btnRetencionNo);
        UpdateValueStrategy strategy_2 = new UpdateValueStrategy();
        strategy_2.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy strategy_3 = new UpdateValueStrategy();
        strategy_3.setConverter(new BooleanNegativeConverter());
        bindingContext.bindValue(observeSelectionBtnRetencionNoObserveWidget, pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, strategy_2, strategy_3);
        // The checkbox and its listener both act on the voucher: the binding stores obligatorio
        // while the listener activates the composites.
        IObservableValue observeSelectionBtnObligatorioObserveWidget = WidgetProperties.selection().observe(btnObligatorio);
        IObservableValue comprobanteRetencionobligatorioModeloDatosObserveValue = BeanProperties.value("comprobanteRetencion.obligatorio").observe(modeloDatos);
        bindingContext.bindValue(observeSelectionBtnObligatorioObserveWidget, comprobanteRetencionobligatorioModeloDatosObserveValue, null, null);

        // The preferential-regime pair uses the older SWTObservables and BeansObservables
        // factories but follows the same SI/NO pattern on pagoRegimenFiscal.
        IObservableValue btnRegPreferenteSiObserveSelectionObserveWidget = SWTObservables.observeSelection(this.btnRegPreferenteSi);
        IObservableValue modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue = BeansObservables.observeValue(this.modeloDatos, "pagoLocalExterior.pagoRegimenFiscal");
        bindingContext.bindValue(btnRegPreferenteSiObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue, null, null);
        IObservableValue btnRegPreferenteNoObserveSelectionObserveWidget = SWTObservables.observeSelection(this.btnRegPreferenteNo);
        UpdateValueStrategy strategy_4 = new UpdateValueStrategy();
        strategy_4.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy strategy_5 = new UpdateValueStrategy();
        strategy_5.setConverter(new BooleanNegativeConverter());
        bindingContext.bindValue(btnRegPreferenteNoObserveSelectionObserveWidget, modeloDatosPagoLocalExteriorpagoRegimenFiscalObserveValue, strategy_4, strategy_5);

        // ComponenteFiscalidad adds its bindings and hands back a context; that returned context
        // is what this method returns and what createControl keeps.
        bindingContext = this.compFiscalidad.initDataBindingsFiscaldiad(bindingContext, this.modeloDatos);

        return bindingContext;
    }
}
