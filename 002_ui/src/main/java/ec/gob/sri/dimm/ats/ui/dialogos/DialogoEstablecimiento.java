/*
 * Shows a dialog for entering or editing one sales establishment. Three text fields are bound both
 * ways to the Establecimiento model through JFace data binding. The compensation label and field
 * are shown or hidden by a property of the Periodo owned by the model's Iva. Callers must call
 * setModeloDatos before the dialog area is built, because createDialogArea runs initDataBindings,
 * which reads modeloDatos and periodo, and then procesarModeloDatos, which attaches the validation
 * listener. close detaches that listener again.
 */
package ec.gob.sri.dimm.ats.ui.dialogos;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;

import java.util.List;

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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * <strong>DialogoEstablecimiento</strong> => VISTA.<br>
 */
public class DialogoEstablecimiento extends DialogoBase implements VistaModelo<Establecimiento> {
    private DataBindingContext m_bindingContext;
    private Text txtEstablecimiento;
    private Text txtTotalVentas;
    private Establecimiento modeloDatos;
    private Periodo periodo;
    /**
     * Codes already registered; final validation only reads this list to reject a duplicate code.
     */
    private List<Establecimiento> establecimientosExistentes;
    /**
     * When true, the final validation skips the duplicate check entirely.
     */
    private boolean editando;
    /**
     * Held in a field so close can remove the same listener instance that procesarModeloDatos
     * registered.
     */
    private ListenerValidacionModeloDialogo listenerValidacionModelo;
    private Text textTotalCompensado;
    private Label lblCompensaciones;

    /**
     * Crea una nueva instancia de <strong>DialogoEstablecimiento</strong>.
     *
     * @param establecimientosExistentes Lista de Establecimientos ya registrados.
     * @param editando                   Bandera que indica un caso de edicion, en el que no se valida la
     *                                   duplicidad del establecimiento.
     */
    public DialogoEstablecimiento(IWorkbenchPartSite site, List<Establecimiento> establecimientosExistentes,
                                  boolean editando) {
        super(site);
        // The shell gets a close box and can be resized by the user.
        setShellStyle(SWT.CLOSE | SWT.RESIZE);
        this.establecimientosExistentes = establecimientosExistentes;
        this.editando = editando;
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 480 by 260 pixels before the user resizes it.
        return new Point(480, 253);
    }

    @Override
    public void setModeloDatos(Establecimiento modeloDatos) {
        this.modeloDatos = modeloDatos;
        // The model's owner is cast to Iva, so any other owner type throws ClassCastException
        // here; periodo must be set before initDataBindings observes it.
        this.periodo = ((Iva) modeloDatos.getPropietario()).periodo;

    }

