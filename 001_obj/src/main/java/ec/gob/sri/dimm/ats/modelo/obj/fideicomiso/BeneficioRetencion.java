/*
 * Models one beneficiary of a trust or fund and the income tax withheld on their benefit. The
 * constructor creates the Sujeto and the PagoLocalExterior that this object owns. Bean-validation
 * annotations check field formats. validarObjeto adds cross-field checks on the beneficiary, the
 * passport data, the percentage cap, the retention against the benefit, the owning Fideicomiso's
 * total, the payment and the computed retention. exportar writes a detalleBeneficiario element
 * whose optional children depend on the report period. importar reads that element back, mapping
 * XML codes to screen codes through CODIGOS_XML.
 */
package ec.gob.sri.dimm.ats.modelo.obj.fideicomiso;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.obj.Periodo;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.util.Constantes;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Beneficiario de un fondo o fideicomiso con su retención (elemento detalleBeneficiario del XML): el
 * beneficiario, si es parte relacionada, el beneficio individual, el porcentaje y el monto de la retención de renta,
 * los datos del dividendo (opcionales) y el pago (residente o no residente).</p>
 */
public class BeneficioRetencion extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<BeneficioRetencion>, Exportable, Importable {

    private static final long serialVersionUID = 7726300471829611402L;

    /**
     * Change-event names used by the setters. The beneficiary and the payment have no constant
     * because those fields are final and never replaced.
     */
    public static final String C_FECHA_PAGO_DIV = "fechaPagoDiv";
    public static final String C_MONTO_BENEFICIO_INDIVIDUAL = "montoBeneficioIndividual";
    public static final String C_MONTO_RENTENCION_RENTA = "montoRentencionRenta";
    public static final String C_PORCENTAJE_RETENCION = "porcentajeRetencion";
    public static final String C_PARTE_RELACIONADA = "parteRelacionada";
    public static final String C_IMP_RENT_SOC = "impRentSoc";
    public static final String C_ANIO_GER_UTIL_DIV = "anioGerUtilDiv";

    /**
     * <p>Código del tipo de identificación del beneficiario en el XML (tpIdBeneficiario) por cada código de la
     * pantalla.</p>
     */
    public static final Map<String, String> CODIGOS_XML;

    static {
        // LinkedHashMap keeps insertion order, so importar scans RUC, then CEDULA, then PASAPORTE.
        // The map is then wrapped read-only, and a screen code not listed here exports as null.
        Map<String, String> codigos = new LinkedHashMap<>();
        codigos.put(Sujeto.RUC, "01");
        codigos.put(Sujeto.CEDULA, "02");
        codigos.put(Sujeto.PASAPORTE, "03");
        CODIGOS_XML = Collections.unmodifiableMap(codigos);
    }

    /**
     * Text written to and read from parteRelBenef. On import, anything other than exactly "SI"
     * gives false, including null.
     */
    private static final String SI = "SI";
    private static final String NO = "NO";

    /**
     * Final and created in the constructor, so edits copy values into this object instead of
     * replacing it.
     */
    private final Sujeto beneficiario;

    private final PagoLocalExterior pagoLocalExterior;

    private boolean parteRelacionada;

    /**
     * Amounts are kept as text so that the pattern can check their format. They start at "0.00",
     * so a new beneficio already satisfies NotNull.
     */
    @NotNull(message = "Debe ingresar el monto del beneficio individual")
    @Pattern(regexp = DECIMAL, message = "El monto del beneficio individual debe ser 12 enteros y 2 decimales")
    private String montoBeneficioIndividual = "0.00";

    /**
     * The pattern takes 1 to 3 integer digits and an optional exactly-two-digit decimal part:
     * "12.50" and "100" pass, but "12.5" fails. "250" passes the pattern and is rejected later by
     * validarObjeto.
     */
    @NotNull(message = "Debe ingresar el porcentaje de retención")
    @Pattern(regexp = "^[0-9]{1,3}+(\\.[0-9]{2})?$", message = "El porcentaje de retención debe ser 2 enteros y 2 decimales o 100")
    private String porcentajeRetencion = "0.00";

    @NotNull(message = "Debe ingresar el monto de retención")
    @Pattern(regexp = DECIMAL, message = "El monto de retención debe ser 12 enteros y 2 decimales")
    private String montoRentencionRenta = "0.00";

    /**
     * Optional dividend date; it carries no constraint, so null is allowed.
     */
    private Date fechaPagoDiv;

