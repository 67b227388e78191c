package se.obmevo.log;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * FileHandler that keeps its file name pattern, so that close(true) can delete the files it wrote.
 */
public class LFileHandler extends FileHandler {

	private String mstrPattern;
	private int miCount;

	public LFileHandler(String strFileNamePattern, int iLimit, int iCount, boolean fAppend)
			throws SecurityException, IOException {
		super(strFileNamePattern, iLimit, iCount, fAppend);
		mstrPattern = strFileNamePattern;
		miCount = iCount;
	}

	/**
	 * Close the handler, and delete its log files if asked to
	 */
	public void close(boolean fDeleteLogFiles) {
		// Closing first releases the files so they can be deleted.
		close();
		if (fDeleteLogFiles) {
			for (int i = 0; i < miCount; i++) {
				// Only %g and %u are filled in, %u always as 0; files written under another unique
				// number or pattern keep their names and stay. Failed deletes are ignored.
				new File(mstrPattern.replace("%g", String.valueOf(i)).replace("%u", "0")).delete();
			}
		}
	}
}
