/*
 * Modal dialog for entering one income-tax withholding line (DetalleAirCompras) of a purchase: the
 * user picks a withholding concept from a combo and fills base, percentage and amount, plus
 * dividend or banana-export fields shown only for some concepts and periods. Callers must call
 * setModeloDatos, setCompraSeleccionada and inicializarModeloValores before the dialog area is
 * built, because createDialogArea reads the model's dividend date and initDataBindings fills the
 * combo from modeloValores. After binding, procesarModeloDatos applies the rules the combo
 * listener applies on each new selection and registers the validation listener that close removes.
 */
package ec.gob.sri.dimm.ats.ui.dialogos.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.catalogos.ConceptosRetencionBanano;
import ec.gob.sri.dimm.ats.modelo.catalogos.Dividendos;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresAir;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Every widget field stays null until createDialogArea runs, so the helper methods that touch
 * widgets work only after that.
 */
public class DialogoDetalleAirCompra extends DialogoBase implements VistaModelo<DetalleAirCompras>, VistaValoresPropios {

	// region Atributos
	
	private DataBindingContext m_bindingContext;
	/**
	 * Supplies the concept list shown in cvConceptos and the banana rate calculation; created by
	 * inicializarModeloValores.
	 */
	private ModeloValoresAir modeloValores;
	/**
	 * Created in procesarModeloDatos and attached to modeloDatos; close detaches it so the model
	 * stops notifying a closed dialog.
	 */
	private ListenerValidacionModeloDialogo listenerValidacionModelo; 
	
	// modelo de datos
	private DetalleAirCompras modeloDatos;
	// transaccion compra seleccionada
	private TransaccionCompra compraSeleccionada; 

	// controles
	private Text txtBaseImponible;
	private Text txtPorcentaje;
	private Text txtMontoRetencion;
	private ComboViewer cvConceptos;
	
	private Text txtIRDividendo;
	private Text txtAnio;
	/**
	 * Holds the dividend date, tax and year fields; its visibility depends on the concept code and
	 * the period.
	 */
	private Composite cDividendo;
	
	//para saber si es edicion o no
	private boolean editando;

	//lista de codigos existentes para la validacion
	private List<String> codigosExistentes;
	
	/**
	 * Concepts with a fixed percentage and editability, applied by
	 * procesarSustentosEspeciales_323; its one constant forces "0.00" and locks the percentage
	 * field.
	 */
	public enum Sustentos {
	    SUS_323E2("323E2", "0.00",false);
	    
	    private String codigo;
	    private String porcentaje;
	    private boolean editable;
		Sustentos(String codigo,String porcentaje, boolean editable) {
			this.codigo = codigo;
			this.porcentaje = porcentaje;
			this.editable = editable;
		}
		public String getCodigo() {
			return codigo;
		}
		public String getPorcentaje(){
			return porcentaje;
		}
		public boolean isEditable() {
			return editable;
		}
		
	  }
	
	//codigo el concepto de retencion actual
	private String codigoActual = "";

	/**
	 * Passed to ModeloValoresAir; periodo also decides which dividend and banana tables apply.
	 */
	private final Periodo periodo;
	private final String esMicroEmpresa;
	private final Date fechaSeleccContable;
	private Text txtPrecioCaja;
	private Text txtCantidadCajas;
	/**
	 * Holds box count, box price and the Calcular Impuesto button; shown only for banana concepts
	 * in periods accepted by isPeriodoDeAnexoDesdeMarzo2015.
	 */
	private Composite compositeBanano;
	
	/**
	 * Percentage from the concept's value at index 1, set on concept change and in the lock rules;
	 * the percentage focus handler and initDataBindings turn it into the model's percentage limit.
	 * Null means no concept has been processed yet.
	 */
	private String porcentajeRetencionCache;

	//endregion
	
