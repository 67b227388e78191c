/*
 * Represents one path on a remote FTP server as a file item. It builds an AFTPConnection on demand
 * from a stored JSON description and hands listing, reading, writing, deleting and folder creation
 * to that connection. Most remote calls note whether the connection was already open, and they
 * disconnect afterwards only when it was not. Size, modification time and directory flag are
 * cached after the first successful query, or when set from JSON or XML. A copy can be downloaded
 * to a temporary local file, and once the last local-file listener is removed, a background thread
 * deletes that copy after a delay. Java serialization stores the item as the JSON text from toJSON
 * and reads it back as JSON or, failing that, as XML.
 */
package se.obmevo.core.ftp;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.FileItemLocalListener;
import se.obmevo.IFileItem;
import se.obmevo.IItemWrapper;
import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.core.LUtil;

/**
 * Closeable lets try-with-resources end the cached connection through close.
 */
public class LFtpFile implements IItemWrapper, IFileItem, ThreadIDHolder, Closeable
{
	/**
	 * A thread to delete locally downloaded file
	 */
	public class DeleteLocalFileThread extends LThread
	{
		public DeleteLocalFileThread(int iThreadID, LFtpFile item, String strThreadClass)
		{
			super(iThreadID, item, strThreadClass, "Delete local file " + item.getFileName());
		}

		@Override
		public void runImpl() throws InterruptedException
		{
			// Passes 120000 ms (two minutes) to sleepAndCheck before deleting. doDeleteLocal
			// checks both flags again, so a thread that finds the copy already gone, or removal
			// blocked by a new download, does nothing.
			sleepAndCheck(120000L);
			try
			{
				// This calls the enclosing item's doDeleteLocal, because the thread is an inner
				// class bound to that item.
				doDeleteLocal();
			}
			catch (IOException eIO)
			{
				// mfHasLocal was already cleared inside doDeleteLocal, so after this failure the
				// item reports no local copy.
				System.err.println("Could not delete locally downloaded FTP file " + getLocalFile());
				eIO.printStackTrace();
			}
		}

	}

	// Thread ID counter and key for the local file deletion threads
	private int THREAD_ID_DELETE = 0;
	/**
	 * Passed as the thread class name to each DeleteLocalFileThread and matched in
	 * getCurrentThreadID.
	 */
	private String THREAD_ID_DELETE_KEY = "deleteLocalFile";

	/**
	 * writeObject and readObject do not call the default field serialization, so the only data
	 * stored is the JSON string; non-transient fields survive only if toJSON and fromJSON carry
	 * them.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Created lazily by getListeners; the shown code stores only FileItemLocalListener entries in
	 * it.
	 */
	protected transient EventListenerList mlstListener;
	/**
	 * Set by removeLocalIsOk when no local-file listener remains, and cleared by each download;
	 * doDeleteLocal deletes only while this is true.
	 */
	private transient boolean mfCanRemoveLocal;
	/**
	 * True from a successful download in ensureLocalFile until doDeleteLocal runs; hasLocalFile,
	 * getLocalFile and isWeakReference read it.
	 */
	private transient boolean mfHasLocal;

	private transient Logger mlogger;
	/**
	 * Source of the connection: mconnection is parsed from this JSON lazily and dropped whenever
	 * the JSON is replaced.
	 */
	private transient JSONObject mjsonConnection;
	private transient AFTPConnection mconnection;
	private transient String mstrPath;
	public transient String mstrPathFromRoot;
	/**
	 * -1 means not yet known and makes lastModified query the server; directories get 0.
	 */
	private transient long mlModificationTime = -1;
	/**
	 * -1 means unknown; getLength queries the server and keeps -1 if that fails.
	 */
	private transient long mlSize = -1;
	/**
	 * null means unknown; isDirectory asks the server and leaves this null after a failure, so the
	 * next call retries.
	 */
	private transient Boolean mfDirectory;
	/**
	 * The stream last returned by outputStream; it is closed before a new one is opened.
	 */
	private transient OutputStream moutput;
	private transient File mfileTempLocal;
	/**
	 * Created lazily by getObjectID and written as object-id by toJSON and toXML.
	 */
	private String mstrObjectID;

	public LFtpFile()
	{
		super();
	}

