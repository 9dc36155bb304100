/*
 * Builds and drives a wizard page for entering one export record: export type, foreign-income type
 * and tax, FOB value, transaction date, FUE number and, for export type "01", the refrendo fields.
 * The caller must call setModeloDatos and then inicializarModeloValores before createControl.
 * Creating the controls reads the Exportacion, and the bindings observe the option lists held by
 * modeloValores. createControl builds the widgets, registers listeners that copy each chosen code
 * and name into the Exportacion or its Refrendo, binds text, enabled and visible states to bean
 * properties, and ends with procesarModeloDatos, which preselects stored values and attaches
 * validation. The chosen export type code decides which groups of model values are reset, enabled
 * or shown.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.exportaciones;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.exportacion.valores.ModeloValoresRefrendo;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.Realm;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PaginaRefrendo extends PaginaAsistente implements VistaModelo<Exportacion>, VistaValoresPropios
{

	/**
	 * Bound to numeroFue; its visibility, like that of lblNFue, follows refrendo.flagVerificador,
	 * so the FUE number is hidden whenever that flag is false.
	 */
	private Text txtNumFUE;
	private Text txtFOB;
	private Text txtAnio;
	private Text txtNumDocTransporte;
	private Text txtCorrelativo;
	/**
	 * Bound to refrendo.verificador and enabled only while refrendo.flagVerificador is true.
	 */
	private Text txtVerificador;
	private ComboViewer cvTipoExportacion;
	private ComboViewer cvDistritos;
	private ComboViewer cvRegimenes;
	private Label lblRefrendo;
	/**
	 * Seven-column panel with the refrendo inputs; it and lblRefrendo are shown or hidden as a
	 * pair by procesarModeloDatos and by the export-type listener.
	 */
	private Composite compositeRefrendo;
	private Label lblVerificador;
	private Label lblNFue;
	private Text txtValorDelImpuesto;
	private ComboViewer cvTipoIngresoExterior;
	private Label lblTipoDeIngreso;
	/**
	 * Raw combo of cvTipoIngresoExterior, kept so its enabled state can be switched together with
	 * the other foreign-income controls.
	 */
	private Combo cmbTipoIngresoExterior;
	private Label lblelIngresoDel;
	/**
	 * Two-column panel holding the SI and NO radio buttons for the foreign-income tax question.
	 */
	private Composite compositeIngresoGrabadoOtroPais;
	private Label lblValorDelImpuesto;
	private Button btnSiIngresoGravado;
	private Button btnNoIngresoGravado;
	/**
	 * Set once by the constructor; when true, procesarModeloDatos preselects the stored export
	 * type and foreign-income type.
	 */
	private boolean editando;
	/**
	 * The Exportacion being edited; listeners and bindings write into it or its Refrendo, so it
	 * must be set before createControl runs.
	 */
	private Exportacion modeloDatos;
	/**
	 * Supplies the option lists shown in the combos and the lookups from a stored code to its list
	 * element; created by inicializarModeloValores.
	 */
	private ModeloValoresRefrendo modeloValores;

	/**
	 * The flag chooses between editing an existing record, with its types preselected, and
	 * entering a new one with empty type combos.
	 */
	public PaginaRefrendo(boolean editando)
	{
		super( PaginaRefrendo.class.getName(), "Detalle Exportación", "Especifique la información correspondiente" );
		this.editando = editando;
	}

	@Override
	public void inicializarModeloValores()
	{
		// Requires modeloDatos to be set and its root model to be an Iva, or the cast fails; the
		// regime flag and the root's periodo are handed to ModeloValoresRefrendo before
		// inicializar fills it.
		modeloValores = new ModeloValoresRefrendo( modeloDatos.isRegimenEcuapass(), ( (Iva) modeloDatos.getRaizModelo() ).periodo );
		modeloValores.inicializar()	;
	}

	@Override
	public void setModeloDatos( Exportacion modeloDatos )
	{
		this.modeloDatos = modeloDatos;
	}

	@Override
	public void procesarModeloDatos()
	{
		// Only in edit mode are the two type combos preselected from the stored codes; a new
		// record leaves them empty.
		if( editando )
		{
			String codigoRefrendo = modeloDatos.getTipoExportacionDe();
			ElementoNombreValor<String> tipoRefrendo = modeloValores.obtenerTipoRefrendo( codigoRefrendo );
			AyudanteViewer.seleccionarElemento( cvTipoExportacion, tipoRefrendo );

			String ingresoDelExterior = modeloDatos.getTipoIngresoDelExterior();
			ElementoNombreValor<String> tipoIngreso = modeloValores.obtenerTipoIngresoDelExterior( ingresoDelExterior );
			AyudanteViewer.seleccionarElemento( cvTipoIngresoExterior, tipoIngreso );

		}

		// For any stored type except "02", the refrendo section stays visible and its district and
		// regime are preselected; a null type or "02" hides it. Example: stored "01" selects both
		// combos, while a new record with no type yet starts with the section hidden until a type
		// is chosen.
		if( modeloDatos.getTipoExportacionDe() != null && !modeloDatos.getTipoExportacionDe().equals( "02" ) )
		{
			String codigoDistrito = modeloDatos.getRefrendo().getTipoDistritoAduanero();
			ElementoNombreValor<String> tipoDistrito = modeloValores.obtenerDistrito( codigoDistrito );
			AyudanteViewer.seleccionarElemento( cvDistritos, tipoDistrito );

			String codRegimen = modeloDatos.getRefrendo().getTipoRegimen();
			ElementoNombreValor<String> tipoRegimen = modeloValores.obtenerRegimen( codRegimen );
			AyudanteViewer.seleccionarElemento( cvRegimenes, tipoRegimen );
		}
		else
		{
			lblRefrendo.setVisible( false );
			compositeRefrendo.setVisible( false );
		}

		// Validation context keyed by the name of this screen's InfoPantallas entry, paired with
		// that same entry.
		ContextoValidacion ctxVal = new ContextoValidacion().agregar( InfoPantallas.EXPORTACIONES_REFRENDO.toString(),
				InfoPantallas.EXPORTACIONES_REFRENDO );

		// The same listener is registered on both the Exportacion and its Refrendo, so property
		// changes on either object reach the validation together with this page.
		ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente( modeloDatos, ctxVal, this );
		modeloDatos.addPropertyChangeListener( listener );
		modeloDatos.getRefrendo().addPropertyChangeListener( listener );
	}

	/**
	 * Registers the listener that stores the chosen foreign-income type code and name in the
	 * model.
	 */
	private void cvTipoIngresoExteriorSelectionChanged()
	{
		cvTipoIngresoExterior.addSelectionChangedListener( new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged( SelectionChangedEvent event )
			{
				ElementoNombreValor<String> tipoDeIngresoSeleccionado = AyudanteSelectionChangedEvent.obtenerValorSeleccionado( event );
				// An empty selection writes nothing, so the model fields are not nulled merely
				// because the combo is cleared.
				if( tipoDeIngresoSeleccionado != null )
				{
					modeloDatos.setTipoIngresoDelExterior( tipoDeIngresoSeleccionado.getValor() );
					modeloDatos.setDescripcionTipoIngresoDelExterior( tipoDeIngresoSeleccionado.getNombre() );
				}
			}
		} );
	}

	/**
	 * Registers the listener that reacts to a new export type: it stores the code and name, resets
	 * the values that do not apply to that type, switches the foreign-income controls and shows or
	 * hides the refrendo section.
	 */
	private void tipoDeExportacionSelectionChanged()
	{
		cvTipoExportacion.addSelectionChangedListener( new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged( SelectionChangedEvent arg0 )
			{
				ElementoNombreValor<String> tipoDeExportacionSeleccionado = AyudanteSelectionChangedEvent.obtenerValorSeleccionado( arg0 );
				if( tipoDeExportacionSeleccionado != null )
				{
					String codigoTipoDeExportacion = tipoDeExportacionSeleccionado.getValor();
					modeloDatos.setTipoExportacionDe( codigoTipoDeExportacion );
					modeloDatos.setDescripcionTipoExportacionDe( tipoDeExportacionSeleccionado.getNombre() );
					// Each helper receives the new code. Example: "01" keeps refrendo data but
					// resets the foreign-income fields and disables their controls; "03" blanks
					// refrendo data and keeps the foreign-income fields, enabling them only if the
					// owner's period check passes; "02" resets both groups.
					limpiarValoresDeExportacionesSinRefrendo( codigoTipoDeExportacion );
					limpiarValoresDeExportacionDeServicios( codigoTipoDeExportacion );
					habilitarInfoIngresosDelExteriorParaExportacionDeServiciosDesdeMayo2016(codigoTipoDeExportacion);
					// After a user choice, the refrendo label and panel are visible only for code
					// "01".
					lblRefrendo.setVisible( codigoTipoDeExportacion.equals( "01" ) );
					compositeRefrendo.setVisible( codigoTipoDeExportacion.equals( "01" ) );
				}
			}
		} );
	}

	/**
	 * For any type other than "01", blanks the refrendo year, correlativo and transport document
	 * and nulls the district and regime codes; the district description ends as null and the
	 * regime description as empty. The code must not be null, since equals is called on it.
	 */
	protected void limpiarValoresDeExportacionesSinRefrendo( String tipoExportacion )
	{
		if( !tipoExportacion.equals( "01" ) )
		{
			modeloDatos.getRefrendo().setAnio( "" );
			modeloDatos.getRefrendo().setCorrelativo( "" );
			modeloDatos.getRefrendo().setNumeroDocTransporte( "" );
			modeloDatos.getRefrendo().setTipoDistritoAduanero( null );
			modeloDatos.getRefrendo().setDescripcionTipoDistrito( "" );
			modeloDatos.getRefrendo().setDescripcionTipoDistrito( null );
			modeloDatos.getRefrendo().setTipoRegimen( null);
			modeloDatos.getRefrendo().setDescripcionTipoRegimen("");
		}
	}

	/**
	 * Unless the type is "03", resets the foreign-income data; the constant is on the left of
	 * equals, so a null code also takes the reset path.
	 */
	private void limpiarValoresDeExportacionDeServicios( String codigoTipoDeExportacion )
	{
		if( !"03".equals( codigoTipoDeExportacion ) )
		{
			// Stores "0.00" rather than an empty value, the same text the NO radio button writes
			// into the tax field.
			modeloDatos.setValorImpuestoOtroPais( "0.00" );
			
			// Through the bindings on this flag, clearing it also unselects SI, selects NO,
			// disables the tax label and makes the tax field read-only.
			modeloDatos.setEsIngresoDelExteriorGravado( false );
			
			modeloDatos.setTipoIngresoDelExterior( null );
			modeloDatos.setDescripcionTipoIngresoDelExterior( null );

			// Clears the viewer as well, so the combo does not show a type the model no longer
			// holds.
			AyudanteViewer.seleccionarElemento( cvTipoIngresoExterior, null );
		}
	}

	/**
	 * Enables the foreign-income type and the SI/NO question only for type "03" when the period
	 * check on the owning Iva passes, and disables them otherwise. The tax label and field are not
	 * switched here, because their state is bound to esIngresoDelExteriorGravado.
	 */
	protected void habilitarInfoIngresosDelExteriorParaExportacionDeServiciosDesdeMayo2016( String codigoTipoDeExportacion )
	{
		// The && short-circuits, so the cast of the owner to Iva and the period check run only for
		// type "03".
		boolean esExportacionDeServiciosDesdeMayo2016 = "03".equals( codigoTipoDeExportacion ) && ( (Iva) modeloDatos.getPropietario() ).periodo.isAnexoEnPeriodoDesdeMayo2016();
		
		lblTipoDeIngreso.setEnabled( esExportacionDeServiciosDesdeMayo2016 );
		cmbTipoIngresoExterior.setEnabled( esExportacionDeServiciosDesdeMayo2016 );
		lblelIngresoDel.setEnabled( esExportacionDeServiciosDesdeMayo2016 );
		compositeIngresoGrabadoOtroPais.setEnabled( esExportacionDeServiciosDesdeMayo2016 );
		btnSiIngresoGravado.setEnabled( esExportacionDeServiciosDesdeMayo2016 );
		btnNoIngresoGravado.setEnabled( esExportacionDeServiciosDesdeMayo2016 );
	}

	@Override
	public void createControl( Composite parent )
	{
		// Needs modeloDatos and modeloValores ready: the date control reads the transaction date
		// and initDataBindings observes the option lists.
		Composite container = new Composite( parent, SWT.NONE );
		setControl( container );

		// Two columns: each row is a label followed by its control.
		container.setLayout( new GridLayout( 2, false ) );

		Label lblTipoDeExportacin = new Label( container, SWT.NONE );
		lblTipoDeExportacin.setText( "Tipo de Exportación" );

		cvTipoExportacion = new ComboViewer( container, SWT.READ_ONLY );

		// The listener is registered before initDataBindings and procesarModeloDatos run, so it is
		// already attached when those later steps fill and select this combo.
		tipoDeExportacionSelectionChanged();
		Combo combo = cvTipoExportacion.getCombo();
		GridData gd_combo = new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 );
		gd_combo.widthHint = 371;
		combo.setLayoutData( gd_combo );

		lblTipoDeIngreso = new Label( container, SWT.NONE );
		// The foreign-income controls start disabled;
		// habilitarInfoIngresosDelExteriorParaExportacionDeServiciosDesdeMayo2016 is what enables
		// them once an export type is picked.
		lblTipoDeIngreso.setEnabled( false );
		lblTipoDeIngreso.setText( "Tipo de Ingreso del Exterior" );

		cvTipoIngresoExterior = new ComboViewer( container, SWT.READ_ONLY );
		cvTipoIngresoExteriorSelectionChanged();
		cmbTipoIngresoExterior = cvTipoIngresoExterior.getCombo();
		cmbTipoIngresoExterior.setEnabled( false );
		GridData gd_cmbTipoIngresoExterior = new GridData( SWT.FILL, SWT.CENTER, true, false, 1, 1 );
		gd_cmbTipoIngresoExterior.widthHint = 250;
		cmbTipoIngresoExterior.setLayoutData( gd_cmbTipoIngresoExterior );

		lblelIngresoDel = new Label( container, SWT.NONE );
		lblelIngresoDel.setEnabled( false );
		lblelIngresoDel.setText( "¿El ingreso del exterior fue \n gravado con impuesto a la renta \n o uno similar, en el país en el \nque se obtuvo?" );

		compositeIngresoGrabadoOtroPais = new Composite( container, SWT.NONE );
		compositeIngresoGrabadoOtroPais.setEnabled( false );
		compositeIngresoGrabadoOtroPais.setLayout( new GridLayout( 2, false ) );

		btnSiIngresoGravado = new Button( compositeIngresoGrabadoOtroPais, SWT.RADIO );
		btnSiIngresoGravado.setEnabled( false );
		btnSiIngresoGravado.setText( "SI" );

		btnNoIngresoGravado = new Button( compositeIngresoGrabadoOtroPais, SWT.RADIO );
		// Choosing NO writes "0.00" into the tax field, and that field's Modify binding copies it
		// into valorImpuestoOtroPais.
		btnNoIngresoGravado.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				txtValorDelImpuesto.setText( "0.00" );
			}
		} );
		btnNoIngresoGravado.setEnabled( false );
		btnNoIngresoGravado.setText( "NO" );

		lblValorDelImpuesto = new Label( container, SWT.NONE );
		lblValorDelImpuesto.setEnabled( false );
		lblValorDelImpuesto.setText( "Valor del impuesto a la renta o \n impuesto similar pagado en el \n exterior por el ingreso obtenido" );

		txtValorDelImpuesto = new Text( container, SWT.BORDER );
		// Starts read-only; its editable state is then bound to esIngresoDelExteriorGravado, so it
		// becomes editable only while that flag is true.
		txtValorDelImpuesto.setEditable( false );
		txtValorDelImpuesto.setTextLimit( 15 );
		GridData gd_txtValorDelImpuesto = new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 );
		gd_txtValorDelImpuesto.widthHint = 118;
		txtValorDelImpuesto.setLayoutData( gd_txtValorDelImpuesto );

		Label lblValorFob = new Label( container, SWT.NONE );
		lblValorFob.setText( "Valor FOB / Valor del ingreso del exterior" );

		txtFOB = new Text( container, SWT.BORDER );
		// Selecting all text on focus lets a typed value replace the old one instead of being
		// appended; the FUE, transport document, year and verificador fields do the same.
		txtFOB.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusGained( FocusEvent e )
			{
				txtFOB.selectAll();
			}
		} );
		txtFOB.setTextLimit( 15 );
		GridData gd_txtFOB = new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 );
		gd_txtFOB.widthHint = 118;
		txtFOB.setLayoutData( gd_txtFOB );

		Label lblFechaDeLa = new Label( container, SWT.NONE );
		GridData gd_lblFechaDeLa = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_lblFechaDeLa.widthHint = 173;
		lblFechaDeLa.setLayoutData( gd_lblFechaDeLa );
		lblFechaDeLa.setText( "Fecha de la transacción" );

		// Not data-bound: the initial date is read from the model here and each user choice is
		// written back by the listener below, so later model changes are not shown in this
		// control.
		final CDateTime dtFechaTransaccion = new CDateTime( container, 32771 );
		dtFechaTransaccion.setNullText( "seleccione la fecha" );
		dtFechaTransaccion.setPattern( "dd/MM/yyyy" );
		dtFechaTransaccion.setSelection( modeloDatos.getFechaTransaccion() );
		dtFechaTransaccion.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				modeloDatos.setFechaTransaccion( dtFechaTransaccion.getSelection() );
			}
		} );
		GridData gd_dtFechaTransaccion = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_dtFechaTransaccion.widthHint = 125;
		dtFechaTransaccion.setLayoutData( gd_dtFechaTransaccion );

		lblNFue = new Label( container, SWT.NONE );
		lblNFue.setText( "N° FUE" );

		txtNumFUE = new Text( container, SWT.BORDER );
		txtNumFUE.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusGained( FocusEvent e )
			{
				txtNumFUE.selectAll();
			}
		} );
		// Accepts at most 13 characters, like the transport document field.
		txtNumFUE.setTextLimit( 13 );
		GridData gd_txtNumFUE = new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 );
		gd_txtNumFUE.widthHint = 118;
		txtNumFUE.setLayoutData( gd_txtNumFUE );

		lblRefrendo = new Label( container, SWT.NONE );
		GridData gd_lblRefrendo = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_lblRefrendo.verticalIndent = 10;
		lblRefrendo.setLayoutData( gd_lblRefrendo );
		lblRefrendo.setText( "Refrendo" );
		lblRefrendo.setFont( SWTResourceManager.getBoldFont( lblRefrendo.getFont() ) );
		// Empty filler takes the second column so compositeRefrendo starts on a new row.
		new Label( container, SWT.NONE );

		compositeRefrendo = new Composite( container, SWT.NONE );
		// Seven columns: most refrendo rows are a label, a control and five empty fillers; the
		// regime combo spans six columns, and the last row holds the correlativo and verificador
		// pairs plus three fillers.
		GridLayout gl_compositeRefrendo = new GridLayout( 7, false );
		gl_compositeRefrendo.marginWidth = 0;
		compositeRefrendo.setLayout( gl_compositeRefrendo );
		compositeRefrendo.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false, 4, 1 ) );

		Label lblN = new Label( compositeRefrendo, SWT.NONE );
		GridData gd_lblN = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_lblN.widthHint = 173;
		lblN.setLayoutData( gd_lblN );
		lblN.setText( "N° Documento  de Transporte" );

		txtNumDocTransporte = new Text( compositeRefrendo, SWT.BORDER );
		txtNumDocTransporte.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusGained( FocusEvent e )
			{
				txtNumDocTransporte.selectAll();
			}
		} );
		txtNumDocTransporte.setTextLimit( 13 );
		GridData gd_txtNumDocTransporte = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_txtNumDocTransporte.widthHint = 118;
		txtNumDocTransporte.setLayoutData( gd_txtNumDocTransporte );
		// Five fillers complete the row: label plus text plus five equals seven cells.
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );

		Label lblDistrito = new Label( compositeRefrendo, SWT.NONE );
		lblDistrito.setText( "Distrito" );

		cvDistritos = new ComboViewer( compositeRefrendo, SWT.READ_ONLY );
		// Stores the chosen district code and name in the Refrendo; an empty selection writes
		// nothing.
		cvDistritos.addSelectionChangedListener( new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged( SelectionChangedEvent event )
			{
				ElementoNombreValor<String> distrito = AyudanteSelectionChangedEvent.obtenerValorSeleccionado( event );

				if( distrito != null )
				{
					modeloDatos.getRefrendo().setTipoDistritoAduanero( distrito.getValor() );
					modeloDatos.getRefrendo().setDescripcionTipoDistrito( distrito.getNombre() );
				}
			}
		} );

		Combo cmbDistritos = cvDistritos.getCombo();
		GridData gd_cmbDistritos = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_cmbDistritos.widthHint = 150;
		cmbDistritos.setLayoutData( gd_cmbDistritos );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );

		Label lblAo = new Label( compositeRefrendo, SWT.NONE );
		lblAo.setText( "Año" );

		txtAnio = new Text( compositeRefrendo, SWT.BORDER );
		txtAnio.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusGained( FocusEvent e )
			{
				txtAnio.selectAll();
			}
		} );
		// Accepts at most four characters.
		txtAnio.setTextLimit( 4 );
		GridData gd_txtAnio = new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_txtAnio.widthHint = 118;
		txtAnio.setLayoutData( gd_txtAnio );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );

		Label lblRgimen = new Label( compositeRefrendo, SWT.NONE );
		lblRgimen.setText( "Régimen" );

		cvRegimenes = new ComboViewer( compositeRefrendo, SWT.READ_ONLY );
		// Stores the chosen regime code and name in the Refrendo; an empty selection writes
		// nothing.
		cvRegimenes.addSelectionChangedListener( new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged( SelectionChangedEvent event )
			{
				ElementoNombreValor<String> regimen = AyudanteSelectionChangedEvent.obtenerValorSeleccionado( event );

				if( regimen != null )
				{
					modeloDatos.getRefrendo().setTipoRegimen( regimen.getValor() );
					modeloDatos.getRefrendo().setDescripcionTipoRegimen( regimen.getNombre() );
				}
			}
		} );

		Combo cmbRegimenes = cvRegimenes.getCombo();
		// Spans six columns, so the label plus this combo fill a row of seven without fillers.
		GridData gd_cmbRegimenes = new GridData( SWT.LEFT, SWT.CENTER, false, false, 6, 1 );
		gd_cmbRegimenes.widthHint = 360;
		cmbRegimenes.setLayoutData( gd_cmbRegimenes );

		Label lblCorrelativo = new Label( compositeRefrendo, SWT.NONE );
		lblCorrelativo.setText( "Correlativo" );

		txtCorrelativo = new Text( compositeRefrendo, SWT.BORDER );
		// Accepts at most eight characters.
		txtCorrelativo.setTextLimit( 8 );
		GridData gd_txtCorrelativo = new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 );
		gd_txtCorrelativo.widthHint = 118;
		txtCorrelativo.setLayoutData( gd_txtCorrelativo );

		lblVerificador = new Label( compositeRefrendo, SWT.NONE );
		lblVerificador.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 1, 1 ) );
		lblVerificador.setText( "Verificador" );

		txtVerificador = new Text( compositeRefrendo, SWT.BORDER );
		txtVerificador.addFocusListener( new FocusAdapter()
		{
			@Override
			public void focusGained( FocusEvent e )
			{
				txtVerificador.selectAll();
			}
		} );
		// Accepts a single character.
		txtVerificador.setTextLimit( 1 );
		GridData gd_txtVerificador = new GridData( SWT.LEFT, SWT.CENTER, true, false, 1, 1 );
		gd_txtVerificador.widthHint = 35;
		txtVerificador.setLayoutData( gd_txtVerificador );

		// Three fillers complete the last row: the correlativo and verificador labels and texts
		// take four cells, and 4 + 3 = 7.
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		new Label( compositeRefrendo, SWT.NONE );
		// Bindings come before procesarModeloDatos because preselecting an element needs each
		// combo to already hold its option list.
		initDataBindings();

		procesarModeloDatos();
	}

	/**
	 * Connects widgets to the two models in a new DataBindingContext and returns it. Each combo
	 * shows the etiqueta property of its elements and takes its items from a list property of
	 * modeloValores; text fields and radio buttons are bound two-way to Exportacion or Refrendo
	 * properties.
	 */
	protected DataBindingContext initDataBindings()
	{
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// The label map tracks the etiqueta property of each element the content provider has
		// seen, so the combo shows etiqueta rather than toString.
		IObservableMap observeMap = PojoObservables.observeMap( listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta" );
		cvTipoExportacion.setLabelProvider( new ObservableMapLabelProvider( observeMap ) );
		cvTipoExportacion.setContentProvider( listContentProvider );
		// Pojo properties keep no change listener on modeloValores, so replacing this list later
		// is not seen by the combo; inicializarModeloValores must have filled it beforehand.
		IObservableList tiposRefrendoModeloValoresObserveList = PojoProperties.list( "tiposRefrendo" ).observe( modeloValores );
		cvTipoExportacion.setInput( tiposRefrendoModeloValoresObserveList );
		ObservableListContentProvider listContentProviderDistritos = new ObservableListContentProvider();
		IObservableMap observeMapDistritos = PojoObservables.observeMap( listContentProviderDistritos.getKnownElements(), ElementoNombreValor.class, "etiqueta" );
		cvDistritos.setLabelProvider( new ObservableMapLabelProvider( observeMapDistritos ) );
		cvDistritos.setContentProvider( listContentProviderDistritos );
		IObservableList distritosModeloValoresObserveList = PojoProperties.list( "distritos" ).observe( modeloValores );
		cvDistritos.setInput( distritosModeloValoresObserveList );
		ObservableListContentProvider listContentProviderRegimenes = new ObservableListContentProvider();
		IObservableMap observeMapRegimenes = PojoObservables.observeMap( listContentProviderRegimenes.getKnownElements(), ElementoNombreValor.class, "etiqueta" );
		cvRegimenes.setLabelProvider( new ObservableMapLabelProvider( observeMapRegimenes ) );
		cvRegimenes.setContentProvider( listContentProviderRegimenes );
		IObservableList regimenesModeloValoresObserveList = PojoProperties.list( "regimenes" ).observe( modeloValores );
		cvRegimenes.setInput( regimenesModeloValoresObserveList );
		IObservableValue observeTextTxtNumFUEObserveWidget = WidgetProperties.text( SWT.Modify ).observe( txtNumFUE );
		IObservableValue numeroFueModeloDatosObserveValue = BeanProperties.value( "numeroFue" ).observe( modeloDatos );
		// Null strategies give default two-way updating: every SWT.Modify event writes the text to
		// numeroFue, and bean change events from the model update the text.
		bindingContext.bindValue( observeTextTxtNumFUEObserveWidget, numeroFueModeloDatosObserveValue, null, null );
		IObservableValue observeTextTxtFOBObserveWidget = WidgetProperties.text( SWT.Modify ).observe( txtFOB );
		IObservableValue valorFobModeloDatosObserveValue = BeanProperties.value( "valorFob" ).observe( modeloDatos );
		bindingContext.bindValue( observeTextTxtFOBObserveWidget, valorFobModeloDatosObserveValue, null, null );
		IObservableValue observeTextTxtNumDocTransporteObserveWidget = WidgetProperties.text( SWT.Modify ).observe( txtNumDocTransporte );
		// The dotted path reads the Refrendo through the refrendo property and then the named
		// property of that object.
		IObservableValue refrendonumeroDocTransporteModeloDatosObserveValue = BeanProperties.value( "refrendo.numeroDocTransporte" ).observe( modeloDatos );
		bindingContext.bindValue( observeTextTxtNumDocTransporteObserveWidget, refrendonumeroDocTransporteModeloDatosObserveValue, null, null );
		IObservableValue observeTextTxtAnioObserveWidget = WidgetProperties.text( SWT.Modify ).observe( txtAnio );
		IObservableValue refrendoanioModeloDatosObserveValue = BeanProperties.value( "refrendo.anio" ).observe( modeloDatos );
		bindingContext.bindValue( observeTextTxtAnioObserveWidget, refrendoanioModeloDatosObserveValue, null, null );
		IObservableValue observeTextTxtCorrelativoObserveWidget = WidgetProperties.text( SWT.Modify ).observe( txtCorrelativo );
		IObservableValue refrendocorrelativoModeloDatosObserveValue = BeanProperties.value( "refrendo.correlativo" ).observe( modeloDatos );
		bindingContext.bindValue( observeTextTxtCorrelativoObserveWidget, refrendocorrelativoModeloDatosObserveValue, null, null );
		IObservableValue observeTextTxtVerificadorObserveWidget = WidgetProperties.text( SWT.Modify ).observe( txtVerificador );
		IObservableValue refrendoverificadorModeloDatosObserveValue = BeanProperties.value( "refrendo.verificador" ).observe( modeloDatos );
		bindingContext.bindValue( observeTextTxtVerificadorObserveWidget, refrendoverificadorModeloDatosObserveValue, null, null );
		IObservableValue observeEnabledTxtVerificadorObserveWidget = WidgetProperties.enabled().observe( txtVerificador );
		// One observable of refrendo.flagVerificador drives four widgets: the verificador text and
		// label are enabled, and the FUE label and text are visible, only while the flag is true.
		IObservableValue refrendoflagVerificadorModeloDatosObserveValue = BeanProperties.value( "refrendo.flagVerificador" ).observe( modeloDatos );
		bindingContext.bindValue( observeEnabledTxtVerificadorObserveWidget, refrendoflagVerificadorModeloDatosObserveValue, null, null );
		IObservableValue observeEnabledLblVerificadorObserveWidget = WidgetProperties.enabled().observe( lblVerificador );
		bindingContext.bindValue( observeEnabledLblVerificadorObserveWidget, refrendoflagVerificadorModeloDatosObserveValue, null, null );
		IObservableValue lblNFueObserveVisibleObserveWidget = SWTObservables.observeVisible( lblNFue );
		bindingContext.bindValue( lblNFueObserveVisibleObserveWidget, refrendoflagVerificadorModeloDatosObserveValue, null, null );
		IObservableValue txtNumFUEObserveVisibleObserveWidget = SWTObservables.observeVisible( txtNumFUE );
		bindingContext.bindValue( txtNumFUEObserveVisibleObserveWidget, refrendoflagVerificadorModeloDatosObserveValue, null, null );
		ObservableListContentProvider listContentProviderTipoIngresoExterior = new ObservableListContentProvider();
		IObservableMap observeMapTipoIngresoExterior = PojoObservables.observeMap( listContentProviderTipoIngresoExterior.getKnownElements(),
				ElementoNombreValor.class, "etiqueta" );
		cvTipoIngresoExterior.setLabelProvider( new ObservableMapLabelProvider( observeMapTipoIngresoExterior ) );
		cvTipoIngresoExterior.setContentProvider( listContentProviderTipoIngresoExterior );
		// Same label and content setup as the other combos, but observed through PojoObservables
		// in the default realm; it likewise keeps no listener on modeloValores.
		IObservableList modeloValoresTiposDeIngresoDelExteriorObserveList = PojoObservables.observeList( Realm.getDefault(), modeloValores, "tiposDeIngresoDelExterior" );
		cvTipoIngresoExterior.setInput( modeloValoresTiposDeIngresoDelExteriorObserveList );
		IObservableValue txtValorDelImpuestoObserveTextObserveWidget = SWTObservables.observeText( txtValorDelImpuesto, SWT.Modify );
		IObservableValue modeloDatosValorImpuestoOtroPaisObserveValue = BeansObservables.observeValue( modeloDatos, "valorImpuestoOtroPais" );
		// Two-way text binding; the NO button's listener and
		// limpiarValoresDeExportacionDeServicios both reach valorImpuestoOtroPais with "0.00"
		// through it.
		bindingContext.bindValue( txtValorDelImpuestoObserveTextObserveWidget, modeloDatosValorImpuestoOtroPaisObserveValue, null, null );
		IObservableValue btnSiIngresoGravadoObserveSelectionObserveWidget = SWTObservables.observeSelection( btnSiIngresoGravado );
		IObservableValue modeloDatosEsIngresoDelExteriorGravadoObserveValue = BeansObservables.observeValue( modeloDatos, "esIngresoDelExteriorGravado" );
		// SI's selection mirrors esIngresoDelExteriorGravado directly: selecting SI sets the flag
		// true.
		bindingContext.bindValue( btnSiIngresoGravadoObserveSelectionObserveWidget, modeloDatosEsIngresoDelExteriorGravadoObserveValue, null, null );
		// El botón NO se enlaza al valor negado de esIngresoDelExteriorGravado, en ambos sentidos
		IObservableValue btnNoIngresoGravadoObserveSelectionObserveWidget = SWTObservables.observeSelection( btnNoIngresoGravado );
		// Each direction has its own strategy with the converter. Example: selecting NO gives
		// true, stored as false; a model value of true shows NO unselected.
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		strategy.setConverter( new BooleanNegativeConverter() );
		UpdateValueStrategy strategyInverso = new UpdateValueStrategy();
		strategyInverso.setConverter( new BooleanNegativeConverter() );
		bindingContext.bindValue( btnNoIngresoGravadoObserveSelectionObserveWidget, modeloDatosEsIngresoDelExteriorGravadoObserveValue, strategy, strategyInverso );
		IObservableValue lblValorDelImpuestoObserveEnabledObserveWidget = SWTObservables.observeEnabled( lblValorDelImpuesto );
		// While the flag is false, the tax label is disabled and, through the next binding, the
		// tax field is read-only; choosing SI enables both.
		bindingContext.bindValue( lblValorDelImpuestoObserveEnabledObserveWidget, modeloDatosEsIngresoDelExteriorGravadoObserveValue, null, null );
		IObservableValue txtValorDelImpuestoObserveEditableObserveWidget = SWTObservables.observeEditable( txtValorDelImpuesto );
		bindingContext.bindValue( txtValorDelImpuestoObserveEditableObserveWidget, modeloDatosEsIngresoDelExteriorGravadoObserveValue, null, null );
		return bindingContext;
	}
}
