package se.obmevo.log;

import java.io.IOException;

public class LLogFileHandler extends LFileHandler {
	
	/**
	 * Create a file handler to log to the specified file
	 * 
	 * @param strFileNamePattern The name pattern of the output file
	 * @throws SecurityException
	 * @throws IOException
	 */
	public LLogFileHandler(	String strFileNamePattern) throws SecurityException, IOException {
		// Appends to rotating files of up to 3 MiB each (3 * 2^20 = 3145728 bytes), keeping 30
		// generations; these static values are read at construction time.
		super(strFileNamePattern, MAX_FILE_SIZE, MAX_FILE_COUNT, true);
		
		setEncoding("UTF8");

		mstrFile = strFileNamePattern;
		
		setFormatter(new LLogFileFormatter());
	}
	
	/**
	 * Returns the pattern as passed in, still holding %g and %u.
	 */
	public String getFileNamePattern() {
		return mstrFile;
	}
	
	private String mstrFile;

	public static int MAX_FILE_SIZE = (int) (3 * Math.pow(2, 20));
	public static int MAX_FILE_COUNT = 30;
	
}