	/**
	 * setConnectionJSON also clears any cached connection, so a connection is parsed on first use.
	 */
	public LFtpFile(String strPath, JSONObject json)
	{
		this();
		setPath(strPath);
		setConnectionJSON(json);
	}

	@Override
	public void addLocalFileListener(FileItemLocalListener listener)
	{
		getListeners().add(FileItemLocalListener.class, listener);
	}

	@Override
	public LFtpFile appendFileName(String strFileName)
	{
		// A separator is added only when missing: "/data" plus "a.txt" and "/data/" plus "a.txt"
		// both give "/data/a.txt". The new item gets the same JSONObject but none of the cached
		// size, time or directory flag.
		String strNewPath = getFilePath();
		if (!strNewPath.endsWith("/"))
		{
			strNewPath += "/";
		}
		strNewPath += strFileName;
		return new LFtpFile(strNewPath, getConnectionJSON());
	}

	@Override
	public boolean canExecute()
	{
		return false;
	}

	@Override
	public boolean canRead()
	{
		return true;
	}

	@Override
	public boolean canWrite()
	{
		return true;
	}

	@Override
	public void close()
	{
		System.out.println("Close [LFtpFile]");
		// Only a connection that was already created is disconnected; none is parsed from JSON
		// just to close it.
		if (mconnection != null)
		{
			mconnection.disconnect();
		}
	}

	@Override
	public void closeOutputStream()
	{
		if (moutput != null)
		{
			// Flush and close each have their own catch, so a failing flush still lets close run,
			// and any failure is ignored.
			try
			{
				moutput.flush();
			}
			catch (Exception e)
			{ }
			try
			{
				moutput.close();
			}
			catch (Exception e)
			{ }
		}
		// Cleared even when there was no stream, so the next outputStream call starts fresh.
		moutput = null;
	}

	@Override
	public IFileItem copyWithFileName(String strName)
	{
		// A path with no separator has an empty parent, so "a.txt" renamed to "b.txt" gives
		// "/b.txt", while "/x/a.txt" gives "/x/b.txt".
		return new LFtpFile(getParentFilePath() + "/" + strName, getConnectionJSON());
	}

	@Override
	public IFileItem copyWithParent()
	{
		return new LFtpFile(getParentFilePath(), getConnectionJSON());
	}

	/**
	 * Copies this file and returns a new file with the same name, but in a different
	 * parent directory path
	 * 
	 * @param strPath
	 *            the new parent directory path
	 * @return
	 */
	@Override
	public IFileItem copyWithParentFilePath(String strPath)
	{
		// Keeps this item's file name, e.g. "/in/a.txt" with "/out" gives "/out/a.txt".
		return new LFtpFile(strPath + "/" + getFileName(), getConnectionJSON());
	}

	/**
	 * Copies this file and returns a new file with another parent directory path and another
	 * filename
	 * 
	 * @param strPath
	 *            the new parent directory path
	 * @param strFileName
	 *            the new filename
	 * @return
	 */
	@Override
	public IFileItem copyWithParentFilePathAndName(String strPath, String strFileName)
	{
		return new LFtpFile(strPath + "/" + strFileName, getConnectionJSON());
	}

	/**
	 * Delete this file from the remote FTP server. Also will delete temporary downloaded copy of
	 * this file, if such has been downloaded.
	 */
	@Override
	public boolean deleteFile() throws IOException
	{
		// Ensures that any locally downloaded file will be deleted
		doDeleteLocal();
		// The local copy above is deleted only when both mfHasLocal and mfCanRemoveLocal are set,
		// so a copy that listeners still need survives. A connection that cannot be parsed then
		// gives false.
		if (getConnection() == null)
		{
			return false;
		}
		// Remembers whether the connection was closed beforehand, so the finally block closes it
		// again only in that case. A connection the caller had open stays open; later methods
		// repeat this pattern.
		boolean fDisconnect = !getConnection().isConnected();
		try
		{
			getConnection().deleteFile(getFilePath());
		}
		catch (IOException e)
		{
			if (getLogger() != null)
			{
				getLogger().log(Level.SEVERE, "Could not delete FTP file", e);
			}
			// An IOException from the server delete is logged and turned into false instead of
			// being thrown.
			return false;
		}
		finally
		{
			if (fDisconnect)
			{
				getConnection().disconnect();
			}
		}
		return true;
	}

