/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia,
   which keeps the annexes being edited as Java-serialized files <DIMM home>/ats/<identificacion>_<anio>_<mes>.ats
   and writes XML files (written from the callers in this project). */
package ec.gob.sri.dimm.api.modelo.persistencia;

import ec.gob.sri.dimm.api.logger.PluginLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * <p>Guarda y recupera los anexos en edición (un archivo serializado por contribuyente, año y mes bajo el directorio
 * de DIMM) y escribe documentos XML.</p>
 *
 * @param <T> tipo del modelo guardado
 */
public class AdministradorPersistencia<T> {

    private static final String ID_PLUGIN = "ec.gob.sri.dimm.api";

    private static final String EXTENSION = ".ats";

    private static final String SEPARADOR = "_";

    private String identificacion;

    private String anio;

    private String mes;

    /**
     * <p>Creador para recuperar anexos ya guardados.</p>
     */
    public AdministradorPersistencia() {
    }

    /**
     * <p>Creador para guardar el anexo de un contribuyente y período.</p>
     *
     * @param identificacion identificación del contribuyente
     * @param anio año
     * @param mes mes
     */
    public AdministradorPersistencia(String identificacion, String anio, String mes) {
        this.identificacion = identificacion;
        this.anio = anio;
        this.mes = mes;
    }

    /**
     * @return el directorio de los anexos guardados, bajo el directorio de DIMM
     */
    private static File obtenerDirectorioAnexos() {
        String dimmHome = System.getProperty("dimm.home");
        File home = (dimmHome != null) ? new File(dimmHome) : new File(System.getProperty("user.home"), "DIMM");
        return new File(home, "ats");
    }

    /**
     * <p>Guarda el modelo en el archivo de su contribuyente, año y mes, reemplazando el anterior.</p>
     *
     * @param objeto modelo a guardar
     */
    public void serializarObjeto(T objeto) {
        File directorio = obtenerDirectorioAnexos();
        directorio.mkdirs();
        File archivo = new File(directorio, identificacion + SEPARADOR + anio + SEPARADOR + mes + EXTENSION);
        try (ObjectOutputStream salida = new ObjectOutputStream(new FileOutputStream(archivo))) {
            salida.writeObject(objeto);
        } catch (IOException e) {
            PluginLogger.logError("No se pudo guardar el anexo en " + archivo, ID_PLUGIN, e);
            throw new UncheckedIOException(e);
        }
    }

    /**
     * <p>Recupera el modelo de un anexo guardado.</p>
     *
     * @param archivoAnexo anexo guardado
     * @param clase clase del modelo
     * @return el modelo, o null si no se pudo leer
     */
    public T desSerializarObjeto(ArchivoTemporalAnexo archivoAnexo, Class<T> clase) {
        try (ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(archivoAnexo.getArchivo()))) {
            return clase.cast(entrada.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            PluginLogger.logError("No se pudo leer el anexo " + archivoAnexo.getArchivo(), ID_PLUGIN, e);
            return null;
        }
    }

    /**
     * <p>Lista los anexos guardados.</p>
     *
     * @return los anexos guardados, vacía si no hay ninguno
     */
    public static List<ArchivoTemporalAnexo> obtenerArchivosTemporalesAnexo() {
        List<ArchivoTemporalAnexo> anexos = new ArrayList<ArchivoTemporalAnexo>();
        File[] archivos = obtenerDirectorioAnexos().listFiles();
        if (archivos == null) {
            return anexos;
        }
        for (File archivo : archivos) {
            String nombre = archivo.getName();
            if (!archivo.isFile() || !nombre.endsWith(EXTENSION)) {
                continue;
            }
            String[] partes = nombre.substring(0, nombre.length() - EXTENSION.length()).split(SEPARADOR);
            if (partes.length == 3) {
                anexos.add(new ArchivoTemporalAnexo(archivo, partes[0], partes[1], partes[2]));
            }
        }
        return anexos;
    }

    /**
     * <p>Elimina un anexo guardado.</p>
     *
     * @param archivoAnexo anexo guardado
     * @return true si se eliminó
     */
    public static boolean eliminarArchivoTemporalAnexo(ArchivoTemporalAnexo archivoAnexo) {
        return archivoAnexo.getArchivo().delete();
    }

    /**
     * <p>Ruta de un archivo XML temporal nuevo (el archivo se crea vacío).</p>
     *
     * @return la ruta absoluta
     */
    public static String generarRutaArchivoXMLTemporal() {
        try {
            File temporal = File.createTempFile("anexo", ".xml");
            temporal.deleteOnExit();
            return temporal.getAbsolutePath();
        } catch (IOException e) {
            PluginLogger.logError("No se pudo crear un archivo temporal", ID_PLUGIN, e);
            throw new UncheckedIOException(e);
        }
    }

    /**
     * <p>Escribe el documento como archivo XML en UTF-8.</p>
     *
     * @param ruta ruta del archivo
     * @param documento documento XML
     */
    public static void generarXML(String ruta, Document documento) {
        try (OutputStream salida = new FileOutputStream(ruta)) {
            Transformer transformador = TransformerFactory.newInstance().newTransformer();
            transformador.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformador.setOutputProperty(OutputKeys.INDENT, "yes");
            transformador.transform(new DOMSource(documento), new StreamResult(salida));
        } catch (TransformerException | IOException e) {
            PluginLogger.logError("No se pudo escribir el XML " + ruta, ID_PLUGIN, e);
            throw new IllegalStateException("No se pudo escribir el XML " + ruta, e);
        }
    }
}
