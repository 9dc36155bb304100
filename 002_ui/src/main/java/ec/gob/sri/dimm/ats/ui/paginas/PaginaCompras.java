/*
 * Builds the purchases page of the annex editor. It shows a filtered table of the Iva model's
 * purchase transactions and two detail tables, withholding lines and reimbursements, that follow
 * whichever purchase is selected. Selection listeners keep the current purchase, withholding line
 * and reimbursement in fields. The toolbar and menu handlers read those fields, open a wizard or
 * dialog on an edit copy, copy accepted values back onto the selected object, and then serialize
 * the whole model through the editor's persistence manager. initDataBindings binds to the Iva
 * reference held when createFormContent runs, so setModeloDatos has to be called before the form
 * content is created.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.listeners.DropdownSelectionListener;
import ec.gob.sri.dimm.api.ui.paginas.PaginaBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteExpandableComposite;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.catalogos.ComprobantesReembolso;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Reembolso;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.compras.AsistenteEdicionCompras;
import ec.gob.sri.dimm.ats.ui.asistentes.compras.AsistenteNuevaCompra;
import ec.gob.sri.dimm.ats.ui.dialogos.compras.DialogoDetalleAirCompra;
import ec.gob.sri.dimm.ats.ui.dialogos.compras.DialogoReembolso;
import ec.gob.sri.dimm.ats.ui.dialogos.filtros.IdentificacionComprasFilter;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.util.ValidadorComprobantes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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

import swing2swt.layout.BorderLayout;

/**
 * Receives its Iva model through VistaModelo.setModeloDatos. Builds all widgets, bindings and
 * handlers in createFormContent.
 */
public class PaginaCompras extends PaginaBase<EditorATS> implements VistaModelo<Iva> {
	/**
	 * Context returned by initDataBindings. It holds the two value bindings that tie the
	 * reimbursement total labels' visibility to the model.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Model behind the page. Its transaccionCompra list feeds the purchases table. Its periodo
	 * picks the reimbursement catalog and the validation rules. Every successful edit ends by
	 * serializing this object whole.
	 */
	private Iva modeloDatos;
	/**
	 * Purchase currently selected in tvCompras, assigned on every selection change. Every edit,
	 * withholding and reimbursement handler works on it, and each first checks it for null.
	 * Deleting the purchase sets it back to null.
	 */
	private TransaccionCompra compraSeleccionada;
	/**
	 * Reimbursement selected in tvReembolsos. It is set to null when a different non-null purchase
	 * is selected and after a successful deletion, so it never points into another purchase's
	 * list.
	 */
	private Reembolso reembolsoSelecionado;
	/**
	 * Withholding line selected in tvRetenciones. It is cleared on purchase change and after
	 * deletion, the same way as reembolsoSelecionado.
	 */
	private DetalleAirCompras detalleSeleccionado;
	private Table table;
	private ToolItem tltmNuevoCompra;
	/**
	 * Its text is read only when btnBuscar is pressed; typing alone does not change the filter.
	 */
	private Text txtIdentificacion;
	private Button btnBuscar;
	/**
	 * Despite its prefix this is an item of menuEditar, not a tool item, as are the other four
	 * Editar entries.
	 */
	private MenuItem tltmEditarProveedor;
	private ToolItem tltmEliminar;
	private TableViewer tvCompras;
	private Table table_2;
	private TableViewer tvReembolsos;
	private ToolItem tlINuevaRetencion;
	private ToolItem tlIEditarReembolso;
	private ToolItem tlmNuevoReembolso;
	private MenuItem tltmEditarComprobante;
	private MenuItem tltmEditarValores;
	/**
	 * Dropdown menu for the Editar tool item. Its parent is the shell, so dispose() releases it
	 * explicitly.
	 */
	private Menu menuEditar;
	private MenuItem tltmEditarPagocomprobanteRetencion;
	private MenuItem tltmEditarFormasDe;
	private ToolItem tliElminarReembolso;
	private ToolItem tltEditarRetencion;
	private ToolItem tltEliminarRetencion;
	/**
	 * Withholding section. It is disabled at startup and enabled or disabled by
	 * activarSeccionRetenciones for each selected purchase.
	 */
	private ExpandableComposite xcRetenciones;
	/**
	 * Reimbursement section. It is disabled at startup and re-enabled by activarSeccionReembolsos
	 * according to the period's reimbursement catalog.
	 */
	private ExpandableComposite xcReembolsos;
	private Table table_1;
	private TableViewer tvRetenciones;
	/**
	 * Viewer filter on tvCompras. Its search text changes only in the Buscar handler.
	 */
	private IdentificacionComprasFilter filtroCompras;
	/**
	 * Last filter text applied with Buscar, or null before the first search. Add and delete reuse
	 * it for the count label, so the message matches the filter in effect rather than whatever is
	 * currently typed.
	 */
	private String textoFiltroAplicado;
	/**
	 * Shows the purchase count or the filtered count. It stays empty until generarAlertaFiltro
	 * first runs.
	 */
	private Label lblRegistros;
	/**
	 * Caption of the reimbursement total. Its visibility is bound to the model's mostrarReembolsos
	 * property.
	 */
	private Label lblTotalReembolso;
	/**
	 * Reimbursement total text, taken from the purchase's getTotalReembolsos or reset to "0.00"
	 * after a voucher type change. Its visibility is bound like the caption's.
	 */
	private Label lblTotalReembolsos;
	
