/*
 * Builds an editor form page that lists the voided vouchers of an Iva model in a filterable table,
 * with toolbar actions to add, edit and delete entries. The model must be set through
 * setModeloDatos before createFormContent runs, because the data binding observes its
 * comprobantesAnulados list and every action handler reads it. Add, edit and delete each change
 * the model and then serialize the whole Iva through the editor's persistence manager; add and
 * edit first open DialogoComprobanteAnulado, and delete asks for confirmation. A label under the
 * table shows the record count, switching to filtered wording and color while an authorization
 * filter text is applied.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.paginas.PaginaBase;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoComprobanteAnulado;
import ec.gob.sri.dimm.ats.ui.dialogos.filtros.ComprobantesAnuladosFilter;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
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
 * Formulario donde se muestra la información correspondiente a los comprobantes anulados.
 */
public class PaginaAnulados extends PaginaBase<EditorATS> implements VistaModelo<Iva> {

    /**
     * Context created and returned by initDataBindings; the table binding itself is set up
     * directly on the viewer.
     */
    private DataBindingContext m_bindingContext;

    /**
     * Model whose comprobantesAnulados list feeds the table; it stays null until setModeloDatos,
     * and initDataBindings and every handler dereference it.
     */
    private Iva modeloDatos;

    private Table table;
    private ToolItem tltmNuevo;
    private Text txtNumAutorizacion;
    private Button btnBuscar;
    private ToolItem tltmEditar;
    private ToolItem tltmEliminar;

    private ComprobantesAnuladosFilter filtroComprobantes;
    /**
     * Last text applied with the search button; null until the first search, which
     * generarAlertaFiltro treats the same as no filter.
     */
    private String textoFiltroAplicado;
    private Label lblRegistros;

    /**
     * Row taken from the viewer's selection events; null when nothing is selected, and cleared
     * after a successful delete.
     */
    private ComprobanteAnulado comprobanteSeleccionado;
    private TableViewer tvComprobantes;

    public PaginaAnulados(EditorATS editor, String idFormulario, String tituloFormulario) {
        super(editor, idFormulario, tituloFormulario);
    }

    @Override
    public void setModeloDatos(Iva oIva) {
        // Only stores the reference; the table is bound in createFormContent, so the model has to
        // be set before the page content is created.
        this.modeloDatos = oIva;
    }

