/*
 * Groups request-finisher threads as a daemon thread group, logging any uncaught error as severe
 * when a log manager exists before passing it to the default handling.
 */
package se.obmevo.www;

import java.util.logging.Level;

import se.obmevo.core.LUtil;

public class LHttpRequestEndCallThreadGroup extends ThreadGroup {

	public LHttpRequestEndCallThreadGroup() {
		super("Server request finisher");

		setDaemon(true);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (LUtil.getLogManager() != null)
			LUtil.getLogManager().log(Level.SEVERE, "Uncaught error in end call thread <b>" + t.getName() + "</b>", e);

		super.uncaughtException(t, e);
	}

}
