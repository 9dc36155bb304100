/*
 * Holds the classpath resource paths of the XSL stylesheets and XSD schemas used to convert and
 * validate annex files, one constant per annex period named in it plus two for Excel input. The
 * constants are package-private, so only classes in this package can refer to them.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

public class ConstantesXSLConversion {

	/**
	 * Both Excel paths point to stylesheets; the fix one and the Excel-to-annex one sit in the
	 * same xsl folder.
	 */
	static final String EXCEL_XSL_FIX = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/fixExcel.xsl";
	static final String EXCEL_XSL = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/excelToAts.xsl";
	/**
	 * Each transformation stylesheet path names the period it covers; paths start with a slash,
	 * which makes them absolute when resolved through Class.getResource.
	 */
	static final String XSL_VERSION_2011 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional2at.xslt";
	static final String XSL_TRANSFORMADOR_A_FORMATO_DESDE_ENE_2013_A_FEB_2015 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional2013.xsl";
	static final String XSL_TRANSFORMADOR_A_FORMATO_DESDE_MARZO_2015_ABR_2016 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional2015.xsl";
	static final String XSL_TRANSFORMADOR_A_FORMATO_DESDE_MAY_2016_MAY_2020 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional_2019_hasta_may_2020.xsl";
	static final String XSL_TRANSFORMADOR_A_FORMATO_DESDE_JUN_2020 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional_desde_jun_2020.xsl";
	/**
	 * Schema paths follow the same naming by period, under the xsd folder next to the stylesheets.
	 */
	static final String XSD_2007 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_2007.xsd";
	static final String XSD_2012 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_2012.xsd";
	static final String XSD_ENE_2013_FEB_2015 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_ene_2013_feb_2015.xsd";
	static final String XSD_MARZO_2015_ABR_2016 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_mar_2015_abr_2016.xsd";
	static final String XSD_MAY_2016_MAY_2020 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_may_2016_may_2020.xsd";
	static final String XSD_JUN_2020_EN_ADELANTE = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_jun_2020_en_adelante.xsd";
}
