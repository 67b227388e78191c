/*
 * Wraps java.util.Base64. Decoding uses the MIME decoder, which skips line breaks, and malformed
 * input becomes an IOException. Encoding gives one unbroken line.
 */
package se.obmevo.core;

import java.io.IOException;

/**
 * Base64 coding of stored values; java.util.Base64 does the work.
 */
public class Base64 {

	public static byte[] decode(String str) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(str);
		} catch (IllegalArgumentException e) {
			throw new IOException("Not valid Base64: " + e.getMessage(), e);
		}
	}

	public static String encodeBytes(byte[] rgb) {
		return java.util.Base64.getEncoder().encodeToString(rgb);
	}
}
