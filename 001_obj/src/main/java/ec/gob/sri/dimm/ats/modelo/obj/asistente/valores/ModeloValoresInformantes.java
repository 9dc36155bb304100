package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gov.sri.dimm.principal.persistencia.Contribuyente;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Valores de la selección del RUC de un anexo nuevo: los contribuyentes registrados en DIMM, que se pueden
 * editar (con el diálogo de DIMM) y eliminar.</p>
 */
public class ModeloValoresInformantes implements ModeloValores {

    private final List<Contribuyente> contribuyentes;

    public ModeloValoresInformantes() {
        contribuyentes = new ArrayList<>();
    }

    public void inicializar() {
        cargarContribuyentes();
    }

    /**
     * <p>Lee los contribuyentes registrados; los que ya estaban en la lista se conservan (con su razón social al
     * día), porque la tabla solo muestra los datos de los elementos que ya conoce.</p>
     */
    private void cargarContribuyentes() {
        List<Contribuyente> registrados = new ArrayList<>();
        for (Contribuyente registrado : Contribuyente.obtenerContribuyentes()) {
            Contribuyente contribuyente = registrado;
            for (Contribuyente anterior : contribuyentes) {
                if (anterior.getRuc().equals(registrado.getRuc())) {
                    anterior.setRazonSocial(registrado.getRazonSocial());
                    contribuyente = anterior;
                }
            }
            registrados.add(contribuyente);
        }
        contribuyentes.clear();
        contribuyentes.addAll(registrados);
    }

    public List<Contribuyente> getContribuyentes() {
        return new ArrayList<>(contribuyentes);
    }

    /**
     * <p>Vuelve a leer los contribuyentes registrados después de editar uno.</p>
     */
    public void editarContribuyente() {
        cargarContribuyentes();
    }

    /**
     * <p>Elimina el contribuyente del registro de DIMM y de la lista.</p>
     *
     * @param contribuyente contribuyente a eliminar
     */
    public void eliminarContribuyente(Contribuyente contribuyente) {
        Contribuyente.eliminar(contribuyente);
        cargarContribuyentes();
    }
}
