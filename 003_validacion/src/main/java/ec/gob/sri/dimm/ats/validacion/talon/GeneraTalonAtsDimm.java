package ec.gob.sri.dimm.ats.validacion.talon;

import ec.gob.sri.anexo.ats.persistencia.talon.GeneradorTalonAnexoAts;
import ec.gob.sri.dimm.api.logger.PluginLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
			talonProp.load(is);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuilder sb = new StringBuilder();
			while((line=br.readLine()) != null ){
				sb.append(line);
			}
			br.close();
		}catch(Exception e){
			e.printStackTrace();
			PluginLogger.logError("Error inesperado al validar el anexo.", "ec.gob.sri.dimm.ats.validacion", e);
		}
		return talonProp;
	}

}
