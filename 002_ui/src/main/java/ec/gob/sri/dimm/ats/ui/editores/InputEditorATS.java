package ec.gob.sri.dimm.ats.ui.editores;

import ec.gob.sri.dimm.api.ui.editores.InputEditorModeloBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;

/**
 * <pre>
 * Objeto que almacena los datos necesarios para abrir un modelo de anexo ATS en el editor.
 *
 */
public class InputEditorATS extends InputEditorModeloBase<Iva> {

    private  TipoDeclaracion tipo;


    public InputEditorATS(final String ruc, final String anio,final  String mes,final String razonSocial,final TipoDeclaracion tipo) {
        super("Anexo Transaccional", ruc, anio, mes, razonSocial);
        this.tipo=tipo;
        
    }


    /**
     * Retornar el tipo de declaracion seleccionado en el asistente.
     * @return {@link TipoDeclaracion}
     */
    public TipoDeclaracion getTipo() {
        return tipo;
    }


    /**
     * Registra el tipo de declaracion seleccionado.
     * @param tipo
     *              Tipo de declaracion seleccionado.
     */
    public void setTipo(TipoDeclaracion tipo) {
        this.tipo = tipo;
    }
}
