/* Stand-in for Nebula's org.eclipse.nebula.widgets.cdatetime.CDateTime (not served on Maven Central): a date
   field (text in the given pattern plus a drop-down calendar) with the members the screens call; each date the
   user picks or types is notified to the selection listeners (written from the callers in this project). */
package org.eclipse.nebula.widgets.cdatetime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Campo de fecha: un texto con la fecha en el patrón dado y, con el estilo <code>DROP_DOWN</code>, un botón que
 * despliega un calendario. Notifica <code>SWT.Selection</code> cada vez que el usuario cambia la fecha.</p>
 */
public class CDateTime extends Composite {

    /** Estilo de Nebula (CDT.BORDER): campo con borde. */
    private static final int CDT_BORDER = 1;
    /** Estilo de Nebula (CDT.DROP_DOWN): botón que despliega el calendario. */
    private static final int CDT_DROP_DOWN = 1 << 1;

    private final Text texto;
    private Button boton;
    private SimpleDateFormat formato = crearFormato("dd/MM/yyyy");
    private Date seleccion;
    private boolean actualizandoTexto;
    private Shell emergente;

    /**
     * <p>Creador de la clase</p>
     *
     * @param padre composite padre
     * @param estilo estilos de Nebula (<code>CDT.*</code>)
     */
    public CDateTime(Composite padre, int estilo) {
        super(padre, SWT.NONE);
        boolean desplegable = (estilo & CDT_DROP_DOWN) != 0;
        GridLayout distribucion = new GridLayout(desplegable ? 2 : 1, false);
        distribucion.marginWidth = 0;
        distribucion.marginHeight = 0;
        distribucion.horizontalSpacing = 0;
        setLayout(distribucion);

        texto = new Text(this, (estilo & CDT_BORDER) != 0 ? SWT.BORDER : SWT.NONE);
        texto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        texto.addListener(SWT.Modify, e -> textoModificado());

        if (desplegable) {
            boton = new Button(this, SWT.ARROW | SWT.DOWN);
            boton.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
            boton.addListener(SWT.Selection, e -> desplegarCalendario());
        }
    }

    /** El campo nunca es más bajo que su texto, aunque el alto pedido (pensado para otras fuentes) sea menor. */
    @Override
    public Point computeSize(int anchoPedido, int altoPedido, boolean cambiado) {
        Point tamanio = super.computeSize(anchoPedido, altoPedido, cambiado);
        tamanio.y = Math.max(tamanio.y, super.computeSize(anchoPedido, SWT.DEFAULT, cambiado).y);
        return tamanio;
    }

    /** Con límites fijos (pensados para otras fuentes) el campo toma al menos el alto de su texto, centrado. */
    @Override
    public void setBounds(int x, int y, int ancho, int alto) {
        int necesario = Math.max(alto, computeSize(ancho, SWT.DEFAULT).y);
        super.setBounds(x, y - (necesario - alto) / 2, ancho, necesario);
    }

    /**
     * <p>Texto que se muestra cuando no hay fecha seleccionada.</p>
     *
     * @param textoNulo texto
     */
    public void setNullText(String textoNulo) {
        texto.setMessage(textoNulo);
    }

    /**
     * <p>Patrón (<code>SimpleDateFormat</code>) con el que se muestra y se escribe la fecha.</p>
     *
     * @param patron patrón
     */
    public void setPattern(String patron) {
        formato = crearFormato(patron);
        mostrarSeleccion();
    }

    private static SimpleDateFormat crearFormato(String patron) {
        SimpleDateFormat nuevo = new SimpleDateFormat(patron);
        nuevo.setLenient(false);
        return nuevo;
    }

    /**
     * <p>Fija la fecha mostrada, sin notificar a los listeners.</p>
     *
     * @param fecha fecha, o <code>null</code>
     */
    public void setSelection(Date fecha) {
        seleccion = fecha;
        mostrarSeleccion();
    }

    public Date getSelection() {
        return seleccion;
    }

    /**
     * <p>Registra un listener que es notificado cuando el usuario cambia la fecha.</p>
     *
     * @param listener listener
     */
    public void addSelectionListener(SelectionListener listener) {
        addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
    }

    @Override
    public void setEnabled(boolean habilitado) {
        super.setEnabled(habilitado);
        texto.setEnabled(habilitado);
        if (boton != null) {
            boton.setEnabled(habilitado);
        }
    }

    private void mostrarSeleccion() {
        actualizandoTexto = true;
        texto.setText(seleccion == null ? "" : formato.format(seleccion));
        actualizandoTexto = false;
    }

    /** La fecha escrita por el usuario, si es completa y válida, pasa a ser la selección. */
    private void textoModificado() {
        if (actualizandoTexto) {
            return;
        }
        String valor = texto.getText().trim();
        if (valor.isEmpty()) {
            seleccionar(null);
            return;
        }
        ParsePosition posicion = new ParsePosition(0);
        Date fecha = formato.parse(valor, posicion);
        if (fecha != null && posicion.getIndex() == valor.length()) {
            seleccionar(fecha);
        }
    }

    private void seleccionar(Date fecha) {
        seleccion = fecha;
        Event evento = new Event();
        evento.data = fecha;
        notifyListeners(SWT.Selection, evento);
    }

    /**
     * Despliega un calendario bajo el campo (o lo cierra si ya está desplegado): un clic en un día del mes mostrado
     * lo elige y cierra el calendario; cambiar de mes no lo cierra; Escape o un clic fuera del calendario lo cierran.
     */
    private void desplegarCalendario() {
        if (emergente != null && !emergente.isDisposed()) {
            emergente.close();
            return;
        }
        Shell emergente = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
        this.emergente = emergente;
        emergente.setLayout(new FillLayout());
        DateTime calendario = new DateTime(emergente, SWT.CALENDAR);
        Calendar cal = Calendar.getInstance();
        if (seleccion != null) {
            cal.setTime(seleccion);
        }
        calendario.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        int[] mesMostrado = {calendario.getYear() * 12 + calendario.getMonth()};
        calendario.addListener(SWT.Selection, e -> {
            Calendar elegido = Calendar.getInstance();
            elegido.clear();
            elegido.set(calendario.getYear(), calendario.getMonth(), calendario.getDay());
            setSelection(elegido.getTime());
            seleccionar(elegido.getTime());
            int mes = calendario.getYear() * 12 + calendario.getMonth();
            if (mes == mesMostrado[0]) {
                emergente.close();
            }
            mesMostrado[0] = mes;
        });
        // El calendario se muestra sin tomar el teclado, que sigue en el campo: Escape y los clics fuera del
        // calendario (salvo en el botón, que lo cierra) se atienden en el Display.
        Listener cerrar = e -> {
            if (e.type == SWT.Traverse && e.detail == SWT.TRAVERSE_ESCAPE) {
                e.detail = SWT.TRAVERSE_NONE;
                e.doit = false;
                emergente.close();
            } else if (e.type == SWT.MouseDown && e.widget != boton
                    && !(e.widget instanceof Control && ((Control) e.widget).getShell() == emergente)) {
                emergente.close();
            }
        };
        getDisplay().addFilter(SWT.Traverse, cerrar);
        getDisplay().addFilter(SWT.MouseDown, cerrar);
        emergente.addListener(SWT.Dispose, e -> {
            getDisplay().removeFilter(SWT.Traverse, cerrar);
            getDisplay().removeFilter(SWT.MouseDown, cerrar);
        });
        emergente.pack();
        Point origen = toDisplay(0, getSize().y);
        emergente.setLocation(origen);
        emergente.setVisible(true);
    }
}
