/*
 * Shows the export records of an Iva model in a filterable table and lets the user add, edit and
 * delete them through wizard dialogs. setModeloDatos must run before createFormContent, because
 * building the form reads modeloDatos.periodo and binds the viewer to the model's "exportaciones"
 * property. A viewer selection listener keeps exportacionSeleccionada up to date, and the edit and
 * delete handlers act on that record. Edits are made on a copy and written back only when the
 * wizard ends with OK. Each accepted change then serializes the whole model through the editor's
 * persistence manager.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.listeners.DropdownSelectionListener;
import ec.gob.sri.dimm.api.ui.paginas.PaginaBase;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.exportaciones.AsistenteEdicionExportaciones;
import ec.gob.sri.dimm.ats.ui.asistentes.exportaciones.AsistenteEdicionExportaciones.SeccionExportaciones;
import ec.gob.sri.dimm.ats.ui.asistentes.exportaciones.AsistenteNuevaExportacion;
import ec.gob.sri.dimm.ats.ui.dialogos.filtros.NumAutorizacionExpoFilter;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

import swing2swt.layout.BorderLayout;

/**
 * Formulario para exportaciones.
 * 
 */
public class PaginaExportaciones extends PaginaBase<EditorATS>
		implements
			VistaModelo<Iva> {
	/**
	 * Holds the context returned by initDataBindings when the form content is built.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Must be set before createFormContent runs, or the period checks and the binding there fail
	 * on null.
	 */
	private Iva modeloDatos;
	private Table table;
	private ToolItem tltmNuevo;
	private Text txtNumAutorizacion;
	private Button btnBuscar;
	private ToolItem tltmEditar;
	private ToolItem tltmEliminar;
	private TableViewer tvExportaciones;
	/**
	 * The record the handlers act on; null until a row is selected and reset to null after a
	 * successful delete.
	 */
	private Exportacion exportacionSeleccionada;
	private MenuItem tltmEditarCliente;
	private MenuItem tltmEditarRefrendo;
	private MenuItem tltmEditarComprobante;
	private Menu menuEditar;
	private NumAutorizacionExpoFilter filtroExportaciones;
	/**
	 * Last text applied with the search button; null until the first search, and reused to rebuild
	 * the count label after adds and deletes.
	 */
	private String textoFiltroAplicado;
	private Label lblRegistros;

	/**
	 * Crea una instancia de PaginaExportaciones
	 */
	public PaginaExportaciones(EditorATS editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	public void setModeloDatos(Iva modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	public void procesarModeloDatos() {
	}

	/**
	 * Libera el menú desplegable de Editar, que pertenece a la ventana y no a la página
	 */
	@Override
	public void dispose() {
		// The menu's parent is the shell, so it is not disposed along with the page's widgets; the
		// null check covers a page disposed before its form content was created.
		if (menuEditar != null) {
			menuEditar.dispose();
		}
		super.dispose();
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		managedForm.getForm().setDelayedReflow(true);
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		toolkit.paintBordersFor(body);
		managedForm.getForm().getBody().setLayout(new ColumnLayout());

		Section sctnComprobantesAnulados = managedForm.getToolkit()
				.createSection(managedForm.getForm().getBody(),
						Section.TITLE_BAR);
		managedForm.getToolkit().paintBordersFor(sctnComprobantesAnulados);
		sctnComprobantesAnulados
				.setText("Exportaciones y otros ingresos del exterior");

		Composite composite = managedForm.getToolkit()
				.createComposite(sctnComprobantesAnulados, SWT.NONE);
		managedForm.getToolkit().paintBordersFor(composite);
		sctnComprobantesAnulados.setClient(composite);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));

		Composite cAnulados = managedForm.getToolkit().createComposite(composite,
				SWT.NONE);
		cAnulados.setLayout(new BorderLayout(0, 0));
		// Fixes the table area at 360 pixels high while its width follows the default size.
		cAnulados.setLayoutData(new RowData(SWT.DEFAULT, 360));
		managedForm.getToolkit().paintBordersFor(cAnulados);

		// FULL_SELECTION makes a click select the whole row, so any column picks the record.
		tvExportaciones = new TableViewer(cAnulados, SWT.BORDER | SWT.FULL_SELECTION);
		table = tvExportaciones.getTable();
		// The filter starts with an empty search text, the same state the search button sets when
		// the box is cleared.
		filtroExportaciones = new NumAutorizacionExpoFilter();
		filtroExportaciones.setSearchText("");
		tvExportaciones.addFilter(filtroExportaciones);
		tvExportaciones.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				exportacionSeleccionada = (Exportacion) AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
			}
		});
		table.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(table);

		// Column order must match the order of property names in initDataBindings, since
		// ObservableMapLabelProvider fills column i from the i-th observed map.
		TableColumn tblclmnTipoDeExportacion = new TableColumn(table,
				SWT.NONE);
		tblclmnTipoDeExportacion.setWidth(125);
		tblclmnTipoDeExportacion.setText("Tipo de Exportación");

		TableColumn tblclmnTipoDeComprobante = new TableColumn(table,
				SWT.NONE);
		tblclmnTipoDeComprobante.setWidth(150);
		tblclmnTipoDeComprobante.setText("Tipo de Comprobante");

		TableColumn tblclmnRefrendo = new TableColumn(table, SWT.NONE);
		tblclmnRefrendo.setWidth(150);
		tblclmnRefrendo.setText("Refrendo");

		TableColumn tblclmnFue = new TableColumn(table, SWT.NONE);
		tblclmnFue.setWidth(100);
		tblclmnFue.setText("N° FUE");

		TableColumn tblclmnValor = new TableColumn(table, SWT.NONE);
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("FOB-FUE");

		TableColumn tblclmnFactura = new TableColumn(table, SWT.NONE);
		tblclmnFactura.setWidth(135);
		tblclmnFactura.setText("Factura de Exportación");

		TableColumn tblclmnAutorizacion = new TableColumn(table, SWT.NONE);
		tblclmnAutorizacion.setWidth(100);
		tblclmnAutorizacion.setText("Autorización");

		TableColumn tblclmnValorFOBLocal = new TableColumn(table, SWT.NONE);
		tblclmnValorFOBLocal.setWidth(150);
		tblclmnValorFOBLocal.setText("Valor FOB Comp. Local");


		Composite cCabecera = new Composite(cAnulados, SWT.NONE);
		// Places the toolbar and filter row in the north region of the swing2swt BorderLayout.
		cCabecera.setLayoutData("North");
		managedForm.getToolkit().adapt(cCabecera);
		managedForm.getToolkit().paintBordersFor(cCabecera);
		// 19 columns fit one row: the toolbar spans 16, plus the label, text box and search button
		// (16+1+1+1=19).
		GridLayout gl_cCabecera = new GridLayout(19, false);
		gl_cCabecera.verticalSpacing = 0;
		cCabecera.setLayout(gl_cCabecera);

		ToolBar toolBar = new ToolBar(cCabecera, SWT.FLAT | SWT.RIGHT);
		GridData gd_toolBar = new GridData(SWT.LEFT, SWT.FILL, false,
				false, 16, 1);
		// The 610-pixel hint pushes the filter controls to the right of the toolbar.
		gd_toolBar.widthHint = 610;
		toolBar.setLayoutData(gd_toolBar);
		managedForm.getToolkit().adapt(toolBar);
		managedForm.getToolkit().paintBordersFor(toolBar);

		tltmNuevo = new ToolItem(toolBar, SWT.NONE);
		tltmNuevo.setText("Nuevo");

		tltmEditar = new ToolItem(toolBar, SWT.DROP_DOWN);
		tltmEditar.setText("Editar");

		tltmEliminar = new ToolItem(toolBar, SWT.NONE);
		tltmEliminar.setText("Eliminar");

		// Created on the shell rather than the toolbar, which is why dispose releases it
		// explicitly.
		menuEditar = new Menu(tltmEditar.getParent().getShell());

		tltmEditarCliente = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarCliente.setText("Editar Cliente");
		// Enabled only when the period check holds; createFormContent also attaches this item's
		// handler only under the same check.
		tltmEditarCliente.setEnabled(
				modeloDatos.periodo.isPeriodoDeAnexoDesdeMarzo2015());

		tltmEditarRefrendo = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarRefrendo.setText("Editar Refrendo");

		tltmEditarComprobante = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarComprobante.setText("Editar Comprobante");

		// The listener is given menuEditar so the drop-down item can show the three edit choices.
		DropdownSelectionListener dropListener = new DropdownSelectionListener(
				menuEditar);
		tltmEditar.addSelectionListener(dropListener);

		Label lblNewLabel = new Label(cCabecera, SWT.NONE);
		lblNewLabel
				.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		managedForm.getToolkit().adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Filtrar por Autorización:");

		txtNumAutorizacion = new Text(cCabecera, SWT.BORDER);
		// Caps the filter input at 49 characters.
		txtNumAutorizacion.setTextLimit(49);
		GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd_txtNumAutorizacion.widthHint = 220;
		txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);
		txtNumAutorizacion.setBounds(0, 0, 76, 21);
		managedForm.getToolkit().adapt(txtNumAutorizacion, true, true);

		btnBuscar = new Button(cCabecera, SWT.NONE);
		// The order matters: the viewer is refreshed so the filter runs again before
		// generarAlertaFiltro reads the table's item count.
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				textoFiltroAplicado = txtNumAutorizacion.getText();
				filtroExportaciones.setSearchText(txtNumAutorizacion.getText());
				tvExportaciones.refresh();
				generarAlertaFiltro(txtNumAutorizacion.getText());
			}
		});
		btnBuscar.setImage(ResourceManager.getPluginImage("ec.gob.sri.dimm.ats.ui",
				"iconos/search.png"));
		managedForm.getToolkit().adapt(btnBuscar, true, true);
		
		Composite cRegistros = new Composite(cAnulados, SWT.NONE);
		// The south region holds the record-count label under the table.
		cRegistros.setLayoutData("South");
		managedForm.getToolkit().adapt(cRegistros);
		managedForm.getToolkit().paintBordersFor(cRegistros);
		cRegistros.setLayout(new GridLayout(1, false));
		
		lblRegistros = new Label(cRegistros, SWT.NONE);
		GridData gd_lblRegistros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The 500-pixel hint leaves room for the longer filtered-count message.
		gd_lblRegistros.widthHint = 500;
		lblRegistros.setLayoutData(gd_lblRegistros);
		managedForm.getToolkit().adapt(lblRegistros, true, true);


		// Bind attributes
		m_bindingContext = initDataBindings();
		btnNuevaExportacionClicked();
		btnEliminarExportacionClicked();
		// The client-edit handler is attached only for periods where the menu item is enabled.
		if (modeloDatos.periodo
				.isPeriodoDeAnexoDesdeMarzo2015()) {
			btnEditarClienteClicked();
		}
		btnEditarRefrendoClicked();
		btnEditarComprobanteClicked();
	}

	/**
	 * With no filter text, shows the model's total count with MSG_REGISTROS. Otherwise it shows
	 * the visible rows against the total with MSG_FILTRO. For example, if 3 of 10 exports match, 3
	 * and 10 are passed. The visible count is the table's item count, so the viewer must already
	 * be refreshed.
	 */
	private void generarAlertaFiltro(String textoFiltro) {
		if (StringUtil
				.isNullOrEmpty(textoFiltro)) {
			lblRegistros.setForeground(ConstantesUI.COLOR_FOREGROUND);
			lblRegistros.setText(String.format(ConstantesUI.MSG_REGISTROS,
					modeloDatos.getExportaciones().size(), "Exportacion(es)"));
		}
		else {
			lblRegistros.setForeground(ConstantesUI.COLOR_FILTRO);
			lblRegistros.setText(String.format(
					ConstantesUI.MSG_FILTRO,
					tvExportaciones.getTable().getItemCount(),
					modeloDatos.getExportaciones().size(), "Exportacion(es)"));

		}
	}

	/**
	 * Attaches the handler that edits the client section of the selected export through the
	 * wizard.
	 */
	private void btnEditarClienteClicked() {
		tltmEditarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (exportacionSeleccionada != null) {
					// The copy isolates the wizard's changes, so cancelling leaves the selected
					// record untouched.
					Exportacion copiaEdicion = exportacionSeleccionada
							.crearCopiaEdicion();
					// Modifica el tipo de cliente
					copiaEdicion.getClienteExportacion().getPagoLocalExterior()
							.setExportacion(true);
					copiaEdicion.getClienteExportacion().getPagoLocalExterior()
							.getFiscalidad().setExportacion(true);
					AsistenteEdicionExportaciones asistenteExportacion = new AsistenteEdicionExportaciones(
							copiaEdicion, SeccionExportaciones.CLIENTE);
					WizardDialog dialogoEdicion = new WizardDialog(
							getSite().getShell(), asistenteExportacion);
					// On OK, the client section is copied back first, then the record's own data.
					// The viewer is refreshed so the table shows the new values, and the whole
					// model is saved.
					if (dialogoEdicion.open() == WizardDialog.OK) {
						exportacionSeleccionada.getClienteExportacion()
								.actualizarInformacion(copiaEdicion.getClienteExportacion());
						exportacionSeleccionada.actualizarInformacion(copiaEdicion);
						tvExportaciones.refresh();
						getEditor().obtenerAdministradorPersistencia()
								.serializarObjeto(modeloDatos);
					}
				}
				else {
					// Editing needs a selected row, so the user is warned instead of opening an
					// empty wizard.
					mostrarAdvertencia(
							"No ha seleccionado ningún registro de exportación ");
				}
			}
		});
	}

	/**
	 * Same copy, edit and write-back flow as the client edit, limited to the refrendo section.
	 */
	private void btnEditarRefrendoClicked() {
		tltmEditarRefrendo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (exportacionSeleccionada != null) {
					Exportacion copiaEdicion = exportacionSeleccionada
							.crearCopiaEdicion();
					AsistenteEdicionExportaciones asistenteExportacion = new AsistenteEdicionExportaciones(
							copiaEdicion, SeccionExportaciones.REFRENDO);
					WizardDialog dialogoEdicion = new WizardDialog(
							getSite().getShell(), asistenteExportacion);
					// On OK, the refrendo is copied back before the record's own data, then the
					// table is refreshed and the model saved.
					if (dialogoEdicion.open() == WizardDialog.OK) {
						exportacionSeleccionada.getRefrendo()
								.actualizarInformacion(copiaEdicion.getRefrendo());
						exportacionSeleccionada.actualizarInformacion(copiaEdicion);
						tvExportaciones.refresh();
						getEditor().obtenerAdministradorPersistencia()
								.serializarObjeto(modeloDatos);
					}
				}
				else {
					mostrarAdvertencia(
							"No ha seleccionado ningún registro de exportación ");
				}
			}
		});
	}

	/**
	 * Same copy, edit and write-back flow, limited to the comprobante section.
	 */
	private void btnEditarComprobanteClicked() {
		tltmEditarComprobante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (exportacionSeleccionada != null) {
					Exportacion copiaEdicion = exportacionSeleccionada
							.crearCopiaEdicion();
					AsistenteEdicionExportaciones asistenteExportacion = new AsistenteEdicionExportaciones(
							copiaEdicion, SeccionExportaciones.COMPROBANTE);
					WizardDialog dialogoEdicion = new WizardDialog(
							getSite().getShell(), asistenteExportacion);
					// The comprobante is written back first; cancelling discards the copy without
					// touching the model.
					if (dialogoEdicion.open() == WizardDialog.OK) {
						exportacionSeleccionada.getComprobanteExportacion()
								.actualizarInformacion(
										copiaEdicion.getComprobanteExportacion());
						exportacionSeleccionada.actualizarInformacion(copiaEdicion);
						tvExportaciones.refresh();
						getEditor().obtenerAdministradorPersistencia()
								.serializarObjeto(modeloDatos);
					}
				}
				else {
					mostrarAdvertencia(
							"No ha seleccionado ningún registro de exportación ");
				}
			}
		});
	}

	/**
	 * Attaches the handler that creates a new export through the wizard.
	 */
	private void btnNuevaExportacionClicked() {
		tltmNuevo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Exportacion exportacion = new Exportacion();
				// The owner is set before inicializar and before the wizard opens, so both can use
				// the model and its period.
				exportacion.setPropietario(modeloDatos);
				exportacion.inicializar();
				AsistenteNuevaExportacion asistenteExportacion = new AsistenteNuevaExportacion(
						exportacion, false, modeloDatos.periodo);
				WizardDialog dialogoAsistenteNuevaExportacion = new WizardDialog(
						getSite().getShell(), asistenteExportacion);
				// The record joins the model only on OK; a cancelled wizard leaves the model
				// unchanged.
				if (dialogoAsistenteNuevaExportacion.open() == WizardDialog.OK) {
					modeloDatos
							.agregarExportacion(exportacion);
					getEditor().obtenerAdministradorPersistencia()
							.serializarObjeto(modeloDatos);
					// Recounts with the filter in use, which may be null when no search has been
					// run.
					generarAlertaFiltro(textoFiltroAplicado);
				}
			}
		});
	}

	/**
	 * Attaches the handler that deletes the selected export after confirmation.
	 */
	private void btnEliminarExportacionClicked() {
		tltmEliminar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Because of short-circuit evaluation, the confirmation appears only when a row is
				// selected; with no selection nothing happens and no warning is shown.
				if (exportacionSeleccionada != null
						&& mostrarConfirmacion(
								ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
					// The selection is cleared and the model saved only when the model reports
					// that it removed the record.
					if (modeloDatos.eliminarExportacion(
							exportacionSeleccionada)) {
						// Clearing the selection stops a later edit or delete from acting on the
						// removed record.
						exportacionSeleccionada = null;
						getEditor().obtenerAdministradorPersistencia()
								.serializarObjeto(modeloDatos);
						generarAlertaFiltro(textoFiltroAplicado);
					}
				}
			}
		});
	}

	/**
	 * Connects the table to the model: the content provider tracks the list elements, and a set of
	 * observed bean properties supplies each column's text.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Nested paths such as comprobanteExportacion.factura read properties of a record's
		// comprobante. The known-elements set limits observation to records the content provider
		// currently holds.
		IObservableMap[] observeMaps = BeansObservables.observeMaps(
				listContentProvider.getKnownElements(), Exportacion.class,
				new String[]{"descripcionTipoExportacionDe",
						"comprobanteExportacion.descripcionTipoComprobante",
						"refrendo",
						"numeroFue",
						"valorFob",
						"comprobanteExportacion.factura",
						"comprobanteExportacion.numAutorizacion",
						"comprobanteExportacion.valorComprobanteLocal"});
		tvExportaciones.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tvExportaciones.setContentProvider(listContentProvider);
		// Observes the "exportaciones" bean property of modeloDatos, so the viewer's input follows
		// that list.
		IObservableList exportacionesModeloDatosObserveList = BeanProperties.list(
				"exportaciones").observe(modeloDatos);
		tvExportaciones.setInput(exportacionesModeloDatosObserveList);
		// Passing null shows the unfiltered total, matching the empty search text the filter
		// starts with.
		generarAlertaFiltro(null);
		return bindingContext;
	}
}
