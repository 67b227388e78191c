/*
 * Runs the shared FTP job set over TLS against a local server in two modes: explicit TLS with no
 * strategy set, and implicit SSL with the strategy set on the connection. The helper builds a
 * passive-mode connection with the shared test user and password.
 */
package se.obmevo.core.ftp.jscape;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.core.ftp.FTPSConnectionStrategy;
import se.obmevo.core.ftp.FtpTestServers;
import se.obmevo.core.ftp.FtpTestServers.Running;
import se.obmevo.core.ftp.FtpTestServers.Ssl;

class FTPSConnectionTest {
	@TempDir
	File mdir;

	/**
	 * Only the port varies per test; no strategy is set here, so the first test exercises the
	 * default.
	 */
	private FTPSConnection connection(int iPort) {
		FTPSConnection conn = new FTPSConnection();
		conn.setHost("127.0.0.1").setPort(iPort).setUser(FtpTestServers.USER).setPassword(FtpTestServers.PASSWORD).setPassive(true);
		return conn;
	}

	/** No strategy is set: the default one (explicit AUTH TLS) is used. */
	@Test
	void doesTheFtpJobsOverExplicitTlsWithTheDefaultStrategy() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		try (Running server = FtpTestServers.ftp(root, Ssl.EXPLICIT, null)) {
			FtpTestServers.exercise(connection(server.port), root, new File(mdir, "local"));
		}
	}

	@Test
	void doesTheFtpJobsOverImplicitSsl() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		try (Running server = FtpTestServers.ftp(root, Ssl.IMPLICIT, null)) {
			FTPSConnection conn = connection(server.port);
			// The strategy matches the server's Ssl.IMPLICIT mode and is set before exercise
			// connects.
			conn.setConnectionStrategy(FTPSConnectionStrategy.IMPLICIT_SSL);
			FtpTestServers.exercise(conn, root, new File(mdir, "local"));
		}
	}
}
