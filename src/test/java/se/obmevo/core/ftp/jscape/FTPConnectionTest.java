/*
 * Tests the plain FTP connection against a local FTP server. It runs the full job set while
 * capturing the debug stream, lists a Forma-style listing given to the server, and records the
 * events heard when the server stops. The connection helper sets the shared user, password and
 * passive mode, so the tests differ only in port and server setup.
 */
package se.obmevo.core.ftp.jscape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.core.ftp.FtpTestServers;
import se.obmevo.core.ftp.FtpTestServers.Running;
import se.obmevo.core.ftp.FtpTestServers.Ssl;
import se.obmevo.core.ftp.LFtpFile;

class FTPConnectionTest {
	@TempDir
	File mdir;

	/**
	 * Builds a passive-mode connection to the local server on the given port; it is not connected
	 * yet.
	 */
	private FTPConnection connection(int iPort) {
		FTPConnection conn = new FTPConnection();
		conn.setHost("127.0.0.1").setPort(iPort).setUser(FtpTestServers.USER).setPassword(FtpTestServers.PASSWORD).setPassive(true);
		return conn;
	}

	/** The debug stream shows the commands and replies, with the password hidden. */
	@Test
	void doesTheFtpJobsAgainstAnFtpServer() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (Running server = FtpTestServers.ftp(root, Ssl.NONE, null)) {
			FTPConnection conn = connection(server.port);
			// The debug output goes into the byte buffer; the PrintStream flushes on each write,
			// so the text is complete when it is read after the server closes.
			conn.setLogger(null, new PrintStream(bytes, true, StandardCharsets.UTF_8));
			FtpTestServers.exercise(conn, root, new File(mdir, "local"));
		}
		String strDebug = bytes.toString(StandardCharsets.UTF_8);
		// The arrow marks a line sent to the server (↪) or a reply from it (↩); 230 is the FTP
		// reply for a completed login.
		assertTrue(strDebug.contains("\u21aa USER " + FtpTestServers.USER), strDebug);
		assertTrue(strDebug.contains("\u21aa PASS **** HIDDEN ****"), strDebug);
		assertTrue(strDebug.contains("\u21a9 230"), strDebug);
		// The password itself must appear nowhere in the debug text.
		assertFalse(strDebug.contains(FtpTestServers.PASSWORD));
	}

	@Test
	void listsEachFolderOfAFormaListingOnce() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		// The server is given a two-row listing text, one folder row and one file row, in place of
		// the fixture's own listing.
		try (Running server = FtpTestServers.ftp(root, Ssl.NONE, "d folder 0 Jan 15 2024 sub\r\n- 5 5 Jan 15 10:30 a.txt\r\n")) {
			FTPConnection conn = connection(server.port);
			conn.connect();
			Map<String, Boolean> map = new TreeMap<>();
			List<LFtpFile> lst = conn.list("data");
			lst.forEach(file -> map.put(file.getFileName(), file.isDirectory()));
			// The list size is checked on its own because a name that appears twice would collapse
			// into one key of the map.
			assertEquals(2, lst.size(), map.toString());
			assertEquals(Map.of("a.txt", false, "sub", true), map);
			conn.disconnect();
		}
	}

	@Test
	void aServerThatGoesAwayIsHeardAsALostConnection() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		// No try-with-resources here, since the test closes the server by hand halfway through.
		Running server = FtpTestServers.ftp(root, Ssl.NONE, null);
		FTPConnection conn = connection(server.port);
		// Collects the connection's events as strings such as "connected" and "lost".
		List<String> lstEvent = FtpTestServers.recordConnectionEvents(conn);
		conn.connect();
		server.close();
		// the server may take a moment to drop the session; after that every call fails
		for (long lEnd = System.currentTimeMillis() + 20000; !lstEvent.contains("lost") && System.currentTimeMillis() < lEnd;) {
			try {
				conn.getFileSize("data/a.txt");
				Thread.sleep(100);
			}
			catch (IOException e) {
			}
		}
		assertThrows(IOException.class, () -> conn.getFileSize("data/a.txt"));
		// Exactly one connect and one loss, in that order, after which the connection reports
		// itself closed.
		assertEquals(List.of("connected", "lost"), lstEvent);
		assertFalse(conn.isConnected());
	}
}