	private void doDeleteLocal() throws IOException
	{
		// Both must hold: a downloaded copy exists, and removal was allowed after the last
		// listener went away.
		if (mfHasLocal && mfCanRemoveLocal)
		{
			if (getLogger() != null)
			{
				getLogger().log(Level.FINER, "Deletes temporary local file <b>" + getLocalFile() + "</b>");
			}
			// The flag is cleared before LUtil.delete runs, so if the delete throws, the item
			// still reports no local copy.
			mfHasLocal = false;
			LUtil.delete(getTempLocalFile(), (Logger) null);
			mfileTempLocal = null;
		}
	}

	@Override
	public void ensureLocalFile() throws IOException
	{
		// Check if the file is already downloaded
		File fileTmp = getTempLocalFile();
		// A copy that still exists on disk is reused without asking the server whether the remote
		// file changed.
		if ((fileTmp != null) && (fileTmp.exists()))
		{
			return;
		}
		// Create local temp file to use for download
		fileTmp = LUtil.createTempFile("L-FTP", getFileName());
		// Blocks removal during and after the download, so a delete thread still waiting from an
		// earlier release leaves the new copy alone. Removal is allowed again only when the last
		// listener is removed.
		mfCanRemoveLocal = false;
		// The file returned by downloadFile is the one kept, rather than the temp file passed in.
		fileTmp = getConnection().downloadFile(getFilePath(), fileTmp);
		mfileTempLocal = fileTmp;
		// deleteOnExit removes copies whose delete thread never runs before the JVM exits.
		mfileTempLocal.deleteOnExit();
		mfHasLocal = true;
	}

