/*
 * Builds one page of an SWT/JFace wizard that edits a Recap. It covers the establishment's
 * identification type and number, the related-party flag and, for some periods, a provider type
 * and business name, then the voucher type, recap number, payment and issue dates and credit card
 * type. The caller must run inicializarModeloValores and setModeloDatos before createControl,
 * because createControl dereferences the Recap while building the date widgets and
 * initDataBindings observes both models. createControl lays out the widgets and wires listeners
 * that write each chosen code and display name straight into the Recap. It then binds text fields,
 * radio buttons and visibility flags, and ends with procesarModeloDatos, which preselects the
 * combos from the stored codes and attaches a validation listener. The Periodo given to the
 * constructor decides which optional sections show and when the provider data is cleared.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores.ModeloValoresInformacionEstablecimiento;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Fulfils VistaModelo<Recap> through setModeloDatos and procesarModeloDatos, and
 * VistaValoresPropios through inicializarModeloValores. The page works on the Recap instance it is
 * handed; nothing here copies it.
 */
public class InformacionEstablecimiento extends PaginaAsistente implements VistaModelo<Recap>, VistaValoresPropios {

    /**
     * Context returned by initDataBindings at the end of createControl; every value binding of the
     * page is registered in it.
     */
    private DataBindingContext m_bindingContext;
    private boolean editando;
    /**
     * Edited in place by listeners and bindings; it must be set before createControl runs, since
     * the date widgets read getRecap() directly while being built.
     */
    private Recap modeloDatos;
    /**
     * Supplies the option lists the combo viewers display and the lookups that turn a stored code
     * back into its list element; created by inicializarModeloValores.
     */
    private ModeloValoresInformacionEstablecimiento modeloValores;
    private Text txtNumIdentificacion;
    private Text txtNumRecap;
    private ComboViewer cvIdentificacionEstab;
    private ComboViewer cvtipoComprobante;
    private ComboViewer cvTarjetaCredito;
    private Label lblesParteRelacionada;
    private Composite compositeParteRel;
    /**
     * Fixed at construction; its period flags decide whether the related-party row and the
     * provider block can appear, and whether a type change clears provider data.
     */
    private final Periodo periodo;
    /**
     * SI and NO are both bound to the same parteRelacionada property in initDataBindings rather
     * than handled by listeners.
     */
    private Button btnSiParRel;
    private Button btnNoParRel;
    private Text txtRazonSocial;    
    /**
     * Holds the provider type combo and the business name field; it has no layout, so its children
     * use fixed pixel bounds, and it is shown or hidden as one unit.
     */
    private Composite compositeRazonSocial;
    private Combo cmbTipoProveedor;
    private ComboViewer cvTipoProveedor;

    /**
     * Only stores the arguments; no widget or model is touched until createControl.
     */
    public InformacionEstablecimiento(boolean editando, Periodo periodo) {
        super("InformacionEstablecimiento", "Anexo TransaccionalEstablecimiento-Comprobante Recap", "Especifique la información correspondiente");
        setTitle("Establecimiento-Comprobante Recap");

        this.editando = editando;
        this.periodo = periodo;
    }

    @Override
    public void inicializarModeloValores() {

        this.modeloValores = new ModeloValoresInformacionEstablecimiento();
        // Fills the option lists on the new instance; the bindings created later in
        // initDataBindings observe this instance's list properties, so this must run first.
        this.modeloValores.inicializar();
    }

    @Override
    public void setModeloDatos(Recap modeloDatos) {

        this.modeloDatos = modeloDatos;
    }

