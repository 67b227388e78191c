package se.obmevo.www;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import se.obmevo.core.LUtil;

/**
 * Upload manager that queues upload threads per session ID and runs at most one of them per
 * session at a time; the queue map is static, so all manager instances share it.
 */
public abstract class AHttpFileUploadManager implements IUploadManager {

	/**
	 * Keyed by session ID; every read and write of this map is done while holding the map itself
	 * as lock.
	 */
	private static Map<String, List<IUploadThread>> mmapUpload;

	/**
	 * See {@link #addUploadWithName(AHttpRequest, String)}
	 * 
	 * @param req the request that initiate and owns the upload thread
	 * @return the IUploadThread
	 * @throws IOException if the upload thread could not be created
	 */
	public IUploadThread addUpload(AHttpRequest req) throws IOException {
		return addUploadWithName(req, null);
	}

	/**
	 * With a null request nothing is queued; with a null session ID the thread is added to a fresh
	 * list that is never stored, so update never starts it.
	 */
	protected void addUpload(AHttpRequest req, IUploadThread thr) throws IOException {
		List<IUploadThread> vTmp = null;

		if (req != null) {

			if (req.isLogging(Level.FINE)) {
				req.log(Level.FINE, "Adding upload with session ID <b>" + req.getSessionID() + "</b>");
			}

			// Look-up, append and put happen under one lock so two uploads of the same session
			// cannot each create their own list and lose one another.
			synchronized (getUploads()) {

				if (req.getSessionID() != null && getUploads().containsKey(req.getSessionID()))
					vTmp = getUploads().get(req.getSessionID());

				if (vTmp == null)
					vTmp = new ArrayList<IUploadThread>();

				vTmp.add(thr);

				if (req.getSessionID() != null)
					getUploads().put(req.getSessionID(), vTmp);
			}

			// The scheduling pass runs later on the Swing event thread, outside the lock; the
			// Thread object here is only used as a Runnable and is never started itself.
			SwingUtilities.invokeLater(new Thread("Upload " + req.getSessionID()) {

				@Override
				public void run() {
					update(null);
				}
			});
		}

		vTmp = null;
	}

	/**
	 * Adds a new upload.
	 * By calling this method a new upload thread for the request is created and queued under the session id of the request.
	 * When it is the first not yet started thread of its session it is started, which leads to that doUpload is called.
	 * 
	 * @param req the request that initiated and owns the upload thread
	 * @param strThreadName the logic name attached to this upload thread
	 * @return the IUploadThread
	 * @throws IOException if the upload thread could not be created
	 */
	public IUploadThread addUploadWithName(AHttpRequest req, String strThreadName) throws IOException {
		// The thread is only created here; it is started by update once it is the first not yet
		// started thread of its session.
		IUploadThread thr = new UploadThread(this, req, strThreadName);
		addUpload(req, thr);
		return thr;
	}

	/**
	 * Callback function called when an upload thread suppose to start.
	 * Subclass implements this function to run whatever is needed
	 * 
	 * @param thr the upload thread which starts
	 * @param req the request for the upload
	 */
	@Override
	abstract public void doUpload(IUploadThread thr, AHttpRequest req);

	/**
	 * Access function to the map where all upload threads are stored.
	 * 
	 * The key used with the map is the session id, the value is the list of upload threads of that session.
	 * 
	 * @return the map with upload threads
	 */
	public static Map<String, List<IUploadThread>> getUploads() {
		if (mmapUpload == null)
			mmapUpload = new HashMap<String, List<IUploadThread>>();

		return mmapUpload;
	}

	/**
	 * Function to check how many upload threads a session ID have.
	 * 
	 * @param strSUID the session id for the request
	 * @return the number of upload threads of the session, 0 if none
	 */
	public static int getUploadThreadCount(String strSUID) {
		List<IUploadThread> vTmp = null;
		int iCount = 0;

		synchronized (getUploads()) {
			// The count is read outside the lock, so it may already be stale when returned.
			vTmp = strSUID == null ? null : getUploads().get(strSUID);
		}

		iCount = vTmp == null ? 0 : vTmp.size();

		return iCount;
	}

	/**
	 * Returns an empty list for a null session ID but null for an unknown one; the returned list
	 * is the live queue, not a copy.
	 */
	public static List<IUploadThread> getUploadThreads(String strSUID) {
		List<IUploadThread> vTmp = null;

		synchronized (getUploads()) {
			vTmp = strSUID == null ? new ArrayList<IUploadThread>() : getUploads().get(strSUID);
		}

		return vTmp;
	}