    @Override
    public void procesarModeloDatos() {

        /*
         * NOTA: Se implementa la "validacion final" del modelo de datos, que rechaza un establecimiento
         * ya registrado.
         */
        this.listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, this) {
            // The listener is built over modeloDatos and this view, and this override adds the
            // duplicate-code rule to its final validation.
            @Override
            public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
                // Para caso de edicion no se valida la duplicidad del establecimiento.
                if (!editando) {
                    // Codes are compared with equals, so with "001" already in the list and "001"
                    // typed, validation fails with the message, and break keeps it to a single
                    // failure.
                    for (Establecimiento e : establecimientosExistentes) {
                        if (e.getEstablecimiento().equals(DialogoEstablecimiento.this.modeloDatos.getEstablecimiento())) {
                            resultado.fallarValidacion("El Establecimiento ya se encuentra registrado");
                            break;
                        }
                    }
                }
            }
        };
        /*
         * NOTA: Es importante notar que, antes de finalizar la "vida" de la vista, el listener debe ser
         *       desconectado.
         */
        this.modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
    }

    @Override
    public boolean close() {
        // Permite desconectar el listener.
        modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
        // The listener is removed first, and super.close decides whether the dialog actually
        // closes.
        return super.close();
    }

    /**
     * @wbp.parser.entryPoint
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        setMessage("Ingrese la informaci\u00f3n del establecimiento");
        setTitle("Establecimiento");
        // The title and message are set before the base area is created, which the returned area
        // is then built into.
        Composite area = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(area, SWT.NONE);
        // Two columns, so each label sits to the left of its text field.
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label lblEstablecimiento = new Label(container, SWT.NONE);
        lblEstablecimiento.setText("C\u00f3digo del establecimiento \n(conforme inscripci\u00f3n en el RUC)");

        txtEstablecimiento = new Text(container, SWT.BORDER);
        txtEstablecimiento.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusGained(FocusEvent e) {
        		// Selecting all on focus lets typing replace the current value instead of
        		// appending to it.
        		txtEstablecimiento.selectAll();
        	}
        });
        // The code is capped at three characters, for example "001".
        txtEstablecimiento.setTextLimit(3);
        GridData gd_txtEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtEstablecimiento.widthHint = 100;
        txtEstablecimiento.setLayoutData(gd_txtEstablecimiento);

        Label lblTotalVentas = new Label(container, SWT.NONE);
        lblTotalVentas.setText("Total ventas por establecimiento");

        txtTotalVentas = new Text(container, SWT.BORDER);
        txtTotalVentas.addFocusListener(new FocusAdapter() {
        	@Override
        	public void focusGained(FocusEvent e) {
        		txtTotalVentas.selectAll();
        	}
        });
        // Totals are capped at 15 characters of text; conversion to the model's type happens in
        // the binding.
        txtTotalVentas.setTextLimit(15);
        GridData gd_txtTotalVentas = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtTotalVentas.widthHint = 100;
        txtTotalVentas.setLayoutData(gd_txtTotalVentas);

        lblCompensaciones = new Label(container, SWT.NONE);
        // Right alignment keeps this two-line label close to its field.
        lblCompensaciones.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblCompensaciones.setText("IVA Compensado en el establecimiento por ventas \nLey de Solidaridad-Zonas Afectadas");

        textTotalCompensado = new Text(container, SWT.BORDER);
        textTotalCompensado.setTextLimit(15);
        GridData gd_textTotalCompensado = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_textTotalCompensado.widthHint = 100;
        textTotalCompensado.setLayoutData(gd_textTotalCompensado);

        // Bindings need the text widgets to exist, so they are created only after every control
        // above.
        m_bindingContext = initDataBindings();
        // The validation listener is attached only after the bindings have been set up.
        procesarModeloDatos();
        return area;
    }

    protected DataBindingContext initDataBindings() {
        // With null update strategies, every binding below uses default conversion in both
        // directions and first copies the model value into the widget.
        DataBindingContext bindingContext = new DataBindingContext();
        // SWT.Modify pushes each keystroke to the model's "establecimiento" property, not only on
        // focus loss.
        IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtEstablecimiento);
        IObservableValue establecimientoModeloDatosObserveValue = BeanProperties.value("establecimiento")
                .observe(modeloDatos);
        bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget,
                establecimientoModeloDatosObserveValue, null, null);
        IObservableValue observeTextTxtTotalVentasObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtTotalVentas);
        // The default converters turn the typed text into the type of "totalVentas"; text that
        // fails to convert is not written to the model.
        IObservableValue totalVentasModeloDatosObserveValue = BeanProperties.value("totalVentas").observe(modeloDatos);
        bindingContext.bindValue(
                observeTextTxtTotalVentasObserveWidget, totalVentasModeloDatosObserveValue, null, null);
        // Same two-way binding as above, written with the older SWTObservables and
        // BeansObservables factory methods.
        IObservableValue textTotalCompensadoObserveTextObserveWidget = SWTObservables.observeText(
                textTotalCompensado, SWT.Modify);
        IObservableValue modeloDatosTotalCompensadoObserveValue = BeansObservables.observeValue(
                modeloDatos, "totalCompensado");
        bindingContext.bindValue(
                textTotalCompensadoObserveTextObserveWidget, modeloDatosTotalCompensadoObserveValue, null, null);
        // La visibilidad de la compensacion depende del periodo del anexo.
        IObservableValue lblCompensacionesObserveVisibleObserveWidget = SWTObservables
                .observeVisible(lblCompensaciones);
        // PojoObservables observes periodo without a property change listener, so visibility
        // follows the value read when binding, not later changes to the period.
        IObservableValue periodoAnexoEnPeriodoDesdeJunio2016ObserveValue = PojoObservables.observeValue(
                periodo, "anexoEnPeriodoDesdeJunio2016");
        // The compensation label is visible only while the period property is true.
        bindingContext.bindValue(
                lblCompensacionesObserveVisibleObserveWidget, periodoAnexoEnPeriodoDesdeJunio2016ObserveValue,
                null, null);
        IObservableValue textTotalCompensadoObserveVisibleObserveWidget = SWTObservables
                .observeVisible(textTotalCompensado);
        // The same period observable also drives the text field, so the label and field appear and
        // disappear together.
        bindingContext.bindValue(
                textTotalCompensadoObserveVisibleObserveWidget, periodoAnexoEnPeriodoDesdeJunio2016ObserveValue, null,
                null);
        // The context is kept in m_bindingContext by createDialogArea.
        return bindingContext;
    }
}
