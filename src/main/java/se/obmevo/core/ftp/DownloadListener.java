package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpProgressEvent;

import java.util.EventListener;

/**
 * Listens to downloads from an FTP connection.
 */
public interface DownloadListener extends EventListener {

	/**
	 * A download has started.
	 * 
	 * @param conn Connection.
	 * @param strPath Remote path of the file, including file name and extension.
	 */
	public void downloadStarted(AFTPConnection conn, String strPath);

	/**
	 * Bytes of a download have arrived.
	 * 
	 * @param conn Connection.
	 * @param evt Progress info.
	 */
	public void downloadProgress(AFTPConnection conn, FtpProgressEvent evt);

	/**
	 * A download has finished.
	 * 
	 * @param conn Connection.
	 * @param evt Download event.
	 */
	public void downloadFinished(AFTPConnection conn, FtpDownloadEvent evt);
}
