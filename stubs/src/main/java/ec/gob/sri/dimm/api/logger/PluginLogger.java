/* Stand-in for DIMM's plug-in API (not available): ec.gob.sri.dimm.api.logger.PluginLogger, the plug-ins' log,
   here on java.util.logging with one logger per plug-in id (written from the callers in this project). */
package ec.gob.sri.dimm.api.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Registro de mensajes de los plug-ins; cada plug-in escribe en el logger de su identificador.</p>
 */
public final class PluginLogger {

    private PluginLogger() {
    }

    public static void logError(String mensaje, String idPlugin) {
        Logger.getLogger(idPlugin).log(Level.SEVERE, mensaje);
    }

    public static void logError(String mensaje, String idPlugin, Throwable causa) {
        Logger.getLogger(idPlugin).log(Level.SEVERE, mensaje, causa);
    }

    public static void logInfo(String mensaje, String idPlugin) {
        Logger.getLogger(idPlugin).log(Level.INFO, mensaje);
    }
}
