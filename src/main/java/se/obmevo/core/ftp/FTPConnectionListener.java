package se.obmevo.core.ftp;

import java.util.EventListener;

/**
 * Listens to an FTP connection being opened and closed.
 */
public interface FTPConnectionListener extends EventListener {

	/**
	 * @param conn Connection that has been established.
	 */
	public void ftpConnectionEstablished(AFTPConnection conn);

	/**
	 * @param conn Connection that has been lost or closed.
	 */
	public void ftpConnectionLost(AFTPConnection conn);
}
