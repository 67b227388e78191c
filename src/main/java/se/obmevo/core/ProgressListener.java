package se.obmevo.core;

/**
 * Listener of the progress of a long operation.
 */
public interface ProgressListener {

	/**
	 * @param source what is processed
	 * @param lDone amount done so far
	 * @param lTotal total amount, -1 when not known
	 */
	public void progress(Object source, long lDone, long lTotal);
}
