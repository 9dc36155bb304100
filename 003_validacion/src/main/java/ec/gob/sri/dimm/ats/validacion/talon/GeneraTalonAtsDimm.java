/*
 * Supplies the inherited ATS summary-slip generator with display properties read from a classpath
 * file, passing the annex XML stream to the parent constructor.
 */
package ec.gob.sri.dimm.ats.validacion.talon;

import ec.gob.sri.anexo.ats.persistencia.talon.GeneradorTalonAnexoAts;
import ec.gob.sri.dimm.api.logger.PluginLogger;

import java.io.InputStream;
import java.util.Properties;

public class GeneraTalonAtsDimm extends GeneradorTalonAnexoAts {

	public GeneraTalonAtsDimm(InputStream anexoXMLInputStream) {
		super(anexoXMLInputStream);
	}

	@Override
	protected Properties obtenerPropiedadesTalon() {
		PluginLogger.logInfo("obtenerPropiedadesTalon", "ec.gob.sri.dimm.ats.validacion");
		Properties talonProp = new Properties();
		InputStream is = GeneraTalonAtsDimm.class.getResourceAsStream("/resources/IVA_talonResumen.properties");
		try {
			// Any failure, including a missing resource, is printed and logged, and whatever was
			// loaded is still returned, possibly an empty Properties.
			talonProp.load(is);
			is.close();
		}catch(Exception e){
			e.printStackTrace();
			PluginLogger.logError("Error inesperado al validar el anexo.", "ec.gob.sri.dimm.ats.validacion", e);
		}
		return talonProp;
	}

}
