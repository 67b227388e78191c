/*
 * Stands in for com.jscape.inet.ftp.FtpListener of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.util.EventListener;

/** Receives the events of an {@link Ftp} client. */
public interface FtpListener extends EventListener {
	void changeDir(FtpChangeDirEvent evt);

	void commandSent(FtpCommandEvent evt);

	void connected(FtpConnectedEvent evt);

	void connectionLost(FtpConnectionLostEvent evt);

	void createDir(FtpCreateDirEvent evt);

	void deleteDir(FtpDeleteDirEvent evt);

	void deleteFile(FtpDeleteFileEvent evt);

	void disconnected(FtpDisconnectedEvent evt);

	void download(FtpDownloadEvent evt);

	void listing(FtpListingEvent evt);

	void progress(FtpProgressEvent evt);

	void renameFile(FtpRenameFileEvent evt);

	void responseReceived(FtpResponseEvent evt);

	void upload(FtpUploadEvent evt);
}
