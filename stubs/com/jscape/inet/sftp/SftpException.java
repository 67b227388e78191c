/*
 * Stands in for com.jscape.inet.sftp.SftpException of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.sftp;

import java.io.IOException;

/** An SFTP failure; an IOException as the callers need. */
public class SftpException extends IOException {
	private static final long serialVersionUID = 1L;

	public SftpException(String strMessage) {
		super(strMessage);
	}

	public SftpException(String strMessage, Throwable cause) {
		super(strMessage, cause);
	}
}
