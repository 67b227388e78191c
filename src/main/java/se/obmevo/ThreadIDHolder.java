package se.obmevo;

/**
 * Holds the current thread id per thread class; an {@link LThread} whose own id no longer matches
 * the current one has been superseded.
 */
public interface ThreadIDHolder {

	/**
	 * Looked up by thread class, so each class has its own current id.
	 */
	public int getCurrentThreadID(String strThreadClass);
}