    @Override
    public void procesarModeloDatos() {

        // Each block turns a stored code into the matching option element through modeloValores
        // and selects it in its viewer. The viewers already have their input, because
        // createControl calls initDataBindings before this method.
        String codTipoIdentificacion = this.modeloDatos.getEstablecimiento().getTipoIdentificacion();
        ElementoNombreValor<String> tipoIdentificacion = this.modeloValores.obtenerTipoIdentificacion(codTipoIdentificacion);
        AyudanteViewer.seleccionarElemento(this.cvIdentificacionEstab, tipoIdentificacion);
        
        // Runs right after the identification code is read, since the provider block's visibility
        // depends on that code.
        cargarRazonSocial(codTipoIdentificacion);

        String codigoTipoComprobante = this.modeloDatos.getRecap().getTipoComprobante();
        ElementoNombreValor<String> tipoComprobante = this.modeloValores.obtenerTipoComprobante(codigoTipoComprobante);
        AyudanteViewer.seleccionarElemento(this.cvtipoComprobante, tipoComprobante);

        String codTipoTarjeta = this.modeloDatos.getRecap().getTipoTarjetaCredito();
        ElementoNombreValor<String> tipoTarjeta = this.modeloValores.obtenerTipoTarjeta(codTipoTarjeta);
        AyudanteViewer.seleccionarElemento(this.cvTarjetaCredito, tipoTarjeta);

        // Validation context keyed by the string form of the RECAP_INFORMACION_ESTABLECIMIENTO
        // screen constant and mapped to that constant.
        ContextoValidacion ctxVal = new ContextoValidacion().agregar(InfoPantallas.RECAP_INFORMACION_ESTABLECIMIENTO.toString(), InfoPantallas.RECAP_INFORMACION_ESTABLECIMIENTO);
        ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(
                this.modeloDatos,
                ctxVal,
                this);

        // The same listener is attached to the root Recap and to its recap and establishment
        // beans, because this page's edits land on all three; a property change on any of them
        // reaches the listener together with this page.
        this.modeloDatos.addPropertyChangeListener(listener);
        this.modeloDatos.getRecap().addPropertyChangeListener(listener);
        this.modeloDatos.getEstablecimiento().addPropertyChangeListener(listener);
    }
    
    /**
     * Shows the provider block only when the period is from May 2016 on and the code is "P",
     * selecting the stored provider type first. Example: flag true and code "R" hides it; flag
     * false hides it whatever the code. Unlike the selection handler, it never clears data.
     */
    private void cargarRazonSocial(String codTipoIdentificacion) {
        if (periodo.isAnexoEnPeriodoDesdeMayo2016() && "P".equals(codTipoIdentificacion)) {
            String codigoTipoProv = this.modeloDatos.getEstablecimiento().getTipoProveedor();
            ElementoNombreValor<String> tipoProv = this.modeloValores.obtenerTipoProveedor(codigoTipoProv);
            AyudanteViewer.seleccionarElemento(this.cvTipoProveedor, tipoProv);
            compositeRazonSocial.setVisible(true);
        } else {
            compositeRazonSocial.setVisible(false);
        }
    }

    @Override
    public void createControl(Composite parent) {

        // Two-column grid: each row puts a label on the left and its input on the right.
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);

        container.setLayout(new GridLayout(2, false));

        Label lblInformacinEstablecimiento = new Label(container, SWT.NONE);
        GridData gd_lblInformacinEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblInformacinEstablecimiento.verticalIndent = 3;
        lblInformacinEstablecimiento.setLayoutData(gd_lblInformacinEstablecimiento);
        lblInformacinEstablecimiento.setText("Información Establecimiento");
        lblInformacinEstablecimiento.setFont(SWTResourceManager.getBoldFont(lblInformacinEstablecimiento.getFont()));
        // Empty label fills the right column so the next label starts a new row.
        new Label(container, SWT.NONE);

        Label lblTipoIdentificacinEstablecimiento = new Label(container, SWT.NONE);
        GridData gd_lblTipoIdentificacinEstablecimiento = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
        gd_lblTipoIdentificacinEstablecimiento.widthHint = 200;
        lblTipoIdentificacinEstablecimiento.setLayoutData(gd_lblTipoIdentificacinEstablecimiento);
        lblTipoIdentificacinEstablecimiento.setText("Tipo Id. Establecimiento");