	/**
	 * Only hands the editor, id and title to PaginaBase. No widget exists until createFormContent
	 * runs.
	 */
	public PaginaCompras(EditorATS editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	public void setModeloDatos(Iva modeloDatos) {
		// Just stores the reference. Bindings and handlers read it later, so a model set after
		// createFormContent is not picked up by the existing bindings.
		this.modeloDatos = modeloDatos;
	}

	/**
	 * Nothing to process, because the tables take their data from the bindings created in
	 * initDataBindings.
	 */
	public void procesarModeloDatos() {
	}

	/**
	 * Libera el menú desplegable de Editar, que pertenece a la ventana y no a la página
	 */
	@Override
	public void dispose() {
		// The menu is null when createFormContent never ran, for example when the page was never
		// shown.
		if (menuEditar != null) {
			menuEditar.dispose();
		}
		super.dispose();
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// Delayed reflow lets the many widgets created below be laid out together instead of after
		// each change.
		managedForm.getForm().setDelayedReflow(true);
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		toolkit.paintBordersFor(body);
		managedForm.getForm().getBody().setLayout(new ColumnLayout());
		
		Section sctnCompras = managedForm.getToolkit().createSection(managedForm.getForm().getBody(),
				ExpandableComposite.TITLE_BAR);
		managedForm.getToolkit().paintBordersFor(sctnCompras);
		sctnCompras.setText("Compras");
		
		Composite composite = managedForm.getToolkit().createComposite(sctnCompras, SWT.NONE);
		managedForm.getToolkit().paintBordersFor(composite);
		sctnCompras.setClient(composite);
		// FormLayout lets the three expandable areas be placed with fixed pixel offsets and
		// attachments to one another.
		composite.setLayout(new FormLayout());
		
		ExpandableComposite xcCompras = managedForm.getToolkit().createExpandableComposite(composite,
				ExpandableComposite.TITLE_BAR);
		FormData fd_xcCompras = new FormData();
		// xcCompras sits 3 px from the left and top edges. Its bottom is pinned at 350 px from the
		// top, so its height does not grow with the number of rows.
		fd_xcCompras.left = new FormAttachment(0, 3);
		fd_xcCompras.top = new FormAttachment(0, 3);
		fd_xcCompras.bottom = new FormAttachment(0, 350);
		xcCompras.setLayoutData(fd_xcCompras);
		managedForm.getToolkit().paintBordersFor(xcCompras);
		xcCompras.setText("Información de Compras por Proveedor");
		xcCompras.setExpanded(true);
		
		Composite cCompras = managedForm.getToolkit().createComposite(xcCompras, SWT.NONE);
		xcCompras.setClient(cCompras);
		managedForm.getToolkit().paintBordersFor(cCompras);
		cCompras.setLayout(new BorderLayout(0, 0));
		
		// Main purchases viewer. Its label and content providers and its input are set later in
		// initDataBindings.
		tvCompras = new TableViewer(cCompras, SWT.BORDER | SWT.FULL_SELECTION);
		filtroCompras = new IdentificacionComprasFilter();
		// The filter gets an empty search text before it is attached, so the first refresh runs
		// with a known value.
		filtroCompras.setSearchText("");
		tvCompras.addFilter(filtroCompras);
		// The listener is registered now, but it only runs on later selection events. By then
		// tvRetenciones and tvReembolsos, which it uses, have been created.
		tablaComprasSelectionChanged();
		table = tvCompras.getTable();

		table.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(table);
		
		// The nine columns below must stay in the same order as the nine property paths in
		// initDataBindings, because ObservableMapLabelProvider maps column i to observable map i.
		TableColumn tblclmnNSustento = new TableColumn(table, SWT.NONE);
		tblclmnNSustento.setWidth(150);
		tblclmnNSustento.setText("Sustento");
		
		TableColumn tblclmnNIdentificacin = new TableColumn(table, SWT.NONE);
		tblclmnNIdentificacin.setWidth(120);
		tblclmnNIdentificacin.setText("N° Identificación");
		
		TableColumn tblclmnTipoDeComprobante = new TableColumn(table, SWT.NONE);
		tblclmnTipoDeComprobante.setWidth(150);
		tblclmnTipoDeComprobante.setText("Tipo de Comprobante");
		
		TableColumn tblclmnCompVenta = new TableColumn(table, SWT.NONE);
		tblclmnCompVenta.setWidth(100);
		tblclmnCompVenta.setText("Comp. Venta");
		
		TableColumn tblclmnAutorizacin = new TableColumn(table, SWT.NONE);
		tblclmnAutorizacin.setWidth(100);
		tblclmnAutorizacin.setText("Autorización");
		
		TableColumn tblclmnBaseIva = new TableColumn(table, SWT.NONE);
		tblclmnBaseIva.setWidth(78);
		tblclmnBaseIva.setText("Base IVA 0%");
		
		TableColumn tblclmnBaseIvaDiferente = new TableColumn(table, SWT.NONE);
		tblclmnBaseIvaDiferente.setWidth(130);
		tblclmnBaseIvaDiferente.setText("Base IVA diferente 0%");
		
		TableColumn tblclmnBaseNoObjeto = new TableColumn(table, SWT.NONE);
		tblclmnBaseNoObjeto.setWidth(120);
		tblclmnBaseNoObjeto.setText("Base No Objeto IVA");
		
		TableColumn tblclmnMontoIva = new TableColumn(table, SWT.NONE);
		tblclmnMontoIva.setWidth(100);
		tblclmnMontoIva.setText("Monto IVA");
		
		Composite cCabecera = managedForm.getToolkit().createComposite(cCompras, SWT.NONE);
		cCabecera.setLayoutData(BorderLayout.NORTH);
		managedForm.getToolkit().paintBordersFor(cCabecera);
		// Four grid cells in one row: toolbar, filter label, identification text and search
		// button.
		GridLayout gl_cCabecera = new GridLayout(4, false);
		gl_cCabecera.marginWidth = 0;
		gl_cCabecera.verticalSpacing = 1;
		cCabecera.setLayout(gl_cCabecera);
		
		ToolBar toolBar = new ToolBar(cCabecera, SWT.FLAT | SWT.RIGHT);
		GridData gd_toolBar = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		// The 720 px width hint on the toolbar pushes the filter label, text and button to the
		// right.
		gd_toolBar.widthHint = 720;
		toolBar.setLayoutData(gd_toolBar);
		managedForm.getToolkit().adapt(toolBar);
		managedForm.getToolkit().paintBordersFor(toolBar);
		
		tltmNuevoCompra = new ToolItem(toolBar, SWT.NONE);
		tltmNuevoCompra.setText("Nuevo");
		
		// DROP_DOWN style gives this tool item an arrow. Its listener receives menuEditar, and the
		// menu items get their own handlers at the end of createFormContent.
		ToolItem tltmEditar = new ToolItem(toolBar, SWT.DROP_DOWN);
		tltmEditar.setText("Editar");
		
		tltmEliminar = new ToolItem(toolBar, SWT.NONE);
		tltmEliminar.setText("Eliminar");
		
		// Built on the shell rather than the page body. This is why dispose() frees it by hand.
		menuEditar = new Menu(tltmEditar.getParent().getShell());
		
		tltmEditarProveedor = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarProveedor.setText("Editar Proveedor");
		
		tltmEditarComprobante = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarComprobante.setText("Editar Comprobante");
		
		tltmEditarValores = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarValores.setText("Editar Valores");
		
		tltmEditarPagocomprobanteRetencion = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarPagocomprobanteRetencion.setText("Editar Pago/Comprobante Retencion");
		
		tltmEditarFormasDe = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarFormasDe.setText("Editar Formas de Pago");
		DropdownSelectionListener dropListener = new DropdownSelectionListener(menuEditar);
		tltmEditar.addSelectionListener(dropListener);

		Label lblNewLabel = new Label(cCabecera, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		managedForm.getToolkit().adapt(lblNewLabel, true, true);
		lblNewLabel.setText("Filtrar por Identificacion:");
		
		txtIdentificacion = new Text(cCabecera, SWT.BORDER);
		GridData gd_txtIdentificacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtIdentificacion.widthHint = 114;
		txtIdentificacion.setLayoutData(gd_txtIdentificacion);
		txtIdentificacion.setBounds(0, 0, 76, 21);
		managedForm.getToolkit().adapt(txtIdentificacion, true, true);
		
		btnBuscar = new Button(cCabecera, SWT.NONE);
		// Search icon loaded from the UI plug-in's bundle by path.
		btnBuscar.setImage(ResourceManager.getPluginImage("ec.gob.sri.dimm.ats.ui", "iconos/search.png"));
		managedForm.getToolkit().adapt(btnBuscar, true, true);
		
		// Bottom strip of the purchases area that holds only the record count label.
		Composite cRegistros = new Composite(cCompras, SWT.NONE);
		cRegistros.setLayoutData(BorderLayout.SOUTH);
		managedForm.getToolkit().adapt(cRegistros);
		managedForm.getToolkit().paintBordersFor(cRegistros);
		cRegistros.setLayout(new GridLayout(1, false));
		
		lblRegistros = new Label(cRegistros, SWT.NONE);
		GridData gd_lblRegistros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// A 500 px hint leaves room for the formatted count or filter message.
		gd_lblRegistros.widthHint = 500;
		lblRegistros.setLayoutData(gd_lblRegistros);
		managedForm.getToolkit().adapt(lblRegistros, true, true);
		
		// Withholding area, with a short title bar. It is laid out under the purchases area.
		xcRetenciones = managedForm.getToolkit().createExpandableComposite(composite,
				ExpandableComposite.SHORT_TITLE_BAR);
		FormData fd_xcRetenciones = new FormData();
		fd_xcRetenciones.left = new FormAttachment(0, 3);
		// The top is attached 10 px below xcCompras and the bottom is fixed at 600 px, so this
		// area always gets the band between them.
		fd_xcRetenciones.bottom = new FormAttachment(0, 600);
		fd_xcRetenciones.top = new FormAttachment(xcCompras, 10);
		xcRetenciones.setLayoutData(fd_xcRetenciones);
		managedForm.getToolkit().paintBordersFor(xcRetenciones);
		xcRetenciones.setText("Retenciones en la Fuente  Impuesto a la Renta");
		
		Composite composite_1 = new Composite(xcRetenciones, SWT.NONE);
		xcRetenciones.setClient(composite_1);
		managedForm.getToolkit().adapt(composite_1);
		managedForm.getToolkit().paintBordersFor(composite_1);
		composite_1.setLayout(new BorderLayout(0, 0));
		
		Composite cCabeceraAir = new Composite(composite_1, SWT.NONE);
		cCabeceraAir.setLayoutData(BorderLayout.NORTH);
		managedForm.getToolkit().adapt(cCabeceraAir);
		managedForm.getToolkit().paintBordersFor(cCabeceraAir);
		// Single-column header holding only the withholding toolbar.
		GridLayout gl_cCabeceraAir = new GridLayout(1, false);
		gl_cCabeceraAir.marginWidth = 0;
		cCabeceraAir.setLayout(gl_cCabeceraAir);
		
		ToolBar toolBar_1 = new ToolBar(cCabeceraAir, SWT.FLAT | SWT.RIGHT);
		managedForm.getToolkit().adapt(toolBar_1);
		managedForm.getToolkit().paintBordersFor(toolBar_1);
		
		tlINuevaRetencion = new ToolItem(toolBar_1, SWT.NONE);
		tlINuevaRetencion.setText("Nuevo");

		tltEditarRetencion = new ToolItem(toolBar_1, SWT.NONE);
		tltEditarRetencion.setText("Editar");

		tltEliminarRetencion = new ToolItem(toolBar_1, SWT.NONE);
		tltEliminarRetencion.setText("Eliminar");
		
		// Withholding lines of the selected purchase. Its input comes from the detail binding on
		// the purchase selection.
		tvRetenciones = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		tvRetenciones.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Any selection change overwrites the field, including a change to an empty
				// selection.
				detalleSeleccionado = (DetalleAirCompras) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
			}
		});
		table_1 = tvRetenciones.getTable();
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		table_1.setLayoutData(BorderLayout.CENTER);
		managedForm.getToolkit().paintBordersFor(table_1);
		
