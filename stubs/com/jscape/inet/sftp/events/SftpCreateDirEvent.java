/*
 * Stands in for com.jscape.inet.sftp.events.SftpCreateDirEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

public class SftpCreateDirEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public SftpCreateDirEvent(Object source) {
		super(source);
	}
}
