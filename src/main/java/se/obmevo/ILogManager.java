/*
 * Declares a logging service with per-log-id loggers, reached through a log id, folder and file
 * name. The shorter log and isLogging calls take no id, and closeLogger releases one id's logger.
 */
package se.obmevo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log manager keeping one logger (and log file) per log id.
 */
public interface ILogManager {

	public void closeLogger(String strLogID);

	public Logger getLogger(String strLogID, String strFolder, String strFileName);

	public boolean isLogging(Level level);

	public void log(Level level, String strMessage);

	public void log(Level level, String strMessage, Throwable t);

	public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage);

	public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage, Throwable t);

	public void shutdown();
}
