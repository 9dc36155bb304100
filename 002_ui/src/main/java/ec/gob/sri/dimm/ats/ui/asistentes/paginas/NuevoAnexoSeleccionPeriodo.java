/*
 * Wizard page where the user picks the declaration year and month and answers whether a semiannual
 * microenterprise regime applies. Three read-only combo viewers are filled from the anios, meses
 * and micros lists of a ModeloValoresPeriodo, and their selection listeners write each choice into
 * the DatosDeclaracion held by the InformacionNuevoAnexo model. The year and month listeners share
 * the activarElemento flag, which enables the microenterprise question only for a year of 2020 or
 * later with month "06" or "12". When they turn it off, they force the answer to the second micros
 * entry. inicializarModeloValores must run before createControl, and setModeloDatos before any
 * selection fires, because the listeners and bindings read both models.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.colecciones.ElementoNombre;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteControl;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresPeriodo;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class NuevoAnexoSeleccionPeriodo extends PaginaAsistente implements VistaModelo<InformacionNuevoAnexo>, VistaValoresPropios {
	private DataBindingContext m_bindingContext;
	
	private InformacionNuevoAnexo modeloDatos;
	private ModeloValoresPeriodo modeloValores;
	private ComboViewer cvAnio;
	private ComboViewer cvMes;
	private ComboViewer cvMicro;
	/**
	 * Shared by the year and month listeners and the micro widgets; true only while the
	 * microenterprise question may be answered.
	 */
	private boolean activarElemento;
	private Label lblMicro;
	private Combo cboMicro;

	public NuevoAnexoSeleccionPeriodo() {
		super("NuevoAnexoSeleccionPeriodo", "Periodo de declaración", "Seleccione el año y el mes para continuar.");
	}

	@Override
	public void createControl(Composite parent) {

		// Starts disabled so the micro label and combo are created greyed out until a qualifying
		// year and month are chosen.
		this.activarElemento = false;
		
		Composite cPeriodos = new Composite(parent, SWT.NONE);
		setControl(cPeriodos);
		cPeriodos.setLayout(new GridLayout(1, false));

		//COMBOS PARA EL AÑO Y EL MES
		Composite cPeriodo = new Composite(cPeriodos, SWT.NONE);
		cPeriodo.setLayout(new GridLayout(2, false));

		Label lblAnio = new Label(cPeriodo, SWT.NONE);
		GridData gd_lblAnio = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblAnio.widthHint = 100;
		lblAnio.setLayoutData(gd_lblAnio);
		lblAnio.setText("Año:");

		cvAnio = new ComboViewer(cPeriodo, SWT.READ_ONLY);
		cvAnio.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombre anio = (ElementoNombre) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);				
								
				// A null selection leaves the model's year unchanged and only re-applies the
				// current flag to the widgets.
				if (anio != null) {
					modeloDatos.getDatosInformante().setAnio(anio.getNombre());
					// The year name is parsed as an integer, so a non-numeric name throws
					// NumberFormatException. For example, "2019" disables the question and selects
					// micros entry 1, while "2021" enables it only if the month already stored is
					// "06" or "12".
					if (Integer.parseInt(anio.getNombre())<2020) {
						activarElemento=false;
						// Selecting through the viewer fires the micro listener, so the model's
						// micro value and esMicroEmpresa are reset as well.
						cvMicro.setSelection(new StructuredSelection(cvMicro.getElementAt(1)));
					}else {
						if(modeloDatos.getDatosInformante().getMes() != null && (modeloDatos.getDatosInformante().getMes().equals("06") || modeloDatos.getDatosInformante().getMes().equals("12"))) {
							activarElemento=true;
						}
					}
				}
				
				// The label and combo are always enabled or disabled together.
				AyudanteControl.habilitar(activarElemento, new Control[]{lblMicro, cboMicro});

			}
		});
		Combo cboAnio = cvAnio.getCombo();
		GridData gd_cboAnio = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cboAnio.widthHint = 75;
		cboAnio.setLayoutData(gd_cboAnio);

		Label lblMes = new Label(cPeriodo, SWT.NONE);
		GridData gd_lblMes = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblMes.widthHint = 100;
		lblMes.setLayoutData(gd_lblMes);
		lblMes.setText("Mes:");

		cvMes = new ComboViewer(cPeriodo, SWT.READ_ONLY);
		cvMes.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				@SuppressWarnings("unchecked")
				ElementoNombreValor<String> mes = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);

				if (mes != null) {
					DatosDeclaracion datosInformante = modeloDatos.getDatosInformante();
					// Stores the item's valor, such as "06", not its label. The comparisons
					// against "06" and "12" depend on that form.
					datosInformante.setMes(mes.getValor());
					activarControlesUI(datosInformante);
				}
			}

			// Recomputes the flag from both stored values. Year "2020" with month "12" enables the
			// question; year "2020" with month "07", or no year yet, disables it and falls back to
			// micros entry 1.
			public void activarControlesUI(DatosDeclaracion datosInformante) {					
				if(datosInformante.getAnio() != null && Integer.parseInt(datosInformante.getAnio())>=2020
						&& (datosInformante.getMes().equals("06") || datosInformante.getMes().equals("12"))){
					activarElemento=true;
				}else{
					activarElemento=false;
					cvMicro.setSelection(new StructuredSelection(cvMicro.getElementAt(1)));							
				}					
				
				AyudanteControl.habilitar(activarElemento, new Control[]{lblMicro, cboMicro});
			}
		});

		Combo cboMes = cvMes.getCombo();
		GridData gd_cboMes = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gd_cboMes.widthHint = 75;
		cboMes.setLayoutData(gd_cboMes);

		// COMBO PARA EL REGIMEN MICROEMPRESAS
		Composite cMicro = new Composite(cPeriodos, SWT.NONE);
		cMicro.setLayout(new GridLayout(2, false));

		lblMicro = new Label(cMicro, SWT.WRAP);
		GridData gd_lblMicro = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblMicro.widthHint = 380;
		lblMicro.setLayoutData(gd_lblMicro);
		lblMicro.setText("¿Es Régimen Impositivo Microempresas que desea declarar semestral?");
		lblMicro.setEnabled(activarElemento);

		cvMicro = new ComboViewer(cMicro, SWT.READ_ONLY);
		cvMicro.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombre micro = (ElementoNombre) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				modeloDatos.getDatosInformante().setMicro(micro.getNombre());
				
				boolean esMicroEmpresa = false;
				// The match is exact and case-sensitive, so only "SI" marks a microenterprise and
				// any other name gives false.
				if(micro.getNombre()!=null && "SI".equals(micro.getNombre())){
					esMicroEmpresa=true;
				}
				
				DatosDeclaracion datosInformante = modeloDatos.getDatosInformante();
				datosInformante.setMicro(micro.getNombre());
				datosInformante.setEsMicroEmpresa(esMicroEmpresa);
			}
		});

		cboMicro = cvMicro.getCombo();
		GridData gd_cboMicro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cboMicro.widthHint = 75;
		cboMicro.setLayoutData(gd_cboMicro);
		cboMicro.setEnabled(activarElemento);
		
		// Must run after all three viewers exist, since it sets their providers and input. It must
		// also run before the default selection below, because the combo has no items until its
		// input is set.
		m_bindingContext = initDataBindings();
		
		// opción seleccionada por defecto
		cboMicro.select(1);

	}

	@Override
	public void setModeloDatos(InformacionNuevoAnexo modeloDatos) {
		this.modeloDatos = modeloDatos;
		// Each call attaches another validation listener to the declaration data, so repeated
		// calls stack listeners.
		procesarModeloDatos();
	}

	@Override
	public void procesarModeloDatos() {
		// Property changes on the declaration data reach a ListenerValidacionModeloPaginaAsistente
		// built with that data and this page.
		modeloDatos.getDatosInformante().addPropertyChangeListener(new ListenerValidacionModeloPaginaAsistente(modeloDatos.getDatosInformante(), this));
	}
	
	@Override
	public void inicializarModeloValores() {
			// A fresh values model replaces any earlier one. initDataBindings reads its anios,
			// meses and micros properties, so this must happen before createControl.
			modeloValores = new ModeloValoresPeriodo();
			modeloValores.inicializar();
	}

	/**
	 * Each combo gets an observable-list content provider over one property of modeloValores, plus
	 * a label provider showing each known element's etiqueta. The returned context holds no
	 * bindings.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
				
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Labels track the etiqueta property of whatever elements the content provider currently
		// knows, so a changed label repaints without resetting input.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombre.class, "etiqueta");
		cvAnio.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvAnio.setContentProvider(listContentProvider);
		
		IObservableList modeloValoresAniosObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "anios");
		cvAnio.setInput(modeloValoresAniosObserveList);
		
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		// Months are ElementoNombreValor items. Their etiqueta is displayed, while the listener
		// stores their valor.
		IObservableMap observeMap_1 = PojoObservables.observeMap(listContentProvider_1.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvMes.setLabelProvider(new ObservableMapLabelProvider(observeMap_1));
		cvMes.setContentProvider(listContentProvider_1);
		IObservableList modeloValoresMesesObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "meses");
		cvMes.setInput(modeloValoresMesesObserveList);
		
		ObservableListContentProvider listContentProvider_2 = new ObservableListContentProvider();
		IObservableMap observeMap_2 = PojoObservables.observeMap(listContentProvider_2.getKnownElements(), ElementoNombre.class, "etiqueta");
		cvMicro.setLabelProvider(new ObservableMapLabelProvider(observeMap_2));
		cvMicro.setContentProvider(listContentProvider_2);
		// The order of micros matters because index 1 is used as the default and forced answer.
		IObservableList modeloValoresMicroObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "micros");
		cvMicro.setInput(modeloValoresMicroObserveList);
		return bindingContext;
	}
}
