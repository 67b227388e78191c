/*
 * Stands in for com.jscape.inet.ftp.FtpListingEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Enumeration;

/** The raw rows of a directory listing. */
public class FtpListingEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final List<String> mlstRow;

	public FtpListingEvent(Object source, List<String> lstRow) {
		super(source);
		mlstRow = lstRow;
	}

	public Enumeration<String> getListing() {
		return Collections.enumeration(mlstRow);
	}
}
