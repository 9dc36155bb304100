/* Stand-in for DIMM's general catalogues (not available): ec.gob.sri.dimm.data.impl.DataCatalogos, catalogues shared
   by the annexes, read from DIMM's database (tables of /dimm-ats.sql), with the members the ATS code calls (written
   from the callers in this project). */
package ec.gob.sri.dimm.data.impl;

import java.util.Map;

/**
 * <p>Catálogos generales de DIMM guardados en su base de datos.</p>
 */
public class DataCatalogos {

    /**
     * <p>Países del catálogo del SRI.</p>
     *
     * @return código del país → nombre, ordenados por nombre
     */
    public Map<String, String> obtenerPaises() {
        return ConexionBD.consultarMapa("SELECT codigo, nombre FROM pais ORDER BY nombre");
    }
}
