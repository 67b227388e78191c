package se.obmevo;

/**
 * Data with a unique id.
 */
public interface UIDData {

	/**
	 * The id that tells this data apart from other data.
	 */
	public String getUID();
}