	//region Constructores

    
	public DialogoDetalleAirCompra(IWorkbenchPartSite site,List<String>codigosComp, boolean editando ,Periodo periodo, String esMicroEmpresa, Date fechaSeleccContable) {
		super(site);
		this.periodo = periodo;
		this.esMicroEmpresa = esMicroEmpresa;
		this.setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.editando = editando;
		// The list is stored as given, not copied, and later handed to the validation context as
		// the existing codes.
		this.codigosExistentes = codigosComp;
		this.fechaSeleccContable = fechaSeleccContable;
	}
	
	//endregion
	
	//region Metodos
	
	public void inicializarModeloValores(){
		// compraSeleccionada is read here, so setCompraSeleccionada must be called first or the
		// value model receives whatever the field holds, null if never set.
		this.modeloValores = new ModeloValoresAir(periodo, esMicroEmpresa,fechaSeleccContable,compraSeleccionada);
		this.modeloValores.inicializar();
	}
	
	@Override
	public void setModeloDatos(DetalleAirCompras modeloDatos) {
		this.modeloDatos = modeloDatos;
		// Only in edit mode is the stored concept remembered; in new mode codigoActual stays "",
		// so every selection counts as a change of concept and resets the percentage.
		if(editando){
			//obtener el concepto retencion actual
			this.codigoActual = modeloDatos.getConceptoRetencion();
		}
	}

	@Override
	public boolean close() {
		// Detaching before super.close keeps the listener from reacting to later changes of the
		// same model object.
		modeloDatos.removePropertyChangeListener(this.listenerValidacionModelo);
		return super.close();
	}

	/**
	 * Runs once after the bindings exist: it maps the stored code to its combo entry, hides both
	 * optional panels, then reopens them and sets editability from that entry.
	 */
	public void procesarModeloDatos() {
		
		String codigoTipoConcepto = this.modeloDatos.getConceptoRetencion();
		
		ElementoNombreValor<String[]> tipoConcepto = this.modeloValores.obtenerTipoConcepto(codigoTipoConcepto);
		AyudanteViewer.seleccionarElemento(this.cvConceptos,tipoConcepto);
		
		//por defecto ocultamos el composite de dividendos y el panel de exportadores bananeros
		cDividendo.setVisible(false);
		compositeBanano.setVisible(false);
		
		if (codigoTipoConcepto != null) {
			mostrarPanelDividendosPorTipoConcepto(tipoConcepto);
			mostrarPanelParaExportadoresBananeros(tipoConcepto);
		}
		
		// Editability rules run only when a combo entry was found; the sustento check runs last so
		// its fixed setting overrides the earlier rules.
		if (tipoConcepto != null) {
			bloquearPorcentajeYMontoDeRetencionPorCodigoDeRetencion(tipoConcepto);
			this.procesarSustentosEspeciales_323();
		}
		
		// The context gives the validator the current code (empty in new mode) and the codes
		// already used, under InfoPantallas keys; the listener is added last, so the model changes
		// made above in this method reach no listener of its own.
		ContextoValidacion ctx = new ContextoValidacion();
    	ctx.agregar(InfoPantallas.AIR_ACTUAL.toString(), this.codigoActual);
		ctx.agregar(InfoPantallas.AIR_EXISTENTES.toString(), this.codigosExistentes);
	    this.listenerValidacionModelo = new ListenerValidacionModeloDialogo(this.modeloDatos,ctx,this);
	    this.modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
	}
	
	public TransaccionCompra getCompraSeleccionada() {
		return compraSeleccionada;
	}
	public void setCompraSeleccionada(TransaccionCompra compraSeleccionada) {
		this.compraSeleccionada = compraSeleccionada;
	}

