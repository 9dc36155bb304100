/*
 * Wizard page that lists the temporary annex files held in a ModeloValoresEditarAnexo, lets the
 * user pick one and can delete the selected file from storage. The table reads the model's
 * archivosAnexo list through a POJO observable set up in initDataBindings. A selection listener
 * keeps archivoAnexoSeleccionado and page completion in step, and the toolbar delete action uses
 * that same field. createControl binds the table to modeloValores as it stands at that moment, so
 * inicializarModeloValores needs to have run before it.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.persistencia.ArchivoTemporalAnexo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresEditarAnexo;
import ec.gob.sri.dimm.ats.ui.proveedor.ProveedorEtiquetasTablaFechaLarga;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import swing2swt.layout.BorderLayout;

public class EditarAnexoSeleccionarArchivo extends PaginaAsistente implements VistaValoresPropios {

	private DataBindingContext m_bindingContext;
	/**
	 * Created once by inicializarModeloValores; the table and the delete action both work on this
	 * instance.
	 */
	private ModeloValoresEditarAnexo modeloValores;
	/**
	 * The row currently selected in the table, or null; getArchivoAnexoSeleccionado exposes it to
	 * callers after the page.
	 */
	private ArchivoTemporalAnexo archivoAnexoSeleccionado;

	private Table tAnexos;
	private TableViewer tvAnexos;

	public EditarAnexoSeleccionarArchivo() {
		super("NuevoAnexoVersionBase", "Anexo Transaccional", "Seleccione un anexo para continuar.");
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		Composite cAnexos = new Composite(parent, SWT.NONE);
		setControl(cAnexos);
		cAnexos.setLayout(new BorderLayout(0, 0));

		tvAnexos = new TableViewer(cAnexos, SWT.BORDER | SWT.FULL_SELECTION);
		tvAnexos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The page counts as complete only while this field is non-null, so a selection
				// that yields no value blocks the wizard from moving on.
				archivoAnexoSeleccionado = (ArchivoTemporalAnexo) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				setPageComplete(archivoAnexoSeleccionado != null);
			}
		});
		tAnexos = tvAnexos.getTable();
		tAnexos.setHeaderVisible(true);
		tAnexos.setLinesVisible(true);
		tAnexos.setLayoutData(BorderLayout.CENTER);

		TableColumn tcRUC = new TableColumn(tAnexos, SWT.NONE);
		tcRUC.setWidth(100);
		tcRUC.setText("RUC");

		TableColumn tcAnio = new TableColumn(tAnexos, SWT.CENTER);
		tcAnio.setWidth(75);
		tcAnio.setText("Año");

		TableColumn tcMes = new TableColumn(tAnexos, SWT.CENTER);
		tcMes.setWidth(100);
		tcMes.setText("Mes");

		TableColumn tcFechaModificacion = new TableColumn(tAnexos, SWT.CENTER);
		tcFechaModificacion.setWidth(125);
		tcFechaModificacion.setText("Fecha Modificación");

		ToolBar tbAnexos = new ToolBar(cAnexos, SWT.FLAT | SWT.RIGHT);
		tbAnexos.setLayoutData(BorderLayout.NORTH);

		ToolItem tiEliminar = new ToolItem(tbAnexos, SWT.NONE);
		tiEliminar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens unless a row is selected and the user confirms the question.
				if (archivoAnexoSeleccionado != null) {
					boolean confirmaEliminacion = mostrarPregunta("¿Está seguro que desea eliminar el anexo seleccionado?");
					if (confirmaEliminacion) {
						// The boolean result gates the rest: if storage deletion fails, the
						// selection and the table are left as they were.
						if (AdministradorPersistencia.eliminarArchivoTemporalAnexo(archivoAnexoSeleccionado)) {
							// Limpia la selección
							archivoAnexoSeleccionado = null;
							// Re-runs the model's initialization, then refresh makes the viewer
							// redraw its rows from the observed list.
							modeloValores.inicializar();
							tvAnexos.refresh();
						}
					}
				}
			}
		});
		tiEliminar.setText("Eliminar");
		m_bindingContext = initDataBindings();
	}

	/**
	 * Inicializa el modelo valores solo si todavía no ha sido inicializado.
	 */
	@Override
	public void inicializarModeloValores() {
		// The null check makes repeated calls harmless: later calls keep the same model, so the
		// table bound in createControl stays attached to it.
		if (modeloValores == null) {
			modeloValores = new ModeloValoresEditarAnexo();
			modeloValores.inicializar();
		}
	}

	/**
	 * @return the archivoAnexoSeleccionado
	 */
	public ArchivoTemporalAnexo getArchivoAnexoSeleccionado() {
		return archivoAnexoSeleccionado;
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// One observable map per property, in the same order as the four columns built in
		// createControl; the label provider is given these maps to fill the cells.
		IObservableMap[] observeMaps = PojoObservables.observeMaps(listContentProvider.getKnownElements(), ArchivoTemporalAnexo.class, new String[] { "identificacion", "anio", "periodo",
				"fechaModificacion" });
		tvAnexos.setLabelProvider(new ProveedorEtiquetasTablaFechaLarga(observeMaps));
		tvAnexos.setContentProvider(listContentProvider);
		// Being a POJO observable, it registers no property-change listener on the model.
		IObservableList modeloValoresVersionesBaseObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "archivosAnexo");
		tvAnexos.setInput(modeloValoresVersionesBaseObserveList);
		// No bindings are added to this context; the viewer is wired directly through its content
		// and label providers.
		return bindingContext;
	}
}
