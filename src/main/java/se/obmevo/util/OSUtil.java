package se.obmevo.util;

/**
 * Tells which operating system runs.
 */
public class OSUtil {

	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	public static boolean isLinux() {
		return OS.contains("linux");
	}

	public static boolean isMacOSX() {
		return OS.contains("mac");
	}

	public static boolean isWindows() {
		return OS.contains("win");
	}
}
