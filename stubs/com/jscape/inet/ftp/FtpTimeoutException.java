/*
 * Stands in for com.jscape.inet.ftp.FtpTimeoutException of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

/** A transfer that timed out. */
public class FtpTimeoutException extends FtpException {
	private static final long serialVersionUID = 1L;

	public FtpTimeoutException(String strMessage) {
		super(strMessage);
	}
}
