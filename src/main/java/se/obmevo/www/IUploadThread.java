package se.obmevo.www;

import java.util.logging.Level;

/**
 * An upload run for a request; the upload manager queues these per session and starts them one
 * at a time.
 */
public interface IUploadThread {

	String getName();

	AHttpRequest getRequest();

	boolean isActive();

	boolean isAlive();

	boolean isLogging(Level level);

	/**
	 * Whether the upload has begun running, as opposed to only being queued.
	 */
	boolean isStarted();

	void log(Level level, String strMessage);

	void log(Level level, String strMessage, Throwable t);

	void start();
}
