/*
 * A payment-method page for a sales receipt values model, built on the combo, table and buttons
 * created by PaginaOperacion. After the base layout is built, the combo is bound to the formasPago
 * list of modeloValores and the table to the formasPago list of modeloDatos. The add and remove
 * buttons change modeloDatos directly. Both models must be set before createControl runs, because
 * the bindings observe them right away. Page completion is inverted for credit notes: they need an
 * empty list, while other receipts need at least one payment method.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ValoresComprobanteVenta;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class PaginaFormasDePago extends PaginaOperacion<ValoresComprobanteVenta> {
	
	private boolean editando;

	private ValoresComprobanteVenta modeloDatos;
	
	public PaginaFormasDePago(boolean editando, Periodo periodo) {
		super(PaginaFormasDePago.class.getName(), "Anexo Transaccional", "Especifique la(s) forma(s) de pago utlilizadas", periodo);
		setDescription("Especifique la(s) forma(s) de pago utlilizadas");
		setTitle("Información del pago de la transacción");
		this.editando=editando;
		
	}
	
	/**
	 * Delegates to the two-argument constructor, then sets the inherited credit-note flag, which
	 * isPageComplete reads.
	 */
	public PaginaFormasDePago(boolean editando, boolean esNotaCredito, Periodo periodo) {
		this(editando, periodo);
		this.esNotaCredito=esNotaCredito;
	}

	@Override
	public void setModeloDatos(ValoresComprobanteVenta modeloDatos) {
		this.modeloDatos = modeloDatos;
	}
	/**
	 * Cases: credit note with 2 methods gives false, credit note with none gives true, other
	 * receipt with 1 gives true, other receipt with none gives false. It reads modeloDatos, so
	 * setModeloDatos must come first.
	 */
	@Override
	public boolean isPageComplete() {
		if(esNotaCredito && !this.modeloDatos.getFormasPago().isEmpty()){
			return false;
		} else if(esNotaCredito && this.modeloDatos.getFormasPago().isEmpty()){
			return true;
		} else if (!esNotaCredito && !this.modeloDatos.getFormasPago().isEmpty()){
			return true;
		}
		return false;
	}
	
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The bindings need cvForma and tvFormasDePago, which only exist after the superclass has
		// built the controls.
		initDataBindings();
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Combo items show their "etiqueta" property read as a plain POJO, so later changes to it
		// are not observed; the table instead observes "descripcionTipoFormaPago" as a bean
		// property.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvForma.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvForma.setContentProvider(listContentProvider);
		// The combo's choices come from modeloValores, so inicializarModeloValores must have run
		// before this.
		IObservableList formasPagoModeloValoresObserveList = PojoProperties.list("formasPago").observe(modeloValores);
		cvForma.setInput(formasPagoModeloValoresObserveList);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap observeMap_1 = BeansObservables.observeMap(listContentProvider_1.getKnownElements(),
				FormaPago.class, "descripcionTipoFormaPago");
		tvFormasDePago.setLabelProvider(new ObservableMapLabelProvider(observeMap_1));
		tvFormasDePago.setContentProvider(listContentProvider_1);
		IObservableList formasPagoModeloDatosObserveList = BeanProperties.list("formasPago").observe(modeloDatos);
		tvFormasDePago.setInput(formasPagoModeloDatosObserveList);
		return bindingContext;
	}

	@Override
	protected void btnAgregarClicked() {
		
		// Registers the listener once; PaginaOperacion.createControl calls this after building the
		// button.
		btnAgregar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens until a combo item has been chosen. Clicking again without a new
				// choice hits the duplicate branch, because the same FormaPago object is still
				// held.
				if (formaAgregar != null) {
					// Duplicates are found through the list's contains, which relies on
					// FormaPago's equality.
					if(!modeloDatos.getFormasPago().contains(formaAgregar)){
						modeloDatos.agregarFormasPago(formaAgregar);
						setPageComplete(true);
						tvFormasDePago.refresh();
					} else {
						mostrarError("La forma de pago ya fue registrada");
					}
				}
			}
		});
	}

	@Override
	protected void btnEliminarClicked() {
		btnEliminar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (formaSeleccionada != null) {
					// The page turns incomplete only when the last payment method is removed.
					modeloDatos.eliminarFormasPago(formaSeleccionada);
					if (modeloDatos.getFormasPago().isEmpty()) {
						setPageComplete(false);
						tvFormasDePago.refresh();
					}
				} else {
					mostrarError("No ha seleccionado una forma de Pago");
				}
			}
		});

	}
}
