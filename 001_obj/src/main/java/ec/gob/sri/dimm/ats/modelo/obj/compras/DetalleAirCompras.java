package ec.gob.sri.dimm.ats.modelo.obj.compras;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.catalogos.ConceptosRetencionBanano;
import ec.gob.sri.dimm.ats.modelo.catalogos.Dividendos;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Retención en la fuente del impuesto a la renta de una compra. Para dividendos lleva la fecha de pago, el
 * impuesto a la renta de la sociedad y el año de las utilidades; para banano, el número de cajas y su precio, con
 * los que se calcula el valor retenido.</p>
 */
public class DetalleAirCompras extends DetalleAir {

    private static final long serialVersionUID = 3372918857034455519L;

    public static final String C_NUMERO_CAJAS_DE_BANANO = "numeroCajasDeBanano";
    public static final String C_PRECIO_CAJA_DE_BANANO = "precioCajaDeBanano";
    public static final String C_PORCENTAJE_RETENCION_CALCULO_BANANO = "porcentajeRetencionCalculoBanano";
    public static final String C_VALOR_RETENIDO_POR_BANANO = "valorRetenidoPorBanano";
    public static final String C_FECHA_PAGO_DIVIDENDO = "fechaPagoDividendo";
    public static final String C_IMPUESTO_RENTA_SOCIEDAD = "impuestoRentaSociedad";
    public static final String C_ANIO_UTILIDADES_DIV = "anioUtilidadesDiv";


    private String numeroCajasDeBanano;

    private String precioCajaDeBanano;

    private BigDecimal porcentajeRetencionCalculoBanano;

    private BigDecimal valorRetenidoPorBanano;

    private Date fechaPagoDividendo;

    private String impuestoRentaSociedad;

    private String anioUtilidadesDiv;

    /**
     * <p>Prepara una retención nueva: sin cajas de banano y sin datos de dividendos.</p>
     */
    @Override
    public void inicializar() {
        setNumeroCajasDeBanano("000");
        setPrecioCajaDeBanano("0.00");
        setPorcentajeRetencionCalculoBanano(null);
        setValorRetenidoPorBanano(null);
        setFechaPagoDividendo(null);
        setImpuestoRentaSociedad("0.00");
        setAnioUtilidadesDiv(null);
    }

    private boolean esDividendo() {
        return Dividendos.RETENCIONES_CON_DIVIDENDOS_DESDE_MARZO_2015.containsKey(getConceptoRetencion())
                || Dividendos.RETENCIONES_CON_DIVIDENDOS_NATURALES_2013_FEB_2015.containsKey(getConceptoRetencion());
    }

    private boolean esBanano() {
        return ConceptosRetencionBanano.RETENCIONES_EXPORTADORES_BANANEROS_DESDE_MARZO_2015.containsKey(getConceptoRetencion());
    }

    /**
     * <p>Para banano, el valor calculado es el de la tabla de cajas; si no, el de la base por el porcentaje.</p>
     */
    @Override
    protected void calcularValorRetenido() {
        if (esBanano() && valorRetenidoPorBanano != null) {
            this.valorRetenidoCalculado = valorRetenidoPorBanano.setScale(2, RoundingMode.HALF_UP);
        } else {
            super.calcularValorRetenido();
        }
    }

