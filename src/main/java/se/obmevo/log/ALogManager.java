/*
 * Routes log messages to java.util.logging Loggers, keyed by ID, each with one LLogFileHandler
 * writing HTML files under a folder named after the current date. The holder map, level, subfolder
 * and current date are static and shared by all instances. getLogger creates a logger on first use
 * and, when the date changes, points every held logger at the new day's folder. close and shutdown
 * close each logger's handlers and drop its holder.
 */
package se.obmevo.log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.obmevo.ILogManager;
import se.obmevo.core.LUtil;

public abstract class ALogManager implements ILogManager {
	
	public static final String DEFAULT_FILE_NAME = "core";
	public static final String DEFAULT_FOLDER_NAME = "general";
	
	private static transient String mstrCurrentLogDate;	
	private static String mstrSubFolder;
	private static Level mlevelLog;
	private static Map<String, LogHolder> mmapLogholder;
	
	public ALogManager(Level level, String strSubFolder) {
		// Static, so a later instance changes the log path for every instance.
		mstrSubFolder = strSubFolder;
		setLogLevel(level == null ? Level.INFO.getName() : level.getName());
	}
	
	private final void appendLogMessage(String strLogID, String strFolder, String strFileName, Level level, String strMessage, Throwable t) {
		Logger logger = getLogger(strLogID, strFolder, strFileName);
		if (logger != null) {
			logger.log(level, strMessage, t);
		}
		logger = null;
	}
	
	public void close() {
		// The IDs are copied first because closeLogger removes entries from the map being
		// iterated.
		List<String> lstLoggerID = new ArrayList<>();
		synchronized (getLogHolders()) {
			for (String strID : getLogHolders().keySet()) {
				lstLoggerID.add(strID);
			}
			for (String strID : lstLoggerID) {
				closeLogger(strID);
			}
			getLogHolders().clear();
		}
	}
	
	public void closeAndDeleteLogger(String strLogID) {
		closeLogger(strLogID, true);
	}
	
	@Override
	public void closeLogger(String strLogID) {
		closeLogger(strLogID, false);
	}
	
	public void closeLogger(String strLogID, boolean fDeleteLogFiles) {
		// The holder is removed before its handlers are closed, so the next getLogger call with
		// this ID builds a new logger and handler. An unknown ID does nothing.
		LogHolder holder = getLogHolders().remove(strLogID);
		Handler[] rghandler = null;
		if (holder != null) {
			rghandler = holder.getLogger().getHandlers();
			int iM = rghandler == null ? 0 : rghandler.length;
			for (int i = 0; i < iM; i++) {
				if (rghandler[i] instanceof LFileHandler) {
					((LFileHandler) rghandler[i]).close(fDeleteLogFiles);
				} else {
					rghandler[i].close();
				}
				holder.getLogger().removeHandler(rghandler[i]);
			}
		}
		holder = null;
		rghandler = null;
	}
	
	private final Logger createLogger(String strLogID, String strFolder, String strName) {
		// Logger.getLogger returns the same named logger for the same ID, so resetLogger replaces
		// any handlers it already had.
		Logger logger = Logger.getLogger(strLogID);
		try {
			// If anything here throws, the logger is still returned but is not registered, so the
			// next call tries again.
			resetLogger(logger, getLogFilePath(strFolder, strName, true));
			getLogHolders().put(strLogID, new LogHolder(logger, strFolder, strName));
		} catch (Exception e) {
		}
		return logger;
	}
	
	private static final String getDate() {
		return LUtil.getTime("yyyy-MM-dd");
	}
	
