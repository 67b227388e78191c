/*
 * Stands in for com.jscape.inet.ftp.FtpDownloadEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

/** A finished file transfer. */
public class FtpDownloadEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String mstrFilename;
	private final String mstrPath;
	private final String mstrLocalPath;
	private final long mlSize;

	public FtpDownloadEvent(Object source, String strFilename, String strPath, String strLocalPath, long lSize, long lTime) {
		super(source);
		mstrFilename = strFilename;
		mstrPath = strPath;
		mstrLocalPath = strLocalPath;
		mlSize = lSize;
	}

	public String getFilename() {
		return mstrFilename;
	}

	public String getPath() {
		return mstrPath;
	}

	public String getLocalPath() {
		return mstrLocalPath;
	}

	public long getSize() {
		return mlSize;
	}
}
