/*
 * Runs a three-page wizard that fills in a new Recap with establishment data, consumption data,
 * then local or foreign payment. The first two pages are bound to the Recap passed in. The payment
 * page works on copiaValidacion, a separate Recap with the same owner. Only performFinish hands
 * the copy's payment and withholding-voucher data to the real Recap, so those two parts reach it
 * through that call alone.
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

public class AsistenteNuevaRecap extends AsistenteBase implements INewWizard {
	
	private InformacionEstablecimiento paginaEstablecimiento;
	private DatosConsumo datosConsumo;
	private PaginaPagoLocalExterior pagoLocalExterior;
	
	public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.recaps.AsistenteNuevaRecap";
	
	private final Recap modeloDatos;

	/**
	 * Scratch Recap for the payment page; its withholding voucher is initialised and marked not
	 * obligatory before any page is built.
	 */
	private final Recap copiaValidacion;
	private boolean editando;
	private Periodo periodo;
	
	public AsistenteNuevaRecap(Recap recap, boolean editando, Periodo periodo) {
		super();
		modeloDatos = recap;
		copiaValidacion = new Recap();
		copiaValidacion.setPropietario((Iva)modeloDatos.getPropietario());
		
		copiaValidacion.getComprobanteRetencion().inicializar();
		copiaValidacion.getComprobanteRetencion().setObligatorio(false);
		
		this.editando = editando;
		this.periodo = periodo;
		
	}

	/**
	 * Add pages to the wizard.
	 */
	
	@Override
	public void addPages() {
		
		paginaEstablecimiento = new InformacionEstablecimiento(editando, periodo);
		paginaEstablecimiento.setModeloDatos(modeloDatos);
		paginaEstablecimiento.inicializarModeloValores();
		
		datosConsumo = new DatosConsumo(editando, periodo);
		datosConsumo.setModeloDatos(modeloDatos.getConsumo());
		datosConsumo.inicializarModeloValores();
		
		pagoLocalExterior = new PaginaPagoLocalExterior(editando, periodo);
		pagoLocalExterior.setModeloDatos(copiaValidacion);
		pagoLocalExterior.inicializarModeloValores();
		
		// Pages are added only after all three are built, which fixes the order as establishment,
		// consumption, payment.
		addPage(paginaEstablecimiento);
		addPage(datosConsumo);
		addPage(pagoLocalExterior);
		
	}
	
	@Override
	public boolean performFinish() {
		// Moves the scratch Recap's payment and voucher data into the caller's Recap; returning
		// true lets the wizard close.
		modeloDatos.getPagoLocalExterior().actualizarInformacion(copiaValidacion.getPagoLocalExterior());
		modeloDatos.getComprobanteRetencion().actualizarInformacion(copiaValidacion.getComprobanteRetencion());
		return true;
	}
}
