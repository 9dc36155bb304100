/*
 * Shows a resizable dialog for entering or editing one reimbursement voucher (Reembolso) that
 * belongs to a selected purchase. JFace data binding keeps the voucher model and the text fields
 * in sync. The caller must run inicializarModeloValores and setModeloDatos before the dialog area
 * is built, because createDialogArea reads both the combo choices and the model. createDialogArea
 * builds the widgets, binds them, then calls procesarModeloDatos, which selects the stored combo
 * entries and registers a validation listener that rejects duplicate vouchers. okPressed can also
 * reject the voucher when the signed sum of reimbursed tax bases would exceed the bases of the
 * purchase, and close detaches the validation listener.
 */
package ec.gob.sri.dimm.ats.ui.dialogos.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.catalogos.ComprobantesReembolso;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCompReembolso;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Reembolso;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ValoresComprobanteReembolso;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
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
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Edits modeloDatos in place: the bindings, the combo and date listeners, and the key listeners
 * all write straight into it, so the caller sees every change without a separate copy-back step.
 */
public class DialogoReembolso extends DialogoBase implements VistaModelo<Reembolso>, VistaValoresPropios {
	/**
	 * Holds the bindings made in initDataBindings for the life of the dialog.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Supplies the identification-type and voucher-type lists shown in the two combos;
	 * initDataBindings observes its lists, so it must exist before the dialog area is built.
	 */
	private ModeloValoresCompReembolso modeloValores;

	/**
	 * Created in procesarModeloDatos and attached to the voucher, its provider and its values
	 * object, so a change to any of the three reruns validation.
	 */
	private ListenerValidacionModeloDialogo listenerValidacionModelo;

	/**
	 * Must be set through setModeloDatos before createDialogArea, which reads its date and binds
	 * its properties.
	 */
	private Reembolso modeloDatos;
	private Text txtIvaCero;
	private Text txtIvaNoCero;
	private Text txtMontoIva;
	/**
	 * The SWT combo wrapped by cvTipoComprobante; it is kept only to set its layout.
	 */
	private Combo combo;
	private ComboViewer cvTipoComprobante;
	private Text txtICE;
	private Text txtIdProveedor;
	private Text txtEstablecimiento;
	private Text txtPuntoEmision;
	private Text txtNumSerie;
	private Text txtAutorizacion;
	private ComboViewer cvIdProveedor;
	private Text txtNoIva;

	/**
	 * Stays true until procesarModeloDatos finishes, so the provider-type listener ignores the
	 * selection made while the stored values are loaded.
	 */
	private boolean datosNoCargados = true;

	/**
	 * Vouchers already recorded, used by the duplicate check in the validation listener.
	 */
	private List<Reembolso> reembolsosExistentes;

    private boolean editando;

    /**
     * Starts as an empty voucher; when editing, setModeloDatos copies into it the identifying
     * fields of the voucher as it was first loaded, so the validation listener can tell whether
     * those fields changed.
     */
    private Reembolso reembolsoActual;

    private Text txtBaseExcenta;

    /**
     * Signed sum of bases of the reimbursements already counted for the purchase. The validation
     * adds the current voucher to it and, when editing, takes away the edited voucher's original
     * amount, so in that case it is treated as already including that voucher.
     */
    private final BigDecimal valorAcumuladoReembolsos;

    /**
     * Signed base sum of the edited voucher, captured once in setModeloDatos before any field
     * changes.
     */
    private BigDecimal sumaBasesImponiblesReembolsoEditado;

    /**
     * Decides in okPressed whether the base-sum limit is enforced at all.
     */
    private final Periodo periodo;

	public DialogoReembolso(IWorkbenchPartSite site, List<Reembolso> reembolsosExistentes, BigDecimal valorAcumuladoReembolsos, Periodo periodo, boolean editando) {
		super(site);
		// A blank voucher here means that when adding, the validation listener's inequality check
		// almost always passes and the duplicate lookup runs.
		this.reembolsoActual = new Reembolso();
		this.valorAcumuladoReembolsos = valorAcumuladoReembolsos;
		this.periodo = periodo;

		// Makes the dialog closable and resizable.
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
		this.reembolsosExistentes = reembolsosExistentes;
		this.editando = editando;
	}


