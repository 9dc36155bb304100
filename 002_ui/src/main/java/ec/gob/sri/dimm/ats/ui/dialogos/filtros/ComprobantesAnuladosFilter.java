/*
 * A table filter that shows only voided vouchers whose authorization number contains the search
 * text. It shows every row until setSearchText is called.
 */
package ec.gob.sri.dimm.ats.ui.dialogos.filtros;

import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ComprobantesAnuladosFilter extends ViewerFilter {

	private String searchString;

	public void setSearchText(String textoBusqueda) {
		// Quoting treats the text literally, and the surrounding ".*" turns the whole-string match
		// into a substring test.
		this.searchString = ".*" + Pattern.quote(textoBusqueda) + ".*";
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchString == null || searchString.length() == 0) {
			return true;
		}
		ComprobanteAnulado comp = (ComprobanteAnulado) element;
		return comp.getNumAutorizacion().matches(searchString);
	}

}
