/*
 * Stands in for com.jscape.inet.sftp.events.SftpChangeDirEvent of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.sftp.events;

import java.util.EventObject;

public class SftpChangeDirEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public SftpChangeDirEvent(Object source) {
		super(source);
	}
}
