/*
 * Builds and drives a purchase-transaction wizard page that captures the voucher of a purchase.
 * The page records the tax support, the voucher type, the issue and registration dates, the
 * establishment, emission point, sequential and authorization number, plus a complement block for
 * the modified document that appears only for voucher codes "04" or "05". setModeloDatos and
 * inicializarModeloValores must run before createControl, because the widgets read the transaction
 * and initDataBindings observes the lists held in modeloValores. createControl ends by binding the
 * text fields and calling procesarModeloDatos, which preselects the combos from the stored codes
 * and attaches validation listeners. The combo and date listeners write the user's choices back
 * into the TransactionCompra model by hand, while the text fields are bound two-way.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores.ModeloValoresComprobanteCompra;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;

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
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A wizard page that edits a TransaccionCompra, supplying both its data model and the value lists
 * its combos show.
 */
public class PaginaComprobanteCompra extends PaginaAsistente implements VistaModelo<TransaccionCompra>, VistaValoresPropios{
	/**
	 * Holds the context returned by initDataBindings, which owns every widget-to-model text
	 * binding created on this page.
	 */
	private DataBindingContext m_bindingContext;

	/**
	 * True when an existing transaction is being edited. It makes procesarModeloDatos filter the
	 * tax supports, and it makes choosing a voucher with a complement reset the modified document.
	 */
	private boolean editando;

	/**
	 * The transaction being edited. Its comprobanteCompra and comprobanteModificado parts are read
	 * and written throughout the page, so none of them may be null once createControl runs.
	 */
	private TransaccionCompra modeloDatos;
	/**
	 * Supplies the option lists (tax supports, voucher types, modified-document types) for the
	 * three combos. It is built in inicializarModeloValores from the declaration's period.
	 */
	private ModeloValoresComprobanteCompra modeloValores;

	private ComboViewer cvSustento;
	private ComboViewer cvTipoComprobante;
	private Text txtEstablecimiento;
	private Text txtPuntoEmision;
	private Text txtNumSerie;
	private Text txtNumAutorizacion;
	private Text txtEstabModif;
	private Text txtPuntoMod;
	private Text txtSerialMod;
	private Text txtAutModif;
	/**
	 * Panel holding the modified-document fields; it is shown only while the selected voucher type
	 * is "04" or "05".
	 */
	private Composite cComplemento;
	private ComboViewer cvCompModificado;

	/**
	 * The flag only affects behaviour later, in procesarModeloDatos and in the voucher-type
	 * listener. setTitle and setDescription set the texts the page displays.
	 */
	public PaginaComprobanteCompra(boolean editando) {
		super(PaginaComprobanteCompra.class.getName(), "Detalle Exportación", "Especifique la información correspondiente");
		setDescription("Especifique la información correspondiente al comprobante");
		setTitle("Comprobante de Venta");
		this.editando = editando;
	}

