/*
 * Tests this package's SFTP connection against a local SFTP server twice. The first run logs in
 * with a password and goes through the shared job set. The second logs in with a private key and
 * no password, then lists a folder and reads a file size.
 */
package se.obmevo.core.ftp.jscape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.security.KeyPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.core.ftp.FtpTestServers;
import se.obmevo.core.ftp.FtpTestServers.Running;

class SFTPConnectionTest {
	@TempDir
	File mdir;

	@Test
	void doesTheFtpJobsOverSftpWithAPassword() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		// The second argument is the key pair; here it is null and the connection logs in with the
		// password.
		try (Running server = FtpTestServers.sftp(root, null)) {
			SFTPConnection conn = new SFTPConnection();
			conn.setHost("127.0.0.1").setPort(server.port).setUser(FtpTestServers.USER).setPassword(FtpTestServers.PASSWORD);
			FtpTestServers.exercise(conn, root, new File(mdir, "local"));
		}
	}

	@Test
	void logsInWithAPrivateKey() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		KeyPair key = FtpTestServers.keyPair();
		try (Running server = FtpTestServers.sftp(root, key)) {
			SFTPConnection conn = new SFTPConnection();
			conn.setHost("127.0.0.1").setPort(server.port).setUser(FtpTestServers.USER);
			// The key is written to a file in the temporary folder, and only its path is given to
			// the connection.
			conn.setPrivateKeyPath(FtpTestServers.writeKey(key, new File(mdir, "id_rsa")).getPath());
			// connect is never called, so list must open the connection itself; the two entries
			// are the fixture's a.txt and sub.
			assertEquals(2, conn.list("data").size());
			assertEquals(5, conn.getFileSize("data/a.txt"));
			conn.disconnect();
		}
	}
}
