package ec.gob.sri.dimm.ats.ui.asistentes.modifiers.ventas;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.EstadoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Admninistra la funcionalidad de edición de celdas en la tabla de compensación.
 */
public class CompensacionCellModifier implements ICellModifier {

	/** Modelo de <code>ObjetoModelo</code> que contiene los datos asociados a esta tabla. */
	private final ObjetoModelo modeloDatos;

	/** Página de asistente asociada a este modificador. */
	private final PaginaAsistente paginaAsistente;

	/**
	 * Constructor de la clase.
	 * 
	 * @param modeloDatos
	 * @param paginaAsistente
	 */
	public CompensacionCellModifier(ObjetoModelo modeloDatos, PaginaAsistente paginaAsistente) {
		this.modeloDatos = modeloDatos;
		this.paginaAsistente = paginaAsistente;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canModify(Object element, String property) {
		// Every cell is editable; the property name is ignored.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValue(Object element, String property) {
		// JFace passes the row object itself here. In modify it passes the TableItem, so the row
		// has to be read from its data.
		Compensacion compensacion = (Compensacion) element;
		return "" + compensacion.getMonto();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void modify(Object element, String property, Object value) {
		TableItem item = (TableItem) element;
		Compensacion compensacion = (Compensacion) item.getData();
		// The editor value must be a non-null String. Surrounding spaces are dropped before the
		// amount is stored.
		String monto = ((String) value).trim();
		compensacion.setMonto(monto);

		// Ejecuta las validaciones sobre el modelo de datos y su sucesores
		ejecutarValidaciones();
	}

	/**
	 * Ejecuta el validador del modelo de datos correspondiente y su sucesores; y actualiza la página de asistente asociada.
	 */
	private void ejecutarValidaciones() {
		// modeloDatos must implement ObjetoModeloSucesorValidableAnotado, otherwise this cast
		// throws ClassCastException.
		ObjetoModeloSucesorValidableAnotado<ObjetoModelo> modeloValidable = (ObjetoModeloSucesorValidableAnotado<ObjetoModelo>) modeloDatos;
		ResultadoValidacion resultado = modeloValidable.validar();
		boolean exitoso = resultado.esEstadoExitoso();

		if (exitoso) {
			paginaAsistente.setErrorMessage(null);
			paginaAsistente.setMessage(null);
			paginaAsistente.setPageComplete(true);
		} else {
			// A failed state blocks the wizard page. A warning shows its message but still lets
			// the page complete. Any other unsuccessful state leaves the page messages and
			// completion as they were.
			if ((resultado.getEstado() == EstadoValidacion.FALLIDO)) {
				paginaAsistente.setMessage(null);
				paginaAsistente.setErrorMessage(resultado.getMensaje());
				paginaAsistente.setPageComplete(false);
			} else if ((resultado.getEstado() == EstadoValidacion.ADVERTENCIA)) {
				paginaAsistente.setErrorMessage(null);
				paginaAsistente.setMessage(resultado.getMensaje(), IMessageProvider.WARNING);
				paginaAsistente.setPageComplete(true);
			}
		}
	}
}