	@Override
	public void inicializarModeloValores() {
		// The owner of the transaction is cast to Iva to reach its declaration data, so a
		// different owner type fails with ClassCastException. Year and month are stored as text
		// and parsed here; for example, month "03" becomes 3, and non-numeric text throws
		// NumberFormatException. setModeloDatos must have been called first.
		int anio = Integer.parseInt(((Iva) modeloDatos.getPropietario()).getDatosDeclaracion().getAnio());
		int mes = Integer.parseInt(((Iva) modeloDatos.getPropietario()).getDatosDeclaracion().getMes());
		boolean esMicroEmpresa = ((Iva) modeloDatos.getPropietario()).getDatosDeclaracion().isEsMicroEmpresa();
		this.modeloValores = new ModeloValoresComprobanteCompra(anio, mes, esMicroEmpresa);
		// inicializar is called right after construction so the combo lists are filled before
		// initDataBindings hands them to the viewers.
		this.modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(TransaccionCompra modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	/**
	 * Narrows the tax-support list to those allowed for the supplier's identification type, then
	 * refreshes the viewer so the combo shows the narrowed list. This requires the transaction to
	 * already have a supplier.
	 */
	public void filtarSustentos() {
		modeloValores.filtarSustentos(modeloDatos.getProveedor().getTipoIdentificacion());
		cvSustento.refresh();
	}

	@Override
	public void procesarModeloDatos() {
		// The filtering only happens when editing an existing transaction.
		if(editando) {
			filtarSustentos();
		}

		// The stored code is turned into the matching list element so the combo can select it.
		// Because this happens before the voucher type is handled, the sustento listener gets the
		// chance to load the voucher-type list through cargarComprobantes before a voucher type is
		// looked up in it.
		String codSustento = modeloDatos.getComprobanteCompra().getTipoSustento();
		ElementoNombreValor<String> tipoSustento = modeloValores.obtenerTipoSustento(codSustento);
		AyudanteViewer.seleccionarElemento(cvSustento, tipoSustento);

		String codComprobante = modeloDatos.getComprobanteCompra().getTipoComprobante();
		ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(codComprobante);
		AyudanteViewer.seleccionarElemento(cvTipoComprobante, tipoComprobante);

		// The complement panel is shown only when a stored voucher code exists and matches an
		// element of the list whose value is "04" or "05". A missing or unmatched code hides it.
		if(codComprobante != null && tipoComprobante != null) {
			cComplemento.setVisible(tipoComprobante.getValor().equals("04") || tipoComprobante.getValor().equals("05"));
			// The modified-document combo is preselected only when the transaction already stores
			// a modified-document type; otherwise the combo is left untouched.
			if(modeloDatos.getComprobanteModificado().getTipoComprobante() != null) {
				String codComprobanteModif = modeloDatos.getComprobanteModificado().getTipoComprobante();
				ElementoNombreValor<String> tipoAdicional = modeloValores.obtenerTipoComprobanteAdicional(codComprobanteModif);
				AyudanteViewer.seleccionarElemento(cvCompModificado, tipoAdicional);
			}
		} else {
			cComplemento.setVisible(false);
		}

		// The validation context is keyed by the name of the COMPRA_COMPROBANTE screen, so that
		// validation results are tied to this page.
		ContextoValidacion ctxVal = new ContextoValidacion().agregar(InfoPantallas.COMPRA_COMPROBANTE.toString(), InfoPantallas.COMPRA_COMPROBANTE);
		ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(modeloDatos, ctxVal, this);

		// The same listener is attached to the transaction and to both nested vouchers, so a
		// property change in any of the three reaches validation for this page. Each call to this
		// method adds new listeners.
		modeloDatos.addPropertyChangeListener(listener);
		modeloDatos.getComprobanteCompra().addPropertyChangeListener(listener);
		modeloDatos.getComprobanteModificado().addPropertyChangeListener(listener);
	}

	/**
	 * Create contents of the wizard.
	 */
	@Override
	public void createControl(Composite parent) {
		// Lays everything out on a two-column grid, with labels on the left and controls on the
		// right. modeloDatos and modeloValores must already be set, because the date pickers read
		// the transaction and the bindings observe the value lists.
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginWidth = 0;
		container.setLayout(gl_container);

		Label lblSustentoTributario = new Label(container, SWT.NONE);
		GridData gd_lblSustentoTributario = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSustentoTributario.widthHint = 130;
		lblSustentoTributario.setLayoutData(gd_lblSustentoTributario);
		lblSustentoTributario.setText("Sustento Tributario");

		cvSustento = new ComboViewer(container, SWT.READ_ONLY);
		// Runs when a tax support is chosen. A null selection, such as a cleared combo, is
		// ignored. Otherwise it loads the voucher types valid for that support and the supplier's
		// identification type, stores the code and description on the voucher, and refreshes the
		// type combo so the new list is displayed.
		cvSustento.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				ElementoNombreValor<String> sustento = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(arg0);
				if(sustento != null) {
					modeloValores.cargarComprobantes(
							sustento.getValor(),
							sustento.getNombre(),
							modeloDatos.getProveedor().getTipoIdentificacion());
					modeloDatos.getComprobanteCompra().setTipoSustento(sustento.getValor());
					modeloDatos.getComprobanteCompra().setDescripcionTipoSustento(sustento.getNombre());
					cvTipoComprobante.refresh();
				}
			}
		});
		Combo comboSustento = cvSustento.getCombo();
		comboSustento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblTipoComprobante = new Label(container, SWT.NONE);
		GridData gd_lblTipoComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoComprobante.widthHint = 130;
		lblTipoComprobante.setLayoutData(gd_lblTipoComprobante);
		lblTipoComprobante.setText("Tipo Comprobante");