	@Override
	public void inicializarModeloValores() {
		// Creates and fills the source of the combo lists; this must happen before
		// initDataBindings observes its properties.
		modeloValores = new ModeloValoresCompReembolso();
		modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(Reembolso modeloDatos) {
		this.modeloDatos = modeloDatos;
		if (editando) {
			// The four bases are summed and the sign is applied from the voucher type, for example
			// 40 + 10 + 0 + 0 gives 50, or -50 for a type found in
			// codigosComprobantesReembolsoResta; the type is read from modeloDatos, which was
			// assigned just above.
			sumaBasesImponiblesReembolsoEditado = calcularAcumuladoDeReembolsosPorTipoDeComprobante(Util.sumarValores(modeloDatos.getValoresComprobanteReembolso().getBaseIvaCero(),
					modeloDatos.getValoresComprobanteReembolso().getBaseNoIvaReemb(), modeloDatos.getValoresComprobanteReembolso().getBaseIvaNoCeroReembolso(),
					modeloDatos.getValoresComprobanteReembolso().getBaseImponibleExcentaIva()));
			// Copies the same seven identifying fields that the validation listener copies into
			// its temporary voucher, so the two snapshots can be compared field for field through
			// equals.
			reembolsoActual.setEstablecimiento(modeloDatos.getEstablecimiento());
			reembolsoActual.setNumAutorizacion(modeloDatos.getNumAutorizacion());
			reembolsoActual.setPuntoEmision(modeloDatos.getPuntoEmision());
			reembolsoActual.setSecuencial(modeloDatos.getSecuencial());
			reembolsoActual.getProveedor().setTipoIdentificacion(modeloDatos.getProveedor().getTipoIdentificacion());
			reembolsoActual.getProveedor().setIdentificacion(modeloDatos.getProveedor().getIdentificacion());
			reembolsoActual.setTipoComprobanteReembolso(modeloDatos.getTipoComprobanteReembolso());

		}

	}

    @Override
    public boolean close() {
        modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
        modeloDatos.getProveedor().removePropertyChangeListener(listenerValidacionModelo);
        modeloDatos.getValoresComprobanteReembolso().removePropertyChangeListener(listenerValidacionModelo);
        return super.close();
    }

    /**
     * Loads the stored provider type and voucher type into the combos and then starts validation;
     * createDialogArea calls it after the bindings exist, because the viewers have no input before
     * that.
     */
    public void procesarModeloDatos() {
        String codigoIdentificacion = modeloDatos.getProveedor().getTipoIdentificacion();
        // Finds the combo entry whose code matches the stored provider type, then selects it in
        // the viewer.
        ElementoNombreValor<String> tipoIdentificacion = modeloValores.obtenerTipoIdentificacion(codigoIdentificacion);
        AyudanteViewer.seleccionarElemento(cvIdProveedor, tipoIdentificacion);

        // Fills the voucher-type list only on the first load, and only when the provider type is
        // known, because that list depends on it; the refresh is needed because the viewer
        // observes the list as a plain property with no change events.
        if (datosNoCargados && codigoIdentificacion != null) {
            modeloValores.cargarTiposDeComprobantes(codigoIdentificacion);
            cvTipoComprobante.refresh();
        }

        // Selects the stored voucher type, which can only be found after the list was loaded
        // above.
        String codigoTipoComprobante = modeloDatos.getTipoComprobanteReembolso();
        ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(codigoTipoComprobante);
        AyudanteViewer.seleccionarElemento(cvTipoComprobante, tipoComprobante);


        // Runs validation whenever the voucher changes; ejecutarValidacionFinal adds the duplicate
        // rule on top of the checks done by the base listener.
        listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, this) {

            @Override
            public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
            	//si el reembolso se edito
            	if(!DialogoReembolso.this.modeloDatos.equals(reembolsoActual))
            	{
            		// Builds a voucher with only the identifying fields, so
            		// reembolsosExistentes.contains compares it through Reembolso.equals against
            		// each recorded voucher.
            		Reembolso reembolsoTemporal = new Reembolso();
            		reembolsoTemporal.setEstablecimiento(DialogoReembolso.this.modeloDatos.getEstablecimiento());
            		reembolsoTemporal.setNumAutorizacion(DialogoReembolso.this.modeloDatos.getNumAutorizacion());
            		reembolsoTemporal.setPuntoEmision(DialogoReembolso.this.modeloDatos.getPuntoEmision());
            		reembolsoTemporal.setSecuencial(DialogoReembolso.this.modeloDatos.getSecuencial());
            		reembolsoTemporal.getProveedor().setTipoIdentificacion(DialogoReembolso.this.modeloDatos.getProveedor().getTipoIdentificacion());
            		reembolsoTemporal.getProveedor().setIdentificacion(DialogoReembolso.this.modeloDatos.getProveedor().getIdentificacion());
            		reembolsoTemporal.setTipoComprobanteReembolso(DialogoReembolso.this.modeloDatos.getTipoComprobanteReembolso());
            		//si los reembolsos existentes ya contienen el reembolso temporal no permitimos guardar
            		if(reembolsosExistentes.contains(reembolsoTemporal))
            		{
            			// Marks the result as failed with a message, which rejects the entry while
            			// it duplicates a recorded voucher.
            			resultado.fallarValidacion("El Reembolso ya se encuentra registrado");
            		}
            	}
            }
        };
        // All three objects need the listener because the bindings write to the voucher, its
        // proveedor and its valoresComprobanteReembolso separately.
        modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
        modeloDatos.getProveedor().addPropertyChangeListener(listenerValidacionModelo);
        modeloDatos.getValoresComprobanteReembolso().addPropertyChangeListener(listenerValidacionModelo);

