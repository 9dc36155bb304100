/*
 * Edits an existing sales voucher in a wizard that shows a single page, chosen by the section it
 * is given: either the voucher data page or the collection-methods page. The constructor follows
 * the owner chain from the voucher to its sale and then to the owning Iva to read the period,
 * which both pages receive. When Finish is pressed on the voucher page and the voucher is a credit
 * note, the user must confirm before the voucher's collection methods are cleared.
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

public class AsistenteEdicionComprobanteVenta extends AsistenteBase implements INewWizard {

    private PaginaComprobanteVenta paginaComprobanteVenta;

    private PaginaFormasDeCobro formasDeCobro;

    private final ComprobanteVenta modeloDatos;

    private final Periodo periodo;

    private final List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes;

    private final SeccionVenta seccion;

    /**
     * Constructor de la clase. El periodo se obtiene del Iva propietario de la venta del comprobante.
     */
    public AsistenteEdicionComprobanteVenta(final ComprobanteVenta comprobanteVenta, final List<AbstractMap.SimpleEntry<String, String>> comprobantesExistentes,
                                            final SeccionVenta seccion) {
        super();

        this.comprobantesExistentes = comprobantesExistentes;
        this.modeloDatos = comprobanteVenta;
        this.seccion = seccion;
        // The casts require the voucher's owner to be a Venta whose owner is an Iva; any other
        // owner type throws ClassCastException here.
        this.periodo = ((Iva)((Venta) this.modeloDatos.getPropietario()).getPropietario()).periodo;
    }

    /**
     * Agregar las páginas al asistente según su sección: comprobante o formas de cobro.
     */
    @Override
    public void addPages() {
        // Only one page is ever added, so there is no Next or Back navigation; a null section
        // throws NullPointerException at this switch.
        switch (seccion) {
            case COMPROBANTE:
                // Built with true here, whereas the new-voucher wizard builds the same page with
                // false.
                paginaComprobanteVenta = new PaginaComprobanteVenta(true, periodo, comprobantesExistentes);
                paginaComprobanteVenta.setModeloDatos(modeloDatos);
                paginaComprobanteVenta.inicializarModeloValores();
                addPage(paginaComprobanteVenta);

                break;
            case FORMAS_COBRO:
                // The credit-note flag is read once, when the page is built, from the voucher's
                // current state.
                final boolean esNotaDeCredito = VentasValidationRule.esNotaDeCreditoEnVentas(modeloDatos);
                formasDeCobro =  new PaginaFormasDeCobro(esNotaDeCredito, periodo);
                formasDeCobro.setModeloDatos(modeloDatos);
                formasDeCobro.inicializarModeloValores();
                addPage(formasDeCobro);

                break;
        }
    }

    /**
     * Este Método se utiliza cuando finaliza un formulario: <b>Finalizar</b> . Cuando se presiona el botón Se invoca a este método.
     */
    @Override
    public boolean performFinish() {
        return eliminarFormasDePagoConNotaDeCredito();
    }

    private boolean eliminarFormasDePagoConNotaDeCredito() {
        final IWizardPage currentPage = getContainer().getCurrentPage();
        final boolean esNotaDeCredito = VentasValidationRule.esNotaDeCreditoEnVentas(modeloDatos);

        // Finishing from the collection-methods page, or on a voucher that is not a credit note,
        // always succeeds without asking.
        if(currentPage instanceof PaginaComprobanteVenta && esNotaDeCredito) {
            if(mostrarPregunta("El tipo de comprobante es una nota de crédito\nEn caso de existir formas de cobro,, estas serán eliminidas\n¿Desea continuar?")) {
                // Clears the model's own collection-method list, so the removal takes effect on
                // the voucher being edited; returning false instead keeps the wizard open.
                modeloDatos.getFormasCobro().clear();
                return true;
            }

            return false;
        }

        return true;
    }

    public enum SeccionVenta {
        COMPROBANTE, FORMAS_COBRO;
    }
}