		cvTipoComprobante = new ComboViewer(container, SWT.READ_ONLY);
		// Stores the chosen voucher type and toggles the complement panel for codes "04" and "05".
		// When editing and the panel becomes visible, it clears the modified document and its
		// combo selection, so that data belonging to a previous voucher does not carry over.
		cvTipoComprobante.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				ElementoNombreValor<String> comprobante = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(arg0);
				if(comprobante != null) {
					modeloDatos.getComprobanteCompra().setTipoComprobante(comprobante.getValor());
					modeloDatos.getComprobanteCompra().setDescripcionTipoComprobante(comprobante.getNombre());
					cComplemento.setVisible(comprobante.getValor().equals("04") || comprobante.getValor().equals("05"));
					if(editando && cComplemento.isVisible()) {
						modeloDatos.getComprobanteModificado().reestablecer();
						AyudanteViewer.seleccionarElemento(cvCompModificado, null);
					}
				}
			}
		});
		Combo comboTipoComprobante = cvTipoComprobante.getCombo();
		GridData gd_comboTipoComprobante = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_comboTipoComprobante.widthHint = 425;
		comboTipoComprobante.setLayoutData(gd_comboTipoComprobante);

		Label lblFechaEmisin = new Label(container, SWT.NONE);
		lblFechaEmisin.setText("Fecha Emisión");

		final CDateTime dtFechaEmision = new CDateTime(container, 32771);
		dtFechaEmision.setNullText("seleccione la fecha");
		GridData gd_dtFechaEmision = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtFechaEmision.widthHint = 125;
		dtFechaEmision.setLayoutData(gd_dtFechaEmision);
		// The date picker is not data-bound; it is filled once from the model here and kept in
		// sync by the selection listener below. A null date shows the null text.
		dtFechaEmision.setSelection(modeloDatos.getComprobanteCompra().getFechaEmision());
		dtFechaEmision.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeloDatos.getComprobanteCompra().setFechaEmision(dtFechaEmision.getSelection());
			}
		});
		// The display pattern is set after the initial selection, which the date picker then
		// formats as day/month/year.
		dtFechaEmision.setPattern("dd/MM/yyyy");

		Label lblFechaRegistro = new Label(container, SWT.NONE);
		lblFechaRegistro.setText("Fecha Registro");

		final CDateTime dtFechaRegistro = new CDateTime(container, 32771);
		dtFechaRegistro.setNullText("seleccione la fecha");
		dtFechaRegistro.setPattern("dd/MM/yyyy");
		GridData gd_dtFechaRegistro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtFechaRegistro.widthHint = 125;
		dtFechaRegistro.setLayoutData(gd_dtFechaRegistro);
		// Same manual sync as the issue date: filled once from the model, then written back on
		// each selection.
		dtFechaRegistro.setSelection(modeloDatos.getComprobanteCompra().getFechaRegistro());
		dtFechaRegistro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeloDatos.getComprobanteCompra().setFechaRegistro(dtFechaRegistro.getSelection());
			}
		});

		// An empty label fills the left column so that the establishment group lines up under the
		// controls column.
		new Label(container, SWT.NONE);

		// Three columns: the first row holds the three labels and the second row holds the three
		// text fields beneath them.
		Composite compEstablecimiento = new Composite(container, SWT.NONE);
		GridLayout gl_compEstablecimiento = new GridLayout(3, false);
		gl_compEstablecimiento.marginWidth = 0;
		gl_compEstablecimiento.marginHeight = 0;
		compEstablecimiento.setLayout(gl_compEstablecimiento);

		Label lblEstablecimiento = new Label(compEstablecimiento, SWT.NONE);
		lblEstablecimiento.setText("Establecimiento");

		Label lblPuntoEmision = new Label(compEstablecimiento, SWT.NONE);
		lblPuntoEmision.setText("Punto de Emisión");

		Label lblSecuencial = new Label(compEstablecimiento, SWT.NONE);
		lblSecuencial.setText("Secuencial");

		txtEstablecimiento = new Text(compEstablecimiento, SWT.BORDER);
		// Selecting all the text on focus lets a typed value replace the old one.
		txtEstablecimiento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtEstablecimiento.selectAll();
			}
		});
		// The text limits cap typing at 3 characters for establishment and emission point and at 9
		// for the sequential. They do not check that the characters are digits.
		txtEstablecimiento.setTextLimit(3);
		txtEstablecimiento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		txtPuntoEmision = new Text(compEstablecimiento, SWT.BORDER);
		txtPuntoEmision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPuntoEmision.selectAll();
			}
		});
		txtPuntoEmision.setTextLimit(3);
		txtPuntoEmision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		txtNumSerie = new Text(compEstablecimiento, SWT.BORDER);
		txtNumSerie.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumSerie.selectAll();
			}
		});
		txtNumSerie.setTextLimit(9);
		GridData gd_txtNumSerie = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtNumSerie.widthHint = 100;
		txtNumSerie.setLayoutData(gd_txtNumSerie);

		Label lblNAutorizacion = new Label(container, SWT.NONE);
		GridData gd_lblNAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNAutorizacion.widthHint = 130;
		lblNAutorizacion.setLayoutData(gd_lblNAutorizacion);
		lblNAutorizacion.setText("N° Autorización");

		txtNumAutorizacion = new Text(container, SWT.BORDER);
		txtNumAutorizacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumAutorizacion.selectAll();
			}
		});
		// Typing is capped at 49 characters; the value reaches the model through the binding in
		// initDataBindings.
		txtNumAutorizacion.setTextLimit(49);
		GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumAutorizacion.widthHint = 150;
		txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);

		// The panel spans both columns of the container. Its visibility is switched by
		// procesarModeloDatos and by the voucher-type listener, and because its GridData does not
		// exclude it, a hidden panel still keeps its space in the layout.
		cComplemento = new Composite(container, SWT.NONE);
		GridData gd_cComplemento = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_cComplemento.widthHint = 567;
		cComplemento.setLayoutData(gd_cComplemento);
		GridLayout gl_cComplemento = new GridLayout(2, false);
		gl_cComplemento.marginWidth = 0;
		cComplemento.setLayout(gl_cComplemento);

		Label lblComplementoN = new Label(cComplemento, SWT.NONE);
		lblComplementoN.setText("Complemento De N/C - ND");
		lblComplementoN.setFont(SWTResourceManager.getBoldFont(lblComplementoN.getFont()));
		// A filler label completes the panel's two-column heading row so that the next label
		// starts a new row.
		new Label(cComplemento, SWT.NONE);

		Label lblDocumentoModificado = new Label(cComplemento, SWT.NONE);
		GridData gd_lblDocumentoModificado = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblDocumentoModificado.widthHint = 125;
		lblDocumentoModificado.setLayoutData(gd_lblDocumentoModificado);
		lblDocumentoModificado.setText("Documento Modificado");

		cvCompModificado = new ComboViewer(cComplemento, SWT.READ_ONLY);
		// Copies the chosen modified-document type and its description into comprobanteModificado.
		// A null selection leaves the stored values unchanged.
		cvCompModificado.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent arg0) {
				ElementoNombreValor<String> comprobanteAdicional = (ElementoNombreValor<String>) AyudanteSelectionChangedEvent.obtenerValorSeleccionado(arg0);
				if(comprobanteAdicional != null) {
					modeloDatos.getComprobanteModificado().setTipoComprobante(comprobanteAdicional.getValor());
					modeloDatos.getComprobanteModificado().setDescripcionTipoComprobante(comprobanteAdicional.getNombre());
				}
			}
		});
		Combo comboCompModificado = cvCompModificado.getCombo();
		comboCompModificado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// A six-column row spanning the panel: the number label, three number fields, the
		// authorization label and the authorization field.
		Composite compModificado = new Composite(cComplemento, SWT.NONE);
		compModificado.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_compModificado = new GridLayout(6, false);
		gl_compModificado.marginWidth = 0;
		compModificado.setLayout(gl_compModificado);

		Label lblNumComprobanteModificado = new Label(compModificado, SWT.NONE);
		GridData gd_lblNumComprobanteModificado = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNumComprobanteModificado.widthHint = 155;
		lblNumComprobanteModificado.setLayoutData(gd_lblNumComprobanteModificado);
		lblNumComprobanteModificado.setText("N° Comprobante Modificado");

		txtEstabModif = new Text(compModificado, SWT.BORDER);
		txtEstabModif.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtEstabModif.selectAll();
			}
		});
		txtEstabModif.setTextLimit(3);
		GridData gd_txtEstabModif = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtEstabModif.widthHint = 65;
		txtEstabModif.setLayoutData(gd_txtEstabModif);

		txtPuntoMod = new Text(compModificado, SWT.BORDER);
		txtPuntoMod.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPuntoMod.selectAll();
			}
		});
		txtPuntoMod.setTextLimit(3);
		GridData gd_txtPuntoMod = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtPuntoMod.widthHint = 65;
		txtPuntoMod.setLayoutData(gd_txtPuntoMod);

		txtSerialMod = new Text(compModificado, SWT.BORDER);
		txtSerialMod.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSerialMod.selectAll();
			}
		});
		txtSerialMod.setTextLimit(9);
		GridData gd_txtSerialMod = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtSerialMod.widthHint = 65;
		txtSerialMod.setLayoutData(gd_txtSerialMod);

		Label lblAutorizacionModif = new Label(compModificado, SWT.NONE);
		lblAutorizacionModif.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAutorizacionModif.setText("Autorización");

		txtAutModif = new Text(compModificado, SWT.BORDER);
		txtAutModif.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtAutModif.selectAll();
			}
		});
		txtAutModif.setTextLimit(49);
		GridData gd_txtAutModif = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtAutModif.widthHint = 80;
		txtAutModif.setLayoutData(gd_txtAutModif);
		// Bindings are created only after every text field and viewer exists, since
		// initDataBindings observes those fields. procesarModeloDatos comes last because it
		// selects elements that only exist once the viewers have their inputs.
		m_bindingContext = initDataBindings();

		procesarModeloDatos();
	}
	/**
	 * Each text field is bound two-way to a nested property path of modeloDatos, observed with
	 * SWT.Modify so every keystroke updates the model. Passing null strategies keeps the default
	 * updates in both directions. Each combo gets an observable-list content provider whose labels
	 * come from the elements' "etiqueta" property.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstablecimiento);
		// BeanProperties resolves "comprobanteCompra.establecimiento" through the nested getters
		// and listens for property changes, so changes made to the model in code, such as a reset,
		// also show up in the field.
		IObservableValue establecimientoModeloDatosObserveValue = BeanProperties.value("comprobanteCompra.establecimiento").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, establecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPuntoEmision);
		IObservableValue puntoEmisionModeloDatosObserveValue = BeanProperties.value("comprobanteCompra.puntoEmision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget, puntoEmisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumSerie);
		IObservableValue secuencialModeloDatosObserveValue = BeanProperties.value("comprobanteCompra.secuencial").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumSerieObserveWidget, secuencialModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAutorizacion);
		IObservableValue numAutorizacionModeloDatosObserveValue = BeanProperties.value("comprobanteCompra.numAutorizacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, numAutorizacionModeloDatosObserveValue, null, null);
		// Only elements the viewer currently knows are tracked for label changes.
		ObservableListContentProvider listContentProviderSustento = new ObservableListContentProvider();
		IObservableMap observeMapSustento = PojoObservables.observeMap(listContentProviderSustento.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvSustento.setLabelProvider(new ObservableMapLabelProvider(observeMapSustento));
		cvSustento.setContentProvider(listContentProviderSustento);
		// PojoProperties reads the list through its getter without listening for property changes,
		// which is why filtarSustentos and the sustento listener call refresh after changing the
		// lists.
		IObservableList tipoSustentoModeloValoresObserveList = PojoProperties.list("tipoSustento").observe(modeloValores);
		cvSustento.setInput(tipoSustentoModeloValoresObserveList);
		ObservableListContentProvider listContentProviderTipoComprobante = new ObservableListContentProvider();
		IObservableMap observeMapTipoComprobante = PojoObservables.observeMap(listContentProviderTipoComprobante.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMapTipoComprobante));
		cvTipoComprobante.setContentProvider(listContentProviderTipoComprobante);
		IObservableList tipoComprobanteModeloValoresObserveList = PojoProperties.list("tipoComprobante").observe(modeloValores);
		cvTipoComprobante.setInput(tipoComprobanteModeloValoresObserveList);
		ObservableListContentProvider listContentProviderCompModificado = new ObservableListContentProvider();
		IObservableMap observeMapCompModificado = PojoObservables.observeMap(listContentProviderCompModificado.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvCompModificado.setLabelProvider(new ObservableMapLabelProvider(observeMapCompModificado));
		cvCompModificado.setContentProvider(listContentProviderCompModificado);
		IObservableList tiposComprobantesAdicionalModeloValoresObserveList = PojoProperties.list("tiposComprobantesAdicional").observe(modeloValores);
		cvCompModificado.setInput(tiposComprobantesAdicionalModeloValoresObserveList);
		// The four modified-document fields are bound to comprobanteModificado in the same way as
		// the voucher fields above, so a reset of that object also clears these widgets.
		IObservableValue observeTextTxtEstabModifObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstabModif);
		IObservableValue comprobanteModificadoestablecimientoModeloDatosObserveValue = BeanProperties.value("comprobanteModificado.establecimiento").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtEstabModifObserveWidget, comprobanteModificadoestablecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPuntoModObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPuntoMod);
		IObservableValue comprobanteModificadopuntoEmisionModeloDatosObserveValue = BeanProperties.value("comprobanteModificado.puntoEmision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPuntoModObserveWidget, comprobanteModificadopuntoEmisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtSerialModObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerialMod);
		IObservableValue comprobanteModificadosecuencialModeloDatosObserveValue = BeanProperties.value("comprobanteModificado.secuencial").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtSerialModObserveWidget, comprobanteModificadosecuencialModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtAutModifObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAutModif);
		IObservableValue comprobanteModificadonumAutorizacionModeloDatosObserveValue = BeanProperties.value("comprobanteModificado.numAutorizacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtAutModifObserveWidget, comprobanteModificadonumAutorizacionModeloDatosObserveValue, null, null);
		return bindingContext;
	}
}
