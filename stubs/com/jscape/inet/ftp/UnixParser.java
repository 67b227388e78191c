/*
 * Stands in for com.jscape.inet.ftp.UnixParser of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Parses Unix style LIST rows, "drwxr-xr-x 2 user group 4096 Jan 15 10:30 name". Rows it cannot
 * read (such as "total 8") are skipped; an exception from {@link #parseLine(String)} ends the parse.
 */
public class UnixParser implements FtpFileParser {

	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration parse(BufferedReader in) throws IOException {
		List<FtpFile> lst = new ArrayList<>();
		String strRow;
		FtpFile file;
		while ((strRow = in.readLine()) != null) {
			if (!strRow.isBlank() && (file = parseLine(strRow)) != null) {
				lst.add(file);
			}
		}
		return Collections.enumeration(lst);
	}

	/**
	 * @param str One LIST row.
	 * @return The file, or <code>null</code> if the row is not in Unix format.
	 */
	public FtpFile parseLine(String str) {
		String[] rgstr = str.trim().split("\\s+", 9);
		if (rgstr.length < 9 || "-dlbcps".indexOf(rgstr[0].charAt(0)) == -1
				|| !rgstr[1].matches("\\d+") || !rgstr[4].matches("\\d+") || !rgstr[5].matches("\\p{Alpha}{3}")) {
			return null;
		}
		String strName = rgstr[8];
		// a link row names its target after " -> "
		if (rgstr[0].charAt(0) == 'l' && strName.contains(" -> ")) {
			strName = strName.substring(0, strName.indexOf(" -> "));
		}
		return new FtpFile(strName, Long.parseLong(rgstr[4]), rgstr[0].charAt(0) == 'd');
	}
}
