/*
 * Builds a wizard panel for picking and removing compensations: a read-only combo lists catalog
 * entries from the values model's compensaciones list, and a table shows the data model's
 * compensaciones list with an editable amount column. Picking a combo entry builds a new
 * Compensacion from the entry's name and value and passes it to the select callback. The delete
 * button passes the table's selected row to the delete callback, or shows an error when no row is
 * selected. The listeners call the callbacks directly, so both setters must run before the user
 * picks or clicks.
 */
package ec.gob.sri.dimm.ats.ui.componente;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;
import ec.gob.sri.dimm.ats.ui.asistentes.modifiers.ventas.CompensacionCellModifier;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class CompensacionComposite extends Composite {

    /**
     * Shown by the delete button when no table row is selected.
     */
    private static final String NO_SE_PUEDE_ELIMINAR_LA_COMPENSACION = "No se puede eliminar la compensación";
    private Combo combo;

    private ComboViewer cvCompensaciones;
    private Label lblCompensaciones;

    private Table tblCompensaciones;
    private TableColumn tblclmnDescripcin;
    private TableColumn tblclmnMonto;

    private TableViewer tViewerCompensaciones;

    private ModeloValores modeloValores;

    private Button btnEliminarCompensacion;

    private ObjetoModelo modeloDatos;

    private PaginaAsistente paginaAsistente;

    /**
     * Receives each new Compensacion built from a combo pick.
     */
    private OperacionCompositeCompensaciones funcionSeleccionar;

    /**
     * Receives the selected table row when the delete button is clicked.
     */
    private OperacionCompositeCompensaciones funcionEliminar;

    /**
     * Set by the table's selection listener and cleared after each delete, so a second click with
     * no new selection shows the error instead of passing the same row again.
     */
    private Compensacion compensacionSelecccionada;

    /**
     * Create the composite.
     * @param container
     * @param style
     */
    public CompensacionComposite(final Composite container, final int style, final ModeloValores modelovalores, final ObjetoModelo modeloDatos, final PaginaAsistente paginaAsistente) {
        super(container, style);
        this.modeloValores = modelovalores;
        this.modeloDatos = modeloDatos;
        this.paginaAsistente = paginaAsistente;

        // Two columns: the label and combo fill the first row, the table spans both, and the
        // button plus an empty label fill the last row.
        GridLayout gl_container = new GridLayout(2, false);
        setLayout(gl_container);
        // Spans four columns of the parent's grid.
        GridData gd_composite = new GridData(SWT.LEFT, SWT.FILL, false, false, 4, 1);
        setLayoutData(gd_composite);

        lblCompensaciones = new Label(this, SWT.NONE);
        GridData gd_lblCompensaciones = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lblCompensaciones.widthHint = 180;
        lblCompensaciones.setLayoutData(gd_lblCompensaciones);
        lblCompensaciones.setSize(91, 15);
        lblCompensaciones.setText("Compensaciones");


        // Created right after the label so the combo lands in the second cell of the first row.
        createComboCompensaciones();

        final String[] columnNames = { "Descripcion", "Monto" };

        tViewerCompensaciones = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
        tViewerCompensaciones.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // The cast relies on the table input holding only Compensacion beans, as bound in
                // initDataBindings.
                compensacionSelecccionada = (Compensacion) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
            }
        });

        // These names are what the cell modifier receives to tell which column is being edited.
        tViewerCompensaciones.setColumnProperties(columnNames);

        // Only index 1 (Monto) gets an editor; index 0 stays null, so the description cell cannot
        // be edited.
        final CellEditor[] editors = new CellEditor[columnNames.length];
        final TextCellEditor textEditor = new TextCellEditor(tViewerCompensaciones.getTable());

        ((Text) textEditor.getControl()).setTextLimit(15);

        editors[1] = textEditor;
        tViewerCompensaciones.setCellEditors(editors);

        // Edits are handed to CompensacionCellModifier together with the data model and the wizard
        // page.
        tViewerCompensaciones.setCellModifier(new CompensacionCellModifier(modeloDatos, paginaAsistente));
        tblCompensaciones = tViewerCompensaciones.getTable();
        // The grid layout sizes the table from the hints set below, so explicit sizes only hold
        // until the first layout pass.
        tblCompensaciones.setSize(new Point(0, 50));
        tblCompensaciones.setLinesVisible(true);
        GridData gd_tblCompensaciones = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
        gd_tblCompensaciones.heightHint = 50;
        gd_tblCompensaciones.widthHint = 463;
        tblCompensaciones.setLayoutData(gd_tblCompensaciones);
        tblCompensaciones.setSize(564, 47);
        tblCompensaciones.setHeaderVisible(true);

        // Columns are added in the same order as columnNames, so index 0 is the description and
        // index 1 the amount.
        tblclmnDescripcin = new TableColumn(tblCompensaciones, SWT.NONE);
        tblclmnDescripcin.setWidth(250);
        tblclmnDescripcin.setText("Descripción");

        tblclmnMonto = new TableColumn(tblCompensaciones, SWT.NONE);
        tblclmnMonto.setWidth(120);
        tblclmnMonto.setText("Monto");


        btnEliminarCompensacion = new Button(this, SWT.NONE);
        // The button must be created before this call, because the helper adds its listener
        // through the field.
        btnEliminarCompensacionClicked();
        btnEliminarCompensacion.setText("Eliminar Compensación");

        // celda vacía para completar la fila del GridLayout
        new Label(this, SWT.NONE);

        // Runs last because it needs both viewers already built; the returned context is not kept.
        initDataBindings();

    }

    private void createComboCompensaciones() {

        // READ_ONLY lets the user pick only from the listed entries, never type free text.
        cvCompensaciones = new ComboViewer(this, SWT.READ_ONLY);
        combo = cvCompensaciones.getCombo();
        GridData gdComboCompensaciones = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboCompensaciones.widthHint = 250;
        combo.setLayoutData(gdComboCompensaciones);

        seleccionCompensacionClicked();

    }

    private void seleccionCompensacionClicked() {
        cvCompensaciones.addSelectionChangedListener(new ISelectionChangedListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // The cast relies on the combo input holding ElementoNombreValor<String> entries
                // from the values model.
                final ElementoNombreValor<String> compensacionSeleccionada = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
                if(compensacionSeleccionada != null) {
                    // A fresh object for each pick: the entry's name becomes the description and
                    // its value the code, while the amount is left unset for editing in the table.
                    final Compensacion nuevaCompensacion = new Compensacion();
                    nuevaCompensacion.setDescripcionCompensacion(compensacionSeleccionada.getNombre());
                    nuevaCompensacion.setCodigo(compensacionSeleccionada.getValor());
                    funcionSeleccionar.operar(nuevaCompensacion);
                }
            }
        });
    }

    private void btnEliminarCompensacionClicked() {
        btnEliminarCompensacion.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if(compensacionSelecccionada != null) {
                    funcionEliminar.operar(compensacionSelecccionada);
                    // Cleared so the next click cannot pass a row the callback may already have
                    // removed.
                    compensacionSelecccionada = null;
                } else {
                    paginaAsistente.mostrarError(NO_SE_PUEDE_ELIMINAR_LA_COMPENSACION);
                }
            }
        });
    }

    /**
     * Must be called before the user picks from the combo.
     */
    public void setFuncionSeleccionar(final OperacionCompositeCompensaciones funcionSeleccionar) {
        this.funcionSeleccionar = funcionSeleccionar;
    }

    public OperacionCompositeCompensaciones getFuncionEliminar() {
        return this.funcionEliminar;
    }
    /**
     * Must be called before the delete button is clicked.
     */
    public void setFuncionEliminar(final OperacionCompositeCompensaciones funcionEliminar) {
        this.funcionEliminar = funcionEliminar;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected DataBindingContext initDataBindings() {
        final DataBindingContext bindingContext = new DataBindingContext();
        final ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
        // Each combo entry is shown by its etiqueta property.
        final IObservableMap observeMap_1 = PojoObservables.observeMap(listContentProvider_1.getKnownElements(), ElementoNombreValor.class, "etiqueta");
        cvCompensaciones.setLabelProvider(new ObservableMapLabelProvider(observeMap_1));
        cvCompensaciones.setContentProvider(listContentProvider_1);
        // Observed as a plain object with no property change listeners, unlike the table's model
        // below.
        final IObservableList modeloValoresCompensacionesObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "compensaciones");
        cvCompensaciones.setInput(modeloValoresCompensacionesObserveList);
        final ObservableListContentProvider listContentProvider_2 = new ObservableListContentProvider();
        // Bean observation of descripcionCompensacion and monto, so cell text updates when a
        // Compensacion fires property change events for them.
        final IObservableMap[] observeMaps = BeansObservables.observeMaps(listContentProvider_2.getKnownElements(), Compensacion.class, new String[] { "descripcionCompensacion", "monto" });
        tViewerCompensaciones.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
        tViewerCompensaciones.setContentProvider(listContentProvider_2);
        // The table follows the data model's compensaciones property through bean change events,
        // so changes the callbacks make there show up in the table when the model fires them.
        final IObservableList modeloDatosCompensacionesObserveList = BeansObservables.observeList(Realm.getDefault(), modeloDatos, "compensaciones");
        tViewerCompensaciones.setInput(modeloDatosCompensacionesObserveList);
        return bindingContext;
    }
}
