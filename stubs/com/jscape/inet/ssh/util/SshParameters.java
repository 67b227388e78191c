/*
 * Stands in for com.jscape.inet.ssh.util.SshParameters of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ssh.util;

import java.io.File;

/** Where and as whom an SSH connection logs in: a password, or a private key file. */
public class SshParameters {
	private final String mstrHost;
	private final int miPort;
	private final String mstrUser;
	private final String mstrPassword;
	private final File mfilePrivateKey;
	private int miConnectionTimeout;

	public SshParameters(String strHost, int iPort, String strUser, String strPassword) {
		this(strHost, iPort, strUser, null, strPassword);
	}

	/**
	 * @param strPassword Passphrase of the key, also tried as the password.
	 */
	public SshParameters(String strHost, int iPort, String strUser, File filePrivateKey, String strPassword) {
		mstrHost = strHost;
		miPort = iPort;
		mstrUser = strUser;
		mfilePrivateKey = filePrivateKey;
		mstrPassword = strPassword;
	}

	public void setConnectionTimeout(int iTimeout) {
		miConnectionTimeout = iTimeout;
	}

	public String getHost() {
		return mstrHost;
	}

	/** @return The port; 22 when none (&lt;= 0) is set. */
	public int getPort() {
		return miPort > 0 ? miPort : 22;
	}

	public String getUser() {
		return mstrUser;
	}

	public String getPassword() {
		return mstrPassword;
	}

	public File getPrivateKey() {
		return mfilePrivateKey;
	}

	public int getConnectionTimeout() {
		return miConnectionTimeout;
	}
}
