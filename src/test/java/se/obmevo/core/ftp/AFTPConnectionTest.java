package se.obmevo.core.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.security.KeyPair;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.core.LUtil;
import se.obmevo.core.ftp.FtpTestServers.Running;
import se.obmevo.core.ftp.jscape.SFTPConnection;

class AFTPConnectionTest {
	@TempDir
	File mdir;

	/**
	 * The copies log in with the private key alone (their password is not the server's), so the
	 * key path must survive the round trips.
	 */
	@Test
	void jsonAndXmlRoundTripsKeepTheSettingsTheConnectionUses() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		KeyPair key = FtpTestServers.keyPair();
		try (Running server = FtpTestServers.sftp(root, key)) {
			SFTPConnection conn = new SFTPConnection();
			conn.setHost("127.0.0.1").setPort(server.port).setUser(FtpTestServers.USER).setPassword("pa55-Word");
			conn.setTransferType(FTPTransferType.BINARY);
			conn.setConnectionTimeout(12345);
			conn.setPrivateKeyPath(FtpTestServers.writeKey(key, new File(mdir, "id_rsa")).getPath());
			String strJson = conn.toJSON().toString();
			String strXml = LUtil.formatXML(conn.toXML().getOwnerDocument());
			assertFalse(strJson.contains("pa55-Word"));
			assertFalse(strXml.contains("pa55-Word"));

			for (AFTPConnection copy : List.of(AFTPConnection.parseJSON(new JSONObject(strJson)),
					AFTPConnection.parse(LUtil.getXMLDocument(strXml).getDocumentElement()))) {
				assertEquals(conn, copy);
				assertEquals(FTPTransferType.BINARY, copy.getTransferType());
				assertEquals(12345, copy.getConnectionTimeout());
				assertEquals(5, copy.getFileSize("data/a.txt"));
				copy.disconnect();
			}
		}
	}
}
