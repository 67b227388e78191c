package se.obmevo.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.ILogManager;
import se.obmevo.LogListener;
import se.obmevo.ProcessReader;
import se.obmevo.ProcessResponse;
import se.obmevo.util.CommonUtil;
import se.obmevo.util.FileUtil;
import se.obmevo.util.LogUtil;
import se.obmevo.util.OSUtil;
import se.obmevo.util.StringUtil;

/**
 * Static facade over the file, string, log and process utilities used across the toolkit. It
 * hands on to {@link FileUtil}, {@link StringUtil}, {@link LogUtil} and {@link CommonUtil}.
 */
public class LUtil {

	public static final boolean WIN = OSUtil.isWindows();
	public static final boolean OSX = OSUtil.isMacOSX();

	private static ILogManager mmgrLog;
	private static ThreadGroup mthrgrpMain;

	// ===== logging

	/**
	 * The log manager that log and isLogging use; null until the application sets one, then
	 * {@link LogUtil} is used
	 */
	public static ILogManager getLogManager() {
		return mmgrLog;
	}

	public static void setLogManager(ILogManager mgr) {
		mmgrLog = mgr;
	}

	public static File getLogFolder() {
		return FileUtil.getLogFolder();
	}

	public static boolean isLogging(Level level) {
		return getLogManager() != null ? getLogManager().isLogging(level)
				: level.intValue() >= LogUtil.getLogLevel().intValue();
	}