	@Override
	public boolean equals(Object file)
	{
		// Equal when the paths match and both connections are null or equal; each side parses its
		// connection from JSON if needed. A null path on this item throws NullPointerException.
		if ((file instanceof LFtpFile) && getFilePath().equals(((LFtpFile) file).getFilePath())
				&& (getConnection() == null ? ((LFtpFile) file).getConnection() == null
						: getConnection().equals(((LFtpFile) file).getConnection())))
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks if the file exists on the remote FTP server
	 */
	@Override
	public boolean fileExists()
	{
		boolean fExists = false;
		if (getLogger() != null)
		{
			getLogger().log(Level.FINE, "Checks if file exists");
		}
		if (getConnection() != null)
		{
			boolean fDisconnect = !getConnection().isConnected();
			if (getLogger() != null)
			{
				getLogger().log(Level.FINE, "(is connected: " + !fDisconnect + ")");
			}
			try
			{
				// On IOException the result stays false, so a server error reads the same as a
				// missing file.
				fExists = getConnection().hasFile(getFilePath());
			}
			catch (IOException e)
			{
				if (getLogger() != null)
				{
					getLogger().log(Level.SEVERE, "Could not check if file exists", e);
				}
			}
			finally
			{
				if (fDisconnect)
				{
					getConnection().disconnect();
				}
			}
		}
		if (getLogger() != null)
		{
			getLogger().log(Level.FINE, "Checks file result: " + fExists);
		}
		return fExists;
	}

	/**
	 * Get the file size. Same as getLength, implemented for the IFileItem interface
	 * 
	 * @return
	 */
	@Override
	public long fileSize()
	{
		return getLength();
	}

	public void fromJSON(JSONObject json)
	{
		String strObjectID = null;
		// org.json's optString gives an empty string for a missing key, so only a non-empty id
		// replaces the one already held.
		strObjectID = json.optString("object-id");
		if ((strObjectID != null) && !strObjectID.isEmpty())
		{
			setObjectID(strObjectID);
		}
		setPath(json.optString("path"));
		setPathFromRoot(json.optString("pathFromRoot"));
		setDirectory(json.optBoolean("isDirectory"));
		// Missing lastMod or length become 0 through optLong, not -1, so such items never query
		// the server for them; a missing isDirectory becomes false.
		setLastModifiedTime(json.optLong("lastMod"));
		setLength(json.optLong("length"));
		// Replacing the JSON also drops any cached connection.
		setConnectionJSON(json.optJSONObject("connection"));
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void fromXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException
	{
		String strObjectID = null;
		try
		{
			// A missing or unreadable object-id is ignored, and the current id is kept.
			strObjectID = (String) LUtil.getXPathResult(elRoot, "./@object-id", null, XPathConstants.STRING);
		}
		catch (XPathExpressionException | IllegalArgumentException eXPathIgnore)
		{ }
		if ((strObjectID != null) && !strObjectID.isEmpty())
		{
			setObjectID(strObjectID);
		}
		setPath((String) LUtil.getXPathResult(elRoot, "./path", null, XPathConstants.STRING));
		setPathFromRoot((String) LUtil.getXPathResult(elRoot, "./@pathFromRoot", null, XPathConstants.STRING));
		setDirectory("true".equals(LUtil.getXPathResult(elRoot, "./@isDirectory", null, XPathConstants.STRING)));
		try
		{
			// Parse failures here and in the length block are ignored, leaving the field
			// unchanged.
			setLastModifiedTime(Long.parseLong((String) LUtil.getXPathResult(elRoot, "./@lastMod", null,
					XPathConstants.STRING)));
		}
		catch (Exception e)
		{ }
		try
		{
			setLength(Long.parseLong((String) LUtil.getXPathResult(elRoot, "./@length", null, XPathConstants.STRING)));
		}
		catch (Exception e)
		{ }
		try
		{
			// Parses the first child element of connection into an AFTPConnection and stores its
			// JSON form, so the connection is held as JSON just as fromJSON leaves it.
			setConnectionJSON(AFTPConnection
					.parse(
							(Element) LUtil.getXPathResult(elRoot, "./connection/*[1]", null,
									XPathConstants.NODE)).toJSON());
		}
		catch (XPathExpressionException | IllegalArgumentException | InstantiationException | IllegalAccessException
				| ClassNotFoundException eXPathIgnore)
		{
			eXPathIgnore.printStackTrace();
		}
	}

	public AFTPConnection getConnection()
	{
		// Parsed once and cached until setConnectionJSON replaces the JSON. If parsing fails, null
		// is returned and the parse is tried again on the next call.
		if (mconnection == null)
		{
			try
			{
				mconnection = AFTPConnection.parseJSON(getConnectionJSON());
			}
			catch (IllegalArgumentException | InstantiationException | IllegalAccessException
					| ClassNotFoundException | InvocationTargetException | NoSuchMethodException
					| SecurityException e)
			{
				if (getLogger() != null)
				{
					getLogger().log(Level.SEVERE, "Could not get FTP connection", e);
				}
				else if (LUtil.isLogging(Level.SEVERE))
				{
					LUtil.log(Level.SEVERE, "Could not get FTP connection", e);
				}
			}
		}
		if (mconnection != null)
		{
			// The logger is pushed on every call, so a logger set later through setLogger reaches
			// an already cached connection.
			mconnection.setLogger(getLogger(), null);
		}
		return mconnection;
	}

	public JSONObject getConnectionJSON()
	{
		return mjsonConnection;
	}

	@Override
	public IFileItem getCopy()
	{
		return new LFtpFile(getFilePath(), getConnectionJSON());
	}

	/**
	 * Get thread ID from threads started with specific runnable
	 */
	@Override
	public int getCurrentThreadID(String strThreadClass)
	{
		// Only the delete-thread key is known; any other class name gives 0.
		if (THREAD_ID_DELETE_KEY.equals(strThreadClass))
		{
			return THREAD_ID_DELETE;
		}
		return 0;
	}

	@Override
	public String getFileName()
	{
		// With no slash the whole path is returned (lastIndexOf gives -1, plus 1 is 0). A trailing
		// slash gives an empty name, e.g. "/a/b/" gives "".
		return getFilePath().substring(getFilePath().lastIndexOf("/") + 1);
	}

	@Override
	public String getFilePath()
	{
		return mstrPath;
	}

	@Override
	public long getLastModified()
	{
		// Delegates to lastModified, which buffers the result
		return lastModified();
	}

	@Override
	public long getLength()
	{
		// A failed query leaves -1, so callers must handle -1, and the next call queries again.
		if (mlSize == -1)
		{
			try
			{
				if (getConnection() != null)
				{
					boolean fDisconnect = !getConnection().isConnected();
					try
					{
						mlSize = getConnection().getFileSize(getFilePath());
					}
					catch (IOException e)
					{
						if (getLogger() != null)
						{
							getLogger().log(Level.SEVERE, "Could not get FTP file size on remote FTP server", e);
						}
					}
					finally
					{
						if (fDisconnect)
						{
							getConnection().disconnect();
						}
					}
				}
			}
			catch (Exception e)
			{
				// The outer catch also logs unchecked exceptions from parsing or calling the
				// connection, instead of throwing them.
				if (getLogger() != null)
				{
					getLogger().log(Level.SEVERE, "Could not get FTP file size on remote FTP server", e);
				}
			}
		}
		return mlSize;
	}

	protected EventListenerList getListeners()
	{
		if (mlstListener == null)
		{
			mlstListener = new EventListenerList();
		}
		return mlstListener;
	}

	/**
	 * Get the temporary downloaded local file, or null if there is none
	 */
	@Override
	public File getLocalFile()
	{
		return hasLocalFile() ? getTempLocalFile() : null;
	}

	/**
	 * Get the logger
	 * 
	 * @return
	 */
	public Logger getLogger()
	{
		return mlogger;
	}

	@Override
	public String getName()
	{
		return getFileName();
	}

	@Override
	public String getObjectID()
	{
		if (mstrObjectID == null)
		{
			// Built once and then cached, e.g. "FTP /in/a.txt (host:21) - " followed by the first
			// five characters of a random UUID. Without a connection it is just "FTP " and the
			// path.
			mstrObjectID = "FTP " + getFilePath()
					+ (getConnection() == null ? ""
							: " (" + getConnection().getHost() + ":" + getConnection().getPort() +
							")" + " - " + UUID.randomUUID().toString().substring(0, 5));
		}
		return mstrObjectID;
	}

	@Override
	public String getParentFileName()
	{
		// Strips trailing separators from the parent path and takes the part after the last "/",
		// e.g. "/a/b/c.txt" gives parent "/a/b" and name "b". A parent without "/" is returned
		// whole.
		StringBuffer str = new StringBuffer(getParentFilePath());
		while ((str.length() > 0)
				&& ((str.charAt(str.length() - 1) == '/') || (str.charAt(str.length() - 1) == '\\')))
		{
			str.setLength(str.length() - 1);
		}
		return str.lastIndexOf("/") == -1 ? str.toString() : str.substring(str.lastIndexOf("/") + 1);
	}

	@Override
	public String getParentFilePath()
	{
		StringBuffer str = new StringBuffer(getFilePath());
		// Cuts at whichever of "/" or "\\" comes last, then strips trailing separators. For
		// example, "/a/b/c.txt" gives "/a/b", "dir\\x" gives "dir" and "/a//b" gives "/a". A path
		// with no separator, or only a leading one, gives "".
		int iIndex = str.lastIndexOf("/");
		int iIndex2 = str.lastIndexOf("\\");
		if ((iIndex == -1) && (iIndex2 == -1))
		{
			str.setLength(0);
		}
		else if ((iIndex > -1) && (iIndex2 == -1))
		{
			str = new StringBuffer(str.substring(0, iIndex));
		}
		else if ((iIndex == -1) && (iIndex2 > -1))
		{
			str = new StringBuffer(str.substring(0, iIndex2));
		}
		else
		{
			str = new StringBuffer(str.substring(0, Math.max(iIndex, iIndex2)));
		}
		while ((str.length() > 0)
				&& ((str.charAt(str.length() - 1) == '/') || (str.charAt(str.length() - 1) == '\\')))
		{
			str.setLength(str.length() - 1);
		}
		return str.toString();
	}

	/**
	 * The path from the base directory, or an empty string if not set
	 * 
	 * @return
	 */
	public String getPathFromRoot()
	{
		return mstrPathFromRoot == null ? "" : mstrPathFromRoot;
	}

	/**
	 * Get the temporary downloaded file
	 * 
	 * @return
	 */
	private File getTempLocalFile()
	{
		return mfileTempLocal;
	}

	@Override
	public boolean hasLocalFile()
	{
		return mfHasLocal;
	}

	/**
	 * Input stream from the remote FTP server
	 */
	@Override
	public InputStream inputStream()
	{
		InputStream input = null;
		// isFile may query the directory flag, and fileExists makes its own server round trip
		// before the stream is opened. A directory, a missing file or an open failure all give
		// null.
		if (isFile() && fileExists())
		{
			try
			{
				input = getConnection().inputStream(getFilePath());
			}
			catch (IOException e)
			{
				if (getLogger() != null)
				{
					getLogger().log(Level.SEVERE, "Could not create input stream for " + this, e);
				}
				input = null;
			}
		}
		return input;
	}

	@Override
	public boolean isDirectory()
	{
		// Asks the server once through getFile. On failure the flag stays null, false is returned
		// and the next call asks again.
		if (mfDirectory == null)
		{
			try
			{
				if (getConnection() != null)
				{
					boolean fDisconnect = !getConnection().isConnected();
					try
					{
						mfDirectory = Boolean.valueOf(getConnection().getFile(getFilePath()).isDirectory());
					}
					catch (IOException e)
					{
						if (getLogger() != null)
						{
							getLogger().log(Level.SEVERE, "Could not get FTP directory flag on remote FTP server", e);
						}
					}
					finally
					{
						if (fDisconnect)
						{
							getConnection().disconnect();
						}
					}
				}
			}
			catch (Exception e)
			{
				if (getLogger() != null)
				{
					getLogger().log(Level.SEVERE, "Could not get FTP directory flag on remote FTP server", e);
				}
			}
		}
		if (mfDirectory != null)
		{
			return mfDirectory.booleanValue();
		}
		return false;
	}

	@Override
	public boolean isFile()
	{
		// An unknown type, including one whose lookup failed, counts as a file.
		return !isDirectory();
	}

	@Override
	public boolean isHidden()
	{
		return LUtil.isHidden(getFileName());
	}

	/**
	 * FTP file is always in the cloud
	 */
	@Override
	public boolean isInCloud()
	{
		return true;
	}

	@Override
	public boolean isSameFile(IFileItem file)
	{
		return equals(file);
	}

	@Override
	public boolean isWeakReference()
	{
		return !hasLocalFile();
	}

	/**
	 * Get the modification time. The result is buffered, so the FTP server is only
	 * asked once as long as no time has been set.
	 */
	@Override
	public long lastModified()
	{
		// Directories get 0 without a server call. With no connection or a failed query, -1 is
		// returned and the server is asked again next time.
		if (mlModificationTime == -1L)
		{
			if (isDirectory())
			{
				// We do not have folder modification times here
				mlModificationTime = 0L;
			}
			else if (getConnection() != null)
			{
				boolean fDisconnect = !getConnection().isConnected();
				try
				{
					mlModificationTime = getConnection().getTimestamp(getFilePath());
				}
				catch (IOException e)
				{
					if (getLogger() != null)
					{
						getLogger().log(Level.SEVERE, "Could not get timestamp for " + this, e);
					}
				}
				finally
				{
					if (fDisconnect)
					{
						getConnection().disconnect();
					}
				}
			}
		}
		return mlModificationTime;
	}

	@Override
	public String[] listFileNames()
	{
		List<LFtpFile> lst = null;
		String[] rgstr = new String[0];
		if (getConnection() != null)
		{
			boolean fDisconnect = !getConnection().isConnected();
			try
			{
				// The connection returns LFtpFile entries, and only their names are kept. No
				// connection, a null list or a failure gives the empty array, never null.
				lst = getConnection().list(getFilePath());
				if (lst != null)
				{
					rgstr = new String[lst.size()];
					for (int i = 0, iM = rgstr.length; i < iM; i++)
					{
						rgstr[i] = lst.get(i).getFileName();
					}
				}
			}
			catch (IOException | ParseException e)
			{
				if (getLogger() != null)
				{
					getLogger().log(Level.SEVERE,
							"Could not list remote FTP folder for '" + getFilePath() + "'",
							e);
				}
			}
			finally
			{
				if (fDisconnect)
				{
					getConnection().disconnect();
				}
			}
		}
		lst = null;
		return rgstr;
	}

	@Override
	public IFileItem[] listFiles()
	{
		List<LFtpFile> lst = null;
		// Created as LFtpFile[] so the connection's items can be stored directly. The result is
		// empty, not null, when nothing could be listed.
		IFileItem[] rgFile = new LFtpFile[0];
		if (getConnection() != null)
		{
			boolean fDisconnect = !getConnection().isConnected();
			try
			{
				lst = getConnection().list(getFilePath());
				if (lst != null)
				{
					rgFile = new LFtpFile[lst.size()];
					for (int i = 0, iM = rgFile.length; i < iM; i++)
					{
						rgFile[i] = lst.get(i);
					}
				}
			}
			catch (IOException | ParseException e)
			{
				if (getLogger() != null)
				{
					getLogger().log(Level.SEVERE,
							"Could not list remote FTP folder for '" + getFilePath() + "'",
							e);
				}
			}
			finally
			{
				if (fDisconnect)
				{
					getConnection().disconnect();
				}
			}
		}
		lst = null;
		return rgFile;
	}

	/**
	 * Creates a folder on the FTP server
	 */
	@Override
	public boolean mkdirs()
	{
		if (getConnection() == null)
		{
			return false;
		}
		boolean fDisconnect = !getConnection().isConnected();
		try
		{
			getConnection().createFolder(getFilePath());
		}
		catch (IOException e)
		{
			if (getLogger() != null)
			{
				getLogger().log(Level.SEVERE, "Could not create folder for " + this, e);
			}
			// Failures are logged and reported as false, as in deleteFile.
			return false;
		}
		finally
		{
			if (fDisconnect)
			{
				getConnection().disconnect();
			}
		}
		return true;
	}

	@Override
	public OutputStream outputStream(boolean fAppend) throws IOException
	{
		// A stream left from an earlier call is flushed and closed first, so moutput holds at most
		// one stream per item.
		if (moutput != null)
		{
			closeOutputStream();
		}
		try
		{
			// A null connection and an IOException both end in the IOException below, which does
			// not carry the original exception. Its message comes from toString, which may query
			// the server for the directory flag.
			moutput = getConnection() == null ? null : getConnection().outputStream(getFilePath());
		}
		catch (IOException eIO)
		{ }
		if (moutput == null)
		{
			throw new IOException("Could not create output stream for " + toString());
		}
		return moutput;
	}

	/**
	 * Read from the stored format
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Reads the single UTF string written by writeObject, trying JSON first and XML when that
		// fails. Field initializers do not run during deserialization, so fields not set by the
		// parser keep Java defaults (0, false, null), not the -1 markers.
		String strStored = in.readUTF();
		try
		{
			fromJSON(new JSONObject(strStored));
		}
		catch (Exception e)
		{
			try
			{
				fromXML(LUtil.getXMLDocument(strStored).getDocumentElement());
			}
			catch (XPathExpressionException | IllegalArgumentException eProbablyJSON)
			{
				// Only the JSON error is logged, even though XML parsing failed as well.
				LUtil.log(Level.SEVERE, "Could not read FTP file object", e);
			}
		}
	}

	@Override
	public void removeLocalFileListener(FileItemLocalListener listener)
	{
		// getListenerList returns class/listener pairs, so only even indices hold classes. The
		// bound length - 1 keeps the pair in range, and an empty array skips the loop.
		getListeners().remove(FileItemLocalListener.class, listener);
		Object[] rglistener = getListeners().getListenerList();
		boolean fEmpty = true;
		for (int i = 0, iM = rglistener == null ? 0 : rglistener.length - 1; i < iM; i += 2)
		{
			if (rglistener[i] == FileItemLocalListener.class)
			{
				fEmpty = false;
				break;
			}
		}
		if (fEmpty)
		{
			// Reached whenever no local-file listener is left, even if the removed listener was
			// never added. The delete thread started then finds mfHasLocal false if no copy
			// exists, and does nothing.
			removeLocalIsOk();
		}
		rglistener = null;
	}

	private void removeLocalIsOk()
	{
		mfCanRemoveLocal = true;
		// Start the timeout thread
		new DeleteLocalFileThread(++THREAD_ID_DELETE, this, THREAD_ID_DELETE_KEY).start();
	}

	@Override
	public boolean renameTo(IFileItem file)
	{
		// Renaming is not supported
		return false;
	}

	public LFtpFile setConnectionJSON(JSONObject json)
	{
		// Clearing the cache makes getConnection parse the new JSON; the old connection object is
		// not disconnected here.
		mconnection = null;
		mjsonConnection = json;
		return this;
	}

	public LFtpFile setDirectory(boolean fDirectory)
	{
		// A set flag lets isDirectory skip its server lookup.
		mfDirectory = Boolean.valueOf(fDirectory);
		return this;
	}

	@Override
	public void setLastModifiedTime(long time)
	{
		// Any value other than -1 is returned by lastModified without a server call.
		mlModificationTime = time;
	}

	/**
	 * Set file size. Set here as an optimization, to prevent querying the FTP server for the
	 * length
	 * 
	 * @param lSize
	 * @return
	 */
	public LFtpFile setLength(long lSize)
	{
		mlSize = lSize;
		return this;
	}

	public LFtpFile setLogger(Logger logger)
	{
		mlogger = logger;
		return this;
	}

	@Override
	public void setObjectID(String str)
	{
		mstrObjectID = str;
	}

	public LFtpFile setPath(String str)
	{
		mstrPath = str;
		return this;
	}

	/**
	 * Set path from base directory
	 * 
	 * @param str
	 * @return
	 */
	public LFtpFile setPathFromRoot(String str)
	{
		mstrPathFromRoot = str;
		return this;
	}

	public String toHTMLString()
	{
		return new StringBuffer()
				.append("FTP file [").append(getFilePath())
				.append(isDirectory() ? " (folder)" : " (file)")
				.append(", host: ").append(getConnection() == null ? "?" : getConnection().getHost())
				.append("]").toString();
	}

	@Override
	public String toString()
	{
		// Queries the directory flag and may parse the connection, so printing or logging an item
		// can reach the server.
		return new StringBuffer()
				.append("FTP file[").append(getFilePath())
				.append(isDirectory() ? " (folder)" : " (file)")
				.append(", host: ").append(getConnection() == null ? "?" : getConnection().getHost())
				.append("]").toString();
	}

	public JSONObject toJSON()
	{
		// isDirectory, getLastModified, getLength and getObjectID may query the server or create
		// the id when not cached, so building this JSON can cause network traffic. fromJSON reads
		// back every key except class and type.
		JSONObject json = new JSONObject();
		json.put("class", getClass().getName());
		json.put("type", "FTP file");
		json.put("object-id", getObjectID());
		json.put("isDirectory", isDirectory());
		json.put("lastMod", getLastModified());
		json.put("length", getLength());
		json.put("pathFromRoot", getPathFromRoot());
		json.put("path", getFilePath());
		json.put("connection", getConnectionJSON());
		return json;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Element toXML() throws IOException
	{
		Document doc = LUtil.getEmptyDocument("lftpFile");
		Element elRoot = doc.getDocumentElement();
		Element elTmp = null;
		elRoot.setAttribute("object-id", getObjectID());
		elRoot.setAttribute("isDirectory", isDirectory() ? "true" : "false");
		elRoot.setAttribute("lastMod", "" + getLastModified());
		elRoot.setAttribute("length", "" + getLength());
		elRoot.setAttribute("pathFromRoot", getPathFromRoot());
		elTmp = doc.createElement("path");
		elTmp.appendChild(doc.createTextNode(getFilePath()));
		elRoot.appendChild(elTmp);
		elTmp = doc.createElement("connection");
		if (getConnectionJSON() != null)
		{
			try
			{
				// The connection's own XML is adopted into this document. If conversion fails, the
				// connection element stays empty and only a stack trace is printed.
				elTmp.appendChild(doc.adoptNode(AFTPConnection.parseJSON(getConnectionJSON()).toXML()));
			}
			catch (DOMException | ClassNotFoundException | InstantiationException | IllegalAccessException
					| IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e)
			{
				e.printStackTrace();
			}
		}
		elRoot.appendChild(elTmp);
		return elRoot;
	}

	@Override
	public long writeFile(InputStream input) throws IOException
	{
		long lWritten = 0;
		if (getConnection() != null)
		{
			boolean fDisconnect = !getConnection().isConnected();
			try
			{
				// After the write, the size is read back from the server. If that fails, the
				// cached or freshly queried length is used, which can be -1. A null connection or
				// a failed write returns 0.
				getConnection().writeFile(input, getFilePath());
				try
				{
					lWritten = getConnection().getFileSize(getFilePath());
				}
				catch (Exception e)
				{
					lWritten = getLength();
				}
			}
			catch (IOException e)
			{
				if (getLogger() != null)
				{
					getLogger().log(Level.SEVERE, "Could not write file " + this, e);
				}
			}
			finally
			{
				if (fDisconnect)
				{
					getConnection().disconnect();
				}
			}
		}
		return lWritten;
	}

	/**
	 * Write to stored format
	 * 
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// Only this string is written, so readObject must read exactly one UTF string. writeUTF
		// throws UTFDataFormatException when the encoded JSON exceeds 65535 bytes.
		out.writeUTF(toJSON().toString());
	}

}
