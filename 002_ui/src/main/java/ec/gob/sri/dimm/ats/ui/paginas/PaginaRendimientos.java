/*
 * Builds a form page that manages the yield records (rendimientos) of an Iva model through three
 * linked tables: retained subjects, each subject's withholding vouchers, and each voucher's
 * withholding concepts. Data binding makes each lower table show the child list of the row
 * selected in the table above it. Selection listeners keep three fields with the current picks and
 * clear the lower picks whenever a higher row changes. Toolbar buttons open dialogs at each level,
 * change the model only when the dialog returns OK, and then serialize the whole Iva through the
 * editor's persistence manager. setModeloDatos must run before createFormContent, because the
 * bindings and the record-count label read that model.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.paginas.PaginaBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.ComprobanteRendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.DetalleAirRendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.Rendimiento;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoComprobanteRendimiento;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoConceptoRetencion;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoRetenido;
import ec.gob.sri.dimm.ats.ui.dialogos.filtros.IdentificacionRendimientosFilter;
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

public class PaginaRendimientos extends PaginaBase<EditorATS> implements VistaModelo<Iva> {
    private DataBindingContext m_bindingContext;
    // Rendimiento (retenido) seleccionado
    private Rendimiento rendimientoSeleccionado;
 // Comprobante  de Retención seleccionado
    private ComprobanteRendimiento comprobanteSeleccionado;
    // Concepto de Retenciòn seleccionado
    private DetalleAirRendimiento detalleAirSeleccionado;
    /**
     * Root model for the page: the retenidos table observes its rendimientos list, and every
     * successful add, edit or delete serializes this object as a whole.
     */
    private Iva modeloDatos; 
    
    private Table tblRetenidos;
    private Table tblComprobantes;
    private Text txtIdentificacion;
    private Button btnBuscar;
    private ToolItem tltmNuevoRetenido;
    /**
     * Master viewer; its single selection drives the input of tvComprobantes, whose selection in
     * turn drives tvConceptos.
     */
    private TableViewer tvRetenidos;
    private ToolItem tltmEliminarRetenido;
    private ToolItem tltmEditarRetenido;
    private ToolItem tltmNuevoComprobante;
    private TableViewer tvComprobantes;
    private ToolItem tltmEliminarComprobante;
    private ToolItem tltmEditarComprobante;
    private Table tblConceptos;
    private ToolItem tltmNuevoConcepto;
    private ToolItem tltmEditarConcepto;
    private ToolItem tltmEliminarConcepto;
    private TableViewer tvConceptos;
    /**
     * Filter on the retenidos viewer, fed with the identification typed in txtIdentificacion when
     * the search button is pressed.
     */
    private IdentificacionRendimientosFilter filtroRendimientos;
    /**
     * Last search text applied. It is kept so that later adds and deletes can recompute the count
     * label under the same filter. It stays null until the first search.
     */
    private String textoFiltroAplicado;
    /**
     * Shows either the total number of rendimientos or the filtered count, as set by
     * generarAlertaFiltro.
     */
    private Label lblRegistros;

    public PaginaRendimientos(EditorATS editor, String id, String title) {
        super(editor, id, title);        
     }

    /**
     * Stores the Iva that every table and save on this page works with. It must be set before
     * createFormContent runs, because initDataBindings observes it and generarAlertaFiltro calls
     * getRendimientos on it.
     */
    @Override
    public void setModeloDatos(Iva modeloDatos) {
        this.modeloDatos = modeloDatos;
    }

    @Override
    public void procesarModeloDatos() {
    }
        
    /**
     * Builds all widgets top-down and only then wires the bindings and handlers. initDataBindings
     * and the handler registrations reach fields such as tvComprobantes, txtIdentificacion and
     * every tool item, which must already exist.
     */
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        // Lets the scrolled form postpone its reflow instead of running it immediately on every
        // change while the many children below are added.
        managedForm.getForm().setDelayedReflow(true);
        FormToolkit toolkit=managedForm.getToolkit();
        ScrolledForm form=managedForm.getForm();
        Composite body=form.getBody();
        toolkit.paintBordersFor(body);
        managedForm.getForm().getBody().setLayout(new ColumnLayout());
        
        Section sctnRecaps = managedForm.getToolkit().createSection(managedForm.getForm().getBody(), Section.TITLE_BAR);
        managedForm.getToolkit().paintBordersFor(sctnRecaps);
       
        sctnRecaps.setText("Rendimientos Financieros");
        
        Composite composite = managedForm.getToolkit().createComposite(sctnRecaps, SWT.NONE);
        managedForm.getToolkit().paintBordersFor(composite);
        sctnRecaps.setClient(composite);
        // FormLayout places the three expandable areas below by fixed pixel attachments, not by
        // flow, so their sizes come from the offsets set on each FormData.
        composite.setLayout(new FormLayout());
        
        ExpandableComposite xcRetenidos = managedForm.getToolkit().createExpandableComposite(composite, ExpandableComposite.TITLE_BAR);
        FormData fd_xcRetenidos = new FormData();
        // The retenidos area spans from 3 to 250 pixels below the top of the composite, with its
        // left edge at 3 pixels. It has no right attachment, so its width comes from its preferred
        // size.
        fd_xcRetenidos.bottom = new FormAttachment(0, 250);
        fd_xcRetenidos.top = new FormAttachment(0, 3);
        fd_xcRetenidos.left = new FormAttachment(0, 3);
        xcRetenidos.setLayoutData(fd_xcRetenidos);
        managedForm.getToolkit().paintBordersFor(xcRetenidos);
        xcRetenidos.setText("Información de Retenidos");
                       
        Composite cRecap = new Composite(xcRetenidos, SWT.NONE);
        xcRetenidos.setClient(cRecap);
        managedForm.getToolkit().adapt(cRecap);
        managedForm.getToolkit().paintBordersFor(cRecap);
        // BorderLayout puts the header with the toolbar and search field at NORTH and the count
        // label at SOUTH, which leaves the retenidos table in the centre.
        cRecap.setLayout(new BorderLayout(0, 0));
        
        Composite cCabecera = new Composite(cRecap, SWT.NONE);
        cCabecera.setLayoutData(BorderLayout.NORTH);
        managedForm.getToolkit().adapt(cCabecera);
        managedForm.getToolkit().paintBordersFor(cCabecera);
        // Uses 19 columns: the toolbar spans 16, and the label, the identification text and the
        // search button take one each, 16+1+1+1 = 19. All of them therefore sit on a single row.
        GridLayout gl_cCabecera = new GridLayout(19, false);
        gl_cCabecera.marginWidth = 0;
        cCabecera.setLayout(gl_cCabecera);
        
        ToolBar toolBar = new ToolBar(cCabecera, SWT.FLAT | SWT.RIGHT);
        GridData gd_toolBar = new GridData(SWT.LEFT, SWT.FILL, false, false, 16, 1);
        gd_toolBar.widthHint = 190;
        toolBar.setLayoutData(gd_toolBar);
        managedForm.getToolkit().adapt(toolBar);
        managedForm.getToolkit().paintBordersFor(toolBar);
        
        tltmNuevoRetenido = new ToolItem(toolBar, SWT.NONE);        
        tltmNuevoRetenido.setText("Nuevo");
        
        tltmEditarRetenido = new ToolItem(toolBar, SWT.NONE);
        tltmEditarRetenido.setText("Editar");
        
        tltmEliminarRetenido = new ToolItem(toolBar, SWT.NONE);
        tltmEliminarRetenido.setText("Eliminar");
        
        Label lblNIdentificacin = new Label(cCabecera, SWT.NONE);
        GridData gd_lblNIdentificacin = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_lblNIdentificacin.widthHint = 100;
        lblNIdentificacin.setLayoutData(gd_lblNIdentificacin);
        managedForm.getToolkit().adapt(lblNIdentificacin, true, true);
        lblNIdentificacin.setText("N° Identificación");
        
        txtIdentificacion = new Text(cCabecera, SWT.BORDER);
        // Caps the search input at 13 characters, so the filter never receives a longer
        // identification.
        txtIdentificacion.setTextLimit(13);
        GridData gd_txtIdentificacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtIdentificacion.widthHint = 120;
        txtIdentificacion.setLayoutData(gd_txtIdentificacion);
        managedForm.getToolkit().adapt(txtIdentificacion, true, true);
        
        btnBuscar = new Button(cCabecera, SWT.NONE);
        btnBuscar.setImage(ResourceManager.getPluginImage("ec.gob.sri.dimm.ats.ui", "iconos/search.png"));
        managedForm.getToolkit().adapt(btnBuscar, true, true);
                
        tvRetenidos = new TableViewer(cRecap, SWT.BORDER | SWT.FULL_SELECTION);
        // Creación e instalación del filtro
        filtroRendimientos = new IdentificacionRendimientosFilter();
        // Starts the filter with empty search text, which matches the still-empty
        // txtIdentificacion before any search is made.
        filtroRendimientos.setSearchText("");
        tvRetenidos.addFilter(filtroRendimientos);
        // Selecting a retenido stores it and drops the voucher and concept picks, then clears the
        // selection of tvComprobantes. The bound detail lists below switch to the new retenido's
        // children, so old picks would point at another parent's records.
        tvRetenidos.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                rendimientoSeleccionado = (Rendimiento) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
                detalleAirSeleccionado = null;
                comprobanteSeleccionado = null;
                AyudanteViewer.seleccionarElemento(tvComprobantes, null);
            }
        });
        tblRetenidos = tvRetenidos.getTable();
        tblRetenidos.setLinesVisible(true);
        tblRetenidos.setHeaderVisible(true);
        managedForm.getToolkit().paintBordersFor(tblRetenidos);
        
        // Column order must match the property order given in initDataBindings: column 0 shows
        // retenido.identificacion and column 1 shows retenido.descripcionTipoIdentificacion.
        TableColumn tblclmnNIdRetenido = new TableColumn(tblRetenidos, SWT.NONE);
        tblclmnNIdRetenido.setWidth(180);
        tblclmnNIdRetenido.setText("N° identificación Retenido");
        
        TableColumn tblclmnTipoIdRetenido = new TableColumn(tblRetenidos, SWT.NONE);
        tblclmnTipoIdRetenido.setWidth(260);
        tblclmnTipoIdRetenido.setText("Tipo Identificación del Retenido");
            
        Composite cRegistros = new Composite(cRecap, SWT.NONE);
        cRegistros.setLayoutData(BorderLayout.SOUTH);
        managedForm.getToolkit().adapt(cRegistros);
        managedForm.getToolkit().paintBordersFor(cRegistros);
        cRegistros.setLayout(new GridLayout(1, false));
        
        lblRegistros = new Label(cRegistros, SWT.NONE);
        GridData gd_lblRegistros = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblRegistros.widthHint = 452;
        lblRegistros.setLayoutData(gd_lblRegistros);
        managedForm.getToolkit().adapt(lblRegistros, true, true);
                                    
        // The vouchers area sits 10 pixels below the retenidos area and ends 500 pixels from the
        // top. The concepts area further down uses the same vertical attachments but starts 325
        // pixels from the left, so the two areas lie side by side.
        ExpandableComposite xcAir = managedForm.getToolkit().createExpandableComposite(composite, ExpandableComposite.SHORT_TITLE_BAR);
        FormData fd_xcComprobantes = new FormData();
        fd_xcComprobantes.top = new FormAttachment(xcRetenidos, 10);
        fd_xcComprobantes.bottom = new FormAttachment(0, 500);
        fd_xcComprobantes.left = new FormAttachment(0, 3);
        xcAir.setLayoutData(fd_xcComprobantes);
        managedForm.getToolkit().paintBordersFor(xcAir);
        xcAir.setText("Comprobantes de Retención");
        
        Composite composite_1 = managedForm.getToolkit().createComposite(xcAir, SWT.NONE);
        managedForm.getToolkit().paintBordersFor(composite_1);
        xcAir.setClient(composite_1);
        composite_1.setLayout(new BorderLayout(0, 0));
        
        Composite cCabeceraAir = managedForm.getToolkit().createComposite(composite_1, SWT.NONE);
        cCabeceraAir.setLayoutData(BorderLayout.NORTH);
        managedForm.getToolkit().paintBordersFor(cCabeceraAir);
        
        ToolBar toolBar_1 = new ToolBar(cCabeceraAir, SWT.FLAT | SWT.RIGHT);
        // No layout is set on cCabeceraAir here, so the toolbar is placed with explicit bounds of
        // 295 by 30 pixels.
        toolBar_1.setBounds(0, 0, 295, 30);
        managedForm.getToolkit().adapt(toolBar_1);
        managedForm.getToolkit().paintBordersFor(toolBar_1);
        
        tltmNuevoComprobante = new ToolItem(toolBar_1, SWT.NONE);
        tltmNuevoComprobante.setText("Nuevo");
        
        tltmEditarComprobante = new ToolItem(toolBar_1, SWT.NONE);
        tltmEditarComprobante.setText("Editar");
        
        tltmEliminarComprobante = new ToolItem(toolBar_1, SWT.NONE);
        tltmEliminarComprobante.setText("Eliminar");
        
        tvComprobantes = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
        // A new voucher pick clears the concept pick, because tvConceptos then switches to that
        // voucher's own details.
        tvComprobantes.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                comprobanteSeleccionado = (ComprobanteRendimiento) AyudanteSelectionChangedEvent
                        .obtenerValorSeleccionado(event);
                detalleAirSeleccionado = null;
            }
        });
        tblComprobantes = tvComprobantes.getTable();
        tblComprobantes.setLinesVisible(true);
        tblComprobantes.setHeaderVisible(true);
        managedForm.getToolkit().paintBordersFor(tblComprobantes);
        
        // These columns map in order to the serial and numAutorizacion properties bound in
        // initDataBindings.
        TableColumn tblclmnNumSerie = new TableColumn(tblComprobantes, SWT.NONE);
        tblclmnNumSerie.setWidth(120);
        tblclmnNumSerie.setText("Serie-Secuencial");
        
        TableColumn tblclmnNumAutorizacion = new TableColumn(tblComprobantes, SWT.NONE);
        tblclmnNumAutorizacion.setWidth(150);
        tblclmnNumAutorizacion.setText("N° Autorización");
                        
        ExpandableComposite xpndblcmpstNewExpandablecomposite = managedForm.getToolkit().createExpandableComposite(composite, ExpandableComposite.TITLE_BAR);
        FormData fd_xpndblcmpstNewExpandablecomposite = new FormData();
        fd_xpndblcmpstNewExpandablecomposite.top = new FormAttachment(xcRetenidos, 10);
        fd_xpndblcmpstNewExpandablecomposite.left = new FormAttachment(0, 325);        
        fd_xpndblcmpstNewExpandablecomposite.bottom = new FormAttachment(0, 500);
        xpndblcmpstNewExpandablecomposite.setLayoutData(fd_xpndblcmpstNewExpandablecomposite);
        managedForm.getToolkit().paintBordersFor(xpndblcmpstNewExpandablecomposite);
        xpndblcmpstNewExpandablecomposite.setText("Conceptos de Retención");
        
        Composite composite_2 = new Composite(xpndblcmpstNewExpandablecomposite, SWT.NONE);
        managedForm.getToolkit().adapt(composite_2);
        managedForm.getToolkit().paintBordersFor(composite_2);
        xpndblcmpstNewExpandablecomposite.setClient(composite_2);
        composite_2.setLayout(new BorderLayout(0, 0));
        
        Composite cpBarra = new Composite(composite_2, SWT.NONE);
        cpBarra.setLayoutData(BorderLayout.NORTH);
        managedForm.getToolkit().adapt(cpBarra);
        managedForm.getToolkit().paintBordersFor(cpBarra);
        // A single column with zero margins and spacing keeps the concepts toolbar flush with the
        // top of its area.
        GridLayout gl_cpBarra = new GridLayout(1, false);
        gl_cpBarra.marginHeight = 0;
        gl_cpBarra.verticalSpacing = 0;
        gl_cpBarra.marginWidth = 0;
        gl_cpBarra.horizontalSpacing = 0;
        cpBarra.setLayout(gl_cpBarra);
        
        ToolBar toolBar_2 = new ToolBar(cpBarra, SWT.FLAT | SWT.RIGHT);
        managedForm.getToolkit().adapt(toolBar_2);
        managedForm.getToolkit().paintBordersFor(toolBar_2);
        
        tltmNuevoConcepto = new ToolItem(toolBar_2, SWT.NONE);
        tltmNuevoConcepto.setText("Nuevo");
        
        tltmEditarConcepto = new ToolItem(toolBar_2, SWT.NONE);
        tltmEditarConcepto.setText("Editar");
        
        tltmEliminarConcepto = new ToolItem(toolBar_2, SWT.NONE);
        tltmEliminarConcepto.setText("Eliminar");
        
        tvConceptos = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
        // Only records the concept pick, which the edit and delete handlers for concepts read.
        tvConceptos.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                detalleAirSeleccionado = (DetalleAirRendimiento) AyudanteSelectionChangedEvent
                        .obtenerValorSeleccionado(event);
            }
        });
        tblConceptos = tvConceptos.getTable();
        tblConceptos.setLinesVisible(true);
        tblConceptos.setHeaderVisible(true);
        tblConceptos.setLayoutData(BorderLayout.CENTER);
        managedForm.getToolkit().paintBordersFor(tblConceptos);
        
        // The three columns map in order to descripcionConcepto, baseImponibleRenta and
        // valorRetenido in the label provider set up in initDataBindings.
        TableColumn tblclmnConcepto = new TableColumn(tblConceptos, SWT.NONE);
        tblclmnConcepto.setWidth(100);
        tblclmnConcepto.setText("Concepto");
        
        TableColumn tblclmnBaseImponible = new TableColumn(tblConceptos, SWT.NONE);
        tblclmnBaseImponible.setWidth(100);
        tblclmnBaseImponible.setText("Base Imponible");
        
        TableColumn tblclmnValorRetenido = new TableColumn(tblConceptos, SWT.NONE);
        tblclmnValorRetenido.setWidth(100);
        tblclmnValorRetenido.setText("Valor Retenido");
                
        // Bindings are installed before the handlers, and every viewer and tool item has been
        // created by this point. The call also sets the first count label through
        // generarAlertaFiltro.
        initDataBindings();
        bntNuevoRendimientoClicked();
        btnEditarRendimientoClicked();
        btnEliminarRendimientoClicked();        
        btnNuevoComprobanteClicked();
        btnEditarComprobanteClicked();
        btnEliminarComprobanteClicked();
        btnNuevoConceptoClicked();
        btnEditarConceptoClicked();
        btnEliminarConceptoClicked();
        btnBuscarClicked();
    }

    /**
     * Genera la alerta del filtrado de datos
     * @param textoFiltro
     */
    private void generarAlertaFiltro(String textoFiltro){
        // With no filter text, the label shows the total in the normal colour. Otherwise it shows
        // the rows still visible against the total in the filter colour. For example, with 10
        // rendimientos and 3 matching rows, it formats MSG_FILTRO with 3, 10 and "Rendimiento(s)".
        if (StringUtil.isNullOrEmpty(textoFiltro)){
            lblRegistros.setForeground(ConstantesUI.COLOR_FOREGROUND);            
            lblRegistros.setText(String.format(ConstantesUI.MSG_REGISTROS, 
                    modeloDatos.getRendimientos().size(), "Rendimiento(s)"));
        }else{
            lblRegistros.setForeground(ConstantesUI.COLOR_FILTRO);
            lblRegistros.setText(String.format(ConstantesUI.MSG_FILTRO, 
                    tvRetenidos.getTable().getItemCount(), modeloDatos.getRendimientos().size(), "Rendimiento(s)"));            
        }
    }
    /**
     * Evento de nuevo Retenido
     */
    private void bntNuevoRendimientoClicked() {
        // Creates a retenido and only adds it to the model when the dialog returns OK. On Cancel,
        // the new object is simply dropped.
        tltmNuevoRetenido.addSelectionListener(new SelectionAdapter() {
        	@Override 
        	public void widgetSelected(SelectionEvent e) {        	    
        	    final Rendimiento rendimiento = new Rendimiento();
                // The owner must be set before the dialog opens, because abrirDialogoRetenido
                // reads it back through getPropietario and casts it to Iva to list the existing
                // subjects.
                rendimiento.setPropietario(modeloDatos);
                if (abrirDialogoRetenido(rendimiento, false)){
                    modeloDatos.agregarRendimiento(rendimiento);
                    // Each accepted change writes the whole Iva root, not just the new child.
                    getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
                    // Recomputes the count label under the last applied search text, so the
                    // filtered view and the totals stay consistent after the add.
                    generarAlertaFiltro(textoFiltroAplicado);
                }
            }
        });
	}
    
    /**
     * Eventos de Búsqueda de los Sujeto Retenidos
     */
    private void btnBuscarClicked(){
        btnBuscar.addSelectionListener(new SelectionAdapter() {
            @Override 
            public void widgetSelected(SelectionEvent e) {                      
                // Keeps the text so that later adds and deletes can redraw the count label with
                // the same filter.
                textoFiltroAplicado = txtIdentificacion.getText();
                filtroRendimientos.setSearchText(txtIdentificacion.getText());                
                // The refresh must come before generarAlertaFiltro, because the label reads the
                // table's item count after the filter has been reapplied.
                tvRetenidos.refresh();
                generarAlertaFiltro(txtIdentificacion.getText());                
            }
        });
    }
	
    /**
     * Evento Editar Retenido
     */
    private void btnEditarRendimientoClicked(){
	    tltmEditarRetenido.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Without a selected retenido, a warning is shown instead of a dialog.
                if (rendimientoSeleccionado != null) {
                    // The dialog works on the object that crearCopiaEdicion returns.
                    // actualizarInformacion moves its values into the selected retenido only after
                    // OK, so Cancel leaves the listed record as it was.
                    Rendimiento copiaEdicion = rendimientoSeleccionado.crearCopiaEdicion();
                    if (abrirDialogoRetenido(copiaEdicion, true)){
                        rendimientoSeleccionado.actualizarInformacion(copiaEdicion);
                        tvRetenidos.refresh();    
                        getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);                        
                    }
                } else {
                    mostrarAdvertencia("No ha seleccionado un sujeto Retenido para editar");
                }
            }
        });
	}
	
    /**
     * Evento Eliminar Retenido
     */
    private void btnEliminarRendimientoClicked() {
        tltmEliminarRetenido.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Unlike edit, this handler shows no warning when nothing is selected; the click
                // simply does nothing.
                if (rendimientoSeleccionado != null) {
                    if (mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
                        // The boolean result of eliminarRendimiento gates the cleanup. Only when
                        // it reports success are the pick cleared, the model saved and the count
                        // label recomputed.
                        if (modeloDatos.eliminarRendimiento(rendimientoSeleccionado)){
                            rendimientoSeleccionado = null;
                            getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
                            generarAlertaFiltro(textoFiltroAplicado);
                        }
                    }
                }
            }
        });
    }
			
	/**
	 * Evento Nuevo Comprobante  de Retención
	 */
    private void btnNuevoComprobanteClicked() {
	    tltmNuevoComprobante.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A voucher always belongs to a retenido, so nothing is created unless a retenido
                // is selected.
                if (rendimientoSeleccionado != null) {
                    ComprobanteRendimiento comprobante = new ComprobanteRendimiento();
                    // El padre de los Comprobantes es el Rendimiento seleccionado
                    comprobante.setPropietario(rendimientoSeleccionado);
                    // Marks the voucher as obligatorio and initializes it before the dialog sees
                    // it. The edit path sets obligatorio and the owner on its edit object in the
                    // same way.
                    comprobante.setObligatorio(true);
                    comprobante.inicializar();
                    if (abrirDialogoComprobante(comprobante, false)){
                        // Adds the voucher to the selected retenido, whose comprobantesRetencion
                        // list is the bound input of tvComprobantes, and then refreshes that
                        // viewer.
                        rendimientoSeleccionado.agregarComprobantesRetencion(comprobante);
                        tvComprobantes.refresh();    
                        getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);                    
                    }
                } else {
                    mostrarAdvertencia("No ha seleccionado un Retenido");
                }
            }
        });
    }
	
	/**
	 * Evento Nuevo Concepto de Retenciòn
	 */
    private void btnNuevoConceptoClicked() {
        tltmNuevoConcepto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A concept needs a voucher as its owner, so nothing is created without a current
                // voucher pick.
                if (comprobanteSeleccionado != null) {                    
                	DetalleAirRendimiento detalleAir = new DetalleAirRendimiento();
                    // El padre de Conceptos de Retenciòn es el Comprobante de Retención
                	detalleAir.setPropietario(comprobanteSeleccionado);                    
                    // The new detail joins the voucher's detallesAirRendimientos only when the
                    // dialog returns OK.
                    if (abrirDialogoConcepto(detalleAir, false)){
                        comprobanteSeleccionado.agregarDetallesAirRendimientos(detalleAir);
                        tvConceptos.refresh();
                        getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
                    }
                } else {
                    mostrarAdvertencia("No ha seleccionado un Comprobante de Retención");
                }
            }
        });
    }
	
	/**
	 * Evento editar Concepto de Retenciòn
	 */
	private void btnEditarConceptoClicked() {
		tltmEditarConcepto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the same pattern as editing a retenido. The dialog edits the object from
				// crearCopiaEdicion, and the selected concept takes its values only after OK.
				if (detalleAirSeleccionado != null) {
					DetalleAirRendimiento copiaEdicion = detalleAirSeleccionado.crearCopiaEdicion();
					if (abrirDialogoConcepto(copiaEdicion, true)){
						detalleAirSeleccionado.actualizarInformacion(copiaEdicion);
						tvConceptos.refresh();
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un Concepto de Retención");
				}
			}
		});
	}
	
	/**
	 * Evento Eliminar Concepto de Retenciòn
	 */
	private void btnEliminarConceptoClicked() {
		tltmEliminarConcepto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (detalleAirSeleccionado != null) {
					if (mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
						// The concept is removed from comprobanteSeleccionado. This relies on the
						// detail pick always coming from the current voucher's list, which the
						// listeners keep true by clearing detalleAirSeleccionado whenever a
						// voucher or retenido pick changes.
						if (comprobanteSeleccionado.eliminarDetallesAirRendimientos(detalleAirSeleccionado)){
							detalleAirSeleccionado = null;
							getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Evento editar Comprobante  de Retenciòn
	 */
	private void btnEditarComprobanteClicked() {
		tltmEditarComprobante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    // Without a selected voucher, a warning is shown instead of a dialog.
			    if (comprobanteSeleccionado != null) {
					ComprobanteRendimiento copiaEdicion = comprobanteSeleccionado.crearCopiaEdicion();
					copiaEdicion.setObligatorio(true);
					// Copies the owner onto the edit object so the dialog receives it in the same
					// state as in the new-voucher path.
					copiaEdicion.setPropietario(comprobanteSeleccionado.getPropietario());
					if (abrirDialogoComprobante(copiaEdicion, true)){
						// The selected voucher takes the edited values only when the dialog
						// returns OK, then the viewer is refreshed and the Iva is saved.
						comprobanteSeleccionado.actualizarInformacion(copiaEdicion);
						tvComprobantes.refresh();    
						getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);
					}
				} else {
					mostrarAdvertencia("No ha seleccionado un Comprobante de Retención");
				}
			}
		});
	}
	/**
	 * Evento Eliminar Comprobante  de Retención	  
	 */
	private void btnEliminarComprobanteClicked() {
	    tltmEliminarComprobante.addSelectionListener(new SelectionAdapter() {
	        @Override
	        public void widgetSelected(SelectionEvent e) {
				if (comprobanteSeleccionado != null) {
					if (mostrarConfirmacion(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
						// The voucher is removed from the selected retenido, which is the parent
						// whose list tvComprobantes shows. Only on success is the pick cleared and
						// the model saved.
						if (rendimientoSeleccionado.eliminarComprobantesRentecion(comprobanteSeleccionado)){
						    comprobanteSeleccionado = null;
							getEditor().obtenerAdministradorPersistencia().serializarObjeto(modeloDatos);							
						}
					}
				}
			}
		});
	}
				
	/**
	 * Abre el dialogo de Sujeto Retenido
	 * 
	 * @param modeloDatos {@link Rendimiento } Modelo de datos 
	 * @param editando variable bandera, para realizar la edición del registro
	 * @return true, registro ingresado; false, registro no ingresado
	 */
    private boolean abrirDialogoRetenido(Rendimiento modeloDatos, boolean editando) {
        // Collects the retained subject of every rendimiento under the owning Iva and passes that
        // list to the dialog. The parameter modeloDatos shadows the field, so this.modeloDatos is
        // used below for the page's period.
        List<Sujeto> sujetosExistentes = new ArrayList<>();
        Iva modeloPadre = (Iva)modeloDatos.getPropietario();
        for (Rendimiento rend : modeloPadre.getRendimientos()) {
            sujetosExistentes.add(rend.getRetenido());
        }
        DialogoRetenido dialogo = new DialogoRetenido(getSite(), sujetosExistentes, editando, this.modeloDatos.periodo);
        dialogo.setModeloDatos(modeloDatos);
        dialogo.inicializarModeloValores();
        // Returns true only when the dialog closes with OK. Callers use this result to decide
        // whether to apply and save the change.
        return dialogo.open() == Window.OK;
    }
	
	
	/**
	 *  Abre el dialogo de Comprobante de Retención
	 *  
	 * @param modeloDatos {@link ComprobanteRendimiento } Modelo de datos 
	 * @param editando variable bandera, para realizar la edición del registro
	 * @return true, registro ingresado; false, registro no ingresado
	 */
	private boolean abrirDialogoComprobante(ComprobanteRendimiento modeloDatos, boolean editando){
	    // Passes the selected retenido's current voucher list, together with the editing flag and
	    // the page's period. This requires rendimientoSeleccionado to be set, which the
	    // new-voucher handler checks before calling.
	    DialogoComprobanteRendimiento dialogo = new DialogoComprobanteRendimiento(getSite(), 
	            rendimientoSeleccionado.getComprobantesRetencion(), editando, this.modeloDatos.periodo);
	    dialogo.setModeloDatos(modeloDatos);
	    dialogo.inicializarModeloValores();
		return dialogo.open() == Window.OK;
	}

	/**
	 * Abre el dialogo de Concepto de Retención
	 * 
	 * @param modeloDatos {@link DetalleAirRendimiento } Modelo de datos 
	 * @param editando variable bandera, para realizar la edición del registro
	 * @return true, registro ingresado; false, registro no ingresado
	 */
	private boolean abrirDialogoConcepto(DetalleAirRendimiento modeloDatos, boolean editando){	    	    	    	           	    
	    // Guard repeated here so the dialog never opens without a voucher. In that case a warning
	    // is shown and false is returned, which callers treat like a Cancel.
	    if(comprobanteSeleccionado != null){
    	    List<String> conceptosExistentes = new ArrayList<>();
    	    // Collects the concepto de retención of each detail already on the current voucher and
    	    // hands that list to the dialog.
    	    for(DetalleAirRendimiento air : comprobanteSeleccionado.getDetallesAirRendimientos()){
    	        conceptosExistentes.add(air.getConceptoRetencion());
    	    }
    	    
    	    DialogoConceptoRetencion dialogo = new DialogoConceptoRetencion(getSite(), 
    	            editando, 
    	            conceptosExistentes,
    	            this.modeloDatos.periodo,
    	            this.modeloDatos.getDatosDeclaracion().getMicro());
    	    dialogo.setModeloDatos(modeloDatos);
    	    dialogo.inicializarModeloValores();
    	    return dialogo.open() == Window.OK;
	    }
	    
        mostrarAdvertencia("No ha seleccionado un Comprobante de Retención");
        return false;	        
	}	
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Each TableItem column i is labelled from observeMaps[i]. Nested paths such as
		// retenido.identificacion are read from each Rendimiento the content provider knows.
		IObservableMap[] observeMaps = BeansObservables.observeMaps(listContentProvider.getKnownElements(), Rendimiento.class, new String[]{"retenido.identificacion", "retenido.descripcionTipoIdentificacion"});
		tvRetenidos.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tvRetenidos.setContentProvider(listContentProvider);
		
		// The retenidos viewer observes the rendimientos property of the page's Iva, so it shows
		// that list directly.
		IObservableList modeloDatosRendimientosObserveList = BeanProperties.list("rendimientos").observe(modeloDatos);
		tvRetenidos.setInput(modeloDatosRendimientosObserveList);
		
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap[] observeMaps_1 = BeansObservables.observeMaps(listContentProvider_1.getKnownElements(), ComprobanteRendimiento.class, new String[]{"serial", "numAutorizacion"});
		tvComprobantes.setLabelProvider(new ObservableMapLabelProvider(observeMaps_1));
		tvComprobantes.setContentProvider(listContentProvider_1);
		
		IObservableValue tvRetenidosObserveSingleSelection = ViewersObservables.observeSingleSelection(tvRetenidos);
		// Master-detail binding: whenever the single retenido selection changes, tvComprobantes
		// switches to that Rendimiento's comprobantesRetencion list.
		IObservableList tvRetenidosComprobantesRetencionObserveDetailList = BeansObservables.observeDetailList(tvRetenidosObserveSingleSelection, "comprobantesRetencion", ComprobanteRendimiento.class);
		tvComprobantes.setInput(tvRetenidosComprobantesRetencionObserveDetailList);
		
		ObservableListContentProvider listContentProvider_2 = new ObservableListContentProvider();
		IObservableMap[] observeMaps_2 = BeansObservables.observeMaps(listContentProvider_2.getKnownElements(), DetalleAirRendimiento.class, new String[]{"descripcionConcepto", "baseImponibleRenta", "valorRetenido"});
		tvConceptos.setLabelProvider(new ObservableMapLabelProvider(observeMaps_2));
		tvConceptos.setContentProvider(listContentProvider_2);
		
		IObservableValue tvComprobantesObserveSingleSelection = ViewersObservables.observeSingleSelection(tvComprobantes);
		// The same master-detail binding one level down: tvConceptos follows the
		// detallesAirRendimientos list of the selected voucher.
		IObservableList tvComprobantesDetallesAirRendimientosObserveDetailList = BeansObservables.observeDetailList(tvComprobantesObserveSingleSelection, "detallesAirRendimientos", DetalleAirRendimiento.class);
		tvConceptos.setInput(tvComprobantesDetallesAirRendimientosObserveDetailList);
		
		// txtIdentificacion is still empty at this point, so the first label shows the plain total
		// count.
		generarAlertaFiltro(txtIdentificacion.getText());
		
		// Returns a context to which no bindings are added here, since the viewers are wired
		// directly through their content providers and inputs.
		return bindingContext;
	}
}
