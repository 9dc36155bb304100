/*
 * Shows the stored taxpayers as RUC and business name in a two-column table on a wizard page, and
 * copies the chosen row's RUC and name into the contribuyente of the shared InformacionNuevoAnexo.
 * The table rows come from the contribuyentes list of ModeloValoresInformantes through JFace data
 * binding. Because of that, inicializarModeloValores must run before createControl, and
 * setModeloDatos must run before any row is selected. Editar and Eliminar act on the selected row
 * through that same values model, then refresh the table.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresInformantes;
import ec.gov.sri.dimm.principal.formas.ManejoRucs;
import ec.gov.sri.dimm.principal.persistencia.Contribuyente;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import swing2swt.layout.BorderLayout;

public class NuevoAnexoSeleccionRuc extends PaginaAsistente implements VistaValoresPropios, VistaModelo<InformacionNuevoAnexo> {
	private DataBindingContext m_bindingContext;
	
	private InformacionNuevoAnexo modeloDatos;
	private ModeloValoresInformantes modeloValores;
	/**
	 * Row last chosen in the table, or null once the selection is cleared; the edit and delete
	 * actions both act on it.
	 */
	Contribuyente contribuyenteSeleccionado;
	private Table tRuc;
	private TableViewer tvRuc;
	private Button editarButton;
	private Button eliminarButton;

	public NuevoAnexoSeleccionRuc() {
		super("NuevoAnexoSeleccionRuc", "RUC del Contribuyente", "Seleccione el RUC del contribuyente. Si no aparece en la lista, puede ingresar nuevos RUC");
		setDescription("Seleccione el RUC del contribuyente. Si no aparece en la lista, puede ingresar nuevos datos seleccionando Archivo / Nuevo / RUC.");
	}

	@Override
	public void createControl(Composite parent) {
		Composite compositeRucs = new Composite(parent, SWT.NONE);
		setControl(compositeRucs);
		compositeRucs.setLayout(new BorderLayout(0, 0));

		tvRuc = new TableViewer(compositeRucs, SWT.BORDER | SWT.FULL_SELECTION);
		tvRuc.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				contribuyenteSeleccionado = (Contribuyente) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);

				// A cleared selection yields null; only that branch disables the buttons and marks
				// the page incomplete, while a real selection does not set completion itself.
				if (contribuyenteSeleccionado != null) {
					// These two writes are the page's output: they go into the shared modeloDatos,
					// whose contribuyente also carries the listener added in procesarModeloDatos.
					modeloDatos.getContribuyente().setIdentificacion(contribuyenteSeleccionado.getRuc());
					modeloDatos.getContribuyente().setRazonSocial(contribuyenteSeleccionado.getRazonSocial());
					editarButton.setEnabled(true);
					eliminarButton.setEnabled(true);
				} else {
					editarButton.setEnabled(false);
					eliminarButton.setEnabled(false);
					setPageComplete(false);
				}
			}
		});

		tRuc = tvRuc.getTable();
		tRuc.setLinesVisible(true);
		tRuc.setHeaderVisible(true);
		tRuc.setBounds(0, 0, 85, 85);

		// Column order must match the property array in initDataBindings: column 0 shows ruc and
		// column 1 shows razonSocial.
		TableColumn tcRuc = new TableColumn(tRuc, SWT.NONE);
		tcRuc.setWidth(100);
		tcRuc.setText("RUC");
		TableColumn tcRazonSocial = new TableColumn(tRuc, SWT.NONE);
		tcRazonSocial.setWidth(450);
		tcRazonSocial.setText("Razón Social");

		// This composite has no layout, so the buttons are placed by setBounds: Editar spans x 0
		// to 82 and Eliminar starts at 88, leaving a 6-pixel gap.
		Composite composite = new Composite(compositeRucs, SWT.NONE);
		composite.setLayoutData(BorderLayout.SOUTH);

		editarButton = new Button(composite, SWT.NONE);
		editarButton.setText("Editar");
		editarButton.setEnabled(false);
		editarButton.setBounds(0, 10, 82, 27);
		
		editarButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editarRuc();	
			}
		});

		eliminarButton = new Button(composite, SWT.NONE);
		eliminarButton.setEnabled(false);
		eliminarButton.setText("Eliminar");
		eliminarButton.setBounds(88, 10, 82, 27);
		
		eliminarButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				eliminarContribuyente();
				
			}
		});
		// Runs last because it sets providers on tvRuc and reads modeloValores, which must already
		// hold its list.
		m_bindingContext = initDataBindings();
	}
	
	@Override
	public void inicializarModeloValores() {
			modeloValores = new ModeloValoresInformantes();
			modeloValores.inicializar();
	}
	
	@Override
	public void setModeloDatos(InformacionNuevoAnexo modeloDatos) {
		this.modeloDatos = modeloDatos;
		procesarModeloDatos();
	}

	public void procesarModeloDatos() {
		// Each call adds a new listener, so calling setModeloDatos twice with one model registers
		// two.
		modeloDatos.getContribuyente().addPropertyChangeListener(new ListenerValidacionModeloPaginaAsistente(modeloDatos.getContribuyente(), this));
	}

	private void editarRuc() {
		// After the dialog closes, by whatever button, editarContribuyente runs and the table
		// refreshes to pick up changed labels.
		ManejoRucs dlg = new ManejoRucs(getShell(), contribuyenteSeleccionado);
		dlg.open();
		modeloValores.editarContribuyente();
		tvRuc.refresh();
	}
	
	private void eliminarContribuyente() {
		MessageBox messageBox = new MessageBox(getShell(), SWT.APPLICATION_MODAL|SWT.YES|SWT.NO);
		messageBox.setText("Advertencia");
		messageBox.setMessage("Está seguro que desea eliminar el registro");
		
		// Deletion and refresh happen only on Yes; No or closing the box leaves the list
		// untouched.
		if(messageBox.open()==SWT.YES){
			modeloValores.eliminarContribuyente(contribuyenteSeleccionado);
			tvRuc.refresh();
		}
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// The maps watch ruc and razonSocial on every element the content provider has seen, so
		// labels follow changes to those properties.
		IObservableMap[] observeMaps = PojoObservables.observeMaps(listContentProvider.getKnownElements(), Contribuyente.class, new String[]{"ruc", "razonSocial"});
		tvRuc.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tvRuc.setContentProvider(listContentProvider);
		
		// setInput comes after setContentProvider; the input is the contribuyentes list of
		// modeloValores in the default realm.
		IObservableList modeloValoresContribuyentesObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "contribuyentes");
		tvRuc.setInput(modeloValoresContribuyentesObserveList);
		return bindingContext;
	}
}
