/*
 * Builds an editor form page for the RECAP records of an Iva model: an upper table of RECAPs with
 * a search-by-identification filter and a count label, and a lower table of income-tax withholding
 * (AIR) details. JFace data binding feeds the upper table from the model's recaps list and the
 * lower table from the detallesAir list of whichever RECAP is singly selected. Selection listeners
 * keep recapSeleccionada and detalleSeleccionado in step with the two tables. The toolbar and menu
 * handlers read these fields, open a wizard or dialog on a new object or an edit copy, apply
 * accepted values and then serialize the whole model through the editor's persistence manager.
 * setModeloDatos must run before the form content is created, because the bindings and the count
 * label read the model at that point.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.listeners.DropdownSelectionListener;
import ec.gob.sri.dimm.api.ui.paginas.PaginaBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteExpandableComposite;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.recaps.AsistenteEdicionRecaps;
import ec.gob.sri.dimm.ats.ui.asistentes.recaps.AsistenteNuevaRecap;
import ec.gob.sri.dimm.ats.ui.dialogos.filtros.IdentificacionRecapsFilter;
import ec.gob.sri.dimm.ats.ui.dialogos.recap.DialogoDetalleAir;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.util.ValidadorComprobantes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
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
 * Acts as the VistaModelo of an Iva model; the single model reference is both the binding source
 * for the tables and the object serialized after every accepted change.
 */
public class PaginaRecaps extends PaginaBase<EditorATS> implements VistaModelo<Iva> {
	private DataBindingContext m_bindingContext;
	/**
	 * Follows the row selected in the RECAP table; every RECAP-level action and the new-AIR action
	 * check it, and it is reset to null after a deletion succeeds.
	 */
	private Recap recapSeleccionada;
	/**
	 * Follows the row selected in the AIR table; cleared whenever a non-null RECAP gets selected
	 * and after a detail is deleted, so it does not keep pointing at a detail from another RECAP's
	 * list.
	 */
	private DetalleAir detalleSeleccionado;
	/**
	 * Kept as a field because the RECAP selection listener enables or disables this section
	 * depending on the selected RECAP's document type.
	 */
	private ExpandableComposite xcAir;
	private Iva modeloDatos;

	private Table table_1;
	private Text txtIdentificacion;
	private Button btnBuscar;
	private ToolItem tltmNuevoEstablecimiento;
	private TableViewer tvEstablecimiento;
	private ToolItem tltmEliminarEstablecimiento;
	private ToolItem tltmEditarEstablecimiento;
	private ToolItem tltmNuevoAir;
	private TableViewer tvAir;
	private ToolItem tltmEliminar;
	private ToolItem tltmEditarAir;
	private MenuItem tltmEditarEstablecimiento_1;
	private MenuItem tltmEditarConsumo;
	private MenuItem tltmEditarPago;
	private Menu menuEditar;
	/**
	 * Viewer filter on the RECAP table; it starts with an empty search text and is only changed by
	 * the search button.
	 */
	private IdentificacionRecapsFilter filtroRecaps;
	/**
	 * Last search text actually applied, kept apart from the text box so count updates after
	 * adding or deleting use the filter in force even if the box has been edited since; it stays
	 * null until the first search.
	 */
	private String textoFiltroAplicado;
	private Table tblEstablecimiento;
	private Label lblRegistros;

