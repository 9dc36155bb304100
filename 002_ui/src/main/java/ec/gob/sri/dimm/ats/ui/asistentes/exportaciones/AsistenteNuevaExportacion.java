/*
 * Builds an Eclipse wizard for entering an export, with client, endorsement and voucher pages
 * working on one shared export model. All three pages are always created and loaded from the
 * model, but the client page is only shown when isPeriodoDeAnexoDesdeMarzo2015 is true for the
 * given period.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.exportaciones;

import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones.PaginaCliente;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones.PaginaComprobante;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones.PaginaRefrendo;

import org.eclipse.ui.INewWizard;

public class AsistenteNuevaExportacion extends AsistenteBase implements INewWizard{

	private PaginaCliente paginaCliente;
	private PaginaRefrendo paginaRefrendo;
    private PaginaComprobante paginaComprobante;
    private Periodo periodo;

    public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.exportaciones.AsistenteNuevaExportacion";
    
    final private Exportacion modeloDatos;
    
    private boolean editando;

    /**
     * periodo must not be null, since addPages calls a method on it; editando is handed to each of
     * the three pages.
     */
    public AsistenteNuevaExportacion(Exportacion exportacion, boolean editando, Periodo periodo) {
    	this.modeloDatos = exportacion;
    	modeloDatos.getComprobanteExportacion().setObligatorio(true);
    	
    	this.editando = editando;
    	this.periodo = periodo;
    }
    
    @Override
	public void addPages() {
		// Takes the period from the export's Iva owner, not the periodo field, so the two can
		// differ.
		paginaCliente = new PaginaCliente(editando, ((Iva)modeloDatos.getPropietario()).periodo);
		paginaCliente.setModeloDatos(modeloDatos.getClienteExportacion());
		paginaCliente.inicializarModeloValores();

		
		paginaRefrendo = new PaginaRefrendo(editando);
		paginaRefrendo.setModeloDatos(modeloDatos);
		paginaRefrendo.inicializarModeloValores();
		
        paginaComprobante = new PaginaComprobante(editando);
        paginaComprobante.setModeloDatos(modeloDatos.getComprobanteExportacion());
        paginaComprobante.inicializarModeloValores();
        
        // When this is false the client page stays built but is not added, leaving a two-step
        // wizard of endorsement then voucher.
        if (periodo.isPeriodoDeAnexoDesdeMarzo2015()){
        	addPage(paginaCliente);//paso 1
        }
        addPage(paginaRefrendo);//paso 2
        addPage(paginaComprobante);//paso 3
    }

    @Override
    public boolean performFinish() {
        return true;
    }
}
