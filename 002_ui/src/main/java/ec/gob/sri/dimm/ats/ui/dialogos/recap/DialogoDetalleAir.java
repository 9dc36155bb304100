/*
 * Edits one income-tax withholding record (DetalleAir) with a read-only combo of withholding
 * concepts and three text fields for base, percentage and amount, each bound to the record. The
 * caller must run inicializarModeloValores and setModeloDatos before the dialog area is built,
 * because initDataBindings observes both objects and procesarModeloDatos reads them. Once the
 * widgets exist, procesarModeloDatos selects the stored concept, decides whether the percentage
 * can be typed, and registers a validation listener on the record. close removes that listener.
 */
package ec.gob.sri.dimm.ats.ui.dialogos.recap;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresAir;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.ui.dialogos.compras.DialogoDetalleAirCompra;

import java.util.Date;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Dialogo para crear o editar un registro <b>IR</b>
 */
public class DialogoDetalleAir extends DialogoBase implements VistaModelo<DetalleAir>, VistaValoresPropios {
  private DataBindingContext m_bindingContext;

  /**
   * Source of the concept list shown in the combo and of lookups by concept code; it stays null
   * until inicializarModeloValores runs.
   */
  private ModeloValoresAir modeloValores;
  /** Listener de validación del modelo */
  private ListenerValidacionModeloDialogo listenerValidacionModelo;

  /**
   * Record being edited; the combo selection and the text bindings write straight into its
   * properties.
   */
  private DetalleAir modeloDatos;

  private Text txtBaseImponible;
  private Text txtPorcentaje;
  private Text txtMontoRetencion;
  private ComboViewer cvConceptos;
  
  /**
   * When true, setModeloDatos records the record's concept as codigoActual.
   */
  private boolean editando;
  /**
   * Handed to the validation context under AIR_EXISTENTES.
   */
  private List<String> codigosExistentes;
  /**
   * Stays empty for a new record; while editing it holds the original concept, so reselecting that
   * concept keeps the stored percentage instead of resetting it.
   */
  private String codigoActual = "";
  private final Periodo periodo;
  private final String esMicroEmpresa;
  private final Date fechaSelecContable;

  public DialogoDetalleAir(IWorkbenchPartSite site, boolean editando, List<String> codigosComp, Periodo periodo, String esMicroEmpresa, Date fechaSelecContable) {
    super(site);
    this.editando = editando;
    this.codigosExistentes = codigosComp;
    this.periodo = periodo;
    this.esMicroEmpresa = esMicroEmpresa;
    this.fechaSelecContable = fechaSelecContable;
  }

  /**
   * Inicializa el modelo de valores con el periodo y la fecha contable
   * seleccionados
   */
  public void inicializarModeloValores() {
    // Built from the values given to the constructor and initialized here, so tiposDeConceptos can
    // be observed by the combo.
    modeloValores = new ModeloValoresAir(periodo, esMicroEmpresa, fechaSelecContable, null);
    modeloValores.inicializar();
  }
  
  
  /**
   * When the concept is SUS_323E2, forces that constant's percentage into the record and its
   * editability onto the field, overriding the 504F/504H rule that runs just before. The concept
   * code must be non-null here, since equals is called on it.
   */
  protected void procesarSustentosEspeciales_323(){
    if(modeloDatos.getConceptoRetencion().equals(DialogoDetalleAirCompra.Sustentos.SUS_323E2.getCodigo())){
      modeloDatos.setPorcentajeRetencion(DialogoDetalleAirCompra.Sustentos.SUS_323E2.getPorcentaje());
      txtPorcentaje.setEditable(DialogoDetalleAirCompra.Sustentos.SUS_323E2.isEditable());
    }
  }
  
  /**
   * Establece el modelo de datos y obtiene el código del concepto actual
   *
   * @param modeloDatos el modelo de datos a establecer
   */
  @Override
  public void setModeloDatos(final DetalleAir modeloDatos) {
    this.modeloDatos = modeloDatos;
    
    // Only in edit mode does the original concept become the reference code; a new record keeps
    // the empty string.
    if (editando) {
      codigoActual = modeloDatos.getConceptoRetencion();
    }
  }

  /**
   * Cierra el diálogo y elimina el listener del modelo
   */
  @Override
  public boolean close() {
    // Detaches the listener added in procesarModeloDatos so the record stops notifying this dialog
    // once it is closed.
    modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
    return super.close();
  }

