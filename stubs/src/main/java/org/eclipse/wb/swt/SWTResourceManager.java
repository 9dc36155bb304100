/* Stand-in for WindowBuilder's generated utility org.eclipse.wb.swt.SWTResourceManager (not served on Maven
   Central): the colours and fonts the screens ask for, made once per Display and kept (written from the callers). */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * <p>Colores y fuentes compartidos por las pantallas. Las fuentes creadas se conservan mientras viva el
 * <code>Display</code>.</p>
 */
public final class SWTResourceManager {

    private static final Map<String, Font> FUENTES = new HashMap<>();
    private static final Map<Font, Font> FUENTES_NEGRITA = new HashMap<>();

    private SWTResourceManager() {
    }

    /**
     * <p>Devuelve un color del sistema.</p>
     *
     * @param idColor constante <code>SWT.COLOR_*</code>
     * @return color
     */
    public static Color getColor(int idColor) {
        return Display.getCurrent().getSystemColor(idColor);
    }

    /**
     * <p>Devuelve la fuente con el nombre, tamaño y estilo dados.</p>
     *
     * @param nombre nombre de la fuente
     * @param tamanio tamaño en puntos
     * @param estilo <code>SWT.NORMAL</code>, <code>SWT.BOLD</code>, <code>SWT.ITALIC</code>
     * @return fuente
     */
    public static Font getFont(String nombre, int tamanio, int estilo) {
        String clave = nombre + '|' + tamanio + '|' + estilo;
        Font fuente = FUENTES.get(clave);
        if (fuente == null || fuente.isDisposed()) {
            fuente = crear(new FontData(nombre, tamanio, estilo));
            FUENTES.put(clave, fuente);
        }
        return fuente;
    }

    /**
     * <p>Devuelve la versión en negrita de una fuente.</p>
     *
     * @param base fuente base
     * @return fuente en negrita
     */
    public static Font getBoldFont(Font base) {
        Font fuente = FUENTES_NEGRITA.get(base);
        if (fuente == null || fuente.isDisposed()) {
            FontData datos = base.getFontData()[0];
            fuente = crear(new FontData(datos.getName(), datos.getHeight(), datos.getStyle() | SWT.BOLD));
            FUENTES_NEGRITA.put(base, fuente);
        }
        return fuente;
    }

    private static Font crear(FontData datos) {
        Display display = Display.getCurrent();
        Font fuente = new Font(display, datos);
        display.disposeExec(fuente::dispose);
        return fuente;
    }
}
