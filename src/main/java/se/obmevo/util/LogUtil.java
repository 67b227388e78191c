package se.obmevo.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.FolderManager;
import se.obmevo.log.ILogDecorator;
import se.obmevo.log.ILoggerExtension;
import se.obmevo.log.ILoggerThreadGroup;
import se.obmevo.log.LogFileHandler;

/**
 * Util class that helps with the Corbit Server logging
 *
 */
@SuppressWarnings({"PMD.LongVariable",
                   "PMD.TooManyStaticImports",
                   "PMD.CommentRequired"})
public class LogUtil {

	// Maps a semantic style to the CSS class name that the HTML log output uses.
	public enum CSS_CLASS {
    DELETE("bg-danger"),;

    private String mstrClassName;

    private CSS_CLASS(final String strClassName) {
      mstrClassName = strClassName;
    }

    public String getCSSClass() {
      return mstrClassName;
    }
  }

  // Registry key for a logger. It does not override equals or hashCode, so two entries with the
  // same ID are distinct keys, and lookups by ID must scan the key set.
  private static class LoggerID {
    private String mstrID;
    private String mstrFilePath;
    private String mstrFileName;

    public LoggerID(final String strID, final String strFilePath, final String strFileName) {
      mstrID = strID;
      mstrFilePath = strFilePath;
      mstrFileName = strFileName;
    }

    public String getFileName() {
      return mstrFileName;
    }

    public String getFilePath() {
      return mstrFilePath;
    }

    public String getID() {
      return mstrID;
    }
  }

	// Default level is WARNING until setLogLevel is called. New loggers take whatever value is
	// current when they are added.
	private static Level mpropLogLevel = Level.WARNING;
	private static FolderManager mmgrFolder;
	private static Logger mloggerCommon;
	private static Map<LoggerID,Logger> mmapLogger;
	private static String mstrCurrentDate;
	private static Thread mtimer;

	static {

		// Start the thread that resets the loggers at day switch
		getResetLoggersThread().start();
	}

	/**
	 * Create a new logger with the given id
	 * 
	 * @param strID The id
	 * @return The logger
	 */
	public final static Logger addLogger(final String strID, final String strFilePath, final String strFileName) {

		// Logger.getLogger returns the same instance for the same ID, so adding an ID twice resets
		// the shared logger and registers a second map entry for it.
		final Logger logger;
		final String strEscapedName = strFileName == null ? "" : StringUtil.fileNameEscape(strFileName, true);

		logger = Logger.getLogger(strID);

		// Prepare the logger
		resetLogger(logger, getLogLevel(), strFilePath == null ? "" : strFilePath, strEscapedName, true);

		// Register the logger
		synchronized (getLoggers()) {
			// The escaped file name is stored, so resetAllLoggers reopens the same file.
			getLoggers().put(new LoggerID(strID, strFilePath, strEscapedName), logger);
		}

		return logger;
	}

	/**
	 * Create a common logger
	 * 
	 * @return The common logger
	 */
	private final static Logger createCommonLogger() {
		// The ID is also the name the shutdown method uses to remove the common logger.
		return addLogger("se.obmevo.util.LogUtil.common", "general", "app");
	}

	/**
	 * Convert an exception to an HTML string
	 * 
	 * @param e The exception
	 * @return The HTML string representation
	 */
	public static String createExceptionString(final Throwable e) {

		final StringBuffer str;

		// A null exception yields an empty string, so callers can append the result without
		// checking.
		if (e == null) {
			return "";
		}

		str = new StringBuffer();

		str.append("<div class=\"danger\">");
		// The message is HTML escaped. The stack frames are inserted without HTML escaping,
		// unlike createLogSimpleHTMLTable.
		str.append(StringUtil.htmlEscape(String.valueOf(e.getMessage())));
		str.append(
		    "<table class=\"table table-sm table-condensed table-striped\"><thead><tr><th>Class</th><th>Method</th><th>Line</th><th>File</th></tr></thead><tbody>");

		for (final StackTraceElement trace : e.getStackTrace()) {
			str.append("<tr>");

			str.append("<td>").append(trace.getClassName()).append("</td>");
			str.append("<td>").append(trace.getMethodName()).append("</td>");
			str.append("<td>").append(trace.getLineNumber()).append("</td>");
			str.append("<td>").append(trace.getFileName()).append("</td>");

			str.append("</tr>");
		}

		str.append("</tbody></table>");
		str.append("</div>");

		return str.toString();
	}

