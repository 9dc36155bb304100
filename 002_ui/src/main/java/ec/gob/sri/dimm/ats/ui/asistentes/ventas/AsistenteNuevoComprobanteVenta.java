/*
 * Creates a new sales voucher in a wizard that registers only the voucher page, with a
 * collection-methods page that can follow it. The period is read from the Iva that owns the
 * voucher's sale. For periods from June 2016 on, a voucher that is not a credit note must continue
 * to the collection-methods page before it can finish. getNextPage, getPreviousPage and canFinish
 * recompute the credit-note flag from the model on each call, so changing the voucher type on the
 * first page changes the route.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.ventas;

import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.modelo.validator.rule.VentasValidationRule;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ventas.PaginaComprobanteVenta;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ventas.PaginaFormasDeCobro;

import java.util.AbstractMap;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;

public class AsistenteNuevoComprobanteVenta extends AsistenteBase implements INewWizard {

    public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.ventas.AsistenteNuevoComprobanteVenta";

    private PaginaComprobanteVenta paginaComprobanteVenta;

    private PaginaFormasDeCobro formasDeCobro;

    private final ComprobanteVenta modeloDatos;

    private final Periodo periodo;

    private boolean esNotaDeCredito;

    private final List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes;

    /**
     * Constructor de la clase. El periodo se obtiene del Iva propietario de la venta del comprobante.
     */
    public AsistenteNuevoComprobanteVenta(final ComprobanteVenta comprobanteVenta, final List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes) {
        super();

        this.modeloDatos = comprobanteVenta;
        this.comprobantesExistentes = comprobantesExistentes;
        this.periodo = ((Iva)((Venta) this.modeloDatos.getPropietario()).getPropietario()).periodo;
        // JFace shows Back and Next only when a wizard has more than one page or this flag is set,
        // and only one page is registered here.
        setForcePreviousAndNextButtons(this.periodo.isAnexoEnPeriodoDesdeMayo2016());
    }

    /**
     * Agregar las páginas al asistente para la venta.
     */
    @Override
    public void addPages() {
        paginaComprobanteVenta = new PaginaComprobanteVenta(false, periodo, comprobantesExistentes);
        paginaComprobanteVenta.setModeloDatos(modeloDatos);
        paginaComprobanteVenta.inicializarModeloValores();

        formasDeCobro = new PaginaFormasDeCobro(periodo);
        // addPage normally links a page to its wizard, and this page is never added, so the link
        // is made by hand.
        formasDeCobro.setWizard(this);
        formasDeCobro.setModeloDatos(modeloDatos);
        formasDeCobro.inicializarModeloValores();
        // Starts incomplete, so Finish stays disabled on this page until the page marks itself
        // complete.
        formasDeCobro.setPageComplete(false);

        addPage(paginaComprobanteVenta);
    }

    @Override
    public boolean canFinish() {
        final IWizardPage currentPage = getContainer().getCurrentPage();
        esNotaDeCredito = VentasValidationRule.esNotaDeCreditoEnVentas(modeloDatos);

        if(currentPage instanceof PaginaComprobanteVenta) {
            // For example, in a June 2016 period with an invoice that is not a credit note, this
            // returns false and the user must go Next; with a credit note, Finish depends only on
            // the page being complete.
            return currentPage.isPageComplete() && (!periodo.isAnexoEnPeriodoDesdeJunio2016() || esNotaDeCredito);
        }
        else if(currentPage instanceof PaginaFormasDeCobro){
            return currentPage.isPageComplete();
        }

        return super.canFinish();
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        esNotaDeCredito = VentasValidationRule.esNotaDeCreditoEnVentas(modeloDatos);
        if(page.equals(paginaComprobanteVenta) && periodo.isAnexoEnPeriodoDesdeJunio2016() && !esNotaDeCredito) {
            // Without this override the wizard would report no next page, because this page is not
            // registered.
            return formasDeCobro;
        }
        return super.getNextPage(page);
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        if(page.equals(formasDeCobro)) {
            // The unregistered page has no previous page of its own, so Back is routed here
            // explicitly.
            return paginaComprobanteVenta;
        }
        return super.getPreviousPage(page);
    }

    /**
     * Este Método se utiliza cuando finaliza un formulario: <b>Finalizar</b> . Cuando se presiona el botón Se invoca a este método.
     */
    @Override
    public boolean performFinish() {
        // Finishing always closes the wizard, and nothing is done with the model here.
        return true;
    }
}
