/*
 * Stands in for com.jscape.inet.ftp.Ftp of the commercial JSCAPE Secure iNet Factory library,
 * which no registry serves. Only the members se.obmevo.core.ftp calls; the work is handed on to
 * Apache Commons Net's FTPClient.
 */
package com.jscape.inet.ftp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.SocketException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.FTPFileEntryParserImpl;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.FTPFileEntryParserFactory;
import org.apache.commons.net.io.CopyStreamAdapter;

/**
 * An FTP client. Listings are read as raw LIST rows and parsed by the {@link FtpFileParser} set
 * with {@link #setFtpFileParser} ({@link UnixParser} by default). Transfers are binary unless
 * {@link #setAscii()} is called; auto mode also transfers binary.
 */
public class Ftp {
	/** Commons Net parser that keeps each LIST row as it came. */
	private static final FTPFileEntryParser RAW = new FTPFileEntryParserImpl() {
		@Override
		public FTPFile parseFTPEntry(String str) {
			FTPFile file = new FTPFile();
			file.setRawListing(str);
			return file;
		}
	};

	private final String mstrHost;
	private final String mstrUser;
	private final String mstrPassword;
	private int miPort;
	private int miTimeout = 30000;
	private boolean mfPassive;
	private String mstrEncoding = "UTF-8";
	private int miFileType = FTP.BINARY_FILE_TYPE;
	private int miBlockSize;
	private File mfileLocalDir = new File(".");
	private FtpFileParser mparser = new UnixParser();
	private final EventListenerList mlistenerList = new EventListenerList();
	protected FTPClient mclient;

	public Ftp(String strHost, String strUser, String strPassword) {
		mstrHost = strHost;
		mstrUser = strUser;
		mstrPassword = strPassword;
	}

	public void addFtpListener(FtpListener listener) {
		mlistenerList.add(FtpListener.class, listener);
	}

	/** @return A new, unconnected client; Ftps gives an FTPSClient. */
	protected FTPClient createClient() {
		return new FTPClient();
	}

	/** @return The port used when none is set. */
	protected int getDefaultPort() {
		return FTP.DEFAULT_PORT;
	}

	/** Runs after login; Ftps protects the data channel here. */
	protected void secure(FTPClient client) throws IOException {
	}

