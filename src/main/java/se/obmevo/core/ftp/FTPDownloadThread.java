package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpProgressEvent;

import java.io.InputStream;
import java.io.OutputStream;

import se.obmevo.LThread;

/**
 * Thread that downloads an FTP file in the background.
 */
public class FTPDownloadThread extends LThread {
	
	private FTPTimeoutThread mthrTimeout;
	private Exception merror;
	private AFTPConnection mconn;
	private LFtpFile mfile;
	private InputStream minput;
	private OutputStream moutput;
	
	public FTPDownloadThread(FTPTimeoutThread thrTimeout, AFTPConnection conn, LFtpFile file, InputStream input, OutputStream output){
		super("FTP Download - " + (file == null ? " -???- " : file.getFileName()));
		
		mthrTimeout = thrTimeout;
		mconn = conn;
		mfile = file;
		minput = input;
		moutput = output;
	}
	
	/**
	 * @return Error that occurs, or <code>null</code>.
	 */
	public Exception getError() {
		return merror;
	}
	
	
	/**
	 * Runs the file download.
	 */
	@Override
	public void runImpl() {
		long lRead = 0;
		// A 1 MiB buffer, so each progress event reports at most 1048576 more bytes.
		byte[] rgb = new byte[1024 * 1024]; //Reads one MB at a time
		long lSleep = 2;
		// Without file info the total is 0, so listeners can see bytes read greater than the
		// total.
		long lTotal = (mfile == null ? 0 : mfile.getLength());
		
		try {
			int iRead;
			// Runs until end of stream (-1). A read of 0 bytes still loops but does not reset the
			// timeout.
			while ((iRead = minput.read(rgb)) >= 0) {				
				if (iRead > 0 && mthrTimeout != null) {
					mthrTimeout.resetTimeout();
				}
				
				moutput.write(rgb, 0, iRead);
				//Note, the download listener should never clear any data here, that will break the file hash (checksum)
				
				lRead += iRead;
				// Listeners get the running byte count. The mode argument 1 is passed on as given.
				mconn.fireDownloadProgress(
					new FtpProgressEvent(
						this,
						mfile == null ? "" : mfile.getFileName(),
						mfile == null ? "" : mfile.getParentFilePath(),
						FtpProgressEvent.DOWNLOAD,
						lRead,
						lTotal
					)
				);
				
				// A short pause between chunks; sleepAndCheck comes from LThread.
				sleepAndCheck(lSleep);
				
				// A timeout stops the loop quietly. getError stays null, so callers must check the
				// timeout thread to tell this apart from a full download.
				if (mthrTimeout != null && mthrTimeout.isTimeout()) {
					break;
				}
			}
		}
		catch (Exception exc) {
			// Errors are stored, not thrown; the owner reads them through getError. The streams
			// are not closed here.
			merror = exc;
		}
		
		rgb = null;
	}
	
	
}