	/**
	 * Create a simple table within a log messages
	 * @param strTitle Head title with colspan for all columns
	 * @param strClassTitle CSS class for title
	 * @param rgstrRow Array of columns that will be created for each row
	 * @return The html
	 */
	public static String createLogSimpleHTMLTable(
			final String strTitle,
			final String strClassTitle,
			final String[]... rgstrRow) {
		
		final StringBuffer str;
		// Starts at 1 so the header cell spans at least one column when no rows are given.
		int iMaxCol = 1;
		
		str = new StringBuffer();
		
		str.append("<table class=\"table table-sm table-condensed\">");

		// Find maximum colspan
		for (final String[] strRow : rgstrRow) {
			// The header colspan equals the widest row. Rows {"a"} and {"b","c","d"} give a
			// colspan of 3, and shorter rows are not padded.
			iMaxCol = Math.max(iMaxCol, strRow.length);
		}
		// Create table header
		str.append("<thead><tr class=\"").append(strClassTitle == null ? "" : strClassTitle).append("\">");
		str.append("<th colspan=\"").append(iMaxCol).append("\">");
		str.append(StringUtil.htmlEscape(strTitle));
		str.append("</th></tr></thead>");
		// Create table body
		str.append("<tbody>");
		for (final String[] strRow : rgstrRow) {
			str.append("<tr>");
			for (final String strCell : strRow) {
				str.append("<td>");
				str.append(StringUtil.htmlEscape(strCell));
				str.append("</td>");
			}
			str.append("</tr>");
		}
		
		str.append("</tbody>");
		str.append("</table>");

		return str.toString();
	}

	/**
	 * Get the common logger to use
	 * 
	 * @return The logger
	 */
	public static Logger getCommonLogger() {
		// Lazy creation is unsynchronized, so two first callers can each create and register the
		// common logger.
		if (mloggerCommon == null) {
			mloggerCommon = createCommonLogger();
		}
		return mloggerCommon;
	}

	/**
	 * Returns the precalculated current date in a format "yyyy-MM-dd"
	 * @return The current date
	 */
	private static String getCurrentDate() {
		// The date is cached until resetAllLoggers clears it. The reset thread detects a day
		// switch by comparing this cached value with a freshly formatted one.
		if (mstrCurrentDate == null) {
			mstrCurrentDate = CommonUtil.getTime("yyyy-MM-dd");
		}
		return mstrCurrentDate;
	}

	/**
	 * Get the logger of the nearest logger thread group of the current thread
	 * @return The logger, or null if no thread group provides one
	 */
	public static Logger getCurrentThreadLogger() {
		// Walks from the current thread's group up through its parents, so the nearest
		// ILoggerThreadGroup wins.
		for (ThreadGroup thrgrp = Thread.currentThread().getThreadGroup(); thrgrp != null; thrgrp = thrgrp.getParent()) {
			if (thrgrp instanceof ILoggerThreadGroup) {
				return ((ILoggerThreadGroup) thrgrp).getLogger();
			}
		}
		return null;
	}
	/**
	 * Get the Corbit Server folder manager
	 * 
	 * @return The folder manager
	 */
	private static FolderManager getFolderManager() {
		return mmgrFolder;
	}

