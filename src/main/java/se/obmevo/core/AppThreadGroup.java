package se.obmevo.core;

import java.util.logging.Level;

import se.obmevo.util.LogUtil;

/**
 * Thread group that logs uncaught exceptions instead of using the default handling.
 */
public class AppThreadGroup extends ThreadGroup {

	/**
	 * Creates a new instance of AppThreadGroup.
	 * 
	 * @param strName
	 */
	public AppThreadGroup(String strName) {
		// A null name falls back to a fixed default.
		super(strName == null ? "App Main Thread Group" : strName);
	}

	/**
	 * Method invoked when a thread in this thread group stops because of an uncaught exception, just before the thread dies.
	 * <p>
	 * This implementation logs the error as severe.
	 * 
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		LogUtil.log(Level.SEVERE, "Unhandled error", e);
	}
}
