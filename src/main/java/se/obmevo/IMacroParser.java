/*
 * Turns a text into its macro-parsed form and reports failures with ParseException.
 */
package se.obmevo;

import java.text.ParseException;

public interface IMacroParser {
	public String parseMacroT(String strText) throws ParseException;
}
