/*
 * Declares a receiver of log messages with its Logger and a level check that callers test before
 * building a message.
 */
package se.obmevo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Something that takes log messages.
 */
public interface LogListener {

	public Logger getLogger();

	public boolean isLogging(Level level);

	public void log(Level level, String strMessage);

	public void log(Level level, String strMessage, Throwable t);
}
