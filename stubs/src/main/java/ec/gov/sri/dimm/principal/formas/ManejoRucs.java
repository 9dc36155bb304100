/* Stand-in for DIMM's taxpayer form (not available): ec.gov.sri.dimm.principal.formas.ManejoRucs, the dialog that
   registers a new taxpayer (RUC) in DIMM's database or edits a registered one, refusing a malformed RUC (written from
   the callers in this project). */
package ec.gov.sri.dimm.principal.formas;

import ec.gov.sri.dimm.principal.persistencia.Contribuyente;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Diálogo para registrar un contribuyente (RUC y razón social) o editar la razón social de uno registrado.</p>
 */
public class ManejoRucs extends TitleAreaDialog {

    private final Contribuyente contribuyente;

    private Text txtRuc;

    private Text txtRazonSocial;

    /**
     * <p>Creador de la clase</p>
     *
     * @param parentShell   ventana padre
     * @param contribuyente contribuyente a editar, o null para registrar uno nuevo
     */
    public ManejoRucs(Shell parentShell, Contribuyente contribuyente) {
        super(parentShell);
        this.contribuyente = contribuyente;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(contribuyente == null ? "Nuevo RUC" : "Editar RUC");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle("RUC del contribuyente");
        setMessage("Ingrese el RUC y la razón social del contribuyente");
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        new Label(container, SWT.NONE).setText("RUC");
        txtRuc = new Text(container, SWT.BORDER);
        txtRuc.setTextLimit(13);
        txtRuc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        new Label(container, SWT.NONE).setText("Razón Social");
        txtRazonSocial = new Text(container, SWT.BORDER);
        txtRazonSocial.setTextLimit(300);
        txtRazonSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        if (contribuyente != null) {
            txtRuc.setText(contribuyente.getRuc());
            txtRuc.setEditable(false);
            txtRazonSocial.setText(contribuyente.getRazonSocial());
        }
        return area;
    }

    /**
     * <p>Guarda el contribuyente si sus datos son válidos; si no, muestra el error y deja el diálogo abierto.</p>
     */
    @Override
    protected void okPressed() {
        String ruc = txtRuc.getText().trim();
        String razonSocial = txtRazonSocial.getText().trim();
        String error = validarRuc(ruc);
        if (error == null && razonSocial.isEmpty()) {
            error = "Debe ingresar la razón social";
        }
        if (error == null && contribuyente == null && Contribuyente.obtenerContribuyente(ruc) != null) {
            error = "El RUC " + ruc + " ya está registrado";
        }
        if (error != null) {
            setErrorMessage(error);
            return;
        }
        if (contribuyente == null) {
            Contribuyente.guardar(new Contribuyente(ruc, razonSocial));
        } else {
            contribuyente.setRazonSocial(razonSocial);
            Contribuyente.guardar(contribuyente);
        }
        super.okPressed();
    }

    /**
     * <p>Revisa la forma del RUC: 13 dígitos, código de provincia (01 a 24, o 30), tercer dígito de persona natural
     * (0 a 5, con el dígito verificador de la cédula), entidad pública (6, termina en 0001) o sociedad privada (9), y
     * terminado en 001.</p>
     *
     * @param ruc RUC
     * @return el error, o null si el RUC es válido
     */
    private static String validarRuc(String ruc) {
        if (!ruc.matches("\\d{13}")) {
            return "El RUC debe tener 13 dígitos";
        }
        int provincia = Integer.parseInt(ruc.substring(0, 2));
        if ((provincia < 1 || provincia > 24) && provincia != 30) {
            return "Los dos primeros dígitos del RUC deben ser un código de provincia (01 a 24, o 30)";
        }
        int tercerDigito = ruc.charAt(2) - '0';
        if (tercerDigito == 7 || tercerDigito == 8) {
            return "El tercer dígito del RUC debe ser de 0 a 6 o 9";
        }
        if (!ruc.endsWith("001")) {
            return "El RUC debe terminar en 001";
        }
        if (tercerDigito == 6 && !ruc.endsWith("0001")) {
            return "El RUC de una entidad pública debe terminar en 0001";
        }
        if (tercerDigito < 6) {
            int suma = 0;
            for (int i = 0; i < 9; i++) {
                int producto = (ruc.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
                suma += producto > 9 ? producto - 9 : producto;
            }
            if ((10 - suma % 10) % 10 != ruc.charAt(9) - '0') {
                return "El RUC de persona natural no tiene una cédula válida";
            }
        }
        return null;
    }
}
