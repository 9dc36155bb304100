/*
 * Holds one income-tax withholding line (concept code, taxable base, percentage and withheld
 * amount) as strings. It validates the line, copies it for editing and converts it to and from a
 * "detalleAir" XML element. Field-level annotations check the format first. validarObjeto then
 * runs the rule checks in a fixed order and stops at the first failure. calcularValorRetenido
 * stores the expected amount that validarValorRetenido compares against. The period checks and
 * import cast the model root to Iva, so instances must sit under an Iva root.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Constantes;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.data.impl.UtilCatalogosATS;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DetalleAir extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<DetalleAir>, Exportable, Importable {

    private static final long serialVersionUID = -7309012179733549288L;

    public static final String C_CONCEPTO_RETENCION = "conceptoRetencion";
    public static final String C_BASE_IMPONIBLE_RENTA = "baseImponibleRenta";
    public static final String C_PORCENTAJE_RETENCION = "porcentajeRetencion";
    public static final String C_VALOR_RETENIDO = "valorRetenido";
    public static final String C_LIMITE = "limitePorcentajeRetencion";

    public static final String C_FECHA_EMISION = "fechaEmision";
    private static final String M_BASE_IR = "Base Imponible Renta";
    private static final String M_MONTO_RET = "Monto de Retención";

    private static final String VALOR = "El valor ";

    static {
        // Clearing the calendar zeroes the time fields, so SEP_2025 holds only year, month and day
        // and period comparisons carry no current clock time; assigning the field before its
        // declaration is legal inside a static initializer.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, 2025);
        cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        SEP_2025 = cal;
    }
    private static final Calendar SEP_2025;
    @NotNull(message = "Debe seleccionar el tipo de Rendimiento Financiero")
    private String conceptoRetencion;

    private String descripcionConcepto;

    /**
     * The pattern accepts either a lone 0 or 1 to 12 digits without a leading zero, each
     * optionally followed by exactly two decimals: "1500.25" and "0" match, "01" and "0.5" do not.
     */
    @NotNull(message = "Debe ingresar el valor de " + M_BASE_IR)
    @Pattern(regexp = "^((0{1})|(([1-9]{1}))([0-9]{0,11}))(\\.[0-9]{2})?$", message = VALOR + M_BASE_IR + " debe ser 12 enteros y 2 decimales. ")
    private String baseImponibleRenta;

    @NotNull(message = "Debe ingresar el valor de " + M_MONTO_RET)
    @Pattern(regexp = "^((0{1})|(([1-9]{1}))([0-9]{0,11}))(\\.[0-9]{2})?$", message = VALOR + M_MONTO_RET + " debe ser 12 enteros y 2 decimales. ")
    private String valorRetenido;

    /**
     * One to three digits pass the pattern, so "999" is well formed here and is rejected later by
     * validarPorcentajeCien rather than by the annotation.
     */
    @NotNull(message = "El valor Porcentaje Retención es necesario")
    @Pattern(regexp = "^[0-9]{1,3}+(\\.[0-9]{2})?$", message = "El valor Porcentaje de Retención debe ser 2 enteros y 2 decimales o 100")
    private String porcentajeRetencion = "0.00";

    /**
     * Starts at zero and is refreshed only by calcularValorRetenido, so validarValorRetenido
     * compares against zero until that method has run.
     */
    protected BigDecimal valorRetenidoCalculado = BigDecimal.ZERO;

    /**
     * Not part of editing copies, import or export; it only feeds validarPorcentajeLimite, where
     * null counts as zero.
     */
    private BigDecimal limitePorcentajeRetencion;

    /**
     * <p>Creador de la clase</p>
     */
    public DetalleAir() {
        // Numeric strings start as "0.00" so the annotated checks and BigDecimal conversions have
        // a value before any user input or import.
        this.baseImponibleRenta = "0.00";
        this.valorRetenido = "0.00";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {

        ResultadoValidacion resultado = new ResultadoValidacion();

        // The first three checks return as soon as one marks the result failed, so a repeated
        // concept hides any percentage errors.
        if (validarDetalleAirRepetido(resultado).esEstadoFallido()) {
            return resultado;
        }

        if (validarPorcentajeCien(resultado).esEstadoFallido()) {
            return resultado;
        }

        if (validarPorcentajeLimite(resultado).esEstadoFallido()) {
            return resultado;
        }

        // A warning from validarValorRetenido is not failed, so it falls through; the result then
        // stays in warning state instead of being passed at the end.
        if ((!validarValorRetenido(resultado).esEstadoExitoso()) && (resultado.esEstadoFallido())) {
            return resultado;
        }

        if ((!validacionExtra(resultado).esEstadoExitoso()) && (resultado.esEstadoFallido())) {
            return resultado;
        }

        // Only a result that never failed nor warned is converted to passed; a warning result is
        // returned as it stands.
        return resultado.esEstadoExitoso() ? resultado.pasarValidacion() : resultado;
    }

    /**
     * <p>Crea una copia del objeto para editarlo, este nunca debe ser null</p>
     *
     * @return copia para editar
     */
    @Override
    public DetalleAir crearCopiaEdicion() {
        // The limit and calculated value are not carried over, so the copy starts with a null
        // limit and a zero calculated amount; the owner is copied so the copy can still reach the
        // Iva root.
        DetalleAir copia = new DetalleAir();
        copia.setConceptoRetencion(this.conceptoRetencion);
        copia.setDescripcionConcepto(this.descripcionConcepto);
        copia.setBaseImponibleRenta(this.baseImponibleRenta);
        copia.setValorRetenido(this.valorRetenido);
        copia.setPorcentajeRetencion(this.porcentajeRetencion);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza todo el objeto o solo parte de la información de otro parecido,
     * este nunca debe ser null</p>
     *
     * @param copiaEdicion
     */
    @Override
    public void actualizarInformacion(DetalleAir copiaEdicion) {
        // Each setter fires its property change, so listeners see every field replaced; the owner
        // of this object is left unchanged.
        setConceptoRetencion(copiaEdicion.getConceptoRetencion());
        setDescripcionConcepto(copiaEdicion.getDescripcionConcepto());
        setBaseImponibleRenta(copiaEdicion.getBaseImponibleRenta());
        setValorRetenido(copiaEdicion.getValorRetenido());
        setPorcentajeRetencion(copiaEdicion.getPorcentajeRetencion());
    }

    /**
     * <p>Verifica que el concepto de retención no esté ya registrado.</p>
     *
     * @param resultado {@link ResultadoValidacion}
     * @return el resultado de la validación
     */
    private ResultadoValidacion validarDetalleAirRepetido(ResultadoValidacion resultado) {

        // The screen context supplies the code being edited and the codes already entered; without
        // the list the check is skipped.
        String codigoActual = (String) getContextoValidacion().obtener(InfoPantallas.AIR_ACTUAL.toString());
        List<String> codigosExistentes = (List<String>) getContextoValidacion().obtener(InfoPantallas.AIR_EXISTENTES.toString());
        // Keeping the edited row's own code is allowed: with existing ["303","304"] and current
        // "303", saving "303" passes, while changing it to "304" fails.
        if (codigosExistentes != null && !getConceptoRetencion().equals(codigoActual)) {
            if (codigosExistentes.contains(getConceptoRetencion())) {
                resultado.fallarValidacion("El concepto de rentención ya se encuentra registrado");
            }
        }
        return resultado;
    }

    /**
     * <p>Compara el valor retenido con la base imponible y con el valor calculado.</p>
     *
     * @param resultado {@link ResultadoValidacion}
     * @return el resultado de la validación
     */
    protected ResultadoValidacion validarValorRetenido(ResultadoValidacion resultado) {

        // Checked before the calculated comparison: a withheld 1200.00 on a base of 1000.00 fails
        // here regardless of the percentage.
        if (Util.getBigDecimal(getValorRetenido()).compareTo(Util.getBigDecimal(getBaseImponibleRenta())) == 1) {
            return resultado.fallarValidacion("El valor retenido no puede ser mayor al valor Base Imponible Renta");
        }

        if (this.valorRetenidoCalculado.compareTo(Util.getBigDecimal(getValorRetenido())) != 0) {
            // A difference within Constantes.MARGEN_ERROR yields only a warning, which
            // validarObjeto lets through; a larger difference fails.
            if (Util.isMargenErrorMasMenos(this.valorRetenidoCalculado, getValorRetenido(), Constantes.MARGEN_ERROR))
                return resultado.pasarValidacionAdvertencia("El Valor Retenido " + getValorRetenido() + " no corresponde al valor calculado " + this.valorRetenidoCalculado);
            else
                return resultado.fallarValidacion("El Valor Retenido " + getValorRetenido() + " no corresponde al valor calculado " + this.valorRetenidoCalculado);
        }
        return resultado;
    }

    /**
     * <p>El máximo valor debe ser 100% </p>
     *
     * @param resultado {@link ResultadoValidacion}
     * @return el resultado de la validación
     */
    private ResultadoValidacion validarPorcentajeCien(ResultadoValidacion resultado) {
        // compareTo returns 1 only when the percentage exceeds 100, so exactly 100 is allowed.
        if (Util.getBigDecimal(getPorcentajeRetencion()).compareTo(Constantes.CIEN) == 1) {
            return resultado.fallarValidacion("El valor Porcentaje de Retención no puede ser mayor 100");
        }
        return resultado;
    }

    /**
     * <p>Desde septiembre de 2025 el porcentaje no puede ser menor al límite.</p>
     *
     * @param resultado {@link ResultadoValidacion}
     * @return el resultado de la validación
     */
    private ResultadoValidacion validarPorcentajeLimite(ResultadoValidacion resultado) {

        // Applies only when the declared period is on or after the SEP_2025 month; earlier periods
        // skip the minimum.
        if (aplicarValidacionEstePeriodo()) {
            BigDecimal limite = (getLimitePorcentajeRetencion() != null) ? getLimitePorcentajeRetencion() : BigDecimal.ZERO;
            // A limit of 2.75 rejects "2.00" and accepts "2.75"; with no limit set, the zero
            // fallback accepts any non-negative percentage.
            if (Util.getBigDecimal(getPorcentajeRetencion()).compareTo(limite) == -1) {
                return resultado.fallarValidacion("El valor Porcentaje de Retención no puede ser menor al limite " + limite);
            }
        }
        return resultado;
    }

    private boolean aplicarValidacionEstePeriodo() {
        // Reads the declared period from the Iva root, which must be reachable from this object's
        // owner.
        Calendar periodoActual = ((Iva) getRaizModelo()).getFechaPeriodoDeclarado();
        return Util.isFechaMayorIgualPeriodoMesAnio(periodoActual, SEP_2025);
    }

    /**
     * Derives the expected amount from the current base and percentage strings; callers must rerun
     * it after either changes or validarValorRetenido compares against a stale value.
     */
    protected void calcularValorRetenido() {
        this.valorRetenidoCalculado = Util.getPorcentaje(Util.getBigDecimal(getBaseImponibleRenta()), Util.getBigDecimal(getPorcentajeRetencion()));
    }

    /**
     * Hook for subclasses to add rules; it runs after the withheld-amount check and here returns
     * the result untouched.
     */
    protected ResultadoValidacion validacionExtra(ResultadoValidacion resultado) {
        return resultado;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validacionAnotadaExitosa() {
        // Recomputes the expected amount once the annotated format checks pass, so the conversions
        // in calcularValorRetenido see well-formed strings.
        calcularValorRetenido();
    }

    /**
     * <p>Importar una sección de un documento al objeto actual</p>
     *
     * @param elemento  punto donde empezar la carga
     * @param mapaData  data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        // Each value is read from the first element with the tag name anywhere under the given
        // element.
        NodeList valorList = elemento.getElementsByTagName("codRetAir");
        Element eValor = (Element) valorList.item(0);
        this.conceptoRetencion = eValor.getTextContent().trim();

        // The description joins the code, a dash and the catalog text looked up by the declaration
        // month, year and micro flag of the Iva root.
        this.descripcionConcepto = getConceptoRetencion() + "-" + UtilCatalogosATS.crearInstancia().obtenerDescripcionRetencion(getConceptoRetencion(),
                ((Iva) getRaizModelo()).getDatosDeclaracion().getMes(), ((Iva) getRaizModelo()).getDatosDeclaracion().getAnio(),
                ((Iva) getRaizModelo()).getDatosDeclaracion().getMicro());

        valorList = elemento.getElementsByTagName("baseImpAir");
        eValor = (Element) valorList.item(0);
        this.baseImponibleRenta = eValor.getTextContent().trim();

        valorList = elemento.getElementsByTagName("valRetAir");
        eValor = (Element) valorList.item(0);
        this.valorRetenido = eValor.getTextContent().trim();

        valorList = elemento.getElementsByTagName("porcentajeAir");
        eValor = (Element) valorList.item(0);
        this.porcentajeRetencion = eValor.getTextContent().trim();
        return this;
    }

    public String getConceptoRetencion() {
        return conceptoRetencion;
    }

    public String getDescripcionConcepto() {
        return descripcionConcepto;
    }

    public String getBaseImponibleRenta() {
        return baseImponibleRenta;
    }

    public String getValorRetenido() {
        return valorRetenido;
    }

    public String getPorcentajeRetencion() {
        return porcentajeRetencion;
    }

    /**
     * Fires a change event with the old and new codes so bound listeners update.
     */
    public void setConceptoRetencion(String conceptoRetencion) {
        String oldValue = this.conceptoRetencion;
        this.conceptoRetencion = conceptoRetencion;
        firePropertyChange(C_CONCEPTO_RETENCION, oldValue, this.conceptoRetencion);
    }

    /**
     * Unlike the other setters, this one fires no property change.
     */
    public void setDescripcionConcepto(String descripcionConcepto) {
        this.descripcionConcepto = descripcionConcepto;
    }

    public void setBaseImponibleRenta(String baseImponibleRenta) {
        String oldValue = this.baseImponibleRenta;
        this.baseImponibleRenta = baseImponibleRenta;
        firePropertyChange(C_BASE_IMPONIBLE_RENTA, oldValue, this.baseImponibleRenta);
    }

    public void setValorRetenido(String valorRetenido) {
        String oldValue = this.valorRetenido;
        this.valorRetenido = valorRetenido;
        firePropertyChange(C_VALOR_RETENIDO, oldValue, this.valorRetenido);
    }

    public void setPorcentajeRetencion(String porcentajeRetencion) {
        String oldValue = this.porcentajeRetencion;
        this.porcentajeRetencion = porcentajeRetencion;
        firePropertyChange(C_PORCENTAJE_RETENCION, oldValue, this.porcentajeRetencion);
    }

    public BigDecimal getLimitePorcentajeRetencion() {
        return limitePorcentajeRetencion;
    }

    public void setLimitePorcentajeRetencion(BigDecimal limitePorcentajeRetencion) {
        BigDecimal oldValue = this.limitePorcentajeRetencion;
        this.limitePorcentajeRetencion = limitePorcentajeRetencion;
        firePropertyChange(C_LIMITE, oldValue, this.limitePorcentajeRetencion);
    }


    /**
     * <p> Exportar una sección a un documento del objeto actual</p>
     *
     * @param documento ATS DOC
     * @param elemento   Elemento padre del elemento a escribir
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        // The new element is returned without being attached to the given parent, so the caller
        // must append it; child order is code, base, percentage, then withheld amount.
        Element detalleAir = documento.createElement("detalleAir");

        Element em = documento.createElement("codRetAir");
        em.setTextContent(getConceptoRetencion());
        detalleAir.appendChild(em);

        em = documento.createElement("baseImpAir");
        em.setTextContent(getBaseImponibleRenta());
        detalleAir.appendChild(em);

        em = documento.createElement("porcentajeAir");
        em.setTextContent(getPorcentajeRetencion());
        detalleAir.appendChild(em);

        em = documento.createElement("valRetAir");
        em.setTextContent(getValorRetenido());
        detalleAir.appendChild(em);
        return detalleAir;
    }

}
