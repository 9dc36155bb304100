/*
 * A table filter that keeps returns whose withheld party's identification contains the search
 * text. Before setSearchText is called, every row is shown.
 */
package ec.gob.sri.dimm.ats.ui.dialogos.filtros;

import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.Rendimiento;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class IdentificacionRendimientosFilter extends ViewerFilter {

	private String searchString;

	public void setSearchText(String textoBusqueda) {
		// Quoting treats the text literally, so characters such as "." or "+" match only
		// themselves.
		this.searchString = ".*" + Pattern.quote(textoBusqueda) + ".*";
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchString == null || searchString.length() == 0) {
			return true;
		}
		Rendimiento rendimiento = (Rendimiento) element;
		return rendimiento.getRetenido().getIdentificacion().matches(searchString);
	}

}
