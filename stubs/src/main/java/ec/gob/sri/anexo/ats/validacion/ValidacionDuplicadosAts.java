/* Stand-in for SRI's annex-validation library (not available): ec.gob.sri.anexo.ats.validacion.ValidacionDuplicadosAts,
   the check of repeated purchase receipts in an ATS (written from the callers in this project). */
package ec.gob.sri.anexo.ats.validacion;

import ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts;
import ec.gob.sri.anexo.ats.validacion.util.OrigenValidacion;
import ec.gob.sri.anexo.validacion.modelo.ContextoErrores;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import static ec.gob.sri.anexo.ats.validacion.util.LectorAnexoAts.texto;

/**
 * <p>Busca comprobantes de compra repetidos: el mismo proveedor, tipo de comprobante, establecimiento, punto de
 * emisión y secuencial en más de un registro de compras. Cada repetición es un error del registro repetido.</p>
 */
public class ValidacionDuplicadosAts {

    private final InputStream xml;

    /**
     * <p>Creador de la clase</p>
     *
     * @param xml XML del anexo (se cierra al validar)
     * @param origen programa que pide la validación (la revisión es la misma para todos)
     */
    public ValidacionDuplicadosAts(InputStream xml, OrigenValidacion origen) {
        this.xml = xml;
    }

    /**
     * <p>Valida el anexo.</p>
     *
     * @param parametros {@code {Long, "ats", Long, ContextoErrores, ...}}; solo se usa el contexto
     */
    public void validar(Object[] parametros) {
        ContextoErrores contexto = (ContextoErrores) parametros[3];
        LectorAnexoAts anexo = new LectorAnexoAts(xml);
        Map<String, Integer> vistos = new LinkedHashMap<String, Integer>();
        int numero = 0;
        for (Element compra : anexo.registros("compras", "detalleCompras")) {
            numero++;
            String comprobante = String.format("proveedor %s, comprobante %s %s-%s-%s", texto(compra, "idProv"),
                    texto(compra, "tipoComprobante"), texto(compra, "establecimiento"), texto(compra, "puntoEmision"),
                    texto(compra, "secuencial"));
            String clave = String.join("|", texto(compra, "idProv"), texto(compra, "tipoComprobante"),
                    texto(compra, "establecimiento"), texto(compra, "puntoEmision"),
                    String.valueOf(Long.parseLong(texto(compra, "secuencial"))));
            Integer primero = vistos.putIfAbsent(clave, numero);
            if (primero != null) {
                contexto.agregarError(String.format("Compras, registro %d: %s", numero, comprobante),
                        String.format("El comprobante está repetido: ya fue informado en el registro %d de compras.",
                                primero));
            }
        }
    }
}
