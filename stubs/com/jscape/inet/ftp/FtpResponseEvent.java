/*
 * Stands in for com.jscape.inet.ftp.FtpResponseEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

/** A reply received from the server. */
public class FtpResponseEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String mstrResponse;

	public FtpResponseEvent(Object source, String strResponse) {
		super(source);
		mstrResponse = strResponse;
	}

	public String getResponse() {
		return mstrResponse;
	}
}
