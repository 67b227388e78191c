/*
 * A FileHandler that appends UTF-8 output to a rotating set of files matching the pattern, at most
 * MAX_FILE_COUNT files of MAX_FILE_SIZE bytes each. Its formatter is a new instance of the shared
 * default formatter's class, built by reflection, so that class needs a public no-argument
 * constructor. If it has none, the error is printed and FileHandler's own default XMLFormatter
 * stays.
 */
package se.obmevo.log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;

public class LogFileHandler extends FileHandler {
	
	/**
	 * Create a file handler to log to the specified file
	 * 
	 * @param strFileNamePattern The name pattern of the output file
	 * @throws SecurityException
	 * @throws IOException
	 */
	public LogFileHandler(	String strFileNamePattern) throws SecurityException, IOException {
		super(strFileNamePattern, MAX_FILE_SIZE, MAX_FILE_COUNT, true);
		
		setEncoding("UTF8");
		
		try {
			setFormatter(getDefaultFormatter().getClass().getConstructor().newInstance());
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public static Formatter getDefaultFormatter() {
		if (mformatterDefault == null) {
			mformatterDefault = new LLogFileFormatter();
		}
		return mformatterDefault;
	}
	
	/**
	 * Affects only handlers constructed afterwards.
	 */
	public static void setDefaultFormatter(Formatter formatter) {
		mformatterDefault = formatter;
	}
	
	private static Formatter mformatterDefault;
	
	/**
	 * 3 * 2^20 = 3,145,728 bytes. These static values are read at construction, so changes affect
	 * only later handlers.
	 */
	public static int MAX_FILE_SIZE = (int) (3 * Math.pow(2, 20));
	public static int MAX_FILE_COUNT = 30;

}
