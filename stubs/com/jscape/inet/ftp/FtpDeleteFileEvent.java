/*
 * Stands in for com.jscape.inet.ftp.FtpDeleteFileEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

public class FtpDeleteFileEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public FtpDeleteFileEvent(Object source) {
		super(source);
	}
}