	/**
	 * Get Corbit Server working log file path
	 * 
	 * @return The log file path pattern, or null if there is no log folder
	 */
	public final static String getFullLogFilePath(final String strSubPath, final String strFileName) {

		final String strDate;

		File file;
		String strPath = null;

		// The date is taken fresh on every call, not from the cache, so a reset after midnight
		// writes into the new day's folder.
		strDate = CommonUtil.getTime("yyyy-MM-dd");

		file = getLogFolder();
		if (file != null) {

			file = new File(file, strDate);
			file = new File(file, StringUtil.fileNameEscape(strSubPath, false, "_", true));
			// Creates the per-day and per-subpath folders as a side effect. Failure is not checked
			// here.
			file.mkdirs();

			// %g and %u are java.util.logging FileHandler placeholders for the generation number
			// and the unique number. An example result is <log>/2024-01-31/general/app_%g.%u.html.
			file = new File(file, StringUtil.fileNameEscape(strFileName, false, "_", false) + "_%g.%u.html");

			strPath = file.getPath();
		}
		return strPath;
	}

	/**
	 * Get the logger log folder
	 * 
	 * @return The logger log folder
	 */
	public final static File getLogFolder() {
		// Returns null until setFolderManager is called. Loggers added before that get no file
		// handler.
		if (getFolderManager() != null) {
			return getFolderManager().getLogFolder();
		}
		return null;
	}

	/**
	 * Get the logger log parent path, for instance general for the common logger
	 * @param strID ID of logger
	 * @return The log parent
	 */
	public static String getLoggerFileParent(final String strID) {
		synchronized (getLoggers()) {
			for (final LoggerID lid : getLoggers().keySet()) {
				if (lid.getID().equals(strID)) {
					return lid.getFilePath();
				}
			}			
		}

		return null;
	}

	/**
	 * Returns the hashmap with the current active loggers
	 * @return The logger map
	 */
	private static Map<LoggerID,Logger> getLoggers() {
		if (mmapLogger == null) {
			mmapLogger = new HashMap<LoggerID,Logger>();
		}
		return mmapLogger;
	}

	/**
	 * Get the logger log level to use
	 * 
	 * @return The log level for the server
	 */
	public static Level getLogLevel() {
		return mpropLogLevel;
	}

	/**
	 * Get the HTML class for a log record entry
	 * 
	 * @param level The log level
	 * @return The HTML class
	 */
	public static String getLogLevelClass(final Level level) {

		String strClass;

		// Maps only INFO and SEVERE to special classes. Any other level uses its lowercased name,
		// for example "warning".
		strClass = level.getName().toLowerCase();

		if ("info".equals(strClass)) {
			strClass = "level-info";
		} else if ("severe".equals(strClass)) {
			strClass = "danger";
		}

		return strClass;
	}

	private static Thread getResetLoggersThread() {
		if (mtimer == null) {
			// Polls once a minute. The first sleep is short so the check runs almost at once after
			// start.
			mtimer = new Thread(() ->  {
				String strDate;
				
				strDate = null;
				try {
					while (true) {
						Thread.sleep(10L);
						strDate = CommonUtil.getTime("yyyy-MM-dd");
						// The first call caches today's date, so a reset fires only after the day
						// changes while the thread is running.
						if (!getCurrentDate().equals(strDate)) {
							resetAllLoggers(null);
						}
						Thread.sleep(1000 * 60L);
					}
				} catch (Exception e) {
					// Ignore stop
				}
			});
			// Daemon, so this polling thread never keeps the JVM alive.
			mtimer.setDaemon(true);
		}
		return mtimer;
	}

	/**
	 * Log a stream of messages on an important log level, possibly exceptions on the current thread logger
	 * 
	 * @param level The log level tag
	 * @param rgMessage A list of log messages, strings and exceptions
	 */
	public static void log(final Level level, final Object... rgMessage) {
		// The cast selects the decorator overload, which resolves the logger from the current
		// thread group.
		log((ILogDecorator) null, level, rgMessage);
	}

