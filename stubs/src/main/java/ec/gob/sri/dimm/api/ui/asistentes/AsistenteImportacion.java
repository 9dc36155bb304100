/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.ui.asistentes.AsistenteImportacion, the
   wizard that imports an annex XML file and opens it in its editor (written from the callers in this project). */
package ec.gob.sri.dimm.api.ui.asistentes;

import ec.gob.sri.dimm.api.ui.editores.EditorBase;
import ec.gob.sri.dimm.api.ui.editores.InputEditorModeloBase;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * <p>Asistente de importación de un anexo: obtiene el archivo XML, lo valida, lo lee, obtiene el modelo y lo abre
 * en el editor del anexo, con cambios sin guardar. Cualquier paso que falle detiene la importación.</p>
 *
 * @param <M> tipo del modelo del anexo
 */
public abstract class AsistenteImportacion<M> extends AsistenteBase {

    private final String editorId;

    /**
     * <p>Creador de la clase</p>
     *
     * @param nombreAnexo nombre del anexo, título del asistente
     * @param editorId id del editor donde se abre el anexo importado
     */
    public AsistenteImportacion(String nombreAnexo, String editorId) {
        super();
        setWindowTitle(nombreAnexo);
        this.editorId = editorId;
    }

    @Override
    public boolean performFinish() {
        File archivoXML = getArchivoXML();
        if (archivoXML == null || !validarAnexo(archivoXML)) {
            return false;
        }
        Document documento;
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            documento = fabrica.newDocumentBuilder().parse(archivoXML);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            mostrarError("No se ha podido leer el archivo del anexo: " + e.getMessage());
            return false;
        }
        M modelo = obtenerModelo(documento);
        if (modelo == null) {
            return false;
        }
        try {
            IEditorPart editor = getActivePage().openEditor(obtenerInputEditor(modelo), editorId);
            // el anexo importado aún no se ha guardado
            if (editor instanceof EditorBase) {
                ((EditorBase<?, ?>) editor).marcarCambios();
            }
        } catch (PartInitException e) {
            mostrarError("Se ha producido un error al abrir el editor: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * <p>Archivo XML del anexo que se importa (convertido al formato vigente si hace falta).</p>
     *
     * @return archivo, o <code>null</code> para detener la importación
     */
    protected abstract File getArchivoXML();

    /**
     * <p>Valida el anexo antes de importarlo.</p>
     *
     * @param archivoAnexo archivo XML del anexo
     * @return <code>true</code> si se puede importar
     */
    protected boolean validarAnexo(File archivoAnexo) {
        return true;
    }

    /**
     * <p>Obtiene el modelo del anexo a partir del documento XML.</p>
     *
     * @param documentoAnexo documento XML del anexo
     * @return modelo, o <code>null</code> para detener la importación
     */
    protected abstract M obtenerModelo(Document documentoAnexo);

    /**
     * <p>Entrada del editor con el modelo importado.</p>
     *
     * @param modelo modelo importado
     * @return entrada del editor
     */
    protected abstract InputEditorModeloBase<M> obtenerInputEditor(M modelo);
}
