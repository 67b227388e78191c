package se.obmevo.www;

import java.io.IOException;
import java.util.logging.Level;

import se.obmevo.LThread;

/**
 * Thread that runs an upload of a request through its upload manager
 */
public class UploadThread extends LThread implements IUploadThread {

	/**
	 * Thread that runs one upload through its manager and reports back to the manager when it
	 * ends.
	 */
	private IUploadManager mmgr;
	private AHttpRequest mreq;

	public UploadThread(IUploadManager manager, AHttpRequest req, String strThreadName) throws IOException {
		super(req.getThreadGroup(), strThreadName == null ? "Upload " + req.getSessionID() : strThreadName);

		// Not a daemon thread, so the upload is not cut off when the JVM shuts down
		setDaemon(false);

		mmgr = manager;
		mreq = req;
		// Counts as active from creation, before it is started, until doUpload returns or throws.
		mfActive = true;

		if (isLogging(Level.FINER))
			log(Level.FINER, "Upload thread is initiated");
	}

	public IUploadManager getManager() {
		return mmgr;
	}

	/**
	 * Returns the request object associated with this thread
	 * 
	 * @return the request object
	 */
	@Override
	public AHttpRequest getRequest() {
		return mreq;
	}

	/**
	 * Get the status whether the thread is consider alive, thus working
	 * 
	 * @return false if the thread have no work to do
	 */
	@Override
	public boolean isActive() {
		return mfActive;
	}

	/**
	 * Determines whether to log on the specified severity level by using the request logger if exist, request exist if it started from a server request
	 * 
	 * @param level the severity level
	 * @return true if the request logs on this level, false if not or if there is no request
	 */
	@Override
	public boolean isLogging(Level level) {
		return getRequest() == null ? false : getRequest().isLogging(level);
	}

	/**
	 * Returns whether runImpl of this thread has been entered
	 */
	@Override
	public boolean isStarted() {
		return mfStarted;
	}

	/**
	 * Logs to this request logger, the request exist if it started from a server request
	 * 
	 * @param level the severity level of the message
	 * @param strMessage the message to log
	 */
	@Override
	public void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}

	/**
	 * Logs to this request logger, the request exist if it started from a server request
	 * 
	 * @param level the severity level of the message
	 * @param strMessage the message to log
	 * @param t the error to log
	 */
	@Override
	public void log(Level level, String strMessage, Throwable t) {

		if (getRequest() != null)
			getRequest().log(level, strMessage, t);
	}

	@Override
	public void runImpl() {
		// Set before doUpload so update treats this thread as started and does not start it a
		// second time.
		mfStarted = true;

		if (isLogging(Level.FINER)) {
			log(Level.FINER, "Starts upload thread (" + getRequest().getSessionID() + ") '" + getName() + "'...");
		}

		try {
			getManager().doUpload(this, getRequest());

			if (isLogging(Level.FINE)) {
				log(Level.FINER, "Upload thread completed (" + getRequest().getSessionID() + ") '" + getName() + "'");
			}
		} finally {
			// Also when doUpload throws, so the next queued upload of the session is started.
			mfActive = false;
			getManager().update(this);
		}
	}

	private boolean mfStarted = false;
	private boolean mfActive;
}