	/**
	 * Log a stream of messages on an important log level, possibly exceptions on a named logger
	 * 
	 * @param logger The logger to log on
	 * @param level The log level tag
	 * @param rgMessage A list of log messages, strings and exceptions
	 */
	public static void log(final Logger logger, final Level level, final Object... rgMessage) {
		log(logger, null, level, rgMessage);
	}

	/**
	 * Log a stream of messages on an important log level, possibly exceptions on the current thread logger using a
	 * log decorator
	 * 
	 * @param logDecorator The log decorator to use
	 * @param level The log level tag
	 * @param rgMessage A list of log messages, strings and exceptions
	 */
	public static void log(
	    final ILogDecorator logDecorator,
	    final Level level,
	    final Object... rgMessage) {

		final Logger logger;

		logger = getCurrentThreadLogger();
		log(logger, logDecorator, level, rgMessage);
	}

	/**
	 * Log a stream of messages on an important log level, possibly exceptions on a named logger using a log decorator
	 * 
	 * @param logger The logger to log on
	 * @param logDecorator The log decorator to use
	 * @param level The log level tag
	 * @param rgMessage A list of log messages, strings and exceptions
	 */
	public static void log(final Logger logger, final ILogDecorator logDecorator, final Level level,
			final Object... rgMessage) {

		Logger loggerFinal;
		boolean fLogged;

		fLogged = false;
		loggerFinal = logger;
		// A null logger or a filtered level skips the local write, but SEVERE still reaches the
		// common logger below.
		if ((loggerFinal != null) && loggerFinal.isLoggable(level)) {

			StringBuffer str;
			Throwable e;
			StackTraceElement[] stackTraceElements;
			int i;
			int iM;

			str = new StringBuffer();
			e = logMessages(str, rgMessage);
			stackTraceElements = null;

			if (Level.FINEST.equals(level)) {
				stackTraceElements = Thread.currentThread().getStackTrace();
				str.append("<div>Thread history<ol>");
				// FINEST appends at most the first 15 frames of the calling thread, including
				// getStackTrace's own frame.
				iM = Math.min(15, stackTraceElements.length);
				for (i = 0; i < iM; i++) {
					str.append("<li>").append(i + 1).append(": ").append(stackTraceElements[i].getClassName()).append(" ").append(stackTraceElements[i]
					    .getMethodName()).append(" ").append(stackTraceElements[i].getLineNumber());
				}
				str.append("</ol></div>");
			}

			if (loggerFinal instanceof ILoggerExtension) {
				((ILoggerExtension) loggerFinal).log(logDecorator, level, str.toString(), e);
			} else {
				loggerFinal.log(level, str.toString(), e);
			}

			// Help GC
			str = null;
			e = null;

			fLogged = true;
		}

		// Also log on the common logger in case of error
		if ((level == Level.SEVERE) && (getCommonLogger() != null)) {

			// Avoid logging twice
			if (!getCommonLogger().equals(logger)) {
				log(getCommonLogger(), logDecorator, level, rgMessage);
			}
		}
	}

	/**
	 * Log a list of messages in a way suitable to the logger
	 * 
	 * @param str The string buffer to log into
	 * @param rgMessage The list of messages
	 * @return The last exception in the list
	 */
	public static Throwable logMessages(final StringBuffer str, final Object[] rgMessage) {

		int i;
		int iM;
		Throwable e;

		e = null;
		// Non-throwable objects are concatenated with no separator, and nulls are skipped. Only
		// the last Throwable is kept; earlier ones are dropped.
		iM = rgMessage == null ? 0 : rgMessage.length;
		for (i = 0; i < iM; i++) {
			if (rgMessage[i] != null) {
				if (rgMessage[i] instanceof Throwable) {
					e = (Throwable) rgMessage[i];
				} else {
					str.append(rgMessage[i].toString());
				}
			}
		}

		return e;
	}

