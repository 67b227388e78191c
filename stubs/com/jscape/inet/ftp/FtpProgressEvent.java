/*
 * Stands in for com.jscape.inet.ftp.FtpProgressEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

/** Progress of a transfer; mode {@link #UPLOAD} (0) or {@link #DOWNLOAD} (1). */
public class FtpProgressEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public static final int UPLOAD = 0;
	public static final int DOWNLOAD = 1;
	private final int miMode;
	private final long mlBytes;
	private final long mlTotalBytes;

	public FtpProgressEvent(Object source, String strFilename, String strPath, int iMode, long lBytes, long lTotalBytes) {
		super(source);
		miMode = iMode;
		mlBytes = lBytes;
		mlTotalBytes = lTotalBytes;
	}

	public int getMode() {
		return miMode;
	}

	public long getBytes() {
		return mlBytes;
	}

	public long getTotalBytes() {
		return mlTotalBytes;
	}
}