		// Five columns matching, in order, the five DetalleAirCompras properties bound in
		// initDataBindings.
		TableColumn tblclmnCodRetencin = new TableColumn(table_1, SWT.NONE);
		tblclmnCodRetencin.setWidth(100);
		tblclmnCodRetencin.setText("Cod. Retención");
		
		TableColumn tblclmnConceptoDeRetencin = new TableColumn(table_1, SWT.NONE);
		tblclmnConceptoDeRetencin.setWidth(180);
		tblclmnConceptoDeRetencin.setText("Concepto de Retención");
		
		TableColumn tblclmnBaseImponible_1 = new TableColumn(table_1, SWT.NONE);
		tblclmnBaseImponible_1.setWidth(100);
		tblclmnBaseImponible_1.setText("Base Imponible");
		
		TableColumn tblclmnretencin = new TableColumn(table_1, SWT.NONE);
		tblclmnretencin.setWidth(100);
		tblclmnretencin.setText("%Retención");

		TableColumn tblclmnNewColumn = new TableColumn(table_1, SWT.NONE);
		tblclmnNewColumn.setWidth(100);
		tblclmnNewColumn.setText("Valor Retenido");

		// Reimbursement area. Same vertical band as xcRetenciones, with its left edge attached to
		// xcRetenciones so the two sit side by side.
		xcReembolsos = managedForm.getToolkit().createExpandableComposite(composite,
				ExpandableComposite.TITLE_BAR);
		FormData fd_xcReembolsos = new FormData();
		fd_xcReembolsos.bottom = new FormAttachment(0, 600);
		fd_xcReembolsos.top = new FormAttachment(xcCompras, 10);
		fd_xcReembolsos.left = new FormAttachment(xcRetenciones);
		xcReembolsos.setLayoutData(fd_xcReembolsos);
		managedForm.getToolkit().paintBordersFor(xcReembolsos);
		xcReembolsos.setText("Reembolsos");
		
		Composite composite_2 = managedForm.getToolkit().createComposite(xcReembolsos, SWT.NONE);
		managedForm.getToolkit().paintBordersFor(composite_2);
		xcReembolsos.setClient(composite_2);
		composite_2.setLayout(new BorderLayout(0, 0));
		
		Composite composite_3 = managedForm.getToolkit().createComposite(composite_2, SWT.NONE);
		composite_3.setLayoutData(BorderLayout.NORTH);
		managedForm.getToolkit().paintBordersFor(composite_3);
		// Two columns: the caption and total on the first row, the toolbar and an empty filler
		// label on the second.
		GridLayout gl_composite_3 = new GridLayout(2, false);
		gl_composite_3.marginWidth = 0;
		composite_3.setLayout(gl_composite_3);
		
		lblTotalReembolso = new Label(composite_3, SWT.NONE);
		managedForm.getToolkit().adapt(lblTotalReembolso, true, true);
		lblTotalReembolso.setText("Total Reembolsos");
		
		lblTotalReembolsos = new Label(composite_3, SWT.NONE);
		GridData gd_lblTotalReembolsos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTotalReembolsos.widthHint = 50;
		lblTotalReembolsos.setLayoutData(gd_lblTotalReembolsos);
		managedForm.getToolkit().adapt(lblTotalReembolsos, true, true);
		// Placeholder shown until a purchase is selected and its real total replaces it.
		lblTotalReembolsos.setText("0.0");
		
		ToolBar toolBar_2 = new ToolBar(composite_3, SWT.FLAT | SWT.RIGHT);
		managedForm.getToolkit().adapt(toolBar_2);
		managedForm.getToolkit().paintBordersFor(toolBar_2);
		
		tlmNuevoReembolso = new ToolItem(toolBar_2, SWT.NONE);
		tlmNuevoReembolso.setText("Nuevo");

		tlIEditarReembolso = new ToolItem(toolBar_2, SWT.NONE);
		tlIEditarReembolso.setText("Editar");
		
		tliElminarReembolso = new ToolItem(toolBar_2, SWT.NONE);
		tliElminarReembolso.setText("Eliminar");
		// Empty filler so the toolbar's row has both grid cells occupied.
		new Label(composite_3, SWT.NONE);

