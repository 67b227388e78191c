/*
 * Gives the shared FTP connection operations over FTPS, using a lazily created JSCAPE Ftps client
 * that is configured from the inherited connection settings and the chosen TLS/SSL strategy. Every
 * remote operation first calls connect(), which ends in connectImpl, and then works on the single
 * client held in mftp. Operations that change the remote working folder record it first and set it
 * back afterwards, so callers see a stable current folder. The class also registers itself as the
 * client's listener, turning connect, loss, download, upload and progress events into the base
 * class's fire callbacks and sending command and reply traffic to the debug log. The strategy is
 * saved to and read from JSON and XML next to the base settings.
 */
package se.obmevo.core.ftp.jscape;

import com.jscape.inet.ftp.FtpChangeDirEvent;
import com.jscape.inet.ftp.FtpCommandEvent;
import com.jscape.inet.ftp.FtpConnectedEvent;
import com.jscape.inet.ftp.FtpConnectionLostEvent;
import com.jscape.inet.ftp.FtpCreateDirEvent;
import com.jscape.inet.ftp.FtpDeleteDirEvent;
import com.jscape.inet.ftp.FtpDeleteFileEvent;
import com.jscape.inet.ftp.FtpDisconnectedEvent;
import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpListener;
import com.jscape.inet.ftp.FtpListingEvent;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpRenameFileEvent;
import com.jscape.inet.ftp.FtpResponseEvent;
import com.jscape.inet.ftp.FtpTimeoutException;
import com.jscape.inet.ftp.FtpUploadEvent;
import com.jscape.inet.ftps.Ftps;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONObject;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.core.ftp.AFTPConnection;
import se.obmevo.core.ftp.FTPDownloadThread;
import se.obmevo.core.ftp.FTPSConnectionStrategy;
import se.obmevo.core.ftp.FTPTimeoutThread;
import se.obmevo.core.ftp.FTPTransferType;
import se.obmevo.core.ftp.FormaFtpFileParser;
import se.obmevo.core.ftp.LFtpFile;

public class FTPSConnection extends AFTPConnection implements FtpListener {
	/**
	 * Created on the first connectImpl call and reused after that; it is null until then.
	 */
	private Ftps mftp;
	/**
	 * Explicit TLS is used unless a strategy is set or loaded from JSON or XML.
	 */
	private FTPSConnectionStrategy mConnectionStrategy = FTPSConnectionStrategy.AUTH_TLS;
	/**
	 * Thirty seconds, that is 30000 ms, given to the timeout thread that watches each single-file
	 * download.
	 */
	private static final long DOWNLOAD_TIMEOUT = 1000L * 30L;

	public FTPSConnection() {
		super();
	}

	/**
	 * Creates an instance with the given logger and debug stream
	 *
	 * @param log
	 *            The logger to use
	 * @param streamDebug
	 *            The debug output stream to show debug messages
	 */
	public FTPSConnection(Logger log, PrintStream streamDebug) {
		super(log, streamDebug);
	}

	/**
	 * No action; this and the other empty event handlers exist only to satisfy FtpListener.
	 */
	@Override
	public void changeDir(FtpChangeDirEvent arg0) {
	}

	@Override
	public void commandSent(FtpCommandEvent evt) {
		// Any command starting with "pass " in any letter case is masked so the password never
		// reaches the debug output.
		if (evt.getCommand().toLowerCase().startsWith("pass ")) {
			logDebug("\u21AA PASS **** HIDDEN ****");
		} else {
			logDebug("\u21AA " + evt.getCommand());
		}
	}

