/* Stand-in for SRI's annex-validation library (not available): look-up of the ATS codes in the catalogue tables of
   DIMM's database, shared by ValidacionAnexoAts and GeneradorTalonAnexoAts (written for the callers in this
   project). */
package ec.gob.sri.anexo.ats.validacion.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Consulta los códigos del anexo en las tablas de catálogos. Las tablas con columnas {@code fecha_desde} y
 * {@code fecha_hasta} dicen desde y hasta cuándo vale cada código; un código vale en el período si su vigencia se
 * cruza con él.</p>
 */
public class CatalogosAts {

    /**
     * <p>Resultado de buscar un código.</p>
     */
    public enum Estado {
        /** <p>Existe y vale en el período.</p> */
        VIGENTE,
        /** <p>Existe pero no vale en el período.</p> */
        NO_VIGENTE,
        /** <p>No está en el catálogo.</p> */
        NO_EXISTE
    }

    private final Connection conexion;
    private final LocalDate inicioPeriodo;
    private final LocalDate finPeriodo;
    private final Map<String, Boolean> tablasConVigencia = new HashMap<String, Boolean>();
    private final Map<String, Estado> estados = new HashMap<String, Estado>();

    /**
     * <p>Creador de la clase</p>
     *
     * @param conexion conexión a la base de DIMM
     * @param inicioPeriodo primer día del período declarado
     * @param finPeriodo último día del período declarado
     */
    public CatalogosAts(Connection conexion, LocalDate inicioPeriodo, LocalDate finPeriodo) {
        this.conexion = conexion;
        this.inicioPeriodo = inicioPeriodo;
        this.finPeriodo = finPeriodo;
    }

    /**
     * <p>Busca un código en un catálogo.</p>
     *
     * @param tabla tabla del catálogo
     * @param columna columna del código
     * @param codigo código a buscar
     * @param filtro condición SQL adicional (p. ej. {@code transaccion = 'COMPRA'}) o null
     * @return si existe y si vale en el período
     */
    public Estado estado(String tabla, String columna, String codigo, String filtro) {
        String clave = tabla + "|" + columna + "|" + filtro + "|" + codigo;
        Estado estado = estados.get(clave);
        if (estado == null) {
            String condicion = columna + " = ?" + (filtro == null ? "" : " AND " + filtro);
            if (!hay("SELECT COUNT(*) FROM " + tabla + " WHERE " + condicion, codigo, false)) {
                estado = Estado.NO_EXISTE;
            } else if (!tieneVigencia(tabla)
                    || hay("SELECT COUNT(*) FROM " + tabla + " WHERE " + condicion + vigencia(), codigo, true)) {
                estado = Estado.VIGENTE;
            } else {
                estado = Estado.NO_VIGENTE;
            }
            estados.put(clave, estado);
        }
        return estado;
    }

    /**
     * <p>Descripción de un código de un catálogo con columnas {@code codigo} y {@code descripcion}: la del registro
     * vigente en el período, o la de cualquiera si ninguno lo está.</p>
     *
     * @return la descripción, o null si el código no está
     */
    public String descripcion(String tabla, String codigo) {
        String sql = "SELECT descripcion FROM " + tabla + " WHERE codigo = ?";
        if (tieneVigencia(tabla)) {
            sql += " ORDER BY CASE WHEN 1 = 1" + vigencia() + " THEN 0 ELSE 1 END";
            return consultarTexto(sql, codigo, true);
        }
        return consultarTexto(sql, codigo, false);
    }

    private String vigencia() {
        return " AND (fecha_desde IS NULL OR fecha_desde <= ?) AND (fecha_hasta IS NULL OR fecha_hasta >= ?)";
    }

    private boolean tieneVigencia(String tabla) {
        Boolean tiene = tablasConVigencia.get(tabla);
        if (tiene == null) {
            try (ResultSet columnas = conexion.getMetaData().getColumns(null, null, tabla.toUpperCase(), "FECHA_DESDE")) {
                tiene = columnas.next();
            } catch (SQLException e) {
                throw new IllegalStateException("Error al consultar los catálogos: " + e.getMessage(), e);
            }
            tablasConVigencia.put(tabla, tiene);
        }
        return tiene;
    }

    private boolean hay(String sql, String codigo, boolean conVigencia) {
        return Integer.parseInt(consultarTexto(sql, codigo, conVigencia)) > 0;
    }

    private String consultarTexto(String sql, String codigo, boolean conVigencia) {
        try (PreparedStatement sentencia = conexion.prepareStatement(sql)) {
            sentencia.setString(1, codigo);
            if (conVigencia) {
                sentencia.setDate(2, Date.valueOf(finPeriodo));
                sentencia.setDate(3, Date.valueOf(inicioPeriodo));
            }
            try (ResultSet resultado = sentencia.executeQuery()) {
                return resultado.next() ? resultado.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Error al consultar los catálogos: " + e.getMessage(), e);
        }
    }
}
