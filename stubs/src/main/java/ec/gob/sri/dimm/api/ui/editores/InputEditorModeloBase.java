/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.editores.InputEditorModeloBase, the
   input of an editor of a taxpayer's annex model (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.editores;

/**
 * <p>Entrada del editor de un anexo: el contribuyente, el período y el modelo de datos que se edita.</p>
 *
 * @param <M> tipo del modelo del anexo
 */
public class InputEditorModeloBase<M> extends InputEditorBase {

    private final String ruc;
    private final String anio;
    private final String mes;
    private final String razonSocial;
    private M modeloDatos;

    /**
     * <p>Creador de la clase</p>
     *
     * @param nombre nombre del anexo
     * @param ruc RUC del contribuyente
     * @param anio año del período
     * @param mes mes del período
     * @param razonSocial razón social del contribuyente
     */
    public InputEditorModeloBase(String nombre, String ruc, String anio, String mes, String razonSocial) {
        super(nombre);
        this.ruc = ruc;
        this.anio = anio;
        this.mes = mes;
        this.razonSocial = razonSocial;
    }

    @Override
    public String getToolTipText() {
        return String.format("%s - %s %s - %s/%s", getName(), ruc, razonSocial, mes, anio);
    }

    public M getModeloDatos() {
        return modeloDatos;
    }

    public void setModeloDatos(M modeloDatos) {
        this.modeloDatos = modeloDatos;
    }
}
