package se.obmevo.core;

/**
 * Implemented by types that report connection status and can test a connection.
 */
public interface Connectable {

	/**
	 * @return whether the connection can be tested without data
	 */
	boolean canTestConnectionWithoutData();

	/**
	 * @return the connection status
	 */
	String getConnectionStatus();

	/**
	 * @param strStatus
	 *            the new status of the connection
	 * @param strServerNotification
	 *            server notification
	 * @param strServerTechnicalStatus
	 *            technical server status about connection
	 */
	void setConnectionStatus(String strStatus, String strServerNotification, String strServerTechnicalStatus);
}
