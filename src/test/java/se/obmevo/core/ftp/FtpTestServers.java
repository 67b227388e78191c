package se.obmevo.core.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpUploadEvent;

/**
 * In-process FTP, FTPS and SFTP servers on 127.0.0.1 for the ftp tests, and the round of
 * operations every connection type must pass.
 */
public final class FtpTestServers {
	public static final String USER = "tester";
	public static final String PASSWORD = "s3cret";
	/** Modification time of data/a.txt: 2020-01-02 03:04:05 UTC. */
	public static final long TIME = 1577934245000L;

	public enum Ssl { NONE, EXPLICIT, IMPLICIT }

	/** A running server; closing stops it. */
	public static final class Running implements AutoCloseable {
		public final int port;
		private final AutoCloseable mstop;

		Running(int iPort, AutoCloseable stop) {
			port = iPort;
			mstop = stop;
		}

		@Override
		public void close() throws Exception {
			mstop.close();
		}
	}

	private static File mfileKeystore;

	private FtpTestServers() {
	}

	/**
	 * @param strListing Rows every LIST answers with, or <code>null</code> for the server's own.
	 */
	public static Running ftp(File root, Ssl ssl, String strListing) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		if (ssl != Ssl.NONE) {
			SslConfigurationFactory sslFactory = new SslConfigurationFactory();
			sslFactory.setKeystoreFile(keystore());
			sslFactory.setKeystorePassword(PASSWORD);
			listener.setSslConfiguration(sslFactory.createSslConfiguration());
			listener.setImplicitSsl(ssl == Ssl.IMPLICIT);
		}
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		if (strListing != null) {
			factory.setFtplets(new java.util.HashMap<>(Map.of("listing", new DefaultFtplet() {
				@Override
				public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws org.apache.ftpserver.ftplet.FtpException, IOException {
					if (!"LIST".equals(request.getCommand())) {
						return FtpletResult.DEFAULT;
					}
					session.write(new DefaultFtpReply(150, "Listing"));
					try {
						session.getDataConnection().openConnection().transferToClient(session, strListing);
					}
					catch (Exception e) {
						throw new IOException(e);
					}
					finally {
						session.getDataConnection().closeDataConnection();
					}
					session.write(new DefaultFtpReply(226, "Done"));
					return FtpletResult.SKIP;
				}
			})));
		}
		FtpServer server = factory.createServer();
		server.start();
		return new Running(factory.getListener("default").getPort(), server::stop);
	}

	private static synchronized File keystore() throws Exception {
		if (mfileKeystore == null) {
			File file = File.createTempFile("ftps", ".p12");
			file.delete();
			file.deleteOnExit();
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "ftps", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
					"-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
					.redirectErrorStream(true).start();
			process.getInputStream().readAllBytes();
			assertTrue(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0, "keytool failed");
			mfileKeystore = file;
		}
		return mfileKeystore;
	}

	/** @param key Key pair whose private half is written to the file, for public-key login. */
	public static Running sftp(File root, KeyPair key) throws Exception {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((strUser, strPassword, session) -> USER.equals(strUser) && PASSWORD.equals(strPassword));
		sshd.setPublickeyAuthenticator((strUser, keyPublic, session) -> USER.equals(strUser) && key != null
				&& KeyUtils.compareKeys(keyPublic, key.getPublic()));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
		return new Running(sshd.getPort(), () -> sshd.stop(true));
	}

	/** @return A new RSA key pair. */
	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** Writes the private key as an unencrypted PKCS#8 PEM file. */
	public static File writeKey(KeyPair key, File file) throws IOException {
		return write(file, "-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(key.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n");
	}

	/** Builds the server tree: data/a.txt ("hello") and data/sub/b.txt ("world"). */
	public static File fixture(File dir) throws IOException {
		File root = new File(dir, "server");
		write(new File(root, "data/a.txt"), "hello").setLastModified(TIME);
		write(new File(root, "data/sub/b.txt"), "world");
		return root;
	}

	public static File write(File file, String str) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), str);
		return file;
	}

	public static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}

	/** @return A list that gets "connected" and "lost" as the connection's listeners hear them. */
	public static List<String> recordConnectionEvents(AFTPConnection conn) {
		List<String> lstEvent = new CopyOnWriteArrayList<>();
		conn.addFTPConnectionListener(new FTPConnectionListener() {
			@Override
			public void ftpConnectionEstablished(AFTPConnection c) {
				lstEvent.add("connected");
			}

			@Override
			public void ftpConnectionLost(AFTPConnection c) {
				lstEvent.add("lost");
			}
		});
		return lstEvent;
	}

	/**
	 * The jobs every connection type must do, against the {@link #fixture} tree: connect (heard by
	 * the listeners), list, size and timestamp, hasFile, download of a file and of a folder, folder
	 * creation, uploads into folders, chunked writeFile, folder deletion, output and input streams
	 * and disconnect, all on one connection.
	 */
	public static void exercise(AFTPConnection conn, File root, File local) throws Exception {
		List<String> lstEvent = recordConnectionEvents(conn);
		conn.addDownloadListener(new DownloadListener() {
			@Override
			public void downloadStarted(AFTPConnection c, String strPath) {
				lstEvent.add("started " + strPath);
			}

			@Override
			public void downloadProgress(AFTPConnection c, FtpProgressEvent evt) {
			}

			@Override
			public void downloadFinished(AFTPConnection c, FtpDownloadEvent evt) {
				lstEvent.add("downloaded " + evt.getFilename());
			}
		});
		conn.addUploadListener(new UploadListener() {
			@Override
			public void uploaded(FtpUploadEvent evt) {
				lstEvent.add("uploaded " + evt.getFilename());
			}

			@Override
			public void uploadProgress(FtpProgressEvent evt) {
			}
		});
		conn.connect();
		assertTrue(conn.isConnected());
		assertTrue(lstEvent.contains("connected"), lstEvent.toString());

		Map<String, Boolean> map = new TreeMap<>();
		List<LFtpFile> lst = conn.list("data");
		lst.forEach(file -> map.put(file.getFileName(), file.isDirectory()));
		assertEquals(2, lst.size(), map.toString());
		assertEquals(Map.of("a.txt", false, "sub", true), map);
		LFtpFile fileA = lst.stream().filter(file -> file.getFileName().equals("a.txt")).findFirst().get();
		assertEquals(5, fileA.getLength());
		assertEquals(TIME, fileA.lastModified(), 2000d);
		assertEquals(5, conn.getFileSize("data/a.txt"));
		assertEquals(TIME, conn.getTimestamp("data/a.txt"), 2000d);
		assertTrue(conn.hasFile("data/a.txt"));
		assertFalse(conn.hasFile("data/none.txt"));

		File file = conn.downloadFile("data/a.txt", new File(local, "get"));
		assertEquals("hello", read(file));
		assertTrue(lstEvent.contains("started data/a.txt"), lstEvent.toString());
		assertTrue(lstEvent.contains("downloaded a.txt"), lstEvent.toString());
		File folder = conn.downloadFile("data/sub", new File(local, "get"));
		assertEquals("world", read(new File(folder, "b.txt")));

		assertTrue(conn.createFolder("up/inner"));
		assertTrue(new File(root, "up/inner").isDirectory());
		assertTrue(conn.createFolder("up"));
		File file1 = write(new File(local, "one.txt"), "1");
		File file2 = write(new File(local, "two.txt"), "22");
		assertEquals(List.of(true, true), conn.uploadFiles(List.of(file1, file2), List.of("up", "up/inner"), List.of("one.txt", "two.txt")));
		assertEquals("1", read(new File(root, "up/one.txt")));
		assertEquals("22", read(new File(root, "up/inner/two.txt")));
		assertTrue(lstEvent.contains("uploaded one.txt"), lstEvent.toString());

		conn.writeFile(new ByteArrayInputStream("0123456789".getBytes(StandardCharsets.UTF_8)), "w/chunk.txt", 3);
		assertEquals("0123456789", read(new File(root, "w/chunk.txt")));
		InputStream inputFailing = new InputStream() {
			private int miRead;

			@Override
			public int read() throws IOException {
				if (miRead++ > 4) throw new IOException("read failed");
				return 'x';
			}
		};
		assertThrows(IOException.class, () -> conn.writeFile(inputFailing, "w/failed.txt", 3));

		conn.deleteFile("data/sub");
		assertFalse(new File(root, "data/sub").exists());
		assertTrue(new File(root, "data/a.txt").exists());

		try (OutputStream output = conn.outputStream("io.txt")) {
			output.write("xyz".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("xyz", read(new File(root, "io.txt")));
		try (InputStream input = conn.inputStream("io.txt")) {
			assertEquals("xyz", new String(input.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertTrue(conn.hasFile("io.txt"));

		conn.disconnect();
		assertFalse(conn.isConnected());
	}
}
