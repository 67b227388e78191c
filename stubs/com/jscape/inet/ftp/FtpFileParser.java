/*
 * Stands in for com.jscape.inet.ftp.FtpFileParser of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;

/** Turns the rows of a LIST reply into {@link FtpFile}s; given to Ftp.setFtpFileParser. */
public interface FtpFileParser {
	@SuppressWarnings("rawtypes")
	Enumeration parse(BufferedReader in) throws IOException;
}
