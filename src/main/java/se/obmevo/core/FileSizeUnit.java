/*
 * Units of file size, each with a binary display label such as "KiB" and a short lowercase label.
 * parse maps index digits, abbreviations and full names to a unit without regard to case, and
 * bytesMultiplyer gives the number of bytes per unit as a power of two.
 */
package se.obmevo.core;

public enum FileSizeUnit {

	BYTE("b", "b"), KB("KiB", "kb"), MB("MiB", "mb"), GB("GiB", "gb");

	public static FileSizeUnit parse(String strValue) {
		// An unrecognized string returns null, and a null string throws NullPointerException from
		// toLowerCase.
		switch (strValue.toLowerCase()) {
			case "0":
			case "b":
			case "byte":
				return BYTE;
			case "1":
			case "kb":
			case "kilobyte":
			case "kib":
				return KB;
			case "2":
			case "mb":
			case "megabyte":
			case "mib":
				return MB;
			case "3":
			case "gb":
			case "gigabyte":
			case "gib":
				return GB;
		}
		return null;
	}

	private String	mstrValue;
	private String	mstrShortValue;

	FileSizeUnit(String strValue, String strShortValue) {
		mstrValue = strValue;
		mstrShortValue = strShortValue;
	}

	public String getShortValue() {
		return mstrShortValue;
	}

	public String getValue() {
		return mstrValue;
	}

	public double bytesMultiplyer() {
		switch (this) {
			case BYTE:
				return 1;
			case KB:
				// Each step is a factor of 1024; for example, 3 MB gives 3 × 1048576 = 3145728
				// bytes.
				return Math.pow(2, 10);
			case MB:
				return Math.pow(2, 20);
			case GB:
				return Math.pow(2, 30);
			default:
				return 1;
		}
	}
}
