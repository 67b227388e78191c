/*
 * Tests the HTML logging with every folder redirected into a JUnit temporary directory. Before
 * each test a FolderManager rooted there is set on FileUtil and LogUtil, and both are reset to
 * null after it. ALogManager and LogUtil write their files under logs/ plus today's date, which
 * dateFolder rebuilds with the same pattern to find them. LogFileHandler is checked on its own
 * with a file pattern and a logger that forwards to nothing else.
 */
package se.obmevo.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.FolderManager;
import se.obmevo.util.CommonUtil;
import se.obmevo.util.FileUtil;
import se.obmevo.util.LogUtil;

class LoggingTest {

	@TempDir
	static Path tmp;

	@BeforeEach
	void folders() {
		// Cache, lib and temp folders point at the temporary root, and logs go to its "logs"
		// subfolder.
		FolderManager mgr = new FolderManager() {
			public File getCacheFolder() { return tmp.toFile(); }
			public File getLibFolder() { return tmp.toFile(); }
			public File getLogFolder() { return tmp.resolve("logs").toFile(); }
			public String getTempFilePrefix() { return "t"; }
			public File getTempFolder() { return tmp.toFile(); }
		};
		FileUtil.setFolderManager(mgr);
		LogUtil.setFolderManager(mgr);
	}

	@AfterEach
	void reset() {
		FileUtil.setFolderManager(null);
		LogUtil.setFolderManager(null);
	}

	private static Path dateFolder() {
		return tmp.resolve("logs").resolve(CommonUtil.getTime("yyyy-MM-dd"));
	}

	@Test
	void logManagerWritesAnHtmlFilePerIdUnderTheDateFolder() throws Exception {
		// An empty anonymous subclass is enough to create a manager at INFO under "app".
		ALogManager mgr = new ALogManager(Level.INFO, "app") {
		};
		mgr.log("job-1", "jobs", "first", Level.WARNING, "<b>disk</b> nearly full");
		mgr.log("job-1", "jobs", "first", Level.FINE, "not logged at INFO");
		// Closing ends the HTML file, so it can be read whole and must end with the closing html
		// tag.
		mgr.closeLogger("job-1");
		// The path is built from the manager's "app", the folder argument "jobs" and the name
		// argument "first".
		Path file = dateFolder().resolve("app/jobs/first_0-0.html");
		String strHtml = Files.readString(file);
		assertTrue(strHtml.startsWith("<!DOCTYPE html>") && strHtml.trim().endsWith("</html>"), strHtml);
		assertTrue(strHtml.contains("<div class=\"record warning\">") && strHtml.contains("<b>disk</b> nearly full"), strHtml);
		assertFalse(strHtml.contains("not logged"));

		// closeAndDeleteLogger removes the file; the job-2 logger is written and deleted to show
		// its file does not remain.
		mgr.closeAndDeleteLogger("job-1");
		mgr.log("job-2", "jobs", "second", Level.SEVERE, "gone");
		mgr.closeAndDeleteLogger("job-2");
		assertFalse(Files.exists(dateFolder().resolve("app/jobs/second_0-0.html")));
	}

	@Test
	void logUtilLoggerKeepsItsFileAfterLevelChangeAndReset() throws Exception {
		Logger logger = LogUtil.addLogger("test.logger", "sub", "my file");
		LogUtil.log(logger, Level.WARNING, "first ", "line");
		// Changing the level and resetting all loggers must not start a new file, so all three
		// lines end up in one file; at OFF the SEVERE message is not written.
		LogUtil.setLogLevel(Level.INFO);
		LogUtil.log(logger, Level.INFO, "second line");
		LogUtil.resetAllLoggers(null);
		LogUtil.log(logger, Level.WARNING, "third line");
		LogUtil.setLogLevel(Level.OFF);
		LogUtil.log(Level.SEVERE, "not written");
		LogUtil.resetAllLoggers(null);

		String[] rgstr = dateFolder().resolve("sub").toFile().list((d, n) -> n.endsWith(".html"));
		assertEquals(1, rgstr.length, Arrays.toString(rgstr));
		// The one file's name ends with "_0.0.html".
		assertTrue(rgstr[0].endsWith("_0.0.html"), rgstr[0]);
		String strHtml = Files.readString(dateFolder().resolve("sub").resolve(rgstr[0]));
		assertTrue(strHtml.contains("first line") && strHtml.contains("second line") && strHtml.contains("third line"), strHtml);

		// Added again while its file for today is there, the logger gets a file of its own.
		LogUtil.addLogger("test.logger", "sub", "my file");
		// The second add finds today's file present and creates a second HTML file next to it.
		assertEquals(2, dateFolder().resolve("sub").toFile().list((d, n) -> n.endsWith(".html")).length);
	}

	@Test
	void logFileHandlerFormatsThroughTheHtmlFormatter() throws Exception {
		Path file = tmp.resolve("h_0.html");
		// The test expects "%g" to become 0 in the first file name, giving h_0.html.
		LogFileHandler handler = new LogFileHandler(tmp.resolve("h_%g.html").toString());
		Logger logger = Logger.getLogger("test.handler");
		// Without parent handlers the record reaches only this handler.
		logger.setUseParentHandlers(false);
		logger.addHandler(handler);
		logger.log(Level.SEVERE, "broken", new IllegalStateException("why"));
		// Closing the handler finishes the file before it is read.
		handler.close();
		String strHtml = Files.readString(file);
		assertTrue(strHtml.contains("<div class=\"record danger\">") && strHtml.contains("broken"), strHtml);
		assertTrue(strHtml.contains("why"), strHtml);
	}
}
