/*
 * Stands in for com.jscape.inet.ftp.FtpException of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.io.IOException;

/** An FTP failure; an IOException as the callers need. */
public class FtpException extends IOException {
	private static final long serialVersionUID = 1L;

	public FtpException(String strMessage) {
		super(strMessage);
	}

	public FtpException(String strMessage, Throwable cause) {
		super(strMessage, cause);
	}
}
