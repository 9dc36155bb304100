/*
 * Wizard that builds a new annex from a single InformacionNuevoAnexo shared by its three pages
 * (taxpayer, period, declaration type), then opens it in the ATS editor. Each page writes into
 * that same instance, so performFinish reads whatever the pages left in it. On finish, an Iva
 * model is filled from the chosen taxpayer and declaration data and attached to the editor input.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.NuevoAnexoSeleccionPeriodo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.NuevoAnexoSeleccionRuc;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.NuevoAnexoSeleccionTipo;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorATS;

import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PartInitException;

/**
 * Asistente para crear nuevo anexo y desplegar en el editor.
 */
public class AsistenteNuevoATS extends AsistenteBase implements INewWizard {

	private InformacionNuevoAnexo modeloDatos;
	private NuevoAnexoSeleccionRuc paginaAnexoRuc;
	private NuevoAnexoSeleccionPeriodo paginaAnexoPeriodo;
	private NuevoAnexoSeleccionTipo paginaAnexoTipo;

	/**
	 * Constructor.
	 */
	public AsistenteNuevoATS() {
		super();
	}

	/*
	 * Agrega las paginas
	 */
	@Override
	public void addPages() {

		// The shared model is created here rather than in the constructor, so performFinish relies
		// on addPages having run first.
		modeloDatos = new InformacionNuevoAnexo();
		paginaAnexoRuc = new NuevoAnexoSeleccionRuc();
		paginaAnexoRuc.setModeloDatos(modeloDatos);
		paginaAnexoRuc.inicializarModeloValores();
		// Starting incomplete keeps Next and Finish disabled until the page itself marks
		// completion; the type page gets neither this call nor inicializarModeloValores.
		paginaAnexoRuc.setPageComplete(false);
        
		paginaAnexoPeriodo = new NuevoAnexoSeleccionPeriodo();
		paginaAnexoPeriodo.setModeloDatos(modeloDatos);
		paginaAnexoPeriodo.inicializarModeloValores();
		paginaAnexoPeriodo.setPageComplete(false);
        
		paginaAnexoTipo = new NuevoAnexoSeleccionTipo();
		paginaAnexoTipo.setModeloDatos(modeloDatos);

		addPage(paginaAnexoRuc);
		addPage(paginaAnexoPeriodo);
		addPage(paginaAnexoTipo);

	}

	/*
	 * Abre el editor con el nuevo anexo
	 */
	@Override
	public boolean performFinish() {

		// Identification and business name come from the selected taxpayer, and the declaration
		// data is the informant data picked on the period and type pages.
		Iva modeloIva = new Iva();
		modeloIva.setIdentificacion(modeloDatos.getContribuyente().getIdentificacion());
		modeloIva.setRazonSocial(modeloDatos.getContribuyente().getRazonSocial());
		modeloIva.setDatosDeclaracion(modeloDatos.getDatosInformante());
		modeloIva.inicializar();

		try {
			// The editor input is keyed by the same identification, year, month, name and
			// declaration type used to fill the model.
			InputEditorATS datosInput = new InputEditorATS(
					modeloDatos.getContribuyente().getIdentificacion(),
					modeloDatos.getDatosInformante().getAnio(),
					modeloDatos.getDatosInformante().getMes(),
					modeloDatos.getContribuyente().getRazonSocial(),
					modeloDatos.getDatosInformante().getTipoDeclaracion());
			// The input carries the already initialized model, so the editor opens on it instead
			// of building its own.
			datosInput.setModeloDatos(modeloIva);
			getActivePage().openEditor(datosInput, EditorATS.ID);
		} catch (final PartInitException e) {
			// Logging, showing the message and returning false leaves the wizard open after the
			// editor fails to open.
			PluginLogger.logError("Error inesperado: ", "ec.gob.sri.dimm.ats.ui", e);
			mostrarError("Se ha producido un error al abrir el editor.");
			return false;
		}

		return true;
	}

}
