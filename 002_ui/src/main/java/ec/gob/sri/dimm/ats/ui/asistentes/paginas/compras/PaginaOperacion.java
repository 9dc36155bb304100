/*
 * An abstract wizard page that lays out a payment-method picker in a four-column grid. The first
 * row holds a label, a read-only combo and a "+" button. The second row holds the chosen-methods
 * table and a "-" button. Choosing a combo item builds a fresh FormaPago in formaAgregar, and
 * choosing a table row stores that row in formaSeleccionada. Subclasses fill in models, bindings
 * and button behaviour. At the end of createControl it calls the procesarModeloDatos hook, then
 * btnAgregarClicked and btnEliminarClicked. inicializarModeloValores creates the combo's value
 * source from the period's declared date.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores.ModeloValoresFormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract class PaginaOperacion<T extends ObjetoModelo> extends PaginaAsistente
		implements VistaModelo<T>, VistaValoresPropios {

	/**
	 * Null until inicializarModeloValores runs; subclasses bind the combo to its formasPago list.
	 */
	protected ModeloValoresFormaPago modeloValores;
	/**
	 * Replaced by a new object on every combo choice and null before the first one; the add
	 * handlers read it.
	 */
	protected FormaPago formaAgregar;
	
	/**
	 * Holds the row last reported by the table selection; the remove handlers read it.
	 */
	protected FormaPago formaSeleccionada;
	private Table table;

	protected ComboViewer cvForma;
	protected TableViewer tvFormasDePago;
	protected Button btnAgregar;
	protected Button btnEliminar;
	/**
	 * Set by subclasses; it drives their page-completion rules.
	 */
	protected boolean esNotaCredito;
	
	/**
	 * Read only inside createControl, so setLabelColumna must be called before the controls are
	 * built to take effect.
	 */
	private String labelColumna="Formas de Pago";
	private final Periodo periodo;

	protected PaginaOperacion(String nombrePagina, String titulo, String descripcion, Periodo periodo) {
		super(nombrePagina, titulo, descripcion);
		this.periodo=periodo;
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		// Row one holds a label, the combo, "+" and an empty-width label. Row two holds a filler,
		// the table, "-" and a filler; the extra new Label calls exist only to fill cells.
		container.setLayout(new GridLayout(4, false));

		Label lblFomasDePago = new Label(container, SWT.NONE);
		GridData gd_lblFomasDePago = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblFomasDePago.widthHint = 100;
		lblFomasDePago.setLayoutData(gd_lblFomasDePago);
		lblFomasDePago.setText(labelColumna);

		cvForma = new ComboViewer(container, SWT.READ_ONLY);
		cvForma.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent evento) {
				@SuppressWarnings("unchecked")
				ElementoNombreValor<String> formaPago = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(evento);
				if (formaPago != null) {
					
					// A new object for each choice, so an already added payment method is not
					// changed by a later combo selection.
					formaAgregar = new FormaPago();
					// Se presenta la descripcion, pero se guarda el código de la forma de pago
					formaAgregar.setTipoFormaPago(formaPago.getValor());					
					// The combo item's display name becomes the description the table shows.
					formaAgregar.setDescripcionTipoFormaPago(formaPago.getNombre());
				}
			}
		});
		Combo combo = cvForma.getCombo();
		GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 200;
		combo.setLayoutData(gd_combo);

		btnAgregar = new Button(container, SWT.NONE);
		GridData gd_btnAgregar = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnAgregar.widthHint = 40;
		btnAgregar.setLayoutData(gd_btnAgregar);
		btnAgregar.setText("+");

		Label lblNewLabel = new Label(container, SWT.NONE);
		GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel.widthHint = 200;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		new Label(container, SWT.NONE);

		tvFormasDePago = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		tvFormasDePago.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent evento) {
				// Cast straight to FormaPago, which assumes the table's input holds FormaPago
				// elements.
				formaSeleccionada = (FormaPago) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(evento);
			}
		});
		table = tvFormasDePago.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));

		TableColumn tblclmnFormasDePago = new TableColumn(table, SWT.NONE);
		tblclmnFormasDePago.setWidth(200);
		tblclmnFormasDePago.setText(labelColumna);

		btnEliminar = new Button(container, SWT.NONE);
		GridData gd_btnEliminar = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gd_btnEliminar.widthHint = 40;
		btnEliminar.setLayoutData(gd_btnEliminar);
		btnEliminar.setText("-");

		new Label(container, SWT.NONE);

		// The hook runs first; then the subclasses register listeners on buttons that now exist.
		procesarModeloDatos();
		btnAgregarClicked();
		btnEliminarClicked();

	}

	protected abstract void btnAgregarClicked();
	protected abstract void btnEliminarClicked();

	@Override
	public void inicializarModeloValores() {

		// Uses the period's declared date, so periodo must be non-null when this runs.
		modeloValores = new ModeloValoresFormaPago(periodo.getFechaDeclarada());
		modeloValores.inicializar();

	}

	public void setLabelColumna(String labelColumna) {
		this.labelColumna = labelColumna;
	}


	/**
	 * Does nothing by default; subclasses can override it to prepare their model before the button
	 * listeners are registered.
	 */
	public void procesarModeloDatos() {
		// No hay modelo de datos que procesar por defecto.
	}

	@Override
	public void refrescarControles() {
		// cvForma is null until createControl runs, so refreshing earlier is skipped. The table is
		// created in the same method, so checking the combo covers both.
		if(cvForma!=null){
			cvForma.refresh();
			tvFormasDePago.refresh();
		}
	}

}
