/*
 * Adapts an Sftp client to the AFTPConnection contract: folder listing, recursive deletion,
 * download, upload and raw stream access, with each operation calling connect() first. connect()
 * builds the client lazily from host, port, user, password and an optional private key file.
 * Operations that depend on the remote working directory read it first, switch to the target's
 * parent folder, and set it back afterwards so later relative paths resolve as before. The
 * instance also registers itself as the client's listener and turns connect, disconnect, download,
 * upload and progress events into the base class notifications; the other callbacks do nothing.
 * The private key path travels through JSON and XML next to the base class settings.
 */
package se.obmevo.core.ftp.jscape;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;
import com.jscape.inet.sftp.events.SftpChangeDirEvent;
import com.jscape.inet.sftp.events.SftpConnectedEvent;
import com.jscape.inet.sftp.events.SftpCreateDirEvent;
import com.jscape.inet.sftp.events.SftpDeleteDirEvent;
import com.jscape.inet.sftp.events.SftpDeleteFileEvent;
import com.jscape.inet.sftp.events.SftpDisconnectedEvent;
import com.jscape.inet.sftp.events.SftpDownloadEvent;
import com.jscape.inet.sftp.events.SftpListener;
import com.jscape.inet.sftp.events.SftpListingEvent;
import com.jscape.inet.sftp.events.SftpProgressEvent;
import com.jscape.inet.sftp.events.SftpRenameFileEvent;
import com.jscape.inet.sftp.events.SftpUploadEvent;
import com.jscape.inet.ssh.util.SshParameters;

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
import se.obmevo.core.ftp.LFtpFile;

/**
 * implementation of a SFTP connection based on the JSCAPE Sftp library.
 */
public class SFTPConnection extends AFTPConnection implements SftpListener
{
	private static final long DOWNLOAD_TIMEOUT = 30000;

	/**
	 * The one client for this connection, null until the first connectImpl and reused afterwards,
	 * so host, user or key changes made after it exists do not reach it.
	 */
	private Sftp mftp = null;
	/**
	 * Path of the key file; setPrivateKeyPath stores null instead of an empty string, so null here
	 * means a connection without a key file.
	 */
	private String mstrPrivateKeyFile = null;


	public SFTPConnection()
	{
		super();
	}