	public PaginaRecaps(EditorATS editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	public void setModeloDatos(Iva modeloDatos) {
		// Only stores the reference; the viewers are bound to whichever model is set when
		// createFormContent runs, so this must be called before that, and a later call does not
		// rebind them.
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
		if (menuEditar != null) {
			menuEditar.dispose();
		}
		super.dispose();
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// Asks the scrolled form to reflow later rather than immediately while the many widgets
		// below are being created.
		managedForm.getForm().setDelayedReflow(true);
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		toolkit.paintBordersFor(body);
		managedForm.getForm().getBody().setLayout(new ColumnLayout());

		Section sctnRecaps = managedForm.getToolkit().createSection(managedForm.getForm().getBody(), Section.TITLE_BAR);
		managedForm.getToolkit().paintBordersFor(sctnRecaps);
		sctnRecaps.setText("RECAPS");

		Composite composite = managedForm.getToolkit().createComposite(sctnRecaps, SWT.NONE);
		managedForm.getToolkit().paintBordersFor(composite);
		sctnRecaps.setClient(composite);
		// FormLayout places the two expandable sections with fixed pixel offsets: the RECAP
		// section spans from 3 to 250 pixels from the top, and the AIR section starts 10 pixels
		// below it and ends at 400.
		composite.setLayout(new FormLayout());

		ExpandableComposite xcRecaps = managedForm.getToolkit().createExpandableComposite(composite, ExpandableComposite.TITLE_BAR);
		FormData fd_xcRecaps = new FormData();
		fd_xcRecaps.bottom = new FormAttachment(0, 250);
		fd_xcRecaps.top = new FormAttachment(0, 3);
		fd_xcRecaps.left = new FormAttachment(0, 3);
		xcRecaps.setLayoutData(fd_xcRecaps);
		managedForm.getToolkit().paintBordersFor(xcRecaps);
		xcRecaps.setText("Información Establecimientos");

		Composite cRecap = new Composite(xcRecaps, SWT.NONE);
		xcRecaps.setClient(cRecap);
		managedForm.getToolkit().adapt(cRecap);
		managedForm.getToolkit().paintBordersFor(cRecap);
		cRecap.setLayout(new BorderLayout(0, 0));

		Composite cCabecera = new Composite(cRecap, SWT.NONE);
		cCabecera.setLayoutData("North");
		managedForm.getToolkit().adapt(cCabecera);
		managedForm.getToolkit().paintBordersFor(cCabecera);
		// Nineteen columns match the header contents: the toolbar spans 16, then the label, the
		// text box and the search button take one each, so 16 + 1 + 1 + 1 = 19.
		GridLayout gl_cCabecera = new GridLayout(19, false);
		gl_cCabecera.marginWidth = 0;
		cCabecera.setLayout(gl_cCabecera);

		ToolBar toolBar = new ToolBar(cCabecera, SWT.FLAT | SWT.RIGHT);
		GridData gd_toolBar = new GridData(SWT.LEFT, SWT.FILL, false, false, 16, 1);
		gd_toolBar.widthHint = 510;
		toolBar.setLayoutData(gd_toolBar);
		managedForm.getToolkit().adapt(toolBar);
		managedForm.getToolkit().paintBordersFor(toolBar);

		tltmNuevoEstablecimiento = new ToolItem(toolBar, SWT.NONE);
		tltmNuevoEstablecimiento.setText("Nuevo");

		// The DROP_DOWN style gives Editar an arrow; the DropdownSelectionListener built from
		// menuEditar is what links this item to the three edit entries below.
		tltmEditarEstablecimiento = new ToolItem(toolBar, SWT.DROP_DOWN);
		tltmEditarEstablecimiento.setText("Editar");

		tltmEliminarEstablecimiento = new ToolItem(toolBar, SWT.NONE);
		tltmEliminarEstablecimiento.setText("Eliminar");

		menuEditar = new Menu(tltmEditarEstablecimiento.getParent().getShell());

		tltmEditarEstablecimiento_1 = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarEstablecimiento_1.setText("Editar Establecimiento");

		tltmEditarConsumo = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarConsumo.setText("Editar Consumo");

		tltmEditarPago = new MenuItem(menuEditar, SWT.NONE);
		tltmEditarPago.setText("Editar Pago");

		DropdownSelectionListener dropListener = new DropdownSelectionListener(menuEditar);
		tltmEditarEstablecimiento.addSelectionListener(dropListener);

		Label lblNIdentificacin = new Label(cCabecera, SWT.NONE);
		GridData gd_lblNIdentificacin = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblNIdentificacin.widthHint = 100;
		lblNIdentificacin.setLayoutData(gd_lblNIdentificacin);
		managedForm.getToolkit().adapt(lblNIdentificacin, true, true);
		lblNIdentificacin.setText("N° Identificación");

		txtIdentificacion = new Text(cCabecera, SWT.BORDER);
		// Caps the identification typed for the search at 13 characters; the filter receives the
		// box text as it is.
		txtIdentificacion.setTextLimit(13);
		GridData gd_txtIdentificacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtIdentificacion.widthHint = 120;
		txtIdentificacion.setLayoutData(gd_txtIdentificacion);
		managedForm.getToolkit().adapt(txtIdentificacion, true, true);

		btnBuscar = new Button(cCabecera, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The applied text is stored first so later count updates reuse it; refresh makes
				// the viewer re-run the filter, and the label is rewritten only afterwards so it
				// reads the filtered row count.
				textoFiltroAplicado = txtIdentificacion.getText();
				filtroRecaps.setSearchText(txtIdentificacion.getText());
				tvEstablecimiento.refresh();
				generarAlertaFiltro(txtIdentificacion.getText());
			}
		});
		btnBuscar.setImage(ResourceManager.getPluginImage("ec.gob.sri.dimm.ats.ui", "iconos/search.png"));
		managedForm.getToolkit().adapt(btnBuscar, true, true);