	public void connect() throws FtpException {
		FTPClient client = createClient();
		client.setControlEncoding(mstrEncoding);
		client.setConnectTimeout(miTimeout);
		client.setDefaultTimeout(miTimeout);
		client.setDataTimeout(Duration.ofMillis(miTimeout));
		client.configure(new FTPClientConfig());
		client.setParserFactory(new FTPFileEntryParserFactory() {
			@Override
			public FTPFileEntryParser createFileEntryParser(String strKey) {
				return RAW;
			}

			@Override
			public FTPFileEntryParser createFileEntryParser(FTPClientConfig config) {
				return RAW;
			}
		});
		client.addProtocolCommandListener(new ProtocolCommandListener() {
			@Override
			public void protocolCommandSent(ProtocolCommandEvent evt) {
				String str = evt.getMessage().trim();
				for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
					l.commandSent(new FtpCommandEvent(Ftp.this, str));
				}
			}

			@Override
			public void protocolReplyReceived(ProtocolCommandEvent evt) {
				String str = evt.getMessage().trim();
				for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
					l.responseReceived(new FtpResponseEvent(Ftp.this, str));
				}
			}
		});
		try {
			client.connect(mstrHost, miPort > 0 ? miPort : getDefaultPort());
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				throw new FtpException(client.getReplyString());
			}
			if (!client.login(mstrUser, mstrPassword)) {
				throw new FtpException("Login failed: " + client.getReplyString());
			}
			secure(client);
			if (mfPassive) {
				client.enterLocalPassiveMode();
			}
			client.setFileType(miFileType);
			if (miBlockSize > 0) {
				client.setBufferSize(miBlockSize);
			}
		}
		catch (IOException e) {
			try {
				client.disconnect();
			}
			catch (IOException eIgnore) {
			}
			throw (e instanceof FtpException ? (FtpException)e : new FtpException(e.getMessage(), e));
		}
		mclient = client;
		for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
			l.connected(new FtpConnectedEvent(this));
		}
	}

	public boolean isConnected() {
		return mclient != null && mclient.isConnected();
	}

	public void disconnect() {
		if (mclient == null) {
			return;
		}
		try {
			if (mclient.isConnected()) {
				mclient.logout();
			}
		}
		catch (IOException e) {
		}
		finally {
			try {
				mclient.disconnect();
			}
			catch (IOException e) {
			}
			mclient = null;
		}
		for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
			l.disconnected(new FtpDisconnectedEvent(this));
		}
	}

	/**
	 * Turns an I/O failure into an FtpException and reports a closed control connection to the
	 * listeners as lost.
	 */
	private FtpException error(IOException e) {
		if (mclient != null && (e instanceof FTPConnectionClosedException || e instanceof SocketException || !mclient.isConnected())) {
			try {
				mclient.disconnect();
			}
			catch (IOException eIgnore) {
			}
			mclient = null;
			for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
				l.connectionLost(new FtpConnectionLostEvent(this));
			}
		}
		return (e instanceof FtpException ? (FtpException)e : new FtpException(e.getMessage(), e));
	}

	/** @return The connected client. */
	private FTPClient client() throws FtpException {
		if (mclient == null) {
			throw new FtpException("Not connected");
		}
		return mclient;
	}

	/** Throws with the last reply unless the command succeeded. */
	private void check(boolean fOk, String strWhat) throws FtpException {
		if (!fOk) {
			throw new FtpException(strWhat + ": " + mclient.getReplyString().trim());
		}
	}

	public void setTimeout(int iTimeout) {
		miTimeout = iTimeout;
	}

	public void setPassive(boolean fPassive) {
		mfPassive = fPassive;
	}

	public void setPort(int iPort) {
		miPort = iPort;
	}

	public void setWireEncoding(String strEncoding) {
		mstrEncoding = strEncoding;
	}

	/** Auto mode picks the type per file; here every transfer in auto mode is binary. */
	public void setAuto(boolean fAuto) throws FtpException {
		if (fAuto) {
			if (isConnected()) {
				setFileType(FTP.BINARY_FILE_TYPE);
			}
			else {
				miFileType = FTP.BINARY_FILE_TYPE;
			}
		}
	}

	public void setAscii() throws FtpException {
		setFileType(FTP.ASCII_FILE_TYPE);
	}

	public void setBinary() throws FtpException {
		setFileType(FTP.BINARY_FILE_TYPE);
	}

	private void setFileType(int iType) throws FtpException {
		miFileType = iType;
		try {
			check(client().setFileType(iType), "TYPE");
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	public void setBlockTransferSize(int iSize) {
		miBlockSize = iSize;
		if (mclient != null) {
			mclient.setBufferSize(iSize);
		}
	}

	public void setFtpFileParser(FtpFileParser parser) {
		mparser = parser;
	}

	public void setLocalDir(File fileDir) {
		mfileLocalDir = fileDir;
	}

	public String getDir() throws FtpException {
		try {
			String str = client().printWorkingDirectory();
			check(str != null, "PWD");
			return str;
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	public void setDir(String strDir) throws FtpException {
		try {
			check(client().changeWorkingDirectory(strDir), "CWD " + strDir);
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	/** Creates the folder and any missing parents, relative to the current folder unless absolute. */
	public void makeDirRecursive(String strPath) throws FtpException {
		String strDir = strPath.startsWith("/") ? "/" : "";
		try {
			for (String str : strPath.split("/")) {
				if (!str.isEmpty()) {
					strDir += (strDir.isEmpty() || strDir.endsWith("/") ? "" : "/") + str;
					// fails harmlessly for a folder that is already there
					client().makeDirectory(strDir);
				}
			}
			if (!strDir.isEmpty()) {
				String strCurrent = getDir();
				check(mclient.changeWorkingDirectory(strDir), "MKD " + strPath);
				mclient.changeWorkingDirectory(strCurrent);
			}
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	public void deleteDir(String strDir) throws FtpException {
		try {
			check(client().removeDirectory(strDir), "RMD " + strDir);
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	public void deleteFile(String strFile) throws FtpException {
		try {
			check(client().deleteFile(strFile), "DELE " + strFile);
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	public long getFilesize(String strPath) throws FtpException {
		try {
			String str = client().getSize(strPath);
			check(str != null, "SIZE " + strPath);
			return Long.parseLong(str.trim());
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	public Date getFileTimestamp(String strPath) throws FtpException {
		try {
			Instant instant = client().mdtmInstant(strPath);
			check(instant != null, "MDTM " + strPath);
			return Date.from(instant);
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	/** @return The MD5 checksum the server computes (MD5 command). */
	public String getRemoteFileChecksum(String strPath) throws FtpException {
		try {
			check(FTPReply.isPositiveCompletion(client().sendCommand("MD5", strPath)), "MD5 " + strPath);
			String str = mclient.getReplyString().trim();
			return str.substring(str.lastIndexOf(' ') + 1);
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	/** @return The raw LIST rows of a folder, or of the current folder for <code>null</code>. */
	private List<String> listRows(String strPath) throws FtpException {
		List<String> lst = new ArrayList<>();
		try {
			for (FTPFile file : (strPath == null ? client().listFiles() : client().listFiles(strPath))) {
				lst.add(file.getRawListing());
			}
		}
		catch (IOException e) {
			throw error(e);
		}
		for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
			l.listing(new FtpListingEvent(this, lst));
		}
		return lst;
	}

	/** @return The current folder's LIST rows, one per line. */
	public String getDirListingAsString() throws FtpException {
		return String.join("\r\n", listRows(null));
	}

	/** @return The current folder's entries as read by the file parser. */
	@SuppressWarnings("unchecked")
	public Enumeration<FtpFile> getDirListing() throws FtpException {
		return parse(listRows(null));
	}

	@SuppressWarnings("rawtypes")
	private Enumeration parse(List<String> lstRow) throws FtpException {
		try {
			return mparser.parse(new BufferedReader(new StringReader(String.join("\n", lstRow))));
		}
		catch (IOException e) {
			throw new FtpException(e.getMessage(), e);
		}
	}

	/** @return The entries of a folder from a machine listing (MLSD). */
	public Enumeration<FtpFile> getMachineDirListing(String strDir) throws FtpException {
		List<FtpFile> lst = new ArrayList<>();
		try {
			for (FTPFile file : client().mlistDir(strDir)) {
				lst.add(new FtpFile(file.getName(), file.getSize(), file.isDirectory()));
			}
		}
		catch (IOException e) {
			throw error(e);
		}
		return java.util.Collections.enumeration(lst);
	}

	/**
	 * @return A stream of the remote file from the offset; closing it ends the transfer.
	 */
	public InputStream getInputStream(String strPath, long lOffset) throws FtpException {
		try {
			FTPClient clientStream = client();
			clientStream.setRestartOffset(lOffset);
			InputStream input = clientStream.retrieveFileStream(strPath);
			check(input != null, "RETR " + strPath);
			return new FilterInputStream(input) {
				private boolean mfClosed;

				@Override
				public void close() throws IOException {
					if (!mfClosed) {
						mfClosed = true;
						super.close();
						if (!clientStream.completePendingCommand()) {
							throw new FtpException("RETR " + strPath + ": " + clientStream.getReplyString().trim());
						}
					}
				}
			};
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	/**
	 * @return A stream into the remote file, appended to or written from the offset; closing it
	 *         ends the transfer.
	 */
	public OutputStream getOutputStream(String strPath, long lOffset, boolean fAppend) throws FtpException {
		try {
			OutputStream output;
			FTPClient clientStream = client();
			if (fAppend) {
				output = clientStream.appendFileStream(strPath);
			}
			else {
				clientStream.setRestartOffset(lOffset);
				output = clientStream.storeFileStream(strPath);
			}
			check(output != null, "STOR " + strPath);
			return new FilterOutputStream(output) {
				private boolean mfClosed;

				@Override
				public void write(byte[] rgb, int iOff, int iLen) throws IOException {
					out.write(rgb, iOff, iLen);
				}

				@Override
				public void close() throws IOException {
					if (!mfClosed) {
						mfClosed = true;
						super.close();
						if (!clientStream.completePendingCommand()) {
							throw new FtpException("STOR " + strPath + ": " + clientStream.getReplyString().trim());
						}
					}
				}
			};
		}
		catch (IOException e) {
			throw error(e);
		}
	}

	/** Stores a stream, firing progress events (mode 0). */
	private void store(InputStream input, String strPath, boolean fAppend, long lTotal) throws FtpException {
		String strName = strPath.substring(strPath.lastIndexOf('/') + 1);
		try {
			client().setCopyStreamListener(progress(strName, FtpProgressEvent.UPLOAD, lTotal));
			check(fAppend ? mclient.appendFile(strPath, input) : mclient.storeFile(strPath, input), "STOR " + strPath);
		}
		catch (IOException e) {
			throw error(e);
		}
		finally {
			if (mclient != null) {
				mclient.setCopyStreamListener(null);
			}
		}
	}

	private CopyStreamAdapter progress(String strName, int iMode, long lTotal) {
		return new CopyStreamAdapter() {
			@Override
			public void bytesTransferred(long lDone, int iBytes, long lSize) {
				for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
					l.progress(new FtpProgressEvent(Ftp.this, strName, "", iMode, lDone, lTotal));
				}
			}
		};
	}

	private void fireUpload(String strPath, File fileLocal, long lSize, long lStart) {
		for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
			l.upload(new FtpUploadEvent(this, strPath.substring(strPath.lastIndexOf('/') + 1), strPath,
					fileLocal == null ? "" : fileLocal.getPath(), lSize, System.currentTimeMillis() - lStart));
		}
	}

	/** Uploads a local file under the given name (or path) in the current folder. */
	public void upload(File fileLocal, String strName) throws FtpException {
		long lStart = System.currentTimeMillis();
		try (InputStream input = new FileInputStream(fileLocal)) {
			store(input, strName, false, fileLocal.length());
		}
		catch (FtpException e) {
			throw e;
		}
		catch (IOException e) {
			throw new FtpException(e.getMessage(), e);
		}
		fireUpload(strName, fileLocal, fileLocal.length(), lStart);
	}

	public void upload(byte[] rgb, String strPath, boolean fAppend) throws FtpException {
		long lStart = System.currentTimeMillis();
		store(new ByteArrayInputStream(rgb), strPath, fAppend, rgb.length);
		fireUpload(strPath, null, rgb.length, lStart);
	}

	public void upload(InputStream input, String strPath, boolean fAppend) throws FtpException {
		long lStart = System.currentTimeMillis();
		store(input, strPath, fAppend, -1);
		fireUpload(strPath, null, -1, lStart);
	}

	/** Uploads a local folder and its content into the current folder, under its own name. */
	public void uploadDir(File fileDir) throws FtpException {
		uploadDir(fileDir, fileDir.getName());
	}

	private void uploadDir(File fileDir, String strRemote) throws FtpException {
		makeDirRecursive(strRemote);
		File[] rgfile = fileDir.listFiles();
		for (int i = 0, iM = (rgfile == null ? 0 : rgfile.length); i < iM; i++) {
			if (rgfile[i].isDirectory()) {
				uploadDir(rgfile[i], strRemote + "/" + rgfile[i].getName());
			}
			else {
				upload(rgfile[i], strRemote + "/" + rgfile[i].getName());
			}
		}
	}

	/** Downloads a remote folder of the current folder, with its content, into the local folder. */
	public void downloadDir(String strDir) throws FtpException {
		downloadDir(strDir, new File(mfileLocalDir, strDir.substring(strDir.lastIndexOf('/') + 1)));
	}

	@SuppressWarnings("unchecked")
	private void downloadDir(String strRemote, File fileLocal) throws FtpException {
		fileLocal.mkdirs();
		Enumeration<FtpFile> enm = parse(listRows(strRemote));
		while (enm.hasMoreElements()) {
			FtpFile file = enm.nextElement();
			String strPath = strRemote + "/" + file.getFilename();
			if (".".equals(file.getFilename()) || "..".equals(file.getFilename())) {
				continue;
			}
			if (file.isDirectory()) {
				downloadDir(strPath, new File(fileLocal, file.getFilename()));
			}
			else {
				download(strPath, new File(fileLocal, file.getFilename()), file.getFilesize());
			}
		}
	}

	private void download(String strPath, File fileLocal, long lSize) throws FtpException {
		long lStart = System.currentTimeMillis();
		try (OutputStream output = new FileOutputStream(fileLocal)) {
			client().setCopyStreamListener(progress(fileLocal.getName(), FtpProgressEvent.DOWNLOAD, lSize));
			check(mclient.retrieveFile(strPath, output), "RETR " + strPath);
		}
		catch (FtpException e) {
			throw e;
		}
		catch (IOException e) {
			throw error(e);
		}
		finally {
			if (mclient != null) {
				mclient.setCopyStreamListener(null);
			}
		}
		for (FtpListener l : mlistenerList.getListeners(FtpListener.class)) {
			l.download(new FtpDownloadEvent(this, fileLocal.getName(), strPath, fileLocal.getPath(), fileLocal.length(),
					System.currentTimeMillis() - lStart));
		}
	}
}
