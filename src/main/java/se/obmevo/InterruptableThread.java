package se.obmevo;

import java.util.logging.Level;

/**
 * A thread that an {@link InterruptThread} watches and tells when its time is up.
 */
public interface InterruptableThread {

	/**
	 * Checked by the watcher; threadTimeout is meant for a thread that is still alive.
	 */
	public boolean isAlive();

	public void log(Level level, String strMessage);

	/**
	 * Called when the thread is still alive after its timeout
	 */
	public void threadTimeout();
}