  /**
   * Procesa el modelo de datos
   */
  public void procesarModeloDatos() {
    final String codigoTipoConcepto = modeloDatos.getConceptoRetencion();
    // Looks up the concept matching the stored code and selects it in the combo, which must
    // already have its input from initDataBindings.
    final ElementoNombreValor<String[]> tipoConcepto = modeloValores.obtenerTipoConcepto(codigoTipoConcepto);
    AyudanteViewer.seleccionarElemento(cvConceptos, tipoConcepto);
    if (tipoConcepto != null) {
      // The first four characters of the label decide: 504F and 504H always let the user type the
      // percentage, while other concepts are editable only when they have no fixed percentage
      // (valor[1] null). For example, a concept whose valor[1] is "2.00" leaves the field
      // read-only. A label shorter than four characters makes substring throw.
      if(tipoConcepto.getEtiqueta().substring(0, 4).equals("504F") || tipoConcepto.getEtiqueta().substring(0, 4).equals("504H")){
        txtPorcentaje.setEditable(true);
      }else{
        txtPorcentaje.setEditable(tipoConcepto.getValor()[1] == null);
      } 
      
      procesarSustentosEspeciales_323();
    }
    
    // The validation context carries the reference code and the codes passed to the constructor.
    // The listener is registered last, so it reacts only to changes made after the initial setup.
    final ContextoValidacion ctx = new ContextoValidacion();    
    ctx.agregar(InfoPantallas.AIR_ACTUAL.toString(), codigoActual);
    ctx.agregar(InfoPantallas.AIR_EXISTENTES.toString(), codigosExistentes);

    listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, ctx, this);
    modeloDatos.addPropertyChangeListener(listenerValidacionModelo);    
  }

  @Override
  protected Control createDialogArea(Composite parent) {

    setTitle("Retención en la Fuente Impuesto a la Renta");
    Composite area = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(area, SWT.NONE);
    // Two columns: a label on the left, its control on the right, one row per field.
    container.setLayout(new GridLayout(2, false));
    container.setLayoutData(new GridData(GridData.FILL_BOTH));

    // Concepto de Retención
    Label lblConceptoDeRetencin = new Label(container, SWT.NONE);
    lblConceptoDeRetencin.setText("Concepto de Retención");

    // READ_ONLY restricts the concept to the entries supplied by modeloValores.
    cvConceptos = new ComboViewer(container, SWT.READ_ONLY);
    cvConceptos.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      @SuppressWarnings({ "unchecked" })
      public void selectionChanged(SelectionChangedEvent event) {
        ElementoNombreValor<String[]> tipoConcepto = (ElementoNombreValor<String[]>) AyudanteSelectionChangedEvent
            .obtenerValorSeleccionado(event);
        if (tipoConcepto != null) {
          // valor[0] is the concept code and the entry's nombre becomes the description.
          modeloDatos.setConceptoRetencion(tipoConcepto.getValor()[0]);
          modeloDatos.setDescripcionConcepto(tipoConcepto.getNombre());
          // Resets the percentage only when the code differs from codigoActual. Example: editing
          // with codigoActual "X" and a stored "5.00", choosing "X" again keeps 5.00, while
          // choosing a concept whose valor[1] is null writes "0.00".
          if (!modeloDatos.getConceptoRetencion().equals(codigoActual)) {
            modeloDatos.setPorcentajeRetencion(tipoConcepto.getValor()[1] == null ? "0.00" : tipoConcepto.getValor()[1]);            
          }
          
          // Same editability rule as in procesarModeloDatos; the two copies must stay in step.
          if(tipoConcepto.getEtiqueta().substring(0, 4).equals("504F") || tipoConcepto.getEtiqueta().substring(0, 4).equals("504H")){
            txtPorcentaje.setEditable(true);
          }else{
            txtPorcentaje.setEditable(tipoConcepto.getValor()[1] == null);
          } 
          
          procesarSustentosEspeciales_323();
        }
      }
    });
    Combo combo = cvConceptos.getCombo();
    GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    gd_combo.widthHint = 150;
    combo.setLayoutData(gd_combo);

    // Base Imponible
    Label lblBaseImponibleImpuesto = new Label(container, SWT.NONE);
    GridData gd_lblBaseImponibleImpuesto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gd_lblBaseImponibleImpuesto.widthHint = 200;
    lblBaseImponibleImpuesto.setLayoutData(gd_lblBaseImponibleImpuesto);
    lblBaseImponibleImpuesto.setText("Base Imponible Renta");

    txtBaseImponible = new Text(container, SWT.BORDER);
    // Selecting the whole text on focus lets typing replace the value outright.
    txtBaseImponible.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        txtBaseImponible.selectAll();
      }
    });

    // Caps the base at 15 characters.
    txtBaseImponible.setTextLimit(15);
    GridData gd_txtBaseImponible = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    gd_txtBaseImponible.widthHint = 125;
    txtBaseImponible.setLayoutData(gd_txtBaseImponible);

    // Porcentaje de Retención
    Label lblPorcentajeRetencin = new Label(container, SWT.NONE);
    lblPorcentajeRetencin.setText("Porcentaje Retención");

    txtPorcentaje = new Text(container, SWT.BORDER);
    txtPorcentaje.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        txtPorcentaje.selectAll();
      }
    });

    // Caps the percentage at 5 characters, for example "10.00".
    txtPorcentaje.setTextLimit(5);
    GridData gd_txtPorcentaje = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    gd_txtPorcentaje.widthHint = 125;
    txtPorcentaje.setLayoutData(gd_txtPorcentaje);

    // Monto de Retención
    Label lblMontoDeRetencin = new Label(container, SWT.NONE);
    lblMontoDeRetencin.setText("Monto de Retención");

    txtMontoRetencion = new Text(container, SWT.BORDER);
    txtMontoRetencion.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        txtMontoRetencion.selectAll();
      }
    });

    txtMontoRetencion.setTextLimit(15);
    GridData gd_txtMontoRetencion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    gd_txtMontoRetencion.widthHint = 125;
    txtMontoRetencion.setLayoutData(gd_txtMontoRetencion);
    // Bindings come first so the combo has items and the fields show the record's values before
    // procesarModeloDatos selects the concept and sets editability.
    m_bindingContext = initDataBindings();

    procesarModeloDatos();

    return area;
  }

  @Override
  protected Point getInitialSize() {
    // Fixed starting size of 660 by 400 pixels.
    return new Point(660, 400);
  }

  protected DataBindingContext initDataBindings() {
    DataBindingContext bindingContext = new DataBindingContext();
    ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
    // Each combo entry is shown by its etiqueta property, observed over the elements the content
    // provider has seen.
    IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
    cvConceptos.setLabelProvider(new ObservableMapLabelProvider(observeMap));
    cvConceptos.setContentProvider(listContentProvider);
    // The combo input is the live tiposDeConceptos list of modeloValores.
    IObservableList tiposDeConceptosModeloValoresObserveList = PojoProperties.list("tiposDeConceptos").observe(modeloValores);
    cvConceptos.setInput(tiposDeConceptosModeloValoresObserveList);
    // Each text field is bound on SWT.Modify, so every keystroke is pushed to the matching record
    // property; the null strategies leave conversion to DataBindingContext defaults.
    IObservableValue observeTextTxtBaseImponibleObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseImponible);
    IObservableValue baseImponibleRentaModeloDatosObserveValue = BeanProperties.value("baseImponibleRenta").observe(modeloDatos);
    bindingContext.bindValue(observeTextTxtBaseImponibleObserveWidget, baseImponibleRentaModeloDatosObserveValue, null, null);
    IObservableValue observeTextTxtMontoRetencionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoRetencion);
    IObservableValue valorRetenidoModeloDatosObserveValue = BeanProperties.value("valorRetenido").observe(modeloDatos);
    bindingContext.bindValue(observeTextTxtMontoRetencionObserveWidget, valorRetenidoModeloDatosObserveValue, null, null);
    IObservableValue observeTextTxtPorcentajeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPorcentaje);
    IObservableValue porcentajeRetencionModeloDatosObserveValue = BeanProperties.value("porcentajeRetencion").observe(modeloDatos);
    // The percentage binding also carries the values written by the combo listener and by
    // procesarSustentosEspeciales_323 into the record.
    bindingContext.bindValue(observeTextTxtPorcentajeObserveWidget, porcentajeRetencionModeloDatosObserveValue, null, null);
    return bindingContext;
  }
}