	/**
	 * Removes a logger
	 * @param strID The logger id
	 */
	public final static void removeLogger(final String strID) {

		Logger logger;
		Handler[] rghandler;
		int i;
		int iM;

		logger = null;

		// Remove the logger
		synchronized (getLoggers()) {
			// Removes only the first entry with a matching ID, even if duplicates were registered.
			for (final LoggerID lid : getLoggers().keySet()) {
				if (lid.getID().equals(strID)) {
					logger = getLoggers().remove(lid);
					break;
				}
			}
		}

		// Do some cleanup of the handles - perhaps not needed but for safety
		if (logger != null) {

			// Logged before the handlers go, so it can still reach the file if the level allows
			// FINER.
			logger.log(Level.FINER, "Releasing all logger resources");

			rghandler = logger.getHandlers();
			iM = rghandler == null ? 0 : rghandler.length;
			for (i = 0; i < iM; i++) {
				// Each handler is removed and closed separately, so a failure in one step does not
				// stop the other or the remaining handlers.
				try {
					logger.removeHandler(rghandler[i]);
				} catch (final Exception e) {
				}
				try {
					rghandler[i].close();
				} catch (final Exception e) {
				}
			}
			rghandler = null;
		}

		logger = null;
	}

	/**
	 * Reset all loggers to handle day switch
	 * @param level New level to use
	 */
	public static void resetAllLoggers(final Level level) {

		Logger logger;

		// Clearing the cache makes the next getCurrentDate call pick up the new date, which stops
		// the reset thread from firing again the same day.
		mstrCurrentDate = null;
		logger = null;
		synchronized (getLoggers()) {
			for (final LoggerID lid : getLoggers().keySet()) {
				logger = getLoggers().get(lid);
				// A null level keeps each logger's current level. fEnsureUnique is false here, so
				// an existing file for that day can be reused.
				resetLogger(logger, level == null ? logger.getLevel() : level, lid.getFilePath(), lid.getFileName(), false);
			}
			logger = null;
		}
	}

	/**
	 * Create a new logger using the level, path and filename given
	 * @param logger The logger to reset
	 * @param level The level to use
	 * @param strFilePath The file path
	 * @param strFileName The file name
	 * @param fEnsureUnique Ensure that the file is unique
	 */
	private final static void resetLogger(final Logger logger, final Level level, final String strFilePath,
	    final String strFileName, final boolean fEnsureUnique) {

		Handler[] rghandler;
		String strPath;
		int iIndex;
		int i;
		int iM;

		rghandler = null;
		try {

			if (logger != null) {
				rghandler = logger.getHandlers();

				iM = rghandler == null ? 0 : rghandler.length;
				for (i = 0; i < iM; i++) {
					// FileHandlers are closed before removal so their file locks are released
					// before a new file is opened. Other handlers are only detached.
					if (rghandler[i] instanceof FileHandler) {
						((FileHandler) rghandler[i]).close();
					}
					logger.removeHandler(rghandler[i]);
				}

				// Create path and ensure unique if wanted
				strPath = getFullLogFilePath(strFilePath, strFileName);
				iIndex = 2;
				// Appends #2, #3 and so on until the path is free. For example app_%g.%u.html
				// becomes app#2_%g.%u.html. The check is on the first file the pattern gives,
				// generation 0 and unique number 0.
				while (fEnsureUnique && (strPath != null) && (new File(strPath.replace("%g", "0").replace("%u", "0"))).exists()) {
					strPath = getFullLogFilePath(strFilePath, strFileName + "#" + iIndex);
					iIndex++;
				}

				// A null path means there is no log folder. The handlers were still removed, so
				// the logger is left without a file handler.
				if (strPath != null) {
					logger.addHandler(new LogFileHandler(strPath));
					logger.setLevel(level);
				}
			}
		} catch (final Throwable e) {
			// Failures are only printed, so a logger can be left with no handlers.
			e.printStackTrace();
		}
		rghandler = null;
	}

