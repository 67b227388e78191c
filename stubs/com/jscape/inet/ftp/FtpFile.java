/*
 * Stands in for com.jscape.inet.ftp.FtpFile of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

/** One entry of a directory listing. */
public class FtpFile {
	private final String mstrFilename;
	private final long mlFilesize;
	private final boolean mfDirectory;

	public FtpFile(String strFilename, long lFilesize, boolean fDirectory) {
		mstrFilename = strFilename;
		mlFilesize = lFilesize;
		mfDirectory = fDirectory;
	}

	public String getFilename() {
		return mstrFilename;
	}

	public long getFilesize() {
		return mlFilesize;
	}

	public boolean isDirectory() {
		return mfDirectory;
	}
}
