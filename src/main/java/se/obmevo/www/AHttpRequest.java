package se.obmevo.www;

import java.util.logging.Level;

/**
 * An IHttpRequest that logs to its own logger; without a logger nothing is logged.
 */
public abstract class AHttpRequest implements IHttpRequest {

	public boolean isLogging(Level level) {
		return getLogger() != null && getLogger().isLoggable(level);
	}

	public void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}

	public void log(Level level, String strMessage, Throwable t) {
		if (getLogger() != null)
			getLogger().log(level, strMessage, t);
	}
}
