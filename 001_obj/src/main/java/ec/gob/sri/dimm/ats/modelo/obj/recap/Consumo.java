/*
 * Holds one consumption line of a RECAP: a voucher count, amounts kept as decimal strings, and a
 * list of Compensacion objects owned by this consumo. Changing the taxed amount through
 * setConsumoGravado recalculates montoIva via Iva.calcularMontoIva unless modificaIva is set.
 * validarObjeto runs after the annotation checks and stops at the first failing rule: first the
 * total, then the sum of retentions, then each compensation. Editing goes through
 * crearCopiaEdicion and actualizarInformacion. Together they copy every field, rebuild the
 * compensations as owned copies, and use modificaIva to keep the copied IVA from being
 * recalculated.
 */
package ec.gob.sri.dimm.ats.modelo.obj.recap;

import static ec.gob.sri.dimm.ats.modelo.util.Constantes.DECIMAL;

import ec.gob.sri.dimm.api.modelo.ObjetoModelo;
import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.InformacionEditable;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Compensacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

/**
 * <p>Consumo de una RECAP: número de vouchers, consumos con tarifa 0% y gravados, IVA, comisión, total, valores de
 * IVA retenidos y compensaciones. El Monto IVA se calcula con la tarifa del período mientras el usuario no lo
 * escriba.</p>
 */
public class Consumo extends ObjetoModeloSucesorValidableAnotado<ObjetoModelo> implements InformacionEditable<Consumo> {

    private static final long serialVersionUID = -4188352771405546407L;

    public static final String C_NUM_VOUCHERS = "numVouchers";
    public static final String C_CONSUMO_CERO = "consumoCero";
    public static final String C_CONSUMO_GRAVADO = "consumoGravado";
    public static final String C_MONTO_IVA = "montoIva";
    public static final String C_COMISION = "comision";
    public static final String C_TOTAL_CONSUMO = "totalConsumo";
    public static final String C_RETENCION_IVA_DIEZ = "retencionIvaDiez";
    public static final String C_RETENCION_IVA_VEINTE = "retencionIvaVeinte";
    public static final String C_RETENCION_IVA_BIENES = "retencionIvaBienes";
    public static final String C_RETENCION_IVA_SERVICIOS_50 = "retencionIvaServicios50";
    public static final String C_RETENCION_IVA_SERVICIOS = "retencionIvaServicios";
    public static final String C_RETENCION_IVA_CIEN = "retencionIvaCien";
    public static final String C_COMPENSACIONES = "compensaciones";

    /**
     * Annotation message attributes must be compile-time constants, so the shared message pieces
     * are static final Strings that are joined inside each annotation.
     */
    private static final String CERO = "0.00";
    private static final String VALOR = "El valor ";
    private static final String FORMATO = " debe ser 12 enteros y 2 decimales. ";
    private static final String INGRESE = "Debe ingresar el valor ";

    @NotEmpty(message = "Debe ingresar el número de vouchers")
    @Pattern(regexp = "^[0-9]{1,12}$", message = "El número de vouchers debe tener de 1 a 12 dígitos")
    private String numVouchers;

    @NotNull(message = INGRESE + "Consumo 0%")
    @Pattern(regexp = DECIMAL, message = VALOR + "Consumo 0%" + FORMATO)
    private String consumoCero = CERO;

    @NotNull(message = INGRESE + "Consumo Gravado")
    @Pattern(regexp = DECIMAL, message = VALOR + "Consumo Gravado" + FORMATO)
    private String consumoGravado = CERO;

    @NotNull(message = INGRESE + "Monto IVA")
    @Pattern(regexp = DECIMAL, message = VALOR + "Monto IVA" + FORMATO)
    private String montoIva = CERO;

    @NotNull(message = INGRESE + "Comisión")
    @Pattern(regexp = DECIMAL, message = VALOR + "Comisión" + FORMATO)
    private String comision = CERO;

    @NotNull(message = INGRESE + "Total Consumo")
    @Pattern(regexp = DECIMAL, message = VALOR + "Total Consumo" + FORMATO)
    private String totalConsumo = CERO;

    @NotNull(message = INGRESE + "Retención IVA 10%")
    @Pattern(regexp = DECIMAL, message = VALOR + "Retención IVA 10%" + FORMATO)
    private String retencionIvaDiez = CERO;

