/*
 * Stands in for com.jscape.inet.sftp.events.SftpListener of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.sftp.events;

import java.util.EventListener;

/** Receives the events of an Sftp client. */
public interface SftpListener extends EventListener {
	void changeDir(SftpChangeDirEvent evt);

	void connected(SftpConnectedEvent evt);

	void createDir(SftpCreateDirEvent evt);

	void deleteDir(SftpDeleteDirEvent evt);

	void deleteFile(SftpDeleteFileEvent evt);

	void dirListing(SftpListingEvent evt);

	void disconnected(SftpDisconnectedEvent evt);

	void download(SftpDownloadEvent evt);

	void progress(SftpProgressEvent evt);

	void renameFile(SftpRenameFileEvent evt);

	void upload(SftpUploadEvent evt);
}
