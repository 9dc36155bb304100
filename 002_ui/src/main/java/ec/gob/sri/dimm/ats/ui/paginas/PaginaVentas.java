/*
 * Builds the sales page of the editor for an `Iva` model. It shows a clients table, a table of the
 * selected client's receipts, an establishments table, and labels for totals bound to model
 * properties. `setModeloDatos` must run before `createFormContent`, because the layout reads
 * `modeloDatos.periodo` and `initDataBindings` observes the model. Selection listeners keep the
 * selected client, receipt and establishment in fields, and the toolbar handlers read those
 * fields. Edits work on a copy that is written back only when the dialog or wizard returns OK.
 * Every handler that changes the model then serializes the whole model through the editor's
 * persistence manager.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.listeners.DropdownSelectionListener;
import ec.gob.sri.dimm.api.ui.paginas.PaginaBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteExpandableComposite;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.api.ui.visores.ProveedorEtiquetasTabla;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Comprador;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.modelo.validator.rule.VentasValidationRule;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.ventas.AsistenteEdicionComprobanteVenta;
import ec.gob.sri.dimm.ats.ui.asistentes.ventas.AsistenteNuevoComprobanteVenta;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoCliente;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoEstablecimiento;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.BorderLayout;

public class PaginaVentas extends PaginaBase<EditorATS> implements VistaModelo<Iva>{
	
	/**
	 * Error shown when editing a receipt or its payment forms with no receipt selected.
	 */
	private static final String NO_HA_SELECCIONADO_UN_DETALLE_DE_LA_VENTA = 
			"No ha seleccionado un detalle de la venta";

	/**
	 * Warning shown when adding a receipt with no client selected.
	 */
	private static final String NO_HA_SELECCIONADO_UN_CLIENTE_PARA_AGREGAR_COMPROBANTES = 
			"No ha seleccionado un cliente para agregar comprobantes";

	/**
	 * Context returned by `initDataBindings`, holding the bindings of the total and count labels.
	 */
	private DataBindingContext m_bindingContext;
	/**
	 * Model shown by the page. It must be set before the form is created, since layout code
	 * dereferences `modeloDatos.periodo` and would throw if it were null.
	 */
	private Iva modeloDatos;
	private Table table;
	private Table tblComprobantes;
	private Text txtIdentificacion;
	private ToolItem tltmNuevoVenta;
	private ToolItem tltmEditarCliente;
	/**
	 * Client row last chosen in `tvCliente`. It is cleared after that client is deleted, and the
	 * client buttons do nothing while it is null.
	 */
	private Venta clienteSeleccionado;
	/**
	 * Receipt last chosen in `tvDetallesComprobantes`. It is reset to null whenever the client
	 * selection changes, so receipt actions never target a receipt of the previously selected
	 * client.
	 */
	private ComprobanteVenta comprobanteSeleccionado;
	/**
	 * Establishment last chosen in `tvVentasEstab`, cleared after it is deleted.
	 */
	private Establecimiento establecimientoSeleccionado;
	private TableViewer tvCliente;
	private ToolItem tltmEliminarCliente;
	/**
	 * Pane holding the receipts of the selected client. It is activated when a client is selected
	 * and deactivated when the selected client is deleted.
	 */
	private ExpandableComposite xcDetallesDeVentas;
	private ToolItem tltmNuevoDetVenta;
	private TableViewer tvDetallesComprobantes;
	private Button btnBuscar;
	private ToolItem tltmEliminarDetalle;
	private ToolItem tlmEditarDetalle;
	private Label lblTotal;
	private Table tblVentasEstab;
	private ToolItem tltmNuevoEstablecimiento;
	private ToolItem tltmEditarEstabl;
	private ToolItem tltmEliminarEstabl;
	private TableViewer tvVentasEstab;
	private Label lblNumEstablecimientos;
	private Label lblTotalReembolsos;
	/**
	 * Drop-down menu of the receipt "Editar" item. It is parented to the shell rather than to the
	 * page, so `dispose` must free it explicitly.
	 */
	private Menu menuEditar;
	/**
	 * Menu entry for payment forms. It is enabled only for periods that
	 * `isAnexoEnPeriodoDesdeJunio2016` accepts.
	 */
	private MenuItem tltmEditarFormasDeCobro;
	private MenuItem tltmEditarComprobante;

	public PaginaVentas(EditorATS editor, String id, String title) {
		super(editor, id, title);
	}
	
	/**
	 * Only stores the reference. The page reads it later, when the form content is created.
	 */
	@Override
	public void setModeloDatos(Iva modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	/**
	 * Intentionally empty, but still called near the end of `createFormContent`.
	 */
	@Override
	public void procesarModeloDatos() {
		// No hay nada para procesar aquí.
	}
	
	/**
	 * Registers the "Nuevo" client handler. It creates a fresh `Venta` owned by the model and lets
	 * the dialog fill its `Comprador` in place, which is fine because nothing else refers to it
	 * yet. The client is added and persisted only on OK, so Cancel simply discards the object.
	 */
	private void btnNuevoClienteClicked() {
		
		tltmNuevoVenta.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				Venta cliente = new Venta();
				cliente.setPropietario(modeloDatos);
				
				if(abrirDialogoCliente(cliente.getComprador(), false)){
					modeloDatos.agregarClienteVenta(cliente);
					getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
				}
			}

		});
		
	}
	
	/**
	 * Registers the "Editar" client handler. The dialog edits a copy, so Cancel leaves the listed
	 * client unchanged. On OK the copy's data is written back with `actualizarInformacion` and the
	 * table row is refreshed. Nothing happens, and no message is shown, when no client is
	 * selected.
	 */
	private void btnEditarClienteClicked() {
		
		tltmEditarCliente.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(clienteSeleccionado != null){
					//Se crea una copia para que se muestre
					Comprador clienteCopia = clienteSeleccionado.getComprador().crearCopiaEdicion(); 
					if(abrirDialogoCliente(clienteCopia, true)){
						clienteSeleccionado.getComprador().actualizarInformacion(clienteCopia);
						// Redraws the edited row so the table shows the values just copied back.
						tvCliente.refresh();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				}
			}

		});
		
	}
	
	/**
	 * Opens the client dialog with the full client list and the editing flag, passing both to the
	 * dialog's constructor. The model is set before `inicializarModeloValores`, and both run
	 * before `open`. It returns true only when the dialog closes with OK.
	 */
	private boolean abrirDialogoCliente(Comprador modeloDatosDialogo, boolean editando){
		
		DialogoCliente dialogo = 
				new DialogoCliente(getSite(), modeloDatos.getClientesVenta(), editando);
		dialogo.setModeloDatos(modeloDatosDialogo);
		dialogo.inicializarModeloValores();
		
		return dialogo.open() == Window.OK;
		
	}
	
	/**
	 * Registers the client "Eliminar" handler. Because of the short-circuit `&&`, confirmation is
	 * asked only when a client is selected. When `eliminarClienteVenta` returns false, the
	 * selection, the pane state and persistence are left untouched.
	 */
	private void eliminarClienteVentaCliked(){
		
		tltmEliminarCliente.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(clienteSeleccionado != null && mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)){
					if(modeloDatos.eliminarClienteVenta(clienteSeleccionado)){
						clienteSeleccionado = null;
						// Disables the receipts pane, because its detail list no longer belongs to
						// a selected client.
						AyudanteExpandableComposite.activar(xcDetallesDeVentas, false);
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);						
					}
				}
				
			}
		});
		
	}

	/**
	 * Libera el menú desplegable de Editar, que pertenece a la ventana y no a la página
	 */
	@Override
	public void dispose() {
		if (menuEditar != null) {
			menuEditar.dispose();
		}
		// Parent disposal runs after the menu is freed.
		super.dispose();
	}

	/**
	 * Builds the whole page in three areas. The clients pane and receipts pane sit side by side
	 * inside "Ventas por Cliente", and the establishments pane sits in "Ventas por
	 * Establecimiento". It then binds data and registers every button handler. The model must
	 * already be set at this point.
	 */
	@SuppressWarnings("unused")
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// Delays reflow so the many widgets added below do not each trigger a relayout of the
		// scrolled form.
		managedForm.getForm().setDelayedReflow(true);
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		toolkit.paintBordersFor(body);
		managedForm.getForm().getBody().setLayout(new ColumnLayout());
		
		//Inicio sección Ventas
		Section sctnVentas = managedForm.getToolkit().createSection(managedForm.getForm().getBody(), Section.TITLE_BAR);
		managedForm.getToolkit().paintBordersFor(sctnVentas);
		sctnVentas.setText("Ventas");
		
		Composite composite = new Composite(sctnVentas, SWT.NONE);
		managedForm.getToolkit().adapt(composite);
		managedForm.getToolkit().paintBordersFor(composite);
		sctnVentas.setClient(composite);
		RowLayout rl_composite = new RowLayout(SWT.VERTICAL);
		rl_composite.spacing = 10;
		rl_composite.marginTop = 5;
		rl_composite.marginRight = 5;
		rl_composite.marginLeft = 5;
		rl_composite.marginBottom = 5;
		composite.setLayout(rl_composite);
		
		// Collapsible section holding the clients pane and the receipts pane, placed with a
		// `FormLayout`.
		Section sctnVentasCliente = managedForm.getToolkit().createSection(composite, Section.TWISTIE | Section.TITLE_BAR);
		managedForm.getToolkit().paintBordersFor(sctnVentasCliente);
		sctnVentasCliente.setText("Ventas por Cliente");
		sctnVentasCliente.setExpanded(true);
		
		Composite composite_1 = new Composite(sctnVentasCliente, SWT.NONE);
		managedForm.getToolkit().adapt(composite_1);
		managedForm.getToolkit().paintBordersFor(composite_1);
		sctnVentasCliente.setClient(composite_1);
		composite_1.setLayout(new FormLayout());
		
		ExpandableComposite xpndblcmpstClientes = managedForm.getToolkit().createExpandableComposite(composite_1, ExpandableComposite.SHORT_TITLE_BAR);
		FormData fd_xpndblcmpstClientes = new FormData();
		fd_xpndblcmpstClientes.top = new FormAttachment(0);
		fd_xpndblcmpstClientes.left = new FormAttachment(0);
		// Fixes the clients pane height at 350 pixels from the top of its parent, instead of
		// letting its content size it.
		fd_xpndblcmpstClientes.bottom = new FormAttachment(0, 350);
		xpndblcmpstClientes.setLayoutData(fd_xpndblcmpstClientes);
		managedForm.getToolkit().paintBordersFor(xpndblcmpstClientes);
		xpndblcmpstClientes.setText("Clientes");
		
		
		Composite composite_2 = new Composite(xpndblcmpstClientes, SWT.NONE);
		managedForm.getToolkit().adapt(composite_2);
		managedForm.getToolkit().paintBordersFor(composite_2);
		xpndblcmpstClientes.setClient(composite_2);
		// `BorderLayout` children are placed by the string layout data ("North", "Center",
		// "South") set on each child below.
		composite_2.setLayout(new BorderLayout(0, 0));
		
		tvCliente = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		// On each selection change, stores the chosen client and enables the receipts pane. It
		// also clears the receipt selection in both the field and the viewer, so a stale receipt
		// cannot be edited or deleted under the new client.
		tvCliente.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				clienteSeleccionado = (Venta)AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				AyudanteExpandableComposite.activar(xcDetallesDeVentas, true);
				comprobanteSeleccionado = null; //NULIFICAR COMPROBANTE SELECCIONADO
				AyudanteViewer.seleccionarElemento(tvDetallesComprobantes, null);
			}
		});
		table = tvCliente.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData("Center");
		managedForm.getToolkit().paintBordersFor(table);
		
		// The column order must match the property array for `Venta` in `initDataBindings`. The
		// first column shows the first property, and so on.
		TableColumn tblclmnTipoDeIdentificacin = new TableColumn(table, SWT.NONE);
		tblclmnTipoDeIdentificacin.setWidth(150);
		tblclmnTipoDeIdentificacin.setText("Tipo de Identificación");
		
		TableColumn tblclmnIdentificacin = new TableColumn(table, SWT.NONE);
		tblclmnIdentificacin.setWidth(160);
		tblclmnIdentificacin.setText("Identificación");
		
		TableColumn tblclmnTotalVenta = new TableColumn(table, SWT.NONE);
		tblclmnTotalVenta.setWidth(100);
		tblclmnTotalVenta.setText("Total");
		
		Composite composite_4 = new Composite(composite_2, SWT.NONE);
		composite_4.setLayoutData("North");
		managedForm.getToolkit().adapt(composite_4);
		managedForm.getToolkit().paintBordersFor(composite_4);
		// Four columns hold, in order: the toolbar, the label, the search text and the search
		// button.
		GridLayout gl_composite_4 = new GridLayout(4, false);
		gl_composite_4.marginWidth = 0;
		gl_composite_4.verticalSpacing = 0;
		gl_composite_4.marginHeight = 0;
		gl_composite_4.horizontalSpacing = 0;
		composite_4.setLayout(gl_composite_4);
		
		ToolBar toolBar = new ToolBar(composite_4, SWT.FLAT | SWT.RIGHT);
		GridData gd_toolBar = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		toolBar.setLayoutData(gd_toolBar);
		managedForm.getToolkit().adapt(toolBar);
		managedForm.getToolkit().paintBordersFor(toolBar);
		
		tltmNuevoVenta = new ToolItem(toolBar, SWT.NONE);
		tltmNuevoVenta.setText("Nuevo");
		
		tltmEditarCliente = new ToolItem(toolBar, SWT.NONE);
		tltmEditarCliente.setText("Editar");
		
		tltmEliminarCliente = new ToolItem(toolBar, SWT.NONE);
		tltmEliminarCliente.setText("Eliminar");
		
		Label lblIdentificacinCliente = new Label(composite_4, SWT.NONE);
		GridData gd_lblIdentificacinCliente = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblIdentificacinCliente.widthHint = 113;
		lblIdentificacinCliente.setLayoutData(gd_lblIdentificacinCliente);
		managedForm.getToolkit().adapt(lblIdentificacinCliente, true, true);
		lblIdentificacinCliente.setText("Identificación Cliente");
		
		txtIdentificacion = new Text(composite_4, SWT.BORDER);
		GridData gd_txtIdentificacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtIdentificacion.widthHint = 109;
		txtIdentificacion.setLayoutData(gd_txtIdentificacion);
		txtIdentificacion.setToolTipText("Escriba para buscar");
		txtIdentificacion.setMessage("Escriba para buscar...");
		managedForm.getToolkit().adapt(txtIdentificacion, true, true);
		
		btnBuscar = new Button(composite_4, SWT.NONE);
		btnBuscar.setImage(ResourceManager.getPluginImage("ec.gob.sri.dimm.ats.ui", "iconos/search.png"));
		managedForm.getToolkit().adapt(btnBuscar, true, true);
		
		Composite composite_6 = new Composite(composite_2, SWT.NONE);
		composite_6.setLayoutData("South");
		managedForm.getToolkit().adapt(composite_6);
		managedForm.getToolkit().paintBordersFor(composite_6);
		composite_6.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Composite composite_7 = new Composite(composite_6, SWT.NONE);
		// Width 408 with height -1, which leaves the height at the composite's preferred size.
		composite_7.setLayoutData(new RowData(408, -1));
		managedForm.getToolkit().adapt(composite_7);
		managedForm.getToolkit().paintBordersFor(composite_7);
		composite_7.setLayout(new GridLayout(2, false));
		
		Label lblTotalVentas = new Label(composite_7, SWT.NONE);
		GridData gd_lblTotalVentas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTotalVentas.widthHint = 140;
		lblTotalVentas.setLayoutData(gd_lblTotalVentas);
		lblTotalVentas.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		managedForm.getToolkit().adapt(lblTotalVentas, true, true);
		lblTotalVentas.setText("Total Ventas Netas:");
		
		// Text is filled by the binding to `totalVentasInterfaz` in `initDataBindings`.
		lblTotal = new Label(composite_7, SWT.NONE);
		GridData gd_lblTotal = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblTotal.widthHint = 250;
		lblTotal.setLayoutData(gd_lblTotal);
		managedForm.getToolkit().adapt(lblTotal, true, true);
		
		// Si el anexo corresponde a un período desde marzo 2015 se cambia la etiqueta a "Reembolsos Netos"
		final Composite cReembolsos = new Composite(composite_6, SWT.NONE);
		managedForm.getToolkit().adapt(cReembolsos);
		managedForm.getToolkit().paintBordersFor(cReembolsos);
		cReembolsos.setLayout(new GridLayout(2, false));
		
		final Label lblReembolso = new Label(cReembolsos, SWT.NONE);
		final GridData gd_lblReembolso = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblReembolso.widthHint = 140;
		lblReembolso.setLayoutData(gd_lblReembolso);
		// The caption is chosen once, when the page is built, from the period of the loaded model.
		// A later change of period does not update it.
		lblReembolso.setText(modeloDatos.periodo.isPeriodoDeAnexoDesdeMarzo2015() ? "Total Reembolsos Netos:" : "Total Reembolsos:");
		lblReembolso.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		managedForm.getToolkit().adapt(lblReembolso, true, true);
		
		
		// Text is filled by the binding to `totalReembolsosInterfaz`.
		lblTotalReembolsos = new Label(cReembolsos, SWT.NONE);
		final GridData gd_lblTotalReembolsos = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblTotalReembolsos.widthHint = 250;
		lblTotalReembolsos.setLayoutData(gd_lblTotalReembolsos);
		managedForm.getToolkit().adapt(lblTotalReembolsos, true, true);

		// Placed 10 pixels to the right of the clients pane, with its height fixed at 290 pixels.
		xcDetallesDeVentas = managedForm.getToolkit().createExpandableComposite(composite_1, ExpandableComposite.SHORT_TITLE_BAR);
		FormData fd_xcDetallesDeVentas = new FormData();
		fd_xcDetallesDeVentas.left = new FormAttachment(xpndblcmpstClientes, 10);
		fd_xcDetallesDeVentas.bottom = new FormAttachment(0, 290);
		fd_xcDetallesDeVentas.top = new FormAttachment(0);
		xcDetallesDeVentas.setLayoutData(fd_xcDetallesDeVentas);
		managedForm.getToolkit().paintBordersFor(xcDetallesDeVentas);
		xcDetallesDeVentas.setText("Resumen de Ventas por Cliente");
		
		Composite composite_3 = new Composite(xcDetallesDeVentas, SWT.NONE);
		managedForm.getToolkit().adapt(composite_3);
		managedForm.getToolkit().paintBordersFor(composite_3);
		xcDetallesDeVentas.setClient(composite_3);
		composite_3.setLayout(new BorderLayout(0, 0));
		
		ToolBar toolBar_1 = new ToolBar(composite_3, SWT.FLAT | SWT.RIGHT);
		toolBar_1.setLayoutData("North");
		managedForm.getToolkit().adapt(toolBar_1);
		managedForm.getToolkit().paintBordersFor(toolBar_1);
		
		tltmNuevoDetVenta = new ToolItem(toolBar_1, SWT.NONE);
		tltmNuevoDetVenta.setText("Nuevo");
		
		// `DROP_DOWN` style shows an arrow on the item, and the handler attached below opens
		// `menuEditar` for it.
		tlmEditarDetalle = new ToolItem(toolBar_1, SWT.DROP_DOWN);
		tlmEditarDetalle.setText("Editar");

		tltmEliminarDetalle = new ToolItem(toolBar_1, SWT.NONE);
		tltmEliminarDetalle.setText("Eliminar");
		
		// Submenus to handle editing multiple sections
		menuEditar = new Menu(tlmEditarDetalle.getParent().getShell());
		tltmEditarComprobante = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarComprobante.setText("Editar Comprobante");
		
		tltmEditarFormasDeCobro = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarFormasDeCobro.setText("Editar Formas de Cobro");
		// Para periodos a partir de junio 2016
		tltmEditarFormasDeCobro.setEnabled(modeloDatos.periodo.isAnexoEnPeriodoDesdeJunio2016());
		
		// The listener is given `menuEditar` and is attached to the drop-down "Editar" item.
		final DropdownSelectionListener dropListener = new DropdownSelectionListener(menuEditar);
		tlmEditarDetalle.addSelectionListener(dropListener);
		
		//Tabla de Comprobantes
		tvDetallesComprobantes = new TableViewer(composite_3, SWT.BORDER | SWT.FULL_SELECTION);
		// Keeps `comprobanteSeleccionado` in step with the receipts table. The client listener
		// resets this selection whenever the client changes.
		tvDetallesComprobantes.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				comprobanteSeleccionado = (ComprobanteVenta)AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
			}
		});
		
		tblComprobantes = tvDetallesComprobantes.getTable();
		tblComprobantes.setLinesVisible(true);
		tblComprobantes.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(tblComprobantes);
		
		// Four columns in the same order as the four `ComprobanteVenta` properties bound in
		// `initDataBindings`.
		TableColumn tblclmnTipoComprobante = new TableColumn(tblComprobantes, SWT.NONE);
		tblclmnTipoComprobante.setWidth(115);
		tblclmnTipoComprobante.setText("Tipo Comprobante");
		
		TableColumn tblclmnNoComprobantesEmitidos = new TableColumn(tblComprobantes, SWT.NONE);
		tblclmnNoComprobantesEmitidos.setWidth(170);
		tblclmnNoComprobantesEmitidos.setText("No. Comprobantes Emitidos");
		
		TableColumn tblclmnBaseIva = new TableColumn(tblComprobantes, SWT.NONE);
		tblclmnBaseIva.setWidth(100);
		tblclmnBaseIva.setText("Base IVA 0%");
		
		TableColumn tblclmnBaseIva_1 = new TableColumn(tblComprobantes, SWT.NONE);
		tblclmnBaseIva_1.setWidth(100);
		tblclmnBaseIva_1.setText("Base IVA Dif. 0%");
		
		Section sctnVentasPorEstablecimiento = managedForm.getToolkit().createSection(composite, Section.TWISTIE | Section.TITLE_BAR);
		managedForm.getToolkit().paintBordersFor(sctnVentasPorEstablecimiento);
		sctnVentasPorEstablecimiento.setText("Ventas por Establecimiento");
		sctnVentasPorEstablecimiento.setExpanded(true);
		// The establishments section is enabled only when the model's period satisfies
		// `isPeriodoDesdeEnero2013`. This is decided once, at creation.
		sctnVentasPorEstablecimiento.setEnabled(modeloDatos.periodo.isPeriodoDesdeEnero2013());
		
		Composite composite_5 = new Composite(sctnVentasPorEstablecimiento, SWT.NONE);
		managedForm.getToolkit().adapt(composite_5);
		managedForm.getToolkit().paintBordersFor(composite_5);
		sctnVentasPorEstablecimiento.setClient(composite_5);
		composite_5.setLayout(new FormLayout());
		
		ExpandableComposite xcVentas = managedForm.getToolkit().createExpandableComposite(composite_5, ExpandableComposite.SHORT_TITLE_BAR);
		FormData fd_xcVentas = new FormData();
		// Pane height fixed at 280 pixels, with a 10-pixel left margin.
		fd_xcVentas.bottom = new FormAttachment(0, 280);
		fd_xcVentas.top = new FormAttachment(0);
		fd_xcVentas.left = new FormAttachment(0, 10);
		xcVentas.setLayoutData(fd_xcVentas);
		managedForm.getToolkit().paintBordersFor(xcVentas);
		xcVentas.setText("Información de Ventas");
		
		Composite composite_8 = managedForm.getToolkit().createComposite(xcVentas, SWT.NONE);
		managedForm.getToolkit().paintBordersFor(composite_8);
		xcVentas.setClient(composite_8);
		composite_8.setLayout(new BorderLayout(0, 0));
		
		tvVentasEstab = new TableViewer(composite_8, SWT.BORDER | SWT.FULL_SELECTION);
		tvVentasEstab.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				establecimientoSeleccionado = (Establecimiento)AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);				
			}
		});
		
		tblVentasEstab = tvVentasEstab.getTable();
		tblVentasEstab.setLayoutData("Center");
		tblVentasEstab.setLinesVisible(true);
		tblVentasEstab.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(tblVentasEstab);
		
		// Column order matches `establecimiento`, `totalVentas` and `totalCompensado` in the
		// bindings.
		TableColumn tblclmnEstablecimiento = new TableColumn(tblVentasEstab, SWT.NONE);
		tblclmnEstablecimiento.setWidth(125);
		tblclmnEstablecimiento.setText("Establecimiento");
		
		TableColumn tblclmnTotalVentas = new TableColumn(tblVentasEstab, SWT.NONE);
		tblclmnTotalVentas.setWidth(125);
		tblclmnTotalVentas.setText("Total Ventas");
		
		TableColumn tblcmntTotalCompensacion = new TableColumn(tblVentasEstab, SWT.NONE);
		tblcmntTotalCompensacion.setWidth(125);
		tblcmntTotalCompensacion.setText("Total Compensación");
		
		Composite composite_9 = managedForm.getToolkit().createComposite(composite_8, SWT.NONE);
		composite_9.setLayoutData("North");
		managedForm.getToolkit().paintBordersFor(composite_9);
		GridLayout gl_composite_9 = new GridLayout(2, false);
		gl_composite_9.marginHeight = 0;
		gl_composite_9.marginWidth = 0;
		composite_9.setLayout(gl_composite_9);
		
		Label lblNmeroDeEstablecimientos = new Label(composite_9, SWT.NONE);
		GridData gd_lblNmeroDeEstablecimientos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNmeroDeEstablecimientos.widthHint = 125;
		lblNmeroDeEstablecimientos.setLayoutData(gd_lblNmeroDeEstablecimientos);
		managedForm.getToolkit().adapt(lblNmeroDeEstablecimientos, true, true);
		lblNmeroDeEstablecimientos.setText("N° de Establecimientos");
		
		lblNumEstablecimientos = new Label(composite_9, SWT.NONE);
		GridData gd_lblNumEstablecimientos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNumEstablecimientos.widthHint = 30;
		lblNumEstablecimientos.setLayoutData(gd_lblNumEstablecimientos);
		managedForm.getToolkit().adapt(lblNumEstablecimientos, true, true);
		// Placeholder text until the binding to `numEstabRuc` overwrites it.
		lblNumEstablecimientos.setText("0");
		
		// Spans both grid columns, so the establishment toolbar sits on its own row below the
		// count.
		Composite composite_10 = new Composite(composite_9, SWT.NONE);
		GridLayout gl_composite_10 = new GridLayout(1, false);
		gl_composite_10.verticalSpacing = 0;
		gl_composite_10.marginHeight = 0;
		gl_composite_10.marginWidth = 0;
		composite_10.setLayout(gl_composite_10);
		composite_10.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		managedForm.getToolkit().adapt(composite_10);
		managedForm.getToolkit().paintBordersFor(composite_10);
		
		final ToolBar tollBarEstab = new ToolBar(composite_10, SWT.FLAT | SWT.RIGHT);
		managedForm.getToolkit().adapt(tollBarEstab);
		managedForm.getToolkit().paintBordersFor(tollBarEstab);
		
		tltmNuevoEstablecimiento = new ToolItem(tollBarEstab, SWT.NONE);
		tltmNuevoEstablecimiento.setText("Nuevo");
		
		tltmEditarEstabl = new ToolItem(tollBarEstab, SWT.NONE);
		tltmEditarEstabl.setText("Editar");
		
		tltmEliminarEstabl = new ToolItem(tollBarEstab, SWT.NONE);
		tltmEliminarEstabl.setText("Eliminar");
		
		// Must run after all viewers and bound labels exist, because `initDataBindings`
		// dereferences them.
		m_bindingContext = initDataBindings();
		
		// Each call below adds one listener to a widget created above, so the calls must follow
		// widget creation and run only once. A second run would make every click act twice.
		btnNuevoClienteClicked();
		btnEditarClienteClicked();
		btnBuscarClicked();
		eliminarClienteVentaCliked();
		nuevoDetalleVentaClicked();
		btnEditarDetalleClicked();
		btnEditarFormasDeCobroClicked();
		btnEliminarDetalle();
		procesarModeloDatos();
		btnNuevoEstablecimientoClicked();
		btnEditarEstablecimientoClicked();
		btnEliminarEstablecimientoClicked();
		
	}
	
	/**
	 * Registers the receipt "Nuevo" handler. A new `ComprobanteVenta` owned by the selected client
	 * goes to the wizard together with the client's existing type and emission pairs. On OK it is
	 * added to the client, the client's totals and then the model's sales total are recomputed,
	 * and the model is persisted. With no client selected, only a warning is shown.
	 */
	private void nuevoDetalleVentaClicked(){
		
		tltmNuevoDetVenta.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(clienteSeleccionado != null){
					
					ComprobanteVenta comprobanteVenta = new ComprobanteVenta();
					comprobanteVenta.setPropietario(clienteSeleccionado);
					
					List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes = obtenerComprobantesExistentesParaValidarDuplicados();

					AsistenteNuevoComprobanteVenta asistenteComprobanteVenta = new AsistenteNuevoComprobanteVenta(
							comprobanteVenta, comprobantesExistentes);
					final WizardDialog dialogoAsistenteNuevoComprobanteVenta = new WizardDialog(getSite().getShell(),
							asistenteComprobanteVenta);

					if(dialogoAsistenteNuevoComprobanteVenta.open() == Window.OK){
						clienteSeleccionado.agregarComprobantesVenta(comprobanteVenta);
						
						calcularTotalVentasYCompesacionesPorCliente();
						
						// Se actualiza el total de ventas
						modeloDatos.actualizarTotalVentas();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);						
					}
				}else{
					mostrarAdvertencia(NO_HA_SELECCIONADO_UN_CLIENTE_PARA_AGREGAR_COMPROBANTES);
				}
				
			}
		});
		
	}
	
	/**
	 * Registers "Editar Comprobante" in the drop-down. The wizard opens on the `COMPROBANTE`
	 * section with a copy of the selected receipt. The pair list includes the edited receipt's own
	 * pair, since it is built from all of the client's receipts. On OK the copy is written back,
	 * totals are recomputed, the table is refreshed and the model is persisted.
	 */
	private void btnEditarDetalleClicked() {
		
		tltmEditarComprobante.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(comprobanteSeleccionado != null){
					ComprobanteVenta compCopia = comprobanteSeleccionado.crearCopiaEdicion();
					
					List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes = obtenerComprobantesExistentesParaValidarDuplicados();
					
					AsistenteEdicionComprobanteVenta asistenteComprobanteVenta = 
							 new AsistenteEdicionComprobanteVenta(compCopia, 
									 comprobantesExistentes, AsistenteEdicionComprobanteVenta.SeccionVenta.COMPROBANTE);
					final WizardDialog dialogoAsistenteEditarComprobanteVenta = 
							new WizardDialog(getSite().getShell(), asistenteComprobanteVenta);
					
					if(dialogoAsistenteEditarComprobanteVenta.open() == Window.OK){
						
						comprobanteSeleccionado.actualizarInformacion(compCopia);
						
						calcularTotalVentasYCompesacionesPorCliente();
						
						//Se actualiza el total de ventas
						modeloDatos.actualizarTotalVentas();
						tvDetallesComprobantes.refresh();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);						
					}
				}
				else{
					mostrarError(NO_HA_SELECCIONADO_UN_DETALLE_DE_LA_VENTA);
				}
				
			}
			
		});
		
	}
	
	/**
	 * Registers "Editar Formas de Cobro". It proceeds only when the period satisfies
	 * `isAnexoEnPeriodoDesdeJunio2016` and `esNotaDeCreditoEnVentas` is false for the selected
	 * receipt; otherwise it shows an error. The wizard opens on the `FORMAS_COBRO` section with a
	 * copy of the receipt. On OK the copy is written back and the model is persisted.
	 */
	private void btnEditarFormasDeCobroClicked() {
		tltmEditarFormasDeCobro.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (comprobanteSeleccionado != null) {
					if (modeloDatos.periodo.isAnexoEnPeriodoDesdeJunio2016()
							&& !VentasValidationRule.esNotaDeCreditoEnVentas(comprobanteSeleccionado))
					{
						final ComprobanteVenta compCopia = comprobanteSeleccionado.crearCopiaEdicion();
						
						final List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes = obtenerComprobantesExistentesParaValidarDuplicados();
						
						 final AsistenteEdicionComprobanteVenta asistenteComprobanteVenta = new AsistenteEdicionComprobanteVenta(
								compCopia,
								comprobantesExistentes,
								AsistenteEdicionComprobanteVenta.SeccionVenta.FORMAS_COBRO);
						 final WizardDialog dialogoAsistenteEditarComprobanteVenta = new WizardDialog(
								getSite().getShell(),
								asistenteComprobanteVenta);
						
						if (dialogoAsistenteEditarComprobanteVenta.open() == Window.OK) {
							// Se sustituye la información
							comprobanteSeleccionado.actualizarInformacion(compCopia);
							
							getEditor().obtenerAdministradorPersistencia()
									.serializarObjeto(modeloDatos);
						}
						
					} else {
						mostrarError("No se pueden editar formas de cobro en el periodo vigente para notas de crédito");
					}
				} else {
					mostrarError(NO_HA_SELECCIONADO_UN_DETALLE_DE_LA_VENTA);
				}
				
			}
			
		});
		
	}
	
	/**
	 * Recomputes the sales total and then the compensation total of `clienteSeleccionado`. The
	 * client must be non-null; the add and edit callers check this before calling.
	 */
	private void calcularTotalVentasYCompesacionesPorCliente() {
		//Se actualiza el total de ventas por Cliente
		clienteSeleccionado.calcularTotalVentaPorCliente();
		//Se actualiza el total de compensaciones
		clienteSeleccionado.calcularTotalCompensacionesPorCliente();
	}
	
	/**
	 * Builds one (type, emission) entry per receipt of the selected client, in list order.
	 * Repeated pairs are kept, and a client without receipts gives an empty list. For example,
	 * receipts (A, X) and (A, Y) give [(A, X), (A, Y)]. The wizards receive this list for
	 * duplicate checks.
	 */
	private List<AbstractMap.SimpleEntry<String, String>> obtenerComprobantesExistentesParaValidarDuplicados() {
		List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes =
				new ArrayList<>();
		
		for(ComprobanteVenta comp: clienteSeleccionado.getComprobantesVenta()) {
			comprobantesExistentes.add(new AbstractMap.SimpleEntry<>(comp.getTipoComprobante(), comp.getTipoEmision()));
		}
		return comprobantesExistentes;
	}
	
	/**
	 * Registers the receipt "Eliminar" handler. Confirmation is asked only when a receipt is
	 * selected. Only a successful removal clears the selection, recomputes the client's and the
	 * model's totals, and persists the model.
	 */
	private void btnEliminarDetalle() {
		
		tltmEliminarDetalle.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(comprobanteSeleccionado != null && mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)){
					if(clienteSeleccionado.eliminarComprobantesVenta(comprobanteSeleccionado)){
						comprobanteSeleccionado = null;
						calcularTotalVentasYCompesacionesPorCliente();
						
						//Se actualiza el total de ventas
						modeloDatos.actualizarTotalVentas();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);						
					}
				}
				
			}
		});
	}
	
	/**
	 * Registers the establishment "Nuevo" handler. A fresh `Establecimiento` owned by the model is
	 * edited in place by the dialog, and it is added and persisted only on OK.
	 */
	private void btnNuevoEstablecimientoClicked() {
		
		tltmNuevoEstablecimiento.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				Establecimiento establecimiento = new Establecimiento();
				establecimiento.setPropietario(modeloDatos);
				
				if(abrirDialogoEstablecimiento(establecimiento, false)){
					modeloDatos.agregarEstablecimiento(establecimiento);
					getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);					
				}
				
			}

		});
		
	}
	
	/**
	 * Registers the establishment "Editar" handler. The dialog edits a copy, which is written back
	 * with `actualizarInformacion` and persisted only on OK. With no establishment selected, an
	 * error is shown.
	 */
	private void btnEditarEstablecimientoClicked() {
		
		tltmEditarEstabl.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(establecimientoSeleccionado != null){
					
					Establecimiento copiaEdicion = establecimientoSeleccionado.crearCopiaEdicion();
					
					if(abrirDialogoEstablecimiento(copiaEdicion, true)){
						
						establecimientoSeleccionado.actualizarInformacion(copiaEdicion);
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						
					}
				}else{
					mostrarError("No ha seleccionado un establecimiento");
				}
				
			}

		});
		
	}
	
	/**
	 * The parameter hides the `modeloDatos` field, so the existing establishments list is read
	 * through `this.modeloDatos`. The parameter is the single establishment shown in the dialog.
	 * It returns true only when the dialog closes with OK.
	 */
	private boolean abrirDialogoEstablecimiento(Establecimiento modeloDatos, boolean editar){
		
		DialogoEstablecimiento dialogo = 
				new DialogoEstablecimiento(getSite(), this.modeloDatos.getEstablecimientos(), editar);
		
		dialogo.setModeloDatos(modeloDatos);
		
		return dialogo.open() == Window.OK;
		
	}
	
	/**
	 * Registers the establishment "Eliminar" handler. Confirmation is asked only when an
	 * establishment is selected. The selection is cleared and the model persisted only if
	 * `eliminarEstablecimiento` returns true.
	 */
	private void btnEliminarEstablecimientoClicked(){
		
		tltmEliminarEstabl.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(establecimientoSeleccionado != null && mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)){
					if(modeloDatos.eliminarEstablecimiento(establecimientoSeleccionado)){
						establecimientoSeleccionado = null;						
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);						
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Registers the search button handler. It compares each client's identification with the
	 * trimmed input and selects the first match, then stops. Emptiness is checked before trimming,
	 * so an input of only spaces passes that check and searches for "". Unless some identification
	 * equals "", it then reports that the client was not found.
	 */
	private void btnBuscarClicked() {
		
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(!StringUtil.isNullOrEmpty(txtIdentificacion.getText())){
					
					for(Venta cl: modeloDatos.getClientesVenta()){
						if(cl.getComprador().getIdentificacion().equals(txtIdentificacion.getText().trim())){
							AyudanteViewer.seleccionarElemento(tvCliente, cl);							
							return;
						}
					}
					mostrarError("No se encontro el cliente");					
				}else{
					mostrarError("No ha ingresado la identificación para buscar");										
				}
				
			}
		});
		
	}
	/**
	 * Wires the three tables and three labels to the model. Each table's label provider observes
	 * its listed properties on the rows the content provider knows, so cells follow property
	 * changes. The receipts table takes its input from the `comprobantesVenta` of the current
	 * client selection, so selecting another client swaps its rows without further code.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Nested paths such as `comprador.identificacion` read a property of the `Venta`'s
		// `Comprador`.
		IObservableMap[] observeMaps = BeansObservables.observeMaps(
				listContentProvider.getKnownElements(),
				Venta.class,
				new String[]{ "comprador.descripcionTipoIdentificacion", "comprador.identificacion", "totalVentaPorClienteInterfaz" });
		tvCliente.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tvCliente.setContentProvider(listContentProvider);
		IObservableList clientesVentaModeloDatosObserveList = BeanProperties.list("clientesVenta").observe(modeloDatos);
		tvCliente.setInput(clientesVentaModeloDatosObserveList);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap[] observeMaps_1 = BeansObservables.observeMaps(
				listContentProvider_1.getKnownElements(),
				ComprobanteVenta.class,
				new String[]{ "descripcionTipoComprobante", "numeroEmitidos", "baseIvaCero", "baseIvaNoCero" });
		// The receipts table uses `ProveedorEtiquetasTabla` over its maps, while the other two
		// tables use `ObservableMapLabelProvider`.
		tvDetallesComprobantes.setLabelProvider(new ProveedorEtiquetasTabla(observeMaps_1));
		tvDetallesComprobantes.setContentProvider(listContentProvider_1);
		IObservableValue observeSingleSelectionTvCliente = ViewerProperties.singleSelection().observe(tvCliente);
		// A detail list that follows `observeSingleSelectionTvCliente`. With no client selected,
		// there is no master `Venta` to read a list from.
		IObservableList tvClienteComprobantesVentaObserveDetailList = BeanProperties.list(Venta.class, "comprobantesVenta", ComprobanteVenta.class).observeDetail(observeSingleSelectionTvCliente);
		tvDetallesComprobantes.setInput(tvClienteComprobantesVentaObserveDetailList);
		IObservableValue observeTextLblTotalObserveWidget = WidgetProperties.text().observe(lblTotal);
		IObservableValue totalVentasInterfazModeloDatosObserveValue = BeanProperties.value("totalVentasInterfaz").observe(modeloDatos);
		// No update strategies are given, so the binding library defaults apply. In effect, the
		// label shows the model's `totalVentasInterfaz`.
		bindingContext.bindValue(observeTextLblTotalObserveWidget, totalVentasInterfazModeloDatosObserveValue, null, null);
		ObservableListContentProvider listContentProvider_2 = new ObservableListContentProvider();
		IObservableMap[] observeMaps_2 = BeansObservables.observeMaps(
				listContentProvider_2.getKnownElements(),
				Establecimiento.class,
				new String[]{ "establecimiento", "totalVentas", "totalCompensado" });
		tvVentasEstab.setLabelProvider(new ObservableMapLabelProvider(observeMaps_2));
		tvVentasEstab.setContentProvider(listContentProvider_2);
		IObservableList establecimientosModeloDatosObserveList = BeanProperties.list("establecimientos").observe(modeloDatos);
		tvVentasEstab.setInput(establecimientosModeloDatosObserveList);
		IObservableValue observeTextLblNumEstablecimientosObserveWidget = WidgetProperties.text().observe(lblNumEstablecimientos);
		IObservableValue numEstabRucModeloDatosObserveValue = BeanProperties.value("numEstabRuc").observe(modeloDatos);
		// The text of `lblNumEstablecimientos` follows `numEstabRuc`, replacing the initial "0".
		bindingContext.bindValue(observeTextLblNumEstablecimientosObserveWidget, numEstabRucModeloDatosObserveValue, null, null);
		IObservableValue lblTotalReembolsosObserveTextObserveWidget = SWTObservables.observeText(lblTotalReembolsos);
		IObservableValue modeloDatosTotalReembolsosInterfazObserveValue = BeansObservables.observeValue(modeloDatos, "totalReembolsosInterfaz");
		// Binds the refunds total label through the older `SWTObservables` and `BeansObservables`
		// factories, with the same effect as the other label bindings.
		bindingContext.bindValue(lblTotalReembolsosObserveTextObserveWidget, modeloDatosTotalReembolsosInterfazObserveValue, null, null);
		return bindingContext;
	}
}