    @NotNull(message = INGRESE + "Retención IVA 20%")
    @Pattern(regexp = DECIMAL, message = VALOR + "Retención IVA 20%" + FORMATO)
    private String retencionIvaVeinte = CERO;

    @NotNull(message = INGRESE + "Retención IVA 30%")
    @Pattern(regexp = DECIMAL, message = VALOR + "Retención IVA 30%" + FORMATO)
    private String retencionIvaBienes = CERO;

    @NotNull(message = INGRESE + "Retención IVA 50%")
    @Pattern(regexp = DECIMAL, message = VALOR + "Retención IVA 50%" + FORMATO)
    private String retencionIvaServicios50 = CERO;

    @NotNull(message = INGRESE + "Retención IVA 70%")
    @Pattern(regexp = DECIMAL, message = VALOR + "Retención IVA 70%" + FORMATO)
    private String retencionIvaServicios = CERO;

    @NotNull(message = INGRESE + "Retención IVA 100%")
    @Pattern(regexp = DECIMAL, message = VALOR + "Retención IVA 100%" + FORMATO)
    private String retencionIvaCien = CERO;

    /** true si el usuario escribió el Monto IVA; si no, se calcula con el consumo gravado y la tarifa del período */
    private boolean modificaIva;

    /**
     * This field is not final because actualizarInformacion replaces the whole list instead of
     * changing it in place.
     */
    private List<Compensacion> compensaciones = new ArrayList<>();

    /**
     * <p>El total debe ser la suma de los consumos y el IVA; las retenciones de IVA no pueden superar el IVA, ni
     * cada compensación su porcentaje del consumo gravado.</p>
     */
    @Override
    protected ResultadoValidacion validarObjeto() {
        ResultadoValidacion resultado = new ResultadoValidacion();
        // The sums compare with compareTo, not equals, so scale does not matter. For example,
        // 10.00 + 100.00 + 12.00 = 122.00, and a total of "122.0" passes while "122.01" fails. The
        // commission is not part of this sum.
        BigDecimal suma = Util.getBigDecimal(consumoCero).add(Util.getBigDecimal(consumoGravado)).add(Util.getBigDecimal(montoIva));
        if (Util.getBigDecimal(totalConsumo).compareTo(suma) != 0) {
            return resultado.fallarValidacion("El Total Consumo " + totalConsumo + " debe ser igual a la suma del Consumo 0%, el Consumo Gravado y el Monto IVA: " + suma);
        }
        // This adds all six retention buckets. Example: with montoIva 12.00, retentions of 3.60
        // and 8.40 sum to 12.00 and pass, while an extra 0.01 fails.
        BigDecimal retenciones = Util.getBigDecimal(retencionIvaDiez).add(Util.getBigDecimal(retencionIvaVeinte))
                .add(Util.getBigDecimal(retencionIvaBienes)).add(Util.getBigDecimal(retencionIvaServicios50))
                .add(Util.getBigDecimal(retencionIvaServicios)).add(Util.getBigDecimal(retencionIvaCien));
        if (retenciones.compareTo(Util.getBigDecimal(montoIva)) > 0) {
            return resultado.fallarValidacion("La suma de las retenciones de IVA no puede ser mayor al Monto IVA");
        }
        // Each compensation is validated on its own first, and its failure result is returned as
        // it is. The cap check below runs only after that validation passes.
        for (Compensacion compensacion : compensaciones) {
            ResultadoValidacion resultadoCompensacion = compensacion.validar();
            if (resultadoCompensacion.esEstadoFallido()) {
                return resultadoCompensacion;
            }
            // A compensation with no percentage skips the cap. Otherwise its amount may not exceed
            // the value that Util.getPorcentaje returns for the taxed amount and that percentage.
            if (compensacion.getPorcentajeCompensacion() != null) {
                BigDecimal maximo = Util.getPorcentaje(Util.getBigDecimal(consumoGravado), compensacion.getPorcentajeCompensacion());
                if (Util.getBigDecimal(compensacion.getMonto()).compareTo(maximo) > 0) {
                    return resultado.fallarValidacion("El monto de la compensación " + compensacion.getDescripcionCompensacion()
                            + " no puede ser mayor a " + maximo + " (" + compensacion.getPorcentajeCompensacion()
                            + "% del Consumo Gravado)");
                }
            }
        }
        return resultado;
    }

