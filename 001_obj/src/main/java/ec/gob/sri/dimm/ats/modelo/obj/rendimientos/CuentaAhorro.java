package ec.gob.sri.dimm.ats.modelo.obj.rendimientos;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.persistencia.Exportable;
import ec.gob.sri.dimm.api.modelo.persistencia.Importable;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.UtilXml;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Cuenta de ahorro de persona natural del retenido (elemento ahorroPN del XML): total depositado y rendimiento
 * generado. Es opcional: vacía no se valida ni se exporta.</p>
 */
public class CuentaAhorro extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo>
        implements InformacionEditable<CuentaAhorro>, Exportable, Importable {

    private static final long serialVersionUID = 4409171963560931537L;

    public static final String C_TOTAL_DEPOSITO = "totalDeposito";
    public static final String C_RENDIMIENTO_GENERADO = "rendimientoGenerado";


    private String totalDeposito;

    private String rendimientoGenerado;

    /**
     * @return nombre de la cuenta en los mensajes
     */
    protected String getNombreCuenta() {
        return "la cuenta de ahorro";
    }

    /**
     * @return nombre del elemento del XML
     */
    protected String getNombreElemento() {
        return "ahorroPN";
    }

    /**
     * <p>Borra los valores de la cuenta (el retenido no tiene cuentas).</p>
     */
    public void reiniciar() {
        setTotalDeposito(null);
        setRendimientoGenerado(null);
    }

    /**
     * @return true si no se ha ingresado ningún valor
     */
    public boolean isVacia() {
        return StringUtil.isNullOrEmpty(totalDeposito) && StringUtil.isNullOrEmpty(rendimientoGenerado);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        if (isVacia()) {
            return resultado;
        }
        if (totalDeposito == null || !totalDeposito.matches(DECIMAL)) {
            return resultado.fallarValidacion("El Total Depósito de " + getNombreCuenta() + " debe ser 12 enteros y 2 decimales");
        }
        if (rendimientoGenerado == null || !rendimientoGenerado.matches(DECIMAL)) {
            return resultado.fallarValidacion("El Rendimiento Generado de " + getNombreCuenta() + " debe ser 12 enteros y 2 decimales");
        }
        return resultado;
    }

    /**
     * <p>Crea una copia del objeto para editarlo, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public CuentaAhorro crearCopiaEdicion() {
        CuentaAhorro copia = new CuentaAhorro();
        copia.actualizarInformacion(this);
        copia.setPropietario(this.propietario);
        return copia;
    }

    /**
     * <p>Actualiza la cuenta con los valores de otra</p>
     *
     * @param copiaEdicion cuenta editada
     */
    @Override
    public void actualizarInformacion(CuentaAhorro copiaEdicion) {
        setTotalDeposito(copiaEdicion.getTotalDeposito());
        setRendimientoGenerado(copiaEdicion.getRendimientoGenerado());
    }

    /**
     * <p>Exporta la cuenta (totalDep, rendGen).</p>
     *
     * @param documento ATS DOC
     * @param elemento elemento padre (detalleRendFinancieros)
     * @return el elemento de la cuenta
     */
    @Override
    public Element exportar(Document documento, Element elemento) {
        Element cuenta = documento.createElement(getNombreElemento());
        UtilXml.agregar(documento, cuenta, "totalDep", totalDeposito);
        UtilXml.agregar(documento, cuenta, "rendGen", rendimientoGenerado);
        return cuenta;
    }

    /**
     * <p>Importa la cuenta desde el elemento del detalle de rendimientos, si existe.</p>
     *
     * @param elemento elemento detalleRendFinancieros
     * @param mapaData data y documentos anteriores, puede ser null
     * @return el objeto actual
     */
    @Override
    public Object importar(Element elemento, Map<String, Element> mapaData) {
        for (Element cuenta : UtilXml.hijos(elemento, getNombreElemento())) {
            this.totalDeposito = UtilXml.texto(cuenta, "totalDep");
            this.rendimientoGenerado = UtilXml.texto(cuenta, "rendGen");
        }
        return this;
    }

    public String getTotalDeposito() {
        return totalDeposito;
    }

    public void setTotalDeposito(String totalDeposito) {
        String oldValue = this.totalDeposito;
        this.totalDeposito = totalDeposito;
        firePropertyChange(C_TOTAL_DEPOSITO, oldValue, this.totalDeposito);
    }

    public String getRendimientoGenerado() {
        return rendimientoGenerado;
    }

    public void setRendimientoGenerado(String rendimientoGenerado) {
        String oldValue = this.rendimientoGenerado;
        this.rendimientoGenerado = rendimientoGenerado;
        firePropertyChange(C_RENDIMIENTO_GENERADO, oldValue, this.rendimientoGenerado);
    }
}