		// Reimbursements of the selected purchase, fed by the detail list bound in
		// initDataBindings.
		tvReembolsos = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		tvReembolsos.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				// The field follows every selection change, including to an empty selection.
				reembolsoSelecionado = (Reembolso) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(arg0);
			}
		});
		table_2 = tvReembolsos.getTable();
		table_2.setLinesVisible(true);
		table_2.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(table_2);
		
		// Four columns matching, in order, the four Reembolso properties bound in
		// initDataBindings.
		TableColumn tblclmnIdProveedor = new TableColumn(table_2, SWT.NONE);
		tblclmnIdProveedor.setWidth(100);
		tblclmnIdProveedor.setText("Id Proveedor");
		
		TableColumn tblclmnTipoComprobante = new TableColumn(table_2, SWT.NONE);
		tblclmnTipoComprobante.setWidth(150);
		tblclmnTipoComprobante.setText("Tipo Comprobante");
		
		TableColumn tblclmnAutorizacion = new TableColumn(table_2, SWT.NONE);
		tblclmnAutorizacion.setWidth(100);
		tblclmnAutorizacion.setText("N° Serie");
		
		TableColumn tblclmnBaseImponible = new TableColumn(table_2, SWT.NONE);
		tblclmnBaseImponible.setWidth(100);
		tblclmnBaseImponible.setText("Base Imponible");
		
		// Both detail sections start disabled. Only a non-null purchase selection enables them
		// again.
		AyudanteExpandableComposite.activar(xcRetenciones, false);
		AyudanteExpandableComposite.activar(xcReembolsos, false);
		// Binding has to wait until all three viewers exist, because it sets their providers and
		// inputs.
		m_bindingContext = initDataBindings();
		// Each of these calls only registers a listener. They must come after the widgets they use
		// have been created.
		btnNuevoCompraClicked();
		btnEditarProveedorClicked();
		btnEditarComprobanteClicked();
		btnEditarValoresClicked();
		btnEditarPagoClicked();
		btnEditarFormasDePagoClicked();
		eliminarCompraClicked();
		btnNuevaRetencionClicked();
		btnEditarRetencionClicked();
		btnEliminarRetencionClicked();
		btnNuevoReembolsoClicked();
		btnEditarReembolsoClicked();
		btnEliminarReembolsoClicked();
		btnBuscarClicked();
	}

	/**
	 * Registers the purchase selection handler. For a non-null purchase it records the purchase's
	 * registration date on the model, sets both detail sections' enabled state and resets both
	 * detail selections. For an empty selection only the field becomes null, and the sections keep
	 * their previous state.
	 */
	private void tablaComprasSelectionChanged() {
		tvCompras.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				compraSeleccionada = (TransaccionCompra) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(arg0);
				if (compraSeleccionada != null) {
					// Stored on the model because both withholding handlers later pass
					// getFechaRegistroContableSeleccionada to the withholding dialog.
					modeloDatos.setFechaRegistroContableSeleccionada(compraSeleccionada.getComprobanteCompra()
							.getFechaRegistro());
					activarSeccionRetenciones();
					activarSeccionReembolsos();
					// The detail tables now list another purchase's items. Keeping the old
					// references would let Editar or Eliminar act on a row of the previously
					// selected purchase.
					reembolsoSelecionado = null;
					detalleSeleccionado = null;
					AyudanteViewer.seleccionarElemento(tvRetenciones, null);
					AyudanteViewer.seleccionarElemento(tvReembolsos, null);
				}
			}
		});
	}

	/**
	 * Refreshes the total label first, then enables the reimbursement section only when the
	 * purchase's voucher type is a key of the catalog for the model's period. For example, in a
	 * period from March 2015 only the DESDE_MAR_2015 map is checked. If the period matches neither
	 * predicate, the section's state is left unchanged.
	 */
	private void activarSeccionReembolsos() {
		actualizarValorTotalReembolsosEnPantalla(compraSeleccionada);
		if(modeloDatos.periodo.isPeridoDeAnexoDesdeEnero2013aFebrero2015()){
			AyudanteExpandableComposite.activar(xcReembolsos,
					ComprobantesReembolso.comprobantesConReembolso_2013_FEB_2015.containsKey(compraSeleccionada
							.getComprobanteCompra().getTipoComprobante()));
		}else if(modeloDatos.periodo.isPeriodoDeAnexoDesdeMarzo2015()){
			AyudanteExpandableComposite.activar(xcReembolsos,
					ComprobantesReembolso.comprobantesConReembolso_DESDE_MAR_2015.containsKey(compraSeleccionada
							.getComprobanteCompra().getTipoComprobante()));
		}
	}

	/**
	 * The section is enabled unless the voucher is a reimbursement credit note for the period,
	 * with one exception: esPagoNoResidenteConComprobante41DesdeMarzo2015 re-enables it. For
	 * example, type "41" with payment type "02" from March 2015 stays enabled even when
	 * validarEsNotaCreditoReembolso returns true.
	 */
	private void activarSeccionRetenciones() {
		AyudanteExpandableComposite.activar(xcRetenciones, !ValidadorComprobantes.validarEsNotaCreditoReembolso(
				compraSeleccionada.getComprobanteCompra().getTipoComprobante(), modeloDatos.periodo) || esPagoNoResidenteConComprobante41DesdeMarzo2015() );
	}

	/**
	 * True only when all of these hold: the period starts in March 2015 or later, the voucher type
	 * is "41", "47" or "48", and the payment's fiscalidad type is "02". Calling equals on the
	 * literals makes a null voucher type give false.
	 */
	private boolean esPagoNoResidenteConComprobante41DesdeMarzo2015() {
		return (modeloDatos.periodo.isPeriodoDeAnexoDesdeMarzo2015()) && (("41".equals( compraSeleccionada.getComprobanteCompra().getTipoComprobante()) 
				|| "47".equals(compraSeleccionada.getComprobanteCompra().getTipoComprobante())
				|| "48".equals(compraSeleccionada.getComprobanteCompra().getTipoComprobante())) && "02".equals( compraSeleccionada.getPagoLocalExterior().getFiscalidad().getTipoPago() ) );
	}
	
	/**
	 * An empty or null filter text shows MSG_REGISTROS with the model's total, in the normal
	 * color. Otherwise it shows MSG_FILTRO in the filter color. For example, with 12 purchases and
	 * 3 matching rows the message is formatted with 3, 12 and "Compra(s)". The visible count is
	 * read from the SWT table, so it is only correct once the viewer has reapplied the filter.
	 */
	private void generarAlertaFiltro(String textoFiltro) {
		if (StringUtil.isNullOrEmpty(textoFiltro)) {
			lblRegistros.setForeground(ConstantesUI.COLOR_FOREGROUND);
			lblRegistros.setText(
					String.format(ConstantesUI.MSG_REGISTROS, modeloDatos.getTransaccionCompra().size(), "Compra(s)"));
		} else {
			lblRegistros.setForeground(ConstantesUI.COLOR_FILTRO);
			lblRegistros.setText(String.format(ConstantesUI.MSG_FILTRO,
					tvCompras.getTable().getItemCount(), modeloDatos.getTransaccionCompra().size(), "Compra(s)"));
		}
	}

	private void btnBuscarClicked() {
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Order matters here. The text is remembered for later count updates, pushed into
				// the filter, the viewer is refreshed to reapply it, and only then are the rows
				// counted.
				textoFiltroAplicado = txtIdentificacion.getText();
				filtroCompras.setSearchText(txtIdentificacion.getText());
				tvCompras.refresh();				
				generarAlertaFiltro(txtIdentificacion.getText());
			}
		});
	}

	/**
	 * Edits a withholding line through a copy. The dialog works on copiaEdicion, so Cancel leaves
	 * the original untouched. OK merges the copy into the original, persists the model and
	 * refreshes the table.
	 */
	private void btnEditarRetencionClicked() {
		tltEditarRetencion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (detalleSeleccionado != null) {
					DetalleAirCompras copiaEdicion = detalleSeleccionado.crearCopiaEdicion();
					// The copy is attached to the selected purchase as its owner before the dialog
					// receives it.
					copiaEdicion.setPropietario(compraSeleccionada);
					// editando=true, together with the model's period, micro-enterprise flag and
					// the recorded registration date, selects the dialog's edit mode and rules.
					if (abrirDialogoRetencion(copiaEdicion, true, modeloDatos.periodo, modeloDatos.getDatosDeclaracion().getMicro(),
							modeloDatos.getFechaRegistroContableSeleccionada())) {
						detalleSeleccionado.actualizarInformacion(copiaEdicion);
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						tvRetenciones.refresh();
					}
				} else {
					mostrarAdvertencia("No ha seleccionado una retención");
				}
			}
		});
	}

	private void btnEliminarRetencionClicked() {
		tltEliminarRetencion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Short-circuit order: the confirmation is asked only when a line is selected, and
				// the model's removal runs only after the user confirms. Any false in the chain
				// reaches the warning branch.
				if (detalleSeleccionado != null
						&& mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)
						&& compraSeleccionada.elimanarDetalleAirCompras(detalleSeleccionado)) {
					// Cleared so that a second Eliminar cannot target the removed line.
					detalleSeleccionado = null;
					tvRetenciones.refresh();
					getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
				} else {
					mostrarAdvertencia("No ha seleccionado una retención");
				}
			}
		});
	}

	/**
	 * Deletes the selected reimbursement after confirmation. The model's eliminarReembolso can
	 * refuse, and a false result is reported with the error about the final reimbursement sum
	 * exceeding the voucher's taxable bases.
	 */
	private void btnEliminarReembolsoClicked() {
		tliElminarReembolso.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (reembolsoSelecionado != null
						&& mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
					if(compraSeleccionada.eliminarReembolso(reembolsoSelecionado)){
						reembolsoSelecionado = null;
						tvReembolsos.refresh();
						// After removal the purchase's total string is shown again in
						// lblTotalReembolsos.
						actualizarValorTotalReembolsosEnPantalla(compraSeleccionada);
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}else{
						mostrarError("No se puede eliminar el Reembolso ya que la sumatoria de reembolsos final excede la sumatoria de bases imponibles del comprobante");
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un reembolso");
				}
			}

		});
	}

	/**
	 * The parameter shadows the field of the same name. The text comes straight from the
	 * purchase's getTotalReembolsos.
	 */
	private void actualizarValorTotalReembolsosEnPantalla(TransaccionCompra compraSeleccionada) {
		lblTotalReembolsos.setText(compraSeleccionada.getTotalReembolsos());
	}

	/**
	 * Edits a reimbursement through a copy and recomputes the purchase's signed total. The new
	 * total is the current total, plus the copy's signed base, minus the original's signed base.
	 * For example, 100 + 50 - 30 = 120 when a 30 base is edited to 50. Only a total accepted by
	 * validarTotalReembolsos is merged and stored. The table refresh and serialization run after
	 * any OK.
	 */
	private void btnEditarReembolsoClicked() {
		tlIEditarReembolso.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (reembolsoSelecionado != null) {
					Reembolso copiaEdicion = reembolsoSelecionado.crearCopiaEdicion();
					// The copy receives the purchase's voucher before the dialog opens.
					copiaEdicion.setCompraSeleccionada(compraSeleccionada.getComprobanteCompra());
					reembolsoSelecionado.setPropietario(compraSeleccionada);
					if (abrirDialogoReembolso(copiaEdicion, true)) {
						// The original's contribution is subtracted with its own sign. For a type
						// in the subtracting catalog, total 100 with original -30 and copy -50
						// gives 100 - 50 + 30 = 80.
						BigDecimal acumuladoReembolsos = compraSeleccionada.getTotalBasesReembolsos()
								.add(calcularAcumuladoDeReembolsosPorTipoDeComprobante(copiaEdicion))
								.subtract(calcularAcumuladoDeReembolsosPorTipoDeComprobante(reembolsoSelecionado));
						if(validarTotalReembolsos(acumuladoReembolsos)){
							reembolsoSelecionado.actualizarInformacion(copiaEdicion);
							compraSeleccionada.setTotalBasesReembolsos(acumuladoReembolsos);
							actualizarValorTotalReembolsosEnPantalla(compraSeleccionada);
						}
						tvReembolsos.refresh();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un reembolso");
				}
			}
		});
	}

	/**
	 * Edits payment forms of the selected purchase. When the voucher's list of payment forms is
	 * empty, the error is shown and no wizard opens. On OK the whole valoresComprovanteVenta of
	 * the copy is merged back into the original.
	 */
	private void btnEditarFormasDePagoClicked() {
		tltmEditarFormasDe.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (compraSeleccionada != null) {
					if (compraSeleccionada.getComprobanteCompra().getValoresComprovanteVenta().getFormasPago()
							.isEmpty()) {
						mostrarError("No existen formas de pago para editar");
					} else {
						// A fresh transaction carries a copy of the voucher, so the FORMAS_PAGO
						// wizard changes nothing on the original until OK.
						TransaccionCompra copiaEdicion = new TransaccionCompra();
						copiaEdicion.setComprobanteCompra(compraSeleccionada.getComprobanteCompra().crearCopiaEdicion());

						AsistenteEdicionCompras asistenteCompra = new AsistenteEdicionCompras(copiaEdicion, true,
								AsistenteEdicionCompras.Seccion.FORMAS_PAGO, modeloDatos.periodo);
						WizardDialog dialogoAsistenteEditCompra = new WizardDialog(getSite().getShell(),
								asistenteCompra);
						if (dialogoAsistenteEditCompra.open() == WizardDialog.OK) {
							compraSeleccionada.getComprobanteCompra().getValoresComprovanteVenta()
									.actualizarInformacion(copiaEdicion.getComprobanteCompra().getValoresComprovanteVenta());

							getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						}
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un registro de compra para editar");

				}
			}
		});
	}

	/**
	 * Edits the payment location and the withholding voucher together through the LOCAL wizard
	 * section. On OK both copies are merged into the original's parts and the model is persisted.
	 */
	private void btnEditarPagoClicked() {
		tltmEditarPagocomprobanteRetencion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (compraSeleccionada != null) {
					TransaccionCompra copiaEdicion = new TransaccionCompra();
					copiaEdicion.setPropietario(modeloDatos);
					// The voucher is passed without crearCopiaEdicion, unlike the payment and
					// withholding parts set below.
					copiaEdicion.setComprobanteCompra(compraSeleccionada.getComprobanteCompra());
					copiaEdicion.setPagoLocalExterior(compraSeleccionada.getPagoLocalExterior().crearCopiaEdicion());
					copiaEdicion.setComprobanteRetencion(compraSeleccionada.getComprobanteRetencion().crearCopiaEdicion());
					// The withholding copy is re-owned by the edit transaction.
					copiaEdicion.getComprobanteRetencion().setPropietario(copiaEdicion);

					AsistenteEdicionCompras asistenteCompra = new AsistenteEdicionCompras(copiaEdicion, true,
							AsistenteEdicionCompras.Seccion.LOCAL, modeloDatos.periodo);
					WizardDialog dialogoAsistenteEditCompra = new WizardDialog(getSite().getShell(), asistenteCompra);
					if (dialogoAsistenteEditCompra.open() == WizardDialog.OK) {
						compraSeleccionada.getPagoLocalExterior()
								.actualizarInformacion(copiaEdicion.getPagoLocalExterior());
						compraSeleccionada.getComprobanteRetencion().actualizarInformacion(copiaEdicion.getComprobanteRetencion());
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un registro de compra para editar");
				}
			}
		});
	}

	/**
	 * Edits the voucher's amounts through the VALORES wizard section. On OK only
	 * valoresComprovanteVenta is merged back.
	 */
	private void btnEditarValoresClicked() {
		tltmEditarValores.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (compraSeleccionada != null) {
					TransaccionCompra copiaEdicion = new TransaccionCompra();
					copiaEdicion.setComprobanteCompra(compraSeleccionada.getComprobanteCompra().crearCopiaEdicion());
					copiaEdicion.setPropietario(modeloDatos);
					AsistenteEdicionCompras asistenteCompra = new AsistenteEdicionCompras(copiaEdicion, true,
							AsistenteEdicionCompras.Seccion.VALORES, modeloDatos.periodo);
					WizardDialog dialogoAsistenteEditCompra = new WizardDialog(getSite().getShell(), asistenteCompra);
					if (dialogoAsistenteEditCompra.open() == WizardDialog.OK) {
						compraSeleccionada.getComprobanteCompra().getValoresComprovanteVenta()
								.actualizarInformacion(copiaEdicion.getComprobanteCompra().getValoresComprovanteVenta());
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un registro de compra para editar");
				}
			}
		});
	}

	/**
	 * Edits voucher identity data. Chosen fields are copied into a fresh transaction, the
	 * COMPROBANTE wizard section runs, and on OK the same fields are copied back. The new voucher
	 * type then decides which dependent data is kept, reset or cleared before the model is
	 * persisted and the tables refreshed.
	 */
	private void btnEditarComprobanteClicked() {
		tltmEditarComprobante.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (compraSeleccionada != null) {
					TransaccionCompra copiaEdicion = new TransaccionCompra();
					// The provider's identification type is copied into the fresh transaction with
					// the voucher fields. It is not copied back after OK.
					copiaEdicion.getProveedor().setTipoIdentificacion(compraSeleccionada.getProveedor().getTipoIdentificacion());
					
					copiaEdicion.getComprobanteCompra().setTipoSustento(compraSeleccionada.getComprobanteCompra().getTipoSustento());
					copiaEdicion.getComprobanteCompra().setDescripcionTipoSustento(compraSeleccionada.getComprobanteCompra().getDescripcionTipoSustento());
					
					copiaEdicion.getComprobanteCompra().setTipoComprobante(compraSeleccionada.getComprobanteCompra().getTipoComprobante());
					copiaEdicion.getComprobanteCompra().setDescripcionTipoComprobante(compraSeleccionada.getComprobanteCompra().getDescripcionTipoComprobante());
					
					copiaEdicion.getComprobanteCompra().setFechaRegistro(compraSeleccionada.getComprobanteCompra().getFechaRegistro());
					copiaEdicion.getComprobanteCompra().setFechaEmision(compraSeleccionada.getComprobanteCompra().getFechaEmision());
					
					copiaEdicion.getComprobanteCompra().setEstablecimiento(compraSeleccionada.getComprobanteCompra().getEstablecimiento());
					copiaEdicion.getComprobanteCompra().setPuntoEmision(compraSeleccionada.getComprobanteCompra().getPuntoEmision());
					copiaEdicion.getComprobanteCompra().setSecuencial(compraSeleccionada.getComprobanteCompra().getSecuencial());
					
					copiaEdicion.getComprobanteCompra().setNumAutorizacion(compraSeleccionada.getComprobanteCompra().getNumAutorizacion());
					
					// The voucher owner is carried over so the wizard sees the same owner as the
					// original.
					copiaEdicion.getComprobanteCompra().setPropietario(compraSeleccionada.getComprobanteCompra().getPropietario());
					
					copiaEdicion.getComprobanteModificado().setTipoComprobante(compraSeleccionada.getComprobanteModificado().getTipoComprobante()); 
					copiaEdicion.getComprobanteModificado().setDescripcionTipoComprobante(
							compraSeleccionada.getComprobanteModificado().getDescripcionTipoComprobante());
					
					copiaEdicion.getComprobanteModificado().setEstablecimiento(compraSeleccionada.getComprobanteModificado().getEstablecimiento());
					copiaEdicion.getComprobanteModificado().setPuntoEmision(compraSeleccionada.getComprobanteModificado().getPuntoEmision());
					copiaEdicion.getComprobanteModificado().setSecuencial(compraSeleccionada.getComprobanteModificado().getSecuencial());
					
					copiaEdicion.getComprobanteModificado().setNumAutorizacion(compraSeleccionada.getComprobanteModificado().getNumAutorizacion());
					copiaEdicion.getComprobanteModificado().setPropietario(compraSeleccionada.getComprobanteModificado().getPropietario());
					
					// The owner is cast to Iva, which holds as long as purchases are only created
					// with the model as owner, as btnNuevoCompraClicked does.
					copiaEdicion.setPropietario((Iva) compraSeleccionada.getPropietario());
					
					AsistenteEdicionCompras asistenteCompra = new AsistenteEdicionCompras(copiaEdicion, true,
							AsistenteEdicionCompras.Seccion.COMPROBANTE, modeloDatos.periodo);
					WizardDialog dialogoAsistenteEditCompra = new WizardDialog(getSite().getShell(), asistenteCompra);
					if (dialogoAsistenteEditCompra.open() == WizardDialog.OK) {
						
						// Copy-back begins with the voucher owner and then mirrors the fields
						// copied in, except the provider's identification type and the modified
						// voucher's owner.
						compraSeleccionada.getComprobanteCompra().setPropietario(copiaEdicion.getComprobanteCompra().getPropietario());
						compraSeleccionada.getComprobanteCompra().setTipoSustento(copiaEdicion.getComprobanteCompra().getTipoSustento());
						compraSeleccionada.getComprobanteCompra().setDescripcionTipoSustento(copiaEdicion.getComprobanteCompra().getDescripcionTipoSustento());
						
						compraSeleccionada.getComprobanteCompra().setTipoComprobante(copiaEdicion.getComprobanteCompra().getTipoComprobante());
						compraSeleccionada.getComprobanteCompra().setDescripcionTipoComprobante(copiaEdicion.getComprobanteCompra().getDescripcionTipoComprobante());
						
						compraSeleccionada.getComprobanteCompra().setFechaRegistro(copiaEdicion.getComprobanteCompra().getFechaRegistro());
						compraSeleccionada.getComprobanteCompra().setFechaEmision(copiaEdicion.getComprobanteCompra().getFechaEmision());
						
						compraSeleccionada.getComprobanteCompra().setEstablecimiento(copiaEdicion.getComprobanteCompra().getEstablecimiento());
						compraSeleccionada.getComprobanteCompra().setPuntoEmision(copiaEdicion.getComprobanteCompra().getPuntoEmision());
						compraSeleccionada.getComprobanteCompra().setSecuencial(copiaEdicion.getComprobanteCompra().getSecuencial());
						
						compraSeleccionada.getComprobanteCompra().setNumAutorizacion(copiaEdicion.getComprobanteCompra().getNumAutorizacion());
						
						compraSeleccionada.getComprobanteModificado().setTipoComprobante(copiaEdicion.getComprobanteModificado().getTipoComprobante());
						compraSeleccionada.getComprobanteModificado().setDescripcionTipoComprobante(copiaEdicion.getComprobanteModificado().getDescripcionTipoComprobante());
						
						compraSeleccionada.getComprobanteModificado().setEstablecimiento(copiaEdicion.getComprobanteModificado().getEstablecimiento());
						compraSeleccionada.getComprobanteModificado().setPuntoEmision(copiaEdicion.getComprobanteModificado().getPuntoEmision());
						compraSeleccionada.getComprobanteModificado().setSecuencial(copiaEdicion.getComprobanteModificado().getSecuencial());
						
						compraSeleccionada.getComprobanteModificado().setNumAutorizacion(copiaEdicion.getComprobanteModificado().getNumAutorizacion());
						
						// Refreshed so the changed voucher columns appear in the purchases table.
						tvCompras.refresh();

						// Solo los comprobantes 04 y 05 conservan el comprobante modificado
						boolean comprobanteModificado = "04".equals(compraSeleccionada.getComprobanteCompra().getTipoComprobante());
						// For example, a purchase switched from "04" to "01" gets its
						// modified-voucher data reset by the next step.
						comprobanteModificado = comprobanteModificado || "05".equals(compraSeleccionada.getComprobanteCompra().getTipoComprobante());
						
						if(!comprobanteModificado){
							// Resets the modified voucher for every type other than "04" and "05".
							compraSeleccionada.getComprobanteModificado().reestablecer();
						}
						
						// Type "41" drops all withholding lines and keeps reimbursements.
						if ("41".equals(compraSeleccionada.getComprobanteCompra().getTipoComprobante())) {
							compraSeleccionada.getDetallesAirCompras().clear();
						} else if ("04".equals(compraSeleccionada.getComprobanteCompra().getTipoComprobante())) {
							// Type "04" drops withholding lines and reimbursements, and resets the
							// stored total and its label to zero.
							compraSeleccionada.getDetallesAirCompras().clear();
							compraSeleccionada.getReembolsos().clear();
							lblTotalReembolsos.setText("0.00");
							compraSeleccionada.setTotalBasesReembolsos(BigDecimal.ZERO);
						} else if(!("41".equals(compraSeleccionada.getComprobanteCompra().getTipoComprobante())) ) {
							compraSeleccionada.getReembolsos().clear();
							lblTotalReembolsos.setText("0.00");
							compraSeleccionada.setTotalBasesReembolsos(BigDecimal.ZERO);
						} 
						
						// Persisted after the clean-up, so the saved model never holds
						// reimbursements or withholdings the new type has discarded.
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						// The detail tables are refreshed because their lists may have just been
						// emptied.
						tvReembolsos.refresh();
						tvRetenciones.refresh();						
						
						// The purchase selection is cleared after all updates are done.
						AyudanteViewer.seleccionarElemento(tvCompras, null);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un registro de compra para editar");
				}
			}
		});
	}

	/**
	 * Edits the provider through the PROVEEDOR wizard section. On OK the original's provider is
	 * replaced by the edited copy object, not merged, and the table is refreshed to show the new
	 * identification.
	 */
	private void btnEditarProveedorClicked() {
		tltmEditarProveedor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (compraSeleccionada != null) {
					TransaccionCompra copiaEdicion = new TransaccionCompra();
					copiaEdicion.setPropietario(modeloDatos);
					copiaEdicion.setProveedor(compraSeleccionada.getProveedor().crearCopiaEdicion());
					AsistenteEdicionCompras asistenteCompra = new AsistenteEdicionCompras(copiaEdicion, true,
							AsistenteEdicionCompras.Seccion.PROVEEDOR, modeloDatos.periodo);
					WizardDialog dialogoAsistenteEditCompra = new WizardDialog(getSite().getShell(), asistenteCompra);
					if (dialogoAsistenteEditCompra.open() == WizardDialog.OK) {
						compraSeleccionada.setProveedor(copiaEdicion.getProveedor());
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						tvCompras.refresh();
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un registro de compra para editar");
				}
			}
		});
	}

	/**
	 * Adds a reimbursement. The purchase is rejected when its voucher type is not in the January
	 * 2013 to February 2015 catalog and either is not in the March 2015 catalog or the period is
	 * earlier than March 2015. Otherwise a new reimbursement is built and opened in the dialog,
	 * and it is added only if the new signed total passes validarTotalReembolsos. For example,
	 * with total 100 and a new base 30 the candidate total is 130.
	 */
	private void btnNuevoReembolsoClicked() {
		tlmNuevoReembolso.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (compraSeleccionada != null) {
					
					if(!ComprobantesReembolso.comprobantesConReembolso_2013_FEB_2015.containsKey(compraSeleccionada.getComprobanteCompra().getTipoComprobante()) 
							&& (!ComprobantesReembolso.comprobantesConReembolso_DESDE_MAR_2015.containsKey(compraSeleccionada.getComprobanteCompra().getTipoComprobante())
							|| !modeloDatos.periodo.isPeriodoDeAnexoDesdeMarzo2015())){
						mostrarAdvertencia("No puede agregar un Reembolso a la compra");
					}else{
						// Owner, initialization, mandatory flag and the purchase's voucher are set
						// before the dialog sees the object.
						Reembolso reembolso = new Reembolso();
						reembolso.setPropietario(compraSeleccionada);
						reembolso.inicializar();
						reembolso.setObligatorio(true);
						reembolso.setCompraSeleccionada(compraSeleccionada.getComprobanteCompra());
						if (abrirDialogoReembolso(reembolso, false)) {
							
							BigDecimal acumuladoReembolsos = compraSeleccionada.getTotalBasesReembolsos()
									.add(calcularAcumuladoDeReembolsosPorTipoDeComprobante(reembolso));
							// When validation fails the reimbursement is not added, the total is
							// unchanged and nothing is persisted.
							if(validarTotalReembolsos(acumuladoReembolsos)){
								compraSeleccionada.agregarReembolsos(reembolso);
								compraSeleccionada.setTotalBasesReembolsos(acumuladoReembolsos);
								actualizarValorTotalReembolsosEnPantalla(compraSeleccionada);
								getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
							}
						}
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un registro de compras por proveedor");
				}
			}
		});
	}

	/**
	 * Returns the reimbursement's sum of taxable bases, negated when its voucher type is a key of
	 * codigosComprobantesReembolsoResta. For example, a base sum of 40 becomes -40 for such a type
	 * and stays 40 otherwise.
	 */
	private BigDecimal calcularAcumuladoDeReembolsosPorTipoDeComprobante(Reembolso reembolso) {
		BigDecimal totalAcumulado = reembolso.getValoresComprobanteReembolso().getSumaBasesImponibles();
		if(ComprobantesReembolso.codigosComprobantesReembolsoResta.containsKey(reembolso.getTipoComprobanteReembolso())){
			totalAcumulado = totalAcumulado.negate();
		}
		return totalAcumulado;
	}

	/**
	 * Only applies to periods from March 2015 onward. It fails when the purchase voucher's sum of
	 * bases is below the candidate total. For example, bases 100 and total 120 give false, 100 and
	 * 100 give true. Other periods always pass.
	 */
	private boolean validarTotalReembolsos(BigDecimal acumuladoReembolsos) {
		if(modeloDatos.periodo.isPeriodoDeAnexoDesdeMarzo2015()){
			if(compraSeleccionada.getComprobanteCompra().getValoresComprovanteVenta().getSumaBasesImponibles()
					.compareTo(acumuladoReembolsos) < 0 ){
				return false;
			}
		}
		return true;
	}

	/**
	 * The dialog gets the purchase's current reimbursements, current total, period and edit flag,
	 * and edits the reimbursement passed in. It returns true only when the dialog closes with OK.
	 */
	private boolean abrirDialogoReembolso(Reembolso reembolso, boolean editando) {
		DialogoReembolso dialogo = new DialogoReembolso(getSite(), compraSeleccionada.getReembolsos(),
				compraSeleccionada.getTotalBasesReembolsos(), modeloDatos.periodo, editando);
		dialogo.setModeloDatos(reembolso);
		dialogo.inicializarModeloValores();
		int estado = dialogo.open();
		return estado == Dialog.OK;
	}

	/**
	 * Adds a withholding line. The new line is owned by the selected purchase and initialized,
	 * then edited in the dialog with editando=false. It is added, persisted and shown only when
	 * the dialog returns OK.
	 */
	private void btnNuevaRetencionClicked() {
		tlINuevaRetencion.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (compraSeleccionada != null) {
					DetalleAirCompras detalleAir = new DetalleAirCompras();
					detalleAir.setPropietario(compraSeleccionada);
					detalleAir.inicializar();
					if (abrirDialogoRetencion(detalleAir, false, modeloDatos.periodo, modeloDatos.getDatosDeclaracion().getMicro(), 
							modeloDatos.getFechaRegistroContableSeleccionada())) {
						compraSeleccionada.agregarDetalleAirCompras(detalleAir);
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						tvRetenciones.refresh();
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un registro de compras por proveedor");
				}
			}
		});
	}

	/**
	 * The parameter modeloDatos shadows the Iva field and is the withholding line being edited.
	 * The dialog receives the concept codes of all lines already on the purchase, including the
	 * line being edited when editando is true.
	 */
	private boolean abrirDialogoRetencion(DetalleAirCompras modeloDatos, boolean editando, Periodo periodo, String esMicroEmpresa, Date fechaSeleccContable) {
		List<String> detallesExistentes = new ArrayList<>();
		for(DetalleAirCompras air : compraSeleccionada.getDetallesAirCompras()){
			detallesExistentes.add(air.getConceptoRetencion());
		}
		DialogoDetalleAirCompra dialogo = new DialogoDetalleAirCompra(getSite(), detallesExistentes, editando, periodo, esMicroEmpresa, fechaSeleccContable);
		dialogo.setModeloDatos(modeloDatos);
		dialogo.setCompraSeleccionada(compraSeleccionada);
		dialogo.inicializarModeloValores();
		int estado = dialogo.open();
		return estado == Dialog.OK;
	}

	/**
	 * Creates a purchase owned by the model through the new-purchase wizard. Only on OK is it
	 * added to the model's list, persisted and counted in the label. On cancel the object is never
	 * added.
	 */
	private void btnNuevoCompraClicked() {
		tltmNuevoCompra.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TransaccionCompra compra = new TransaccionCompra();
				compra.setPropietario(modeloDatos);
				AsistenteNuevaCompra asistenteCompra = new AsistenteNuevaCompra(compra, false, modeloDatos.periodo);
				WizardDialog dialogoAsistenteNuevaCompra = new WizardDialog(getSite().getShell(), asistenteCompra);
				if (dialogoAsistenteNuevaCompra.open() == WizardDialog.OK) {
					
					modeloDatos.agregarTransaccionCompra(compra);
					getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					// The last applied filter text is reused, so the count label keeps the
					// filtered or unfiltered form already in effect.
					generarAlertaFiltro(textoFiltroAplicado);
				}
			}
		});
	}

	/**
	 * Deletes the selected purchase after confirmation. Only when the model reports the removal
	 * does it clear the selection field, persist and refresh the count label. A false result
	 * leaves everything unchanged and shows no message.
	 */
	private void eliminarCompraClicked() {
		tltmEliminar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (compraSeleccionada != null
						&& mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
					if (modeloDatos.eliminarTransaccionCompra(compraSeleccionada)) {
						compraSeleccionada = null;
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						generarAlertaFiltro(textoFiltroAplicado);
					}
				}
			}
		});
	}

	/**
	 * Wires all three tables. Each content provider's known elements are observed for a fixed list
	 * of bean property paths, whose order must match the column order. The two detail tables use
	 * as input the reembolsos or detallesAirCompras list of tvCompras' single selection, so they
	 * switch content on every purchase selection.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Nested paths such as comprobanteCompra.valoresComprovanteVenta.baseIvaCero are resolved
		// per row, giving one observable map for each of the nine purchase columns.
		IObservableMap[] observeMaps = BeansObservables.observeMaps(listContentProvider.getKnownElements(), TransaccionCompra.class,
				new String[] { "comprobanteCompra.descripcionTipoSustento", "proveedor.identificacion",
						"comprobanteCompra.descripcionTipoComprobante", "comprobanteCompra.serial",
						"comprobanteCompra.numAutorizacion",
						"comprobanteCompra.valoresComprovanteVenta.baseIvaCero",
						"comprobanteCompra.valoresComprovanteVenta.baseIvaNoCero",
						"comprobanteCompra.valoresComprovanteVenta.baseNoIva",
						"comprobanteCompra.valoresComprovanteVenta.montoIva" });
		tvCompras.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tvCompras.setContentProvider(listContentProvider);
		// The purchases input is the model's transaccionCompra list, observed on the Iva instance
		// held at this moment.
		IObservableList transaccionCompraModeloDatosObserveList = BeanProperties.list("transaccionCompra").observe(modeloDatos);
		tvCompras.setInput(transaccionCompraModeloDatosObserveList);
		ObservableListContentProvider listContentProvider_2 = new ObservableListContentProvider();
		IObservableMap[] observeMaps_1 = BeansObservables.observeMaps(listContentProvider_2.getKnownElements(), Reembolso.class,
				new String[] { "proveedor.identificacion", "descripcionTipoComprobanteReembolso", "serial",
						"valoresComprobanteReembolso.sumaBasesImponiblesInterfaz" });
		tvReembolsos.setLabelProvider(new ObservableMapLabelProvider(observeMaps_1));
		tvReembolsos.setContentProvider(listContentProvider_2);
		// A separate single-selection observable of tvCompras is created for each detail table.
		IObservableValue observeSingleSelectionTvCompras = ViewerProperties.singleSelection().observe(tvCompras);
		// The reimbursement table's input is a detail list, so it is rebuilt from whichever
		// TransaccionCompra is selected.
		IObservableList tvComprasReembolsosObserveDetailList = BeanProperties.list(TransaccionCompra.class, "reembolsos", Reembolso.class).observeDetail(observeSingleSelectionTvCompras);
		tvReembolsos.setInput(tvComprasReembolsosObserveDetailList);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap[] observeMaps_2 = BeansObservables.observeMaps(listContentProvider_1.getKnownElements(), DetalleAirCompras.class,
				new String[] { "conceptoRetencion", "descripcionConcepto", "baseImponibleRenta", "porcentajeRetencion",
						"valorRetenido" });
		tvRetenciones.setLabelProvider(new ObservableMapLabelProvider(observeMaps_2));
		tvRetenciones.setContentProvider(listContentProvider_1);
		IObservableValue observeSingleSelectionTvCompras_1 = ViewerProperties.singleSelection().observe(tvCompras);
		// The same detail pattern drives the withholding table from the selected purchase's
		// detallesAirCompras.
		IObservableList tvComprasDetallesAirComprasObserveDetailList = BeanProperties.list(TransaccionCompra.class, "detallesAirCompras", DetalleAirCompras.class).observeDetail(observeSingleSelectionTvCompras_1);
		tvRetenciones.setInput(tvComprasDetallesAirComprasObserveDetailList);
		// The caption's visibility is bound to the model's mostrarReembolsos. Passing null
		// strategies uses the default update strategies in both directions.
		IObservableValue lblTotalReembolsoObserveVisibleObserveWidget = SWTObservables.observeVisible(lblTotalReembolso);
		IObservableValue modeloDatosMostrarReembolsosObserveValue = BeansObservables.observeValue(modeloDatos, "mostrarReembolsos");
		bindingContext.bindValue(lblTotalReembolsoObserveVisibleObserveWidget, modeloDatosMostrarReembolsosObserveValue, null, null);
		IObservableValue lblTotalReembolsosObserveVisibleObserveWidget = SWTObservables.observeVisible(lblTotalReembolsos);
		// The total value label shares the same model observable, so caption and value always show
		// or hide together.
		bindingContext.bindValue(lblTotalReembolsosObserveVisibleObserveWidget, modeloDatosMostrarReembolsosObserveValue, null, null);
		return bindingContext;
	}

}