    @Override
    public void procesarModeloDatos() {
        // Este formulario no requiere procesamiento adicional del modelo.
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {

        managedForm.getForm().setDelayedReflow(true);
        FormToolkit toolkit = managedForm.getToolkit();
        ScrolledForm form = managedForm.getForm();
        Composite body = form.getBody();
        toolkit.paintBordersFor(body);
        managedForm.getForm().getBody().setLayout(new ColumnLayout());

        Section sctnComprobantesAnulados = managedForm.getToolkit().createSection(managedForm.getForm().getBody(), Section.TITLE_BAR);
        managedForm.getToolkit().paintBordersFor(sctnComprobantesAnulados);
        sctnComprobantesAnulados.setText("Comprobantes Anulados");

        Composite composite = managedForm.getToolkit().createComposite(sctnComprobantesAnulados, SWT.NONE);
        managedForm.getToolkit().paintBordersFor(composite);
        sctnComprobantesAnulados.setClient(composite);
        composite.setLayout(new RowLayout(SWT.HORIZONTAL));

        Composite cAnulados = managedForm.getToolkit().createComposite(composite, SWT.NONE);
        cAnulados.setLayout(new BorderLayout(0, 0));
        // Fixes the table area at 360 pixels high while letting the width follow its content.
        cAnulados.setLayoutData(new RowData(SWT.DEFAULT, 360));
        managedForm.getToolkit().paintBordersFor(cAnulados);

        tvComprobantes = new TableViewer(cAnulados, SWT.BORDER | SWT.FULL_SELECTION);
        table = tvComprobantes.getTable();
        // The filter starts with an empty search text, the same state the search button produces
        // when the field is blank.
        filtroComprobantes = new ComprobantesAnuladosFilter();
        filtroComprobantes.setSearchText("");
        tvComprobantes.addFilter(filtroComprobantes);
        tvComprobantes.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The cast assumes every row in the viewer is a ComprobanteAnulado, which holds
                // because the input is the comprobantesAnulados list.
                comprobanteSeleccionado = (ComprobanteAnulado) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
            }
        });
        table.setHeaderVisible(true);
        managedForm.getToolkit().paintBordersFor(table);

        // Column order must match the property array in initDataBindings, since the label provider
        // shows property i in column i.
        TableColumn tblclmnTipoDeComprobante = new TableColumn(table, SWT.NONE);
        tblclmnTipoDeComprobante.setWidth(250);
        tblclmnTipoDeComprobante.setText("Tipo de Comprobante");

        TableColumn tblclmnSerial = new TableColumn(table, SWT.NONE);
        tblclmnSerial.setWidth(100);
        tblclmnSerial.setText("Serial ");

        TableColumn tblclmnSecuencialDesde = new TableColumn(table, SWT.NONE);
        tblclmnSecuencialDesde.setWidth(120);
        tblclmnSecuencialDesde.setText("Secuencial Desde");

        TableColumn tblclmnSecuencialhasta = new TableColumn(table, SWT.NONE);
        tblclmnSecuencialhasta.setWidth(120);
        tblclmnSecuencialhasta.setText("Secuencial Hasta");

        TableColumn tblclmnAutorizacin = new TableColumn(table, SWT.NONE);
        tblclmnAutorizacin.setWidth(100);
        tblclmnAutorizacin.setText("Autorización");

        Composite cCabecera = managedForm.getToolkit().createComposite(cAnulados, SWT.NONE);
        cCabecera.setLayoutData(BorderLayout.NORTH);
        managedForm.getToolkit().paintBordersFor(cCabecera);
        // Four grid columns hold, left to right, the toolbar, the filter label, the search field
        // and the search button.
        GridLayout gl_cCabecera = new GridLayout(4, false);
        gl_cCabecera.verticalSpacing = 1;
        cCabecera.setLayout(gl_cCabecera);

        ToolBar toolBar = new ToolBar(cCabecera, SWT.FLAT | SWT.RIGHT);
        GridData gd_toolBar = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
        gd_toolBar.widthHint = 390;
        toolBar.setLayoutData(gd_toolBar);
        managedForm.getToolkit().adapt(toolBar);
        managedForm.getToolkit().paintBordersFor(toolBar);

        tltmNuevo = new ToolItem(toolBar, SWT.NONE);
        tltmNuevo.setText("Nuevo");

        tltmEditar = new ToolItem(toolBar, SWT.NONE);
        tltmEditar.setText("Editar");

        tltmEliminar = new ToolItem(toolBar, SWT.NONE);
        tltmEliminar.setText("Eliminar");

        Label lblNewLabel = new Label(cCabecera, SWT.NONE);
        lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        managedForm.getToolkit().adapt(lblNewLabel, true, true);
        lblNewLabel.setText("Filtrar por Autorización:");

        txtNumAutorizacion = new Text(cCabecera, SWT.BORDER);
        GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_txtNumAutorizacion.widthHint = 114;
        txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);
        txtNumAutorizacion.setBounds(0, 0, 76, 21);
        managedForm.getToolkit().adapt(txtNumAutorizacion, true, true);

        btnBuscar = new Button(cCabecera, SWT.NONE);
        btnBuscar.setImage(ResourceManager.getPluginImage("ec.gob.sri.dimm.ats.ui", "iconos/search.png"));
        managedForm.getToolkit().adapt(btnBuscar, true, true);

        Composite cRegistros = new Composite(cAnulados, SWT.NONE);
        cRegistros.setLayoutData(BorderLayout.SOUTH);
        managedForm.getToolkit().adapt(cRegistros);
        managedForm.getToolkit().paintBordersFor(cRegistros);
        cRegistros.setLayout(new GridLayout(1, false));

        lblRegistros = new Label(cRegistros, SWT.NONE);
        GridData gd_lblRegistros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblRegistros.widthHint = 500;
        lblRegistros.setLayoutData(gd_lblRegistros);
        managedForm.getToolkit().adapt(lblRegistros, true, true);

        // Must run after lblRegistros exists, because initDataBindings ends by writing the initial
        // count into that label.
        m_bindingContext = initDataBindings();

        // These calls only attach the listeners to the toolbar items and the search button; no
        // action runs here.
        btnNuevoClicked();
        btnEditarClicked();
        btnEliminarClicked();
        btnBuscarClicked();
    }

    private void btnNuevoClicked() {

        tltmNuevo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                ComprobanteAnulado comprobante = new ComprobanteAnulado();
                // The blank voucher is added to the model only when the dialog closes with OK; on
                // cancel nothing changes or is saved.
                if (abrirDialogoAnulado(comprobante)) {
                    modeloDatos.agregarComprobanteAnulado(comprobante);
                    getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
                    // No explicit refresh happens here; the new row comes in through the bound
                    // list, and the label keeps the wording of the last applied filter.
                    generarAlertaFiltro(textoFiltroAplicado);
                }
            }
        });
    }

    private void btnEditarClicked() {

        tltmEditar.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (comprobanteSeleccionado != null) {
                    // Editing a copy keeps the selected row untouched on cancel; only on OK are
                    // the values copied back into the original object.
                    ComprobanteAnulado copiaEdicion = comprobanteSeleccionado.crearCopiaEdicion();
                    if (abrirDialogoAnulado(copiaEdicion)) {
                        comprobanteSeleccionado.actualizarInformacion(copiaEdicion);
                        // Refresh redraws the changed row and applies the filter again, since the
                        // edited authorization may now match or miss it.
                        tvComprobantes.refresh();
                        getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
                    }
                }
            }
        });
    }

    private void btnEliminarClicked() {

        tltmEliminar.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Short-circuit order matters: confirmation is asked only when a row is selected,
                // the model is changed only after confirming, and saving happens only when the
                // removal reports true.
                if (comprobanteSeleccionado != null && mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_COMPROBANTE)
                        && modeloDatos.eliminarComprobanteAnulado(comprobanteSeleccionado)) {
                    // Clearing the selection makes a second click without a new selection do
                    // nothing.
                    comprobanteSeleccionado = null;
                    getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
                    generarAlertaFiltro(textoFiltroAplicado);
                }
            }
        });
    }

    private void btnBuscarClicked() {

        btnBuscar.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Stored so later add and delete updates keep the same filtered label; a blank
                // field switches the label back to the plain total.
                textoFiltroAplicado = txtNumAutorizacion.getText();
                filtroComprobantes.setSearchText(txtNumAutorizacion.getText());
                // The refresh must come before generarAlertaFiltro, because the item count it
                // reads reflects the new filter only after the viewer has refiltered.
                tvComprobantes.refresh();
                generarAlertaFiltro(txtNumAutorizacion.getText());
            }
        });
    }

    private boolean abrirDialogoAnulado(ComprobanteAnulado modeloDialogo) {
        // The dialog gets the full voucher list and the model's period along with the voucher to
        // edit.
        DialogoComprobanteAnulado dialogo = new DialogoComprobanteAnulado(getSite(), modeloDatos.getComprobantesAnulados(), modeloDatos.periodo);
        dialogo.setModeloDatos(modeloDialogo);
        dialogo.inicializarModeloValores();
        // True only when the user closes the dialog with OK.
        return dialogo.open() == Dialog.OK;
    }

    /**
     * Actualiza la etiqueta con el total de registros, indicando si hay un filtro aplicado.
     *
     * @param textoFiltro texto del filtro de autorización
     */
    private void generarAlertaFiltro(String textoFiltro) {

        // Null and empty both count as unfiltered. For example, with 5 vouchers and a filter
        // matching 2, the filtered branch passes 2 (visible table items) and then 5 (model total)
        // to MSG_FILTRO.
        if (StringUtil.isNullOrEmpty(textoFiltro)) {
            lblRegistros.setForeground(ConstantesUI.COLOR_FOREGROUND);
            lblRegistros.setText(String.format(ConstantesUI.MSG_REGISTROS, modeloDatos.getComprobantesAnulados().size(), "Comprobante(s) Anulado(s)"));
        } else {
            lblRegistros.setForeground(ConstantesUI.COLOR_FILTRO);
            lblRegistros.setText(String.format(ConstantesUI.MSG_FILTRO, tvComprobantes.getTable().getItemCount(), modeloDatos.getComprobantesAnulados()
                    .size(), "Comprobante(s) Anulado(s)"));
        }
    }

    /**
     * Links the viewer to the model: the content provider tracks the list elements, and the label
     * provider reads five bean properties of each one through observable maps.
     */
    protected DataBindingContext initDataBindings() {
        DataBindingContext bindingContext = new DataBindingContext();
        ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
        // The property order here gives the column order: type description, serial, sequence from,
        // sequence to, authorization.
        IObservableMap[] observeMaps = BeansObservables.observeMaps(listContentProvider.getKnownElements(), ComprobanteAnulado.class, new String[] {
            "descripcionTipoComprobanteAnulado",
            "serial",
            "secuencialDesde",
            "secuencialHasta",
            "numAutorizacion"});
        tvComprobantes.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
        tvComprobantes.setContentProvider(listContentProvider);
        // Observes the model's comprobantesAnulados property, so the table follows the list held
        // by modeloDatos.
        IObservableList comprobantesAnuladosModeloDatosObserveList = BeanProperties.list("comprobantesAnulados").observe(modeloDatos);
        tvComprobantes.setInput(comprobantesAnuladosModeloDatosObserveList);
        // Null selects the unfiltered message, so the page opens showing the total number of
        // vouchers.
        generarAlertaFiltro(null);
        return bindingContext;
    }
}
