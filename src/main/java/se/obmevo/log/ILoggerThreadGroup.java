package se.obmevo.log;

import java.util.logging.Logger;

/**
 * Implemented to return a logger on a per thread basis
 */
public interface ILoggerThreadGroup {
	
	/**
	 * Returns the logger for the calling thread.
	 */
	public Logger getLogger();
	
}