    /**
     * <p>Calcula el Monto IVA con el consumo gravado y la tarifa del período, si el usuario no lo ha escrito.</p>
     */
    private void calcularMontoIva() {
        // When the user has typed the IVA, nothing is recalculated. A null from
        // Iva.calcularMontoIva also leaves montoIva unchanged instead of clearing it.
        String iva = modificaIva ? null : Iva.calcularMontoIva(this, consumoGravado);
        if (iva != null) {
            setMontoIva(iva);
        }
    }

    /**
     * <p>Agrega una compensación.</p>
     *
     * @param compensacion compensación a agregar
     */
    public void agregarCompensacion(Compensacion compensacion) {
        // The old list is copied before the change so that the event carries distinct old and new
        // lists. The live list is then mutated.
        List<Compensacion> anterior = new ArrayList<>(compensaciones);
        compensacion.setPropietario(this);
        compensaciones.add(compensacion);
        firePropertyChange(C_COMPENSACIONES, anterior, new ArrayList<>(compensaciones));
    }

    /**
     * <p>Elimina una compensación.</p>
     *
     * @param compensacion compensación a eliminar
     */
    public void eliminarCompensaciones(Compensacion compensacion) {
        List<Compensacion> anterior = new ArrayList<>(compensaciones);
        // Removal matches by equals. The event fires even when nothing was removed.
        compensaciones.remove(compensacion);
        firePropertyChange(C_COMPENSACIONES, anterior, new ArrayList<>(compensaciones));
    }

    /**
     * <p>Crea una copia del consumo y sus compensaciones para editarlos, con el mismo propietario</p>
     *
     * @return copia para editar
     */
    @Override
    public Consumo crearCopiaEdicion() {
        Consumo copia = new Consumo();
        // The owner is set before the fields are copied. The copy's flag is then reset to false,
        // so that later changes to its consumoGravado recalculate the IVA, undoing the true that
        // actualizarInformacion set.
        copia.setPropietario(this.propietario);
        copia.actualizarInformacion(this);
        copia.setModificaIva(false);
        return copia;
    }

    /**
     * <p>Actualiza el consumo y sus compensaciones con los de otra copia (el Monto IVA se toma como está)</p>
     *
     * @param copiaEdicion consumo editado
     */
    @Override
    public void actualizarInformacion(Consumo copiaEdicion) {
        // The flag is raised before setConsumoGravado runs, so the copied montoIva is kept as it
        // is and not replaced by a calculated one. This method leaves the flag true on this
        // object.
        this.modificaIva = true;
        setNumVouchers(copiaEdicion.getNumVouchers());
        setConsumoCero(copiaEdicion.getConsumoCero());
        setConsumoGravado(copiaEdicion.getConsumoGravado());
        setMontoIva(copiaEdicion.getMontoIva());
        setComision(copiaEdicion.getComision());
        setTotalConsumo(copiaEdicion.getTotalConsumo());
        setRetencionIvaDiez(copiaEdicion.getRetencionIvaDiez());
        setRetencionIvaVeinte(copiaEdicion.getRetencionIvaVeinte());
        setRetencionIvaBienes(copiaEdicion.getRetencionIvaBienes());
        setRetencionIvaServicios50(copiaEdicion.getRetencionIvaServicios50());
        setRetencionIvaServicios(copiaEdicion.getRetencionIvaServicios());
        setRetencionIvaCien(copiaEdicion.getRetencionIvaCien());
        // The compensations are replaced by fresh copies owned by this object, so edits to one
        // consumo's compensations do not reach the other's objects. The old list object serves as
        // the event's old value.
        List<Compensacion> anterior = this.compensaciones;
        this.compensaciones = new ArrayList<>();
        for (Compensacion compensacion : copiaEdicion.getCompensaciones()) {
            Compensacion propia = compensacion.crearCopia();
            propia.setPropietario(this);
            this.compensaciones.add(propia);
        }
        firePropertyChange(C_COMPENSACIONES, anterior, this.compensaciones);
    }

    public boolean isModificaIva() {
        return modificaIva;
    }

    public void setModificaIva(boolean modificaIva) {
        this.modificaIva = modificaIva;
    }

    /**
     * This returns the live list. Adding to it directly skips setting the owner and firing the
     * compensaciones event that agregarCompensacion performs.
     */
    public List<Compensacion> getCompensaciones() {
        return compensaciones;
    }

