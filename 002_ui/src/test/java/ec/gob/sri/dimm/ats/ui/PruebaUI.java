package ec.gob.sri.dimm.ats.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gov.sri.dimm.principal.DimmPrincipal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * <p>Ayudas para las pruebas de pantallas: Display y Realm por defecto, el anexo de partida, la ventana principal
 * con su menú y sus editores, ventanas modales manejadas desde la cola de eventos, búsqueda de controles por la
 * etiqueta que los precede y acciones de usuario (escribir, seleccionar en un combo, pulsar un botón).</p>
 */
public final class PruebaUI {

    /** Acción de prueba que puede lanzar excepciones. */
    public interface Accion {
        void ejecutar() throws Exception;
    }

    static {
        // A temporary home is used only when none is given, so runs without the property still
        // have a directory.
        if (System.getProperty("dimm.home") == null) {
            try {
                System.setProperty("dimm.home", Files.createTempDirectory("dimm-prueba").toString());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every run, unlike dimm.home, overriding any value given on the command line.
        System.setProperty("osgi.os", "linux");
    }

    private static Display display;

    /** Selector de archivos de GTK al que ya se le dio el archivo (0 si ninguno). */
    private static long selectorAtendido;

    /** Llamadas en que el selector atendido aún no tenía el archivo. */
    private static int esperas;

    private PruebaUI() {
    }

    /**
     * <p>Display único de las pruebas (se crea la primera vez).</p>
     */
    public static Display display() {
        // Recreated if an earlier test disposed it, so later tests keep working.
        if (display == null || display.isDisposed()) {
            display = Display.getDefault();
        }
        return display;
    }

    /**
     * <p>Ejecuta la acción con el Realm de data binding por defecto del Display.</p>
     */
    public static void enRealm(Accion accion) throws Exception {
        // Realm.runWithDefault takes a Runnable that cannot throw checked exceptions, so the
        // failure is kept in this array and rethrown afterwards.
        Exception[] error = new Exception[1];
        Realm.runWithDefault(DisplayRealm.getRealm(display()), () -> {
            try {
                accion.ejecutar();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    /**
     * <p>Shell de trabajo con tamaño fijo (bajo Xvfb no hay gestor de ventanas).</p>
     */
    public static Shell shell() {
        Shell shell = new Shell(display());
        shell.setBounds(0, 0, 900, 700);
        return shell;
    }

    /**
     * <p>Anexo del periodo y tipo dados, del informante 1790011674001, como lo crea el asistente de nuevo anexo.</p>
     */
    public static Iva anexo(String anio, String mes, TipoDeclaracion tipo) {
        Iva iva = new Iva();
        iva.setIdentificacion("1790011674001");
        iva.setRazonSocial("EMPRESA DE PRUEBA S.A.");
        DatosDeclaracion datos = new DatosDeclaracion();
        datos.setAnio(anio);
        datos.setMes(mes);
        datos.setTipoDeclaracion(tipo);
        iva.setDatosDeclaracion(datos);
        iva.inicializar();
        return iva;
    }

    /**
     * <p>Abre la ventana principal de DIMM (menú y carpeta de editores) con tamaño fijo.</p>
     */
    public static Shell ventanaPrincipal() {
        Shell principal = DimmPrincipal.crearVentana(display());
        principal.setBounds(0, 0, 1280, 1000);
        principal.open();
        return principal;
    }

    /**
     * <p>La entrada del menú, o de sus submenús, cuyo texto empieza con el indicado.</p>
     */
    public static MenuItem entrada(Menu menu, String texto) {
        for (MenuItem item : menu.getItems()) {
            if (coincide(item.getText(), texto)) {
                return item;
            }
            // Depth-first: each item is checked before its submenu, and the first match at any
            // depth wins.
            MenuItem encontrada = item.getMenu() == null ? null : entrada(item.getMenu(), texto);
            if (encontrada != null) {
                return encontrada;
            }
        }
        return null;
    }

    /**
     * <p>Pulsa la entrada del menú de la ventana principal cuyo texto empieza con el indicado.</p>
     */
    public static void menu(Shell principal, String texto) {
        MenuItem entrada = entrada(principal.getMenuBar(), texto);
        assertNotNull("No hay la entrada de menú " + texto, entrada);
        // The listeners are notified directly with an empty Event, so the menu never has to be
        // shown.
        entrada.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * <p>El editor del tipo dado abierto en una pestaña de la ventana principal, o null.</p>
     */
    public static <T extends IEditorPart> T editor(Shell principal, Class<T> tipo) {
        // The first child of the main window is expected to be the editor tab folder. Each tab
        // holds its editor as data.
        for (CTabItem pestana : ((CTabFolder) principal.getChildren()[0]).getItems()) {
            if (tipo.isInstance(pestana.getData())) {
                return tipo.cast(pestana.getData());
            }
        }
        return null;
    }

    /**
     * <p>La ventana visible que no tiene otra visible encima (la principal si no hay ninguna).</p>
     */
    public static Shell arriba(Shell principal) {
        Shell actual = principal;
        // Repeatedly descends into the first visible child until a window has no visible children.
        for (boolean bajar = true; bajar;) {
            bajar = false;
            for (Shell hija : actual.getShells()) {
                if (hija.isVisible()) {
                    actual = hija;
                    bajar = true;
                    break;
                }
            }
        }
        return actual;
    }

    /**
     * <p>Los textos de las etiquetas y campos de un diálogo de mensajes, uno por línea.</p>
     */
    public static String textos(Shell dialogo) {
        StringBuilder textos = new StringBuilder();
        for (Label etiqueta : controles(dialogo, Label.class)) {
            textos.append(etiqueta.getText()).append('\n');
        }
        for (Text texto : controles(dialogo, Text.class)) {
            textos.append(texto.getText()).append('\n');
        }
        return textos.toString();
    }

    /** <p>El contenido de la página actual del asistente.</p> */
    public static Composite pagina(WizardDialog asistente) {
        return (Composite) asistente.getCurrentPage().getControl();
    }

    /**
     * <p>Sitio de parte (IWorkbenchPartSite) mínimo que responde su Shell, como lo da el editor a sus diálogos.</p>
     */
    public static IWorkbenchPartSite sitio(Shell shell) {
        // Any method not listed returns null. For a method with a primitive return type, the proxy
        // then throws NullPointerException.
        return (IWorkbenchPartSite) Proxy.newProxyInstance(PruebaUI.class.getClassLoader(),
                new Class<?>[] { IWorkbenchPartSite.class }, (proxy, metodo, args) -> {
                    switch (metodo.getName()) {
                        case "getShell":
                            return shell;
                        case "getId":
                            return "prueba";
                        // Identity-based hashCode and equals keep the proxy consistent when it is
                        // used as a map key or compared.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "SitioPrueba";
                        default:
                            return null;
                    }
                });
    }

    /**
     * <p>Abre una ventana modal (asistente o diálogo) y ejecuta la acción sobre ella desde la cola de eventos.
     * La acción debe cerrarla (Finalizar, OK, Cancelar); si no lo hace, o falla, la ventana se cierra y la
     * prueba falla.</p>
     *
     * @return el código de retorno de open()
     */
    public static int abrir(Window ventana, Accion accion) throws Exception {
        Throwable[] error = new Throwable[1];
        // open() blocks in the modal loop. The action is therefore queued first and runs from that
        // loop once the window is up, after pending events are processed.
        display().asyncExec(() -> {
            try {
                procesar();
                accion.ejecutar();
                procesar();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                // A window left open is closed so that open() returns and the test cannot hang.
                // Any earlier error is kept instead of the "still open" one.
                Shell s = ventana.getShell();
                if (s != null && !s.isDisposed()) {
                    if (error[0] == null) {
                        error[0] = new AssertionError("La ventana sigue abierta: " + s.getText());
                    }
                    ventana.close();
                }
            }
        });
        int codigo = ventana.open();
        if (error[0] instanceof Exception) {
            throw (Exception) error[0];
        }
        if (error[0] instanceof Error) {
            throw (Error) error[0];
        }
        return codigo;
    }

    /**
     * <p>Atiende los eventos pendientes.</p>
     */
    public static void procesar() {
        // Returns as soon as the queue is empty. It never sleeps waiting for new events.
        while (display().readAndDispatch()) {
            // atender la cola
        }
    }

    /**
     * <p>Todos los controles del tipo dado bajo la raíz, en orden de creación.</p>
     */
    public static <T extends Control> List<T> controles(Composite raiz, Class<T> tipo) {
        List<T> lista = new ArrayList<>();
        recorrer(raiz, tipo, lista);
        return lista;
    }

    private static <T extends Control> void recorrer(Control control, Class<T> tipo, List<T> lista) {
        if (tipo.isInstance(control)) {
            lista.add(tipo.cast(control));
        }
        if (control instanceof Composite) {
            for (Control hijo : ((Composite) control).getChildren()) {
                recorrer(hijo, tipo, lista);
            }
        }
    }

    /**
     * <p>El n-ésimo (desde 1) control del tipo dado que sigue, en el mismo contenedor, a la etiqueta cuyo
     * texto empieza con el indicado.</p>
     */
    public static <T extends Control> T despues(Composite raiz, String etiqueta, Class<T> tipo, int n) {
        // Labels are matched by prefix. If a matching label has no such control after it, the
        // search continues with the next matching label.
        for (Label label : controles(raiz, Label.class)) {
            if (coincide(label.getText(), etiqueta)) {
                Control[] hermanos = label.getParent().getChildren();
                int cuenta = 0;
                boolean visto = false;
                for (Control hermano : hermanos) {
                    if (hermano == label) {
                        visto = true;
                    } else if (visto && tipo.isInstance(hermano) && ++cuenta == n) {
                        return tipo.cast(hermano);
                    }
                }
            }
        }
        // fail() throws. The return is never reached and exists only to satisfy the compiler.
        fail("No se encontró " + tipo.getSimpleName() + " después de la etiqueta '" + etiqueta + "'");
        return null;
    }

    /** <p>El campo de texto que sigue a la etiqueta.</p> */
    public static Text texto(Composite raiz, String etiqueta) {
        return despues(raiz, etiqueta, Text.class, 1);
    }

    /** <p>El combo que sigue a la etiqueta.</p> */
    public static Combo combo(Composite raiz, String etiqueta) {
        return despues(raiz, etiqueta, Combo.class, 1);
    }

    /**
     * <p>El botón cuyo texto (sin '&amp;') empieza con el indicado.</p>
     */
    public static Button boton(Composite raiz, String texto) {
        for (Button b : controles(raiz, Button.class)) {
            if (coincide(b.getText(), texto)) {
                return b;
            }
        }
        fail("No se encontró el botón '" + texto + "'");
        return null;
    }

    /**
     * <p>Escribe un valor en un campo de texto como el usuario (dispara Modify).</p>
     */
    public static void escribir(Text campo, String valor) {
        assertTrue("El campo no está habilitado", campo.isEnabled());
        campo.setText(valor);
        procesar();
    }

    /**
     * <p>Elige en un combo el elemento cuyo texto empieza con el indicado (dispara la selección).</p>
     */
    public static void elegir(Combo combo, String inicio) {
        String[] items = combo.getItems();
        for (int i = 0; i < items.length; i++) {
            if (coincide(items[i], inicio)) {
                combo.select(i);
                // Combo.select does not send Selection, so the listeners are notified by hand.
                combo.notifyListeners(SWT.Selection, new Event());
                procesar();
                return;
            }
        }
        fail("El combo no tiene '" + inicio + "': " + String.join(" | ", items));
    }

    /**
     * <p>Elige una fecha en el selector de fecha que sigue a la etiqueta (dispara la selección).</p>
     */
    public static void elegirFecha(Composite raiz, String etiqueta, Date fecha) {
        CDateTime campo = despues(raiz, etiqueta, CDateTime.class, 1);
        campo.setSelection(fecha);
        // As with the combo, the listeners are notified by hand after the selection is set.
        campo.notifyListeners(SWT.Selection, new Event());
        procesar();
    }

    /**
     * <p>Pulsa un botón habilitado (los de radio y chequeo quedan marcados).</p>
     */
    public static void pulsar(Button boton) {
        assertNotNull(boton);
        assertTrue("El botón '" + boton.getText() + "' no está habilitado", boton.isEnabled());
        if ((boton.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0) {
            // Radio buttons always end up selected. Check boxes toggle.
            boton.setSelection((boton.getStyle() & SWT.RADIO) != 0 || !boton.getSelection());
        }
        boton.notifyListeners(SWT.Selection, new Event());
        procesar();
    }

    /**
     * <p>Pulsa el botón de la ventana cuyo texto empieza con el indicado ("Next", "Finish", "OK", "Cancel").</p>
     */
    public static void pulsar(Window ventana, String texto) {
        pulsar(boton(ventana.getShell(), texto));
    }

    /**
     * <p>Responde el selector de archivos de GTK (GtkFileChooserDialog), que es nativo: se llama desde un temporizador
     * mientras puede estar abierto. La primera vez se le da el archivo: si existe, para abrirlo; si no, para guardarlo,
     * su carpeta y, salvo que se quede el nombre que propone el programa, su nombre. Cuando lo tiene elegido (su
     * carpeta se carga en segundo plano) se acepta con su botón por omisión, como con Enter; si tras unas 20 llamadas
     * aún no lo tiene (GTK no tomó el archivo, o el selector nuevo quedó en la dirección de uno ya cerrado), se le vuelve
     * a dar.</p>
     *
     * @param archivo archivo a abrir o donde guardar
     * @param nombrePropuesto al guardar, si el nombre del archivo debe ser el que propone el programa
     * @return si hay un selector abierto
     */
    public static boolean responderSelectorArchivos(File archivo, boolean nombrePropuesto) {
        long selector = 0;
        // GTK allocates the list and it is freed with g_list_free. The windows in it are not
        // released.
        long lista = GTK.gtk_window_list_toplevels();
        for (long nodo = lista; nodo != 0; nodo = OS.g_list_next(nodo)) {
            long ventana = OS.g_list_data(nodo);
            // If several dialogs are visible, the last one in the list wins.
            if ("GtkFileChooserDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(ventana), false))
                    && GTK.gtk_widget_get_visible(ventana)) {
                selector = ventana;
            }
        }
        OS.g_list_free(lista);
        if (selector == 0) {
            return false;
        }
        // The counter only advances while the same dialog is still pending (short-circuit). A new
        // dialog, or more than 20 waits, gives the file again and restarts the count.
        if (selector != selectorAtendido || ++esperas > 20) {
            selectorAtendido = selector;
            esperas = 0;
            if (archivo.exists()) {
                // An existing file is selected by its URI. For a new file, the folder is set, and
                // the name too unless the program's proposed name is kept.
                GTK3.gtk_file_chooser_set_uri(selector,
                        Converter.javaStringToCString(archivo.toPath().toUri().toString()));
            } else {
                GTK3.gtk_file_chooser_set_current_folder_uri(selector,
                        Converter.javaStringToCString(archivo.getParentFile().toPath().toUri().toString()));
                if (!nombrePropuesto) {
                    GTK.gtk_file_chooser_set_current_name(selector, Converter.javaStringToCString(archivo.getName()));
                }
            }
        } else {
            long nombre = GTK3.gtk_file_chooser_get_filename(selector);
            // The true argument frees the string GTK returned. A null name means the folder is
            // still loading.
            if (nombre != 0 && archivo.getAbsolutePath().equals(Converter.cCharPtrToJavaString(nombre, true))) {
                // Cleared so that a later dialog at the same address is treated as new.
                selectorAtendido = 0;
                // Activating the default button is the same as pressing Enter.
                GTK3.gtk_window_activate_default(selector);
            }
        }
        return true;
    }

    private static boolean coincide(String real, String buscado) {
        // '&' marks mnemonics and is dropped, a null text counts as empty, and matching is by
        // prefix, so "Next" finds "Next >".
        String limpio = real == null ? "" : real.replace("&", "").trim();
        return limpio.startsWith(buscado);
    }
}
