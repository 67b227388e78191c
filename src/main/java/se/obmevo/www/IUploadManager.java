package se.obmevo.www;

/**
 * Runs the uploads of upload threads and is told when one ends.
 */
public interface IUploadManager {

	/**
	 * Does the upload work; called on the upload thread.
	 */
	void doUpload(IUploadThread thr, AHttpRequest req);

	/**
	 * Called by an upload thread when it ends, so the next queued upload can be started.
	 */
	void update(IUploadThread thrCaller);
}
