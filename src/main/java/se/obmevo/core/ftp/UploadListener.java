package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpUploadEvent;

import java.util.EventListener;

/**
 * Listens to uploads to an FTP connection.
 */
public interface UploadListener extends EventListener {

	/**
	 * An upload has finished.
	 * 
	 * @param evt Upload event.
	 */
	public void uploaded(FtpUploadEvent evt);

	/**
	 * Bytes of an upload have been sent.
	 * 
	 * @param evt Progress info.
	 */
	public void uploadProgress(FtpProgressEvent evt);
}
