package ec.gob.sri.dimm.ats.modelo.util;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Utilidades de mapas de elementos de listas de selección.</p>
 */
public final class UtilMapas {

    private UtilMapas() {
    }

    /**
     * <p>Agrega al destino un elemento por cada entrada del catálogo (código y descripción), en su orden: la
     * descripción como etiqueta y el código como valor y clave.</p>
     *
     * @param destino mapa de elementos por código
     * @param catalogo descripciones por código
     */
    public static void cargarCatalogo(Map<String, ElementoNombreValor<String>> destino, Map<String, String> catalogo) {
        for (Map.Entry<String, String> item : catalogo.entrySet()) {
            destino.put(item.getKey(), new ElementoNombreValor<String>(item.getValue(), item.getKey()));
        }
    }

    /**
     * <p>Ordena un mapa por la etiqueta de sus elementos y devuelve un mapa que conserva ese orden.</p>
     *
     * @param mapa mapa a ordenar
     * @param descendente true para orden descendente, false para ascendente
     * @param <K> tipo de la clave
     * @return mapa ordenado
     */
    public static <K> Map<K, ElementoNombreValor<String>> ordenarMapaElementoNombreValor(Map<K, ElementoNombreValor<String>> mapa,
            Boolean descendente) {
        List<Map.Entry<K, ElementoNombreValor<String>>> entradas = new ArrayList<>(mapa.entrySet());
        Comparator<Map.Entry<K, ElementoNombreValor<String>>> comparador = Comparator.comparing(e -> e.getValue().getEtiqueta());
        entradas.sort(descendente ? comparador.reversed() : comparador);

        Map<K, ElementoNombreValor<String>> ordenado = new LinkedHashMap<>();
        for (Map.Entry<K, ElementoNombreValor<String>> entrada : entradas) {
            ordenado.put(entrada.getKey(), entrada.getValue());
        }
        return ordenado;
    }
}