	/**
	 * Builds logFolder/date/subfolder/folder/name.html, skipping empty parts and creating the
	 * directories. Example: folder "general", name "core" and the multi flag give
	 * .../<date>/general/core_%g-%u.html, where %g and %u are FileHandler's generation and
	 * unique-number tokens. A null name becomes "Core", and names over 60 characters are cut to
	 * 60.
	 */
	public final String getLogFilePath(String strFolder, String strFileName, boolean fAddMultiHTML) {
		String strDate = LUtil.getTime("yyyy-MM-dd");
		String strFileNameFinal = null;
		File fileTmp = null;
		String strPath = null;
		
		strFileNameFinal = strFileName == null ? "Core" : strFileName;
		if (strFileNameFinal.length() > 60) {
			strFileNameFinal = strFileNameFinal.substring(0, 60);
		}
		
		fileTmp = new File(LUtil.getLogFolder(), strDate);
		if (getSubFolder() != null && getSubFolder().length() > 0) {
			fileTmp = new File(fileTmp, getSubFolder());
		}
		if (strFolder != null && strFolder.length() > 0) {
			fileTmp = new File(fileTmp, strFolder);
		}
		try {
			fileTmp.mkdirs();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		fileTmp = new File(fileTmp, strFileNameFinal + (fAddMultiHTML ? "_%g-%u" : "") + ".html");
		strPath = fileTmp.getPath();
		
		strDate = null;
		strFileName = null;
		fileTmp = null;
		return strPath;
	}
	
	@Override
	public final Logger getLogger(String strLogID, String strFolder, String strFileName) {
		Logger logger = null;
		String strDate = getDate();
		try {
			// The stored date starts out null, so the first call after startup also resets any
			// held loggers.
			if (!strDate.equals(mstrCurrentLogDate)) {
				mstrCurrentLogDate = strDate;
				resetLoggers();
			}
			synchronized (getLogHolders()) {
				// Null arguments default to "master", "general" and "core". Folder and file name
				// are used only when the logger is created, so a known ID keeps its original
				// files.
				String strID = strLogID == null ? "master" : strLogID;
				String strF = strFolder == null ? DEFAULT_FOLDER_NAME : strFolder;
				String strFile = strFileName == null ? DEFAULT_FILE_NAME : strFileName;
				if (getLogHolders().containsKey(strID)) {
					logger = getLogHolders().get(strID).getLogger();
				} else {
					logger = createLogger(strID, strF, strFile);
				}
				strID = null;
			}
		} catch (Throwable e) {
			//ignore
		}
		strDate = null;
		return logger;
	}
	
	protected static Map<String, LogHolder> getLogHolders() {
		if (mmapLogholder == null) {
			mmapLogholder = new HashMap<>();
		}
		return mmapLogholder;
	}
	
	/**
	 * Configured log level
	 * @return log level
	 */
	public static Level getLogLevel() {
		return mlevelLog == null ? Level.INFO : mlevelLog;
	}

	private static String getSubFolder() {
		return mstrSubFolder;
	}
	
	@Override
	public boolean isLogging(Level level) {
		// Unlike getLogLevel, an unset level gives false here instead of falling back to INFO.
		if (mlevelLog != null && level.intValue() >= mlevelLog.intValue()) {
			return true;
		}
		return false;
	}

	@Override
	public void log(Level level, String strMessage) {
		log(null, null, null, level, strMessage, null);
	}
	
	@Override
	public void log(Level level, String strMessage, Throwable t) {
		log(null, null, null, level, strMessage, t);
	}
	
	@Override
	public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage) {
		log(strLogID, strFolder, strFileName, level, strMessage, null);
	}

	@Override
	public void log(String strLogID, String strFolder, String strFileName, Level level, String strMessage, Throwable t) {
		StackTraceElement[] stackTraceElements = null;
		StringBuffer strT = new StringBuffer();

		// SEVERE messages with a throwable also go to standard error.
		if (Level.SEVERE.equals(level) && t != null) {
			t.printStackTrace();
		}
		// FINEST messages get an HTML ordered list of up to 15 frames of the current thread's
		// stack, each showing index, class, method and line.
		if (Level.FINEST.equals(level)) {
			stackTraceElements = Thread.currentThread().getStackTrace();
			strT.append("<ol>");
			int iM = Math.min(15, stackTraceElements.length);
			for (int i = 0; i < iM; i++) {
				strT	.append("<li>").append(i + 1).append(": ")
						.append(stackTraceElements[i].getClassName()).append(" ")
						.append(stackTraceElements[i].getMethodName()).append(" ")
						.append(stackTraceElements[i].getLineNumber());
			}
			strT.append("</ol>");
		}
		appendLogMessage(strLogID, strFolder, strFileName, level, strMessage + strT.toString(), t);
		stackTraceElements = null;
		strT = null;
	}

