/*
 * A table filter that keeps records whose establishment identification contains the search text.
 * Before any search text is set, every record passes.
 */
package ec.gob.sri.dimm.ats.ui.dialogos.filtros;

import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class IdentificacionRecapsFilter extends ViewerFilter {

	private String searchString;

	public void setSearchText(String textoBusqueda) {
		// Quoting treats the text literally, and the ".*" padding allows a match anywhere in the
		// identification.
		this.searchString = ".*" + Pattern.quote(textoBusqueda) + ".*";
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchString == null || searchString.length() == 0) {
			return true;
		}
		Recap recap = (Recap) element;
		return recap.getEstablecimiento().getIdentificacion().matches(searchString);
	}

}
