package ec.gob.sri.dimm.ats.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Constantes que se utilizan en la interfaz de usuario
 */
public final class ConstantesUI {
	
    /* Constantes para los mensajes de error o información utilizados */
	
	public static final String ATS_TITULO = "Anexo Transaccional";
    /* Constantes para identificar los cambios del formato del archivo (Antes y después del 2013) */
    public static final int ANIO_CAMBIO_VALIDACIONES = 2013;

    /* Asistente de creación de ATS: detalles de la página 1 del asistente */
    public static final String RUC_PAGINA = "NuevoAnexoSeleccionRuc";
    public static final String RUC_TITULO = "RUC del Contribuyente";
    public static final String RUC_DESCRIPCION = "Seleccione el RUC del contribuyente. Si no aparece en la lista, puede ingresar nuevos RUC";

    /* Asistente de creación de ATS: detalles de la página 2 del asistente */
    public static final String PERIODO_PAGINA = "NuevoAnexoSeleccionPeriodo";
    public static final String PERIODO_TITULO = "Periodo de declaración";
    public static final String PERIODO_DESCRIPCION = "Seleccione el año y el mes para continuar.";

    /* Asistente de creación de ATS: detalles de la página 3 del asistente */
    public static final String TIPO_PAGINA = "NuevoAnexoSeleccionTipo";
    public static final String TIPO_TITULO = "Validación de anexos";
    public static final String TIPO_DESCRIPCION = "Seleccione el tipo de usuario.";

	/* Campos de totales de ventas por establecimiento */
	public static final String CON_REFRENDO = "01";
	public static final String SIN_REFRENDO = "02";
	public static final String EXPORTACION_DE_SERVICIOS = "03";
	public static final String CREDITO = "04"; //Para Retención..
	public static final String DEBITO = "05"; //Para Retención...
	
	/* Campos de pago al exterior */
	public static final String PAGO_LOCAL = "01";
	/**
	 * "02" also appears in SIN_REFRENDO and PARAISO_FISCAL, and "01" in three groups, so a code
	 * only has meaning together with its group.
	 */
	public static final String PAGO_EXTERIOR = "02";
	
	/* Tipo de regimen fiscal */
	public static final String REGIMEN_GENERAL = "01";
	public static final String PARAISO_FISCAL = "02";
	public static final String DENOMINACION_REGIMEN_FISCAL = "03";

	/* Tipo de comprobantes especiales */
	public static final String COMPROBANTE_41 = "41";
	public static final String CREDITO_RECAP = "23";
	public static final String DEBITO_RECAP = "24";

	/* Mensajes informativos para mostrar */
	public static final String MSJ_CONFIRMACION_ELIMINAR_REGISTRO = "¿Está seguro de que desea eliminar el registro seleccionado?";
	public static final String MSJ_CONFIRMACION_ELIMINAR_COMPROBANTE = "¿Está seguro de que desea eliminar el comprobante seleccionado?";
	/**
	 * Same text as the record message, but kept as a separate constant.
	 */
	public static final String MSJ_CONFIRMACION_ELIMINAR_RECAP = "¿Está seguro de que desea eliminar el registro seleccionado?";
	
	//Constantes útiles para seleccion de numero identificacion reemplazar codigos
    public static final String CONSUMIDOR_FINAL = "F";
    public static final String RUC = "R";
    public static final String PASAPORTE = "P";
    public static final String PLACA_O_RAMV_CPN = "L";
    public static final String CONSUMIDOR_FINAL_ID = "9999999999999";
    
    /**
     * Read together with MES_CORRELATIVO as one year/month pair.
     */
    public static final int ANIO_CORRELATIVO = 2012;
    public static final int MES_CORRELATIVO = 10;

    // Colores para filtro
    public static final Color COLOR_FOREGROUND = SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND);
    /**
     * These colors are fetched through the current display when the class is first loaded, so that
     * first use should happen on the UI thread. They come from SWTResourceManager's shared cache,
     * so widgets using them should not dispose them.
     */
    public static final Color COLOR_FILTRO = SWTResourceManager.getColor(SWT.COLOR_RED);
    
    /**
     * First %d is the count and %s a trailing text, e.g. (12, "") gives "Total Registros: 12 ".
     */
    public static final String MSG_REGISTROS ="Total Registros: %d %s";
    
  
    /**
     * Arguments in order: filtered count, total count, trailing text, e.g. (3, 12, "") gives "...
     * filtrados: 3, de un total de 12 ".
     */
    public static final String MSG_FILTRO ="Número de registros filtrados: %d, de un total de %d %s";
}
