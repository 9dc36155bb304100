/*
 * Turns a serialized annex file into an editor input, as a task run through the Eclipse progress
 * framework. run() deserializes the model, copies its header fields into a new InputEditorATS and
 * attaches the whole model to it. Callers read the result afterwards through
 * getDatosInputEditarATS.
 */
package ec.gob.sri.dimm.ats.ui.operaciones;

import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.persistencia.ArchivoTemporalAnexo;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorATS;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * <pre>
 * Operacion que prepara los datos para el editor de un modelo de Anexo ATS.
 *
 */
public class OperacionEdicionAnexo implements IRunnableWithProgress {

    /**
     * Stays null until run() finishes successfully, and also stays null if deserialization yields
     * nothing.
     */
    private InputEditorATS datosInputEditarATS = null;
    private ArchivoTemporalAnexo archivoAnexo;

    public OperacionEdicionAnexo(ArchivoTemporalAnexo archivoAnexo) {
        this.archivoAnexo = archivoAnexo;
    }

    public InputEditorATS getDatosInputEditarATS() {
        return datosInputEditarATS;
    }


      @SuppressWarnings("unchecked")
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
      AdministradorPersistencia<Iva> administradorPersistencia = new AdministradorPersistencia<Iva>();

      // A null model is turned into an InterruptedException carrying a user-facing message, so no
      // partial input is ever built.
      Iva modeloDatos = administradorPersistencia.desSerializarObjeto(archivoAnexo, Iva.class);

      if (modeloDatos == null) {
          throw new InterruptedException("No ha sido posible recuperar los datos del archivo seleccionado.");
      }

      // The identification, year, month, business name and declaration type all come from the
      // deserialized model.
      datosInputEditarATS = new InputEditorATS(modeloDatos.getIdentificacion(), modeloDatos.getDatosDeclaracion().getAnio(), modeloDatos.getDatosDeclaracion()
              .getMes(), modeloDatos.getRazonSocial(), modeloDatos.getDatosDeclaracion().getTipoDeclaracion());

      // The model is attached after construction, so the editor receives the data itself as well
      // as the header fields.
      datosInputEditarATS.setModeloDatos(modeloDatos);

      
    }
}