	@Override
	public void connectImpl() throws IOException {
		// 512 KiB, which is 524288 bytes, used for the transfer block and for both socket buffers.
		int iBlockSize = 1024 * 512;
		// Host, credentials, port, passive mode, timeout, encoding and strategy are read only when
		// the client is created, so later calls reuse those values.
		if (mftp == null) {
			mftp = new Ftps(getHost(), getUser(), getPassword());
			mftp.setPort(getPort());
			mftp.setPassive(isPassive());
			mftp.setTimeout(getConnectionTimeout());
			mftp.setWireEncoding(getEncoding());

			switch (getConnectionStrategy()) {
			case AUTH_SSL:
				mftp.setConnectionType(Ftps.AUTH_SSL);
				break;
			case AUTH_TLS:
				mftp.setConnectionType(Ftps.AUTH_TLS);
				break;
			case IMPLICIT_SSL:
				mftp.setConnectionType(Ftps.IMPLICIT_SSL);
				break;
			}
			mftp.addFtpListener(this);
		}
		try {
			// Auto mode is set before connecting; the explicit ASCII or binary type is set further
			// down, only right after a new connection is opened.
			switch (getTransferType()) {
			case ASCII:
				mftp.setAuto(false);
				break;
			case AUTO:
				mftp.setAuto(true);
				break;
			case BINARY:
				mftp.setAuto(false);
				break;
			}
			updateDebug();
			if (mftp != null && !mftp.isConnected()) {
				mftp.connect();
				log(Level.FINE, "--- Set transfer type " + getTransferType());
				switch (getTransferType()) {
				case ASCII:
					mftp.setAuto(false);
					mftp.setAscii();
					break;
				case AUTO:
					mftp.setAuto(true);
					break;
				case BINARY:
					mftp.setAuto(false);
					mftp.setBinary();
					break;
				}
			}

			// Buffer sizes are set again on each call, whether or not a connection was just
			// opened.
			mftp.setBlockTransferSize(iBlockSize);
			mftp.setReceiveBufferSize(iBlockSize);
			mftp.setSendBufferSize(iBlockSize);
		} catch (FtpException e) {
			// Library errors are wrapped so callers deal only with IOException.
			throw new IOException(e);

		}
	}

	@Override
	public void connected(FtpConnectedEvent evt) {
		fireConnectionEstablished();
	}

	@Override
	public void connectionLost(FtpConnectionLostEvent evt) {
		fireConnectionLost();
	}

	@Override
	public void createDir(FtpCreateDirEvent arg0) {
	}

