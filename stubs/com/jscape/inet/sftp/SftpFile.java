/*
 * Stands in for com.jscape.inet.sftp.SftpFile of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.sftp;

/** One entry of a directory listing. */
public class SftpFile {
	private final String mstrFilename;
	private final long mlFilesize;
	private final boolean mfDirectory;
	private final long mlModificationTime;

	public SftpFile(String strFilename, long lFilesize, boolean fDirectory, long lModificationTime) {
		mstrFilename = strFilename;
		mlFilesize = lFilesize;
		mfDirectory = fDirectory;
		mlModificationTime = lModificationTime;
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

	/** @return Modification time in milliseconds since 1970. */
	public long getModificationTime() {
		return mlModificationTime;
	}
}