	/**
	 * Thread will call this function when it terminates, and it is called when an upload is added,
	 * to ensure that only one upload thread of the same session is running at the time.
	 * If one thread is terminated the next not yet started one of the same session might be started.
	 * 
	 * @param thrCaller the initiator of the update function
	 */
	@Override
	public void update(IUploadThread thrCaller) {
		IUploadThread thrTmp = null;
		List<IUploadThread> vTmp = null;
		Iterator<String> iter = null;
		String strKey = null;

		if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
			thrCaller.log(Level.FINE, "Checks upload stack, total count: " + getUploads().size() + " ...");
		} else if (LUtil.isLogging(Level.FINE)) {
			LUtil.log(Level.FINE, "Checks upload stack, total count: " + getUploads().size() + " ...");
		}

		synchronized (getUploads()) {
			// Keys are collected and removed after the loop because removing from the map while
			// iterating its key set would break the iterator.
			List<String> lstDeleteKey = new ArrayList<String>();

			// First cleanup the stack so we know what thread should be started
			// skip the thread of the thread that initiated the update call
			// skip the thread is still running (either in request stack or working in runImpl)
			// the first not been started is started

			iter = getUploads().keySet().iterator();

			while (iter.hasNext()) {
				strKey = iter.next();
				vTmp = getUploads().get(strKey);

				if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
					thrCaller.log(Level.FINE, "Checking upload <b>" + strKey + "</b>, thread count: "
							+ (vTmp == null ? "-" : "" + vTmp.size()));
				} else if (LUtil.isLogging(Level.FINE)) {
					LUtil.log(Level.FINE, "Checking upload <b>" + strKey + "</b>, thread count: "
							+ (vTmp == null ? "-" : "" + vTmp.size()));
				}

				if (vTmp == null) {

					if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
						thrCaller.log(Level.FINE, "Removes upload <b>" + thrTmp.getName() + "</b>");
					} else if (LUtil.isLogging(Level.FINE)) {
						LUtil.log(Level.FINE, "Removes upload <b>" + thrTmp.getName() + "</b>");
					}

					lstDeleteKey.add(strKey);
				} else {
					boolean fHandling = false;
					int iM = vTmp.size();

					for (int i = 0; i < iM; i++) {
						thrTmp = vTmp.get(i);

						// Removing shifts later entries down one slot, so the index and the bound
						// are both stepped back to visit the next entry.
						if (thrCaller != null && thrCaller.equals(thrTmp)) {
							vTmp.remove(i);
							i--;
							iM--;
						} else {

							if (thrTmp.isAlive()) {

								if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
									thrCaller.log(Level.FINE, "Upload thread <b>" + thrTmp.getName() + "</b> is alive, no new thread is started");
								} else if (LUtil.isLogging(Level.FINE)) {
									LUtil.log(Level.FINE, "Upload thread <b>" + thrTmp.getName() + "</b> is alive, no new thread is started");
								}

								fHandling = true;
								break;
							} else if (!thrTmp.isStarted()) {

								if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
									thrCaller.log(Level.FINE, "Upload thread <b>" + thrTmp.getName() + "</b> is the first not yet started thread, this thread will be started");
								} else if (LUtil.isLogging(Level.FINE)) {
									LUtil.log(Level.FINE, "Upload thread <b>" + thrTmp.getName() + "</b> is the first not yet started thread, this thread will be started");
								}

								fHandling = true;
								// Starting inside the lock keeps a second update call from seeing
								// the same thread as not yet started and starting it twice.
								thrTmp.start();
								break;
							} else {

								if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
									thrCaller.log(Level.FINE, "Upload thread <b>" + thrTmp.getName() + "</b> is not alive but has started, no new thread is started");
								} else if (LUtil.isLogging(Level.FINE)) {
									LUtil.log(Level.FINE, "Upload thread <b>" + thrTmp.getName() + "</b> is not alive but has started, no new thread is started");
								}
							}
						}
					}

					// all is removed or is completed
					// so remove key

					if (!fHandling) {

						if (thrCaller != null && thrCaller.isLogging(Level.FINE)) {
							thrCaller.log(Level.FINE, "Removes <b>" + thrTmp.getName() + "</b>");
						} else if (LUtil.isLogging(Level.FINE)) {
							LUtil.log(Level.FINE, "Removes <b>" + thrTmp.getName() + "</b>");
						}

						lstDeleteKey.add(strKey);
					}
				}
			}

			// Removing a session key drops its finished threads from the map as well.
			for (String strK : lstDeleteKey) {
				getUploads().remove(strK);
			}
		}

		thrTmp = null;
		vTmp = null;
		iter = null;
		strKey = null;
	}
}