		tvEstablecimiento = new TableViewer(cRecap, SWT.BORDER | SWT.FULL_SELECTION);
		filtroRecaps = new IdentificacionRecapsFilter();
		filtroRecaps.setSearchText("");
		tvEstablecimiento.addFilter(filtroRecaps);
		tvEstablecimiento.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent evento) {
				// Takes whatever the helper returns for the event, so the field follows the table
				// selection; the AIR section is only touched when a RECAP is actually selected.
				recapSeleccionada = (Recap) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);
				if (recapSeleccionada != null) {
					// The AIR section is disabled when validarEsNotaCreditoDebitoRecap returns
					// true for the RECAP's document type and enabled otherwise; the same check
					// clears the AIR details after an establishment edit.
					AyudanteExpandableComposite.activar(xcAir, !ValidadorComprobantes.validarEsNotaCreditoDebitoRecap(recapSeleccionada.getRecap().getTipoComprobante()));
					// The AIR table now shows another RECAP's details, so the previous detail
					// selection is dropped both in the field and in the viewer.
					detalleSeleccionado = null;
					AyudanteViewer.seleccionarElemento(tvAir, null);
				}
			}
		});
		tblEstablecimiento = tvEstablecimiento.getTable();
		tblEstablecimiento.setLinesVisible(true);
		tblEstablecimiento.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(tblEstablecimiento);

		// Column order must match the property paths in initDataBindings, because the label
		// provider fills each column from the observed property at the same position.
		TableColumn tblclmnTipoEstablecimiento = new TableColumn(tblEstablecimiento, SWT.NONE);
		tblclmnTipoEstablecimiento.setWidth(150);
		tblclmnTipoEstablecimiento.setText("Tipo Id. Establecimiento");

		TableColumn tblclmnNIdEstablecimiento = new TableColumn(tblEstablecimiento, SWT.NONE);
		tblclmnNIdEstablecimiento.setWidth(150);
		tblclmnNIdEstablecimiento.setText("N° Id. Establecimiento");

		TableColumn tblclmnTipoDocumento = new TableColumn(tblEstablecimiento, SWT.NONE);
		tblclmnTipoDocumento.setWidth(120);
		tblclmnTipoDocumento.setText("Tipo Documento");

		TableColumn tblclmnNRecap = new TableColumn(tblEstablecimiento, SWT.NONE);
		tblclmnNRecap.setWidth(150);
		tblclmnNRecap.setText("N° RECAP");

		TableColumn tblclmnTipoTarjeta = new TableColumn(tblEstablecimiento, SWT.NONE);
		tblclmnTipoTarjeta.setWidth(100);
		tblclmnTipoTarjeta.setText("Tipo Tarjeta");

		TableColumn tblclmnTotalConsumo = new TableColumn(tblEstablecimiento, SWT.NONE);
		tblclmnTotalConsumo.setWidth(100);
		tblclmnTotalConsumo.setText("Total Consumo");

		Composite cRegistros = new Composite(cRecap, SWT.NONE);
		cRegistros.setLayoutData("South");
		managedForm.getToolkit().adapt(cRegistros);
		managedForm.getToolkit().paintBordersFor(cRegistros);
		cRegistros.setLayout(new GridLayout(1, false));

		lblRegistros = new Label(cRegistros, SWT.NONE);
		GridData gd_lblRegistros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblRegistros.widthHint = 500;
		lblRegistros.setLayoutData(gd_lblRegistros);
		managedForm.getToolkit().adapt(lblRegistros, true, true);

		xcAir = managedForm.getToolkit().createExpandableComposite(composite, ExpandableComposite.SHORT_TITLE_BAR);
		FormData fd_xcAir = new FormData();
		fd_xcAir.top = new FormAttachment(xcRecaps, 10);
		fd_xcAir.bottom = new FormAttachment(0, 400);
		fd_xcAir.left = new FormAttachment(0, 3);
		xcAir.setLayoutData(fd_xcAir);
		managedForm.getToolkit().paintBordersFor(xcAir);
		xcAir.setText("Retenciones en la Fuente  Impuesto a la Renta");

		Composite composite_1 = managedForm.getToolkit().createComposite(xcAir, SWT.NONE);
		managedForm.getToolkit().paintBordersFor(composite_1);
		xcAir.setClient(composite_1);
		composite_1.setLayout(new BorderLayout(0, 0));

		Composite cCabeceraAir = managedForm.getToolkit().createComposite(composite_1, SWT.NONE);
		cCabeceraAir.setLayoutData("North");
		managedForm.getToolkit().paintBordersFor(cCabeceraAir);

		ToolBar toolBar_1 = new ToolBar(cCabeceraAir, SWT.FLAT | SWT.RIGHT);
		// No layout is set on cCabeceraAir, so the toolbar is placed with explicit bounds of 200
		// by 23 pixels.
		toolBar_1.setBounds(0, 0, 200, 23);
		managedForm.getToolkit().adapt(toolBar_1);
		managedForm.getToolkit().paintBordersFor(toolBar_1);

		tltmNuevoAir = new ToolItem(toolBar_1, SWT.NONE);
		tltmNuevoAir.setText("Nuevo");

		tltmEditarAir = new ToolItem(toolBar_1, SWT.NONE);
		tltmEditarAir.setText("Editar");

		tltmEliminar = new ToolItem(toolBar_1, SWT.NONE);
		tltmEliminar.setText("Eliminar");

		tvAir = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		tvAir.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent evento) {
				// Edit and delete of AIR details act on this field rather than reading the viewer
				// selection again.
				detalleSeleccionado = (DetalleAir) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);
			}
		});

		table_1 = tvAir.getTable();
		table_1.setLinesVisible(true);
		table_1.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(table_1);

		// Order must match the five DetalleAir properties bound in initDataBindings, first to
		// last.
		TableColumn tblclmnCodRetencin = new TableColumn(table_1, SWT.NONE);
		tblclmnCodRetencin.setWidth(100);
		tblclmnCodRetencin.setText("Cod. Retención");

		TableColumn tblclmnConceptoRetencin = new TableColumn(table_1, SWT.NONE);
		tblclmnConceptoRetencin.setWidth(320);
		tblclmnConceptoRetencin.setText("Concepto Retención");

		TableColumn tblclmnBaseImponible = new TableColumn(table_1, SWT.NONE);
		tblclmnBaseImponible.setWidth(115);
		tblclmnBaseImponible.setText("Base Imponible");

		TableColumn tblclmnRetencin = new TableColumn(table_1, SWT.NONE);
		tblclmnRetencin.setWidth(115);
		tblclmnRetencin.setText("% Retención");

		TableColumn tblclmnValorRetenido = new TableColumn(table_1, SWT.NONE);
		tblclmnValorRetenido.setWidth(123);
		tblclmnValorRetenido.setText("Valor Retenido");
		// Bindings are set only after both viewers and their columns exist, and before the
		// listeners are attached; initDataBindings also reads modeloDatos and the search box, so
		// both must already be available here.
		initDataBindings();
		btnNuevoRecapClick();
		btnEliminarRecapClick();
		btnEditarEstablecimiento();
		btnEditarConsumo();
		btnEditarPago();
		btnNuenoAirClick();
		btnEliminarAirClick();
		btnEditarAirClick();
	}

	/**
	 * Rewrites the count label under the RECAP table. With no filter text it shows the total RECAP
	 * count in the normal color; otherwise it switches to the filter color and reports visible
	 * rows against the total, so 3 visible of 10 passes 3 and 10 to MSG_FILTRO. The visible count
	 * is the table's item count, so call this only after the viewer has been refreshed.
	 */
	private void generarAlertaFiltro(String textoFiltro) {
		if (StringUtil.isNullOrEmpty(textoFiltro)) {
			lblRegistros.setForeground(ConstantesUI.COLOR_FOREGROUND);
			lblRegistros.setText(String.format(ConstantesUI.MSG_REGISTROS, modeloDatos.getRecaps().size(), "RECAPS"));
		} else {
			lblRegistros.setForeground(ConstantesUI.COLOR_FILTRO);
			lblRegistros.setText(String.format(ConstantesUI.MSG_FILTRO, tvEstablecimiento.getTable().getItemCount(), modeloDatos.getRecaps().size(),
					"RECAPS"));
		}
	}

	/**
	 * The new RECAP gets its owner and is initialized before the wizard sees it, but it is added
	 * to the model only when the wizard ends with OK; cancelling discards it. After adding, the
	 * model is saved and the count label is redrawn with the filter text last applied.
	 */
	private void btnNuevoRecapClick() {
		tltmNuevoEstablecimiento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Recap recap = new Recap();
				recap.setPropietario(modeloDatos);
				recap.inicializar();
				AsistenteNuevaRecap asistenteRecap = new AsistenteNuevaRecap(recap, false, modeloDatos.periodo);
				WizardDialog dialogoAsistenteNuevaRecap = new WizardDialog(getSite().getShell(), asistenteRecap);

				if (dialogoAsistenteNuevaRecap.open() == WizardDialog.OK) {
					modeloDatos.agregarRecap(recap);
					getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					generarAlertaFiltro(textoFiltroAplicado);
				}
			}
		});
	}

	/**
	 * Edits the establishment and document data of the selected RECAP, reached from the Editar
	 * drop-down menu.
	 */
	public void btnEditarEstablecimiento() {
		tltmEditarEstablecimiento_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (recapSeleccionada != null) {
					// The original's withholding voucher is marked mandatory before the copy is
					// taken, so the copy handed to the wizard carries that flag; the flag stays
					// set on the original even if the wizard is cancelled.
					recapSeleccionada.getComprobanteRetencion().setObligatorio(true);
					// The wizard works on a copy, so cancelling leaves the selected RECAP
					// unchanged; only OK applies the copy's values.
					Recap copiaEdicion = recapSeleccionada.crearCopiaEdicion();
					AsistenteEdicionRecaps asistenteRecap = new AsistenteEdicionRecaps(copiaEdicion, true, AsistenteEdicionRecaps.SeccionRecap.ESTABLECIMIENTO, modeloDatos.periodo);
					WizardDialog dialogoEdicion = new WizardDialog(getSite().getShell(), asistenteRecap);

					if (dialogoEdicion.open() == WizardDialog.OK) {
						// Only the establishment and recap parts are applied here; the copy's
						// consumption, payment and voucher data are not written back by this
						// action.
						recapSeleccionada.getEstablecimiento().actualizarInformacion(copiaEdicion.getEstablecimiento());
						recapSeleccionada.getRecap().actualizarInformacion(copiaEdicion.getRecap());
						tvEstablecimiento.refresh();

						// When the edited document type now passes
						// validarEsNotaCreditoDebitoRecap, the RECAP's AIR details are removed,
						// the AIR table refreshed and the RECAP selection cleared in the viewer.
						if (ValidadorComprobantes.validarEsNotaCreditoDebitoRecap(recapSeleccionada.getRecap().getTipoComprobante())) {
							recapSeleccionada.getDetallesAir().clear();
							tvAir.refresh();
							AyudanteViewer.seleccionarElemento(tvEstablecimiento, null);
						}
						// The entire model is serialized after each accepted change, so the stored
						// data matches what the tables show.
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarError("No ha seleccionado una Recap");
				}
			}
		});
	}

	/**
	 * Same copy, edit and apply flow as the establishment edit, limited to the CONSUMO wizard
	 * section; only the consumption part of the copy is applied on OK.
	 */
	public void btnEditarConsumo() {
		tltmEditarConsumo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (recapSeleccionada != null) {
					Recap copiaEdicion = recapSeleccionada.crearCopiaEdicion();
					AsistenteEdicionRecaps asistenteRecap = new AsistenteEdicionRecaps(copiaEdicion, true, AsistenteEdicionRecaps.SeccionRecap.CONSUMO, modeloDatos.periodo);
					WizardDialog dialogoEdicion = new WizardDialog(getSite().getShell(), asistenteRecap);

					if (dialogoEdicion.open() == WizardDialog.OK) {
						recapSeleccionada.getConsumo().actualizarInformacion(copiaEdicion.getConsumo());
						tvEstablecimiento.refresh();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarError("No ha seleccionado una Recap");
				}
			}
		});
	}

	/**
	 * Edits the payment section; on OK both the local/foreign payment data and the withholding
	 * voucher are applied from the copy, so this one action updates two parts of the RECAP.
	 */
	public void btnEditarPago() {
		tltmEditarPago.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (recapSeleccionada != null) {
					Recap copiaEdicion = recapSeleccionada.crearCopiaEdicion();
					AsistenteEdicionRecaps asistenteRecap = new AsistenteEdicionRecaps(copiaEdicion, true, AsistenteEdicionRecaps.SeccionRecap.PAGO_LOCAL, modeloDatos.periodo);
					WizardDialog dialogoEdicion = new WizardDialog(getSite().getShell(), asistenteRecap);

					if (dialogoEdicion.open() == WizardDialog.OK) {
						recapSeleccionada.getPagoLocalExterior().actualizarInformacion(copiaEdicion.getPagoLocalExterior());
						recapSeleccionada.getComprobanteRetencion().actualizarInformacion(copiaEdicion.getComprobanteRetencion());
						tvEstablecimiento.refresh();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarError("No ha seleccionado una Recap");
				}
			}
		});
	}

	private void btnEliminarRecapClick() {
		tltmEliminarEstablecimiento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Because of the && order, no confirmation appears when nothing is selected, and
				// in that case the click does nothing.
				if (recapSeleccionada != null && mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_RECAP)) {
					// Only when the model reports a removal are the selection cleared, the model
					// saved and the count label updated; a false result leaves everything as it
					// was.
					if (modeloDatos.eliminarRecap(recapSeleccionada)) {
						recapSeleccionada = null;
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						generarAlertaFiltro(textoFiltroAplicado);
					}
				}
			}
		});
	}

	/**
	 * Adds an AIR detail to the selected RECAP; the detail gets its owner before the dialog opens
	 * and is attached to the RECAP and saved only when the dialog returns OK.
	 */
	private void btnNuenoAirClick() {
		tltmNuevoAir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (recapSeleccionada != null) {
					DetalleAir detalleAir = new DetalleAir();
					detalleAir.setPropietario(recapSeleccionada);

					if (abrirDialogoAIR(detalleAir, false)) {
						recapSeleccionada.agregarDetallesAir(detalleAir);
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado una Recap para ingresar un detalle de retención");
				}
			}
		});
	}

	private void btnEliminarAirClick() {
		tltmEliminar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both a RECAP and a detail must be selected before confirmation is asked; the
				// detail is removed from the selected RECAP's own list, and the model is saved
				// only if that removal reports success.
				if (recapSeleccionada != null && detalleSeleccionado != null && mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_RECAP)) {
					if (recapSeleccionada.eliminarDetallesAir(detalleSeleccionado)) {
						detalleSeleccionado = null;
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				}
			}
		});
	}

	private void btnEditarAirClick() {
		tltmEditarAir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Editing needs only a selected detail, yet abrirDialogoAIR still reads
				// recapSeleccionada to build the list of concept codes.
				if (detalleSeleccionado != null) {
					// The dialog edits a copy; the original detail is updated and the AIR table
					// refreshed only when the dialog returns OK.
					DetalleAir copiaEdicion = detalleSeleccionado.crearCopiaEdicion();

					if (abrirDialogoAIR(copiaEdicion, true)) {
						detalleSeleccionado.actualizarInformacion(copiaEdicion);
						tvAir.refresh();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado una Retención para editar");
				}
			}
		});
	}

	/**
	 * Opens the AIR detail dialog on the given model and returns true only when it closes with OK.
	 * It first collects the concept code of every detail already in the selected RECAP, including
	 * the one being edited when editando is true, and passes them with the period, getMicro() of
	 * the declaration data and the selected accounting registration date. recapSeleccionada is
	 * dereferenced without a check, so it must be set.
	 */
	private boolean abrirDialogoAIR(DetalleAir modeloDialogo, boolean editando) {
		List<String> codigosComp = new ArrayList<String>();

		for (DetalleAir detalle : recapSeleccionada.getDetallesAir()) {
			codigosComp.add(detalle.getConceptoRetencion());
		}

		DialogoDetalleAir dialogo = new DialogoDetalleAir(getSite(), editando, codigosComp, modeloDatos.periodo, modeloDatos.getDatosDeclaracion().getMicro(),
				modeloDatos.getFechaRegistroContableSeleccionada());

		dialogo.setModeloDatos(modeloDialogo);
		dialogo.inicializarModeloValores();

		return dialogo.open() == DialogoDetalleAir.OK;
	}

	/**
	 * Binds both viewers to the model; each ObservableListContentProvider's known elements feed
	 * bean observable maps, so a property change on a row updates its cells through the
	 * ObservableMapLabelProvider without a manual refresh.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		IObservableMap[] observeMaps = BeansObservables.observeMaps(listContentProvider.getKnownElements(), Recap.class,
					new String[] { "establecimiento.descripcionTipoIdentificacion", "establecimiento.identificacion", "recap.descripcionTipoComprobante", "recap.numeroRecap",
							"recap.descripcionTarjetaCredito", "consumo.totalConsumo", "consumo.montoIva" });
		tvEstablecimiento.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tvEstablecimiento.setContentProvider(listContentProvider);
		// The input is the recaps property observed on the modeloDatos set at this moment;
		// assigning a different model later does not change what the table shows.
		IObservableList recapsModeloDatosObserveList = BeanProperties.list("recaps").observe(modeloDatos);
		tvEstablecimiento.setInput(recapsModeloDatosObserveList);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap[] observeMaps_1 = BeansObservables.observeMaps(listContentProvider_1.getKnownElements(), DetalleAir.class, new String[] { "conceptoRetencion",
				"descripcionConcepto", "baseImponibleRenta", "porcentajeRetencion", "valorRetenido" });
		tvAir.setLabelProvider(new ObservableMapLabelProvider(observeMaps_1));
		tvAir.setContentProvider(listContentProvider_1);
		// The AIR table follows the details of the currently selected RECAP
		IObservableValue observeSingleSelectionTvEstablecimiento = ViewerProperties.singleSelection().observe(tvEstablecimiento);
		// observeDetail re-targets this list each time the single selection changes, and with no
		// selected RECAP the list is empty.
		IObservableList tvEstablecimientoDetallesAirObserveDetailList = BeanProperties.list(Recap.class, "detallesAir", DetalleAir.class).observeDetail(observeSingleSelectionTvEstablecimiento);
		tvAir.setInput(tvEstablecimientoDetallesAirObserveDetailList);
		// Fills the count label once at startup from the search box's current text, before any
		// search has been applied.
		generarAlertaFiltro(txtIdentificacion.getText());
		return bindingContext;
	}
}
