package se.obmevo.www;

import java.util.Date;
import java.util.logging.Level;

import se.obmevo.core.LUtil;

public class LHttpRequestThreadGroup extends ThreadGroup {

	private AHttpRequest mreq;

	public LHttpRequestThreadGroup(ThreadGroup parent, AHttpRequest req) {
		super(parent, "Request " + LUtil.getTime(new Date(req.getTimeCreated()), "yyyy-MM-dd HH.mm.ss"));

		mreq = req;
	}

	/**
	 * This function counts the active threads of this group and all upload threads
	 * of this HttpRequest's session. If the returned count is greater than 0, the request
	 * still has work in progress.
	 * 
	 * The upload threads are removed from the map of the upload thread manager when
	 * terminated.
	 * 
	 * @return count
	 */
	public int getActiveAndUploadThreadCount() {
		// activeCount is an estimate, so threads started after this call are not listed.
		int iActive = super.activeCount();
		Thread[] rgActive = new Thread[iActive];

		// Enumerate the active threads, including sub-groups
		enumerate(rgActive, true);

		int iM = rgActive.length;

		// Upload threads are not counted here, they are counted through the upload manager below
		for (int i = 0; i < iM; i++) {

			// Upload threads are subtracted here and added back through the manager so queued, not
			// yet started uploads of the session are counted too.
			if ((rgActive[i] instanceof UploadThread))
				iActive--;
		}

		// Add all upload threads
		iActive += AHttpFileUploadManager.getUploadThreadCount(getRequest().getSessionID());

		rgActive = null;

		return iActive;
	}

	/**
	 * Provides access to the request associated with this thread group
	 * 
	 * @return the HTTPRequest instance associated with this thread
	 */
	protected AHttpRequest getRequest() {
		return mreq;
	}

	public String logActiveThreads() {
		StringBuffer str = new StringBuffer();

		LUtil.debugThreadGroup(this, str);

		return str.toString();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (LUtil.getLogManager() != null)
			LUtil.getLogManager().log(Level.SEVERE, "Uncaught error in end request thread <b>" + t.getName() + "</b>", e);

		super.uncaughtException(t, e);
	}

}
