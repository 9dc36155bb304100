/*
 * Shows a dialog for editing one financial-yield withholding detail (DetalleAirRendimiento): a
 * read-only combo of yield types and four text fields bound to the model's string properties. The
 * caller must call setModeloDatos and then inicializarModeloValores before the dialog area is
 * built, because both the bindings and the combo read modeloDatos and modeloValores.
 * createDialogArea builds the widgets, binds them in initDataBindings and then calls
 * procesarModeloDatos. That method preselects the stored type and attaches a validation listener
 * that rejects duplicate concepts; close() detaches that listener. Choosing a type writes its
 * code, name and preset percentage into the model, and code 323.E2 then overrides the percentage
 * rules.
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
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.rendimiento.valores.ModeloValoresConcRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.DetalleAirRendimiento;
import ec.gob.sri.dimm.ats.ui.dialogos.compras.DialogoDetalleAirCompra;

import java.util.ArrayList;
import java.util.GregorianCalendar;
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

/**
 * <strong>DialogoConceptoRetencion</strong> => VISTA.<br>
 *
 */
public class DialogoConceptoRetencion extends DialogoBase implements VistaModelo<DetalleAirRendimiento>,
        VistaValoresPropios {
    private DataBindingContext m_bindingContext;
    /**
     * When true, setModeloDatos records the model's original concept, so keeping it counts neither
     * as a duplicate nor as a type change.
     */
    private boolean editando;
    /**
     * Created in procesarModeloDatos and removed from the model in close(), so it lives only as
     * long as the dialog area.
     */
    private ListenerValidacionModeloDialogo listenerValidacionModelo;
    private DetalleAirRendimiento modeloDatos;
    /**
     * Source of the combo entries, built from the declared period in inicializarModeloValores.
     */
    private ModeloValoresConcRetencion modeloValores;
    private Text txtTotalDeposito;
    private ComboViewer cvTipoRendimiento;
    private Text txtMonto;
    private Text txtPorcentaje;
    private Text txtValorRetenido;

    /**
     * Stays "" when adding, so every code in conceptosExistentes is rejected and any selection
     * refills the percentage; when editing it holds the code the detail had on entry.
     */
    private String conceptoActual = "";
    /**
     * Codes already registered for the voucher, checked by the final validation; the constructor
     * replaces this list with the caller's own list object.
     */
    private List<String> conceptosExistentes = new ArrayList<>();
    /**
     * Passed through unchanged to ModeloValoresConcRetencion, which uses them to build the list of
     * yield types.
     */
    private final Periodo periodo;
    private final String esMicroEmpresa;

    /**
     * Crea una nueva instancia de <strong>DialogoConceptoRetencion</strong>.
     */
    public DialogoConceptoRetencion(IWorkbenchPartSite site, boolean editando, List<String> conceptosExistentes,
                                    Periodo periodo, String esMicroEmpresa) {
        super(site);
        this.editando = editando;
        this.conceptosExistentes = conceptosExistentes;
        this.periodo = periodo;
        this.esMicroEmpresa = esMicroEmpresa;
    }

    @Override
    public void setModeloDatos(DetalleAirRendimiento modeloDatos) {
        this.modeloDatos = modeloDatos;
        // Se mantiene un comparador para el tipo de retencion seleccionado actual
        if (editando) {
            // Read once, at the time the model is assigned, so later combo selections never change
            // the comparison baseline.
            conceptoActual = modeloDatos.getConceptoRetencion();
        }
    }

    @Override
    public void inicializarModeloValores() {
        // The model's root must be an Iva; its declared-period date supplies the month and year
        // that select the applicable yield types.
        Iva raizModelo = (Iva) modeloDatos.getRaizModelo();
        // Calendar MONTH is zero-based, so a period in March (MONTH = 2) is passed as month 3.
        modeloValores = new ModeloValoresConcRetencion(
                (raizModelo.getFechaPeriodoDeclarado().get(GregorianCalendar.MONTH) + 1)
                , raizModelo.getFechaPeriodoDeclarado().get(GregorianCalendar.YEAR)
                , periodo, esMicroEmpresa
                , raizModelo.getFechaRegistroContableSeleccionada());
        // Runs before the dialog area is built, so the values model is ready before
        // initDataBindings uses its tiposRendimiento list as the combo's input.
        modeloValores.inicializar();
    }

    @Override
    protected Point getInitialSize() {
        return new Point(640, 380);
    }

    @Override
    public boolean close() {
        // Permite desconectar el listener.
        modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
        // Removing the listener first stops the model from notifying a dialog whose widgets are
        // being disposed.
        return super.close();
    }

    /**
     * @wbp.parser.entryPoint
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        setMessage("Especifique la informaci\u00f3n del concepto de retenci\u00f3n");
        setTitle("Concepto de Retenci\u00f3n");
        Composite area = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(area, SWT.NONE);
        // Two columns: each row is a label on the left and its input control on the right.
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label lblTipoRendimiento = new Label(container, SWT.NONE);
        GridData gd_lblTipoRendimiento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        // Ancho fijo para alinear componentes.
        gd_lblTipoRendimiento.widthHint = 180;
        lblTipoRendimiento.setLayoutData(gd_lblTipoRendimiento);
        lblTipoRendimiento.setText("Tipo de Rendimiento Financiero");

        // READ_ONLY keeps the user from typing a code that is not in the list of yield types.
        cvTipoRendimiento = new ComboViewer(container, SWT.READ_ONLY);
        cvTipoRendimiento.addSelectionChangedListener(new ISelectionChangedListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void selectionChanged(SelectionChangedEvent evento) {
                // Each element's value array holds the concept code at index 0 and the preset
                // percentage at index 1, or null when the user must enter the percentage.
                ElementoNombreValor<String[]> tipoRendimiento = (ElementoNombreValor<String[]>) AyudanteSelectionChangedEvent
                        .obtenerValorSeleccionado(evento);
                if (tipoRendimiento != null) {
                    // Nota: Se procesara el cambio de tipo siempre y cuando el tipo nuevo seleccionado sea
                    // diferente al anterior, para evitar el llenado incondicional del porcentaje,
                    // si se vuelve a elegir el mismo tipo y el porcentaje se modifico manualmente
                    modeloDatos.setConceptoRetencion(tipoRendimiento.getValor()[0]);
                    modeloDatos.setDescripcionConcepto(tipoRendimiento.getNombre());
                    // Example: while editing concept X whose percentage was typed as 5, selecting
                    // X again keeps the 5; selecting Y writes Y's preset, or "0.00" when Y has
                    // none.
                    if (!modeloDatos.getConceptoRetencion().equals(conceptoActual)) {
                        modeloDatos.setPorcentajeRetencion(
                                tipoRendimiento.getValor()[1] == null ? "0.00" : tipoRendimiento.getValor()[1]);
                    }
                    // Only types without a preset percentage let the user type one; the 323.E2
                    // check that follows can override this.
                    txtPorcentaje.setEditable(tipoRendimiento.getValor()[1] == null);

                    // Si se cumple la condicion, se asigna automaticamente el porcentaje a aplicar de acuerdo al
                    // sustento y el campo porcentaje se hara editable segun el caso.
                    procesarSustentosEspeciales_323();
                }
            }
        });
        Combo comboTipoRendimiento = cvTipoRendimiento.getCombo();
        GridData gdComboTipoRendimiento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // Ancho fijo para alinear componentes.
        gdComboTipoRendimiento.widthHint = 250;
        comboTipoRendimiento.setLayoutData(gdComboTipoRendimiento);

        Label lblTotalDeposito = new Label(container, SWT.NONE);
        lblTotalDeposito.setText("Total Dep\u00f3sito");
        
        txtTotalDeposito = new Text(container, SWT.BORDER);
        // Selecting all text on focus makes typed input replace the current value instead of
        // appending to it.
        txtTotalDeposito.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusGained(FocusEvent e) {
        		txtTotalDeposito.selectAll();
        	}
        });
        // Each of the four text fields accepts at most 15 characters.
        txtTotalDeposito.setTextLimit(15);
        GridData gd_txtTotalDeposito = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtTotalDeposito.widthHint = 100;
        txtTotalDeposito.setLayoutData(gd_txtTotalDeposito);

        Label lblMontoDelRendimiento = new Label(container, SWT.NONE);
        lblMontoDelRendimiento.setText("Monto(Base imponible Renta)");

        txtMonto = new Text(container, SWT.BORDER);
        txtMonto.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusGained(FocusEvent e) {
        		txtMonto.selectAll();
        	}
        });
        txtMonto.setTextLimit(15);
        GridData gd_txtMonto = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtMonto.widthHint = 100;
        txtMonto.setLayoutData(gd_txtMonto);

        Label lblPorcentajeDeRetencin = new Label(container, SWT.NONE);
        lblPorcentajeDeRetencin.setText("Porcentaje de Retenci\u00f3n");

        txtPorcentaje = new Text(container, SWT.BORDER);
        txtPorcentaje.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusGained(FocusEvent e) {
        		txtPorcentaje.selectAll();
        	}
        });
        txtPorcentaje.setTextLimit(15);
        // Starts read-only; it becomes editable only when a selected type has no preset
        // percentage, or when 323.E2 allows it.
        txtPorcentaje.setEditable(false);
        GridData gd_txtPorcentaje = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtPorcentaje.widthHint = 100;
        txtPorcentaje.setLayoutData(gd_txtPorcentaje);

        Label lblValorRetenido = new Label(container, SWT.NONE);
        lblValorRetenido.setText("Valor Retenido");

        txtValorRetenido = new Text(container, SWT.BORDER);
        txtValorRetenido.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusGained(FocusEvent e) {
        		txtValorRetenido.selectAll();
        	}
        });
        txtValorRetenido.setTextLimit(15);
        GridData gd_txtValorRetenido = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtValorRetenido.widthHint = 100;
        txtValorRetenido.setLayoutData(gd_txtValorRetenido);
        // Bindings are created first so the combo already has its content provider and input when
        // procesarModeloDatos selects the stored type in it.
        m_bindingContext = initDataBindings();
        procesarModeloDatos();
        return area;
    }

    /**
     * Permite validar si el sustento seleccionado corresponde al grupo de sustentos que deben ser procesados
     * de una manera especial, asignando su porcentaje preestablecido y la editabilidad del campo de
     * porcentaje.<br>
     * Nota: Solamente el sustento 323.E2 cumple con la condicion para realizar el procesamiento.
     */
    private void procesarSustentosEspeciales_323() {
        // Called after the generic preset rule in both callers, so the percentage and editability
        // defined for 323.E2 take precedence.
        if (modeloDatos.getConceptoRetencion().equals(DialogoDetalleAirCompra.Sustentos.SUS_323E2.getCodigo())) {
            modeloDatos.setPorcentajeRetencion(DialogoDetalleAirCompra.Sustentos.SUS_323E2.getPorcentaje());
            txtPorcentaje.setEditable(DialogoDetalleAirCompra.Sustentos.SUS_323E2.isEditable());
        }
    }

    @Override
    public void procesarModeloDatos() {
        String codigoTipoRendimiento = modeloDatos.getConceptoRetencion();
        // Null when the stored code matches no listed type, for example a new detail with no
        // concept yet; the combo then stays unselected and the percentage is left as stored.
        ElementoNombreValor<String[]> tipoRetencion = modeloValores.obtenerTipoRendimiento(codigoTipoRendimiento);
        if (tipoRetencion != null) {
            AyudanteViewer.seleccionarElemento(cvTipoRendimiento, tipoRetencion);

            // Si se cumple la condicion, se asigna automaticamente el porcentaje a aplicar de acuerdo al sustento.
            procesarSustentosEspeciales_323();
        }

        /*
         * NOTA: Se implementa la "validacion final" del modelo de datos, que rechaza un concepto de
         * retencion ya registrado.
         */
        this.listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, this) {
            @Override
            public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
                String codigoConcepto = DialogoConceptoRetencion.this.modeloDatos.getConceptoRetencion();
                // Example: with existing codes [A, B] and conceptoActual A, choosing A passes and
                // choosing B fails; when adding, conceptoActual is "" so both A and B fail.
                if (!conceptoActual.equals(codigoConcepto) && conceptosExistentes.contains(codigoConcepto)) {
                    resultado.fallarValidacion("El Concepto de Retenci\u00f3n ya se encuentra registrado para el Comprobante seleccionado");
                }
            }
        };
        /*
         * NOTA: Es importante notar que, antes de finalizar la "vida" de la vista, el listener debe ser
         *       desconectado.
         */
        this.modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
    }

    /**
     * Binds the combo to the values model and the four texts two-way to the model's properties,
     * with default update strategies and no converters or validators of its own.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
        // The labels come from each element's "etiqueta" property and are tracked over the content
        // provider's known elements, so a label refreshes when that property changes.
        IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(),
                ElementoNombreValor.class, "etiqueta");
        cvTipoRendimiento.setLabelProvider(new ObservableMapLabelProvider(observeMap));
        cvTipoRendimiento.setContentProvider(listContentProvider);
        // The combo shows the live tiposRendimiento list, so changes the values model makes to
        // that list appear in the combo.
        IObservableList tiposRendimientoModeloValoresObserveList = PojoProperties.list("tiposRendimiento")
                .observe(modeloValores);
        cvTipoRendimiento.setInput(tiposRendimientoModeloValoresObserveList);
        // SWT.Modify pushes every keystroke into totalDeposito instead of waiting for focus loss.
        IObservableValue observeTextTxtTotalDepositoObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtTotalDeposito);
        IObservableValue totalDepositoModeloDatosObserveValue = BeanProperties.value("totalDeposito")
                .observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtTotalDepositoObserveWidget, totalDepositoModeloDatosObserveValue, null,
                null);
        // The "Monto" field edits the model's baseImponibleRenta property, not a property named
        // after the label.
        IObservableValue observeTextTxtMontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMonto);
        IObservableValue baseImponibleRentaModeloDatosObserveValue = BeanProperties.value("baseImponibleRenta")
                .observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtMontoObserveWidget, baseImponibleRentaModeloDatosObserveValue, null,
                null);
        // Besides user edits, the percentage text also reflects values that the selection listener
        // and the 323.E2 rule write into porcentajeRetencion.
        IObservableValue observeTextTxtPorcentajeObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtPorcentaje);
        IObservableValue porcentajeRetencionModeloDatosObserveValue = BeanProperties.value("porcentajeRetencion")
                .observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtPorcentajeObserveWidget, porcentajeRetencionModeloDatosObserveValue,
                null, null);
        // The withheld value is entered by hand; nothing in this dialog computes it from the
        // amount and percentage.
        IObservableValue observeTextTxtValorRetenidoObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtValorRetenido);
        IObservableValue valorRetenidoModeloDatosObserveValue = BeanProperties.value("valorRetenido")
                .observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtValorRetenidoObserveWidget, valorRetenidoModeloDatosObserveValue, null,
                null);
        return bindingContext;
    }
}
