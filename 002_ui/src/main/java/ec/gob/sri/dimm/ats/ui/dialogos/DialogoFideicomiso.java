/*
 * A dialog for entering or editing one trust or fund record. setModeloDatos must run first. Then
 * inicializarModeloValores loads the trust types for the owner's period, and createDialogArea
 * builds the widgets, binds them and calls procesarModeloDatos. The RUC and amount fields write
 * straight into the bean. The type combo updates the bean through a selection listener. A
 * validation listener on the bean rejects a RUC and type pair that is already in the list of
 * existing records, and close unregisters that listener.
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
import ec.gob.sri.dimm.ats.modelo.obj.asistente.fideicomiso.valores.ModeloValoresFideicomisos;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;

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
 * Controlador del dialogo para Fideicomisos.
 * 
 */
public class DialogoFideicomiso extends DialogoBase implements
		VistaModelo<Fideicomiso>, VistaValoresPropios {

	private DataBindingContext m_bindingContext;

	/**
	 * The bean being edited, changed in place as the user types or picks a type.
	 */
	private Fideicomiso modeloDatos;

	private ModeloValoresFideicomisos modeloValores;

	/**
	 * Created in procesarModeloDatos and removed from the bean in close.
	 */
	private ListenerValidacionModeloDialogo listenerValidacionModelo;

	private Text txtRucFideicomiso;
	private Text txtMonto;
	private ComboViewer cvTipoFideicomiso;

	/**
	 * Records already entered, searched with contains to detect duplicates.
	 */
	private List<Fideicomiso> fideicomisosExistentes;

	private boolean editando;
	
	/**
	 * In edit mode this holds only the original RUC and type. When creating a record it stays a
	 * blank Fideicomiso.
	 */
	private Fideicomiso fidActual = new Fideicomiso();

	/**
	 * Create the dialog.
	 */
	public DialogoFideicomiso(IWorkbenchPartSite site,
			List<Fideicomiso> fideicomisosExistentes, boolean editando) {
		super(site);
		this.fideicomisosExistentes = fideicomisosExistentes;
		this.editando = editando;
	}

	@Override
	public void inicializarModeloValores() {
		// Reads modeloDatos, so setModeloDatos must already have run. The owner is cast to Iva,
		// and its periodo selects which trust types are loaded.
		modeloValores = new ModeloValoresFideicomisos();
		modeloValores.inicializar();
		modeloValores.cargarTiposFideicomiso(((Iva) modeloDatos
				.getPropietario()).periodo);
	}

	@Override
	public void setModeloDatos(Fideicomiso modeloDatos) {
		this.modeloDatos = modeloDatos;
		//guarda los datos originales para validar cuando se modifica en modo edicion
		if(this.editando){
			this.fidActual.setRucFideicomiso(modeloDatos.getRucFideicomiso());
			this.fidActual.setTipoFideicomiso(modeloDatos.getTipoFideicomiso());
		}
	}

	@Override
	public boolean close() {
		modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		return super.close();
	}

	@Override
	public void procesarModeloDatos() {
		// Procesar datos de un fideicomiso seleccionado para llenar los
		// controles
		String codigoTipoFideicomiso = modeloDatos.getTipoFideicomiso();
		ElementoNombreValor<String> tipoFideicomiso = modeloValores
				.obtenerTipoFideicomiso(codigoTipoFideicomiso);
		// Maps the stored type code back to its list element so the combo shows the saved type.
		// This needs the content provider and input set by initDataBindings.
		AyudanteViewer.seleccionarElemento(cvTipoFideicomiso, tipoFideicomiso);
		
		// The final validation adds the duplicate rule to the per-field validation that the base
		// listener runs on each property change of the bean.
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(
				modeloDatos, this) {
			@Override
			public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
				// Comparing with the original first means an edited record that still equals its
				// original saved values is not rejected for finding itself in the existing list.
				if (!modeloDatos.equals(fidActual)) 
					if(fideicomisosExistentes.contains(modeloDatos))
						resultado.fallarValidacion("El Fideicomiso ya se encuentra registrado con el mismo RUC y mismo tipo");
			}
		};

		modeloDatos.addPropertyChangeListener(listenerValidacionModelo);

	}

	@Override
	protected Point getInitialSize() {
		return new Point(480, 320);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Ingrese la información del Fondo o Fideicomiso");

		setTitle("Información Fondo o Fideicomiso");

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		{
			Label lblRucDelFideicomiso = new Label(container, SWT.NONE);
			lblRucDelFideicomiso.setText("RUC del Fideicomiso");
		}
		{
			txtRucFideicomiso = new Text(container, SWT.BORDER);
			txtRucFideicomiso.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					txtRucFideicomiso.selectAll();
				}
			});
			txtRucFideicomiso.setTextLimit(13);
			GridData gd_txtRucFideicomiso = new GridData(SWT.LEFT, SWT.CENTER,
					true, false, 1, 1);
			gd_txtRucFideicomiso.widthHint = 120;
			txtRucFideicomiso.setLayoutData(gd_txtRucFideicomiso);
		}
		{
			Label lblTipoDeFideicomisofondo = new Label(container, SWT.NONE);
			GridData gd_lblTipoDeFideicomisofondo = new GridData(SWT.LEFT,
					SWT.CENTER, false, false, 1, 1);
			gd_lblTipoDeFideicomisofondo.widthHint = 150;
			lblTipoDeFideicomisofondo.setLayoutData(gd_lblTipoDeFideicomisofondo);
			lblTipoDeFideicomisofondo.setText("Tipo de Fideicomiso/Fondo");
		}
		{
			cvTipoFideicomiso = new ComboViewer(container, SWT.READ_ONLY);
			cvTipoFideicomiso
					.addSelectionChangedListener(new ISelectionChangedListener() {
						@Override
						public void selectionChanged(SelectionChangedEvent event) {
							// The type combo is not bound. This listener copies both the code and
							// the display name into the bean, and an empty selection leaves the
							// bean unchanged.
							ElementoNombreValor<String> tipoFideicomiso = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
									.obtenerValorSeleccionado(event);
							if (tipoFideicomiso != null) {
								modeloDatos.setTipoFideicomiso(tipoFideicomiso
										.getValor());
								modeloDatos.setDescripcionTipoFideicomiso(tipoFideicomiso
										.getNombre());
							}

						}
					});
			Combo combo = cvTipoFideicomiso.getCombo();
			GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false,
					1, 1);
			gd_combo.widthHint = 150;
			combo.setLayoutData(gd_combo);
		}
		{
			Label lblMontoDelBeneficio = new Label(container, SWT.NONE);
			lblMontoDelBeneficio.setText("Monto del Beneficio Total");
		}
		{
			txtMonto = new Text(container, SWT.BORDER);
			txtMonto.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					txtMonto.selectAll();
				}
			});
			txtMonto.setTextLimit(15);
			GridData gd_txtMonto = new GridData(SWT.LEFT, SWT.CENTER, true,
					false, 1, 1);
			gd_txtMonto.widthHint = 120;
			txtMonto.setLayoutData(gd_txtMonto);
		}
		// Bindings must come before procesarModeloDatos, because selecting the saved type needs
		// the combo's provider and item list.
		m_bindingContext = initDataBindings();

		procesarModeloDatos();

		return area;
	}

	/**
	 * Binds the RUC and amount text fields both ways to the bean, updating on every keystroke. The
	 * combo shows the etiqueta property of each element and lists the tiposFideicomiso loaded in
	 * modeloValores.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue observeTextTxtRucFideicomisoObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtRucFideicomiso);
		IObservableValue rucFideicomisoModeloDatosObserveValue = BeanProperties
				.value("rucFideicomiso").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtRucFideicomisoObserveWidget,
				rucFideicomisoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtMonto);
		IObservableValue montoBeneficioTotalModeloDatosObserveValue = BeanProperties
				.value("montoBeneficioTotal").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoObserveWidget,
				montoBeneficioTotalModeloDatosObserveValue, null, null);
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// The label map tracks only elements the content provider knows, so labels follow the list
		// as it changes.
		IObservableMap observeMap = PojoObservables.observeMap(
				listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvTipoFideicomiso.setLabelProvider(new ObservableMapLabelProvider(
				observeMap));
		cvTipoFideicomiso.setContentProvider(listContentProvider);
		IObservableList tiposFideicomisoModeloValoresObserveList = PojoProperties
				.list("tiposFideicomiso").observe(modeloValores);
		cvTipoFideicomiso.setInput(tiposFideicomisoModeloValoresObserveList);
		return bindingContext;
	}

}
