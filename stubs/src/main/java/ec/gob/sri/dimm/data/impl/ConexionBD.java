/* Stand-in for DIMM's database access (not available): ec.gob.sri.dimm.data.impl.ConexionBD, the connection to DIMM's
   own database, here an embedded H2 database under the DIMM home holding the registered taxpayers and the ATS
   catalogues of /dimm-ats.sql (written from the callers in this project). */
package ec.gob.sri.dimm.data.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.h2.tools.RunScript;

/**
 * <p>Conexión a la base de datos de DIMM (H2 embebida en la carpeta de DIMM). La primera vez que se usa, o cuando el
 * script de catálogos cambió, crea las tablas y carga los catálogos con el script {@code /dimm-ats.sql}; los
 * contribuyentes registrados se conservan.</p>
 */
public class ConexionBD {

    private static final String SCRIPT = "/dimm-ats.sql";

    /**
     * <p>Tablas con datos del usuario, que no se borran al volver a cargar los catálogos.</p>
     */
    private static final Set<String> TABLAS_USUARIO = Set.of("CONTRIBUYENTE");

    /**
     * <p>Bases de datos ya revisadas en esta ejecución (por URL).</p>
     */
    private static final Set<String> basesRevisadas = new HashSet<>();

    /**
     * <p>Abre una conexión a la base de datos de DIMM; quien la pide la cierra.</p>
     *
     * @return la conexión
     */
    public Connection obtenerConexion() {
        String url = "jdbc:h2:file:" + new File(obtenerDimmHome(), "bd/dimm").getAbsolutePath() + ";DB_CLOSE_DELAY=-1";
        try {
            Connection conexion = DriverManager.getConnection(url, "sa", "");
            synchronized (basesRevisadas) {
                if (!basesRevisadas.contains(url)) {
                    cargarCatalogos(conexion);
                    basesRevisadas.add(url);
                }
            }
            return conexion;
        } catch (SQLException e) {
            throw new IllegalStateException("No se pudo abrir la base de datos de DIMM: " + e.getMessage(), e);
        }
    }

    /**
     * <p>Ejecuta una consulta y devuelve sus filas, cada columna como texto (null si es nula).</p>
     *
     * @param sql        consulta con parámetros {@code ?}
     * @param parametros valores de los parámetros, en orden
     * @return las filas
     */
    static List<String[]> consultar(String sql, Object... parametros) {
        try (Connection conexion = new ConexionBD().obtenerConexion();
             PreparedStatement sentencia = conexion.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                sentencia.setObject(i + 1, parametros[i]);
            }
            List<String[]> filas = new ArrayList<>();
            try (ResultSet resultado = sentencia.executeQuery()) {
                int columnas = resultado.getMetaData().getColumnCount();
                while (resultado.next()) {
                    String[] fila = new String[columnas];
                    for (int i = 0; i < columnas; i++) {
                        fila[i] = resultado.getString(i + 1);
                    }
                    filas.add(fila);
                }
            }
            return filas;
        } catch (SQLException e) {
            throw new IllegalStateException("Error al consultar la base de datos de DIMM: " + e.getMessage(), e);
        }
    }

    /**
     * <p>Ejecuta una consulta de dos columnas (código, descripción) y la devuelve como mapa, en el orden de la
     * consulta.</p>
     *
     * @param sql        consulta con parámetros {@code ?}
     * @param parametros valores de los parámetros, en orden
     * @return primera columna → segunda columna
     */
    static Map<String, String> consultarMapa(String sql, Object... parametros) {
        Map<String, String> mapa = new LinkedHashMap<>();
        for (String[] fila : consultar(sql, parametros)) {
            mapa.put(fila[0], fila[1]);
        }
        return mapa;
    }

    /**
     * <p>Carpeta de DIMM: propiedad {@code dimm.home}, o la carpeta DIMM del usuario.</p>
     */
    private static File obtenerDimmHome() {
        String dimmHome = System.getProperty("dimm.home");
        return dimmHome != null ? new File(dimmHome) : new File(System.getProperty("user.home"), "DIMM");
    }

    /**
     * <p>Si la base no tiene los catálogos del script actual, borra las tablas de catálogos y ejecuta el script.</p>
     */
    private static void cargarCatalogos(Connection conexion) throws SQLException {
        String script = leerScript();
        String version = Integer.toHexString(script.hashCode());
        try (Statement sentencia = conexion.createStatement()) {
            sentencia.execute("CREATE TABLE IF NOT EXISTS version_catalogos (version VARCHAR(20))");
            try (ResultSet resultado = sentencia.executeQuery("SELECT version FROM version_catalogos")) {
                if (resultado.next() && version.equals(resultado.getString(1))) {
                    return;
                }
            }
            List<String> tablas = new ArrayList<>();
            try (ResultSet resultado = sentencia.executeQuery(
                    "SELECT table_name FROM information_schema.tables WHERE table_schema = 'PUBLIC'")) {
                while (resultado.next()) {
                    tablas.add(resultado.getString(1));
                }
            }
            for (String tabla : tablas) {
                if (!TABLAS_USUARIO.contains(tabla)) {
                    sentencia.execute("DROP TABLE \"" + tabla + "\" CASCADE");
                }
            }
            RunScript.execute(conexion, new StringReader(script));
            sentencia.execute("CREATE TABLE version_catalogos (version VARCHAR(20))");
            sentencia.execute("INSERT INTO version_catalogos VALUES ('" + version + "')");
        }
    }

    private static String leerScript() {
        try (InputStream entrada = ConexionBD.class.getResourceAsStream(SCRIPT)) {
            if (entrada == null) {
                throw new IllegalStateException("No se encuentra el script de la base de datos " + SCRIPT);
            }
            return new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo leer el script de la base de datos " + SCRIPT, e);
        }
    }
}