	@Override
	public boolean createFolder(String path) throws IOException {
		// makeDirRecursive creates any missing parent folders too; success is reported as true,
		// and failure comes as an IOException.
		String strRealPath = fixPath(path);
		log(Level.FINE, "--- create folder " + strRealPath);
		connect();
		try {
			mftp.makeDirRecursive(strRealPath);
			return true;
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void deleteDir(FtpDeleteDirEvent arg0) {
	}

	@Override
	public void deleteFile(FtpDeleteFileEvent arg0) {
	}

	/**
	 * Folders are removed depth first: for "a/b" holding x and y, it deletes "a/b/x" and "a/b/y",
	 * moves to "a", then removes "b".
	 */
	@Override
	public void deleteFile(String strPath) throws IOException {
		String strRealPath = fixPath(strPath);
		LFtpFile file = null;
		List<LFtpFile> vfile = null;
		log(Level.FINE, "--- delete file " + strRealPath);
		try {
			file = getFile(strPath);
		} catch (IOException | ParseException e) {
			throw new IOException(e);
		}
		connect();
		try {
			// The current folder is kept so it can be restored after the parent-folder change
			// below.
			String strCurrentFolder = mftp.getDir();
			if (file.isDirectory()) {
				log(Level.FINE, "--- item is a a folder, will remove all content...");
				vfile = list(file.getFilePath());
				log(Level.FINE, "--- has " + vfile.size() + " possible items in folder");
				int iM = vfile.size();
				for (int i = 0; i < iM; i++) {
					// Each child path is built from the fixed parent path, and the recursive call
					// handles nested folders the same way.
					deleteFile(new String(strRealPath + "/" + vfile.get(i).getFileName()));
				}

				log(Level.FINE, "--- all folder content from " + file.getFilePath()
						+ " removed, finishing with deleting the folder");

				// An empty parent path means the item sits in the current folder, so no folder
				// change is needed.
				if (file.getParentFilePath().length() > 0) {
					log(Level.FINE, "sets FTP dir: " + file.getParentFilePath());
					mftp.setDir(file.getParentFilePath());
				}
				mftp.deleteDir(file.getFileName());
			} else if (!".".equals(file.getFileName()) && !"..".equals(file.getFileName())) {
				if (file.getParentFilePath().length() > 0) {
					log(Level.FINE, "sets FTP dir: " + file.getParentFilePath());
					mftp.setDir(file.getParentFilePath());
				}
				mftp.deleteFile(file.getFileName());
			}
			log(Level.FINE, "sets back FTP dir: " + strCurrentFolder);
			mftp.setDir(strCurrentFolder);
		} catch (FtpException | ParseException e) {
			throw new IOException(e);
		}
		vfile = null;
		strRealPath = null;
	}

	@Override
	public void deleteFiles(List<String> names) throws IOException {
		// A null list deletes nothing.
		int iM = names == null ? 0 : names.size();
		for (int i = 0; i < iM; i++) {
			deleteFile(names.get(i));
		}
	}

	@Override
	protected void disconnectImpl() {
		if (mftp != null) {
			mftp.disconnect();
		}
	}

	@Override
	public void disconnected(FtpDisconnectedEvent evt) {

	}

	@Override
	public void download(FtpDownloadEvent evt) {
		fireDownloadFinished(evt);
	}

	@Override
	public File downloadFile(String strPath, File fileDownload) throws IOException {
		String strRealPath = fixPath(strPath);
		LFtpFile file = null;
		File fileDownloaded = null;
		FTPDownloadThread thrDownload = null;
		FTPTimeoutThread thrTimeout = null;
		long lTime = System.currentTimeMillis();
		boolean fError = false;
		log(Level.FINE, "--- downloading <b>" + strRealPath + "</b> -> "
				+ (fileDownload == null ? "" : fileDownload.getPath()));
		try {
			file = getFile(strPath);
		} catch (IOException | ParseException e) {
			throw new IOException(e);
		}
		log(Level.FINE, "--- The path <b>" + file.getFilePath() + "</b> has parent path <b>" + file.getParentFilePath()
				+ "</b> and name <b>" + file.getFileName() + "</b>" + " with path from root <b>"
				+ file.getPathFromRoot() + "</b>");
		fireDownloadStarted(strRealPath);
		connect();
		try {
			String strCurrentFolder = mftp.getDir();
			if (file.getParentFilePath().length() > 0) {
				log(Level.FINE, "sets FTP dir: " + file.getParentFilePath());
				mftp.setDir(file.getParentFilePath());
			}
			// The local target mirrors the remote path under fileDownload: with "/tmp/out" and
			// "/a/b.txt" the file goes to "/tmp/out/a/b.txt". On Windows each "*" becomes "#".
			File fileDir = new File(fileDownload, LUtil.WIN ? file.getFilePath().replaceAll("\\*", "#") : file.getFilePath());
			// Only the parent folder is created, and it also becomes the client's local folder for
			// folder downloads.
			fileDir = fileDir.getParentFile();
			log(Level.FINE, "sets local dir: " + fileDir);
			fileDir.mkdirs();
			mftp.setLocalDir(fileDir);
			if (file.isDirectory()) {
				log(Level.FINE, "--- " + file.getFilePath() + " is a directory");
				mftp.downloadDir(file.getFileName());
				fileDownloaded = new File(fileDir, file.getFileName());
			} else {
				log(Level.FINE, "--- " + file.getFilePath() + " is a file");
				File fileTarget = new File(fileDir, file.getFileName());
				// The local file is opened for overwrite, and the remote stream starts at offset
				// 0.
				try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(fileTarget, false))) {
					try (InputStream input = mftp.getInputStream(file.getFileName(), 0)) {
						thrTimeout = new FTPTimeoutThread(DOWNLOAD_TIMEOUT);
						// The copy runs on its own thread so this thread can stop waiting once the
						// timeout thread flags a timeout.
						thrDownload = new FTPDownloadThread(thrTimeout, this, file, input, output);
						thrDownload.start();
						// An interrupt during the sleep does not stop the wait; only thread end or
						// timeout does.
						while (thrDownload.isAlive() && !thrTimeout.isTimeout()) {
							try {
								Thread.sleep(25L);
							} catch (InterruptedException ie) {
								// ignore
							}
						}
						if (thrTimeout.isTimeout()) {
							throw new FtpTimeoutException("");
						}
						if (thrDownload.getError() != null) {
							throw new IOException(thrDownload.getError());
						}
						fileDownloaded = fileTarget;
					}
				} catch (FtpException e) {
					// Only this library-error path marks the download as failed, which deletes the
					// partly written local file.
					fError = true;
					log(Level.SEVERE, "Could not download file " + file.getFileName(), e);
					throw new IOException(
							"Could not download file " + file.getFileName() + " (" + e.getMessage() + ")", e);
				} finally {
					if (fError) {
						LUtil.delete(fileTarget, (Logger)null);
					}
					lTime = System.currentTimeMillis() - lTime;
					// A finished event is always fired for single files, giving the elapsed ms and
					// a byte count of 0 on failure.
					fireDownloadFinished(new FtpDownloadEvent(this, file.getFileName(), file.getParentFilePath(),
							fileDownload == null ? "" : fileDownload.getPath(), fError ? 0 : file.getLength(), lTime));
				}
			}
			log(Level.FINE, "sets back FTP dir: " + strCurrentFolder);
			mftp.setDir(strCurrentFolder);
		} catch (FtpException e) {
			throw new IOException(e);
		}
		file = null;
		thrTimeout = null;
		thrDownload = null;
		strRealPath = null;
		return fileDownloaded;
	}

