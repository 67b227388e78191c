/*
 * Stands in for com.jscape.inet.ftp.FtpChangeDirEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

public class FtpChangeDirEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public FtpChangeDirEvent(Object source) {
		super(source);
	}
}
