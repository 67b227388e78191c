/*
 * Stands in for com.jscape.inet.ftp.NTParser of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls.
 */
package com.jscape.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses Windows (IIS) style LIST rows, "01-15-24  10:30AM  &lt;DIR&gt;  name" or
 * "01-15-24  10:30AM  1234 name". Other rows are skipped.
 */
public class NTParser implements FtpFileParser {
	private static final Pattern ROW = Pattern.compile(
			"^\\s*\\d{1,2}-\\d{1,2}-\\d{2,4}\\s+\\d{1,2}:\\d{2}(?:[AaPp][Mm])?\\s+(<DIR>|\\d+)\\s+(.+)$");

	@SuppressWarnings("rawtypes")
	@Override
	public Enumeration parse(BufferedReader in) throws IOException {
		List<FtpFile> lst = new ArrayList<>();
		String strRow;
		Matcher m;
		while ((strRow = in.readLine()) != null) {
			if ((m = ROW.matcher(strRow)).matches()) {
				boolean fDir = "<DIR>".equals(m.group(1));
				lst.add(new FtpFile(m.group(2), fDir ? 0 : Long.parseLong(m.group(1)), fDir));
			}
		}
		return Collections.enumeration(lst);
	}
}
