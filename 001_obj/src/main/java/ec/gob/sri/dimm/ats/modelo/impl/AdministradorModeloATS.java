package ec.gob.sri.dimm.ats.modelo.impl;

import ec.gob.sri.dimm.api.modelo.ObjetoModeloSucesorValidableAnotado;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.EstadoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.excepciones.ExcepcionContribuyenteNoEncontrado;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ComprobanteRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Reembolso;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.exportacion.Exportacion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.ComprobanteRendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.Rendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Venta;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gov.sri.dimm.principal.persistencia.Contribuyente;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Operaciones sobre el anexo transaccional completo: la validación de todos sus objetos antes de generar el
 * XML, la exportación del modelo al documento del esquema at.xsd y la importación de ese documento al modelo.</p>
 */
public class AdministradorModeloATS {

    /**
     * <p>Valida todos los objetos del anexo: el informante y cada registro de cada sección con sus retenciones,
     * reembolsos, comprobantes y beneficiarios. Cada error o advertencia lleva delante el registro donde está.</p>
     *
     * @param iva anexo a validar
     * @return los errores y advertencias de todo el anexo; exitoso si no hay ninguno
     */
    public ResultadoValidacion validarAnexo(Iva iva) {
        ResultadoValidacion resultado = new ResultadoValidacion();
        agregar(resultado, "Informante", iva.validar());
        for (TransaccionCompra compra : iva.getTransaccionCompra()) {
            String donde = "Compra N° " + compra.getComprobanteCompra().getSerial() + " del proveedor "
                    + compra.getProveedor().getIdentificacion();
            ComprobanteRetencion retencion = compra.getComprobanteRetencion();
            retencion.setContextoValidacion(new ContextoValidacion().agregar(ComprobanteRetencion.FECHA_COMPROBANTE,
                    compra.getComprobanteCompra().getFechaEmision()));
            agregar(resultado, donde, compra.validar());
            retencion.setContextoValidacion(null);
            validarRetenciones(resultado, donde, compra.getDetallesAirCompras());
            for (Reembolso reembolso : compra.getReembolsos()) {
                agregar(resultado, "Reembolso N° " + reembolso.getSerial() + " de la " + donde, reembolso.validar());
            }
        }
        for (Venta venta : iva.getClientesVenta()) {
            String donde = "Ventas al cliente " + venta.getComprador().getIdentificacion();
            agregar(resultado, donde, venta.validar());
            agregar(resultado, donde, venta.getComprador().validar());
            for (ComprobanteVenta comprobante : venta.getComprobantesVenta()) {
                agregar(resultado, "Comprobante " + comprobante.getTipoComprobante() + " de las " + donde,
                        comprobante.validar());
            }
        }
        for (Establecimiento establecimiento : iva.getEstablecimientos()) {
            agregar(resultado, "Ventas del establecimiento " + establecimiento.getEstablecimiento(),
                    establecimiento.validar());
        }
        for (Exportacion exportacion : iva.getExportaciones()) {
            agregar(resultado, "Exportación N° " + exportacion.getComprobanteExportacion().getFactura(),
                    exportacion.validar());
        }
        for (Recap recap : iva.getRecaps()) {
            String donde = "RECAP N° " + recap.getRecap().getNumeroRecap() + " del establecimiento "
                    + recap.getEstablecimiento().getIdentificacion();
            agregar(resultado, donde, recap.validar());
            validarRetenciones(resultado, donde, recap.getDetallesAir());
        }
        for (Fideicomiso fideicomiso : iva.getFideicomisos()) {
            String donde = "Fideicomiso " + fideicomiso.getRucFideicomiso() + " tipo " + fideicomiso.getTipoFideicomiso();
            agregar(resultado, donde, fideicomiso.validar());
            if (fideicomiso.getBeneficiosRetencion().isEmpty()) {
                resultado.fallarValidacion(donde + ": Debe registrar al menos un beneficiario");
            }
            for (BeneficioRetencion beneficio : fideicomiso.getBeneficiosRetencion()) {
                // como al editar el beneficiario: su beneficio no cuenta en la suma de los demás
                fideicomiso.restarBeneficioIndividualEdicion(beneficio);
                agregar(resultado, "Beneficiario " + beneficio.getBeneficiario().getIdentificacion() + " del "
                        + minuscula(donde), beneficio.validar());
                fideicomiso.sumarBeneficioIndividualEdicion(beneficio);
            }
        }
        for (ComprobanteAnulado anulado : iva.getComprobantesAnulados()) {
            agregar(resultado, "Comprobantes anulados N° " + anulado.getSerial() + " del " + anulado.getSecuencialDesde()
                    + " al " + anulado.getSecuencialHasta(), anulado.validar());
        }
        for (Rendimiento rendimiento : iva.getRendimientos()) {
            String donde = "Rendimientos del retenido " + rendimiento.getRetenido().getIdentificacion();
            agregar(resultado, donde, rendimiento.validar());
            if (rendimiento.getComprobantesRetencion().isEmpty()) {
                resultado.fallarValidacion(donde + ": Debe registrar al menos un comprobante de retención");
            }
            for (ComprobanteRendimiento comprobante : rendimiento.getComprobantesRetencion()) {
                String dondeComprobante = "Comprobante de retención N° " + comprobante.getSerial() + " de los "
                        + minuscula(donde);
                agregar(resultado, dondeComprobante, comprobante.validar());
                if (comprobante.getDetallesAirRendimientos().isEmpty()) {
                    resultado.fallarValidacion(dondeComprobante + ": Debe registrar al menos un concepto de retención");
                }
                validarRetenciones(resultado, dondeComprobante, comprobante.getDetallesAirRendimientos());
            }
        }
        return resultado;
    }

