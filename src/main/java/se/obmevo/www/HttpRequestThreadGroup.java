package se.obmevo.www;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import se.obmevo.LThread;
import se.obmevo.ThreadManager;
import se.obmevo.log.ILoggerThreadGroup;

/**
 * Thread group for one HTTP request that also keeps the request's sub threads by thread ID.
 */
public class HttpRequestThreadGroup extends ThreadGroup implements ILoggerThreadGroup {

	/**
	 * Created lazily and not synchronized; entries are only removed through removeSubThread.
	 */
	private Map<Long, LThread> mmapSubThread; // sub threads keyed by thread id
	private IHttpRequest mreq;

	public HttpRequestThreadGroup(IHttpRequest req) {
		// The request's toString is part of the group name, so a null request gives the name "HTTP
		// Request[null]".
		super("HTTP Request[" + req + "]");
		mreq = req;
	}

	public HttpRequestThreadGroup(ThreadGroup parent, IHttpRequest req) {
		super(parent, "HTTP Request[" + req + "]");
		mreq = req;
	}

	public void addSubThread(LThread thr) {
		getSubThreads().put(thr.getId(), thr);
	}

	@Override
	public Logger getLogger() {
		return getRequest() == null ? null : getRequest().getLogger();
	}

	public IHttpRequest getRequest() {
		return mreq;
	}

	private Map<Long, LThread> getSubThreads() {
		if (mmapSubThread == null)
			mmapSubThread = new HashMap<Long, LThread>();

		return mmapSubThread;
	}

	/**
	 * This function checks the ThreadManager for each SubThread that it is still active
	 * if it is not found in the ThreadManager, it is not counted
	 * 
	 * returns the number of active sub threads
	 * 
	 * @return number of active sub threads
	 */
	public int getThreadCount() {
		int iActive = 0;

		// Sub threads that ThreadManager no longer knows stay in the map but are not counted.
		for (LThread thr : getSubThreads().values()) {
			if (ThreadManager.hasThread(thr.getId()))
				iActive++;
		}

		return iActive;
	}

	/**
	 * This function checks the ThreadManager for each SubThread that it is still active
	 * if it is not found in the ThreadManager, it is not in the list
	 * 
	 * returns List of active sub threads
	 */
	public List<LThread> getThreads() {
		List<LThread> lst = new ArrayList<LThread>();

		for (LThread thr : getSubThreads().values()) {
			if (ThreadManager.hasThread(thr.getId()))
				lst.add(thr);
		}

		return lst;
	}

	/**
	 * Boxes the ID to Long so the key matches the one used by put.
	 */
	public void removeSubThread(LThread thr) {
		getSubThreads().remove(Long.valueOf(thr.getId()));
	}
}
