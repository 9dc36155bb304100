/* Stand-in for swing2swt's swing2swt.layout.BorderLayout (not served on Maven Central): an SWT layout with
   the five regions of AWT's BorderLayout; a control's region is its layout data, none means CENTER
   (written from the callers in this project). */
package swing2swt.layout;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * <p>Distribución en cinco regiones: NORTH y SOUTH ocupan el ancho con su alto preferido, WEST y EAST el alto
 * restante con su ancho preferido, y CENTER el resto.</p>
 */
public class BorderLayout extends Layout {

    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    public static final String EAST = "East";
    public static final String WEST = "West";
    public static final String CENTER = "Center";

    private final int hgap;
    private final int vgap;

    /**
     * <p>Creador de la clase</p>
     *
     * @param hgap separación horizontal entre regiones
     * @param vgap separación vertical entre regiones
     */
    public BorderLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    private static final class Regiones {
        Control norte;
        Control sur;
        Control este;
        Control oeste;
        Control centro;
    }

    private static Regiones regiones(Composite composite) {
        Regiones r = new Regiones();
        for (Control hijo : composite.getChildren()) {
            Object region = hijo.getLayoutData();
            if (NORTH.equals(region)) {
                r.norte = hijo;
            } else if (SOUTH.equals(region)) {
                r.sur = hijo;
            } else if (EAST.equals(region)) {
                r.este = hijo;
            } else if (WEST.equals(region)) {
                r.oeste = hijo;
            } else {
                r.centro = hijo;
            }
        }
        return r;
    }

    private static Point tamanio(Control control, int anchoSugerido, int altoSugerido, boolean limpiarCache) {
        return control == null ? new Point(0, 0) : control.computeSize(anchoSugerido, altoSugerido, limpiarCache);
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        Regiones r = regiones(composite);
        Point norte = tamanio(r.norte, wHint, -1, flushCache);
        Point sur = tamanio(r.sur, wHint, -1, flushCache);
        Point oeste = tamanio(r.oeste, -1, -1, flushCache);
        Point este = tamanio(r.este, -1, -1, flushCache);
        Point centro = tamanio(r.centro, -1, -1, flushCache);

        int anchoMedio = oeste.x + centro.x + este.x + separaciones(hgap, r.oeste, r.centro, r.este);
        int altoMedio = Math.max(centro.y, Math.max(oeste.y, este.y));
        boolean hayMedio = r.oeste != null || r.centro != null || r.este != null;
        int ancho = Math.max(anchoMedio, Math.max(norte.x, sur.x));
        int alto = norte.y + altoMedio + sur.y + separaciones(vgap, r.norte, hayMedio ? composite : null, r.sur);
        return new Point(wHint == -1 ? ancho : wHint, hHint == -1 ? alto : hHint);
    }

    /** Separaciones entre las regiones presentes de una fila o columna. */
    private static int separaciones(int separacion, Object... presentes) {
        int n = 0;
        for (Object presente : presentes) {
            if (presente != null) {
                n++;
            }
        }
        return n > 1 ? (n - 1) * separacion : 0;
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Regiones r = regiones(composite);
        Rectangle area = composite.getClientArea();
        int arriba = area.y;
        int abajo = area.y + area.height;
        int izquierda = area.x;
        int derecha = area.x + area.width;

        if (r.norte != null) {
            int alto = r.norte.computeSize(area.width, -1, flushCache).y;
            r.norte.setBounds(izquierda, arriba, area.width, alto);
            arriba += alto + vgap;
        }
        if (r.sur != null) {
            int alto = r.sur.computeSize(area.width, -1, flushCache).y;
            r.sur.setBounds(izquierda, abajo - alto, area.width, alto);
            abajo -= alto + vgap;
        }
        int altoMedio = Math.max(0, abajo - arriba);
        if (r.oeste != null) {
            int ancho = r.oeste.computeSize(-1, altoMedio, flushCache).x;
            r.oeste.setBounds(izquierda, arriba, ancho, altoMedio);
            izquierda += ancho + hgap;
        }
        if (r.este != null) {
            int ancho = r.este.computeSize(-1, altoMedio, flushCache).x;
            r.este.setBounds(derecha - ancho, arriba, ancho, altoMedio);
            derecha -= ancho + hgap;
        }
        if (r.centro != null) {
            r.centro.setBounds(izquierda, arriba, Math.max(0, derecha - izquierda), altoMedio);
        }
    }
}
