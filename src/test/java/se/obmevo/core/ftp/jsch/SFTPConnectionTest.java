/*
 * Tests the jsch SFTP connection: the full job set with a password login against a local server,
 * and the use of port 22 when the port is set to 0.
 */
package se.obmevo.core.ftp.jsch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.core.ftp.FtpTestServers;
import se.obmevo.core.ftp.FtpTestServers.Running;

class SFTPConnectionTest {
	@TempDir
	File mdir;

	/** Many operations in a row on one connection, nested ones among them, with a current server. */
	@Test
	void doesTheFtpJobsOverSftp() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		try (Running server = FtpTestServers.sftp(root, null)) {
			SFTPConnection conn = new SFTPConnection();
			conn.setHost("127.0.0.1").setPort(server.port).setUser(FtpTestServers.USER).setPassword(FtpTestServers.PASSWORD);
			FtpTestServers.exercise(conn, root, new File(mdir, "local"));
		}
	}

	@Test
	void usesPort22WhenNoPortIsSet() {
		SFTPConnection conn = new SFTPConnection();
		// A port of 0 counts as unset, so the session is expected to use 22.
		conn.setHost("127.0.0.1").setPort(0).setUser("nobody").setPassword("none");
		// The 5-second timeout keeps the test short when nothing answers.
		conn.setConnectionTimeout(5000);
		// The connect is expected to fail; the session it created is still there afterward, and
		// its port is read.
		assertThrows(IOException.class, conn::connect);
		assertEquals(22, conn.getSession().getPort());
	}
}
