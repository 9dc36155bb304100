/*
 * Builds the wizard page where the consumption figures of a recap are entered and keeps the form
 * in sync with a Consumo bean through JFace data binding. Callers must call setModeloDatos and
 * then inicializarModeloValores before createControl: createControl builds the SWT widgets in a
 * four-column grid, inserts a compensation composite wired to both models, binds every text field
 * to a bean property, and finally registers the validation listener on the bean. Three boolean
 * properties of the Periodo given to the constructor decide which retention fields are enabled and
 * whether the compensation composite is shown.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCompVenta;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Consumo;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;
import ec.gob.sri.dimm.ats.ui.componente.CompensacionComposite;
import ec.gob.sri.dimm.ats.ui.componente.OperacionCompositeCompensaciones;

import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Wizard page that also acts as a view over a Consumo model; the model arrives through
 * setModeloDatos rather than the constructor.
 */
public class DatosConsumo extends PaginaAsistente implements VistaModelo<Consumo> {

    /**
     * Context returned by initDataBindings; it owns every widget-to-model binding created for this
     * page.
     */
    private DataBindingContext m_bindingContext;

    private boolean editando;

    /**
     * Bean edited by the page: target of all text bindings, of the IVA-modified flag and of
     * compensation additions and removals, so it must be set before createControl runs.
     */
    private Consumo modeloDatos;
    /**
     * Built per period in inicializarModeloValores; supplies compensation percentages by code and
     * the document types loaded for the establishment.
     */
    private ModeloValoresCompVenta modeloValores;

    private Text txtNumVouchers;
    private Text txtConsumoCero;
    private Text txtConsumoNoCero;
    private Text txtTotalConsumo;
    private Text txtIvaBienes;
    private Text txtIvaServicios;
    private Text textRetencionIvaCien;
    private Text txtComision;
    private Text txtMontoIva;
    private Text txtRetencion10;
    private Text txtRetencion20;
    /**
     * Final period whose boolean properties are observed in initDataBindings to enable retention
     * fields and show or hide the compensation composite.
     */
    private final Periodo periodo;
    /**
     * These labels are fields, unlike most others, because their enabled state is bound to period
     * flags.
     */
    private Label lblRetencion10;
    private Label lblRetencion20;
    private Label lblRetencinIva_50;
    private Text txtRetencionIva50;
    /**
     * Kept as a field so crearCompositeCompensaciones can parent its composite in the same grid.
     */
    private Composite container;
    private CompensacionComposite compositeCompensaciones;

    /**
     * Create the wizard page.
     */
    public DatosConsumo(boolean editando, Periodo periodo) {
        super("DatosConsumo", "Anexo Transaccional", "Especifique la informaci\u00f3n correspondiente al consumo");
        this.editando = editando;
        this.periodo = periodo;
    }
    
    @Override
    public void setModeloDatos(Consumo modeloDatos) {
        this.modeloDatos = modeloDatos;
    }

    /**
     * Needs modeloDatos already set, because its owner is cast to Recap to reach the
     * establishment; an owner of any other type makes the cast throw ClassCastException. Call it
     * before createControl, since the compensation composite receives modeloValores at
     * construction.
     */
    public void inicializarModeloValores() {
        this.modeloValores = new ModeloValoresCompVenta(periodo);
        this.modeloValores.inicializar();
        this.modeloValores.cargarTiposDeComprobantes(((Recap)modeloDatos.getPropietario()).getEstablecimiento().getTipoIdentificacion());
    }

    public void procesarModeloDatos() {
        // Each call adds another validation listener, so it runs once, at the end of
        // createControl; an extra call would validate the page twice per property change.
        this.modeloDatos.addPropertyChangeListener(new ListenerValidacionModeloPaginaAsistente(this.modeloDatos, this));
    }