	private void bloquearPorcentajeYMontoDeRetencionPorCodigoDeRetencion(ElementoNombreValor<String[]> tipoConcepto) {
		// Dividend concepts lock both percentage and amount only inside the period their table
		// applies to: a code in the later dividend table locks both fields for a period accepted
		// by isPeriodoDesdeMarzo2015AJulio2015, while the same code in a later period falls to the
		// else branch.
		boolean esDividendoNaturalesYEsPeriodoEne2013aFeb2015 = Dividendos.RETENCIONES_CON_DIVIDENDOS_NATURALES_2013_FEB_2015.containsKey(tipoConcepto.getValor()[0]) && periodo.isPeridoDeAnexoDesdeEnero2013aFebrero2015();
		boolean esDividendoYEsPeriodoDesdeMar2015aJul2015 = Dividendos.RETENCIONES_CON_DIVIDENDOS_DESDE_MARZO_2015.containsKey(tipoConcepto.getValor()[0]) && periodo.isPeriodoDesdeMarzo2015AJulio2015();

		if (esDividendoNaturalesYEsPeriodoEne2013aFeb2015 || esDividendoYEsPeriodoDesdeMar2015aJul2015) {
			txtPorcentaje.setEditable(false);
			txtMontoRetencion.setEditable(false);
		} else {
			
			// Labels starting with 504F or 504H always get an editable percentage and leave
			// porcentajeRetencionCache unchanged.
			if (tipoConcepto.getEtiqueta().substring(0, 4).equals("504F") || tipoConcepto.getEtiqueta().substring(0, 4).equals("504H")) {
				txtPorcentaje.setEditable(true);
			} else {
				
				
				// Other concepts are editable when value index 3 is "S" or when they are banana
				// concepts; since this runs after mostrarPanelParaExportadoresBananeros, it
				// reopens the percentage field that method locked for banana.
				txtPorcentaje.setEditable("S".equals(tipoConcepto.getValor()[3]) || esRetencionDeBanano(tipoConcepto));
				porcentajeRetencionCache = tipoConcepto.getValor()[1];
			}
			// The amount stays editable in every non-dividend case.
			txtMontoRetencion.setEditable(true);
		}

	}
	
	private boolean esRetencionDeBanano(ElementoNombreValor<String[]> tipoConcepto) {
		// True only when the period check passes and the code at value index 0 is in the banana
		// table; callers use it for panel visibility and percentage editability.
		return periodo.isPeriodoDeAnexoDesdeMarzo2015() && ConceptosRetencionBanano.RETENCIONES_EXPORTADORES_BANANEROS_DESDE_MARZO_2015.containsKey(tipoConcepto.getValor()[0]);
	}

	private void mostrarPanelParaExportadoresBananeros(ElementoNombreValor<String[]> tipoConcepto) {
		if (esRetencionDeBanano(tipoConcepto)) {
			// For banana concepts the base is not typed in; calcularRetencionBanano derives it
			// from boxes times price.
			txtBaseImponible.setEditable(false);
			txtPorcentaje.setEditable(false);
			compositeBanano.setVisible(periodo.isPeriodoDeAnexoDesdeMarzo2015());
		} else {
			txtBaseImponible.setEditable(true);
			compositeBanano.setVisible(false);
			// Leaving a banana concept resets box count and price to zero strings so earlier
			// values are not carried over; "000" still parses as 0 in calcularRetencionBanano.
			modeloDatos.setNumeroCajasDeBanano("000");
			modeloDatos.setPrecioCajaDeBanano("0.00");
		}
	}

	private void mostrarPanelDividendosPorTipoConcepto(ElementoNombreValor<String[]> tipoConcepto) {
		// Two checks: first the older dividend table for its period range, then, for periods
		// accepted by isPeriodoDeAnexoDesdeMarzo2015, the later table overrides that result. A
		// code only in the older table shows the panel in the older range but is hidden in the
		// later one.
		this.cDividendo.setVisible(periodo.isPeridoDeAnexoDesdeEnero2013aFebrero2015() && Dividendos.RETENCIONES_CON_DIVIDENDOS_NATURALES_2013_FEB_2015.containsKey(tipoConcepto.getValor()[0]));
	
		if (periodo.isPeriodoDeAnexoDesdeMarzo2015()) {
			this.cDividendo.setVisible(Dividendos.RETENCIONES_CON_DIVIDENDOS_DESDE_MARZO_2015.containsKey(tipoConcepto.getValor()[0]));
		}
	}
	
