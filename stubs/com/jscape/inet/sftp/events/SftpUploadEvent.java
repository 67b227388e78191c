/*
 * Stands in for com.jscape.inet.sftp.events.SftpUploadEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

/** A finished file transfer. */
public class SftpUploadEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String mstrFilename;
	private final String mstrPath;
	private final String mstrLocalPath;
	private final long mlFilesize;
	private final long mlTime;

	public SftpUploadEvent(Object source, String strFilename, String strPath, String strLocalPath, long lFilesize, long lTime) {
		super(source);
		mstrFilename = strFilename;
		mstrPath = strPath;
		mstrLocalPath = strLocalPath;
		mlFilesize = lFilesize;
		mlTime = lTime;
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

	public long getFilesize() {
		return mlFilesize;
	}

	public long getTime() {
		return mlTime;
	}
}