	public final void resetLoggers() {
		synchronized (getLogHolders()) {
			for (LogHolder holder : getLogHolders().values()) {
				// Each logger is reopened at a path built from today's date and the folder and
				// file name stored in its holder.
				resetLogger(holder.getLogger(), getLogFilePath(holder.getFolder(), holder.getFileName(), true));
			}
		}
	}
	
	/**
	 * Closes and detaches every handler, then attaches one new LLogFileHandler at the configured
	 * level. If creating it fails, the error is printed and the logger is left with no handlers.
	 */
	private static final void resetLogger(Logger logger, String strFileName) {
		Handler[] rghandler = null;
		if (logger != null) {
			rghandler = logger.getHandlers();
			int iM = rghandler == null ? 0 : rghandler.length;
			for (int i = 0; i < iM; i++) {
				if (rghandler[i] instanceof LFileHandler) {
					((LFileHandler) rghandler[i]).close();
				} else {
					rghandler[i].close();
				}
				logger.removeHandler(rghandler[i]);
			}
			try {
				LLogFileHandler fh = new LLogFileHandler(strFileName);
				fh.setLevel(getLogLevel());
				logger.addHandler(fh);
				logger.setLevel(getLogLevel());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		rghandler = null;
	}
	
	public void setLogLevel(String strLogLevel) {
		// If the level is unchanged, this returns without logging or touching the loggers.
		if (Level.parse(strLogLevel).equals(mlevelLog)) {
			return;
		}
		try {
			mlevelLog = Level.parse(strLogLevel);
		} catch (Exception e) {
			mlevelLog = Level.INFO;
		}
		// This goes through getLogger, so it may create the default "master" logger.
		log(Level.INFO, "Sets log level: " + strLogLevel + " (results in "+mlevelLog.getName()+")");
		synchronized (getLogHolders()) {
			for (LogHolder holder : getLogHolders().values()) {
				// Live loggers and all their handlers take the new level at once; loggers created
				// later get it from resetLogger.
				holder.getLogger().setLevel(mlevelLog);
				Handler[] rghandler = holder.getLogger().getHandlers();
				int iM = rghandler == null ? 0 : rghandler.length;
				for (int i = 0; i < iM; i++) {
					rghandler[i].setLevel(mlevelLog);
				}
			}
		}
	}
	
	@Override
	public final void shutdown() {
		// Like close(), but without the final clear; closeLogger already removes each holder.
		List<String> lstID = new ArrayList<>();
		synchronized (getLogHolders()) {
			for (String strKey : getLogHolders().keySet()) {
				lstID.add(strKey);
			}
			for (String strKey : lstID) {
				closeLogger(strKey);
			}
		}
		lstID = null;
	}
	
	/**
	 * Holds information of an opened file
	 */
	public static final class LogHolder {
		
		/**
		 * Folder and file name are kept so resetLoggers can rebuild the path when the date
		 * changes.
		 */
		private Logger mlogger;
		private String mstrFolder;
		private String mstrFileName;
		
		public LogHolder(Logger logger, String strFolder, String strFileName) {
			mlogger = logger;
			mstrFolder = strFolder;
			mstrFileName = strFileName;
		}
		
		public String getFileName() {
			return mstrFileName;
		}
		
		public String getFolder() {
			return mstrFolder;
		}
		
		public Logger getLogger() {
			return mlogger;
		}
	}
	
}