    /**
     * <p>Valida las retenciones en la fuente de un registro; cada una se compara con los conceptos de las demás
     * (como en el diálogo de retenciones, sin concepto actual).</p>
     */
    private static void validarRetenciones(ResultadoValidacion resultado, String donde, List<? extends DetalleAir> retenciones) {
        for (DetalleAir detalle : retenciones) {
            List<String> otrosConceptos = new ArrayList<String>();
            for (DetalleAir otro : retenciones) {
                if (otro != detalle) {
                    otrosConceptos.add(otro.getConceptoRetencion());
                }
            }
            detalle.setContextoValidacion(new ContextoValidacion().agregar(InfoPantallas.AIR_ACTUAL.toString(), null)
                    .agregar(InfoPantallas.AIR_EXISTENTES.toString(), otrosConceptos));
            agregar(resultado, "Retención " + detalle.getConceptoRetencion() + " de " + minuscula(donde), detalle.validar());
            detalle.setContextoValidacion(null);
        }
    }

    private static String minuscula(String texto) {
        return Character.toLowerCase(texto.charAt(0)) + texto.substring(1);
    }

    /**
     * <p>Pasa al resultado del anexo el error o la advertencia de un objeto, con el lugar delante.</p>
     */
    private static void agregar(ResultadoValidacion resultado, String donde, ResultadoValidacion resultadoObjeto) {
        if (resultadoObjeto.esEstadoFallido()) {
            resultado.fallarValidacion(donde + ": " + resultadoObjeto.getMensaje());
        } else if (resultadoObjeto.getEstado() == EstadoValidacion.ADVERTENCIA) {
            resultado.pasarValidacionAdvertencia(donde + ": " + resultadoObjeto.getMensaje());
        }
    }

    /**
     * <p>Exporta el anexo al documento XML del esquema at.xsd: el elemento raíz iva con todas sus secciones.</p>
     *
     * @param iva anexo a exportar
     * @return el documento del anexo
     */
    public Document exportar(Iva iva) {
        Document documento = crearDocumento();
        documento.appendChild(iva.exportar(documento, null));
        return documento;
    }

    /**
     * <p>Importa el anexo desde el documento XML del esquema at.xsd (el formato vigente). El informante debe estar
     * registrado en el DIMM.</p>
     *
     * @param documento documento del anexo
     * @return el anexo, con el informante, los datos de la declaración (sin tipo de declaración) y las secciones
     *         (los fideicomisos con RUC y tipo ya importados quedan marcados como repetidos)
     * @throws ExcepcionContribuyenteNoEncontrado si el RUC del informante no está registrado
     */
    public Iva importar(Document documento) throws ExcepcionContribuyenteNoEncontrado {
        Element elementoIva = documento.getDocumentElement();
        Iva iva = new Iva();
        iva.importar(elementoIva, null);
        if (Contribuyente.obtenerContribuyente(iva.getIdentificacion()) == null) {
            throw new ExcepcionContribuyenteNoEncontrado("El informante " + iva.getIdentificacion()
                    + " no se encuentra registrado");
        }
        return iva;
    }

    private static Document crearDocumento() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("No se pudo crear el documento XML del anexo", e);
        }
    }
}
