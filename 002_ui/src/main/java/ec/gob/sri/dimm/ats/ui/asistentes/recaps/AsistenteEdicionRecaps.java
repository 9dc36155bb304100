/*
 * Opens a single-page wizard for editing one part of an existing Recap, chosen by the SeccionRecap
 * given to the constructor. addPages builds only the page for that section. It binds the page to
 * the Recap, or for CONSUMO to its consumo sub-object, and then calls inicializarModeloValores.
 * performFinish copies nothing and just returns true.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.recaps;

import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.DatosConsumo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.InformacionEstablecimiento;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.PaginaPagoLocalExterior;

import org.eclipse.ui.INewWizard;

public class AsistenteEdicionRecaps extends AsistenteBase implements INewWizard {
	
	/**
	 * Selects the one page addPages builds; a null section makes the switch in addPages throw
	 * NullPointerException.
	 */
	public enum SeccionRecap {ESTABLECIMIENTO, CONSUMO, PAGO_LOCAL};
	
	private final Recap modeloDatos;
	private boolean editando;
	private SeccionRecap seccionAEditar;
	private InformacionEstablecimiento paginaEstablecimiento;
	private DatosConsumo datosConsumo;
	private PaginaPagoLocalExterior pagoLocalExterior;
	private final Periodo periodo;
	
	/**
	 * Add pages to the wizard.
	 */
	
	@Override
	public void addPages() {
		
		switch(seccionAEditar){
		case ESTABLECIMIENTO: 
			// Takes the period from the Recap's owner, cast to Iva, rather than the periodo field
			// passed to the constructor.
			paginaEstablecimiento = new InformacionEstablecimiento(editando, ((Iva)modeloDatos.getPropietario()).periodo);
			paginaEstablecimiento.setModeloDatos(modeloDatos);
			paginaEstablecimiento.inicializarModeloValores();
			addPage(paginaEstablecimiento);
			break;
		case CONSUMO:
			datosConsumo = new DatosConsumo(editando, periodo);
			datosConsumo.setModeloDatos(modeloDatos.getConsumo());
			datosConsumo.inicializarModeloValores();
			addPage(datosConsumo);
			break;
		case PAGO_LOCAL:
			pagoLocalExterior = new PaginaPagoLocalExterior(editando,periodo);
			pagoLocalExterior.setModeloDatos(modeloDatos);
			pagoLocalExterior.inicializarModeloValores();
			addPage(pagoLocalExterior);
			break;
		}
	}
	
	@Override
	public boolean performFinish() {
		return true;
	}
	
	public AsistenteEdicionRecaps(Recap modeloDatos, boolean editando, SeccionRecap seccion, Periodo periodo){
		this.modeloDatos = modeloDatos;
		this.editando = editando;
		this.seccionAEditar = seccion;
		this.periodo = periodo;
	}
}