    /**
     * The "^$|" branch accepts an empty string as well as a decimal; under bean validation,
     * Pattern treats null as valid.
     */
    @Pattern(regexp = "^$|" + DECIMAL, message = "El impuesto a la renta del dividendo debe ser 12 enteros y 2 decimales")
    private String impRentSoc;

    /**
     * The whole group is optional, so an empty string passes; otherwise exactly four digits are
     * required.
     */
    @Pattern(regexp = "^([0-9]{4})?$", message = "El año en que se generaron las utilidades debe tener 4 dígitos")
    private String anioGerUtilDiv;

    /**
     * <p>Creador de la clase: el beneficiario y el pago pertenecen al beneficio.</p>
     */
    public BeneficioRetencion() {
        // Both children get this object as owner right away and are never replaced afterwards.
        beneficiario = new Sujeto();
        beneficiario.setPropietario(this);
        pagoLocalExterior = new PagoLocalExterior();
        pagoLocalExterior.setPropietario(this);
    }

    /**
     * <p>Valida el beneficiario (con pasaporte desde mayo de 2016 también su tipo y razón social), la retención
     * (no mayor al beneficio; igual a la calculada, con advertencia dentro del margen), que los beneficios no superen
     * el total del fideicomiso y el pago.</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        // A failed beneficiary result is returned as it is. When it passes, that same result
        // object is reused for the remaining checks.
        ResultadoValidacion resultado = beneficiario.validar();
        if (resultado.esEstadoFallido()) {
            return resultado;
        }
        // Returns a message when required passport data is missing, or null when nothing is
        // missing.
        String faltaPasaporte = beneficiario.validarDatosPasaporte("beneficiario");
        if (faltaPasaporte != null) {
            return resultado.fallarValidacion(faltaPasaporte);
        }
        // The text amounts become numbers for comparison; compareTo ignores scale, so "10" and
        // "10.00" compare equal.
        BigDecimal beneficio = Util.getBigDecimal(montoBeneficioIndividual);
        BigDecimal retencion = Util.getBigDecimal(montoRentencionRenta);
        // Exactly 100 passes, while "100.01" fails.
        if (Util.getBigDecimal(porcentajeRetencion).compareTo(Constantes.CIEN) > 0) {
            return resultado.fallarValidacion("El porcentaje de retención no puede ser mayor a 100");
        }
        // Example: a benefit of 1000.00 with a retention of 1000.01 fails here, before any payment
        // or percentage check.
        if (retencion.compareTo(beneficio) > 0) {
            return resultado.fallarValidacion("El monto de retención no puede ser mayor al monto del beneficio individual");
        }
        // Only an owner that is a Fideicomiso is checked; a detached beneficio skips this step.
        // Example: an existing sum of 800.00 plus this benefit of 300.00 gives 1100.00, which
        // fails against a total of 1000.00.
        if (propietario instanceof Fideicomiso) {
            Fideicomiso fideicomiso = (Fideicomiso) propietario;
            if (fideicomiso.getSumaBeneficiosIndividuales().add(beneficio).compareTo(Util.getBigDecimal(fideicomiso.getMontoBeneficioTotal())) > 0) {
                return resultado.fallarValidacion("La suma de los beneficios individuales no puede ser mayor al monto del beneficio total "
                        + fideicomiso.getMontoBeneficioTotal());
            }
        }
        // A failed payment returns the payment's own result, not the shared one.
        ResultadoValidacion resultadoPago = pagoLocalExterior.validar();
        if (resultadoPago.esEstadoFallido()) {
            return resultadoPago;
        }
        // The retention is compared with the computed value last, so format and bound errors are
        // reported first. For example, if the computed value is 100.00 and 100.01 was entered, a
        // difference within Constantes.MARGEN_ERROR gives a warning, and a larger one fails.
        BigDecimal calculado = Util.getPorcentaje(beneficio, Util.getBigDecimal(porcentajeRetencion));
        if (calculado.compareTo(retencion) != 0) {
            String mensaje = "El monto de retención " + montoRentencionRenta + " no corresponde al valor calculado " + calculado;
            return Util.isMargenErrorMasMenos(calculado, montoRentencionRenta, Constantes.MARGEN_ERROR)
                    ? resultado.pasarValidacionAdvertencia(mensaje) : resultado.fallarValidacion(mensaje);
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del beneficio para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public BeneficioRetencion crearCopiaEdicion() {
        // The new beneficio builds its own Sujeto and PagoLocalExterior, and values are copied
        // into them, so the copy shares only the owner with the original.
        BeneficioRetencion copia = new BeneficioRetencion();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza el beneficio con los datos de otro</p>
     *
     * @param copiaEdicion beneficio editado
     */
    @Override
    public void actualizarInformacion(BeneficioRetencion copiaEdicion) {
        // The children are updated in place because their fields are final; the remaining values
        // go through setters and fire change events.
        beneficiario.actualizarInformacion(copiaEdicion.getBeneficiario());
        pagoLocalExterior.actualizarInformacion(copiaEdicion.getPagoLocalExterior());
        setParteRelacionada(copiaEdicion.isParteRelacionada());
        setMontoBeneficioIndividual(copiaEdicion.getMontoBeneficioIndividual());
        setPorcentajeRetencion(copiaEdicion.getPorcentajeRetencion());
        setMontoRentencionRenta(copiaEdicion.getMontoRentencionRenta());
        setFechaPagoDiv(copiaEdicion.getFechaPagoDiv());
        setImpRentSoc(copiaEdicion.getImpRentSoc());
        setAnioGerUtilDiv(copiaEdicion.getAnioGerUtilDiv());
    }