    /**
     * Create contents of the wizard.
     * 
     * @param parent
     */
    @Override
    public void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);

        setControl(container);
        // Four columns per row: label, field, label, field. Rows with fewer widgets are padded
        // with empty labels so the next label starts a new row.
        container.setLayout(new GridLayout(4, false));

        Label lblInformacinComprobantes = new Label(container, SWT.NONE);
        lblInformacinComprobantes.setText("Informaci\u00f3n Consumo");
        lblInformacinComprobantes.setFont(SWTResourceManager.getBoldFont(lblInformacinComprobantes.getFont()));
        // Three empty cells complete the header row so the vouchers label starts on a fresh row.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        Label lblNDeVouchers = new Label(container, SWT.NONE);
        GridData gd_lblNDeVouchers = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblNDeVouchers.widthHint = 100;
        lblNDeVouchers.setLayoutData(gd_lblNDeVouchers);
        lblNDeVouchers.setText("N\u00b0 de Vouchers");

        txtNumVouchers = new Text(container, SWT.BORDER);
        // Selecting all text on focus lets typing replace the whole value; the same pattern is
        // repeated on most numeric fields below.
        txtNumVouchers.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtNumVouchers.selectAll();
            }
        });
        // Nine characters for the voucher count, while the amount fields below allow fifteen.
        txtNumVouchers.setTextLimit(9);
        GridData gd_txtNumVouchers = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtNumVouchers.widthHint = 100;
        txtNumVouchers.setLayoutData(gd_txtNumVouchers);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        Label lblConsumo = new Label(container, SWT.NONE);
        lblConsumo.setText("Consumo 0%");

        txtConsumoCero = new Text(container, SWT.BORDER);
        txtConsumoCero.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtConsumoCero.selectAll();
            }
        });
        txtConsumoCero.setTextLimit(15);
        GridData gd_txtConsumoCero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtConsumoCero.widthHint = 100;
        txtConsumoCero.setLayoutData(gd_txtConsumoCero);

        // Starts the right-hand pair of the row: commission next to the zero-rate consumption.
        Label lblComisin = new Label(container, SWT.NONE);
        GridData gd_lblComisin = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_lblComisin.widthHint = 80;
        lblComisin.setLayoutData(gd_lblComisin);
        lblComisin.setText("Comisi\u00f3n");

        txtComision = new Text(container, SWT.BORDER);
        txtComision.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) { 
                txtComision.selectAll();
            }
        });
        txtComision.setTextLimit(15);
        GridData gd_txtComision = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtComision.widthHint = 100;
        txtComision.setLayoutData(gd_txtComision);

        Label lblConsumoGravadoDiferente = new Label(container, SWT.NONE);
        lblConsumoGravadoDiferente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblConsumoGravadoDiferente.setText("Consumo Gravado diferente de 0%");

        // Bound to the bean property consumoGravado in initDataBindings, not to a property named
        // after this field.
        txtConsumoNoCero = new Text(container, SWT.BORDER);
        txtConsumoNoCero.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtConsumoNoCero.selectAll();
            }
        });
        txtConsumoNoCero.setTextLimit(15);
        GridData gd_txtConsumoNoCero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtConsumoNoCero.widthHint = 100;
        txtConsumoNoCero.setLayoutData(gd_txtConsumoNoCero);

        Label lblMontoIva = new Label(container, SWT.NONE);
        lblMontoIva.setText("Monto IVA");

        txtMontoIva = new Text(container, SWT.BORDER);
        txtMontoIva.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtMontoIva.selectAll();
            }
        });
        // Any key press, including arrows or Tab, marks the IVA amount as manually modified on the
        // model; nothing on this page sets the flag back to false.
        txtMontoIva.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                modeloDatos.setModificaIva(true);
            }
        });
        txtMontoIva.setTextLimit(15);
        GridData gd_txtMontoIva = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtMontoIva.widthHint = 100;
        txtMontoIva.setLayoutData(gd_txtMontoIva);

        // Occupies three columns of the row after the IVA amount, so the empty label that follows
        // fills the fourth cell.
        crearCompositeCompensaciones();

        // Fourth cell of the row holding the three-column compensation composite.
        new Label(container, SWT.NONE);

        Label lblTotalConsumo = new Label(container, SWT.NONE);
        lblTotalConsumo.setText("Total Consumo");

        txtTotalConsumo = new Text(container, SWT.BORDER);
        txtTotalConsumo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) { 
                txtTotalConsumo.selectAll();
            }
        });
        txtTotalConsumo.setTextLimit(15);
        GridData gd_txtTotalConsumo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtTotalConsumo.widthHint = 100;
        txtTotalConsumo.setLayoutData(gd_txtTotalConsumo);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        Label label = new Label(container, SWT.NONE);
        GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        // A 12-pixel indent separates the retained-values section from the consumption fields
        // above it.
        gd_label.verticalIndent = 12;
        label.setLayoutData(gd_label);
        label.setText("Valores Retenidos");
        label.setFont(SWTResourceManager.getBoldFont(label.getFont()));

        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // This label and the next field are enabled only while periodoDeAnexoDesdeJunio2015 is
        // true, through bindings in initDataBindings.
        lblRetencion10 = new Label(container, SWT.NONE);
        lblRetencion10.setText("Retenci\u00f3n IVA 10%");

        txtRetencion10 = new Text(container, SWT.BORDER);
        GridData gd_txtRetencion10 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencion10.widthHint = 100;
        txtRetencion10.setLayoutData(gd_txtRetencion10);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // Same enabling rule as the 10% retention row.
        lblRetencion20 = new Label(container, SWT.NONE);
        lblRetencion20.setText("Retenci\u00f3n IVA 20%");

        txtRetencion20 = new Text(container, SWT.BORDER);
        GridData gd_txtRetencion20 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencion20.widthHint = 100;
        txtRetencion20.setLayoutData(gd_txtRetencion20);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        Label lblRetencinIvaBienes = new Label(container, SWT.NONE);
        lblRetencinIvaBienes.setText("Retenci\u00f3n IVA 30 %");

        txtIvaBienes = new Text(container, SWT.BORDER);
        txtIvaBienes.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) { 
                txtIvaBienes.selectAll();
            }
        });
        txtIvaBienes.setTextLimit(15);
        GridData gd_txtIvaBienes = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
        gd_txtIvaBienes.widthHint = 100;
        txtIvaBienes.setLayoutData(gd_txtIvaBienes);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // This row is enabled by the period property anexoEnPeriodoDesdeEnero2016 instead of the
        // June 2015 flag.
        lblRetencinIva_50 = new Label(container, SWT.NONE);
        lblRetencinIva_50.setText("Retenci\u00f3n IVA 50%");

        txtRetencionIva50 = new Text(container, SWT.BORDER);
        txtRetencionIva50.setTextLimit(15);
        GridData gd_txtRetencionIva50 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencionIva50.widthHint = 100;
        txtRetencionIva50.setLayoutData(gd_txtRetencionIva50);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        Label lblRetencinIvaServicios = new Label(container, SWT.NONE);
        lblRetencinIvaServicios.setText("Retenci\u00f3n IVA 70 %");

        txtIvaServicios = new Text(container, SWT.BORDER);
        txtIvaServicios.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtIvaServicios.selectAll();
            }
        });
        txtIvaServicios.setTextLimit(15);
        GridData gd_txtIvaServicios = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtIvaServicios.widthHint = 100;
        txtIvaServicios.setLayoutData(gd_txtIvaServicios);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        Label lblRetencinIva = new Label(container, SWT.NONE);
        lblRetencinIva.setText("Retenci\u00f3n IVA 100%");

        textRetencionIvaCien = new Text(container, SWT.BORDER);
        textRetencionIvaCien.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                textRetencionIvaCien.selectAll();
            }
        });
        textRetencionIvaCien.setTextLimit(15);
        GridData gd_textRetencionIvaCien = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_textRetencionIvaCien.widthHint = 100;
        textRetencionIvaCien.setLayoutData(gd_textRetencionIvaCien);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // Bindings are created only after every widget exists, because initDataBindings observes
        // the Text fields and the compensation composite. The validation listener is attached
        // after them.
        m_bindingContext = initDataBindings();
        procesarModeloDatos();
    }

    /**
     * Must run inside createControl after container exists and at the point where the composite
     * should sit in the grid, since SWT places grid children in creation order.
     */
    private void crearCompositeCompensaciones() {
        compositeCompensaciones = new CompensacionComposite(container, SWT.NONE, modeloValores, modeloDatos, this);
        compositeCompensaciones.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

        // Select callback: a compensation already in the model's list is ignored, so selecting it
        // twice never duplicates it.
        compositeCompensaciones.setFuncionSeleccionar(new OperacionCompositeCompensaciones() {

            @Override
            public void operar(Compensacion compensacion) {
                if(!modeloDatos.getCompensaciones().contains(compensacion)) {
                    // The percentage comes from modeloValores by the compensation code, so
                    // inicializarModeloValores must already have run.
                    BigDecimal porcentajeCompensacion = modeloValores.obtenerPorcentajeCompensacion(compensacion.getCodigo());
                    compensacion.setPorcentajeCompensacion(porcentajeCompensacion);
                    // The amount starts as the string "0.00" and is filled in later by the user.
                    compensacion.setMonto("0.00");
                    modeloDatos.agregarCompensacion(compensacion);
                }
            }
        });

        compositeCompensaciones.setFuncionEliminar(new OperacionCompositeCompensaciones() {

            @Override
            public void operar(Compensacion compensacion) {
                // Removal is delegated to the model with the same Compensacion instance the
                // composite passed in.
                modeloDatos.eliminarCompensaciones(compensacion);
            }

        });
    }

    /**
     * Every binding passes null update strategies, so the context uses its defaults: values flow
     * both ways, and at bind time the model value is copied into the widget. Text is converted to
     * and from each bean property type by the default converters. The
     * WidgetProperties/BeanProperties and SWTObservables/BeansObservables styles used below both
     * yield equivalent observables.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        // SWT.Modify pushes each keystroke to the model instead of waiting for focus loss.
        IObservableValue observeTextTxtNumVouchersObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumVouchers);
        IObservableValue numVouchersModeloDatosObserveValue = BeanProperties.value("numVouchers").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtNumVouchersObserveWidget, numVouchersModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtConsumoCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtConsumoCero);
        IObservableValue consumoCeroModeloDatosObserveValue = BeanProperties.value("consumoCero").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtConsumoCeroObserveWidget, consumoCeroModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtComisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComision);
        IObservableValue comisionModeloDatosObserveValue = BeanProperties.value("comision").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtComisionObserveWidget, comisionModeloDatosObserveValue, null, null);
        // The non-zero-rate consumption field is bound to consumoGravado.
        IObservableValue observeTextTxtConsumoNoCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtConsumoNoCero);
        IObservableValue consumoGravadoModeloDatosObserveValue = BeanProperties.value("consumoGravado").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtConsumoNoCeroObserveWidget, consumoGravadoModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtMontoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoIva);
        IObservableValue montoIvaModeloDatosObserveValue = BeanProperties.value("montoIva").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtMontoIvaObserveWidget, montoIvaModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtTotalConsumoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalConsumo);
        IObservableValue totalConsumoModeloDatosObserveValue = BeanProperties.value("totalConsumo").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtTotalConsumoObserveWidget, totalConsumoModeloDatosObserveValue, null, null);
        IObservableValue txtIvaBienesObserveTextObserveWidget = SWTObservables.observeText(txtIvaBienes, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaBienesObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaBienes");
        bindingContext.bindValue(txtIvaBienesObserveTextObserveWidget, modeloDatosRetencionIvaBienesObserveValue, null, null);
        IObservableValue txtIvaServiciosObserveTextObserveWidget = SWTObservables.observeText(txtIvaServicios, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaServiciosObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaServicios");
        bindingContext.bindValue(txtIvaServiciosObserveTextObserveWidget, modeloDatosRetencionIvaServiciosObserveValue, null, null);
        IObservableValue textRetencionIvaCienObserveTextObserveWidget = SWTObservables.observeText(textRetencionIvaCien, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaCienObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaCien");
        bindingContext.bindValue(textRetencionIvaCienObserveTextObserveWidget, modeloDatosRetencionIvaCienObserveValue, null, null);
        IObservableValue txtRetencion10ObserveTextObserveWidget = SWTObservables.observeText(txtRetencion10, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaDiezObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaDiez");
        bindingContext.bindValue(txtRetencion10ObserveTextObserveWidget, modeloDatosRetencionIvaDiezObserveValue, null, null);
        IObservableValue txtRetencion20ObserveTextObserveWidget = SWTObservables.observeText(txtRetencion20, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaVeinteObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaVeinte");
        bindingContext.bindValue(txtRetencion20ObserveTextObserveWidget, modeloDatosRetencionIvaVeinteObserveValue, null, null);
        IObservableValue lblRetencion10ObserveEnabledObserveWidget_1 = SWTObservables.observeEnabled(lblRetencion10);
        // PojoObservables reads periodo without registering a property listener, so the enabled
        // states below follow the flag's value at bind time and later changes to periodo are not
        // tracked.
        IObservableValue periodoPeriodoDeAnexoDesdeJunio2015ObserveValue = PojoObservables.observeValue(periodo, "periodoDeAnexoDesdeJunio2015");
        // One period observable drives four bindings: the enabled state of both the 10% and 20%
        // retention labels and fields.
        bindingContext.bindValue(lblRetencion10ObserveEnabledObserveWidget_1, periodoPeriodoDeAnexoDesdeJunio2015ObserveValue, null, null);
        IObservableValue txtRetencion10ObserveEnabledObserveWidget_1 = SWTObservables.observeEnabled(txtRetencion10);
        bindingContext.bindValue(txtRetencion10ObserveEnabledObserveWidget_1, periodoPeriodoDeAnexoDesdeJunio2015ObserveValue, null, null);
        IObservableValue lblRetencion20ObserveEnabledObserveWidget_1 = SWTObservables.observeEnabled(lblRetencion20);
        bindingContext.bindValue(lblRetencion20ObserveEnabledObserveWidget_1, periodoPeriodoDeAnexoDesdeJunio2015ObserveValue, null, null);
        IObservableValue txtRetencion20ObserveEnabledObserveWidget_1 = SWTObservables.observeEnabled(txtRetencion20);
        bindingContext.bindValue(txtRetencion20ObserveEnabledObserveWidget_1, periodoPeriodoDeAnexoDesdeJunio2015ObserveValue, null, null);
        IObservableValue txtRetencionIva50ObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIva50, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaServicios50ObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIvaServicios50");
        bindingContext.bindValue(txtRetencionIva50ObserveTextObserveWidget, modeloDatosRetencionIvaServicios50ObserveValue, null, null);
        IObservableValue lblRetencinIva_50ObserveEnabledObserveWidget = SWTObservables.observeEnabled(lblRetencinIva_50);
        // Separate period flag for the 50% retention label and field.
        IObservableValue periodoAnexoEnPeriodoDesdeEnero2016ObserveValue = PojoObservables.observeValue(periodo, "anexoEnPeriodoDesdeEnero2016");
        bindingContext.bindValue(lblRetencinIva_50ObserveEnabledObserveWidget, periodoAnexoEnPeriodoDesdeEnero2016ObserveValue, null, null);
        IObservableValue txtRetencionIva50ObserveEnabledObserveWidget = SWTObservables.observeEnabled(txtRetencionIva50);
        bindingContext.bindValue(txtRetencionIva50ObserveEnabledObserveWidget, periodoAnexoEnPeriodoDesdeEnero2016ObserveValue, null, null);
        IObservableValue compositeCompensacionesObserveVisibleObserveWidget = SWTObservables.observeVisible(compositeCompensaciones);
        IObservableValue periodoAnexoEnPeriodoDesdeMayo2016ObserveValue = PojoObservables.observeValue(periodo, "anexoEnPeriodoDesdeMayo2016");
        // Hiding the composite keeps its grid cells, because its GridData does not set exclude, so
        // the layout does not collapse when the flag is false.
        bindingContext.bindValue(compositeCompensacionesObserveVisibleObserveWidget, periodoAnexoEnPeriodoDesdeMayo2016ObserveValue, null, null);
        return bindingContext;
    }
}