	public static void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}

	public static void log(Level level, String strMessage, Throwable t) {
		if (getLogManager() != null)
			getLogManager().log(level, strMessage, t);
		else if (t == null)
			LogUtil.log(level, strMessage);
		else
			LogUtil.log(level, strMessage, t);
	}

	/**
	 * A log message tagged with its message code
	 */
	public static String getLogMessage(String strMessage, int iCode) {
		return "[" + iCode + "] " + strMessage;
	}

	public static String logWrapCollapsible(String strTitle, String strContent) {
		return LogUtil.wrapCollapsible(strTitle, strContent);
	}

	public static String logWrapDiv(Level level, String strMessage, Throwable t) {
		return LogUtil.wrapDiv(level, strMessage, t);
	}

	/**
	 * Append an HTML list of the threads in a thread group
	 */
	public static void debugThreadGroup(ThreadGroup thrgrp, StringBuffer str) {
		Thread[] rgthr = new Thread[Math.max(1, thrgrp.activeCount() * 2)];
		int iM = thrgrp.enumerate(rgthr, true);
		str.append("<ul>");
		for (int i = 0; i < iM; i++) {
			str.append("<li>").append(htmlEscape(rgthr[i].getName())).append(" (").append(rgthr[i].getState())
					.append(")</li>");
		}
		str.append("</ul>");
	}

	// ===== threads and processes

	/**
	 * The thread group of the application's threads
	 */
	public static synchronized ThreadGroup getMainThreadGroup() {
		if (mthrgrpMain == null || mthrgrpMain.isDestroyed())
			mthrgrpMain = new AppThreadGroup(null);
		return mthrgrpMain;
	}

	/**
	 * The prefix of the names of the toolkit's threads
	 */
	public static String getThreadNamePrevix() {
		return "";
	}

	/**
	 * Run a program without a shell, wait for it and collect its output
	 * 
	 * @param listener logs the command and its result, may be null
	 * @param rgstrCommand the program and its arguments
	 * @return exit code, standard output and standard error
	 */
	public static ProcessResponse runCommand(LogListener listener, String... rgstrCommand) throws IOException {
		Process process;
		ProcessReader readerOut;
		ProcessReader readerErr;
		int iResult;

		if (listener != null && listener.isLogging(Level.FINE))
			listener.log(Level.FINE, "Runs command " + htmlEscape(Arrays.toString(rgstrCommand)));
		process = new ProcessBuilder(rgstrCommand).start();
		process.getOutputStream().close();
		readerOut = new ProcessReader("Process output reader",
				new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset())));
		readerErr = new ProcessReader("Process error reader",
				new BufferedReader(new InputStreamReader(process.getErrorStream(), Charset.defaultCharset())));
		readerOut.start();
		readerErr.start();
		try {
			iResult = process.waitFor();
			readerOut.join();
			readerErr.join();
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted while running " + rgstrCommand[0], e);
		}
		if (listener != null && listener.isLogging(Level.FINE))
			listener.log(Level.FINE, "Command ended with " + iResult);
		return new ProcessResponse(iResult, readerOut.getString(), readerErr.getString());
	}

	// ===== files

	public static File createTempFile(String strStart, String strEnd) throws IOException {
		return FileUtil.createTempFile(strStart, strEnd);
	}

	public static boolean delete(File file, Logger logger) {
		boolean fDeleted = file != null && FileUtil.delete(file);
		if (!fDeleted && file != null && file.exists() && logger != null)
			logger.log(Level.WARNING, "Could not delete " + file.getPath());
		return fDeleted;
	}

	public static boolean delete(File file, LogListener listener) throws IOException {
		boolean fDeleted = file != null && FileUtil.delete(file);
		if (!fDeleted && file != null && file.exists() && listener != null && listener.isLogging(Level.WARNING))
			listener.log(Level.WARNING, "Could not delete " + file.getPath());
		return fDeleted;
	}

	public static String deslashify(String str) {
		return FileUtil.deslashify(str);
	}

	public static boolean isHidden(String strFileName) {
		return FileUtil.isHiddenFileName(strFileName);
	}

	public static String[] listFileNames(File folder) {
		String[] rgstr = folder.list();
		return rgstr == null ? new String[] {} : rgstr;
	}

	public static File[] listFiles(File folder) {
		File[] rgfile = folder.listFiles();
		return rgfile == null ? new File[] {} : rgfile;
	}

	public static String readFile(File file) throws IOException {
		return FileUtil.readFile(file);
	}

	public static String readFile(File file, String strEnc) throws IOException {
		return FileUtil.readFile(file, strEnc);
	}

	public static void writeFile(File file, String str, String strEnc, boolean fAppend) throws IOException {
		FileUtil.writeFile(file.toPath(), str, Charset.forName(strEnc), fAppend);
	}

	public static void writeFileBytes(File file, byte[] rgb, boolean fAppend) throws IOException {
		FileUtil.writeFileBytes(file, rgb, fAppend);
	}

	// ===== strings

	/**
	 * Copy the entries of one map into another
	 * 
	 * @param fClear clear the target first
	 */
	public static <K, V> void copyMap(Map<K, ? extends V> mapSource, Map<K, V> mapTarget, boolean fClear) {
		copyMap(mapSource, mapTarget, fClear, false);
	}

	/**
	 * Copy the entries of one map into another
	 * 
	 * @param fClear clear the target first
	 * @param fSkipNull leave out entries with a null value
	 */
	public static <K, V> void copyMap(Map<K, ? extends V> mapSource, Map<K, V> mapTarget, boolean fClear,
			boolean fSkipNull) {
		if (mapTarget == null)
			return;
		if (fClear)
			mapTarget.clear();
		if (mapSource == null)
			return;
		for (Map.Entry<K, ? extends V> entry : mapSource.entrySet()) {
			if (!fSkipNull || entry.getValue() != null)
				mapTarget.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Count the letters in a string, stopping at the given count
	 */
	public static int getAlphaCharacterCount(String str, int iMax) {
		int iCount = 0;
		for (int i = 0, iM = str == null ? 0 : str.length(); i < iM && iCount < iMax; i++) {
			if (Character.isLetter(str.charAt(i)))
				iCount++;
		}
		return iCount;
	}

	public static String getTime(String strPattern) {
		return CommonUtil.getTime(strPattern);
	}

	public static String getTime(Date date, String strPattern) {
		return CommonUtil.getTime(date, strPattern);
	}

	public static String htmlEscape(String str) {
		return StringUtil.htmlEscape(str);
	}

	public static <K, V> String mapToHTMLTable(Map<K, V> map) {
		return StringUtil.mapToHTMLTable(map);
	}

	public static List<String> separate(String str, String strSeparator, boolean fRemoveDuplicates) {
		return StringUtil.separateList(str, strSeparator, fRemoveDuplicates, false);
	}

	public static List<String> separateList(String str, String[] rgstrSeparator, boolean fRemoveDuplicates,
			boolean fTrim) {
		return StringUtil.separateList(str, Arrays.asList(rgstrSeparator), fRemoveDuplicates, fTrim);
	}

	public static String string2safeFileName(String str) {
		return StringUtil.fileNameEscape(str);
	}

	public static String string2safeFileName(String str, boolean fStrict) {
		return StringUtil.fileNameEscape(str, fStrict);
	}

	/**
	 * Escape a text to be shown inside an HTML log
	 */
	public static String string2safeXMLLog(String str) {
		return StringUtil.htmlEscape(str);
	}

	/**
	 * Escape a text to be an XML attribute value
	 */
	public static String string2safeXMLParameter(String str) {
		return StringUtil.xmlEscape(str);
	}

	public static String stringStrip(String str) {
		return StringUtil.strip(str);
	}

	/**
	 * Remove the characters that XML 1.0 can't hold
	 */
	public static String trimIllegalCharacters(String str) {
		if (str == null)
			return null;
		StringBuilder strResult = new StringBuilder(str.length());
		str.codePoints().filter(c -> c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF))
				.forEach(strResult::appendCodePoint);
		return strResult.toString();
	}

	// ===== XML

	public static String formatXML(Node node) throws TransformerException {
		return StringUtil.formatXML(node);
	}

	/**
	 * The element children of a node with the given tag name
	 */
	public static NodeList getChildElementsByTagName(Element el, String strTagName)
			throws XPathExpressionException {
		return (NodeList) getXPathResult(el, "./" + strTagName, null, XPathConstants.NODESET);
	}

	/**
	 * The row elements of a dynamic data list: the element children of its root
	 */
	public static List<Element> getDynamicRowElements(Element elRoot) {
		List<Element> lst = new ArrayList<>();
		for (Node node = elRoot == null ? null : elRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element)
				lst.add((Element) node);
		}
		return lst;
	}

	public static Document getEmptyDocument(String strRootTag) throws IOException {
		return StringUtil.getEmptyDocument(strRootTag);
	}

	/**
	 * The text of a node, null for no node
	 */
	public static String getNodeValue(Node node) {
		return node == null ? null : node.getTextContent();
	}

	public static Document getXMLDocument(String str) throws IOException {
		return StringUtil.getXMLDocument(str);
	}

	public static Document getXMLDocument(String str, String strEnc) throws IOException {
		return StringUtil.getXMLDocument(str, strEnc);
	}

	public static Object getXPathResult(Element elRoot, String strXPath, NamespaceContext nsContext, QName returnType)
			throws XPathExpressionException {
		return StringUtil.getXPathResult(elRoot, strXPath, nsContext, returnType);
	}

	/**
	 * Parse an XML text to its root element
	 */
	public static Element string2Element(String str) throws IOException {
		return StringUtil.getXMLRootElement(str);
	}
}
