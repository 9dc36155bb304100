/*
 * Produces cell text for a data-bound table: null attribute values show as empty text, Date values
 * show as date plus 24-hour time with seconds, and other values go to the parent provider.
 */
package ec.gob.sri.dimm.ats.ui.proveedor;

import ec.gob.sri.dimm.api.ui.visores.ProveedorEtiquetasTabla;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.databinding.observable.map.IObservableMap;

public class ProveedorEtiquetasTablaFechaLarga extends ProveedorEtiquetasTabla{

	SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	
	public ProveedorEtiquetasTablaFechaLarga(
			IObservableMap[] observeMaps) {
		super(observeMaps);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Column indexes past the observed attribute maps get null instead of text.
		if(columnIndex < this.attributeMaps.length){
			Object result=attributeMaps[columnIndex].get(element);
			if(result==null){
				return "";
			}
			if(result instanceof Date){
				return formatoFecha.format((Date) result);
			}
			return super.getColumnText(element, columnIndex);	
		}
		return null;
	}
}
