/*
 * Wizard that edits one section of a purchase transaction in place, with the section chosen at
 * construction deciding which pages addPages builds. Every page receives a part of the same
 * TransaccionCompra, so edits go straight into the caller's object. getNextPage and canFinish
 * share one test on the values page: a payment-forms total below Constantes.MIL, or an annex
 * outside the 2013 to 2014 range, hides the next page and lets the values page finish alone.
 * performFinish uses a different test, the total below Constantes.MIL together with an in-range
 * annex, to ask before clearing the payment forms.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.compras;

import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ProveedorContextoValidacion;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.util.Constantes;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaComprobanteCompra;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaFormasDePago;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaPagoLocal;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaProveedor;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaValoresComprobante;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;

/**
 * Asistente que maneja las paginas para editar las compras en el anexo.
 */
public class AsistenteEdicionCompras extends AsistenteBase implements INewWizard {

	private PaginaProveedor paginaProveedor;
	private PaginaComprobanteCompra paginaComprobante;
	private PaginaValoresComprobante paginaValores;
	private PaginaPagoLocal paginaPagoLocal;
	private PaginaFormasDePago formasPago;

	/** Indica si se esta editando o creando */
	private boolean editando;
	/** Indica la seccion que se va a editar */
	private Seccion seccionAEditar;

	private final TransaccionCompra modeloDatos;

	private final Periodo periodo;

	public static enum Seccion {
		PROVEEDOR, COMPROBANTE, VALORES, LOCAL, FORMAS_PAGO;
	}

	public AsistenteEdicionCompras(final TransaccionCompra compra, final boolean editando, final Seccion seccion, final Periodo periodo) {
		super();
		modeloDatos = compra;
		this.periodo = periodo;
		this.editando = editando;
		seccionAEditar = seccion;

		// The provider builds its context on each call, so validation sees the voucher's emission
		// and registration dates at that moment, not as they were at construction.
		modeloDatos.getComprobanteRetencion().setProveedorContextoValidacion(new ProveedorContextoValidacion() {

			@Override
			public ContextoValidacion getContextoValidacion() {
                
				ContextoValidacion ctxVal = new ContextoValidacion();
				ctxVal.agregar("FECHA_COMPROBANTE", modeloDatos.getComprobanteCompra().getFechaEmision());
				ctxVal.agregar("FECHA_REGISTRO", modeloDatos.getComprobanteCompra().getFechaRegistro());
                
				return ctxVal;
			}
		});
	}

	/*
	 * Agrega las paginas
	 */
	@Override
	public void addPages() {

		// The default branch adds no pages at all.
		switch (seccionAEditar) {
			case PROVEEDOR :
				paginaProveedor = new PaginaProveedor(editando, periodo);
				paginaProveedor.setModeloDatos(modeloDatos.getProveedor());
				paginaProveedor.inicializarModeloValores();
				addPage(paginaProveedor);
				break;
			case COMPROBANTE :
				paginaComprobante = new PaginaComprobanteCompra(editando);
				paginaComprobante.setModeloDatos(modeloDatos);
				paginaComprobante.inicializarModeloValores();
				addPage(paginaComprobante);
				break;
			case VALORES :
				paginaValores = new PaginaValoresComprobante(editando, periodo);
				paginaValores.setModeloDatos(modeloDatos.getComprobanteCompra().getValoresComprovanteVenta());
				// The values page starts incomplete, so finishing needs that page to mark itself
				// complete.
				paginaValores.setPageComplete(false);
                
				// Voucher type code "04" sets the flag given to the payment forms page.
				final boolean esNotaDebitoOCredito = modeloDatos.getComprobanteCompra().getTipoComprobante()
						.equals("04");
				formasPago = new PaginaFormasDePago(editando, esNotaDebitoOCredito, periodo);
				formasPago.setModeloDatos(modeloDatos.getComprobanteCompra().getValoresComprovanteVenta());
				formasPago.inicializarModeloValores();
                
				// Adding values before forms makes the forms page the next page after values.
				addPage(paginaValores);
				addPage(formasPago);
				break;
			case LOCAL :
				paginaPagoLocal = new PaginaPagoLocal(editando, periodo);
				paginaPagoLocal.setModeloDatos(modeloDatos);
				paginaPagoLocal.inicializarModeloValores();
				addPage(paginaPagoLocal);
				break;
			case FORMAS_PAGO :
				final boolean esNotaDebitoCredito = modeloDatos.getComprobanteCompra().getTipoComprobante()
						.equals("04");
				formasPago = new PaginaFormasDePago(editando, esNotaDebitoCredito, periodo);
				formasPago.setModeloDatos(modeloDatos.getComprobanteCompra().getValoresComprovanteVenta());
				formasPago.inicializarModeloValores();
				addPage(formasPago);
				break;
			default :
				break;
		}

	}

	@Override
	public IWizardPage getNextPage(final IWizardPage page) {
		// The container's current page is tested rather than the page argument.
		final IWizardPage currentPage = getContainer().getCurrentPage();
		// The owner is cast to Iva, so a transaction owned by any other type throws
		// ClassCastException here and in the two methods below.
		if (currentPage instanceof PaginaValoresComprobante
				&& (modeloDatos.getComprobanteCompra().getValoresComprovanteVenta().getTotalSumaFormasPago()
						.compareTo(Constantes.MIL) < 0 || !((Iva) modeloDatos.getPropietario())
						.esAnexoEnRangoDe2013A2014())) {
			// Returning null disables Next; for example, a total below Constantes.MIL returns null
			// even when the annex is in the 2013 to 2014 range.
			return null;
		}
		return super.getNextPage(page);
	}

	/*
	 * Cierra el asistente
	 */
	@Override
	public boolean performFinish() {
		final IWizardPage currentPage = getContainer().getCurrentPage();
		// Unlike getNextPage and canFinish, this requires both a total below Constantes.MIL and an
		// in-range annex.
		if (currentPage instanceof PaginaValoresComprobante
				&& (modeloDatos.getComprobanteCompra().getValoresComprovanteVenta().getTotalSumaFormasPago().compareTo(Constantes.MIL) < 0)
				&& ((Iva) modeloDatos.getPropietario()).esAnexoEnRangoDe2013A2014()) {
			// Confirming empties the payment forms list; declining returns false and keeps the
			// wizard open.
			if (mostrarPregunta("La sumatoria de las bases imponibles es menor a 1000\n En caso de tener formas de pago, estas ser\u00e1n eliminidas\n\u00bfDesea continuar?")) {
				// Limpiar las formas de pago
				modeloDatos.getComprobanteCompra().getValoresComprovanteVenta().getFormasPago().clear();
			} else {
				return false;
			}
		}
		// On any other page, or when the test fails, finishing changes nothing further because
		// pages already wrote into the model.
		return true;

	}

	@Override
	public boolean canFinish() {

		final IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage instanceof PaginaValoresComprobante
				&& (modeloDatos.getComprobanteCompra().getValoresComprovanteVenta().getTotalSumaFormasPago()
						.compareTo(Constantes.MIL) < 0 || !((Iva) modeloDatos.getPropietario())
						.esAnexoEnRangoDe2013A2014())) {
			// Since no next page is reachable under this test, only the values page's own
			// completeness decides; otherwise the default canFinish requires every added page to
			// be complete.
			return currentPage.isPageComplete();
		}
		return super.canFinish();
	}

}
