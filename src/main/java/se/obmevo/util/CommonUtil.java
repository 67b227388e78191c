package se.obmevo.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import se.obmevo.ProcessResponse;
import se.obmevo.core.LUtil;

public class CommonUtil {

	/**
	 * Run a command line program (without a shell)
	 * 
	 * @return exit code, standard output and standard error
	 */
	public static String[] executeCLI(String... rgstrCommand) throws IOException {
		ProcessResponse response = LUtil.runCommand(null, rgstrCommand);
		return new String[] { String.valueOf(response.getProcessResult()), response.getOutput(), response.getError() };
	}

	/**
	 * Create a random id of the given length (letters and digits)
	 */
	public static String createUUID(int iLength) {
		StringBuilder str = new StringBuilder();
		while (str.length() < iLength)
			str.append(UUID.randomUUID().toString().replace("-", ""));
		return str.substring(0, Math.max(0, iLength));
	}

	/**
	 * The class and all its super classes, the class itself first
	 */
	public static List<Class<?>> getAllClasses(Class<?> cls) {
		List<Class<?>> lst = new ArrayList<>();
		for (Class<?> clsTmp = cls; clsTmp != null; clsTmp = clsTmp.getSuperclass())
			lst.add(clsTmp);
		return lst;
	}

	public static String getTime(Date date, String strPattern) {
		return date == null ? "-" : new SimpleDateFormat(strPattern).format(date);
	}

	public static String getTime(String strPattern) {
		return getTime(new Date(), strPattern);
	}
}
