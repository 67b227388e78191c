/*
 * Gives the www tests a small AHttpRequest backed by a fixed session ID, a creation time taken
 * when the object is built, a private collecting logger, and a thread group made on first use.
 * waitUntil lets a test poll for work that other threads finish. The remaining overrides return
 * empty or default values, or do nothing.
 */
package se.obmevo.www;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.w3c.dom.Element;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * A caller's request for the tests of this package: a session ID, its own request thread group,
 * and a logger whose messages are kept in {@link #messages}.
 */
class TestRequest extends AHttpRequest {

	/**
	 * The list must be thread-safe, since records can be published from worker threads while a
	 * test reads it.
	 */
	final List<String> messages = new CopyOnWriteArrayList<>();
	private final String mstrSessionID;
	private final long mlCreated = System.currentTimeMillis();
	/**
	 * An anonymous logger is not registered by name, so the handler added below stays with this
	 * one instance.
	 */
	private final Logger mlogger = Logger.getAnonymousLogger();
	private ThreadGroup mgrp;

	TestRequest(String strSessionID) {
		mstrSessionID = strSessionID;
		// Turning off parent handlers keeps the records away from the root console handler, and
		// level ALL lets every record reach the collecting handler.
		mlogger.setUseParentHandlers(false);
		mlogger.setLevel(Level.ALL);
		mlogger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord rec) {
				// Only the raw message text is kept, before any parameters are filled in, and the
				// record's level is dropped.
				messages.add(rec.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	/** Waits up to 30 s for the condition. */
	static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is checked only after the condition is false, so a condition that turns
		// true on the last poll still passes; with 10 ms sleeps that is roughly 3000 polls at
		// most.
		long lEnd = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > lEnd)
				return false;
			Thread.sleep(10);
		}
		return true;
	}

	@Override
	public Logger getLogger() {
		return mlogger;
	}

	@Override
	public String getSessionID() {
		return mstrSessionID;
	}

	@Override
	public synchronized ThreadGroup getThreadGroup() {
		// The group is made lazily under the instance lock, so concurrent callers share one group;
		// its parent is the group of whichever thread calls first.
		if (mgrp == null)
			mgrp = new LHttpRequestThreadGroup(Thread.currentThread().getThreadGroup(), this);
		return mgrp;
	}

	@Override
	public long getTimeCreated() {
		return mlCreated;
	}

	// Not used by the tests.
	@Override public String getParameter(String strParameterName, String strDefaultValue) { return strDefaultValue; }
	@Override public Map<String, String> getParameters() { return Map.of(); }
	@Override public String getRemoteHost() { return "127.0.0.1"; }
	@Override public HttpServletRequest getRequest() { return null; }
	@Override public String getRequestCommand() { return null; }
	@Override public HttpSession getSession() { return null; }
	@Override public Object getSessionValue(String strName) { return null; }
	@Override public File getUploadedFile(String strName) { return null; }
	@Override public Map<String, File> getUploadedFiles() { return Map.of(); }
	@Override public void release() { }
	@Override public void responseAppXML(int iResult) { }
	@Override public void responseAppXML(int iResult, Element el) { }
	@Override public void responseAppXML(int iResult, Element elBody, LHttpNotification... notification) { }
	@Override public void responseCode(int iResponseCode) { }
	@Override public void responseForward(String strURL) { }
	@Override public void responseJson(String strResponse) { }
	@Override public void responseObject(Object obj) { }
	@Override public void responseRedirect(String strURL) { }
	@Override public void setSessionValue(String strName, Object objValue) { }
}