        // Read-only combo, so the value can only be one of the elements from the bound list.
        this.cvIdentificacionEstab = new ComboViewer(container, SWT.READ_ONLY);
        this.cvIdentificacionEstab.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent evento) {

                @SuppressWarnings("unchecked")
                ElementoNombreValor<String> tipoId = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);

                // Ignores events that yield no element. Otherwise it stores the code and its
                // display name on the establishment, then recomputes the provider block for the
                // new code.
                if (tipoId != null) {
                    InformacionEstablecimiento.this.modeloDatos.getEstablecimiento().setTipoIdentificacion(tipoId.getValor());
                    InformacionEstablecimiento.this.modeloDatos.getEstablecimiento().setDescripcionTipoIdentificacion(tipoId.getNombre());
                    renderizarRazonSocialEnBaseAlPeriodo(tipoId);
                    boolean esPasaporte = "P".equals(tipoId.getValor());
                    renderizarRazonSocialParaAnexosDesdeMayo2016(esPasaporte);
                }
            }
        });
        Combo combo = this.cvIdentificacionEstab.getCombo();
        GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_combo.widthHint = 330;
        combo.setLayoutData(gd_combo);

        Label lblNIdentificacin = new Label(container, SWT.NONE);
        lblNIdentificacin.setText("N° Identificación");

        this.txtNumIdentificacion = new Text(container, SWT.BORDER);
        this.txtNumIdentificacion.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selecting all text on focus lets typing replace the whole value; the same
                // handler is used on the recap number and business name fields.
                InformacionEstablecimiento.this.txtNumIdentificacion.selectAll();
            }
        });
        // Typed input stops at 13 characters; the recap number stops at 15 and the business name
        // at 100.
        this.txtNumIdentificacion.setTextLimit(13);
        GridData gd_txtNumIdentificacion = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
        gd_txtNumIdentificacion.widthHint = 115;
        this.txtNumIdentificacion.setLayoutData(gd_txtNumIdentificacion);        
        
        // This label and the SI/NO composite get their visibility from the Periodo's
        // periodoDeAnexoDesdeMarzo2015 flag through bindings, not from code here.
        this.lblesParteRelacionada = new Label(container, SWT.NONE);
        lblesParteRelacionada.setText("¿Es parte Relacionada?");
        
        this.compositeParteRel = new Composite(container, SWT.NONE);
        compositeParteRel.setLayout(new GridLayout(2, false));
        this.btnSiParRel = new Button(compositeParteRel, SWT.RADIO);
        this.btnSiParRel.setText("SI");
        
        this.btnNoParRel = new Button(compositeParteRel, SWT.RADIO);
        this.btnNoParRel.setText("NO");
        
        this.compositeRazonSocial = new Composite(container, SWT.NONE);
        // Spans both grid columns so the block sits under the identification rows as one
        // full-width row.
        GridData gd_compositeRazonSocial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gd_compositeRazonSocial.heightHint = 58;
        gd_compositeRazonSocial.widthHint = 447;
        this.compositeRazonSocial.setLayoutData(gd_compositeRazonSocial);
        
        Label lblTipoEstablecimiento = new Label(compositeRazonSocial, SWT.NONE);
        lblTipoEstablecimiento.setBounds(0, 9, 139, 15);
        lblTipoEstablecimiento.setText("Tipo Establecimiento");
        
        cmbTipoProveedor = new Combo(compositeRazonSocial, SWT.NONE);    
        
        this.cvTipoProveedor = new ComboViewer(compositeRazonSocial, SWT.READ_ONLY);
        this.cvTipoProveedor.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent evento) {

                @SuppressWarnings("unchecked")
                ElementoNombreValor<String> tipoProveedor = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);

                // Writes the provider code and name only when an element is selected; resetting
                // them for other identification types happens in
                // renderizarRazonSocialParaAnexosDesdeMayo2016.
                if (tipoProveedor != null) {
                    InformacionEstablecimiento.this.modeloDatos.getEstablecimiento().setTipoProveedor(tipoProveedor.getValor());
                    InformacionEstablecimiento.this.modeloDatos.getEstablecimiento().setDescripcionTipoProveedor(tipoProveedor.getNombre());
                }
            }
        });
        // From here cmbTipoProveedor refers to the viewer's own combo, which is the one given
        // fixed bounds next to its label.
        cmbTipoProveedor = cvTipoProveedor.getCombo();
        cmbTipoProveedor.setBounds(205, 0, 156, 23);
        
        Label lblRazonSocial = new Label(compositeRazonSocial, SWT.NONE);
        lblRazonSocial.setBounds(0, 30, 66, 15);
        lblRazonSocial.setText("Razón Social");
        
        txtRazonSocial = new Text(compositeRazonSocial, SWT.BORDER);
        txtRazonSocial.setBounds(205, 27, 232, 25);
        txtRazonSocial.setTextLimit(100);
        
        this.txtRazonSocial.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                InformacionEstablecimiento.this.txtRazonSocial.selectAll();
            }
        });
        this.txtRazonSocial.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                // Replaces each insertion, typed or pasted, with its uppercase form before the
                // widget accepts it. Typing "abc" shows "ABC", and the razonSocial binding then
                // receives the uppercase text.
                e.text = e.text.toUpperCase();
            }
        });
        
        Label lblInformacinComprobante = new Label(container, SWT.NONE);
        lblInformacinComprobante.setFont(SWTResourceManager.getBoldFont(lblInformacinComprobante.getFont()));
        GridData gd_lblInformacinComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblInformacinComprobante.verticalIndent = 15;
        lblInformacinComprobante.setLayoutData(gd_lblInformacinComprobante);
        lblInformacinComprobante.setText("Información Comprobante");
        // Filler for the right column, as after the first section header.
        new Label(container, SWT.NONE);

        Label lblTipoComprobante = new Label(container, SWT.NONE);
        lblTipoComprobante.setText("Tipo Comprobante");

        this.cvtipoComprobante = new ComboViewer(container, SWT.READ_ONLY);
        this.cvtipoComprobante.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent evento) {

                @SuppressWarnings("unchecked")
                ElementoNombreValor<String> tipoComprobante = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);

                // Same pattern as the identification combo, but the code and name go to the recap
                // part of the model.
                if (tipoComprobante != null) {
                    InformacionEstablecimiento.this.modeloDatos.getRecap().setTipoComprobante(tipoComprobante.getValor());
                    InformacionEstablecimiento.this.modeloDatos.getRecap().setDescripcionTipoComprobante(tipoComprobante.getNombre());
                }
            }
        });
        Combo combo_1 = this.cvtipoComprobante.getCombo();
        GridData gd_combo_1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_combo_1.widthHint = 175;
        combo_1.setLayoutData(gd_combo_1);

        Label lblNumeroRecap = new Label(container, SWT.NONE);
        lblNumeroRecap.setText("Numero RECAP");

        this.txtNumRecap = new Text(container, SWT.BORDER);
        this.txtNumRecap.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                InformacionEstablecimiento.this.txtNumRecap.selectAll();
            }
        });
        this.txtNumRecap.setTextLimit(15);
        GridData gd_txtNumRecap = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtNumRecap.widthHint = 115;
        this.txtNumRecap.setLayoutData(gd_txtNumRecap);
        
        Label lblFechaDePago = new Label(container, SWT.NONE);
        lblFechaDePago.setText("Fecha de Pago");
        
        // The dates are synced by hand rather than by data binding: the widget is filled from the
        // Recap once here, and each selection event writes the widget's value back.
        final CDateTime fechaPago = new CDateTime(container, 32771);
        fechaPago.setNullText("seleccione la fecha");
        fechaPago.setPattern("dd/MM/yyyy");
        fechaPago.setSelection(this.modeloDatos.getRecap().getFechaPago());
        fechaPago.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                InformacionEstablecimiento.this.modeloDatos.getRecap().setFechaPago(fechaPago.getSelection());
            }
        });
        GridData gd_fechaPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_fechaPago.widthHint = 125;
        fechaPago.setLayoutData(gd_fechaPago);
        
        Label lblTarjetaDeCrdito = new Label(container, SWT.NONE);
        lblTarjetaDeCrdito.setText("Tarjeta de Crédito");

        this.cvTarjetaCredito = new ComboViewer(container, SWT.READ_ONLY);
        this.cvTarjetaCredito.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent evento) {

                @SuppressWarnings("unchecked")
                ElementoNombreValor<String> tipoTarjeta = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);

                if (tipoTarjeta != null) {
                    InformacionEstablecimiento.this.modeloDatos.getRecap().setTipoTarjetaCredito(tipoTarjeta.getValor());
                    InformacionEstablecimiento.this.modeloDatos.getRecap().setDescripcionTarjetaCredito(tipoTarjeta.getNombre());
                }
            }
        });
        Combo combo_2 = this.cvTarjetaCredito.getCombo();
        GridData gd_combo_2 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_combo_2.widthHint = 175;
        combo_2.setLayoutData(gd_combo_2);
        
        Label lblFechaDeEmisin = new Label(container, SWT.NONE);
        lblFechaDeEmisin.setText("Fecha de Emisión");
        
        // Same hand-written sync as the payment date, on fechaEmision.
        final CDateTime fechaEmision = new CDateTime(container, 32771);
        fechaEmision.setNullText("seleccione la fecha");
        fechaEmision.setPattern("dd/MM/yyyy");
        fechaEmision.setSelection(this.modeloDatos.getRecap().getFechaEmision());
        fechaEmision.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                InformacionEstablecimiento.this.modeloDatos.getRecap().setFechaEmision(fechaEmision.getSelection());
            }
        });
        GridData gd_fechaEmision = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_fechaEmision.widthHint = 125;
        fechaEmision.setLayoutData(gd_fechaEmision);

        // Bindings come first because procesarModeloDatos selects elements from viewer inputs set
        // there. Its visibility call must also follow the binding that gives the provider block
        // its initial, period-only visibility.
        m_bindingContext = initDataBindings();
        this.procesarModeloDatos();
    }
    
    /**
     * Derives the "P" check from the selected element and delegates to the period-dependent
     * rendering.
     */
    private void renderizarRazonSocialEnBaseAlPeriodo(ElementoNombreValor<String> tipoID) {
        boolean esPasaporte = "P".equals(tipoID.getValor());
        renderizarRazonSocialParaAnexosDesdeMayo2016(esPasaporte);            
    }    
    
    /**
     * Does nothing before the May 2016 period. From it on, the block shows only for "P". For any
     * other code it empties the business name field, which through its binding also empties
     * razonSocial, sets the provider type to null and its description to an empty string.
     * Switching from "P" to another code therefore discards provider data already entered.
     */
    private void renderizarRazonSocialParaAnexosDesdeMayo2016(boolean esPasaporte) {
        if (periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            this.compositeRazonSocial.setVisible(esPasaporte);

            if (!esPasaporte) {
                this.txtRazonSocial.setText("");
                this.modeloDatos.getEstablecimiento().setTipoProveedor(null);
                this.modeloDatos.getEstablecimiento().setDescripcionTipoProveedor("");
            }
        }        
    }

    @SuppressWarnings("unused")
    protected DataBindingContext initDataBindings() {

        DataBindingContext bindingContext = new DataBindingContext();
        ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
        // The known-elements set tracks what the viewer currently holds, so the label map reads
        // etiqueta only from those elements; this three-step setup repeats for each combo viewer.
        IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
        this.cvIdentificacionEstab.setLabelProvider(new ObservableMapLabelProvider(observeMap));
        this.cvIdentificacionEstab.setContentProvider(listContentProvider);
        // POJO observation attaches no property listeners, so the viewer shows the list as it is
        // when bound.
        IObservableList tiposIdentificacionEstablecimientoModeloValoresObserveList = PojoProperties.list("tiposIdentificacionEstablecimiento").observe(modeloValores);
        this.cvIdentificacionEstab.setInput(tiposIdentificacionEstablecimientoModeloValoresObserveList);
        ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
        IObservableMap observeMap_1 = PojoObservables.observeMap(listContentProvider_1.getKnownElements(), ElementoNombreValor.class, "etiqueta");
        this.cvtipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMap_1));
        this.cvtipoComprobante.setContentProvider(listContentProvider_1);
        IObservableList tiposComprobantesModeloValoresObserveList = PojoProperties.list("tiposComprobantes").observe(modeloValores);
        this.cvtipoComprobante.setInput(tiposComprobantesModeloValoresObserveList);
        ObservableListContentProvider listContentProvider_2 = new ObservableListContentProvider();
        IObservableMap observeMap_2 = PojoObservables.observeMap(listContentProvider_2.getKnownElements(), ElementoNombreValor.class, "etiqueta");
        this.cvTarjetaCredito.setLabelProvider(new ObservableMapLabelProvider(observeMap_2));
        this.cvTarjetaCredito.setContentProvider(listContentProvider_2);
        IObservableList tiposTarjetasModeloValoresObserveList = PojoProperties.list("tiposTarjetas").observe(modeloValores);
        this.cvTarjetaCredito.setInput(tiposTarjetasModeloValoresObserveList);
        // Text bindings update on every SWT.Modify event, so each keystroke reaches
        // identificacion; with null strategies, the default ones apply and the model value is
        // copied to the widget when the binding is made.
        IObservableValue observeTextTxtNumIdentificacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtNumIdentificacion);
        IObservableValue identificacionModeloDatosgetEstablecimientoObserveValue = BeanProperties.value("identificacion").observe(this.modeloDatos.getEstablecimiento());
        bindingContext.bindValue(observeTextTxtNumIdentificacionObserveWidget, identificacionModeloDatosgetEstablecimientoObserveValue, null, null);
        IObservableValue observeTextTxtNumRecapObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtNumRecap);
        IObservableValue numeroRecapModeloDatosgetRecapObserveValue = BeanProperties.value("numeroRecap").observe(this.modeloDatos.getRecap());
        bindingContext.bindValue(observeTextTxtNumRecapObserveWidget, numeroRecapModeloDatosgetRecapObserveValue, null, null);
        IObservableValue btnSiParRelObserveSelectionObserveWidget = SWTObservables.observeSelection(btnSiParRel);
        // The nested path reaches parteRelacionada on the Recap's establishment, so the SI
        // button's selection state is that boolean.
        IObservableValue modeloDatosEstablecimientoparteRelacionadaObserveValue = BeansObservables.observeValue(modeloDatos, "establecimiento.parteRelacionada");
        bindingContext.bindValue(btnSiParRelObserveSelectionObserveWidget, modeloDatosEstablecimientoparteRelacionadaObserveValue, null, null);
        IObservableValue btnNoParRelObserveSelectionObserveWidget = SWTObservables.observeSelection(btnNoParRel);
        UpdateValueStrategy strategy = new UpdateValueStrategy();
        strategy.setConverter(new BooleanNegativeConverter());
        UpdateValueStrategy strategy_1 = new UpdateValueStrategy();
        strategy_1.setConverter(new BooleanNegativeConverter());
        // NO shares the SI button's model observable, but both directions pass through
        // BooleanNegativeConverter, so its selection is converted rather than copied each way.
        bindingContext.bindValue(btnNoParRelObserveSelectionObserveWidget, modeloDatosEstablecimientoparteRelacionadaObserveValue, strategy, strategy_1);
        IObservableValue lblesParteRelacionadaObserveVisibleObserveWidget = SWTObservables.observeVisible(lblesParteRelacionada);
        // The Periodo is observed as a POJO, so the label and composite take the flag's value read
        // when these bindings are made.
        IObservableValue periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue = PojoObservables.observeValue(periodo, "periodoDeAnexoDesdeMarzo2015");
        bindingContext.bindValue(lblesParteRelacionadaObserveVisibleObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);        
        IObservableValue compositeParteRelObserveVisibleObserveWidget = SWTObservables.observeVisible(compositeParteRel);
        bindingContext.bindValue(compositeParteRelObserveVisibleObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue, null, null);
        IObservableValue compositeRazonSocialObserveVisibleObserveWidget = SWTObservables.observeVisible(compositeRazonSocial);
        IObservableValue periodoAnexoEnPeriodoDesdeMayo2016ObserveValue = PojoObservables.observeValue(periodo, "anexoEnPeriodoDesdeMayo2016");
        // Gives the provider block its initial visibility from the period alone;
        // procesarModeloDatos then narrows it by identification code.
        bindingContext.bindValue(compositeRazonSocialObserveVisibleObserveWidget, periodoAnexoEnPeriodoDesdeMayo2016ObserveValue, null, null);
        IObservableValue txtRazonSocialObserveTextObserveWidget = SWTObservables.observeText(txtRazonSocial, SWT.Modify);
        IObservableValue modeloDatosgetEstablecimientoRazonSocialObserveValue = BeansObservables.observeValue(modeloDatos.getEstablecimiento(), "razonSocial");
        // Business name text is bound on every modify event, so clearing the field also clears
        // razonSocial on the establishment.
        bindingContext.bindValue(txtRazonSocialObserveTextObserveWidget, modeloDatosgetEstablecimientoRazonSocialObserveValue, null, null);
        ObservableListContentProvider listContentProvider_3 = new ObservableListContentProvider();
        IObservableMap observeMap_3 = PojoObservables.observeMap(listContentProvider_3.getKnownElements(), ElementoNombreValor.class, "etiqueta");
        cvTipoProveedor.setLabelProvider(new ObservableMapLabelProvider(observeMap_3));
        cvTipoProveedor.setContentProvider(listContentProvider_3);
        // Builds the provider list observable with the older API and the current default Realm
        // passed explicitly, the same realm the other bindings take implicitly.
        IObservableList modeloValoresTiposProveedorObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "tiposProveedor");
        cvTipoProveedor.setInput(modeloValoresTiposProveedorObserveList);
        return bindingContext;
    }
}