	/**
	 * Reads boxes, price and the current percentage from the model, so the bindings must already
	 * have pushed the typed text; the percentage sent is the one before this calculation.
	 */
	private void calcularRetencionBanano(String concepto) {
		try {
			BigDecimal numeroCajas = new BigDecimal(modeloDatos.getNumeroCajasDeBanano());
			BigDecimal precioCaja = new BigDecimal(modeloDatos.getPrecioCajaDeBanano());
			
			// Example: 120 boxes at 6.255 give 750.600, stored as base 750.60; 3 boxes at 6.255
			// give 18.765, which ROUND_UP turns into 18.77.
			BigDecimal valorFacturadoBanano = numeroCajas.multiply(precioCaja);
			
			// Box count and percentage go to the rate helper as doubles and the price as
			// BigDecimal; the returned map is read by the keys porcentajeRetenido and
			// valorRetenido.
			Map<String,BigDecimal> valoresRetencionBanano = this.modeloValores.obtenerTarifaEfectivaRetencionBanano(concepto, Double.parseDouble(modeloDatos.getNumeroCajasDeBanano()), precioCaja, Double.parseDouble(modeloDatos.getPorcentajeRetencion()));
			modeloDatos.setBaseImponibleRenta(valorFacturadoBanano.setScale(2,BigDecimal.ROUND_UP).toString());
			modeloDatos.setPorcentajeRetencionCalculoBanano(valoresRetencionBanano.get("porcentajeRetenido"));
			modeloDatos.setValorRetenidoPorBanano(valoresRetencionBanano.get("valorRetenido"));
			
			// Setting "0.00" first makes the final assignment a change from a different value
			// unless the result is itself 0.00, so whatever reacts to percentage changes sees the
			// recomputed rate; it is rounded half up, e.g. 1.125 becomes 1.13.
			modeloDatos.setPorcentajeRetencion("0.00");
			modeloDatos.setPorcentajeRetencion(valoresRetencionBanano.get("porcentajeRetenido").setScale(2,BigDecimal.ROUND_HALF_UP).toString());
			
		} catch (NumberFormatException e) {
			setErrorMessage("Debe ingresar solo valores enteros en el número de cajas de banano");
		}
		
	
	}
	
