/*
 * Stand-in for the DIMM host program (not available): the start of the program. It does the host's part only: the
 * main window "DIMM" with a menu built from the plug-in's registration (/plugin.xml, standard extension points
 * org.eclipse.ui.editors, org.eclipse.ui.newWizards, org.eclipse.ui.importWizards, org.eclipse.ui.commands and
 * org.eclipse.ui.handlers), the host's "Nuevo RUC" entry, the editors in tabs, and the workbench window, page and
 * editor site the plug-in code asks for, answered by java.lang.reflect.Proxy objects.
 */
package ec.gov.sri.dimm.principal;

import ec.gov.sri.dimm.principal.formas.ManejoRucs;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Programa principal de DIMM: ventana principal con el menu de los asistentes y comandos registrados por el plug-in
 * y una carpeta de pestanas donde se abren los editores.
 * </p>
 */
public final class DimmPrincipal {

    private static final String TITULO = "DIMM";
    private static final String REGISTRO_PLUGIN = "/plugin.xml";

    /**
     * Editores registrados: id del editor, clase.
     */
    private static final Map<String, String> editores = new HashMap<String, String>();

    /**
     * Ventana de trabajo de la ultima ventana principal creada.
     */
    private static IWorkbenchWindow ventana;

    private DimmPrincipal() {
    }

