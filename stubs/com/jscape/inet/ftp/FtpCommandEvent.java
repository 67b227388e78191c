/*
 * Stands in for com.jscape.inet.ftp.FtpCommandEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.util.EventObject;

/** A command sent to the server. */
public class FtpCommandEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String mstrCommand;

	public FtpCommandEvent(Object source, String strCommand) {
		super(source);
		mstrCommand = strCommand;
	}

	public String getCommand() {
		return mstrCommand;
	}
}
