/*
 * Tests LFtpFile against a local SFTP server and against its stored forms. The first test builds
 * an SFTPConnection, turns it into JSON and gives that JSON to each LFtpFile, so every file
 * carries its connection details rather than a live connection. Results are checked on the
 * server's root folder on disk. The second test never connects: it compares the copies made by
 * JSON, Java serialization and XML with the original, by equals, object ID and each stored field.
 */
package se.obmevo.core.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.obmevo.core.ftp.FtpTestServers.Running;
import se.obmevo.core.ftp.jscape.FTPConnection;
import se.obmevo.core.ftp.jsch.SFTPConnection;

class LFtpFileTest {
	/**
	 * JUnit gives each test a fresh temporary folder, which holds the server root, the key file
	 * and any local copies.
	 */
	@TempDir
	File mdir;

	/** The file rebuilds its connection from JSON, which logs in with the private key alone. */
	@Test
	void worksOnRemoteFilesThroughItsConnection() throws Exception {
		File root = FtpTestServers.fixture(mdir);
		KeyPair key = FtpTestServers.keyPair();
		try (Running server = FtpTestServers.sftp(root, key)) {
			SFTPConnection conn = new SFTPConnection();
			conn.setHost("127.0.0.1").setPort(server.port).setUser(FtpTestServers.USER);
			// No password is set, so the login rests on the key written to this file.
			conn.setPrivateKeyPath(FtpTestServers.writeKey(key, new File(mdir, "id_rsa")).getPath());
			JSONObject json = conn.toJSON();

			LFtpFile file = new LFtpFile("data/a.txt", json);
			assertTrue(file.fileExists());
			assertFalse(new LFtpFile("data/none.txt", json).fileExists());
			// Five bytes, the length of the "hello" content read further down.
			assertEquals(5, file.getLength());
			// The third argument lets the time differ from the fixture's by up to 2000 ms.
			assertEquals(FtpTestServers.TIME, file.lastModified(), 2000d);
			LFtpFile folder = new LFtpFile("data", json);
			assertTrue(folder.isDirectory());
			// The names are compared as sets, so the order of the listing does not matter.
			assertEquals(Set.of("a.txt", "sub"), Set.of(folder.listFileNames()));
			assertEquals(2, folder.listFiles().length);

			// mkdirs must create both missing levels, which the next line checks on disk.
			assertTrue(new LFtpFile("made/deep", json).mkdirs());
			assertTrue(new File(root, "made/deep").isDirectory());
			// writeFile returns the number of bytes written, 4 for "abcd".
			assertEquals(4, new LFtpFile("made/w.txt", json).writeFile(new ByteArrayInputStream("abcd".getBytes(StandardCharsets.UTF_8))));
			assertEquals("abcd", FtpTestServers.read(new File(root, "made/w.txt")));
			// The file on disk is read only after try-with-resources has closed the stream, so all
			// written bytes are in place.
			try (OutputStream output = new LFtpFile("made/o.txt", json).outputStream(false)) {
				output.write("out".getBytes(StandardCharsets.UTF_8));
			}
			assertEquals("out", FtpTestServers.read(new File(root, "made/o.txt")));
			try (InputStream input = file.inputStream()) {
				assertEquals("hello", new String(input.readAllBytes(), StandardCharsets.UTF_8));
			}
			// ensureLocalFile brings the remote content into a local file, which the next line
			// reads back.
			file.ensureLocalFile();
			assertEquals("hello", FtpTestServers.read(file.getLocalFile()));
			assertTrue(new LFtpFile("made/w.txt", json).deleteFile());
			assertFalse(new File(root, "made/w.txt").exists());
			file.close();
		}
	}

	/** Nothing listens on the port: every value must come from the stored form. */
	@Test
	void jsonSerializationAndXmlRoundTripsKeepTheFile() throws Exception {
		// Port 1 has nothing listening, so any value read from the server would fail; each value
		// checked must come from what the file stored.
		JSONObject jsonConnection = new FTPConnection().setHost("127.0.0.1").setPort(1).setUser("u").setPassword("p").toJSON();
		LFtpFile file = new LFtpFile("dir/f.txt", jsonConnection).setLength(7).setDirectory(false).setPathFromRoot("f.txt");
		file.setLastModifiedTime(FtpTestServers.TIME);

		LFtpFile fileJson = new LFtpFile();
		// The JSON goes through its text form and back, so only what survives toString is checked.
		fileJson.fromJSON(new JSONObject(file.toJSON().toString()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
			output.writeObject(file);
		}
		LFtpFile fileSerialized = (LFtpFile)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		LFtpFile fileXml = new LFtpFile();
		fileXml.fromXML(file.toXML());

		// Each copy must equal the original and keep its object ID, length, time, directory flag
		// and path from root.
		for (LFtpFile copy : List.of(fileJson, fileSerialized, fileXml)) {
			assertEquals(file, copy);
			assertEquals(file.getObjectID(), copy.getObjectID());
			assertEquals(7, copy.getLength());
			assertEquals(FtpTestServers.TIME, copy.lastModified());
			assertFalse(copy.isDirectory());
			assertEquals("f.txt", copy.getPathFromRoot());
		}
	}
}