    public String getNumVouchers() {
        return numVouchers;
    }

    public void setNumVouchers(String numVouchers) {
        String oldValue = this.numVouchers;
        this.numVouchers = numVouchers;
        firePropertyChange(C_NUM_VOUCHERS, oldValue, this.numVouchers);
    }

    public String getConsumoCero() {
        return consumoCero;
    }

    public void setConsumoCero(String consumoCero) {
        String oldValue = this.consumoCero;
        this.consumoCero = consumoCero;
        firePropertyChange(C_CONSUMO_CERO, oldValue, this.consumoCero);
    }

    public String getConsumoGravado() {
        return consumoGravado;
    }

    public void setConsumoGravado(String consumoGravado) {
        String oldValue = this.consumoGravado;
        this.consumoGravado = consumoGravado;
        // The IVA is recalculated before the consumoGravado event fires. Listeners therefore get
        // the montoIva event first and already see the new IVA when the consumoGravado event
        // arrives.
        calcularMontoIva();
        firePropertyChange(C_CONSUMO_GRAVADO, oldValue, this.consumoGravado);
    }

    public String getMontoIva() {
        return montoIva;
    }

    public void setMontoIva(String montoIva) {
        String oldValue = this.montoIva;
        this.montoIva = montoIva;
        firePropertyChange(C_MONTO_IVA, oldValue, this.montoIva);
    }

    public String getComision() {
        return comision;
    }

    public void setComision(String comision) {
        String oldValue = this.comision;
        this.comision = comision;
        firePropertyChange(C_COMISION, oldValue, this.comision);
    }

    public String getTotalConsumo() {
        return totalConsumo;
    }

    public void setTotalConsumo(String totalConsumo) {
        String oldValue = this.totalConsumo;
        this.totalConsumo = totalConsumo;
        firePropertyChange(C_TOTAL_CONSUMO, oldValue, this.totalConsumo);
    }

    public String getRetencionIvaDiez() {
        return retencionIvaDiez;
    }

    public void setRetencionIvaDiez(String retencionIvaDiez) {
        String oldValue = this.retencionIvaDiez;
        this.retencionIvaDiez = retencionIvaDiez;
        firePropertyChange(C_RETENCION_IVA_DIEZ, oldValue, this.retencionIvaDiez);
    }

    public String getRetencionIvaVeinte() {
        return retencionIvaVeinte;
    }

    public void setRetencionIvaVeinte(String retencionIvaVeinte) {
        String oldValue = this.retencionIvaVeinte;
        this.retencionIvaVeinte = retencionIvaVeinte;
        firePropertyChange(C_RETENCION_IVA_VEINTE, oldValue, this.retencionIvaVeinte);
    }

    public String getRetencionIvaBienes() {
        return retencionIvaBienes;
    }

    public void setRetencionIvaBienes(String retencionIvaBienes) {
        String oldValue = this.retencionIvaBienes;
        this.retencionIvaBienes = retencionIvaBienes;
        firePropertyChange(C_RETENCION_IVA_BIENES, oldValue, this.retencionIvaBienes);
    }

    public String getRetencionIvaServicios50() {
        return retencionIvaServicios50;
    }

    public void setRetencionIvaServicios50(String retencionIvaServicios50) {
        String oldValue = this.retencionIvaServicios50;
        this.retencionIvaServicios50 = retencionIvaServicios50;
        firePropertyChange(C_RETENCION_IVA_SERVICIOS_50, oldValue, this.retencionIvaServicios50);
    }

    public String getRetencionIvaServicios() {
        return retencionIvaServicios;
    }

    public void setRetencionIvaServicios(String retencionIvaServicios) {
        String oldValue = this.retencionIvaServicios;
        this.retencionIvaServicios = retencionIvaServicios;
        firePropertyChange(C_RETENCION_IVA_SERVICIOS, oldValue, this.retencionIvaServicios);
    }

    public String getRetencionIvaCien() {
        return retencionIvaCien;
    }

    public void setRetencionIvaCien(String retencionIvaCien) {
        String oldValue = this.retencionIvaCien;
        this.retencionIvaCien = retencionIvaCien;
        firePropertyChange(C_RETENCION_IVA_CIEN, oldValue, this.retencionIvaCien);
    }
}