	public SFTPConnection(Logger logger, PrintStream streamDebug)
	{
		super(logger, streamDebug);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#changeDir(com.jscape.inet.sftp.events.SftpChangeDirEvent)
	 */
	@Override
	public void changeDir(SftpChangeDirEvent pevt)
	{}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#connectImpl()
	 */
	@Override
	public void connectImpl() throws SftpException
	{
		// Creates the client on the first call, connects it only when it is not connected, and
		// reapplies the buffer and block sizes on every call.
		SshParameters params = null;

		// buffer and block sizes used for the transfers
		int iBufferSize = 8 * 1048576;
		// 16 * 1048576 = 16777216 bytes per upload block, twice the 8388608-byte buffer that
		// downloads use as their block size.
		int iBlockSizeUpload = 16 * 1048576;
		int iBlockSizeDownload = iBufferSize;

		if (mftp == null)
		{
			// A non-empty key path selects the constructor that takes the key file as well as the
			// password; otherwise only the password is passed.
			if (mstrPrivateKeyFile != null && !mstrPrivateKeyFile.isEmpty())
			{
				File filePrivateKey = new File(mstrPrivateKeyFile);
				logDebug(new StringBuilder("Connecting with public key file <b>")
						.append(mstrPrivateKeyFile).append("</b>")
						.toString());
				params = new SshParameters(getHost(), getPort(), getUser(),
						filePrivateKey, getPassword());
			}
			else
			{
				params = new SshParameters(getHost(), getPort(), getUser(),
						getPassword());
			}
			params.setConnectionTimeout(getConnectionTimeout());
			mftp = new Sftp(params);
			// Registering this object routes the client's events to the listener callbacks below,
			// such as connected and progress.
			mftp.addSftpListener(this);
		}

		// Runs on every call, not just after creation, so a debug flag changed between connects
		// reaches the existing client.
		updateDebug();

		// The transfer mode is set right after each connect, so a client that reconnects gets the
		// current getTransferType() value again.
		if (mftp != null && !mftp.isConnected())
		{
			mftp.connect();
			log(Level.FINE, new StringBuilder(
					"--- Set transfer type ").append(getTransferType())
					.toString());
			switch (getTransferType())
			{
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

				default:
					break;
			}
		}
		// These run even when the client was already connected, so every connect() call resets
		// them to the same values.
		mftp.setSendBufferSize(iBufferSize);
		mftp.setReceiveBufferSize(iBufferSize);
		mftp.setUploadBlockSize(iBlockSizeUpload);
		mftp.setDownloadBlockSize(iBlockSizeDownload);
		params = null;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#connected(com.jscape.inet.sftp.events.SftpConnectedEvent)
	 */
	@Override
	public void connected(SftpConnectedEvent pevt)
	{
		// Forwards the client's connect event to the base class listeners.
		fireConnectionEstablished();
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#createDir(com.jscape.inet.sftp.events.SftpCreateDirEvent)
	 */
	@Override
	public void createDir(SftpCreateDirEvent pevt)
	{}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#createFolder(java.lang.String)
	 */
	@Override
	public boolean createFolder(String pstrPath) throws IOException
	{
		String strRealPath = fixPath(pstrPath);

		log(Level.FINE, new StringBuilder("--- create folder ").append(
				strRealPath).toString());

		connect();
		// Missing parent folders are created as well; the method returns true whenever this call
		// does not throw.
		mftp.makeDirRecursive(strRealPath);

		return true;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#deleteDir(com.jscape.inet.sftp.events.SftpDeleteDirEvent)
	 */
	@Override
	public void deleteDir(SftpDeleteDirEvent pevt)
	{}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#deleteFile(com.jscape.inet.sftp.events.SftpDeleteFileEvent)
	 */
	@Override
	public void deleteFile(SftpDeleteFileEvent pevt)
	{}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#deleteFile(java.lang.String)
	 */
	@Override
	public void deleteFile(String pstrPath) throws IOException
	{
		// Deletes one entry; for a folder it first recurses through the listed children, then
		// removes the empty folder from inside its parent.
		String strRealPath = fixPath(pstrPath);
		LFtpFile file = null;
		List<LFtpFile> vfile = null;

		log(Level.FINE,
				new StringBuilder("--- delete file ").append(strRealPath)
						.toString());

		try
		{
			// getFile receives the caller's path as given, while strRealPath holds the fixPath
			// form used for logging and child paths; both failure types surface as IOException.
			file = getFile(pstrPath);
		}
		catch (IOException | ParseException e)
		{
			throw new IOException(e);
		}

		connect();
		// get starting folder (to reset before done)
		String strCurrentFolder = mftp.getDir();
		try
		{
			if (file.isDirectory())
			{
				log(Level.FINE,
						"--- item is a a folder, will remove all content...");
				// Children are listed by the entry's own file path, and each child is deleted by
				// its name appended to strRealPath.
				vfile = list(file.getFilePath());
				log(Level.FINE,
						new StringBuilder("--- has ").append(vfile.size())
								.append(" possible items in folder")
								.toString());

				int iM = vfile.size();
				for (int i = 0; i < iM; i++)
				{
					// Each recursive call saves and restores the working directory itself, so the
					// loop resumes in the same remote folder; e.g. "/tmp/a" with child "b.txt"
					// recurses on "/tmp/a/b.txt".
					deleteFile(new String(new StringBuilder(String.valueOf(strRealPath))
							.append("/")
							.append(vfile.get(i).getFileName())
							.toString()));
				}

				log(Level.FINE, new StringBuilder(
						"--- all folder content from ")
						.append(file.getFilePath())
						.append(" removed, finishing with deleting the folder")
						.toString());

				// An empty parent path means the entry sits in the current working directory,
				// which is then left unchanged.
				if (file.getParentFilePath().length() > 0)
				{
					log(Level.FINE, new StringBuilder(
							"sets FTP dir: ").append(
							file.getParentFilePath()).toString());
					mftp.setDir(file.getParentFilePath());
				}
				// The name is relative to the parent folder set just above, and the folder is
				// removed only after its content was deleted.
				mftp.deleteDir(file.getFileName());
			}
			else if (".".equals(file.getFileName())
					|| "..".equals(file.getFileName()))
			{
				// the "." and ".." entries are left alone
			}
			else
			{
				// navigate into the parent folder before deleting the file
				if (file.getParentFilePath().length() > 0)
				{
					log(Level.FINE, new StringBuilder(
							"sets FTP dir: ").append(
							file.getParentFilePath()).toString());
					mftp.setDir(file.getParentFilePath());
				}
				mftp.deleteFile(file.getFileName());
			}

			// reset to starting folder
			log(Level.FINE, new StringBuilder(
					"sets back FTP dir: ").append(strCurrentFolder)
					.toString());
			// The working directory saved before the delete is set back here.
			mftp.setDir(strCurrentFolder);
		}
		catch (ParseException e)
		{
			throw new IOException(e);
		}

		vfile = null;
		strRealPath = null;
	}


	@Override
	public void deleteFiles(List<String> plstPath) throws IOException
	{
		// A null list counts as empty; paths are deleted in order, and the first exception stops
		// the rest.
		int iM = plstPath == null ? 0 : plstPath.size();

		for (int i = 0; i < iM; i++)
		{
			deleteFile(plstPath.get(i));
		}
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#dirListing(com.jscape.inet.sftp.events.SftpListingEvent)
	 */
	@Override
	public void dirListing(SftpListingEvent pevt)
	{}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#disconnectImpl()
	 */
	@Override
	protected void disconnectImpl()
	{
		// The client object is kept after disconnecting, so the next connectImpl reconnects it
		// with its original parameters.
		if (mftp != null)
		{
			mftp.disconnect();
		}
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#disconnected(com.jscape.inet.sftp.events.SftpDisconnectedEvent)
	 */
	@Override
	public void disconnected(SftpDisconnectedEvent pevt)
	{
		// Forwards the client's disconnect event as a lost connection.
		fireConnectionLost();
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#download(com.jscape.inet.sftp.events.SftpDownloadEvent)
	 */
	@Override
	public void download(SftpDownloadEvent pevt)
	{
		// Passes the client's download event straight on to the base class listeners.
		fireDownloadFinished(pevt);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#downloadFile(java.lang.String,
	 *      java.io.File)
	 */
	@Override
	public File downloadFile(String pstrPath, File pfileDownload)
			throws IOException
	{
		// Copies a remote file or folder into pfileDownload, mirroring the remote path below it,
		// and returns the local file or folder.
		String strRealPath = fixPath(pstrPath);
		LFtpFile file = null;
		File fileDownloaded = null;
		// Start time; the finally block turns it into the elapsed milliseconds sent with a failure
		// event.
		long lTime = System.currentTimeMillis();
		boolean fError = false;
		BufferedOutputStream output = null;

		log(Level.FINE,
				new StringBuilder("--- starts download <b>").append(
						strRealPath).append("</b> -> ")
						.append(
								pfileDownload == null ?
										"" : pfileDownload.getPath())
						.toString());

		try
		{
			file = getFile(pstrPath);
		}
		catch (IOException | ParseException e)
		{
			throw new IOException(e);
		}

		// Fired before connect(), so listeners see the start even when connecting then fails.
		fireDownloadStarted(strRealPath);

		connect();

		// get starting folder (to reset before done)
		String strCurrentFolder = mftp.getDir();
		// set local dir to the parent folder of the item to download
		File fileLocalDir =
				new File(pfileDownload,
						LUtil.WIN ?
								file.getFilePath().replaceAll("\\*", "#")
								: file.getFilePath());
		// The local target mirrors the remote path under pfileDownload, with every '*' replaced by
		// '#' when LUtil.WIN is set; e.g. "/a/b/c.txt" under "/tmp/dl" gives "/tmp/dl/a/b/c.txt",
		// whose parent "/tmp/dl/a/b" becomes the local dir.
		fileLocalDir = fileLocalDir.getParentFile();
		log(Level.FINE, new StringBuilder(
				"sets local dir: ").append(fileLocalDir).toString());
		// Creates any missing local folders; the boolean result is not checked.
		fileLocalDir.mkdirs();
		mftp.setLocalDir(fileLocalDir);

		// if file is a directory, handle accordingly; otherwise go ahead
		// with download
		if (file.isDirectory())
		{
			// For a folder the remote working dir moves to its parent, so downloadDir can take the
			// bare folder name.
			if (file.getParentFilePath().length() > 0)
			{
				log(Level.FINE, new StringBuilder(
						"sets FTP dir: ").append(
						file.getParentFilePath()).toString());
				mftp.setDir(file.getParentFilePath());
			}

			log(Level.FINE, new StringBuilder("--- ")
					.append(file.getFilePath())
					.append(" is a directory")
					.toString());
			// the folder is downloaded into the local parent folder set above
			log(Level.FINE, new StringBuilder(
					"sets local dir: ").append(fileLocalDir).toString());

			fileLocalDir.mkdirs();
			mftp.setLocalDir(fileLocalDir);

			// download dir; also add the folder path to return file
			mftp.downloadDir(file.getFileName());
			// The returned path is the mirrored remote path under pfileDownload, where downloadDir
			// writes.
			fileDownloaded =
					new File(pfileDownload, file.getFilePath());
		}
		else
		{
			log(Level.FINE, new StringBuilder("--- ")
					.append(file.getFilePath())
					.append(" is a file")
					.toString());
			// build file with path in place
			File fileTarget = new File(fileLocalDir, file.getFileName());
			try
			{
				log(Level.FINE, new StringBuilder(
						"--- creates output strem to file ")
						.append(fileTarget)
						.toString());
				// Opened with append false, so an existing local file of that name is truncated.
				output = new BufferedOutputStream(
						new FileOutputStream(fileTarget, false));
				log(Level.FINE, "--- starts download");
				// The full remote path is used here, so the file download does not depend on the
				// remote working directory.
				mftp.download(output, strRealPath);
				log(Level.FINE, "--- download returned");
				fileDownloaded = fileTarget;
			}
			catch (Exception e)
			{
				// Marks the failure for the finally block, which then deletes the partial file and
				// fires the failure event.
				fError = true;
				log(Level.SEVERE, new StringBuilder(
						"Could not download file ").append(file.getFileName())
						.toString(), e);
				throw new IOException(
						new StringBuilder("Could not download file ")
								.append(file.getFileName())
								.append(" (")
								.append(e.getMessage())
								.append(")")
								.toString(),
						e);
			}
			finally
			{
				// Errors from flush or close are swallowed, including the case where the stream
				// was never created.
				try
				{
					output.flush();
					output.close();
				}
				catch (Exception e)
				{}

				if (fError)
				{
					// On failure only the partial file is deleted.
					LUtil.delete(fileTarget, (Logger) null);
				}

				// Elapsed download time in milliseconds, measured from method entry.
				lTime = System.currentTimeMillis() - lTime;

				// Only a failed download fires here, and since fError is set the length passed is
				// 0.
				if (fError)
				{
					fireDownloadFinished(new FtpDownloadEvent(this,
							file.getFileName(),
							file.getParentFilePath(),
							pfileDownload == null ? "" : pfileDownload.getPath(),
							fError ?
									0 : file.getLength(),
							lTime));
				}
			}
		}

		// reset current dir on FTP
		log(Level.FINE, new StringBuilder(
				"sets back FTP dir: ").append(strCurrentFolder)
				.toString());
		// Only the folder branch changes the remote dir, but the saved one is set back in both
		// cases.
		mftp.setDir(strCurrentFolder);

		file = null;
		strRealPath = null;

		// Returns the target file for a file, or the mirrored folder path under pfileDownload for
		// a folder.
		return fileDownloaded;
	}


	@Override
	public void fromJSON(JSONObject pjson)
	{
		super.fromJSON(pjson);
		// optString yields an empty string when the key is missing, which setPrivateKeyPath turns
		// into null.
		setPrivateKeyPath(pjson.optString("privateKeyPath"));
	}


	@Override
	public void fromXML(Element pelRoot) throws XPathExpressionException, IllegalArgumentException
	{
		super.fromXML(pelRoot);
		// Reads the privateKeyPath attribute of the root element as a string and stores it the
		// same way as the JSON value.
		setPrivateKeyPath((String) LUtil.getXPathResult(pelRoot, "./@privateKeyPath", null, XPathConstants.STRING));
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#getChecksum(java.lang.String)
	 */
	@Override
	public String getChecksum(String pstrPath) throws IOException
	{
		connect();
		// Builds path, size and modification time joined by '-', e.g. "/a.txt-1024-" followed by
		// the timestamp; it changes when size or time changes, not when content alone changes.
		return new StringBuilder(String.valueOf(pstrPath)).append("-")
				.append(mftp.getFilesize(pstrPath)).append("-")
				.append(mftp.getFileTimestamp(pstrPath)).toString();
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#getFileSize(java.lang.String)
	 */
	@Override
	public long getFileSize(String pstrPath) throws IOException
	{
		connect();
		return mftp.getFilesize(fixPath(pstrPath));
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * se.obmevo.core.ftp.AFTPConnection#getTimestamp(java.lang.String)
	 */
	@Override
	public long getTimestamp(String pstrPath) throws IOException
	{
		connect();
		// The client's timestamp is converted to epoch milliseconds with getTime().
		return mftp.getFileTimestamp(fixPath(pstrPath)).getTime();
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * se.obmevo.core.ftp.AFTPConnection#inputStream(java.lang.String)
	 */
	@Override
	public InputStream inputStream(String pstrPath) throws IOException
	{
		connect();
		// Offset 0 makes the stream start at the first byte of the remote file.
		return mftp.getInputStream(fixPath(pstrPath), 0);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#isConnected()
	 */
	@Override
	public boolean isConnected()
	{
		// False before the first connect, when no client exists yet.
		if (mftp != null && mftp.isConnected())
		{
			return true;
		}
		return false;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#isSSH()
	 */
	@Override
	public boolean isSSH()
	{
		return true;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * se.obmevo.core.ftp.AFTPConnection#listImpl(java.lang.String)
	 */
	@Override
	public List<LFtpFile> listImpl(String pstrRemoteFolderPath)
							throws IOException
	{
		// Lists one remote folder as LFtpFile entries, switching the working directory into it and
		// back.
		Enumeration<SftpFile> enmFile = null;
		String strDirOriginal = null;
		String strDir = fixPath(pstrRemoteFolderPath);
		SftpFile fileTmp = null;
		LFtpFile lfileTmp = null;
		List<LFtpFile> vfile = new ArrayList<>();

		connect();

		// Saved so the working directory can be restored after the listing.
		strDirOriginal = mftp.getDir();

		try
		{
			// An empty path lists the current working directory without changing it.
			if (strDir.length() > 0)
			{
				mftp.setDir(strDir);
			}

			enmFile = mftp.getDirListing();

			while (enmFile.hasMoreElements())
			{
				fileTmp = enmFile.nextElement();
				// The "." and ".." entries are skipped, so callers such as the recursive delete
				// never see them.
				if (".".equals(fileTmp.getFilename())
						|| "..".equals(fileTmp.getFilename()))
				{
					// remove these items
					fileTmp = null;
				}
				else
				{
					// Entry paths join the caller's unfixed folder path with "/" and the name,
					// e.g. "/data" and "x.csv" give "/data/x.csv"; toJSON() passes this
					// connection's settings along.
					lfileTmp =
							new LFtpFile(new StringBuilder(
									String.valueOf(pstrRemoteFolderPath))
									.append("/").append(fileTmp.getFilename())
									.toString(), toJSON());
					lfileTmp.setLength(fileTmp.getFilesize());
					lfileTmp.setDirectory(fileTmp.isDirectory());
					lfileTmp.setLastModifiedTime(fileTmp.getModificationTime());

					vfile.add(lfileTmp);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged, and the entries collected so far are returned, an empty
			// list if setDir already failed.
			log(Level.WARNING, new StringBuilder(
					"Could not list folder '").append(strDir).append("'")
					.toString(), e);
		}

		// The saved directory is restored only when it is non-empty, and a failing restore is just
		// logged.
		if (strDirOriginal != null && strDirOriginal.length() > 0)
		{
			try
			{
				mftp.setDir(strDirOriginal);
			}
			catch (Exception e)
			{
				log(Level.WARNING,
						new StringBuilder("Could not reset to original folder '")
								.append(strDirOriginal).append("'")
								.toString(),
						e);
			}
		}

		enmFile = null;
		strDir = null;
		fileTmp = null;

		return vfile;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#progress(com.jscape.inet.sftp.events.SftpProgressEvent)
	 */
	@Override
	public void progress(SftpProgressEvent pevt)
	{
		// Whole percent, truncated by the int cast: 512 of 2048 bytes gives 25.
		int iP =
				(int) ((100L * pevt.getBytes() * 1.0) / pevt
						.getTotalBytes());
		log(Level.FINER,
				new StringBuilder("--- progress ").append(iP).append(" % (")
						.append(pevt.getBytes()).append(" of ")
						.append(
								pevt.getTotalBytes())
						.append(" bytes)")
						.toString());
		// mode 1 is a download, mode 0 an upload
		if (pevt.getMode() == 1)
		{
			fireDownloadProgress(pevt);
		}
		// Any other mode is only logged.
		if (pevt.getMode() == 0)
		{
			fireUploadProgress(pevt);
		}
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * se.obmevo.core.ftp.AFTPConnection#outputStream(java.lang.String)
	 */
	@Override
	public OutputStream outputStream(String pstrPath) throws IOException
	{
		connect();
		// The stream opens at offset 0 of the remote path.
		return mftp.getOutputStream(fixPath(pstrPath), 0, false);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#renameFile(com.jscape.inet.sftp.events.SftpRenameFileEvent)
	 */
	@Override
	public void renameFile(SftpRenameFileEvent pevt)
	{}


	/**
	 * set the private key file path
	 *
	 * @param pstrPath
	 */
	public void setPrivateKeyPath(String pstrPath)
	{
		// Null and "" are both stored as null, the value that connectImpl treats as "no key file".
		mstrPrivateKeyFile = pstrPath == null ?
				null
				: pstrPath.length() < 1 ? null : pstrPath;
	}


	@Override
	public JSONObject toJSON()
	{
		JSONObject json = super.toJSON();
		// Null is written as "", which fromJSON turns back into null, so a round trip keeps the
		// setting.
		json.put("privateKeyPath", mstrPrivateKeyFile == null ? "" : mstrPrivateKeyFile);
		return json;
	}


	@Override
	public Element toXML()
	{
		Element elRoot = super.toXML();
		elRoot.setAttribute("privateKeyPath", mstrPrivateKeyFile == null ? "" : mstrPrivateKeyFile);
		return elRoot;
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see se.obmevo.core.ftp.AFTPConnection#updateDebug()
	 */
	@Override
	protected void updateDebug()
	{
		if (mftp != null)
		{
			// The stream is set only while debug is on and a stream exists; turning debug off
			// leaves the earlier stream in place.
			mftp.setDebug(isDebug());

			if (getDebugStream() != null && isDebug())
			{
				mftp.setDebugStream(getDebugStream());
			}
		}
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.jscape.inet.sftp.events.SftpListener#upload(com.jscape.inet.sftp.events.SftpUploadEvent)
	 */
	@Override
	public void upload(SftpUploadEvent pevt)
	{
		// Forwards the client's upload event to the base class listeners.
		fireUploaded(pevt);
	}


	public boolean uploadFile(File pfileLocal,
							String pstrFolderPath,
							String pstrName)
			throws IOException, FileNotFoundException
	{
		// Set only after the upload call returns, so a normal return always yields true and
		// failures arrive as exceptions.
		boolean fSuccess = false;

		log(Level.FINE, new StringBuilder("--- uploading file ")
				.append(pfileLocal == null ?
						"" : pfileLocal.getPath())
				.append(" to folder ")
				.append(pstrFolderPath == null ?
						"" : pstrFolderPath)
				.append(" as file name ")
				.append(pstrName)
				.toString());

		connect();

		// The folder is created if it is missing and becomes the working directory until the
		// upload is done; the working directory is then restored, so later relative paths do not
		// resolve against this folder. A null folder path throws here.
		String strCurrentFolder = mftp.getDir();
		// An empty folder path uploads into the current working directory without creating or
		// switching folders.
		if (pstrFolderPath.length() > 0)
		{
			mftp.makeDirRecursive(fixPath(pstrFolderPath));
			mftp.setDir(fixPath(pstrFolderPath));
		}

		if (pfileLocal.isDirectory())
		{
			if (!pstrName.equals(pfileLocal.getName()))
			{
				// NOTE: a folder upload keeps the original folder name
			}

			// uploadDir takes only the local folder, so the folder keeps its local name and
			// pstrName has no effect here.
			mftp.uploadDir(pfileLocal);
			fSuccess = true;
		}
		else
		{
			// A single file is stored under pstrName in the working directory chosen above.
			mftp.upload(pfileLocal, pstrName);
			fSuccess = true;
		}
		mftp.setDir(strCurrentFolder);

		return fSuccess;
	}


	@Override
	public List<Boolean> uploadFiles(List<File> pvFile,
									List<String> pvFolderPath,
									List<String> pvName)
				throws IOException, FileNotFoundException
	{
		List<Boolean> vfileSuccess = new ArrayList<Boolean>();
		// The three lists are read in parallel by index, with the count taken from pvFile; results
		// keep that order, and the first exception aborts the rest.
		int iM = pvFile == null ? 0 : pvFile.size();

		for (int i = 0; i < iM; i++)
		{
			vfileSuccess.add(
					uploadFile(pvFile.get(i), pvFolderPath.get(i), pvName.get(i)));
		}

		return vfileSuccess;
	}


	@Override
	public void writeFile(InputStream pstreamContent,
						String pstrName,
						int plBytesPerUpload)
			throws IOException
	{
		// strFolder is the parent folder of the fixed target path, created before upload when
		// non-empty.
		String strRealPath = fixPath(pstrName);
		String strFolder = getFolder(strRealPath);

		log(Level.FINE, new StringBuilder("--- uploading file with content stream to ")
				.append(strRealPath)
				.append(plBytesPerUpload > 0 ?
						new StringBuilder(" with part uploads in ")
								.append(plBytesPerUpload).append(" bytes")
								.toString()
						: " with stream upload")
				.toString());

		connect();

		if (strFolder != null && !strFolder.isEmpty())
		{
			mftp.makeDirRecursive(strFolder);
		}

		// A positive part size uploads the stream in chunks; zero or a negative value hands the
		// whole stream to the client in one call.
		if (plBytesPerUpload > 0)
		{
			// read the stream manually and upload it in parts
			byte[] rgb = new byte[plBytesPerUpload];
			byte[] rgbSend = null;
			int iRead = 0;
			int iOffset = 0;

			do
			{
				try
				{
					// Reads at most plBytesPerUpload bytes into the reusable buffer; -1 marks the
					// end of the stream.
					iRead = pstreamContent.read(rgb);

					log(Level.FINER,
							new StringBuilder(
									"--- uploading file, read ").append(iRead)
									.append(" bytes, totally read ")
									.append((iOffset + (iRead == -1 ? 0
											: iRead)))
									.append(" bytes")
									.toString());

					if (iRead == -1)
					{
						break;
					}
					else if (iRead > 0)
					{
						// trim array to the correct bytes (in case read < total
						// size)
						rgbSend = Arrays.copyOf(rgb, iRead);

						// upload part and resume if is not the first part of
						// the file
						mftp.upload(rgbSend, strRealPath, iOffset != 0);
					}

					// The offset only selects the resume flag: for 10 bytes in 4-byte parts, reads
					// of 4, 4, 2 upload at offsets 0, 4 and 8, with resume false only for the
					// first part.
					iOffset += iRead;
				}
				catch (Exception e)
				{
					log(Level.SEVERE,
							"--- uploading file with content stream failed ",
							e);
					// Every failure, an IOException from the stream included, is logged and
					// rethrown wrapped in a new IOException.
					throw new IOException("uploading file with content stream failed", e);
				}
			} while (iRead >= 0);

			rgb = null;
			rgbSend = null;
		}
		else
		{

			// Resume false sends the stream as one upload to the full target path.
			mftp.upload(pstreamContent, strRealPath, false);
		}

		strRealPath = null;
		strFolder = null;
	}
}
