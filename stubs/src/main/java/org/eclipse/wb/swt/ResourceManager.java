/* Stand-in for WindowBuilder's generated utility org.eclipse.wb.swt.ResourceManager (not served on Maven
   Central): getPluginImage loads the plug-in's image from the classpath (written from the callers). */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * <p>Imágenes de los plug-ins. Fuera de OSGi, los recursos de un plug-in están en el classpath, con su ruta
 * relativa a la raíz del plug-in. Las imágenes cargadas se conservan mientras viva el <code>Display</code>.</p>
 */
public final class ResourceManager {

    private static final Map<String, Image> IMAGENES = new HashMap<>();

    private ResourceManager() {
    }

    /**
     * <p>Devuelve la imagen de un plug-in, o <code>null</code> si el recurso no existe.</p>
     *
     * @param plugin identificador del plug-in
     * @param ruta ruta de la imagen dentro del plug-in
     * @return imagen
     */
    public static Image getPluginImage(String plugin, String ruta) {
        String recurso = ruta.startsWith("/") ? ruta.substring(1) : ruta;
        Image imagen = IMAGENES.get(recurso);
        if (imagen == null || imagen.isDisposed()) {
            try (InputStream entrada = ResourceManager.class.getClassLoader().getResourceAsStream(recurso)) {
                if (entrada == null) {
                    return null;
                }
                Display display = Display.getCurrent();
                imagen = new Image(display, entrada);
                display.disposeExec(imagen::dispose);
                IMAGENES.put(recurso, imagen);
            } catch (IOException e) {
                return null;
            }
        }
        return imagen;
    }
}
