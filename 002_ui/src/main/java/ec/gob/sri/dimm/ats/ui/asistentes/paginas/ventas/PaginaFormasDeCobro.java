/*
 * A wizard page lets the user pick collection methods for a sale voucher and keeps them in that
 * voucher's formasCobro list. setModeloDatos must run before createControl, because the bindings
 * read modeloDatos when they are built. The combo lists the "formasPago" entries of modeloValores.
 * The table shows the voucher's chosen forms. The add and remove listeners edit the voucher
 * directly and refresh the table, while isPageComplete decides from esNotaCredito and whether the
 * list is empty.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.ventas;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaFormasDePago;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaOperacion;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class PaginaFormasDeCobro extends PaginaOperacion<ComprobanteVenta> {
	private ComprobanteVenta modeloDatos;
	
	public PaginaFormasDeCobro(Periodo periodo) {
		super(PaginaFormasDePago.class.getName(), "Anexo Transaccional", "Especifique la(s) forma(s) de cobro utlilizadas", periodo);
		setDescription("Especifique la(s) forma(s) de cobro utlilizadas");
		setTitle("Información del pago de la transacción");
		setLabelColumna("Formas de cobro");
	}
	
	/**
	 * Sets the credit-note flag after the delegated constructor has finished, so the titles are
	 * the same for both kinds of voucher.
	 */
	public PaginaFormasDeCobro(boolean esNotaCredito, Periodo periodo) {
		this(periodo);
		this.esNotaCredito = esNotaCredito;
	}

	@Override
	public void setModeloDatos(ComprobanteVenta modeloDatos) {
		this.modeloDatos = modeloDatos;
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		initDataBindings();
	}

	@Override
	protected void btnAgregarClicked() {
		btnAgregar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing chosen in the combo, the click does nothing and shows no message.
				if(formaAgregar != null) {
					// Duplicates are detected through the list's contains, so two forms count as
					// the same when their equals says so.
					if(!modeloDatos.getFormasCobro().contains(formaAgregar)) {
						modeloDatos.agregarFormasCobro(formaAgregar);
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
				// Removing the last form makes the page incomplete; an empty selection only shows
				// an error.
				if(formaSeleccionada!=null) {
					modeloDatos.eliminarFormasCobro(formaSeleccionada);
					if(modeloDatos.getFormasCobro().isEmpty()) {
						setPageComplete(false);
						tvFormasDePago.refresh();
					}
				} else {
					mostrarError("No ha seleccionado una forma de Pago");
				}
				
			}
		});
	}

	@Override
	public boolean isPageComplete() {
       // For a credit note, any form makes the page incomplete, so one form gives false. For an
       // ordinary sale, an empty list gives false and one form gives true.
       if(esNotaCredito && !modeloDatos.getFormasCobro().isEmpty()) {
    	   return false;
       }else if(esNotaCredito && modeloDatos.getFormasCobro().isEmpty()) {
    	   return true;
       }else if(!esNotaCredito && !modeloDatos.getFormasCobro().isEmpty()) {
    	   return true;
       }
	   return false;
	}

	/**
	 * The returned context holds no bindings; the viewers follow the observed lists through their
	 * content providers.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Each combo entry is labelled by the "etiqueta" property of its ElementoNombreValor.
		IObservableMap observeMap = PojoObservables.observeMap(
				listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvForma.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvForma.setContentProvider(listContentProvider);
		IObservableList modeloValoresFormasPagoObserveList = PojoObservables.observeList(Realm.getDefault(), modeloValores, "formasPago");
		cvForma.setInput(modeloValoresFormasPagoObserveList);
		ObservableListContentProvider proveedorContenidoTabla = new ObservableListContentProvider();
		// Table rows show each FormaPago's "descripcionTipoFormaPago" value.
		IObservableMap observeMapTabla = BeansObservables.observeMap(proveedorContenidoTabla.getKnownElements(),
				FormaPago.class, "descripcionTipoFormaPago");
		tvFormasDePago.setLabelProvider(new ObservableMapLabelProvider( observeMapTabla));
		tvFormasDePago.setContentProvider( proveedorContenidoTabla);
		// The table's input is the voucher's "formasCobro" property, so it shows the same list
		// that the add and remove listeners change.
		IObservableList modeloDatosFormasCobroObserveList = BeansObservables.observeList(Realm.getDefault(), modeloDatos, "formasCobro");
		tvFormasDePago.setInput(modeloDatosFormasCobroObserveList);
		return bindingContext;
	}
}
