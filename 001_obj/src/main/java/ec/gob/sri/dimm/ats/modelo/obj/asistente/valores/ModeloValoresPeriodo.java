/*
 * Builds three fixed lists for choosing a new return's period: years, months and the
 * micro-enterprise yes/no choice. All three are filled once, on the first inicializar, and each
 * getter returns a copy.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombre;
import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.ModeloValores;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.DatosDeclaracion;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Valores del periodo de un anexo nuevo: los años (del actual al primero del anexo simplificado), los meses
 * ("01" a "12") y el régimen de microempresa ("SI", "NO"; "NO" en la segunda posición, la que se selecciona por
 * omisión).</p>
 */
public class ModeloValoresPeriodo implements ModeloValores {

    /** Primer año del anexo transaccional simplificado. */
    private static final int PRIMER_ANIO = 2008;

    /**
     * Index i holds the name of month i + 1; the array length sets how many months are built.
     */
    private static final String[] NOMBRES_MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
        "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * Because loading happens only once, an instance kept past a year change does not gain the new
     * year.
     */
    private boolean inicializado;

    private final List<ElementoNombre> anios;

    private final List<ElementoNombreValor<String>> meses;

    private final List<ElementoNombre> micros;

    public ModeloValoresPeriodo() {
        anios = new ArrayList<>();
        meses = new ArrayList<>();
        micros = new ArrayList<>();
    }

    public void inicializar() {
        if (!inicializado) {
            cargarAnios();
            cargarMeses();
            cargarMicros();
            inicializado = true;
        }
    }

    /**
     * Counts down from the clock's current year to PRIMER_ANIO inclusive, newest first, giving
     * (current − PRIMER_ANIO + 1) entries; a clock earlier than PRIMER_ANIO would leave the list
     * empty.
     */
    private void cargarAnios() {
        anios.clear();
        for (int anio = Year.now().getValue(); anio >= PRIMER_ANIO; anio--) {
            anios.add(new ElementoNombre(String.valueOf(anio)));
        }
    }

    private void cargarMeses() {
        meses.clear();
        for (int mes = 1; mes <= NOMBRES_MESES.length; mes++) {
            // The value is zero-padded to two digits: mes 3 pairs NOMBRES_MESES[2], "Marzo", with
            // "03", and mes 12 pairs "Diciembre" with "12".
            meses.add(new ElementoNombreValor<String>(NOMBRES_MESES[mes - 1], String.format("%02d", mes)));
        }
    }

    /**
     * SI is inserted first and NO second, which puts NO at the position the class comment names as
     * the default.
     */
    private void cargarMicros() {
        micros.clear();
        micros.add(new ElementoNombre(DatosDeclaracion.SI));
        micros.add(new ElementoNombre(DatosDeclaracion.NO));
    }

    public List<ElementoNombre> getAnios() {
        return new ArrayList<>(anios);
    }

    public List<ElementoNombreValor<String>> getMeses() {
        return new ArrayList<>(meses);
    }

    public List<ElementoNombre> getMicros() {
        return new ArrayList<>(micros);
    }
}
