/*
 * Builds a wizard page where the user types the tax bases and the withheld VAT amounts of a
 * voucher, and keeps every amount field in two-way sync with a property of the
 * ValoresComprobanteVenta model through JFace data binding. The model must be supplied through
 * setModeloDatos before createControl runs, because createControl ends by calling initDataBindings
 * and procesarModeloDatos, and both read modeloDatos. The Periodo given to the constructor decides
 * which fields are enabled, through boolean properties bound to each widget's enabled state. Page
 * completeness reads as true until setPageComplete is first called, after which the wizard page's
 * own flag is reported.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ValoresComprobanteVenta;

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

public class PaginaValoresComprobante extends PaginaAsistente implements VistaModelo<ValoresComprobanteVenta> {
    /**
     * Starts false and turns true on the first setPageComplete call, so isPageComplete can tell
     * "never set" apart from "set to false".
     */
    private boolean esSeteado = false;

    /**
     * Delegates first and then marks completeness as explicitly set; after this call
     * isPageComplete stops returning its default of true.
     */
    public void setPageComplete(boolean pageComplete) {
        super.setPageComplete(pageComplete);
        esSeteado = true;
    }

    /**
     * Before any setPageComplete call this returns true whatever the parent holds. Example: a new
     * page reports complete; after setPageComplete(false) it reports false; after
     * setPageComplete(true) it reports true again.
     */
    public boolean isPageComplete() {
        if (esSeteado)
            return super.isPageComplete();
        return true;
    }

    /**
     * Holds the context that initDataBindings returns; createControl assigns it once the widgets
     * exist.
     */
    private DataBindingContext m_bindingContext;
    /**
     * Read by initDataBindings, procesarModeloDatos and the IVA key listeners, so it must be
     * non-null before createControl runs and before the user types.
     */
    private ValoresComprobanteVenta modeloDatos;
    private Text txtBaseIvaCero;
    private Text txtBaseIvaNoCero;
    private Text txtMontoIVA;
    private Text txtBaseNoIva;
    private Text txtMontoICE;
    private Text txtRetencionIvaBienes;
    private Text txtRetencionIvaServicios;
    private Text txtRetencionIvaCien;
    private Text txtRetencionNCIva;
    private Text txtBaseExcenta;
    /**
     * Kept as a field, unlike most labels, because initDataBindings binds its enabled state to the
     * period.
     */
    private Label lblBaseExcenta;
    private Text txtRetencionIva10;
    private Text txtRetencionIva20;
    /**
     * These period-dependent labels are fields so their enabled state can be bound together with
     * their text boxes.
     */
    private Label lblRetencionIva10;
    private Label lblRetencionIva20;
    /**
     * Source of the boolean period properties that decide which fields are enabled. It is observed
     * with PojoObservables, which does not listen for property changes, so the enabled states take
     * the values read when the bindings are created.
     */
    private final Periodo periodo;
    private Label lblRetencionIva50;
    private Text txtRetencionIva50;

    /**
     * Create the wizard page.
     */
    public PaginaValoresComprobante(boolean editando, Periodo periodo) {
        // Uses the class name as the wizard page name; the title given here is then replaced by
        // the setTitle call below.
        super(PaginaValoresComprobante.class.getName(), "Detalle Exportaci\u00f3n", "Especifique la informaci\u00f3n correspondiente");
        // Stored only for initDataBindings, which reads the period flags when createControl runs.
        this.periodo = periodo;
        setTitle("Detalle de Bases Imponibles y Retenciones del Impuesto al Valor Agregado");
    }

    @Override
    public void setModeloDatos(ValoresComprobanteVenta modeloDatos) {
        // Stores the reference only. Bindings made earlier keep observing the model object they
        // were created with, so this has to happen before createControl.
        this.modeloDatos = modeloDatos;
    }

    public void procesarModeloDatos() {
        // The listener is built with both the model and this page, and is then subscribed to every
        // property change the model fires.
        ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(modeloDatos, this);

        // Each call adds one more listener, so calling this method twice makes each model change
        // reach two listeners.
        modeloDatos.addPropertyChangeListener(listener);
    }

    /**
     * Create contents of the wizard page.
     */
    public void createControl(Composite parent) {
        // Children are laid out in a four-column grid whose rows are label, text, label, text.
        Composite container = new Composite(parent, SWT.NONE);

        // Hands the container to the wizard as this page's control before it is filled, so the
        // wizard can show it.
        setControl(container);
        // Four equal-width-free columns: a row holding only one label/text pair needs two empty
        // labels after it so the next pair starts again in column one. Example: the "IVA 0%" row
        // fills cells 1 and 2, then two blank labels fill cells 3 and 4.
        GridLayout gl_container = new GridLayout(4, false);
        gl_container.verticalSpacing = 4;
        container.setLayout(gl_container);

        Label lblBasesImponibles = new Label(container, SWT.NONE);
        GridData gd_lblBasesImponibles = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblBasesImponibles.verticalIndent = 5;
        lblBasesImponibles.setLayoutData(gd_lblBasesImponibles);
        lblBasesImponibles.setFont(SWTResourceManager.getBoldFont(lblBasesImponibles.getFont()));
        lblBasesImponibles.setText("Bases Imponibles");
        // Blank cell that keeps the section heading alone on its row.
        new Label(container, SWT.NONE);

        // A label with no text; its width hint of 75 reserves a minimum width for the third
        // column.
        Label lblNewLabel = new Label(container, SWT.NONE);
        GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblNewLabel.widthHint = 75;
        lblNewLabel.setLayoutData(gd_lblNewLabel);
        // Fills the fourth cell, ending the heading row.
        new Label(container, SWT.NONE);

        Label lblBaseImponibleIva = new Label(container, SWT.NONE);
        GridData gd_lblBaseImponibleIva = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblBaseImponibleIva.widthHint = 130;
        lblBaseImponibleIva.setLayoutData(gd_lblBaseImponibleIva);
        lblBaseImponibleIva.setText("Base Imponible IVA 0%");

        txtBaseIvaCero = new Text(container, SWT.BORDER);
        // Selecting all text on focus means typing replaces the whole amount instead of inserting
        // into it.
        txtBaseIvaCero.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtBaseIvaCero.selectAll();
            }
        });
        // Limits entry to 15 characters; every amount field on this page uses the same limit.
        txtBaseIvaCero.setTextLimit(15);
        GridData gd_txtBaseIvaCero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtBaseIvaCero.widthHint = 100;
        txtBaseIvaCero.setLayoutData(gd_txtBaseIvaCero);
        // Two blank labels finish this row, so the IVA-rated base starts a new row.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        Label lblBaseImponibleIva_1 = new Label(container, SWT.NONE);
        GridData gd_lblBaseImponibleIva_1 = new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1);
        gd_lblBaseImponibleIva_1.widthHint = 180;
        lblBaseImponibleIva_1.setLayoutData(gd_lblBaseImponibleIva_1);
        lblBaseImponibleIva_1.setText("Base Imponible IVA diferente 0%");

        txtBaseIvaNoCero = new Text(container, SWT.BORDER);
        // Any key pressed in the base field, even one that changes no text, clears modificaIva on
        // the model; the matching listener on the IVA amount sets it. The flag therefore records
        // which of the two fields the user typed in last.
        txtBaseIvaNoCero.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Runs on every key event; modeloDatos must already be set or this throws.
                modeloDatos.setModificaIva(false);
            }
        });
        txtBaseIvaNoCero.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtBaseIvaNoCero.selectAll();
            }
        });
        txtBaseIvaNoCero.setTextLimit(15);
        GridData gd_txtBaseIvaNoCero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtBaseIvaNoCero.widthHint = 100;
        txtBaseIvaNoCero.setLayoutData(gd_txtBaseIvaNoCero);

        Label lblMontoIva = new Label(container, SWT.NONE);
        GridData gd_lblMontoIva = new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1);
        gd_lblMontoIva.widthHint = 60;
        lblMontoIva.setLayoutData(gd_lblMontoIva);
        lblMontoIva.setText("Monto IVA");

        txtMontoIVA = new Text(container, SWT.BORDER);
        txtMontoIVA.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Counterpart of the base field listener: typing in the IVA amount marks the IVA
                // as entered by the user.
                modeloDatos.setModificaIva(true);
            }
        });
        txtMontoIVA.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtMontoIVA.selectAll();
            }
        });
        txtMontoIVA.setTextLimit(15);
        GridData gd_txtMontoIVA = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtMontoIVA.widthHint = 100;
        txtMontoIVA.setLayoutData(gd_txtMontoIVA);

        // Third row: base not subject to IVA next to the ICE amount.
        Label lblBaseImponibleNo = new Label(container, SWT.NONE);
        GridData gd_lblBaseImponibleNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblBaseImponibleNo.widthHint = 175;
        lblBaseImponibleNo.setLayoutData(gd_lblBaseImponibleNo);
        lblBaseImponibleNo.setText("Base Imponible No objeto de IVA");

        txtBaseNoIva = new Text(container, SWT.BORDER);
        txtBaseNoIva.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtBaseNoIva.selectAll();
            }
        });
        txtBaseNoIva.setTextLimit(15);
        GridData gd_txtBaseNoIva = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtBaseNoIva.widthHint = 100;
        txtBaseNoIva.setLayoutData(gd_txtBaseNoIva);

        Label lblMontoIce = new Label(container, SWT.NONE);
        lblMontoIce.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
        lblMontoIce.setText("Monto ICE");

        txtMontoICE = new Text(container, SWT.BORDER);
        txtMontoICE.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtMontoICE.selectAll();
            }
        });
        txtMontoICE.setTextLimit(15);
        GridData gd_txtMontoICE = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtMontoICE.widthHint = 100;
        txtMontoICE.setLayoutData(gd_txtMontoICE);

        // Row for the exempt base, whose enabled state follows the March 2015 period flag.
        lblBaseExcenta = new Label(container, SWT.NONE);
        GridData gd_lblBaseExcenta = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblBaseExcenta.widthHint = 175;
        lblBaseExcenta.setLayoutData(gd_lblBaseExcenta);
        lblBaseExcenta.setText("Base Imponible Exenta de IVA");

        txtBaseExcenta = new Text(container, SWT.BORDER);
        txtBaseExcenta.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtBaseExcenta.selectAll();
            }
        });
        txtBaseExcenta.setTextLimit(15);
        GridData gd_txtBaseExcenta = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtBaseExcenta.widthHint = 100;
        txtBaseExcenta.setLayoutData(gd_txtBaseExcenta);
        // Two blank labels close the exempt-base row, which holds only one pair.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // Heading of the withholdings section; it gets a larger vertical indent than the first
        // heading to set the two groups apart.
        Label lblValoresRetenidos = new Label(container, SWT.NONE);
        GridData gd_lblValoresRetenidos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblValoresRetenidos.verticalIndent = 10;
        lblValoresRetenidos.setLayoutData(gd_lblValoresRetenidos);
        lblValoresRetenidos.setText("Valores Retenidos");
        lblValoresRetenidos.setFont(SWTResourceManager.getBoldFont(lblValoresRetenidos.getFont()));
        // Three blank labels keep the heading alone in its four-cell row.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // No layout data is set, so this label takes the grid's default placement.
        lblRetencionIva10 = new Label(container, SWT.NONE);
        lblRetencionIva10.setText("Retenci\u00f3n IVA 10%");

        // Enabled only for periods that have the June 2015 flag set, through the binding made in
        // initDataBindings.
        txtRetencionIva10 = new Text(container, SWT.BORDER);
        txtRetencionIva10.setTextLimit(15);
        GridData gd_txtRetencionIva10 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencionIva10.widthHint = 100;
        txtRetencionIva10.setLayoutData(gd_txtRetencionIva10);
        // Each withholding row holds a single pair, so two blank labels follow each text box.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        lblRetencionIva20 = new Label(container, SWT.NONE);
        lblRetencionIva20.setText("Retenci\u00f3n IVA 20%");

        txtRetencionIva20 = new Text(container, SWT.BORDER);
        txtRetencionIva20.setTextLimit(15);
        GridData gd_txtRetencionIva20 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencionIva20.widthHint = 100;
        txtRetencionIva20.setLayoutData(gd_txtRetencionIva20);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // The 30 % withholding field is bound to the retencionIvaBienes property.
        Label lblRetencinIvaBienes = new Label(container, SWT.NONE);
        lblRetencinIvaBienes.setText("Retenci\u00f3n IVA 30%");

        txtRetencionIvaBienes = new Text(container, SWT.BORDER);
        txtRetencionIvaBienes.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtRetencionIvaBienes.selectAll();
            }
        });
        txtRetencionIvaBienes.setTextLimit(15);
        GridData gd_txtRetencionIvaBienes = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencionIvaBienes.widthHint = 100;
        txtRetencionIvaBienes.setLayoutData(gd_txtRetencionIvaBienes);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // The 50 % row is enabled only for periods that have the January 2016 flag set.
        lblRetencionIva50 = new Label(container, SWT.NONE);
        lblRetencionIva50.setText("Retenci\u00f3n IVA 50%");

        txtRetencionIva50 = new Text(container, SWT.BORDER);
        txtRetencionIva50.setTextLimit(15);
        GridData gd_txtRetencionIva50 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencionIva50.widthHint = 100;
        txtRetencionIva50.setLayoutData(gd_txtRetencionIva50);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // The 70 % withholding field is bound to the retencionIvaServicios property.
        Label lblRetencinIvaServicios = new Label(container, SWT.NONE);
        lblRetencinIvaServicios.setText("Retenci\u00f3n IVA 70%");

        txtRetencionIvaServicios = new Text(container, SWT.BORDER);
        txtRetencionIvaServicios.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtRetencionIvaServicios.selectAll();
            }
        });
        txtRetencionIvaServicios.setTextLimit(15);
        GridData gd_txtRetencionIvaServicios = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);

        gd_txtRetencionIvaServicios.widthHint = 100;
        txtRetencionIvaServicios.setLayoutData(gd_txtRetencionIvaServicios);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // The 100 % withholding field is bound to the retencionIvaCien property.
        Label lblRetencinIva = new Label(container, SWT.NONE);
        lblRetencinIva.setText("Retenci\u00f3n IVA 100%");

        txtRetencionIvaCien = new Text(container, SWT.BORDER);
        txtRetencionIvaCien.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtRetencionIvaCien.selectAll();
            }
        });
        txtRetencionIvaCien.setTextLimit(15);
        GridData gd_txtRetencionIvaCien = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencionIvaCien.widthHint = 100;
        txtRetencionIvaCien.setLayoutData(gd_txtRetencionIvaCien);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        // The last row is the credit-note withholding, bound to retencionNCIva.
        Label lblRetencinNCIva = new Label(container, SWT.NONE);
        lblRetencinNCIva.setText("Retenci\u00f3n IVA NC");

        txtRetencionNCIva = new Text(container, SWT.BORDER);
        txtRetencionNCIva.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtRetencionNCIva.selectAll();
            }
        });
        txtRetencionNCIva.setTextLimit(15);
        GridData gd_txtRetencionNCIva = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtRetencionNCIva.widthHint = 100;
        txtRetencionNCIva.setLayoutData(gd_txtRetencionNCIva);
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        // Runs only after every text box and label exists, because the bindings observe those
        // widgets; the validation listener is then added to the model.
        m_bindingContext = initDataBindings();
        procesarModeloDatos();
    }

    /**
     * Binds each text box to a model property with null strategies, so the defaults apply: the
     * model value is copied into the widget when bound, and every SWT.Modify event, meaning each
     * keystroke, converts the text and writes it back. Returns the context so all bindings can be
     * handled together.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        // Text changes are observed on SWT.Modify rather than on focus loss, so the model updates
        // while the user types.
        IObservableValue observeTextTxtBaseIvaCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseIvaCero);
        // The property name must match a bean property of ValoresComprobanteVenta; the binding
        // depends on that name matching.
        IObservableValue baseIvaCeroModeloDatosObserveValue = BeanProperties.value("baseIvaCero").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtBaseIvaCeroObserveWidget, baseIvaCeroModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtBaseIvaNoCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseIvaNoCero);
        IObservableValue baseIvaNoCeroModeloDatosObserveValue = BeanProperties.value("baseIvaNoCero").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtBaseIvaNoCeroObserveWidget, baseIvaNoCeroModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtMontoIVAObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoIVA);
        IObservableValue montoIvaModeloDatosObserveValue = BeanProperties.value("montoIva").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtMontoIVAObserveWidget, montoIvaModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtBaseNoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseNoIva);
        IObservableValue baseNoIvaModeloDatosObserveValue = BeanProperties.value("baseNoIva").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtBaseNoIvaObserveWidget, baseNoIvaModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtMontoICEObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoICE);
        IObservableValue montoIceModeloDatosObserveValue = BeanProperties.value("montoIce").observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtMontoICEObserveWidget, montoIceModeloDatosObserveValue, null, null);
        // From here the older SWTObservables and BeansObservables factories are used; they observe
        // text and bean values the same way as the WidgetProperties and BeanProperties calls
        // above.
        IObservableValue txtRetencionIvaBienesObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIvaBienes,
                SWT.Modify);
        IObservableValue modeloDatosRetencionIvaBienesObserveValue = BeansObservables.observeValue(modeloDatos,
                "retencionIvaBienes");
        bindingContext.bindValue(txtRetencionIvaBienesObserveTextObserveWidget, modeloDatosRetencionIvaBienesObserveValue,
                null, null);
        IObservableValue txtRetencionIvaServiciosObserveTextObserveWidget = SWTObservables.observeText(
                txtRetencionIvaServicios, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaServiciosObserveValue = BeansObservables.observeValue(modeloDatos,
                "retencionIvaServicios");
        bindingContext.bindValue(txtRetencionIvaServiciosObserveTextObserveWidget,
                modeloDatosRetencionIvaServiciosObserveValue, null, null);
        IObservableValue txtRetencionIvaCienObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIvaCien,
                SWT.Modify);
        IObservableValue modeloDatosRetencionIvaCienObserveValue = BeansObservables.observeValue(modeloDatos,
                "retencionIvaCien");
        bindingContext.bindValue(txtRetencionIvaCienObserveTextObserveWidget, modeloDatosRetencionIvaCienObserveValue,
                null, null);
        // The exempt-base text goes to the model property baseExcentaIva.
        IObservableValue txtBaseExcentaObserveTextObserveWidget = SWTObservables.observeText(txtBaseExcenta, SWT.Modify);
        IObservableValue modeloDatosBaseExcentaIvaObserveValue = BeansObservables.observeValue(modeloDatos, "baseExcentaIva");
        bindingContext.bindValue(txtBaseExcentaObserveTextObserveWidget, modeloDatosBaseExcentaIvaObserveValue, null, null);
        IObservableValue txtRetencionIva10ObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIva10, SWT.Modify);
        IObservableValue modeloDatosRetencionIva10ObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIva10");
        bindingContext.bindValue(txtRetencionIva10ObserveTextObserveWidget, modeloDatosRetencionIva10ObserveValue, null,
                null);
        IObservableValue txtRetencionIva20ObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIva20, SWT.Modify);
        IObservableValue modeloDatosRetencionIva20ObserveValue = BeansObservables.observeValue(modeloDatos, "retencionIva20");
        bindingContext
                .bindValue(txtRetencionIva20ObserveTextObserveWidget, modeloDatosRetencionIva20ObserveValue, null, null);
        IObservableValue txtRetencionNCIvaObserveTextObserveWidget = SWTObservables.observeText(txtRetencionNCIva, SWT.Modify);
        IObservableValue modeloDatosRetencionNCIvaObserveValue = BeansObservables.observeValue(modeloDatos, "retencionNCIva");
        bindingContext.bindValue(txtRetencionNCIvaObserveTextObserveWidget, modeloDatosRetencionNCIvaObserveValue, null,
                null);
        // One period observable drives both the exempt-base label and its text box, so the two are
        // enabled or disabled together.
        IObservableValue lblBaseExcentaObserveEnabledObserveWidget = SWTObservables.observeEnabled(lblBaseExcenta);
        // Read with PojoObservables, which takes the value without registering a change listener
        // on the Periodo.
        IObservableValue periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue = PojoObservables.observeValue(periodo,
                "periodoDeAnexoDesdeMarzo2015");
        bindingContext.bindValue(lblBaseExcentaObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue,
                null, null);
        IObservableValue txtBaseExcentaObserveEnabledObserveWidget = SWTObservables.observeEnabled(txtBaseExcenta);
        bindingContext.bindValue(txtBaseExcentaObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeMarzo2015ObserveValue,
                null, null);
        // The June 2015 flag controls the enabled state of both 10 % and 20 % labels and text
        // boxes through one shared observable.
        IObservableValue lblRetencionIva10ObserveEnabledObserveWidget = SWTObservables.observeEnabled(lblRetencionIva10);
        IObservableValue periodoPeriodoDeAnexoDesdeJunio2015ObserveValue = PojoObservables.observeValue(periodo,
                "periodoDeAnexoDesdeJunio2015");
        bindingContext.bindValue(lblRetencionIva10ObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeJunio2015ObserveValue,
                null, null);
        IObservableValue txtRetencionIva10ObserveEnabledObserveWidget = SWTObservables.observeEnabled(txtRetencionIva10);
        bindingContext.bindValue(txtRetencionIva10ObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeJunio2015ObserveValue,
                null, null);
        IObservableValue lblRetencionIva20ObserveEnabledObserveWidget = SWTObservables.observeEnabled(lblRetencionIva20);
        bindingContext.bindValue(lblRetencionIva20ObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeJunio2015ObserveValue,
                null, null);
        IObservableValue txtRetencionIva20ObserveEnabledObserveWidget = SWTObservables.observeEnabled(txtRetencionIva20);
        bindingContext.bindValue(txtRetencionIva20ObserveEnabledObserveWidget, periodoPeriodoDeAnexoDesdeJunio2015ObserveValue,
                null, null);
        // The 50 % text box writes to the model property retencionIvaServicios50.
        IObservableValue txtRetencionIva50ObserveTextObserveWidget = SWTObservables.observeText(txtRetencionIva50, SWT.Modify);
        IObservableValue modeloDatosRetencionIvaServicios50ObserveValue = BeansObservables.observeValue(modeloDatos,
                "retencionIvaServicios50");
        bindingContext.bindValue(txtRetencionIva50ObserveTextObserveWidget,
                modeloDatosRetencionIvaServicios50ObserveValue, null, null);
        IObservableValue txtRetencionIva50ObserveEnabledObserveWidget_1 = SWTObservables.observeEnabled(txtRetencionIva50);
        // The January 2016 flag controls the 50 % label and text box together.
        IObservableValue periodoAnexoEnPeriodoDesdeEnero2016ObserveValue = PojoObservables.observeValue(periodo,
                "anexoEnPeriodoDesdeEnero2016");
        bindingContext.bindValue(txtRetencionIva50ObserveEnabledObserveWidget_1, periodoAnexoEnPeriodoDesdeEnero2016ObserveValue,
                null, null);
        IObservableValue lblRetencionIva50ObserveEnabledObserveWidget_1 = SWTObservables.observeEnabled(lblRetencionIva50);
        bindingContext.bindValue(lblRetencionIva50ObserveEnabledObserveWidget_1, periodoAnexoEnPeriodoDesdeEnero2016ObserveValue,
                null, null);
        // The caller keeps this in m_bindingContext.
        return bindingContext;
    }
}
