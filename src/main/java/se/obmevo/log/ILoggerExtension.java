/*
 * One callback taking a decorator, level, message and throwable.
 */
package se.obmevo.log;

import java.util.logging.Level;

public interface ILoggerExtension {
	
	public void log(ILogDecorator decorator, Level level, String message, Throwable t);
	
}