    /**
     * <p>Para dividendos exige la fecha de pago, el impuesto de la sociedad y el año de las utilidades.</p>
     */
    @Override
    protected ResultadoValidacion validacionExtra(ResultadoValidacion resultado) {
        if (!esDividendo()) {
            return resultado;
        }
        if (fechaPagoDividendo == null) {
            return resultado.fallarValidacion("Debe seleccionar la fecha del pago del dividendo");
        }
        if (impuestoRentaSociedad == null || !impuestoRentaSociedad.matches(DECIMAL)) {
            return resultado.fallarValidacion("El valor IR asociado al dividendo debe ser 12 enteros y 2 decimales");
        }
        if (anioUtilidadesDiv == null || !anioUtilidadesDiv.matches("^[0-9]{4}$")) {
            return resultado.fallarValidacion("El año en que se generaron las utilidades debe tener 4 dígitos");
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public DetalleAirCompras crearCopiaEdicion() {
        DetalleAirCompras copia = new DetalleAirCompras();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza la retención con los datos de otra, incluidos los de dividendos y banano</p>
     *
     * @param copiaEdicion retención editada
     */
    @Override
    public void actualizarInformacion(DetalleAir copiaEdicion) {
        super.actualizarInformacion(copiaEdicion);
        if (copiaEdicion instanceof DetalleAirCompras) {
            DetalleAirCompras otra = (DetalleAirCompras) copiaEdicion;
            setNumeroCajasDeBanano(otra.getNumeroCajasDeBanano());
            setPrecioCajaDeBanano(otra.getPrecioCajaDeBanano());
            setPorcentajeRetencionCalculoBanano(otra.getPorcentajeRetencionCalculoBanano());
            setValorRetenidoPorBanano(otra.getValorRetenidoPorBanano());
            setFechaPagoDividendo(otra.getFechaPagoDividendo());
            setImpuestoRentaSociedad(otra.getImpuestoRentaSociedad());
            setAnioUtilidadesDiv(otra.getAnioUtilidadesDiv());
        }
    }

    /**
     * <p>Exporta el detalleAir con los datos de dividendos o banano cuando el concepto los lleva.</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre del elemento a escribir
     * @return el elemento detalleAir
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element detalleAir = super.exportar(documento, elemento);
        if (esDividendo()) {
            UtilXml.agregar(documento, detalleAir, "fechaPagoDiv", fechaPagoDividendo);
            UtilXml.agregar(documento, detalleAir, "imRentaSoc", impuestoRentaSociedad);
            UtilXml.agregar(documento, detalleAir, "anioUtDiv", anioUtilidadesDiv);
        }
        if (esBanano()) {
            UtilXml.agregar(documento, detalleAir, "numCajBan", numeroCajasDeBanano);
            UtilXml.agregar(documento, detalleAir, "precCajBan", precioCajaDeBanano);
        }
        return detalleAir;
    }

    /**
     * <p>Importa el detalleAir y sus datos de dividendos o banano.</p>
     *
     * @param elemento elemento detalleAir
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        super.importar(elemento, mapaData);
        this.fechaPagoDividendo = UtilXml.fecha(elemento, "fechaPagoDiv");
        this.impuestoRentaSociedad = UtilXml.texto(elemento, "imRentaSoc");
        this.anioUtilidadesDiv = UtilXml.texto(elemento, "anioUtDiv");
        this.numeroCajasDeBanano = UtilXml.texto(elemento, "numCajBan");
        this.precioCajaDeBanano = UtilXml.texto(elemento, "precCajBan");
        if (esBanano() && numeroCajasDeBanano != null) {
            this.valorRetenidoPorBanano = new BigDecimal(getValorRetenido());
        }
        return this;
    }

    public String getNumeroCajasDeBanano() {
        return numeroCajasDeBanano;
    }

    public void setNumeroCajasDeBanano(String numeroCajasDeBanano) {
        String oldValue = this.numeroCajasDeBanano;
        this.numeroCajasDeBanano = numeroCajasDeBanano;
        firePropertyChange(C_NUMERO_CAJAS_DE_BANANO, oldValue, this.numeroCajasDeBanano);
    }

    public String getPrecioCajaDeBanano() {
        return precioCajaDeBanano;
    }

    public void setPrecioCajaDeBanano(String precioCajaDeBanano) {
        String oldValue = this.precioCajaDeBanano;
        this.precioCajaDeBanano = precioCajaDeBanano;
        firePropertyChange(C_PRECIO_CAJA_DE_BANANO, oldValue, this.precioCajaDeBanano);
    }

    public BigDecimal getPorcentajeRetencionCalculoBanano() {
        return porcentajeRetencionCalculoBanano;
    }

    public void setPorcentajeRetencionCalculoBanano(BigDecimal porcentajeRetencionCalculoBanano) {
        BigDecimal oldValue = this.porcentajeRetencionCalculoBanano;
        this.porcentajeRetencionCalculoBanano = porcentajeRetencionCalculoBanano;
        firePropertyChange(C_PORCENTAJE_RETENCION_CALCULO_BANANO, oldValue, this.porcentajeRetencionCalculoBanano);
    }

    public BigDecimal getValorRetenidoPorBanano() {
        return valorRetenidoPorBanano;
    }

    /**
     * <p>Valor retenido calculado con la tabla de cajas de banano; se propone como monto de retención.</p>
     *
     * @param valorRetenidoPorBanano valor calculado
     */
    public void setValorRetenidoPorBanano(BigDecimal valorRetenidoPorBanano) {
        BigDecimal oldValue = this.valorRetenidoPorBanano;
        this.valorRetenidoPorBanano = valorRetenidoPorBanano;
        firePropertyChange(C_VALOR_RETENIDO_POR_BANANO, oldValue, this.valorRetenidoPorBanano);
        if (valorRetenidoPorBanano != null) {
            setValorRetenido(valorRetenidoPorBanano.setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
    }

    public Date getFechaPagoDividendo() {
        return fechaPagoDividendo;
    }

    public void setFechaPagoDividendo(Date fechaPagoDividendo) {
        Date oldValue = this.fechaPagoDividendo;
        this.fechaPagoDividendo = fechaPagoDividendo;
        firePropertyChange(C_FECHA_PAGO_DIVIDENDO, oldValue, this.fechaPagoDividendo);
    }

    public String getImpuestoRentaSociedad() {
        return impuestoRentaSociedad;
    }

    public void setImpuestoRentaSociedad(String impuestoRentaSociedad) {
        String oldValue = this.impuestoRentaSociedad;
        this.impuestoRentaSociedad = impuestoRentaSociedad;
        firePropertyChange(C_IMPUESTO_RENTA_SOCIEDAD, oldValue, this.impuestoRentaSociedad);
    }

    public String getAnioUtilidadesDiv() {
        return anioUtilidadesDiv;
    }

    public void setAnioUtilidadesDiv(String anioUtilidadesDiv) {
        String oldValue = this.anioUtilidadesDiv;
        this.anioUtilidadesDiv = anioUtilidadesDiv;
        firePropertyChange(C_ANIO_UTILIDADES_DIV, oldValue, this.anioUtilidadesDiv);
    }
}