	/**
	 * Set the folder manager to use - for log files and similar
	 * 
	 * @param mgrFolder
	 */
	public static void setFolderManager(final FolderManager mgrFolder) {
		mmgrFolder = mgrFolder;
	}

	/**
	 * Sets the log level and resets all loggers to use it
	 * @param level The new log level to set
	 */
	public static void setLogLevel(final Level level) {
		// Changing the level reopens every registered logger's file, not just its level.
		mpropLogLevel = level;

		LogUtil.resetAllLoggers(getLogLevel());
	}

	/**
	 * Clean up all resources before shutdown
	 */
	public static void shutdown() {

		final List<String> lstID;

		lstID = new ArrayList<>();
		// IDs are copied first because removeLogger locks the map and modifies it. Removing
		// entries while iterating the key set would fail.
		synchronized (getLoggers()) {
			for (final LoggerID lid : getLoggers().keySet()) {
				lstID.add(lid.getID());
			}
		}
		for (final String strID : lstID) {
			removeLogger(strID);
		}

		// The common logger is already in the map, so this removal normally finds nothing left.
		if (mloggerCommon != null) {
			removeLogger(mloggerCommon.getName());
		}
	}

	/**
	 * Wraps a section within a div that it can be collapsible using the standard button click-API
	 * @param strTitle The title of the collapsible div
	 * @param strContent the content of the collapsible div
	 * @return The html string with the section ID to use
	 */
	public static String wrapCollapsible(final String strTitle, final String strContent) {
		return wrapCollapsible(strTitle, strContent, (Throwable) null);
	}

	/**
	 * Wraps a section within a div that it can be collapsible using the standard button click-API
	 * @param strTitle The title of the collapsible div
	 * @param strContent the content of the collapsible div
	 * @return The html string with the section ID to use
	 */
	public static String
	    wrapCollapsible(final String strTitle, final String strContent, final Throwable e) {
		return wrapCollapsible(strTitle, strContent, e, null);
	}

	/**
	 * Wraps a section within a div that it can be collapsible using the standard button click-API
	 * @param strTitle The title of the collapsible div
	 * @param strContent the content of the collapsible div
	 * @return The html string with the section ID to use
	 */
	public static String
	    wrapCollapsible(final String strTitle, final String strContent, final Throwable e, final String strButtonClass) {

		final String strUID;

		// A random ID keeps the button target unique when several collapsible sections share one
		// page.
		strUID = UUID.randomUUID().toString();

		return "<button class=\"btn " + (strButtonClass == null ? "btn-outline-primary" : strButtonClass) + "\" "
		    + "data-toggle=\"collapse\" data-target=\"#" + strUID + "\" " + "aria-expanded=\"false\" aria-controls=\""
		    + strUID + "\" >" + strTitle + "</button>" + "<div id=\"" + strUID + "\" class=\"collapse\">"
		    + "<div class=\"content\">" + strContent + "</div>" + "</div>"
		    + (e == null ? ""
		        : wrapCollapsible("Error", createExceptionString(e), null, "btn-outline-danger"));
	}

	/**
	 * Wrap text with a proper CSS level style
	 * @param level The style to use
	 * @param strMessage The messages to log
	 * @return The wrapped messages
	 */
	public static String wrapDiv(final Level level, final String strMessage, final Throwable t) {

		final StringBuffer str;

		str = new StringBuffer();
		str.append("<div class=\"").append(getLogLevelClass(level)).append("\">").append(strMessage).append("</div>");
		if (t != null) {
			str.append("<div class=\"exception\">").append(createExceptionString(t)).append("</div>");
		}
		return str.toString();
	}

	/**
	 * Creates a HTML P tag with the css class specified
	 * @param string The contents
	 * @param css The css class to use
	 * @return The HTML string representation
	 */
	public static String wrapPararaph(final String string, final CSS_CLASS css) {
		// The content is not escaped. A null css throws NullPointerException.
		return "<p class=\"" + css.getCSSClass() + "\">" + string + "</p>";
	}
}
