/*
 * Stands in for com.jscape.inet.sftp.events.SftpProgressEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

/** Progress of a transfer; mode 0 is upload, 1 is download. */
public class SftpProgressEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String mstrFilename;
	private final int miMode;
	private final long mlBytes;
	private final long mlTotalBytes;

	public SftpProgressEvent(Object source, String strFilename, int iMode, long lBytes, long lTotalBytes) {
		super(source);
		mstrFilename = strFilename;
		miMode = iMode;
		mlBytes = lBytes;
		mlTotalBytes = lTotalBytes;
	}

	public String getFilename() {
		return mstrFilename;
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