	@Override
	public void fromJSON(JSONObject json) {
		super.fromJSON(json);
		// Base settings are loaded first; setting the strategy also drops any live connection.
		setConnectionStrategy(FTPSConnectionStrategy.parse(json.optString("connectionStrategy")));
	}

	@Override
	public void fromXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		super.fromXML(elRoot);
		setConnectionStrategy(FTPSConnectionStrategy.parse((String) LUtil.getXPathResult(elRoot, "./@connectionStrategy", null, XPathConstants.STRING)));
	}

	@Override
	public String getChecksum(String strPath) throws IOException {
		connect();
		try {
			return mftp.getRemoteFileChecksum(fixPath(strPath));
		} catch (Exception e) {
			// When the server cannot give a checksum, a "path;size;timestamp" string is used
			// instead, such as "/a.txt;120;5000". Size or timestamp errors still throw from here.
			return strPath + ";" + getFileSize(strPath) + ";" + getTimestamp(strPath);
		}
	}

	public FTPSConnectionStrategy getConnectionStrategy() {
		return mConnectionStrategy;
	}

	@Override
	public long getFileSize(String strPath) throws IOException {
		connect();
		try {
			return mftp.getFilesize(fixPath(strPath));
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	@Override
	public long getTimestamp(String strPath) throws IOException {
		connect();
		try {
			// Gives the remote modification time as epoch milliseconds.
			return mftp.getFileTimestamp(fixPath(strPath)).getTime();
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	@Override
	public InputStream inputStream(String path) throws IOException {
		connect();
		// The stream starts at offset 0.
		return mftp.getInputStream(fixPath(path), 0);
	}

	@Override
	public boolean isConnected() {
		// A client that was never created counts as not connected.
		if (mftp != null && mftp.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSSH() {
		return false;
	}

	@Override
	public List<LFtpFile> listImpl(String strRemoteFolderPath) throws ParseException, IOException {
		Enumeration<FtpFile> enmFile = null;
		String strDirOriginal = null;
		String strDir = fixPath(strRemoteFolderPath);
		FtpFile fileTmp = null;
		LFtpFile lfileTmp = null;
		List<LFtpFile> vfile = new ArrayList<LFtpFile>();
		connect();
		try {
			strDirOriginal = mftp.getDir();
			if (strDir.length() > 0) {
				mftp.setDir(strDir);
			}
			// The machine listing is tried first; an empty result or a failure is treated as
			// unsupported and the plain listing is parsed instead, so a truly empty folder is
			// listed twice.
			try {
				enmFile = mftp.getMachineDirListing(".");
			} catch (Exception e) {
				enmFile = null;
			}
			if (enmFile == null || !enmFile.hasMoreElements()) {
				// machine listing gave nothing, fall back to a plain listing with own parser
				mftp.setFtpFileParser(new FormaFtpFileParser());
				enmFile = mftp.getDirListing();
			}
			while (enmFile.hasMoreElements()) {
				fileTmp = enmFile.nextElement();
				if (!".".equals(fileTmp.getFilename()) && !"..".equals(fileTmp.getFilename())) {
					// Each entry gets a JSON snapshot of this connection's settings.
					lfileTmp = new LFtpFile(strRemoteFolderPath + "/" + fileTmp.getFilename(), toJSON());
					lfileTmp.setLength(fileTmp.getFilesize());
					lfileTmp.setDirectory(fileTmp.isDirectory());
					vfile.add(lfileTmp);
				}
			}
		} catch (Exception e) {
			// No exception escapes, so a failed listing looks the same as a partial or empty one.
			LUtil.log(Level.WARNING, "Could not list folder regularly: '" + strDir + "'", e);
		}
		// The starting folder is restored only when one was read and is not empty.
		if (strDirOriginal != null && strDirOriginal.length() > 0) {
			try {
				mftp.setDir(strDirOriginal);
			} catch (Exception e) {
				log(Level.WARNING, "Could not reset to original folder '" + strDirOriginal + "'", e);
			}
		}
		enmFile = null;
		strDir = null;
		fileTmp = null;
		return vfile;
	}

	@Override
	public void listing(FtpListingEvent arg0) {
	}

	@Override
	public OutputStream outputStream(String path) throws IOException {
		connect();
		// The last argument false means the remote file is replaced, not appended to.
		return mftp.getOutputStream(fixPath(path), 0, false);
	}

	@Override
	public void progress(FtpProgressEvent evt) {
		// Percentage of bytes moved, for example 250 of 1000 bytes gives 25.
		int iP = (int) ((100L * evt.getBytes() * 1.0) / evt.getTotalBytes());
		log(Level.FINER, "--- progress " + iP + " % (" + evt.getBytes() + " of " + evt.getTotalBytes() + " bytes)");
		// Progress is passed on for downloads and uploads; any other mode is only logged.
		if (evt.getMode() == FtpProgressEvent.DOWNLOAD) {
			fireDownloadProgress(evt);
		}
		if (evt.getMode() == FtpProgressEvent.UPLOAD) {
			fireUploadProgress(evt);
		}
	}

	@Override
	public void renameFile(FtpRenameFileEvent arg0) {
	}

	@Override
	public void responseReceived(FtpResponseEvent evt) {
		logDebug("\u21A9 " + evt.getResponse());
	}

	/**
	 * Drops any live connection before storing the strategy, then returns this so calls can be
	 * chained.
	 */
	public FTPSConnection setConnectionStrategy(FTPSConnectionStrategy strategy) {
		disconnect();
		mConnectionStrategy = strategy;
		return this;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = super.toJSON();
		// Stored under the same "connectionStrategy" key that fromJSON reads.
		json.put("connectionStrategy", getConnectionStrategy().getValue());
		return json;
	}

	@Override
	public Element toXML() {
		Element elRoot = super.toXML();
		// Same attribute name that fromXML reads through "./@connectionStrategy".
		elRoot.setAttribute("connectionStrategy", getConnectionStrategy().getValue());
		return elRoot;
	}

	@Override
	protected void updateDebug() {
	}

	@Override
	public void upload(FtpUploadEvent evt) {
		fireUploaded(evt);
	}

	/**
	 * Returns true, or throws on failure. For a local folder the whole tree is uploaded and
	 * strFileName is not used; a file is stored under strFileName.
	 */
	public boolean uploadFile(File fileLocal, String strFolderPath, String strFileName) throws IOException, FileNotFoundException {
		boolean fSuccess = false;
		log(Level.FINE, "--- uploading file " + (fileLocal == null ? "" : fileLocal.getPath()) + " to folder "
				+ (strFolderPath == null ? "" : strFolderPath) + " as file name " + strFileName);
		connect();
		try {
			String strCurrentFolder = mftp.getDir();
			// A non-empty folder is created if needed and made current, so the upload lands in it;
			// the folder path must not be null. The current folder is set back afterwards.
			if (strFolderPath.length() > 0) {
				mftp.makeDirRecursive(fixPath(strFolderPath));
				mftp.setDir(fixPath(strFolderPath));
			}
			if (fileLocal.isDirectory()) {
				if (!strFileName.equals(fileLocal.getName())) {
				}
				mftp.uploadDir(fileLocal);
				fSuccess = true;
			} else {
				mftp.upload(fileLocal, strFileName);
				fSuccess = true;
			}
			// Restores the remote folder that was current before the upload.
			mftp.setDir(strCurrentFolder);
			return fSuccess;
		} catch (FtpException e) {
			throw new IOException(e);
		}
	}

	@Override
	public List<Boolean> uploadFiles(List<File> vFile, List<String> vFolderPath, List<String> vName)
			throws IOException, FileNotFoundException {
		List<Boolean> vfileSuccess = new ArrayList<Boolean>();

		// Lists are paired by index, so the folder and name lists must be at least as long as
		// vFile; a null vFile gives an empty result.
		int iM = vFile == null ? 0 : vFile.size();
		for (int i = 0; i < iM; i++) {
			vfileSuccess.add(uploadFile(vFile.get(i), vFolderPath.get(i), vName.get(i)));
		}
		return vfileSuccess;
	}

	@Override
	public void writeFile(InputStream input, String strPath, int lBytesPerUpload) throws IOException {
		String strRealPath = fixPath(strPath);
		// The parent folder of the target is created first, if there is one.
		String strFolder = getFolder(strRealPath);
		log(Level.FINE, "--- uploading file with content stream to " + strRealPath
				+ (lBytesPerUpload > 0 ? " with part uploads in " + lBytesPerUpload + " bytes" : " with stream upload"));
		connect();
		try {
			if (strFolder != null && !strFolder.isEmpty()) {
				// make sure folder exists
				mftp.makeDirRecursive(strFolder);
			}
			// With a positive part size the stream is sent in parts; otherwise it goes in one
			// upload that replaces the remote file.
			if (lBytesPerUpload > 0) {
				int iRead;
				byte[] rgb = new byte[lBytesPerUpload];
				byte[] rgbSend = null;
				int iOffset = 0;
				do {
					try {
						// read may return fewer bytes than the buffer holds. For a part size of 4
						// and 10 bytes, parts of 4, 4 and 2 go at offsets 0, 4 and 8, then -1 ends
						// the loop.
						iRead = input.read(rgb);
						log(Level.FINER, "--- uploading file, read " + iRead + " bytes, totally read "
								+ (iOffset + (iRead == -1 ? 0 : iRead)) + " bytes");
						if (iRead == -1) {
							break;
						}
						if (iRead > 0) {
							// Only the bytes actually read are copied, so a short final part adds
							// no stale buffer bytes.
							rgbSend = Arrays.copyOf(rgb, iRead);
							// the first part replaces the remote file, later parts are appended
							mftp.upload(rgbSend, strRealPath, iOffset != 0);
						}
						iOffset += iRead;
					} catch (Exception e) {
						log(Level.SEVERE, "--- uploading file with content stream failed ", e);
						// Any failure while reading or sending a part stops the upload, and parts
						// already sent remain on the server.
						throw new IOException(e);
					}
				} while (iRead >= 0);
				rgb = null;
				rgbSend = null;
			} else {
				mftp.upload(input, strRealPath, false);
			}
		} catch (FtpException e) {
			throw new IOException(e);
		}
		strRealPath = null;
		strFolder = null;
	}
}
