/*
 * Builds an Eclipse wizard that edits one part of an export, showing only the page selected by the
 * section given to the constructor. That page gets its slice of the shared export model and loads
 * its values from it before being added.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.exportaciones;

import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones.PaginaCliente;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones.PaginaComprobante;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones.PaginaRefrendo;

import org.eclipse.ui.INewWizard;

public class AsistenteEdicionExportaciones extends AsistenteBase implements INewWizard{

	private PaginaCliente paginaCliente;
	private PaginaRefrendo paginaRefrendo;
    private PaginaComprobante paginaComprobante;
    
    private final Exportacion modeloDatos;
    
	private SeccionExportaciones seccion;

    /**
     * Flags the export's voucher as mandatory before any page is built. The section must not be
     * null, since addPages switches on it.
     */
    public AsistenteEdicionExportaciones(Exportacion exportacion, SeccionExportaciones seccion) {
    	this.modeloDatos = exportacion;
    	modeloDatos.getComprobanteExportacion().setObligatorio(true);

    	this.seccion = seccion;
    }
    
    public enum SeccionExportaciones{
    	CLIENTE, REFRENDO, COMPROBANTE;
    }

    @Override
	public void addPages() {
    	switch (seccion) {
		case CLIENTE:
			// The export's owner must be an Iva, whose period the client page receives; any other
			// owner makes this cast fail.
			paginaCliente = new PaginaCliente(true, ((Iva)modeloDatos.getPropietario()).periodo);
			paginaCliente.setModeloDatos(modeloDatos.getClienteExportacion());
			paginaCliente.inicializarModeloValores();
			
			addPage(paginaCliente);
			break;
		case REFRENDO:

			paginaRefrendo = new PaginaRefrendo(true);
			// Unlike the other pages, this one receives the whole export, not a part of it.
			paginaRefrendo.setModeloDatos(modeloDatos);
			paginaRefrendo.inicializarModeloValores();
			
			addPage(paginaRefrendo);
			break;
		case COMPROBANTE:
			
        paginaComprobante = new PaginaComprobante(true);
        paginaComprobante.setModeloDatos(modeloDatos.getComprobanteExportacion());
        paginaComprobante.inicializarModeloValores();
        
        addPage(paginaComprobante);
        
			break;
		}

    }

    @Override
    public boolean performFinish() {
        return true;
    }
    
}
