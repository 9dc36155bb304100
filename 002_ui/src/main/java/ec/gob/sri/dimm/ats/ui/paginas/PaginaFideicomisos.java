/*
 * Shows a form page where the user keeps the list of trusts and funds held in an Iva model and,
 * for the selected trust, its beneficiaries with their benefit and withholding amounts.
 * setModeloDatos must run before createFormContent, because the bindings and the record-count
 * label read modeloDatos while the page is built. createFormContent builds two stacked sections,
 * then binds the trust table to the model's "fideicomisos" list and the beneficiary table to the
 * "beneficiosRetencion" list of whichever trust is selected, then wires the toolbar and search
 * handlers. Each add or edit goes through a modal dialog, and an edit works on a copy that is
 * written back only when the dialog returns OK. Every accepted change then passes the whole model
 * to the editor's persistence administrator.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.paginas.PaginaBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoFideicomiso;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoInfoBeneficiario;
import ec.gob.sri.dimm.ats.ui.dialogos.filtros.IdentificacionFideicomisosFilter;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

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
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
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

public class PaginaFideicomisos extends PaginaBase<EditorATS> implements VistaModelo<Iva> {

	/**
	 * Not read or assigned anywhere on this page; initDataBindings builds its own context and
	 * returns it instead.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * Trust currently selected in tvFideicomisos, kept by its selection listener; null when no row
	 * is selected or after that trust is deleted.
	 */
	private Fideicomiso fideicomisoSeleccionado;
	/**
	 * Beneficiary selected in tvBeneficiarios; reset to null whenever the trust selection changes,
	 * so it always belongs to fideicomisoSeleccionado or is null.
	 */
	private BeneficioRetencion beneficiarioSeleccionado;

	private Iva modeloDatos;
	private Table tblFideicomisos;
	private Table tblBeneficiarios;
	private Text txtIdentificacion;
	private Button btnBuscar;
	private ToolItem tltmNuevoFideicomiso;
	private TableViewer tvFideicomisos;
	private ToolItem tltmEliminarFideicomiso;
	private ToolItem tltmEditarFideicomiso;
	private ToolItem tltmNuevoBeneficiario;
	private TableViewer tvBeneficiarios;
	private ToolItem tltmEliminarBeneficiario;
	private ToolItem tltmEditarBeneficiario;
	/**
	 * Filter on the trust viewer; its search text changes only when the search button is pressed,
	 * followed by a refresh of the viewer.
	 */
	private IdentificacionFideicomisosFilter filtroFideicomisos;
	/**
	 * Text of the last applied search, null until the first click on the search button;
	 * generarAlertaFiltro treats null like empty, meaning no filter.
	 */
	private String textoFiltroAplicado;
	/**
	 * Footer label showing the total number of trusts, or the visible count against the total
	 * while a filter is active.
	 */
	private Label lblRegistros;

	public PaginaFideicomisos(EditorATS editor, String id, String titulo) {
		super(editor, id, titulo);
	}

	@Override
	public void setModeloDatos(Iva modeloDatos) {
		// Only stores the reference; nothing is rebound here, so a model set after
		// createFormContent is not shown by the tables already bound.
		this.modeloDatos = modeloDatos;
	}

	public void procesarModeloDatos() {
	}

	protected void createFormContent(IManagedForm managedForm) {
		managedForm.getForm().setDelayedReflow(true);
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		toolkit.paintBordersFor(body);
		managedForm.getForm().getBody().setLayout(new ColumnLayout());

		// Outer section holding two expandable parts, trust information on top and beneficiary
		// detail underneath.
		Section sctnRecaps = managedForm.getToolkit().createSection(managedForm.getForm().getBody(), Section.TITLE_BAR);
		managedForm.getToolkit().paintBordersFor(sctnRecaps);
		sctnRecaps.setText("Fondos y Fideicomisos");

		Composite composite = managedForm.getToolkit().createComposite(sctnRecaps, SWT.NONE);
		managedForm.getToolkit().paintBordersFor(composite);
		sctnRecaps.setClient(composite);
		composite.setLayout(new FormLayout());

		ExpandableComposite xcRecaps = managedForm.getToolkit().createExpandableComposite(composite,
				ExpandableComposite.TITLE_BAR);
		FormData fd_xcRecaps = new FormData();
		// The trust block is pinned 3 px from the top and left edges, and its bottom edge sits at
		// a fixed 250 px offset.
		fd_xcRecaps.bottom = new FormAttachment(0, 250);
		fd_xcRecaps.top = new FormAttachment(0, 3);
		fd_xcRecaps.left = new FormAttachment(0, 3);
		xcRecaps.setLayoutData(fd_xcRecaps);
		managedForm.getToolkit().paintBordersFor(xcRecaps);
		xcRecaps.setText("Información Fondos y Fideicomisos");

		Composite cRecap = new Composite(xcRecaps, SWT.NONE);
		xcRecaps.setClient(cRecap);
		managedForm.getToolkit().adapt(cRecap);
		managedForm.getToolkit().paintBordersFor(cRecap);
		cRecap.setLayout(new BorderLayout(0, 0));

		Composite cCabecera = new Composite(cRecap, SWT.NONE);
		cCabecera.setLayoutData("North");
		managedForm.getToolkit().adapt(cCabecera);
		managedForm.getToolkit().paintBordersFor(cCabecera);
		// 19 columns = toolbar spanning 16 + identification label + text box + search button, so
		// the whole header fits on one row.
		GridLayout gl_cCabecera = new GridLayout(19, false);
		gl_cCabecera.marginWidth = 0;
		cCabecera.setLayout(gl_cCabecera);

		ToolBar toolBar = new ToolBar(cCabecera, SWT.FLAT | SWT.RIGHT);
		GridData gd_toolBar = new GridData(SWT.LEFT, SWT.FILL, false, false, 16, 1);
		gd_toolBar.widthHint = 330;
		toolBar.setLayoutData(gd_toolBar);
		managedForm.getToolkit().adapt(toolBar);
		managedForm.getToolkit().paintBordersFor(toolBar);

		tltmNuevoFideicomiso = new ToolItem(toolBar, SWT.NONE);
		tltmNuevoFideicomiso.setText("Nuevo");

		tltmEditarFideicomiso = new ToolItem(toolBar, SWT.NONE);
		tltmEditarFideicomiso.setText("Editar");

		tltmEliminarFideicomiso = new ToolItem(toolBar, SWT.NONE);
		tltmEliminarFideicomiso.setText("Eliminar");

		Label lblNIdentificacin = new Label(cCabecera, SWT.NONE);
		GridData gd_lblNIdentificacin = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblNIdentificacin.widthHint = 100;
		lblNIdentificacin.setLayoutData(gd_lblNIdentificacin);
		managedForm.getToolkit().adapt(lblNIdentificacin, true, true);
		lblNIdentificacin.setText("N° Identificación");

		txtIdentificacion = new Text(cCabecera, SWT.BORDER);
		// Limited to 13 characters, the longest identification the search is meant to take.
		txtIdentificacion.setTextLimit(13);
		GridData gd_txtIdentificacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtIdentificacion.widthHint = 120;
		txtIdentificacion.setLayoutData(gd_txtIdentificacion);
		managedForm.getToolkit().adapt(txtIdentificacion, true, true);

		btnBuscar = new Button(cCabecera, SWT.NONE);
		btnBuscar
				.setImage(ResourceManager.getPluginImage("ec.gob.sri.dimm.ats.ui", "iconos/search.png"));
		managedForm.getToolkit().adapt(btnBuscar, true, true);

		// Added to the border-layout composite with no layout hint, so it fills the centre between
		// the header and the record-count footer.
		tvFideicomisos = new TableViewer(cRecap, SWT.BORDER | SWT.FULL_SELECTION);
		filtroFideicomisos = new IdentificacionFideicomisosFilter();
		// Starts with an empty search text so every trust is visible before the first search.
		filtroFideicomisos.setSearchText("");
		tvFideicomisos.addFilter(filtroFideicomisos);
		tvFideicomisos.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fideicomisoSeleccionado = (Fideicomiso) AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				// The old beneficiary belongs to the previous trust; clearing it stops the
				// beneficiary edit or delete actions from acting on a row of a different trust.
				beneficiarioSeleccionado = null;
				// Passes null for the beneficiary viewer as well, so the viewer's own selection
				// also no longer refers to the previous trust's rows.
				AyudanteViewer.seleccionarElemento(tvBeneficiarios, null);
			}
		});
		tblFideicomisos = tvFideicomisos.getTable();
		tblFideicomisos.setLinesVisible(true);
		tblFideicomisos.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(tblFideicomisos);

		// Column order must match the property order in initDataBindings: RUC, type description,
		// total benefit.
		TableColumn tblclmnNIdFideicomiso = new TableColumn(tblFideicomisos, SWT.NONE);
		tblclmnNIdFideicomiso.setWidth(180);
		tblclmnNIdFideicomiso.setText("N° RUC Fideicomiso");

		TableColumn tblclmnTipoFideicomiso = new TableColumn(tblFideicomisos, SWT.NONE);
		tblclmnTipoFideicomiso.setWidth(300);
		tblclmnTipoFideicomiso.setText("Tipo Fondo/Fideicomiso");

		TableColumn tblclmnTotalBeneficio = new TableColumn(tblFideicomisos, SWT.NONE);
		tblclmnTotalBeneficio.setWidth(108);
		tblclmnTotalBeneficio.setText("Total Beneficio");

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

		ExpandableComposite xcAir = managedForm.getToolkit().createExpandableComposite(composite,
				ExpandableComposite.SHORT_TITLE_BAR);
		FormData fd_xcAir = new FormData();
		// Attached 10 px below the trust block, with its bottom at a fixed 400 px offset from the
		// top of the composite.
		fd_xcAir.top = new FormAttachment(xcRecaps, 10);
		fd_xcAir.bottom = new FormAttachment(0, 400);
		fd_xcAir.left = new FormAttachment(0, 3);
		xcAir.setLayoutData(fd_xcAir);
		managedForm.getToolkit().paintBordersFor(xcAir);
		xcAir.setText("Detalle de Beneficiarios");

		Composite composite_1 = managedForm.getToolkit().createComposite(xcAir, SWT.NONE);
		managedForm.getToolkit().paintBordersFor(composite_1);
		xcAir.setClient(composite_1);
		composite_1.setLayout(new BorderLayout(0, 0));

		Composite cCabeceraAir = managedForm.getToolkit().createComposite(composite_1, SWT.NONE);
		cCabeceraAir.setLayoutData("North");
		managedForm.getToolkit().paintBordersFor(cCabeceraAir);

		ToolBar toolBar_1 = new ToolBar(cCabeceraAir, SWT.FLAT | SWT.RIGHT);
		// Fixed bounds because cCabeceraAir has no layout set, so the toolbar would not otherwise
		// be sized.
		toolBar_1.setBounds(0, 0, 200, 23);
		managedForm.getToolkit().adapt(toolBar_1);
		managedForm.getToolkit().paintBordersFor(toolBar_1);

		tltmNuevoBeneficiario = new ToolItem(toolBar_1, SWT.NONE);
		tltmNuevoBeneficiario.setText("Nuevo");

		tltmEditarBeneficiario = new ToolItem(toolBar_1, SWT.NONE);
		tltmEditarBeneficiario.setText("Editar");

		tltmEliminarBeneficiario = new ToolItem(toolBar_1, SWT.NONE);
		tltmEliminarBeneficiario.setText("Eliminar");

		tvBeneficiarios = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		tvBeneficiarios.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				beneficiarioSeleccionado = (BeneficioRetencion) AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
			}
		});
		tblBeneficiarios = tvBeneficiarios.getTable();
		tblBeneficiarios.setLinesVisible(true);
		tblBeneficiarios.setHeaderVisible(true);
		managedForm.getToolkit().paintBordersFor(tblBeneficiarios);

		// These five columns map in order to the five property paths given for BeneficioRetencion
		// in initDataBindings.
		TableColumn tblclmnTipoIdBeneficiario = new TableColumn(tblBeneficiarios, SWT.NONE);
		tblclmnTipoIdBeneficiario.setWidth(120);
		tblclmnTipoIdBeneficiario.setText("Tipo Id Beneficiario");

		TableColumn tblclmnIdBeneficiario = new TableColumn(tblBeneficiarios, SWT.NONE);
		tblclmnIdBeneficiario.setWidth(150);
		tblclmnIdBeneficiario.setText("N° Id Beneficiario");

		TableColumn tblclmnBeneficioIndividual = new TableColumn(tblBeneficiarios, SWT.NONE);
		tblclmnBeneficioIndividual.setWidth(120);
		tblclmnBeneficioIndividual.setText("Beneficio Individual");

		TableColumn tblclmnRetencin = new TableColumn(tblBeneficiarios, SWT.NONE);
		tblclmnRetencin.setWidth(100);
		tblclmnRetencin.setText("% Retención");

		TableColumn tblclmnValorRetenido = new TableColumn(tblBeneficiarios, SWT.NONE);
		tblclmnValorRetenido.setWidth(100);
		tblclmnValorRetenido.setText("Valor Retenido");

		// Must run after both viewers, the search box and lblRegistros exist, since it sets viewer
		// providers and inputs and writes the count label.
		initDataBindings();

		bntNuevoFideicomisoClicked();
		btnEditarFideicomisoClicked();
		btnEliminarFideicomisoClicked();
		btnNuevoBeneficiarioClicked();
		btnEditarBeneficiarioClicked();
		btnEliminarBeneficiarioClicked();
		btnBuscarClicked();
	}

	/**
	 * Genera la alerta con el total de registros y el total filtrado.
	 * 
	 * @param textoFiltro texto de búsqueda aplicado al filtro
	 */
	private void generarAlertaFiltro(String textoFiltro) {

		// Example: 5 trusts with no filter gives MSG_REGISTROS formatted with 5 and
		// "Fideicomiso(s)"; with a filter that leaves 2 rows it gives MSG_FILTRO with 2, 5 and
		// "Fideicomiso(s)".
		if (StringUtil.isNullOrEmpty(textoFiltro)) {
			lblRegistros.setForeground(ConstantesUI.COLOR_FOREGROUND);
			lblRegistros.setText(String.format(ConstantesUI.MSG_REGISTROS, modeloDatos.getFideicomisos().size(),
					"Fideicomiso(s)"));
		} else {
			lblRegistros.setForeground(ConstantesUI.COLOR_FILTRO);
			// The visible count is read from the table's item count, which reflects the filter
			// only after the viewer has been refreshed, so callers refresh first.
			lblRegistros.setText(String.format(ConstantesUI.MSG_FILTRO,
					tvFideicomisos.getTable().getItemCount(),
					modeloDatos.getFideicomisos().size(), "Fideicomiso(s)"));
		}

	}

	private void btnBuscarClicked() {
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Saved so later add and delete actions recount against the search actually
				// applied, not against text typed in the box without pressing search.
				textoFiltroAplicado = txtIdentificacion.getText();
				filtroFideicomisos.setSearchText(txtIdentificacion.getText());
				// Refresh reapplies the filter to the rows; it must come before
				// generarAlertaFiltro so the item count it reads is current.
				tvFideicomisos.refresh();
				generarAlertaFiltro(txtIdentificacion.getText());
			}
		});
	}

	/**
	 * Agrega al controlador la operación para crear un nuevo fideicomiso
	 */
	private void bntNuevoFideicomisoClicked() {
		tltmNuevoFideicomiso.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Fideicomiso fideicomiso = new Fideicomiso();
				// The owner is set before the dialog opens, so the dialog already sees the model
				// the new trust will join.
				fideicomiso.setPropietario(modeloDatos);
				if (abrirDialogoFideicomiso(fideicomiso, false)) {
					// The trust joins the model only when the dialog returns OK; a cancelled
					// dialog leaves modeloDatos unchanged.
					modeloDatos.agregarAdministradorFondos(fideicomiso);
					getEditor().obtenerAdministradorPersistencia()
							.serializarObjeto(modeloDatos);
					// Recounts using the last applied search text, so with a filter active the
					// label shows both the filtered and the new total count.
					generarAlertaFiltro(textoFiltroAplicado);
				}
			}
		});
	}

	/**
	 * Agrega al controlador la operación para editar un fideicomiso seleccionado
	 */
	private void btnEditarFideicomisoClicked() {
		tltmEditarFideicomiso.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fideicomisoSeleccionado != null) {
					// The dialog edits a copy; cancelling leaves the selected trust as it was, and
					// OK copies the values back with actualizarInformacion.
					Fideicomiso copiaEdicion = fideicomisoSeleccionado.crearCopiaEdicion();
					if (abrirDialogoFideicomiso(copiaEdicion, true)) {
						fideicomisoSeleccionado.actualizarInformacion(copiaEdicion);
						// Refresh redraws the row so the label provider reads the values just
						// copied into the selected trust.
						tvFideicomisos.refresh();
						getEditor().obtenerAdministradorPersistencia()
								.serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un fondo o fideicomiso");
				}
			}
		});
	}

	/**
	 * Agrega al controlador la operación para eliminar un fideicomiso
	 */
	private void btnEliminarFideicomisoClicked() {
		tltmEliminarFideicomiso.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fideicomisoSeleccionado != null) {
					if (mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
						// The reference is cleared and the model passed to serializarObjeto only
						// when eliminarFdeicomiso reports a removal; a false result changes
						// nothing on the page.
						if (modeloDatos.eliminarFdeicomiso(fideicomisoSeleccionado)) {
							fideicomisoSeleccionado = null;
							getEditor().obtenerAdministradorPersistencia()
									.serializarObjeto(modeloDatos);
							generarAlertaFiltro(textoFiltroAplicado);
						}
					}
				}
			}
		});
	}

	/**
	 * Agrega al controlador la operación para crear un nuevo registro de beneficiario
	 */
	private void btnNuevoBeneficiarioClicked() {
		tltmNuevoBeneficiario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (fideicomisoSeleccionado != null) {
					BeneficioRetencion beneficiario = new BeneficioRetencion();
					// Owner is set before the dialog because abrirDialogoBeneficiario reads the
					// owner's current beneficiaries through getPropietario.
					beneficiario.setPropietario(fideicomisoSeleccionado);
					if (abrirDialogoBeneficiario(beneficiario, false)) {
						// The beneficiary is added to the selected trust only on OK, and the
						// beneficiary viewer is then refreshed.
						fideicomisoSeleccionado.agregarBeneficioRetencion(beneficiario);
						tvBeneficiarios.refresh();
						getEditor().obtenerAdministradorPersistencia()
								.serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un fondo o fideicomiso");
				}
			}
		});
	}

	/**
	 * Abrir el diálogo para editar/crear la información del beneficiario.
	 * 
	 * @param modeloDatos beneficio a editar o crear
	 * @return true si el diálogo se cerró aceptando
	 */
	private boolean abrirDialogoBeneficiario(BeneficioRetencion modeloDatos, boolean editando) {
		// Gathers the Sujeto of every beneficiary already in the owning trust, including the one
		// being edited, and hands the list to the dialog together with the editando flag.
		List<Sujeto> beneficiariosExistentes = new ArrayList<>();
		// The cast requires the beneficiary's owner to be a Fideicomiso; the new-beneficiary path
		// sets that owner just before calling this method.
		for (BeneficioRetencion beneficio : ((Fideicomiso) modeloDatos.getPropietario())
				.getBeneficiosRetencion()) {
			beneficiariosExistentes.add(beneficio.getBeneficiario());
		}

		DialogoInfoBeneficiario dialogo = new DialogoInfoBeneficiario(getSite(), beneficiariosExistentes,
				editando, this.modeloDatos.periodo);
		dialogo.setModeloDatos(modeloDatos);
		dialogo.inicializarModeloValores();
		// Returns true only when the dialog closes with OK; any other return code, such as cancel,
		// counts as not accepted.
		return dialogo.open() == Window.OK;
	}

	/**
	 * Agrega al controlador la operación para editar un beneficiario del fideicomiso seleccionado.
	 */
	private void btnEditarBeneficiarioClicked() {
		tltmEditarBeneficiario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (beneficiarioSeleccionado != null) {
					// Edits happen on a copy; the selected beneficiary changes only through
					// actualizarInformacion when the dialog is accepted.
					BeneficioRetencion copiaEdicion = beneficiarioSeleccionado.crearCopiaEdicion();

					// restarBeneficioIndividualEdicion is called with the selected beneficiary
					// before the dialog opens and is matched by sumarBeneficioIndividualEdicion
					// afterwards.
					fideicomisoSeleccionado.restarBeneficioIndividualEdicion(beneficiarioSeleccionado);
					if (abrirDialogoBeneficiario(copiaEdicion, true)) {
						beneficiarioSeleccionado.actualizarInformacion(copiaEdicion);
						tvBeneficiarios.refresh();
						getEditor().obtenerAdministradorPersistencia()
								.serializarObjeto(modeloDatos);
					}
					// Runs whether the dialog was accepted or cancelled, so each restar is paired
					// with a sumar; after OK the values passed here are the updated ones from the
					// copy.
					fideicomisoSeleccionado.sumarBeneficioIndividualEdicion(beneficiarioSeleccionado);
				} else {
					mostrarAdvertencia("No ha seleccionado un fondo o fideicomiso");
				}
			}
		});
	}

	/**
	 * Agrega al controlador la operación para eliminar un beneficiario.
	 */
	private void btnEliminarBeneficiarioClicked() {
		tltmEliminarBeneficiario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (beneficiarioSeleccionado != null) {
					if (mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
						// The reference is cleared and the model passed to serializarObjeto only
						// if the selected trust reports that it removed the beneficiary.
						if (fideicomisoSeleccionado.eliminarBeneficioRetencion(beneficiarioSeleccionado)) {
							beneficiarioSeleccionado = null;
							getEditor().obtenerAdministradorPersistencia()
									.serializarObjeto(modeloDatos);
						}
					}
				}
			}
		});
	}

	/**
	 * Abrir el diálogo para editar/crear la información del fideicomiso.
	 * 
	 * @param modeloDatos fideicomiso a editar o crear
	 * @return true si el diálogo se cerró aceptando
	 */
	private boolean abrirDialogoFideicomiso(Fideicomiso modeloDatos, boolean editando) {
		// Passes every trust currently in the model and the editando flag to the dialog, so it can
		// compare the trust being entered against the existing ones.
		DialogoFideicomiso dialogo = new DialogoFideicomiso(getSite(), this.modeloDatos.getFideicomisos(),
				editando);

		dialogo.setModeloDatos(modeloDatos);
		dialogo.inicializarModeloValores();
		// True only when the dialog was closed with OK.
		return dialogo.open() == Window.OK;
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// The label maps observe the three Fideicomiso properties for each element the content
		// provider knows, so the cells follow bean changes; the order gives the column order.
		IObservableMap[] observeMaps = BeansObservables.observeMaps(listContentProvider.getKnownElements(),
				Fideicomiso.class, new String[] { "rucFideicomiso", "descripcionTipoFideicomiso",
						"montoBeneficioTotal" });
		tvFideicomisos.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tvFideicomisos.setContentProvider(listContentProvider);
		// The input is the model's "fideicomisos" list as an observable, so the table reads the
		// model's list instead of a separate copy.
		IObservableList fideicomisosModeloDatosObserveList = BeanProperties.list("fideicomisos")
				.observe(modeloDatos);
		tvFideicomisos.setInput(fideicomisosModeloDatosObserveList);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap[] observeMaps_1 = BeansObservables.observeMaps(
				listContentProvider_1.getKnownElements(), BeneficioRetencion.class,
				new String[] { "beneficiario.descripcionTipoIdentificacion", "beneficiario.identificacion",
						"montoBeneficioIndividual", "porcentajeRetencion",  "montoRentencionRenta" });
		tvBeneficiarios.setLabelProvider(new ObservableMapLabelProvider(observeMaps_1));
		tvBeneficiarios.setContentProvider(listContentProvider_1);
		IObservableValue tvFideicomisosObserveSingleSelection = ViewersObservables
				.observeSingleSelection(tvFideicomisos);
		// A detail list follows the current single selection of the trust viewer, so the
		// beneficiary table switches to the "beneficiosRetencion" list of whichever trust is
		// selected.
		IObservableList tvFideicomisosBeneficiosRetencionObserveDetailList = BeansObservables
				.observeDetailList(tvFideicomisosObserveSingleSelection, "beneficiosRetencion",
						BeneficioRetencion.class);
		tvBeneficiarios.setInput(tvFideicomisosBeneficiosRetencionObserveDetailList);
		// The search box is still empty when this runs during page creation, so the label starts
		// with the unfiltered total.
		generarAlertaFiltro(txtIdentificacion.getText());
		return bindingContext;
	}
}
