/* Stand-in for DIMM's taxpayer registry (not available): ec.gov.sri.dimm.principal.persistencia.Contribuyente, a
   taxpayer (RUC, razón social) registered in DIMM, kept in table contribuyente of DIMM's database (ConexionBD), with
   static methods to list, find, save and delete them (written from the callers in this project). */
package ec.gov.sri.dimm.principal.persistencia;

import ec.gob.sri.dimm.data.impl.ConexionBD;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Contribuyente registrado en DIMM: su RUC y razón social.</p>
 */
public class Contribuyente {

    private String ruc;

    private String razonSocial;

    /**
     * <p>Creador de la clase</p>
     */
    public Contribuyente() {
    }

    /**
     * <p>Creador de la clase</p>
     *
     * @param ruc         RUC
     * @param razonSocial razón social
     */
    public Contribuyente(String ruc, String razonSocial) {
        this.ruc = ruc;
        this.razonSocial = razonSocial;
    }

    public String getRuc() {
        return ruc;
    }

    public void setRuc(String ruc) {
        this.ruc = ruc;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    /**
     * <p>Contribuyentes registrados, ordenados por RUC.</p>
     *
     * @return los contribuyentes
     */
    public static List<Contribuyente> obtenerContribuyentes() {
        return consultar("SELECT ruc, razon_social FROM contribuyente ORDER BY ruc");
    }

    /**
     * <p>Busca un contribuyente registrado.</p>
     *
     * @param ruc RUC
     * @return el contribuyente, o null si no está registrado
     */
    public static Contribuyente obtenerContribuyente(String ruc) {
        List<Contribuyente> contribuyentes = consultar("SELECT ruc, razon_social FROM contribuyente WHERE ruc = ?", ruc);
        return contribuyentes.isEmpty() ? null : contribuyentes.get(0);
    }

    /**
     * <p>Registra el contribuyente, o actualiza su razón social si su RUC ya está registrado.</p>
     *
     * @param contribuyente contribuyente a guardar
     */
    public static void guardar(Contribuyente contribuyente) {
        actualizar("MERGE INTO contribuyente (ruc, razon_social) KEY (ruc) VALUES (?, ?)", contribuyente.getRuc(),
                contribuyente.getRazonSocial());
    }

    /**
     * <p>Elimina el contribuyente del registro.</p>
     *
     * @param contribuyente contribuyente a eliminar
     */
    public static void eliminar(Contribuyente contribuyente) {
        actualizar("DELETE FROM contribuyente WHERE ruc = ?", contribuyente.getRuc());
    }

    private static List<Contribuyente> consultar(String sql, String... parametros) {
        try (Connection conexion = new ConexionBD().obtenerConexion();
             PreparedStatement sentencia = conexion.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                sentencia.setString(i + 1, parametros[i]);
            }
            List<Contribuyente> contribuyentes = new ArrayList<>();
            try (ResultSet resultado = sentencia.executeQuery()) {
                while (resultado.next()) {
                    contribuyentes.add(new Contribuyente(resultado.getString(1), resultado.getString(2)));
                }
            }
            return contribuyentes;
        } catch (SQLException e) {
            throw new IllegalStateException("Error al leer los contribuyentes de DIMM: " + e.getMessage(), e);
        }
    }

    private static void actualizar(String sql, String... parametros) {
        try (Connection conexion = new ConexionBD().obtenerConexion();
             PreparedStatement sentencia = conexion.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                sentencia.setString(i + 1, parametros[i]);
            }
            sentencia.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Error al guardar los contribuyentes de DIMM: " + e.getMessage(), e);
        }
    }
}