	/**
	 * On a code match with SUS_323E2 the percentage becomes 0.00 and the field is locked; both
	 * callers call this last so it overrides the earlier editability rules.
	 */
	private void procesarSustentosEspeciales_323(){
		if(this.modeloDatos.getConceptoRetencion().equals(Sustentos.SUS_323E2.getCodigo())){
			this.modeloDatos.setPorcentajeRetencion(Sustentos.SUS_323E2.getPorcentaje());
			txtPorcentaje.setEditable(Sustentos.SUS_323E2.isEditable());
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		setMessage("Ingrese los valores de las Retenciones de Impuesto a la Renta");
		setTitle("Retención en la Fuente Impuesto a la Renta");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblConceptoDeRetencin = new Label(container, SWT.NONE);
		lblConceptoDeRetencin.setText("Concepto de Retención");
		
		// The selection listener is attached before the bindings give the combo any input.
		cvConceptos = new ComboViewer(container, SWT.READ_ONLY);
		manejarSeleccionConceptoDeRetencion();
		
		Combo combo = cvConceptos.getCombo();
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 150;
		combo.setLayoutData(gd_combo);
		
		Label lblBaseImponibleImpuesto = new Label(container, SWT.NONE);
		GridData gd_lblBaseImponibleImpuesto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblBaseImponibleImpuesto.widthHint = 210;
		lblBaseImponibleImpuesto.setLayoutData(gd_lblBaseImponibleImpuesto);
		lblBaseImponibleImpuesto.setText("Base Imponible Renta");
		
		txtBaseImponible = new Text(container, SWT.BORDER);
		// Selecting all on focus lets a typed value replace the current text instead of being
		// appended; the other input fields use the same pattern.
		txtBaseImponible.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtBaseImponible.selectAll();
			}
		});
		// Limits: 15 characters for amounts, 5 for the percentage (e.g. 12.50), 4 for the year, 10
		// for box count and 5 for box price.
		txtBaseImponible.setTextLimit(15);
		GridData gd_txtBaseImponible = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtBaseImponible.widthHint = 125;
		txtBaseImponible.setLayoutData(gd_txtBaseImponible);
		
		Label lblPorcentajeRetencin = new Label(container, SWT.NONE);
		lblPorcentajeRetencin.setText("Porcentaje Retención");
		
		txtPorcentaje = new Text(container, SWT.BORDER);
		txtPorcentaje.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPorcentaje.selectAll();
				// The model's limit is refreshed from the cache on every focus, because the cache
				// may have changed after initDataBindings set its first value.
				if(modeloDatos != null && porcentajeRetencionCache != null) {
					modeloDatos.setLimitePorcentajeRetencion(new BigDecimal(porcentajeRetencionCache));
				}
			}
		});
		txtPorcentaje.setTextLimit(5);
		GridData gd_txtPorcentaje = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtPorcentaje.widthHint = 125;
		txtPorcentaje.setLayoutData(gd_txtPorcentaje);
		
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
		
		cDividendo = new Composite(container, SWT.NONE);
		
		GridLayout gl_cDividendo= new GridLayout(2, false);
		gl_cDividendo.verticalSpacing = 3;
		gl_cDividendo.marginWidth = 0;
		cDividendo.setLayout(gl_cDividendo);
		// Spans both container columns so the nested two-column grid lines up under the main
		// fields.
		cDividendo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		
		Label lblInformacinDelDividendo = new Label(cDividendo, SWT.NONE);
		lblInformacinDelDividendo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gd_lblInformacinDelDividendo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblInformacinDelDividendo.verticalIndent = 10;
		lblInformacinDelDividendo.setLayoutData(gd_lblInformacinDelDividendo);
		lblInformacinDelDividendo.setText("Información del Dividendo");
		new Label(cDividendo, SWT.NONE);
		
		Label lblFechaDelPago = new Label(cDividendo, SWT.NONE);
		GridData gd_lblFechaDelPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFechaDelPago.widthHint = 200;
		lblFechaDelPago.setLayoutData(gd_lblFechaDelPago);
		lblFechaDelPago.setText("Fecha del Pago del Dividendo");
		
		CDateTime dtFechaPagoDividendo = new CDateTime(cDividendo, 32771);
		dtFechaPagoDividendo.setNullText("seleccione la fecha");
		dtFechaPagoDividendo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		dtFechaPagoDividendo.setPattern("dd/MM/yyyy");					
		// The date is copied from the model once, so modeloDatos must already be set; afterwards
		// it only flows widget to model through this listener and is not part of initDataBindings.
		dtFechaPagoDividendo.setSelection(this.modeloDatos.getFechaPagoDividendo());
		dtFechaPagoDividendo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeloDatos.setFechaPagoDividendo(dtFechaPagoDividendo.getSelection());
			}
		});
		
		Label lblIrAsociadoAl = new Label(cDividendo, SWT.NONE);
		lblIrAsociadoAl.setText("IR asociado al Dividendo");
		
		txtIRDividendo = new Text(cDividendo, SWT.BORDER);
		txtIRDividendo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIRDividendo.selectAll();
			}
		});
		txtIRDividendo.setTextLimit(15);
		GridData gd_txtIRDividendo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtIRDividendo.widthHint = 125;
		txtIRDividendo.setLayoutData(gd_txtIRDividendo);
		
		Label lblAoltimoDividendo = new Label(cDividendo, SWT.NONE);
		GridData gd_lblAoltimoDividendo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblAoltimoDividendo.widthHint = 210;
		lblAoltimoDividendo.setLayoutData(gd_lblAoltimoDividendo);
		lblAoltimoDividendo.setText("Año en que se generaron las utilidades");
		
		txtAnio = new Text(cDividendo, SWT.BORDER);
		txtAnio.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtAnio.selectAll();
			}
		});
		txtAnio.setTextLimit(4);
		txtAnio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		
		compositeBanano = new Composite(container, SWT.NONE);
		compositeBanano.setLayout(new GridLayout(3, false));
		GridData gd_compositeBanano = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_compositeBanano.widthHint = 511;
		compositeBanano.setLayoutData(gd_compositeBanano);
		
		Label lblCantidadDeCajas = new Label(compositeBanano, SWT.NONE);
		lblCantidadDeCajas.setText("Cantidad de cajas estandar de banano  ");
		
		txtCantidadCajas = new Text(compositeBanano, SWT.BORDER);
		txtCantidadCajas.setTextLimit(10);
		GridData gd_txtCantidadCajas = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCantidadCajas.widthHint = 155;
		txtCantidadCajas.setLayoutData(gd_txtCantidadCajas);
		
		Button btnCalcularImpuesto = new Button(compositeBanano, SWT.NONE);
		
		// The calculation runs on mouse press, not on the button's selection event.
		botonCalcularOnClick(btnCalcularImpuesto);
		
		btnCalcularImpuesto.setText("Calcular Impuesto");
		
		Label lblPrecioDeLa = new Label(compositeBanano, SWT.NONE);
		lblPrecioDeLa.setText("Precio de la caja de banano");
		
		txtPrecioCaja = new Text(compositeBanano, SWT.BORDER);
		txtPrecioCaja.setTextLimit(5);
		txtPrecioCaja.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		
		// Empty label fills the third cell of the price row in the three-column grid.
		new Label(compositeBanano, SWT.NONE);
		
		//******** Binding de datos**************************************************************************
		
		m_bindingContext = initDataBindings();
		
		// Bindings come first so the rules run on widgets already tied to the model; on first
		// creation porcentajeRetencionCache is still null here, so initDataBindings set a 0.00
		// limit.
		procesarModeloDatos();


		return area;
	}

	private void botonCalcularOnClick(Button btnCalcularImpuesto) {
		btnCalcularImpuesto.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				calcularRetencionBanano(modeloDatos.getConceptoRetencion());
			}
		});
	}

	private void manejarSeleccionConceptoDeRetencion() {
		cvConceptos.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String[]> tipoConcepto = (ElementoNombreValor<String[]>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				
				// An empty selection does nothing and leaves the model's concept unchanged.
				if (tipoConcepto != null) {
					
					// The code is written to the model first because the percentage and sustento
					// steps read modeloDatos.getConceptoRetencion().
					seleccionarConceptoDeRetencionEnCombo(tipoConcepto);
					
					setearPorcentajeDeRetencionCuandoHayCambioDeSeleccionDeConcepto(tipoConcepto);
					
					// Panel rules run before the lock rules, so bloquear... decides the percentage
					// field, except where the 323 sustento check after it overrides.
					mostrarPanelDividendosPorTipoConcepto(tipoConcepto);
					mostrarPanelParaExportadoresBananeros(tipoConcepto);
					
					bloquearPorcentajeYMontoDeRetencionPorCodigoDeRetencion(tipoConcepto);
					
					procesarSustentosEspeciales_323();
					
				}
				
			}

			private void setearPorcentajeDeRetencionCuandoHayCambioDeSeleccionDeConcepto(ElementoNombreValor<String[]> tipoConcepto) {
				// In edit mode, choosing the stored concept again keeps the saved percentage; any
				// other choice, or any choice in new mode, loads the concept's default from value
				// index 1.
				if (!modeloDatos.getConceptoRetencion().equals(codigoActual)) {
					modeloDatos.setPorcentajeRetencion(tipoConcepto.getValor()[1]);
					porcentajeRetencionCache = tipoConcepto.getValor()[1];
				}
			}

			private void seleccionarConceptoDeRetencionEnCombo(ElementoNombreValor<String[]> tipoConcepto) {
				// Value index 0 is the code kept in the model; the entry's display name is stored
				// alongside it.
				modeloDatos.setConceptoRetencion(tipoConcepto.getValor()[0]);
				modeloDatos.setDescripcionConcepto(tipoConcepto.getNombre());
			}
		});
	}
	
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels; the shell was made resizable in the constructor.
		return new Point(660, 440);
	}
	
	//endregion

	//region BindingCode
	protected DataBindingContext initDataBindings() {

		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Combo labels come from each element's etiqueta property through a map over the elements
		// the content provider knows.
		IObservableMap observeMap = PojoObservables.observeMap(
				listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvConceptos.setLabelProvider(new ObservableMapLabelProvider(
				observeMap));
		cvConceptos.setContentProvider(listContentProvider);
		// The items are the tiposDeConceptos list of modeloValores, observed as a plain POJO
		// property that registers no change listener, so the combo shows the list present when
		// bindings are built.
		IObservableList tiposDeConceptosModeloValoresObserveList = PojoProperties
				.list("tiposDeConceptos").observe(modeloValores);
		cvConceptos.setInput(tiposDeConceptosModeloValoresObserveList);
		IObservableValue observeTextTxtBaseImponibleObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseImponible);
		IObservableValue baseImponibleRentaModeloDatosObserveValue = BeanProperties.value("baseImponibleRenta").observe(modeloDatos);
		// Null strategies mean default two-way updates: each Modify event writes the text into the
		// bean property, and bean property changes rewrite the text.
		bindingContext.bindValue(observeTextTxtBaseImponibleObserveWidget, baseImponibleRentaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoRetencionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoRetencion);
		IObservableValue valorRetenidoModeloDatosObserveValue = BeanProperties.value("valorRetenido").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoRetencionObserveWidget, valorRetenidoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtIRDividendoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIRDividendo);
		IObservableValue impuestoRentaSociedadModeloDatosObserveValue = BeanProperties.value("impuestoRentaSociedad").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIRDividendoObserveWidget, impuestoRentaSociedadModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtAnioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAnio);
		IObservableValue anioUtilidadesDivModeloDatosObserveValue = BeanProperties.value("anioUtilidadesDiv").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtAnioObserveWidget, anioUtilidadesDivModeloDatosObserveValue, null, null);
		// Se inyecta el limite del porcentaje de retencion directamente al modelo de datos
		BigDecimal limiteDinamico = new BigDecimal(porcentajeRetencionCache != null ? porcentajeRetencionCache : "0.00");
		if (modeloDatos != null) {
		    modeloDatos.setLimitePorcentajeRetencion(limiteDinamico);
		    System.out.println("-> Limite inyectado directamente al modeloDatos: " + limiteDinamico);
		}
		
		IObservableValue observeTextTxtPorcentajeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPorcentaje);
		IObservableValue porcentajeRetencionModeloDatosObserveValue = BeanProperties.value("porcentajeRetencion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPorcentajeObserveWidget, porcentajeRetencionModeloDatosObserveValue, null, null);
		// The banana fields use the older SWTObservables and BeansObservables calls but bind the
		// same way, on Modify events with default strategies.
		IObservableValue txtCantidadCajasObserveTextObserveWidget = SWTObservables.observeText(txtCantidadCajas, SWT.Modify);
		IObservableValue modeloDatosNumeroCajasDeBananoObserveValue = BeansObservables.observeValue(modeloDatos, "numeroCajasDeBanano");
		bindingContext.bindValue(txtCantidadCajasObserveTextObserveWidget, modeloDatosNumeroCajasDeBananoObserveValue, null, null);
		IObservableValue txtPrecioCajaObserveTextObserveWidget = SWTObservables.observeText(txtPrecioCaja, SWT.Modify);
		IObservableValue modeloDatosPrecioCajaDeBananoObserveValue = BeansObservables.observeValue(modeloDatos,"precioCajaDeBanano");
		bindingContext.bindValue(txtPrecioCajaObserveTextObserveWidget, modeloDatosPrecioCajaDeBananoObserveValue, null, null);
		return bindingContext;
	}
	//endregion
}
