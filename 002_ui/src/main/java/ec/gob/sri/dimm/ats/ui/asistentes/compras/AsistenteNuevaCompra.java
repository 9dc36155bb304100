/*
 * Runs a wizard for entering a purchase transaction in four steps, with an optional fifth
 * payment-forms page. The supplier, voucher and values pages edit the passed transaction directly.
 * The local/foreign payment page edits a separate copy whose withholding voucher is optional and
 * is validated against the real voucher's dates. After step 4, the wizard goes to the
 * payment-forms page only when the total of payment forms reaches the period's limit, the voucher
 * type is not "04" and the owner's period is from January 2013 on; otherwise the entered payment
 * forms are cleared. On finish, the payment and withholding data of the copy are copied back into
 * the transaction.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.compras;

import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ProveedorContextoValidacion;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ValoresComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.util.Constantes;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaComprobanteCompra;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaFormasDePago;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaPagoLocal;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaProveedor;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaValoresComprobante;

import java.math.BigDecimal;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;

public class AsistenteNuevaCompra extends AsistenteBase implements INewWizard{

	private PaginaProveedor             paginaProveedor;
    private PaginaComprobanteCompra		paginaComprobante;
    private PaginaValoresComprobante 	paginaValores;
    private PaginaPagoLocal 			paginaPagoLocal;
    private PaginaFormasDePago formasPago;

    public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.exportaciones.AsistenteNuevaExportacion";
    
    /**
     * The transaction passed in is edited in place by most pages, while copiaValidacion is a fresh
     * transaction that only the payment page writes to until performFinish merges it.
     */
    final private TransaccionCompra modeloDatos;
    final private TransaccionCompra copiaValidacion;
    private boolean editando;
    
    private Periodo periodo;

    public AsistenteNuevaCompra(TransaccionCompra compra, boolean editando, Periodo periodo) {
    	this.modeloDatos = compra;
    	this.periodo = periodo;
    	modeloDatos.getComprobanteCompra().setObligatorio(true);

    	copiaValidacion = new TransaccionCompra();
    	copiaValidacion.setPropietario((Iva)modeloDatos.getPropietario());
    	copiaValidacion.getComprobanteRetencion().inicializar();
    	
    	//RETENCION ES OPCIONAL
    	copiaValidacion.getComprobanteRetencion().setObligatorio(false);
    	this.editando = editando;
    	
		// Emission and registration dates are read from the real purchase voucher on every call,
		// so dates changed in step 2 are the ones step 4 validates against.
		copiaValidacion.getComprobanteRetencion().setProveedorContextoValidacion(new ProveedorContextoValidacion() {
			@Override
			public ContextoValidacion getContextoValidacion() {
				ContextoValidacion ctxVal = new ContextoValidacion();
				//LO QUE SE NECESITA EN LA COPIA PARA VALIDAR
				ctxVal.agregar("FECHA_COMPROBANTE", modeloDatos.getComprobanteCompra().getFechaEmision());
				ctxVal.agregar("FECHA_REGISTRO", modeloDatos.getComprobanteCompra().getFechaRegistro());
				return ctxVal;
			}
			
		});
    }

    @Override
	public void addPages() {
        paginaProveedor = new PaginaProveedor(editando, periodo);
        paginaProveedor.setModeloDatos(modeloDatos.getProveedor());
        paginaProveedor.inicializarModeloValores();

        paginaComprobante = new PaginaComprobanteCompra(editando);
        // The purchase voucher is initialized before the voucher page binds to the transaction and
        // loads its values.
        modeloDatos.getComprobanteCompra().inicializar();
        paginaComprobante.setModeloDatos(modeloDatos);
        paginaComprobante.inicializarModeloValores();
        
        paginaValores = new PaginaValoresComprobante(editando, periodo);
        paginaValores.setModeloDatos(modeloDatos.getComprobanteCompra().getValoresComprovanteVenta());

        paginaPagoLocal = new PaginaPagoLocal(editando, periodo);
        paginaPagoLocal.setModeloDatos(copiaValidacion);
        paginaPagoLocal.inicializarModeloValores();

        formasPago = new PaginaFormasDePago(editando,periodo);
        // This page is never passed to addPage, so its wizard is set by hand; it is reached only
        // through the getNextPage and getPreviousPage overrides below.
        formasPago.setWizard(this);
        formasPago.setModeloDatos(modeloDatos.getComprobanteCompra().getValoresComprovanteVenta());
        formasPago.inicializarModeloValores();
        
        addPage(paginaProveedor);//paso 1
        addPage(paginaComprobante);//paso 2
        addPage(paginaValores); //paso 3
        addPage(paginaPagoLocal); //paso 4
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
    	ValoresComprobanteVenta valores = modeloDatos.getComprobanteCompra().getValoresComprovanteVenta();
    	//este es el paso 4 - pago local
    	if(page.equals(paginaPagoLocal)){
			boolean esNotaDeCredito = modeloDatos.getComprobanteCompra().getTipoComprobante().equals("04");

			// The payment-forms page is shown only if all three conditions hold; a total equal to
			// the limit already counts as reaching it.
			if(valores.getTotalSumaFormasPago().compareTo(obtenerLimiteFormasPago(periodo)) >= 0 && !esNotaDeCredito
					&& ((Iva)modeloDatos.getPropietario()).periodo.isPeriodoDesdeEnero2013()){
				formasPago.refrescarControles();
				return formasPago;
			}else{
				// Clearing here drops payment forms entered on an earlier pass once the forms page
				// is no longer required.
				valores.getFormasPago().clear();
			}
    	}
    	if(page.equals(formasPago)){
			// The payment-forms page is always the last one.
			return null;
    	}
    	if(page.equals(paginaProveedor)){
    		// Supports on the voucher page are filtered when leaving the supplier page, so they
    		// follow the supplier just entered.
    		paginaComprobante.filtarSustentos();
    	}
        return super.getNextPage(page);
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
    	if(page.equals(formasPago)){
    		// The base wizard cannot find this page's predecessor because the page is not in its
    		// page list.
    		return paginaPagoLocal;
    	}
    	return super.getPreviousPage(page);
    }

    @Override
    public boolean canFinish() {
    	IWizardPage currentPage = getContainer().getCurrentPage();
		if(currentPage instanceof PaginaPagoLocal){
			//Si el valor supera el limite de formas pagos debe ir a la siguiente pagina
    		ValoresComprobanteVenta valores = modeloDatos.getComprobanteCompra().getValoresComprovanteVenta();
    		boolean esNotaDeCredito = modeloDatos.getComprobanteCompra().getTipoComprobante().equals("04");

			// Finish is offered on the payment page only when the page is complete and the total
			// is below the limit, or the voucher type is "04", or the owner's period is before
			// 2013.
			return currentPage.isPageComplete() &&
					(valores.getTotalSumaFormasPago().compareTo(obtenerLimiteFormasPago(periodo)) < 0 || esNotaDeCredito
							|| ((Iva)modeloDatos.getPropietario()).periodo.isPeriodoAnteriorA2013());
		}else if(currentPage instanceof PaginaFormasDePago){
			return currentPage.isPageComplete();
		}else{
			return super.canFinish();
		}

    }

    @Override
    public boolean performFinish() {
    	// Only payment and withholding data come from the copy, because the other pages already
    	// wrote into the transaction itself.
    	modeloDatos.getPagoLocalExterior().actualizarInformacion(copiaValidacion.getPagoLocalExterior());
    	modeloDatos.getComprobanteRetencion().actualizarInformacion(copiaValidacion.getComprobanteRetencion());
        return true;
    }

	/**
	 * Returns Constantes.MIL for years up to 2023 and Constantes.QUINIENTOS from 2024 on. For
	 * example, 2023 gives MIL, while 2024 and 2030 give QUINIENTOS.
	 */
	private  BigDecimal obtenerLimiteFormasPago(Periodo pPeriodo) {
		BigDecimal valor = Constantes.MIL;
		if (pPeriodo.getAnio() >= 2024) {
			valor = Constantes.QUINIENTOS;
		}
		return valor;
		
	}	
	

}