    /**
     * <p>Exporta el elemento detalleBeneficiario.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (beneficiarios)
     * @return el elemento detalleBeneficiario
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        // The report period decides which optional elements are written below.
        Periodo periodo = Iva.obtenerPeriodo(this);
        Element detalle = documento.createElement("detalleBeneficiario");
        // The screen code is translated to the XML code; a code missing from CODIGOS_XML gives
        // null.
        UtilXml.agregar(documento, detalle, "tpIdBeneficiario", CODIGOS_XML.get(beneficiario.getTipoIdentificacion()));
        UtilXml.agregar(documento, detalle, "idBeneficiario", beneficiario.getIdentificacion());
        // parteRelBenef is written only for reports from March 2015 on.
        if (periodo.isPeriodoDeAnexoDesdeMarzo2015()) {
            UtilXml.agregar(documento, detalle, "parteRelBenef", parteRelacionada ? SI : NO);
        }
        // Beneficiary type and name are added only for a passport and only from May 2016 on.
        if (Sujeto.PASAPORTE.equals(beneficiario.getTipoIdentificacion()) && periodo.isAnexoEnPeriodoDesdeMayo2016()) {
            UtilXml.agregar(documento, detalle, "tipoBeneficiario", beneficiario.getTipoProveedor());
            UtilXml.agregar(documento, detalle, "denoBeneficiario", beneficiario.getRazonSocial());
        }
        UtilXml.agregar(documento, detalle, "individualFideicomiso", montoBeneficioIndividual);
        UtilXml.agregar(documento, detalle, "porcentajeRet", porcentajeRetencion);
        UtilXml.agregar(documento, detalle, "valorRet", montoRentencionRenta);
        UtilXml.agregar(documento, detalle, "fechaPagoDiv", fechaPagoDiv);
        UtilXml.agregar(documento, detalle, "imRentaSoc", impRentSoc);
        UtilXml.agregar(documento, detalle, "anioUtDiv", anioGerUtilDiv);
        // The payment builds its element with detalle as parent, and the result is appended after
        // the dividend fields.
        detalle.appendChild(pagoLocalExterior.exportar(documento, detalle));
        return detalle;
    }

    /**
     * <p>Importa el elemento detalleBeneficiario; las descripciones que muestra la tabla se toman de los
     * catálogos.</p>
     *
     * @param elemento elemento detalleBeneficiario
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        // The catalogs supply only display descriptions; the codes themselves come from the XML.
        UtilCatalogosATS catalogos = UtilCatalogosATS.crearInstancia();
        String codigoIdentificacion = UtilXml.texto(elemento, "tpIdBeneficiario");
        // Reverse lookup over CODIGOS_XML. Its values are distinct, so at most one entry matches.
        // An unknown or missing code leaves the beneficiary's type unchanged.
        for (Map.Entry<String, String> codigo : CODIGOS_XML.entrySet()) {
            if (codigo.getValue().equals(codigoIdentificacion)) {
                beneficiario.setTipoIdentificacion(codigo.getKey());
            }
        }
        // The description is looked up with whatever type is set, so an unmatched code uses the
        // type left from before.
        beneficiario.setDescripcionTipoIdentificacion(catalogos.obtenerTiposIdentificacionCompra().get(beneficiario.getTipoIdentificacion()));
        beneficiario.setIdentificacion(UtilXml.texto(elemento, "idBeneficiario"));
        beneficiario.setTipoProveedor(UtilXml.texto(elemento, "tipoBeneficiario"));
        beneficiario.setDescripcionTipoProveedor(catalogos.obtenerTiposContribuyente().get(beneficiario.getTipoProveedor()));
        beneficiario.setRazonSocial(UtilXml.texto(elemento, "denoBeneficiario"));
        // Fields are assigned directly rather than through the setters, so no change events fire
        // for them during import.
        this.parteRelacionada = SI.equals(UtilXml.texto(elemento, "parteRelBenef"));
        this.montoBeneficioIndividual = UtilXml.texto(elemento, "individualFideicomiso");
        this.porcentajeRetencion = UtilXml.texto(elemento, "porcentajeRet");
        this.montoRentencionRenta = UtilXml.texto(elemento, "valorRet");
        this.fechaPagoDiv = UtilXml.fecha(elemento, "fechaPagoDiv");
        this.impRentSoc = UtilXml.texto(elemento, "imRentaSoc");
        this.anioGerUtilDiv = UtilXml.texto(elemento, "anioUtDiv");
        // Each pagoExterior child is imported in turn into the same single payment object; with
        // none, the payment keeps its values.
        for (Element pago : UtilXml.hijos(elemento, "pagoExterior")) {
            pagoLocalExterior.importar(pago, mapaData);
        }
        return this;
    }

    public Sujeto getBeneficiario() {
        return beneficiario;
    }

    public PagoLocalExterior getPagoLocalExterior() {
        return pagoLocalExterior;
    }

    public boolean isParteRelacionada() {
        return parteRelacionada;
    }

    public void setParteRelacionada(boolean parteRelacionada) {
        // Same pattern as the other setters: keep the old value, assign the new one, then fire the
        // change with both values.
        boolean oldValue = this.parteRelacionada;
        this.parteRelacionada = parteRelacionada;
        firePropertyChange(C_PARTE_RELACIONADA, oldValue, this.parteRelacionada);
    }

    public String getMontoBeneficioIndividual() {
        return montoBeneficioIndividual;
    }

    public void setMontoBeneficioIndividual(String montoBeneficioIndividual) {
        String oldValue = this.montoBeneficioIndividual;
        this.montoBeneficioIndividual = montoBeneficioIndividual;
        firePropertyChange(C_MONTO_BENEFICIO_INDIVIDUAL, oldValue, this.montoBeneficioIndividual);
    }

    public String getPorcentajeRetencion() {
        return porcentajeRetencion;
    }

    public void setPorcentajeRetencion(String porcentajeRetencion) {
        String oldValue = this.porcentajeRetencion;
        this.porcentajeRetencion = porcentajeRetencion;
        firePropertyChange(C_PORCENTAJE_RETENCION, oldValue, this.porcentajeRetencion);
    }

    public String getMontoRentencionRenta() {
        return montoRentencionRenta;
    }

    public void setMontoRentencionRenta(String montoRentencionRenta) {
        String oldValue = this.montoRentencionRenta;
        this.montoRentencionRenta = montoRentencionRenta;
        firePropertyChange(C_MONTO_RENTENCION_RENTA, oldValue, this.montoRentencionRenta);
    }

    public Date getFechaPagoDiv() {
        return fechaPagoDiv;
    }

    public void setFechaPagoDiv(Date fechaPagoDiv) {
        Date oldValue = this.fechaPagoDiv;
        this.fechaPagoDiv = fechaPagoDiv;
        firePropertyChange(C_FECHA_PAGO_DIV, oldValue, this.fechaPagoDiv);
    }

    public String getImpRentSoc() {
        return impRentSoc;
    }

    public void setImpRentSoc(String impRentSoc) {
        String oldValue = this.impRentSoc;
        this.impRentSoc = impRentSoc;
        firePropertyChange(C_IMP_RENT_SOC, oldValue, this.impRentSoc);
    }

    public String getAnioGerUtilDiv() {
        return anioGerUtilDiv;
    }

    public void setAnioGerUtilDiv(String anioGerUtilDiv) {
        String oldValue = this.anioGerUtilDiv;
        this.anioGerUtilDiv = anioGerUtilDiv;
        firePropertyChange(C_ANIO_GER_UTIL_DIV, oldValue, this.anioGerUtilDiv);
    }
}