    /**
     * <p>
     * Inicia el programa: pantalla, Realm por omision de data binding, ventana principal y ciclo de eventos.
     * </p>
     */
    public static void main(String[] args) {
        System.setProperty("osgi.os", "linux");
        final Display display = new Display();
        Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
            Shell shell = crearVentana(display);
            shell.open();
            while (!shell.isDisposed()) {
                try {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                } catch (RuntimeException | LinkageError e) {
                    e.printStackTrace();
                    MessageDialog.openError(shell.isDisposed() ? null : shell, TITULO,
                            "Se ha producido un error inesperado: " + e);
                }
            }
        });
        display.dispose();
    }

    /**
     * <p>
     * Crea la ventana principal "DIMM" (menu leido de plugin.xml y carpeta de editores) sin abrirla ni correr el ciclo
     * de eventos.
     * </p>
     */
    public static Shell crearVentana(Display display) {
        prepararSistemaAyuda();
        final Shell shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(TITULO);
        shell.setLayout(new FillLayout());
        shell.setBounds(display.getPrimaryMonitor().getClientArea());

        final CTabFolder carpeta = new CTabFolder(shell, SWT.BORDER);
        carpeta.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
                event.doit = guardarAntesDeCerrar(shell, (IEditorPart) event.item.getData());
            }
        });
        shell.addListener(SWT.Close, event -> {
            for (CTabItem pestana : carpeta.getItems()) {
                if (!guardarAntesDeCerrar(shell, (IEditorPart) pestana.getData())) {
                    event.doit = false;
                    return;
                }
            }
        });

        final IWorkbenchPage[] pagina = new IWorkbenchPage[1];
        // The window answers only getShell and getActivePage; every other method gives null, false
        // or zero through crearProxy, unlike an Eclipse workbench window, which also returns its
        // workbench, services and part service.
        final IWorkbenchWindow ventanaTrabajo = crearProxy(IWorkbenchWindow.class, (proxy, metodo, args) -> {
            switch (metodo.getName()) {
            case "getShell":
                return shell;
            case "getActivePage":
                return pagina[0];
            default:
                return null;
            }
        });
        // The page handles only getWorkbenchWindow and openEditor; every other call, such as
        // getActiveEditor or getEditorReferences, gives null, false or zero here, while an Eclipse
        // page reports its open editors.
        pagina[0] = crearProxy(IWorkbenchPage.class, (proxy, metodo, args) -> {
            switch (metodo.getName()) {
            case "getWorkbenchWindow":
                return ventanaTrabajo;
            case "openEditor":
                return abrirEditor(carpeta, ventanaTrabajo, (IEditorInput) args[0], (String) args[1]);
            default:
                return null;
            }
        });
        ventana = ventanaTrabajo;

        crearMenu(shell, carpeta, ventanaTrabajo);
        return shell;
    }

    /**
     * <p>
     * Ventana de trabajo de la ventana principal: su pagina activa abre los editores en pestanas.
     * </p>
     */
    public static IWorkbenchWindow obtenerVentana() {
        return ventana;
    }

    /**
     * <p>
     * Lee plugin.xml y arma el menu: Archivo (Nuevo RUC, asistentes nuevos y de importacion, Guardar) y un menu por
     * categoria de comandos.
     * </p>
     */
    private static void crearMenu(final Shell shell, final CTabFolder carpeta, final IWorkbenchWindow ventanaTrabajo) {
        Document registro = leerRegistro();
        Map<String, String> manejadores = new HashMap<String, String>();
        Map<String, String> categorias = new HashMap<String, String>();
        List<Element> asistentes = new ArrayList<Element>();
        List<Element> comandos = new ArrayList<Element>();
        editores.clear();

        NodeList extensiones = registro.getElementsByTagName("extension");
        for (int i = 0; i < extensiones.getLength(); i++) {
            Element extension = (Element) extensiones.item(i);
            String punto = extension.getAttribute("point");
            for (Element elemento : hijos(extension)) {
                String nombre = elemento.getTagName();
                if ("org.eclipse.ui.editors".equals(punto) && "editor".equals(nombre)) {
                    editores.put(elemento.getAttribute("id"), elemento.getAttribute("class"));
                } else if (("org.eclipse.ui.newWizards".equals(punto) || "org.eclipse.ui.importWizards".equals(punto))
                        && "wizard".equals(nombre)) {
                    asistentes.add(elemento);
                } else if ("org.eclipse.ui.commands".equals(punto) && "category".equals(nombre)) {
                    categorias.put(elemento.getAttribute("id"), elemento.getAttribute("name"));
                } else if ("org.eclipse.ui.commands".equals(punto) && "command".equals(nombre)) {
                    comandos.add(elemento);
                } else if ("org.eclipse.ui.handlers".equals(punto) && "handler".equals(nombre)) {
                    manejadores.put(elemento.getAttribute("commandId"), elemento.getAttribute("class"));
                }
            }
        }

        Menu barra = new Menu(shell, SWT.BAR);
        shell.setMenuBar(barra);
        Menu archivo = crearSubmenu(barra, "&Archivo");
        crearEntrada(archivo, "Nuevo RUC", () -> new ManejoRucs(shell, null).open());
        new MenuItem(archivo, SWT.SEPARATOR);
        for (Element asistente : asistentes) {
            final String clase = asistente.getAttribute("class");
            crearEntrada(archivo, asistente.getAttribute("name"), () -> abrirAsistente(shell, clase));
        }
        new MenuItem(archivo, SWT.SEPARATOR);
        MenuItem guardar = crearEntrada(archivo, "Guardar\tCtrl+S", () -> {
            CTabItem pestana = carpeta.getSelection();
            if (pestana != null && ((IEditorPart) pestana.getData()).isDirty()) {
                ((IEditorPart) pestana.getData()).doSave(new NullProgressMonitor());
            }
        });
        guardar.setAccelerator(SWT.MOD1 + 'S');

        Map<String, Menu> menusComandos = new LinkedHashMap<String, Menu>();
        for (Element comando : comandos) {
            final String clase = manejadores.get(comando.getAttribute("id"));
            if (clase == null) {
                continue;
            }
            // An Eclipse workbench puts commands in menus only through org.eclipse.ui.menus
            // contributions, while this stub adds every command that has a handler, grouped by
            // category name, with commands of an unknown category under "Herramientas".
            String categoria = categorias.getOrDefault(comando.getAttribute("categoryId"), "Herramientas");
            Menu menu = menusComandos.computeIfAbsent(categoria, c -> crearSubmenu(barra, c));
            crearEntrada(menu, comando.getAttribute("name"), () -> ejecutarComando(shell, ventanaTrabajo, clase));
        }
    }

    private static Document leerRegistro() {
        try (InputStream entrada = DimmPrincipal.class.getResourceAsStream(REGISTRO_PLUGIN)) {
            if (entrada == null) {
                throw new IllegalStateException("No se encuentra " + REGISTRO_PLUGIN + " en el classpath");
            }
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(entrada);
        } catch (Exception e) {
            throw new IllegalStateException("No se puede leer " + REGISTRO_PLUGIN, e);
        }
    }

    private static List<Element> hijos(Element padre) {
        List<Element> elementos = new ArrayList<Element>();
        for (Node nodo = padre.getFirstChild(); nodo != null; nodo = nodo.getNextSibling()) {
            if (nodo instanceof Element) {
                elementos.add((Element) nodo);
            }
        }
        return elementos;
    }

    private static Menu crearSubmenu(Menu barra, String texto) {
        MenuItem item = new MenuItem(barra, SWT.CASCADE);
        item.setText(texto);
        Menu menu = new Menu(item);
        item.setMenu(menu);
        return menu;
    }

    private static MenuItem crearEntrada(Menu menu, String texto, Runnable accion) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(texto);
        item.addListener(SWT.Selection, event -> accion.run());
        return item;
    }

    /**
     * <p>
     * Abre un asistente registrado en un WizardDialog.
     * </p>
     */
    private static void abrirAsistente(Shell shell, String clase) {
        WizardDialog dialogo = null;
        try {
            // The wizard gets an empty selection, while Eclipse passes the current workbench
            // selection to init.
            IWizard asistente = (IWizard) cargarClase(clase).getDeclaredConstructor().newInstance();
            if (asistente instanceof IWorkbenchWizard) {
                ((IWorkbenchWizard) asistente).init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
            }
            dialogo = new WizardDialog(shell, asistente);
            dialogo.open();
        } catch (ReflectiveOperationException | LinkageError e) {
            opcionNoDisponible(shell, clase, e);
        } finally {
            if (dialogo != null && dialogo.getShell() != null && !dialogo.getShell().isDisposed()) {
                dialogo.close();
            }
        }
    }

    /**
     * <p>
     * Ejecuta el manejador de un comando con la ventana de trabajo y la ventana principal en el contexto.
     * </p>
     */
    private static void ejecutarComando(Shell shell, IWorkbenchWindow ventanaTrabajo, String clase) {
        try {
            IHandler manejador = (IHandler) cargarClase(clase).getDeclaredConstructor().newInstance();
            // The context holds only the active window and shell, unlike Eclipse, whose handler
            // service also supplies the selection, active part and other sources.
            EvaluationContext contexto = new EvaluationContext(null, new Object());
            contexto.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, ventanaTrabajo);
            contexto.addVariable(ISources.ACTIVE_SHELL_NAME, shell);
            // The event carries no Command object and no parameters, unlike an execution through
            // Eclipse's handler service, so a handler that reads the command gets null.
            manejador.execute(new ExecutionEvent(null, Collections.emptyMap(), null, contexto));
        } catch (ReflectiveOperationException | LinkageError e) {
            opcionNoDisponible(shell, clase, e);
        } catch (ExecutionException e) {
            e.printStackTrace();
            MessageDialog.openError(shell, TITULO, "Se ha producido un error al ejecutar el comando: " + e.getMessage());
        }
    }

    private static Class<?> cargarClase(String clase) throws ClassNotFoundException {
        return Class.forName(clase, true, DimmPrincipal.class.getClassLoader());
    }

    private static void opcionNoDisponible(Shell shell, String clase, Throwable causa) {
        causa.printStackTrace();
        MessageDialog.openError(shell, TITULO,
                String.format("Esta opción no está disponible: no se ha podido cargar %s.%n%n%s", clase, causa));
    }

    /**
     * <p>
     * Abre el editor registrado con el id en una pestana nueva de la ventana principal, o activa la pestana del
     * editor ya abierto con la misma entrada.
     * </p>
     */
    private static IEditorPart abrirEditor(CTabFolder carpeta, final IWorkbenchWindow ventanaTrabajo,
            IEditorInput entrada, final String id) throws PartInitException {
        for (CTabItem abierta : carpeta.getItems()) {
            IEditorPart editorAbierto = (IEditorPart) abierta.getData();
            if (id.equals(editorAbierto.getSite().getId()) && entrada.equals(editorAbierto.getEditorInput())) {
                carpeta.setSelection(abierta);
                return editorAbierto;
            }
        }
        String clase = editores.get(id);
        if (clase == null) {
            throw new PartInitException("No hay un editor registrado con el id " + id);
        }
        final IEditorPart editor;
        try {
            editor = (IEditorPart) cargarClase(clase).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new PartInitException("No se ha podido crear el editor " + clase, e);
        }
        // The site answers only getShell, getPage, getWorkbenchWindow and getId; getActionBars,
        // getSelectionProvider and other site methods give null here, unlike an Eclipse editor
        // site.
        IEditorSite sitio = crearProxy(IEditorSite.class, (proxy, metodo, args) -> {
            switch (metodo.getName()) {
            case "getShell":
                return ventanaTrabajo.getShell();
            case "getPage":
                return ventanaTrabajo.getActivePage();
            case "getWorkbenchWindow":
                return ventanaTrabajo;
            case "getId":
                return id;
            default:
                return null;
            }
        });
        Composite contenedor = new Composite(carpeta, SWT.NONE);
        contenedor.setLayout(new FillLayout());
        try {
            editor.init(sitio, entrada);
            editor.createPartControl(contenedor);
        } catch (RuntimeException | LinkageError e) {
            contenedor.dispose();
            throw new PartInitException("No se ha podido abrir el editor " + clase, e);
        }
        final CTabItem pestana = new CTabItem(carpeta, SWT.CLOSE);
        pestana.setData(editor);
        pestana.setControl(contenedor);
        pestana.setText(tituloEditor(editor));
        editor.addPropertyListener((fuente, propiedad) -> {
            if (!pestana.isDisposed()) {
                pestana.setText(tituloEditor(editor));
            }
        });
        pestana.addListener(SWT.Dispose, event -> editor.dispose());
        carpeta.setSelection(pestana);
        return editor;
    }

    private static String nombreEditor(IEditorPart editor) {
        String nombre = editor.getTitle();
        return nombre == null || nombre.isEmpty() ? editor.getEditorInput().getName() : nombre;
    }

    private static String tituloEditor(IEditorPart editor) {
        return (editor.isDirty() ? "*" : "") + nombreEditor(editor);
    }

    /**
     * <p>
     * Si el editor tiene cambios pregunta si se guardan; devuelve false si el usuario cancela el cierre.
     * </p>
     */
    private static boolean guardarAntesDeCerrar(Shell shell, IEditorPart editor) {
        if (!editor.isDirty() || !editor.isSaveOnCloseNeeded()) {
            return true;
        }
        MessageDialog pregunta = new MessageDialog(shell, TITULO, null,
                String.format("'%s' ha sido modificado. ¿Desea guardar los cambios?", nombreEditor(editor)),
                MessageDialog.QUESTION, 0, "Sí", "No", "Cancelar");
        int respuesta = pregunta.open();
        if (respuesta == 0) {
            editor.doSave(new NullProgressMonitor());
        }
        return respuesta == 0 || respuesta == 1;
    }

    /**
     * <p>
     * Sin workbench de Eclipse, PlatformUI.getWorkbench() falla; el plug-in solo le pide el sistema de ayuda, que no
     * usa el estado del workbench: basta una instancia sin inicializar.
     * </p>
     */
    private static void prepararSistemaAyuda() {
        // Without a created workbench, Eclipse's PlatformUI.getWorkbench() throws
        // IllegalStateException; here it returns an instance built without running any
        // constructor, so its fields keep default values and only calls that do not read them can
        // work.
        if (Workbench.getInstance() != null) {
            return;
        }
        try {
            Field campoUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            campoUnsafe.setAccessible(true);
            Object unsafe = campoUnsafe.get(null);
            Object workbench = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
                    Workbench.class);
            Field instancia = Workbench.class.getDeclaredField("instance");
            instancia.setAccessible(true);
            instancia.set(null, workbench);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No se puede preparar el sistema de ayuda", e);
        }
    }

    /**
     * <p>
     * Proxy de una interfaz del workbench que contesta lo que devuelve el manejador y, para lo demas, null, false o
     * cero.
     * </p>
     */
    private static <T> T crearProxy(final Class<T> interfaz, final InvocationHandler respuestas) {
        return interfaz.cast(Proxy.newProxyInstance(DimmPrincipal.class.getClassLoader(), new Class<?>[] { interfaz },
                (proxy, metodo, args) -> {
                    switch (metodo.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return interfaz.getSimpleName() + " de " + TITULO;
                    default:
                        Object respuesta = respuestas.invoke(proxy, metodo, args);
                        // A primitive return type with a null answer gets that type's default
                        // value, read from a new one-element array: false for boolean and zero for
                        // numbers, so the proxy can give a value where null cannot be unboxed.
                        if (respuesta == null && metodo.getReturnType().isPrimitive()
                                && metodo.getReturnType() != void.class) {
                            return Array.get(Array.newInstance(metodo.getReturnType(), 1), 0);
                        }
                        return respuesta;
                    }
                }));
    }
}
