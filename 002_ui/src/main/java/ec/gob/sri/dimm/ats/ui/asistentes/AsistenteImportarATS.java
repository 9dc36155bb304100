/*
 * Imports an ATS annex file into the editor through a three-page wizard. The first page records
 * the declaration type in modeloDatos, the second chooses the source format, and the third chooses
 * the file. getArchivoXML returns the file unchanged if it is already in the current format. An
 * older format is first checked against its own schema and then passed through a chain of XSL
 * transforms into a temporary file in the current format. validarAnexo checks that result and
 * shows schema messages or information errors. obtenerModelo builds the Iva model from the parsed
 * document on a background thread, and obtenerInputEditor wraps the model for the editor and warns
 * about repeated trust entries.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteImportacion;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoMensajes;
import ec.gob.sri.dimm.api.ui.editores.InputEditorModeloBase;
import ec.gob.sri.dimm.ats.modelo.excepciones.ExcepcionContribuyenteNoEncontrado;
import ec.gob.sri.dimm.ats.modelo.impl.AdministradorModeloATS;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ImportarAnexoPaginaBusqueda;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ImportarAnexoSeleccionPeriodo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.NuevoAnexoSeleccionTipo;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.editores.EditorErroresInformacionATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorErroresInformacionATS;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionConvertirXSLT;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexo;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexoAntiguo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

/**
 * <p>
 * Clase que define el asistente para importar un nuevo anexo transaccional ATS
 * </p>
 */
public class AsistenteImportarATS extends AsistenteImportacion<Iva> {

  public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.AsistenteImportarATS";

  /**
   * Set inside the background runnable of obtenerModelo and read once the container run returns;
   * it is a field because the anonymous runnable cannot assign a local variable of the enclosing
   * method.
   */
  private Iva modeloIva;
  /**
   * Replaced on every call to obtenerInputEditor; it holds only the last input built.
   */
  private InputEditorATS datosInput;

  /**
   * Shared with the type-selection page, which fills in the informant data; obtenerModelo later
   * reads the declaration type from it, so addPages must have run first.
   */
  InformacionNuevoAnexo modeloDatos;

  private NuevoAnexoSeleccionTipo paginaTipo;

  private ImportarAnexoPaginaBusqueda paginaBusqueda;

  private ImportarAnexoSeleccionPeriodo paginaSeleccion;

  /**
   * The progress monitor is needed because every conversion, validation and import step below runs
   * through getContainer().run.
   */
  public AsistenteImportarATS() {
    super("Anexo Transaccional", EditorATS.ID);
    setNeedsProgressMonitor(true);
  }

  @Override
  public void addPages() {
    // A new data object is created each time the pages are built, so nothing from an earlier
    // wizard run carries over.
    modeloDatos = new InformacionNuevoAnexo();
    this.paginaTipo = new NuevoAnexoSeleccionTipo();
    this.paginaTipo.setModeloDatos(modeloDatos);
    this.paginaSeleccion = new ImportarAnexoSeleccionPeriodo(true);
    this.paginaBusqueda = new ImportarAnexoPaginaBusqueda(true);
    // Both later pages start incomplete, so the wizard cannot move past them until each page marks
    // itself complete.
    this.paginaSeleccion.setPageComplete(false);
    this.paginaBusqueda.setPageComplete(false);
    // The order of the addPage calls sets the page order: type, then format, then file.
    this.addPage(paginaTipo);
    this.addPage(paginaSeleccion);
    this.addPage(paginaBusqueda);
  }

