package ec.gob.sri.dimm.ats.modelo.obj;

import static ec.gob.sri.dimm.ats.modelo.util.UtilXml.agregar;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Pago a residente o al exterior: su fiscalidad, si aplica convenio de doble tributación, si está sujeto a
 * retención en aplicación de la norma legal y si es a un régimen fiscal preferente.</p>
 */
public class PagoLocalExterior extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<PagoLocalExterior>, Exportable, Importable {

    private static final long serialVersionUID = -3388202177025413916L;

    public static final String C_CONVENIO_DOBLE_TRIBUTACION = "convenioDobleTributacion";
    public static final String C_SUJETO_NORMA_LEGAL = "sujetoNormaLegal";
    public static final String C_PAGO_REGIMEN_FISCAL = "pagoRegimenFiscal";
    public static final String C_EXPORTACION = "exportacion";

    private static final String SI = "SI";
    private static final String NO = "NO";
    private static final String NA = "NA";

    private final Fiscalidad fiscalidad;

    private boolean convenioDobleTributacion;

    private boolean sujetoNormaLegal;

    private boolean pagoRegimenFiscal;

    private boolean exportacion;

    /**
     * <p>Creador de la clase</p>
     */
    public PagoLocalExterior() {
        fiscalidad = new Fiscalidad();
        fiscalidad.setPropietario(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        if (!exportacion && fiscalidad.getTipoPago() == null) {
            return resultado.fallarValidacion("Debe seleccionar si el pago es a residente o a no residente");
        }
        if (!esPagoANoResidente()) {
            return resultado;
        }
        Periodo periodo = Iva.obtenerPeriodo(this);
        if (periodo != null && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            String regimen = fiscalidad.getTipoRegimenFiscalExterior();
            if (regimen == null) {
                return resultado.fallarValidacion("Debe seleccionar el tipo de régimen fiscal del exterior");
            }
            if (Fiscalidad.REGIMEN_GENERAL.equals(regimen) && fiscalidad.getPaisRegimenGeneral() == null) {
                return resultado.fallarValidacion("Debe seleccionar el país al que se realiza el pago en régimen general");
            }
            if (Fiscalidad.PARAISO_FISCAL.equals(regimen) && fiscalidad.getPaisParaisoFiscal() == null) {
                return resultado.fallarValidacion("Debe seleccionar el país paraíso fiscal al que se efectúa el pago");
            }
            if (Fiscalidad.REGIMEN_PREFERENTE.equals(regimen) && StringUtil.isNullOrEmpty(fiscalidad.getDenominacionRegimen())) {
                return resultado.fallarValidacion("Debe ingresar la denominación del régimen fiscal preferente o jurisdicción de menor imposición");
            }
        }
        if (fiscalidad.getPaisPago() == null) {
            return resultado.fallarValidacion("Debe seleccionar el país al que se efectúa el pago");
        }
        return resultado;
    }

    /**
     * @return true si el pago es a un no residente (o es el cliente de una exportación)
     */
    private boolean esPagoANoResidente() {
        return exportacion || Fiscalidad.PAGO_NO_RESIDENTE.equals(fiscalidad.getTipoPago());
    }

    /**
     * <p>Borra los datos del pago al exterior que no corresponden a un pago a residente: el régimen, los países y
     * las respuestas de convenio, norma legal y régimen preferente. Con un pago a no residente no borra nada: las
     * pantallas la llaman también al abrir un pago ya registrado para editarlo, y luego muestran su régimen y sus
     * países.</p>
     *
     * @param periodo periodo del anexo
     * @param esPagoResidente true si el pago es a residente
     */
    public void limpiarDatos(Periodo periodo, boolean esPagoResidente) {
        if (esPagoResidente) {
            fiscalidad.limpiarRegimenYPaises();
            setConvenioDobleTributacion(false);
            setSujetoNormaLegal(false);
            setPagoRegimenFiscal(false);
        }
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public PagoLocalExterior crearCopiaEdicion() {
        PagoLocalExterior copia = new PagoLocalExterior();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza la información con la de otro pago</p>
     *
     * @param copiaEdicion pago editado
     */
    @Override
    public void actualizarInformacion(PagoLocalExterior copiaEdicion) {
        fiscalidad.actualizarInformacion(copiaEdicion.getFiscalidad());
        setConvenioDobleTributacion(copiaEdicion.isConvenioDobleTributacion());
        setSujetoNormaLegal(copiaEdicion.isSujetoNormaLegal());
        setPagoRegimenFiscal(copiaEdicion.isPagoRegimenFiscal());
        setExportacion(copiaEdicion.isExportacion());
    }

    /**
     * <p>Exporta el elemento pagoExterior.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre del elemento a escribir
     * @return el elemento pagoExterior
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element pago = documento.createElement("pagoExterior");
        boolean noResidente = esPagoANoResidente();
        agregar(documento, pago, "pagoLocExt", fiscalidad.getTipoPago());
        if (noResidente && fiscalidad.getTipoRegimenFiscalExterior() != null) {
            agregar(documento, pago, "tipoRegi", fiscalidad.getTipoRegimenFiscalExterior());
            if (Fiscalidad.REGIMEN_GENERAL.equals(fiscalidad.getTipoRegimenFiscalExterior())) {
                agregar(documento, pago, "paisEfecPagoGen", fiscalidad.getPaisRegimenGeneral());
            } else if (Fiscalidad.PARAISO_FISCAL.equals(fiscalidad.getTipoRegimenFiscalExterior())) {
                agregar(documento, pago, "paisEfecPagoParFis", fiscalidad.getPaisParaisoFiscal());
            } else {
                agregar(documento, pago, "denopagoRegFis", fiscalidad.getDenominacionRegimen());
            }
        }
        agregar(documento, pago, "paisEfecPago", noResidente ? fiscalidad.getPaisPago() : NA);
        agregar(documento, pago, "aplicConvDobTrib", noResidente ? siNo(convenioDobleTributacion) : NA);
        agregar(documento, pago, "pagExtSujRetNorLeg", noResidente ? siNo(sujetoNormaLegal) : NA);
        agregar(documento, pago, "pagoRegFis", noResidente ? siNo(pagoRegimenFiscal) : NA);
        return pago;
    }

    private static String siNo(boolean valor) {
        return valor ? SI : NO;
    }

    /**
     * <p>Importa el elemento pagoExterior.</p>
     *
     * @param elemento elemento pagoExterior
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        fiscalidad.setTipoPago(texto(elemento, "pagoLocExt"));
        fiscalidad.setTipoRegimenFiscalExterior(texto(elemento, "tipoRegi"));
        fiscalidad.setPaisRegimenGeneral(texto(elemento, "paisEfecPagoGen"));
        fiscalidad.setPaisParaisoFiscal(texto(elemento, "paisEfecPagoParFis"));
        fiscalidad.setDenominacionRegimen(texto(elemento, "denopagoRegFis"));
        String pais = texto(elemento, "paisEfecPago");
        fiscalidad.setPaisPago(NA.equals(pais) ? null : pais);
        this.convenioDobleTributacion = SI.equals(texto(elemento, "aplicConvDobTrib"));
        this.sujetoNormaLegal = SI.equals(texto(elemento, "pagExtSujRetNorLeg"));
        this.pagoRegimenFiscal = SI.equals(texto(elemento, "pagoRegFis"));
        return this;
    }

    private static String texto(Element elemento, String nombre) {
        NodeList lista = elemento.getElementsByTagName(nombre);
        return lista.getLength() == 0 ? null : lista.item(0).getTextContent().trim();
    }

    public Fiscalidad getFiscalidad() {
        return fiscalidad;
    }

    public boolean isConvenioDobleTributacion() {
        return convenioDobleTributacion;
    }

    public void setConvenioDobleTributacion(boolean convenioDobleTributacion) {
        boolean oldValue = this.convenioDobleTributacion;
        this.convenioDobleTributacion = convenioDobleTributacion;
        firePropertyChange(C_CONVENIO_DOBLE_TRIBUTACION, oldValue, this.convenioDobleTributacion);
    }

    public boolean isSujetoNormaLegal() {
        return sujetoNormaLegal;
    }

    public void setSujetoNormaLegal(boolean sujetoNormaLegal) {
        boolean oldValue = this.sujetoNormaLegal;
        this.sujetoNormaLegal = sujetoNormaLegal;
        firePropertyChange(C_SUJETO_NORMA_LEGAL, oldValue, this.sujetoNormaLegal);
    }

    public boolean isPagoRegimenFiscal() {
        return pagoRegimenFiscal;
    }

    public void setPagoRegimenFiscal(boolean pagoRegimenFiscal) {
        boolean oldValue = this.pagoRegimenFiscal;
        this.pagoRegimenFiscal = pagoRegimenFiscal;
        firePropertyChange(C_PAGO_REGIMEN_FISCAL, oldValue, this.pagoRegimenFiscal);
    }

    public boolean isExportacion() {
        return exportacion;
    }

    public void setExportacion(boolean exportacion) {
        boolean oldValue = this.exportacion;
        this.exportacion = exportacion;
        firePropertyChange(C_EXPORTACION, oldValue, this.exportacion);
    }
}