        // Cleared last, so the programmatic selections above do not trigger the provider-type
        // listener that resets the voucher type.
        datosNoCargados = false;
    }

	@Override
	protected void okPressed() {
		// For periods where isPeriodoDeAnexoDesdeMarzo2015 is false, the dialog closes without the
		// base-sum check.
		if(periodo.isPeriodoDeAnexoDesdeMarzo2015())
		{
			if (validarSumaDeBasesImponiblesConElComprobante()) {
				super.okPressed();
			} else {
				// Keeps the dialog open and shows the purchase's base sum in the message; that sum
				// is recalculated here, separately from the check.
				setErrorMessage(String.format("La sumatoria Total de bases Imponibles Reembolsos no puede exceder la sumatoria de bases del comprobante %s asociado al reembolso", calcularSumaBasesComprobante()));
			}
		}
		else
		{
			super.okPressed();
		}
	}

	/**
	 * Returns true when the purchase's bases cover all reimbursements counted so far plus this
	 * voucher. Example: purchase bases 100, accumulated 60, this voucher 30 of a normal type gives
	 * 90, so it passes; when editing a voucher originally worth 30 and now worth 50, the total is
	 * 60 + 50 - 30 = 80, which also passes.
	 */
	private boolean validarSumaDeBasesImponiblesConElComprobante() {
		//calculamos la sumatoria de bases del comprobante asociado
		BigDecimal sumaBasesImponiblesComprobante = calcularSumaBasesComprobante();
		ValoresComprobanteReembolso valoresComprobanteReembolso = modeloDatos.getValoresComprobanteReembolso();
		// Adds the same four bases that setModeloDatos uses, so the edited voucher's old and new
		// sums are comparable.
		BigDecimal sumaBasesImponiblesReembolsoActual = Util.sumarValores(valoresComprobanteReembolso.getBaseIvaCero(), valoresComprobanteReembolso.getBaseIvaNoCeroReembolso(), valoresComprobanteReembolso.getBaseNoIvaReemb(),
				valoresComprobanteReembolso.getBaseImponibleExcentaIva());
		// The current voucher's sum is signed by its present type, so a voucher type in the
		// subtracting set lowers the total instead of raising it.
		BigDecimal totalAcumuladoReembolsos = valorAcumuladoReembolsos.add(calcularAcumuladoDeReembolsosPorTipoDeComprobante(sumaBasesImponiblesReembolsoActual));
		if(editando)
		{
			// Takes away the amount the edited voucher already had, so it is not counted twice.
			totalAcumuladoReembolsos = totalAcumuladoReembolsos.subtract(sumaBasesImponiblesReembolsoEditado);
		}
		// Equality is allowed: the reimbursements may match the purchase's bases exactly.
		return sumaBasesImponiblesComprobante.compareTo(totalAcumuladoReembolsos) >= 0;
	}

	/**
	 * Recalculates the purchase's base sum before reading it, so the value reflects the purchase's
	 * current amounts and not a stale total.
	 */
	private BigDecimal calcularSumaBasesComprobante() {
		modeloDatos.getCompraSeleccionada().getValoresComprovanteVenta().calcularSumaBasesImponibles();
    	return modeloDatos.getCompraSeleccionada().getValoresComprovanteVenta().getSumaBasesImponibles();
	}

	/**
	 * Gives back the sum with its sign flipped when the voucher's current type is a key of
	 * codigosComprobantesReembolsoResta, and unchanged otherwise. For example, 25 becomes -25 for
	 * such a type.
	 */
	private BigDecimal calcularAcumuladoDeReembolsosPorTipoDeComprobante(BigDecimal sumaBasesImponiblesReembolsoActual) {
		if(ComprobantesReembolso.codigosComprobantesReembolsoResta.containsKey(modeloDatos.getTipoComprobanteReembolso()))
		{
			sumaBasesImponiblesReembolsoActual = sumaBasesImponiblesReembolsoActual.negate();
		}
		return sumaBasesImponiblesReembolsoActual;
	}

	/**
	 * Create contents of the dialog.
	 *
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// The title and message go on the title area before the superclass builds the area.
		setMessage("Ingrese la información del comprobante de reembolso");
		setTitle("Comprobante de Reembolso");

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Two columns: a label on the left and its input on the right, with nested composites
		// spanning where more fields share a row.
		container.setLayout(new GridLayout(2, false));

		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblNewLabel_1 = new Label(container, SWT.NONE);
		lblNewLabel_1.setText("Tipo Id. Proveedor");

		// Read-only, so only listed provider types can be chosen.
		cvIdProveedor = new ComboViewer(container, SWT.READ_ONLY);
		cvIdProveedor.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent evento) {
				// Ignores the selection made while procesarModeloDatos loads stored values;
				// otherwise loading would clear the stored voucher type.
				if (datosNoCargados) {
					return;
				}
				ElementoNombreValor<String> tipoIdentificacion = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);
				if (tipoIdentificacion != null) {
					// Clears the voucher type, because the list of valid types depends on the
					// provider type and is reloaded for the new one below.
					modeloDatos.setTipoComprobanteReembolso(null);
					modeloDatos.getProveedor().setTipoIdentificacion(tipoIdentificacion.getValor());
					modeloDatos.getProveedor().setDescripcionTipoIdentificacion(tipoIdentificacion.getNombre());
					modeloValores.cargarTiposDeComprobantes(modeloDatos.getProveedor().getTipoIdentificacion());
					// Clears the voucher-type selection and refreshes, because the reloaded list
					// is observed without change events.
					AyudanteViewer.seleccionarElemento(cvTipoComprobante, null);
					cvTipoComprobante.refresh();
				}
			}
		});
		Combo combo_1 = cvIdProveedor.getCombo();
		GridData gd_combo_1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_combo_1.widthHint = 125;
		combo_1.setLayoutData(gd_combo_1);

		Label lblIdentificacionProveedor = new Label(container, SWT.NONE);
		GridData gd_lblIdentificacionProveedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblIdentificacionProveedor.widthHint = 130;
		lblIdentificacionProveedor.setLayoutData(gd_lblIdentificacionProveedor);
		lblIdentificacionProveedor.setText("Identificacion Proveedor");

		txtIdProveedor = new Text(container, SWT.BORDER);
		// Caps input length; the other text fields below have caps of their own.
		txtIdProveedor.setTextLimit(13);
		GridData gd_txtIdProveedor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtIdProveedor.widthHint = 100;
		txtIdProveedor.setLayoutData(gd_txtIdProveedor);

		Label lblTipoDeComprobante = new Label(container, SWT.NONE);
		GridData gd_lblTipoDeComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoDeComprobante.widthHint = 125;
		lblTipoDeComprobante.setLayoutData(gd_lblTipoDeComprobante);

		lblTipoDeComprobante.setText("Tipo de Comprobante");

		cvTipoComprobante = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoComprobante.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoComprobante = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				// A cleared selection gives null and leaves the model alone; after a provider-type
				// change the type has already been set to null.
				if (tipoComprobante != null) {
					modeloDatos.setTipoComprobanteReembolso(tipoComprobante.getValor());
					modeloDatos.setDescripcionTipoComprobanteReembolso(tipoComprobante.getNombre());
				}
			}
		});
		combo = cvTipoComprobante.getCombo();

		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 200;
		combo.setLayoutData(gd_combo);

		// An empty label fills the left column, so the three series fields sit under the
		// voucher-type combo.
		Label label_10 = new Label(container, SWT.NONE);

		Composite composite_1 = new Composite(container, SWT.NONE);
		// Three columns, with headings in the first row and the three fields below them; zero
		// margins line the fields up with the controls in the outer grid.
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginWidth = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);

		Label label = new Label(composite_1, SWT.NONE);
		label.setText("Establecimiento");

		Label label_1 = new Label(composite_1, SWT.NONE);
		label_1.setText("Punto de Emisión");

		Label lblSecuencial = new Label(composite_1, SWT.NONE);
		lblSecuencial.setText("Secuencial");

		txtEstablecimiento = new Text(composite_1, SWT.BORDER);
		// Selecting everything on focus lets typing replace the whole value; the same handler is
		// used on the other input fields.
		txtEstablecimiento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtEstablecimiento.selectAll();
			}
		});
		txtEstablecimiento.setTextLimit(3);
		txtEstablecimiento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		txtPuntoEmision = new Text(composite_1, SWT.BORDER);
		txtPuntoEmision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPuntoEmision.selectAll();
			}
		});
		txtPuntoEmision.setTextLimit(3);
		txtPuntoEmision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		txtNumSerie = new Text(composite_1, SWT.BORDER);
		txtNumSerie.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumSerie.selectAll();
			}
		});
		txtNumSerie.setTextLimit(9);
		GridData gd_txtNumSerie = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtNumSerie.widthHint = 100;
		txtNumSerie.setLayoutData(gd_txtNumSerie);

		Label label_3 = new Label(container, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 130;
		label_3.setLayoutData(gd_label_3);
		label_3.setText("N° Autorización");

		txtAutorizacion = new Text(container, SWT.BORDER);
		txtAutorizacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtAutorizacion.selectAll();
			}
		});
		txtAutorizacion.setTextLimit(49);
		GridData gd_txtAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtAutorizacion.widthHint = 150;
		txtAutorizacion.setLayoutData(gd_txtAutorizacion);

		Label lblFechaEmisin = new Label(container, SWT.NONE);
		lblFechaEmisin.setText("Fecha Emisión");

        // The date control is not part of initDataBindings; it is set from the model here and
        // written back by its selection listener, so modeloDatos must already be set.
        final CDateTime dtFechaEmision = new CDateTime(container, 32771);
        dtFechaEmision.setPattern("dd/MM/yyyy");
        dtFechaEmision.setNullText("seleccione la fecha");
        GridData gd_dtFechaEmision = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_dtFechaEmision.widthHint = 125;
        dtFechaEmision.setLayoutData(gd_dtFechaEmision);
        dtFechaEmision.setSelection(modeloDatos.getFechaEmision());

        dtFechaEmision.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Copies each date the user picks into the model, which also fires the validation
                // listener through the voucher.
                modeloDatos.setFechaEmision(dtFechaEmision.getSelection());
            }
        });

		Label lblBasesImponibles = new Label(container, SWT.NONE);
		GridData gd_lblBasesImponibles = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblBasesImponibles.verticalIndent = 10;
		lblBasesImponibles.setLayoutData(gd_lblBasesImponibles);
		// Bold heading; SWTResourceManager supplies the derived font.
		lblBasesImponibles.setFont(SWTResourceManager.getBoldFont(lblBasesImponibles.getFont()));
		lblBasesImponibles.setText("Bases Imponibles");

		// Fills the right column, so the amounts composite starts on a new row.
		Label label_9 = new Label(container, SWT.NONE);

		Composite composite = new Composite(container, SWT.NONE);
		// Four columns hold two label and field pairs per row; the composite spans both outer
		// columns.
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		Label lblTarifaIva = new Label(composite, SWT.NONE);
		lblTarifaIva.setText("Tarifa IVA 0%");

		txtIvaCero = new Text(composite, SWT.BORDER);
		txtIvaCero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIvaCero.selectAll();

			}
		});
		txtIvaCero.setTextLimit(15);
		GridData gd_txtIvaCero = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gd_txtIvaCero.widthHint = 100;
		txtIvaCero.setLayoutData(gd_txtIvaCero);
		txtIvaCero.setBounds(0, 0, 76, 21);

		// Two empty cells complete the first row, so the next pair starts a new row.
		Label label_6 = new Label(composite, SWT.NONE);

		Label label_12 = new Label(composite, SWT.NONE);

		Label lblTarifaIvaDiferente = new Label(composite, SWT.NONE);
		GridData gd_lblTarifaIvaDiferente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTarifaIvaDiferente.widthHint = 125;
		lblTarifaIvaDiferente.setLayoutData(gd_lblTarifaIvaDiferente);
		lblTarifaIvaDiferente.setText("Tarifa IVA diferente 0%");

		txtIvaNoCero = new Text(composite, SWT.BORDER);
		// Typing in the non-zero-rate base clears modificaIva, and typing in the IVA amount sets
		// it, so the flag tells the values object which of the two fields the user last edited.
		txtIvaNoCero.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				modeloDatos.getValoresComprobanteReembolso().setModificaIva(false);
			}
		});
		txtIvaNoCero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIvaNoCero.selectAll();
			}
		});
		txtIvaNoCero.setTextLimit(15);
		txtIvaNoCero.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

		Label lblMonto = new Label(composite, SWT.NONE);
		lblMonto.setAlignment(SWT.RIGHT);
		GridData gd_lblMonto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblMonto.widthHint = 100;
		lblMonto.setLayoutData(gd_lblMonto);
		lblMonto.setText(" Monto de IVA");

		txtMontoIva = new Text(composite, SWT.BORDER);
		txtMontoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtMontoIva.selectAll();
			}
		});
		txtMontoIva.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				modeloDatos.getValoresComprobanteReembolso().setModificaIva(true);
			}
		});
		txtMontoIva.setTextLimit(15);
		GridData gd_txtMontoIva = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_txtMontoIva.widthHint = 100;
		txtMontoIva.setLayoutData(gd_txtMontoIva);

		Label lblTarifaNoIva = new Label(composite, SWT.NONE);
		GridData gd_lblTarifaNoIva = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTarifaNoIva.widthHint = 130;
		lblTarifaNoIva.setLayoutData(gd_lblTarifaNoIva);
		lblTarifaNoIva.setText("Tarifa No Objeto de IVA");

		txtNoIva = new Text(composite, SWT.BORDER);
		txtNoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNoIva.selectAll();
			}
		});
		txtNoIva.setTextLimit(15);
		GridData gd_txtNoIva = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtNoIva.widthHint = 100;
		txtNoIva.setLayoutData(gd_txtNoIva);

		Label lblMontoDeIce = new Label(composite, SWT.NONE);
		lblMontoDeIce.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMontoDeIce.setText(" Monto de ICE");

		txtICE = new Text(composite, SWT.BORDER);
		txtICE.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtICE.selectAll();
			}
		});
		txtICE.setTextLimit(15);
		txtICE.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblBaseExcentaDe = new Label(composite, SWT.NONE);
		lblBaseExcentaDe.setText("Base Exenta de IVA");

		txtBaseExcenta = new Text(composite, SWT.BORDER);
		txtBaseExcenta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Two empty cells fill the rest of the last row of the four-column grid.
		Label label_13 = new Label(composite, SWT.NONE);

		Label label_11 = new Label(composite, SWT.NONE);

		// The bindings need every widget created first, and procesarModeloDatos needs the viewers
		// to have input, so the order of these two calls matters.
		m_bindingContext = initDataBindings();

		procesarModeloDatos();

		return area;
	}


	@Override
	protected Point getInitialSize() {
		return new Point(660, 520);
	}


	@SuppressWarnings("unchecked")
    protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Each combo entry shows its etiqueta property, observed for the elements the content
		// provider knows.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvIdProveedor.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvIdProveedor.setContentProvider(listContentProvider);
		// The provider-type list is observed as a plain property, so later changes to it need a
		// viewer refresh.
		IObservableList tiposIdentificacionModeloValoresObserveList = PojoProperties.list("tiposIdentificacion").observe(modeloValores);
		cvIdProveedor.setInput(tiposIdentificacionModeloValoresObserveList);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap observeMap_1 = PojoObservables.observeMap(listContentProvider_1.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMap_1));
		cvTipoComprobante.setContentProvider(listContentProvider_1);
		IObservableList tiposDeComprobantesModeloValoresObserveList = PojoProperties.list("tiposDeComprobantes").observe(modeloValores);
		cvTipoComprobante.setInput(tiposDeComprobantesModeloValoresObserveList);
		IObservableValue observeTextTxtIdProveedorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIdProveedor);
		// The nested path makes the binding write into the voucher's provider; the validation
		// listener also listens on that object.
		IObservableValue proveedoridentificacionModeloDatosObserveValue = BeanProperties.value("proveedor.identificacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIdProveedorObserveWidget, proveedoridentificacionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstablecimiento);
		IObservableValue establecimientoModeloDatosObserveValue = BeanProperties.value("establecimiento").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, establecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPuntoEmision);
		IObservableValue puntoEmisionModeloDatosObserveValue = BeanProperties.value("puntoEmision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget, puntoEmisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumSerie);
		IObservableValue secuencialModeloDatosObserveValue = BeanProperties.value("secuencial").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumSerieObserveWidget, secuencialModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAutorizacion);
		IObservableValue numAutorizacionModeloDatosObserveValue = BeanProperties.value("numAutorizacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtAutorizacionObserveWidget, numAutorizacionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtIvaCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIvaCero);
		IObservableValue valoresComprobanteReembolsobaseIvaCeroModeloDatosObserveValue = BeanProperties.value("valoresComprobanteReembolso.baseIvaCero").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIvaCeroObserveWidget, valoresComprobanteReembolsobaseIvaCeroModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtIvaNoCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIvaNoCero);
		// Binds the non-zero-rate base; together with the IVA amount below, it is the pair whose
		// last edit the key listeners record.
		IObservableValue valoresComprobanteReembolsobaseIvaNoCeroModeloDatosObserveValue = BeanProperties.value("valoresComprobanteReembolso.baseIvaNoCeroReembolso").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIvaNoCeroObserveWidget, valoresComprobanteReembolsobaseIvaNoCeroModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoIva);
		IObservableValue valoresComprobanteReembolsomontoIvaModeloDatosObserveValue = BeanProperties.value("valoresComprobanteReembolso.montoIvaReembolso").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoIvaObserveWidget, valoresComprobanteReembolsomontoIvaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtICEObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtICE);
		IObservableValue valoresComprobanteReembolsomontoIceModeloDatosObserveValue = BeanProperties.value("valoresComprobanteReembolso.montoIce").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtICEObserveWidget, valoresComprobanteReembolsomontoIceModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNoIva);
		IObservableValue valoresComprobanteReembolsobaseNoIvaReembModeloDatosObserveValue = BeanProperties.value("valoresComprobanteReembolso.baseNoIvaReemb").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNoIvaObserveWidget, valoresComprobanteReembolsobaseNoIvaReembModeloDatosObserveValue, null, null);
		// The static-factory form, equivalent to the WidgetProperties and BeanProperties calls
		// used for the other fields.
		IObservableValue txtBaseExcentaObserveTextObserveWidget = SWTObservables.observeText(txtBaseExcenta, SWT.Modify);
		IObservableValue modeloDatosValoresComprobanteReembolsobaseImponibleExcentaIvaObserveValue = BeansObservables.observeValue(modeloDatos, "valoresComprobanteReembolso.baseImponibleExcentaIva");
		bindingContext.bindValue(txtBaseExcentaObserveTextObserveWidget, modeloDatosValoresComprobanteReembolsobaseImponibleExcentaIvaObserveValue, null, null);
		return bindingContext;
	}
}