  @Override
  protected File getArchivoXML() {
    // The temporary path is used only as the conversion target; the current-format branch never
    // writes to it.
    String rutaTemporalXML = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
    File resultFile = new File(rutaTemporalXML);
    
    OperacionConvertirXSLT conversion = null;
    // Starts as true and is passed into validarEsquema, which returns it unchanged unless the
    // check fails or shows messages.
    boolean validacionEsquemaExitosa = true;
    File archivoXML = paginaBusqueda.getArchivoXML();
    // Los formatos anteriores se validan con su esquema y se convierten al formato vigente
    switch (paginaSeleccion.getTipo()) {
      // Spreadsheet-derived XML gets no schema check; it is converted in a single operation by two
      // stylesheets applied in list order.
      case EXCEL:
        
        List<String> xslFilters = new ArrayList<String>();
        
        xslFilters.add(ConstantesXSLConversion.EXCEL_XSL);
        xslFilters.add(ConstantesXSLConversion.EXCEL_XSL_FIX);
        
        conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters);
        
        try {
          // The first argument forks the work to a background thread and the second makes it
          // non-cancelable; exceptions thrown by the operation arrive wrapped in
          // InvocationTargetException and are mapped to a message by verificarErrores.
          getContainer().run(true, false, conversion);
        } catch (InvocationTargetException e1) {
          PluginLogger.logError("Error importando anexo.", "ec.gob.sri.dimm.ats.ui", e1);
          Throwable cause = e1.getCause();
          verificarErrores(cause);
          
          return null;
        } catch (InterruptedException e1) {
          PluginLogger.logError("Se ha interrumpido el proceso de importaci\u00f3n", "ec.gob.sri.dimm.ats.ui", e1);
          mostrarError("Se ha interrumpido el proceso de importaci\u00f3n. Consulte el archivo de errores");
          return null;
        }
        return resultFile;
      case ARCHIVO_ACTUAL_DESDE_JUN_2020:
        // A file already in the current format is returned as is, with no schema check here and no
        // copy to the temporary file.
        return archivoXML;
      // Each older format is checked against the schema of its own period before any transform
      // runs; if that check fails, the case breaks and the method returns null.
      case ARCHIVO_VIGENTE_DESDE_MAY_2016_A_MAY_2020:
        validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa,
                ConstantesXSLConversion.XSD_MAY_2016_MAY_2020);
        if (validacionEsquemaExitosa) {
          List<String> xslFilters2 = new ArrayList<>();
          // This format is one step behind the current one, so a single transform is enough.
          xslFilters2.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
          conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters2);
          try {
            getContainer().run(true, false, conversion);
          } catch (InvocationTargetException e1) {
            PluginLogger.logError("Error validando anexo externo...", "ec.gob.sri.dimm.ats.ui", e1);
            Throwable cause = e1.getCause();
            verificarErrores(cause);
            return null;
          } catch (InterruptedException e1) {
            PluginLogger.logError("Se ha interrumpido el proceso de conversi\u00f3n", "ec.gob.sri.dimm.ats.ui", e1);
            mostrarError("Se ha interrumpido el proceso de conversi\u00f3n. Consulte el archivo de errores...");
            return null;
          }
          return resultFile;
        }
        break;
      case ARCHIVO_VIGENTE_DESDE_MAR_2015_A_ABR_2016:
        validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa,
                ConstantesXSLConversion.XSD_MARZO_2015_ABR_2016);
        if (validacionEsquemaExitosa) {
          List<String> xslFilters1 = new ArrayList<>();
          // The transforms run from oldest to newest, each producing the next period's format, so
          // the list must stay in chronological order; for example, this branch takes a file
          // through the May 2016 format and then the June 2020 format.
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
          conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters1);
          try {
            getContainer().run(true, false, conversion);
          } catch (InvocationTargetException e1) {
            PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e1);
            Throwable cause = e1.getCause();
            verificarErrores(cause);
            return null;
          } catch (InterruptedException e1) {
            PluginLogger.logError("Se ha interrumpido el proceso de conversi\u00f3n", "ec.gob.sri.dimm.ats.ui", e1);
            mostrarError("Se ha interrumpido el proceso de conversi\u00f3n. Consulte el archivo de errores");
            return null;
          }
          return resultFile;
        }
        break;
      case ARCHIVO_VIGENTE_DESDE_ENE_2013_A_FEB_2015:
        validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa,
                ConstantesXSLConversion.XSD_ENE_2013_FEB_2015);
        if (validacionEsquemaExitosa) {
          // Three transforms, oldest first, bring this format up to the current one.
          List<String> xslFilters1 = new ArrayList<>();
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MARZO_2015_ABR_2016);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
          conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), resultFile, xslFilters1);
          try {
            getContainer().run(true, false, conversion);
          } catch (InvocationTargetException e1) {
            PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e1);
            Throwable cause = e1.getCause();
            verificarErrores(cause);
            return null;
          } catch (InterruptedException e1) {
            PluginLogger.logError("Se ha interrumpido el proceso de conversi\u00f3n", "ec.gob.sri.dimm.ats.ui", e1);
            mostrarError("Se ha interrumpido el proceso de conversi\u00f3n. Consulte el archivo de errores");
            return null;
          }
          return resultFile;
        }
        break;
      case ARCHIVO_VIGENTE_DESDE_ENE_2008_A_DIC_2012:
        validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa,
                ConstantesXSLConversion.XSD_2012);
        if (validacionEsquemaExitosa) {
          // Four transforms in sequence; this branch passes the cached archivoXML rather than
          // calling the page getter again.
          List<String> xslFilters1 = new ArrayList<>();
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_ENE_2013_A_FEB_2015);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MARZO_2015_ABR_2016);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
          conversion = new OperacionConvertirXSLT(archivoXML, resultFile, xslFilters1);
          try {
            getContainer().run(true, false, conversion);
          } catch (InvocationTargetException e1) {
            PluginLogger.logError("Error importando anexo.", "ec.gob.sri.dimm.ats.ui", e1);
            Throwable cause = e1.getCause();
            verificarErrores(cause);
            return null;
          } catch (InterruptedException e1) {
            PluginLogger.logError("Se ha interrumpido el proceso de conversi\u00f3n", "ec.gob.sri.dimm.ats.ui", e1);
            mostrarError("Se ha interrumpido el proceso de conversi\u00f3n. Consulte el archivo de errores");
            return null;
          }
          return resultFile;
        }
        break;
      case ARCHIVO_VIGENTE_HASTA_DIC_2007:
        validacionEsquemaExitosa = validarEsquema(validacionEsquemaExitosa,
                ConstantesXSLConversion.XSD_2007);
        if (validacionEsquemaExitosa) {
          // This is the longest chain, five transforms, starting with the XSL_VERSION_2011
          // stylesheet before the same four used in the previous branch.
          List<String> xslFilters1 = new ArrayList<>();
          xslFilters1.add(ConstantesXSLConversion.XSL_VERSION_2011);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_ENE_2013_A_FEB_2015);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MARZO_2015_ABR_2016);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020);
          xslFilters1.add(ConstantesXSLConversion.XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020);
          conversion = new OperacionConvertirXSLT(archivoXML, resultFile, xslFilters1);
          try {
            getContainer().run(true, false, conversion);
          } catch (InvocationTargetException e1) {
            PluginLogger.logError("Error importando anexo.", "ec.gob.sri.dimm.ats.ui", e1);
            Throwable cause = e1.getCause();
            verificarErrores(cause);
            return null;
          } catch (InterruptedException e1) {
            PluginLogger.logError("Se ha interrumpido el proceso de validaci\u00f3n", "ec.gob.sri.dimm.ats.ui", e1);
            mostrarError("Se ha interrumpido el proceso de validaci\u00f3n. Consulte el archivo de errores");
            return null;
          }
          return resultFile;
        }
        break;
      // Any other type selection produces no file, and the method falls through to return null.
      default:
        break;
    }
    return null;
  }

  /**
   * Runs the legacy schema check on the selected file in the background. It returns false if the
   * operation throws or is interrupted, or if the schema result holds any errors or warnings. In
   * those cases it shows those messages in a dialog. Otherwise it returns the flag it was given.
   */
  private boolean validarEsquema(boolean validacionEsquemaExitosa, String esquema) {
    OperacionValidacionAnexoAntiguo operacionValidacion = new OperacionValidacionAnexoAntiguo(
            paginaBusqueda.getArchivoXML(), esquema);
    try {
      getContainer().run(true, false, operacionValidacion);
    } catch (InvocationTargetException e) {
      PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
      Throwable cause = e.getCause();
      verificarErrores(cause);
      return false;
    } catch (InterruptedException e) {
      PluginLogger.logError("Se ha interrumpido el proceso de validaci\u00f3n", "ec.gob.sri.dimm.ats.ui", e);
      mostrarError("Se ha interrumpido el proceso de conversi\u00f3n. Consulte el archivo de errores");
      return false;
    }
    ResultadoValidacion resultadoEsquema = operacionValidacion.getResultadoValidacionEsquema();
    // Warnings alone also stop the import here, because either condition opens the message dialog
    // and clears the flag.
    if (resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {
      DialogoMensajes mensajesEsquema = new DialogoMensajes(getShell(), "Anexo Transaccional",
              resultadoEsquema.getMensajes());
      mensajesEsquema.open();
      validacionEsquemaExitosa = false;
    }
    return validacionEsquemaExitosa;
  }

  /**
   * Shows one message chosen by the type of the background failure. OutOfMemoryError is tested
   * explicitly because it is an Error and not an Exception. NullPointerException must be tested
   * before the final catch-all. Its message and the catch-all message differ only in their
   * trailing punctuation.
   */
  private void verificarErrores(Throwable cause) {
    if (cause == null) {
      mostrarError("Se ha producido un error inesperado al convertir el anexo.");
    } else if (cause instanceof OutOfMemoryError) {
      mostrarError("Estimado Contribuyente, para convertir archivos superiores a 15MB seguir la gu\u00eda del manual de usuario.");
    } else if (cause instanceof NullPointerException) {
      mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones t\u00E9cnicas establecidas para el anexo. ");
    } else if (cause instanceof IOException) {
      mostrarError("Estimado Contribuyente, no hay espacio en disco suficiente o no existen permisos para crear el archivo XML");
    } else {
      mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones t\u00E9cnicas establecidas para el anexo.. ");
    }
  }

  /**
   * Validates the file in its final format. It returns true only when the schema result has no
   * errors or warnings and the information check reports no errors. Background failures use the
   * same cause-to-message mapping as verificarErrores, written out inline here.
   */
  protected boolean validarAnexo(File archivoAnexo) {
    OperacionValidacionAnexo operacionValidacion = new OperacionValidacionAnexo(archivoAnexo);

    // Lanzo la operacion
    try {
      getContainer().run(true, false, operacionValidacion);
    } catch (InvocationTargetException e1) {
      PluginLogger.logError("Error validando anexo.", "ec.gob.sri.dimm.ats.ui", e1);
      Throwable cause = e1.getCause();
      if (cause == null) {
        mostrarError("Se ha producido un error inesperado al validar el anexo.");
      } else if (cause instanceof OutOfMemoryError) {
        mostrarError("Estimado Contribuyente, para convertir archivos superiores a 15MB seguir la gu\u00eda del manual de usuario.");
      } else if (cause instanceof NullPointerException) {
        mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones t\u00E9cnicas establecidas para el anexo. ");
      } else if (cause instanceof IOException) {
        mostrarError("Estimado Contribuyente, no hay espacio en disco suficiente o no existen permisos para crear el archivo XML");
      } else {
        mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones t\u00E9cnicas establecidas para el anexo.. ");
      }
      return false;
    } catch (InterruptedException e1) {
      PluginLogger.logError("Se ha interrumpido el proceso de validaci\u00f3n", "ec.gob.sri.dimm.ats.ui", e1);
      mostrarError("Se ha interrumpido el proceso de validaci\u00f3n. Consulte el archivo de errores");
      return false;
    }

    // Muestro los resultados de la validacion
    boolean validacionExitosa = true;

    // 1) Se muestran errores/advertencias de validacion del esquema

    ResultadoValidacion resultadoEsquema = operacionValidacion.getResultadoValidacionEsquema();
    // As in validarEsquema, any schema warning counts as a failure and is shown in the message
    // dialog.
    if (resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {
      DialogoMensajes mensajesEsquema = new DialogoMensajes(getShell(), "Anexo Transaccional",
              resultadoEsquema.getMensajes());
      mensajesEsquema.open();
      validacionExitosa = false;
    }

    // 2) Se muestra errores/advertencias de validacion de la informacion
    if (validacionExitosa) {
      File archivoErroresValidacion = operacionValidacion.getArchivoErroresInformacion();
      // A non-null file opens the error viewer even if it holds only warnings; the result turns
      // false only when the operation reports actual errors.
      if (archivoErroresValidacion != null) {
        InputEditorErroresInformacionATS datosInput = new InputEditorErroresInformacionATS(archivoErroresValidacion,
                archivoAnexo);
        try {
          getActivePage().openEditor(datosInput, EditorErroresInformacionATS.ID);
        } catch (PartInitException e) {
          mostrarError("Se ha producido un problema al abrir el visor de errores de validaci\u00f3n: ");
          PluginLogger.logError("Error al mostrar errores de validacion de informacion", "ec.gob.sri.dimm.ats.ui", e);
        }

        if (operacionValidacion.isTieneErrores()) {
          validacionExitosa = false;
        }
      }
    }

    // A summary message is added on top of the dialog or viewer already shown, pointing the user
    // to the details.
    if (!validacionExitosa) {
      mostrarError(String.format(
              "Se han producido errores al validar el anexo que est\u00e1 siendo importado.%n%nRevise los detalles de errores para obtener m\u00e1s informaci\u00f3n."));
    }
    return validacionExitosa;
  }

  @Override
  protected Iva obtenerModelo(final Document documentoAnexo) {
    IRunnableWithProgress operacionImportarAnexo = new IRunnableWithProgress() {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Obtengo la informacion del modelo
        AdministradorModeloATS administradorModelo = new AdministradorModeloATS();
        try {
          // Only the unregistered-informant exception is caught here; any other exception thrown
          // by the runnable reaches the outer handler wrapped in InvocationTargetException.
          modeloIva = administradorModelo.importar(documentoAnexo);
          // Obtengo el tipo de declaracion de la pagina 1
          modeloIva.getDatosDeclaracion().setTipoDeclaracion(modeloDatos.getDatosInformante().getTipoDeclaracion());
        } catch (ExcepcionContribuyenteNoEncontrado e) {
          PluginLogger.logError("Contribuyente no existe. Debe ser registrado", "ec.gob.sri.dimm.ats.ui", e);
          // The unregistered-informant case is rethrown as InterruptedException so that its
          // user-facing text reaches the outer catch, which shows e.getMessage() directly.
          throw new InterruptedException(String.format(
                  "El informante del anexo que est\u00e1 intentando importar no se encuentra registrado.%n%nReg\u00edstrelo utilizando la opci\u00f3n de creaci\u00f3n de RUC [Archivo | Nuevo | RUC] e intente importar el anexo nuevamente."));
        }
      }
    };

    try {
      // The run call returns only after the runnable has finished, so modeloIva already holds the
      // imported model when it is returned.
      getContainer().run(true, false, operacionImportarAnexo);
      return modeloIva;
    } catch (InvocationTargetException e) {
      PluginLogger.logError("Error importando anexo.", "ec.gob.sri.dimm.ats.ui", e);
      Throwable cause = e.getCause();
      if (cause == null) {
        mostrarError("Se ha producido un error inesperado al importar el anexo.");
      } else if (cause instanceof OutOfMemoryError) {
        mostrarError("Estimado Contribuyente, para convertir archivos superiores a 15MB seguir la gu\u00eda del manual de usuario.");
      } else if (cause instanceof NullPointerException) {
        mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones t\u00E9cnicas establecidas para el anexo. ");
      } else if (cause instanceof IOException) {
        mostrarError("Estimado Contribuyente, no hay espacio en disco suficiente o no existen permisos para crear el archivo XML");
      } else if (cause instanceof RuntimeException) {
        mostrarError(cause.getMessage());
      } else {
        mostrarError("Estimado Contribuyente, el archivo no cumple con las especificaciones t\u00E9cnicas establecidas para el anexo.. ");
      }
    } catch (InterruptedException e) {
      // For a registration failure this shows the composed instructions; for any other
      // interruption it shows whatever message the exception carries.
      mostrarError(e.getMessage());
    }
    return null;
  }

  @Override
  protected InputEditorModeloBase<Iva> obtenerInputEditor(Iva modeloImportado) {
    datosInput = new InputEditorATS(modeloImportado.getIdentificacion(), modeloImportado.getDatosDeclaracion().getAnio(),
            modeloImportado.getDatosDeclaracion().getMes(), modeloImportado.getRazonSocial(),
            modeloImportado.getDatosDeclaracion().getTipoDeclaracion());

    datosInput.setModeloDatos(modeloImportado);
    // Se utiliza para mostrar mensajes de advertencia cuando se detecta fideicomisos con tipo de negocios duplicados
    for (Fideicomiso fideicomiso : modeloImportado.getFideicomisos()) {
      if (fideicomiso.isFideicomisoRepetido()) {
        mostrarAdvertencia("Se ha encontrado tipos de Fideicomisos Repetidos: " + fideicomiso.getDescripcionTipoFideicomiso()
                + " para un mismo RUC: " + fideicomiso.getRucFideicomiso()
                + " favor revisar la informaci\u00F3n importada en esta secci\u00F3n.");
      }
    }
    return datosInput;
  }

}
