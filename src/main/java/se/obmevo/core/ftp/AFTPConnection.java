package se.obmevo.core.ftp;

import com.jscape.inet.ftp.FtpDownloadEvent;
import com.jscape.inet.ftp.FtpProgressEvent;
import com.jscape.inet.ftp.FtpUploadEvent;
import com.jscape.inet.sftp.events.SftpDownloadEvent;
import com.jscape.inet.sftp.events.SftpProgressEvent;
import com.jscape.inet.sftp.events.SftpUploadEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.util.StringUtil;

/**
 * A FTP connection.
 * Implementations can be SFTP, FTP, FTP over SSL, etc.
 */
public abstract class AFTPConnection {
	
	/**
	 * Default connection timeout in milliseconds: 1000*30 = 30000 ms, that is 30 seconds. Not part
	 * of equals().
	 */
	private int miConnectionTimeout = 1000*30;

    /** Host name */
    private String mstrHost;

    /** User name */
    private String mstrUser;

    /** User password */
    private String mstrPassword;
    
    /** Port, <= 0 for default port. */
    private int miPort;
    
    /** Passive connection */
    private boolean mfPassive;
    
    /** Encoding used for special characters in directory listings. Supply <code>null</code> for default. */
    private String mstrEncoding;

    
    /** Listener list */
    private transient EventListenerList mlistenerList;
    
    
    /** Log to keep track of FTP activity */
    private Logger mlogger;
        
    /** Output stream to write debug messages to or <code>null</code> for not debug. */
    private PrintStream mstreamDebug;
    
    /** Transfer type */
    private FTPTransferType mtypeTransfer = FTPTransferType.AUTO;

    
    /**
     * Creates a new object. Empty constructor for inheritance, nothing is
     * instantiated until {@link #connect()} is called and the connection is
     * established.
     */
    public AFTPConnection() {        
    }
    
    /**
     * Creates a new object with a logger and a debug stream. The connection
     * is not established until {@link #connect()} is called.
     * 
     * @param logger Log to write logging messages to or <code>null</code> for no logging.
     * @param streamDebug Output stream to write debug messages to or <code>null</code> for not debug.
     */
    public AFTPConnection(Logger logger, PrintStream streamDebug) {
    	this();

    	// The debug stream is stored before the message below is printed, and updateDebug() runs
    	// inside setLogger, so subclasses may see the logger and stream before any connection
    	// exists.
    	setLogger(logger, streamDebug);
    	if (streamDebug != null) {
    		streamDebug.println("FTP connection created, not yet established");
    	}
    }
    
    
    /**
	 * @param listenerDownload Adds a listener that gets activated every time
	 *            something is downloaded.
	 */
    public void addDownloadListener(DownloadListener listenerDownload) {
    	// The listener list is created lazily, so every fire and remove method must allow for it
    	// still being null.
    	if (mlistenerList == null) {
    		mlistenerList = new EventListenerList();
    	}
    	
    	// EventListenerList keeps pairs of (class, listener) in one flat array; the fire methods
    	// depend on that layout.
    	mlistenerList.add(DownloadListener.class, listenerDownload);
    }
    
    /**
	 * Adds a listener that gets activated every time a connection is opened or closed.
	 * 
	 * @param listenerConnection Listener.
	 */
    public void addFTPConnectionListener(FTPConnectionListener listenerConnection) {
    	if (mlistenerList == null) {
    		mlistenerList = new EventListenerList();
    	}
    	
    	mlistenerList.add(FTPConnectionListener.class, listenerConnection);
    }
    
    /**
	 * @param listener Adds a listener that gets activated every time something is uploaded.
	 */
    public void addUploadListener(UploadListener listener) {
    	if (mlistenerList == null) {
    		mlistenerList = new EventListenerList();
    	}
    	mlistenerList.add(UploadListener.class, listener);
    }
    
    /**
     * Attempts to establish a connection. If the connection is already
     * established the method will return at once.
     * 
     * @throws IOException
     *             Connection could not be established.
     */
    public final void connect() throws IOException {
    	// Makes connect() idempotent; connectImpl is only reached when no connection is open.
    	if (isConnected()) {
    		return;
    	}
    	
    	this.connectImpl();
    }
    
    /**
     * Attempts to establish a connection. If the connection is already
     * established the method will return at once.
     * 
     * @throws IOException
     *             Connection could not be established.
     */
    public abstract void connectImpl() throws IOException;
    
    /**
     * Creates the dir on the FTP server.
     * 
     * @param strRemoteFilePath
     *            Remote file/directory path, including file name <b>and</b> the
     *            file extension.
     * 
	 * @return <code>true</code> if the directory was created or already exists,
	 *         <code>false</code> if probably permission denied.
	 * @throws IOException
	 *             No connection or I/O error.
	 */
    public abstract boolean createFolder(String strRemoteFilePath) throws IOException;
    
    
    
	public abstract void deleteFile(String strRemotePathWithFile) throws IOException ;

	public abstract void deleteFiles(List<String> lstFiles) throws IOException;
    
    /**
     * Disconnects from the FTP and cleans up all resources.
     */
    public final void disconnect() {
    	// Does nothing when not connected, so the setters can call it freely on a fresh object.
    	if (isConnected()) {
    		System.out.println("Disconnect [AFTPConnection]");
    		log(Level.FINER, "Disconnects from " + getHost());
    		disconnectImpl();
    		// The debug stream belongs to the caller, so it is only flushed here and stays usable
    		// if the connection is opened again.
    		if (getDebugStream() != null) {
    			getDebugStream().flush();
    		}
    	}
    }
    
    /**
     * Disconnects from the FTP and cleans up all resources.
     */
    protected abstract void disconnectImpl();
    
    
    /**
     * Downloads the file located at the specified path.
     * 
     * @param strRemotePath
     *            Remote file/directory path, including file name <b>and</b> the
     *            file extension.
     * @param fileLocal
     *            Local file object to write to, or <code>null</code> to just
     *            write to a temporary file in default path.
     * @return The downloaded file, or <code>null</code> if not found.
     * @throws IOException
     *             Not connected or I/O exception.
     */
    public abstract File downloadFile(String strRemotePath, File fileLocal) throws IOException;
    
    
    
    /**
     * Tells wether two FTP connections are equal or not. Connection timeout is not included.
     * 
     * @param conn Object for checking equality with.
     */
    @Override
    public boolean equals(Object conn) {
    	// Compares host, user, password, encoding, port and passive flag only. Timeout, transfer
    	// type, logger and class are ignored. The getters never return null, so the chained equals
    	// calls cannot throw. hashCode is not overridden to match.
    	if ((conn instanceof AFTPConnection)
    		&& getHost().equals(((AFTPConnection)conn).getHost())
    		&& getUser().equals(((AFTPConnection)conn).getUser())
    		&& getPassword().equals(((AFTPConnection)conn).getPassword())
    		&& getEncoding().equals(((AFTPConnection)conn).getEncoding())
    		&& getPort() == ((AFTPConnection)conn).getPort()
    		&& isPassive() == ((AFTPConnection)conn).isPassive()) {
    			return true;
    	}
    	return false;
    }
    
    
    /**
     * Fires that a connection has been established.
     */
    protected void fireConnectionEstablished() {
    	// getListenerList returns pairs: even indexes hold the listener class and odd indexes hold
    	// the listener. With 3 listeners the array length is 6, iM is 5, and i visits 0, 2 and 4.
    	Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    	log(Level.FINER, "Connected");
    	// The bound is length - 1, so i + 1 is always a valid index. A null list gives 0 and the
    	// loop never runs.
    	for (int i = 0, iM = (rglistener == null ? 0 : rglistener.length - 1); i < iM; i += 2) {
    		if (rglistener[i] == FTPConnectionListener.class) {
    			// Any Throwable from a listener is swallowed, so one failing listener cannot stop
    			// the others or break the connection.
    			try {
    				((FTPConnectionListener)rglistener[i + 1]).ftpConnectionEstablished(this);
    			}
    			catch (Throwable t) {
    			}
    		}
    	}
    	rglistener = null;
    }
    
    /**
     * Fires that an existing connection has been lost.
     */
    protected void fireConnectionLost() {
    	Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    	log(Level.FINER, "Connection lost");
    	for (int i = 0, iM = (rglistener == null ? 0 : rglistener.length - 1); i < iM; i += 2) {
    		if (rglistener[i] == FTPConnectionListener.class) {
    			try {
    				((FTPConnectionListener)rglistener[i + 1]).ftpConnectionLost(this);
    			}
    			catch (Throwable t) {
    			}
    		}
    	}
    	rglistener = null;
	}
    
    
    /**
	 * Fires that a download has finished.
	 * 
	 * @param evt
	 *            Download event.
	 */
    protected void fireDownloadFinished(SftpDownloadEvent evt) {
    	// Adapts an SFTP event to the FTP event type, so download listeners only ever receive
    	// FtpDownloadEvent.
    	fireDownloadFinished(new FtpDownloadEvent(
    		evt.getSource(),
    		evt.getFilename(),
    		evt.getPath(),
    		evt.getLocalPath(),
    		evt.getFilesize(),
    		evt.getTime()
    	));
    }
    
    
    
    /**
	 * Fires that a download has finished.
	 * 
	 * @param evt
	 *            Download event.
	 */
    protected void fireDownloadFinished(FtpDownloadEvent evt) {
    	Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    	log(Level.FINER, "Download finished: " + evt.getFilename() + " " + evt.getSize() + " bytes (FTP: " + evt.getPath() + ", local: " + evt.getLocalPath() + ")");
    	for (int i = 0, iM = (rglistener == null ? 0 : rglistener.length - 1); i < iM; i += 2) {
    		if (rglistener[i] == DownloadListener.class) {
    			try {
    				((DownloadListener)rglistener[i + 1]).downloadFinished(this, evt);
    			}
    			catch (Throwable t) {
    			}
    		}
    	}
    	rglistener = null;
    }
    
    /**
	 * Fires a download progress message.
	 * 
	 * @param evt Progress info.
	 */
    protected void fireDownloadProgress(SftpProgressEvent evt) {
    	// SFTP progress events carry no remote path here, so an empty string is passed in its
    	// place.
    	fireDownloadProgress(new FtpProgressEvent(
    		evt.getSource(),
    		evt.getFilename(),
    		"",
    		evt.getMode(),
    		evt.getBytes(),
    		evt.getTotalBytes()
    	));
    }
    
    /**
	 * Fires a download progress message.
	 * 
	 * @param evt Progress info.
	 */
    protected void fireDownloadProgress(FtpProgressEvent evt) {
    	// No log line here, unlike the finished events. Progress can fire once per read chunk.
    	Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    	
    	for (int i = 0, iM = (rglistener == null ? 0 : rglistener.length - 1); i < iM; i += 2) {
    		if (rglistener[i] == DownloadListener.class) {
    			try {
    				((DownloadListener)rglistener[i + 1]).downloadProgress(
    					this,
    					evt
    				);
    			}
    			catch (Throwable t) {
    			}
    		}
    	}
    	rglistener = null;
    }
    
    
    
    /**
	 * Fires that an FTP download has started.
	 * 
	 * @param strPath Path of the file that is downloaded, including file name and extension.
	 */
    protected void fireDownloadStarted(String strPath) {
    	Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    	for (int i = 0, iM = (rglistener == null ? 0 : rglistener.length - 1); i < iM; i += 2) {
    		if (rglistener[i] == DownloadListener.class) {
    			try {
    				((DownloadListener)rglistener[i + 1]).downloadStarted(
    					this,
    					strPath
    				);
    			}
    			catch (Throwable t) {
    			}
    		}
    	}
    	rglistener = null;
    }
    
    
    /**
	 * Fires that an upload has finished.
	 * 
	 * @param evt
	 *            Upload event.
	 */
    protected void fireUploaded(SftpUploadEvent evt) {
    	// Adapts an SFTP upload event to FtpUploadEvent, so upload listeners see a single event
    	// type.
    	fireUploaded(new FtpUploadEvent(
    		evt.getSource(),
    		evt.getFilename(),
    		evt.getPath(),
    		evt.getLocalPath(),
    		evt.getFilesize(),
    		evt.getTime()
    	));
    }
    
    
    
    
    /**
	 * Fires that an upload has finished.
	 * 
	 * @param evt
	 *            Upload event.
	 */
    protected void fireUploaded(FtpUploadEvent evt) {
    	Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    	log(Level.FINER, "Upload finished: " + evt.getFilename() + " " + evt.getSize() + " bytes (FTP: " + evt.getPath() + ", local: " + evt.getLocalPath() + ")");
    	for (int i = 0, iM = (rglistener == null ? 0 : rglistener.length - 1); i < iM; i += 2) {
    		if (rglistener[i] == UploadListener.class) {
    			try {
    				((UploadListener)rglistener[i + 1]).uploaded(evt);
    			}
    			catch (Throwable t) {
    			}
    		}
    	}
    	rglistener = null;
    }
    
    /**
	 * Fires an upload progress message.
	 * 
	 * @param evt Progress info.
	 */
    protected void fireUploadProgress(SftpProgressEvent evt) {
    	fireUploadProgress(new FtpProgressEvent(
    		evt.getSource(),
    		evt.getFilename(),
    		"",
    		evt.getMode(),
    		evt.getBytes(),
    		evt.getTotalBytes()
    	));
    }
    
    /**
	 * Fires an upload progress message.
	 * 
	 * @param evt Progress info.
	 */
    protected void fireUploadProgress(FtpProgressEvent evt) {
    	Object[] rglistener = (mlistenerList == null ? null : mlistenerList.getListenerList());
    	
    	for (int i = 0, iM = (rglistener == null ? 0 : rglistener.length - 1); i < iM; i += 2) {
    		if (rglistener[i] == UploadListener.class) {
    			try {
    				((UploadListener) rglistener[i + 1]).uploadProgress(evt);
    			}
    			catch (Throwable t) {
    			}
    		}
    	}
    	rglistener = null;
    }
    
    
    
    /**
     * Fixes the FTP path by removing all leading slashes.
     * 
     * @param strPath
     *            Path to fix.
     * @return New path.
     */
    protected String fixPath(String strPath) {
        // Null is treated as an empty path. Every leading slash is stripped, so "//a/b" becomes
        // "a/b" and "/" becomes "".
        String str = (strPath == null ? "" : strPath);

        while (str.startsWith("/")) {
            str = str.substring(1);
        }

        return str;
    }
    
    
    
    /**
     * Populates from an JSON object
     * 
     * @param json JSON object to populate with.
     */
    public void fromJSON(JSONObject json) {
    	// optString and optInt give defaults when a key is missing: "" for strings, 0 for the port
    	// (the default-port value) and false for passive. Each setter also disconnects first.
    	this.setHost(json.optString("host"));
        this.setUser(json.optString("user"));
        // The stored password is encoded; it is decoded here to mirror encodePassword in toJSON.
        this.setPassword(StringUtil.decodePassword(json.optString("password")));
        this.setPort(json.optInt("port"));
        this.setPassive(json.optBoolean("passive"));
        // A missing key stores "", and getEncoding then reports it as "UTF-8".
        this.setEncoding(json.optString("encoding"));
        // A missing transfer type gives AUTO, a missing timeout keeps the current one.
        this.setTransferType(FTPTransferType.parse(json.optString("transferType")));
        this.setConnectionTimeout(json.optInt("timeout", getConnectionTimeout()));
    }
    
    
    
    /**
     * Populates from an XML element
     * 
     * @param elRoot XML element to populate with.
     * 
     * @throws XPathExpressionException Invalid XML
     * @throws IllegalArgumentException Wrong format
     */
    @Deprecated
    public void fromXML(Element elRoot) throws XPathExpressionException, IllegalArgumentException {  	
        setHost((String)LUtil.getXPathResult(elRoot, "./@host", null, XPathConstants.STRING));
        setUser((String)LUtil.getXPathResult(elRoot, "./@user", null, XPathConstants.STRING));
        setPassword(StringUtil.decodePassword((String)LUtil.getXPathResult(elRoot, "./@password", null, XPathConstants.STRING)));
        // Integer.parseInt throws NumberFormatException, an IllegalArgumentException, when the
        // port attribute is missing or empty.
        setPort(Integer.parseInt((String)LUtil.getXPathResult(elRoot, "./@port", null, XPathConstants.STRING)));
        // Only the exact string "true" turns passive mode on; anything else, including an empty
        // attribute, means active mode.
        setPassive("true".equals(LUtil.getXPathResult(elRoot, "./@passive", null, XPathConstants.STRING)));
        setEncoding((String)LUtil.getXPathResult(elRoot, "./@encoding", null, XPathConstants.STRING));
        setTransferType(FTPTransferType.parse((String)LUtil.getXPathResult(elRoot, "./@transferType", null, XPathConstants.STRING)));
        String strTimeout = (String)LUtil.getXPathResult(elRoot, "./@timeout", null, XPathConstants.STRING);
        if (!strTimeout.isEmpty()) {
        	setConnectionTimeout(Integer.parseInt(strTimeout));
        }
    }
    
  
    
    /**
     * Returns the checksum of a file.
     * 
     * @param strRemotePath
     *            Remote file/directory path, including file name <b>and</b> the
     *            file extension.
     * 
     * @return Checksum.
     * @throws IOException
     *             Not connected or I/O exception.
     */
    public abstract String getChecksum(String strRemotePath) throws IOException;
    
    
    /**
	 * @return Gets the connection timeout, in milliseconds. Default is 30 sec.
	 */
    public int getConnectionTimeout() {
    	return miConnectionTimeout;
    }
    
    
    /**
     * @return Output stream to write debug messages to or <code>null</code> for not debug.
     */
    public PrintStream getDebugStream() {
    	return mstreamDebug;
    }

    /**
     * @return Encoding used for special characters in directory listings. "UTF-8" if not set.
     */
    public String getEncoding() {
    	// Null and empty both fall back to "UTF-8". That is why equals and toJSON never see a null
    	// encoding.
    	return (mstrEncoding == null || mstrEncoding.length() == 0 ? "UTF-8" : mstrEncoding);
    }
    
    
    /**
	 * Gets a file.
	 * 
	 * @param strPath
	 *            Path to the file, can be complete including file name, or
	 *            relative with file in the default FTP folder.
	 * @return The file, or <code>null</code> if not found.
	 * @throws IOException
	 *             No connection
	 * @throws ParseException
	 *             The FTP server did not return the expected format.
	 */
	public LFtpFile getFile(String strPath) throws IOException, ParseException {
    	// Splits at the last slash. "a/b/c.txt" gives folder "a/b/" (slash kept) and name "c.txt".
    	// With no slash, the folder is "" and the whole string is the name. A null path throws
    	// NullPointerException.
    	int iIndex = strPath.lastIndexOf("/");
    	String strFolder = (iIndex == -1 ? "" : strPath.substring(0, iIndex + 1));
    	String strFileName = strPath.substring(iIndex + 1);
    	
    	log(Level.FINER, "Gets file '" + strPath + "', listing folder '" + strFolder + "'");
    	// list() disconnects afterwards if there was no connection before, so a lookup on an
    	// unconnected object does not leave a connection open.
    	for (LFtpFile file : list(strFolder)) {
    		// The name must match exactly, case included. The first match wins.
    		if (file.getFileName().equals(strFileName)) {
    			return file;
    		}
    	}
    	return null;
    }
    
    
    /**
     * Returns the size of a file.
     * 
     * @param strRemotePath
     *            Remote file path, including file name <b>and</b> the
     *            file extension.
     * 
     * @return Size of file, or -1 if not found.
     * @throws IOException
     *             Not connected or I/O exception.
     */
    public abstract long getFileSize(String strRemotePath) throws IOException;
    
    
    /**
     * Gets the folder the file belongs to. Will return "" if the file does not
     * belong to a folder.
     * 
     * @param strPath
     *            Path of the file.
     * @return Path of the folder, without the trailing slash.
     */
    protected String getFolder(String strPath) {
        String str = (strPath == null ? "" : strPath);
        // "a/b/c.txt" gives "a/b". "c.txt" gives "". "/c.txt" also gives "".
        int i = str.lastIndexOf("/");

        if (i != -1) {
            str = str.substring(0, i);
        } else {
            str = "";
        }

        return str;
    }
    
    
   
    

    /**
     * @return Host name.
     */
    public String getHost() {
    	return (mstrHost == null ? "" : mstrHost);
    }
    
    /**
     * @return Log to keep track of FTP activity.
     */
    public Logger getLogger() {
    	return mlogger;
    }
        
    

    /**
     * @return User password.
     */
    public String getPassword() {
    	return (mstrPassword == null ? "" : mstrPassword);
    }

    /**
     * Port, <= 0 for default port.
     */
    public int getPort() {
    	return miPort;
    }
    
    
    
    
    /**
     * Returns the time stamp of a file.
     * 
     * @param strRemotePath
     *            Remote file/directory path, including file name <b>and</b> the
     *            file extension.
     * 
     * @return Time stamp of file in UTC or 0 if not found.
     * @throws IOException
     *             Not connected or I/O exception.
     */
    public abstract long getTimestamp(String strRemotePath) throws IOException;
    
    
    /**
     * @return Transfer type.
     */
    public FTPTransferType getTransferType() {
    	// Null, which only setTransferType(null) can produce, becomes BINARY rather than the AUTO
    	// field default.
    	if (mtypeTransfer == null) {
    		mtypeTransfer = FTPTransferType.BINARY;
    	}
    	return mtypeTransfer;
    }
    
    
    /**
     * @return User name.
     */
    public String getUser() {
    	return (mstrUser == null ? "" : mstrUser);
    }
   
    
    
    /**
	 * Tells wether there is a file at the specified path, or not.
	 * 
	 * @param strPath
	 *            Path to the file, can be complete including file name, or
	 *            relative with file in the default FTP folder.
	 * @return <code>true</code> if the file exists, <code>false</code>
	 *         otherwise or if not logged on.
	 * @throws IOException
	 *             IO error
	 */
	public final boolean hasFile(String strPath) throws IOException {
		try {
			// ParseException is wrapped so callers only have to handle IOException.
			return (getFile(strPath) != null);
		}
		catch (ParseException exc) {
			throw new IOException(exc);
		}
	}
    
    
    
    /**
     * Creates an input stream that can be used to read data from a remote
     * location.
     * 
     * @param strRemotePath
     *            Remote file/directory path, including file name <b>and</b> the
     *            file extension.
     * 
     * @return The input stream used when downloading a file. MUST be closed by
     *         the caller.
     * @throws IOException
     *             Not connected or I/O exception.
     */
    public abstract InputStream inputStream(String strRemotePath) throws IOException;
    
    
    
    /**
     * @return <code>true</code> if we are connected, <code>false</code> if not.
     */
    public abstract boolean isConnected();
    
    /**
     * Tells wether we are writing debug messages, or not.
     * 
     * @return <code>true</code> if debugging, <code>false</code> if not.
     */
    public boolean isDebug() {
    	if (getDebugStream() != null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Tells wether we are using a passive connection, or not.
     */
    public boolean isPassive() {
    	return mfPassive;
    }

    /**
     * Returns if this connection is connected through SSH, or not.
     * 
     * @return <code>true</code> if a SSH FTP connection, <code>false</code> if not.
     */
    public abstract boolean isSSH();
    
    
    
    /**
     * Returns a list of all files and Directorys in the supplied path (not recursive).
     * Will return an empty list if there are no files in the folder.
     * Disconnects afterwards if there was no connection before the call.
     * 
     * @param strRemoteFolderPath
     *            Remote folder path.
     * 
     * @return List of all files in the path.
     * @throws IOException
     *             Not connected or I/O exception.
     */
    public final List<LFtpFile> list(String strRemoteFolderPath) throws IOException, ParseException {
    	// Records the state before the call, so only a connection opened by listImpl is closed
    	// again. A connection that already existed stays open.
    	boolean fDisconnect = !isConnected();
    	List<LFtpFile> lst = null;
    	
    	try {
    		lst = listImpl(strRemoteFolderPath);
    	}
    	finally {
    		if (fDisconnect) {
    			disconnect();
    		}
    	}
    	
    	return lst;
    }
    
    
    /**
     * Returns a list of all files and Directorys in the supplied path (not recursive).
     * Will return an empty list if there are no files in the folder.
     * 
     * @param strRemoteFolderPath
     *            Remote folder path.
     * 
     * @return List of all files in the path.
     * @throws IOException
     *             Not connected or I/O exception.
     */
    protected abstract List<LFtpFile> listImpl(String strRemoteFolderPath) throws IOException, ParseException;
    
    
    
    /**
     * Writes log information.
     * 
     * @param iLevel Level
     * @param strMessage Message
     */
    protected void log(Level iLevel, String strMessage) {
    	log(iLevel, strMessage, null);
    }
    
    /**
     * Writes log information.
     * 
     * @param iLevel Level
     * @param strMessage Message
     * @param thr Throwable or <code>null</code>
     */
    protected void log(Level iLevel, String strMessage, Throwable thr) {
    	// Falls back to the shared LUtil log when no logger is set. The debug stream, if there is
    	// one, gets the message in addition.
    	if (getLogger() != null) {
    		getLogger().log(iLevel, strMessage, thr);
    	}
    	else {
    		LUtil.log(iLevel, strMessage, thr);
    	}
    	if (getDebugStream() != null) {
    		getDebugStream().println(LUtil.getTime("yyyy-MM-dd HH:mm:ss   ") + strMessage);
    		if (thr != null) {
    			// Only the exception message is written to the debug stream, not the stack trace.
    			getDebugStream().println("Short error: " + thr.getMessage());
    		}
    	}
    }
    
    /**
     * Writes debug information to the debug stream, if a debug stream has been assigned.
     * 
     * @param strMessage Message
     */
    protected void logDebug(String strMessage) {
    	if (getDebugStream() != null) {
    		getDebugStream().println(LUtil.getTime("yyyy-MM-dd HH:mm:ss   ") + strMessage);
    	}
    }
    
    /**
     * Creates an output stream that can be used to write data into a remote
     * location.
     * 
     * @param strRemotePath
     *            Remote file/directory path, including file name <b>and</b> the
     *            file extension.
     * 
     * @return The output stream used when uploading a file. MUST be closed by
     *         the caller.
     * @throws IOException
     *             Not connected or I/O exception.
     */
    public abstract OutputStream outputStream(String strRemotePath) throws IOException;
    
    
    /**
	 * Parses the specified XML element and if possible creates an FTP
	 * connection from it.
	 * 
	 * @param elRoot
	 *            XML element in format
	 *            "&lt;ftpConnection class=&quot;...&quot;
	 *            host=&quot;...&quot; user=&quot;...&quot;
	 *            port=&quot;...&quot; password=&quot;...&quot;
	 *            /&gt;"
	 * @throws XPathExpressionException
	 *             Invalid element
	 * @throws IllegalArgumentException
	 *             Missing attribute
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws ClassNotFoundException 
	 */
    @Deprecated
    public static final AFTPConnection parse(Element elRoot) throws XPathExpressionException, IllegalArgumentException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (elRoot == null) {
            return null;
        }

        // The class name comes straight from the XML. A missing attribute gives "" and
        // Class.forName throws ClassNotFoundException.
        String strClass = (String)LUtil.getXPathResult(elRoot, "./@class", null, XPathConstants.STRING);
		// The class needs a public no-argument constructor and must extend AFTPConnection;
		// otherwise a ClassCastException is thrown.
		AFTPConnection connection = (AFTPConnection)Class.forName(strClass).newInstance();
        
        connection.fromXML(elRoot);

        return connection;
    }
    
    /**
     * Parses the specified JSON object and if possible creates an FTP
     * connection from it.
     * 
     * @param jsonConnection JSON object.
     * 
     * @return The FTP connection.
     * @throws IllegalAccessException 
     * @throws InstantiationException 
     * @throws ClassNotFoundException 
     * @throws NoSuchMethodException 
     * @throws SecurityException 
     * @throws InvocationTargetException 
     * @throws IllegalArgumentException 
     */
    public static final AFTPConnection parseJSON(JSONObject jsonConnection) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
    	if (jsonConnection == null) {
    		return null;
    	}
    	
        // A missing "class" key gives "" and Class.forName fails with ClassNotFoundException.
        String strClass = jsonConnection.optString("class");
        // Uses the public no-argument constructor. Before fromJSON runs, the connection has no
        // logger or debug stream.
        AFTPConnection connection = (AFTPConnection)Class.forName(strClass).getConstructor().newInstance();
        
        connection.fromJSON(jsonConnection);
        
        return connection;
    }
    
    
    /**
	 * Removes a download listener that would be activated every time something is downloaded.
	 * 
	 * @param listenerDownload Listener to remove
	 */
    public void removeDownloadListener(DownloadListener listenerDownload) {
    	if (mlistenerList == null) {
    		return;
    	}
    	
    	mlistenerList.remove(DownloadListener.class, listenerDownload);
    }
    
    
    /**
	 * Removes a listener that gets activated every time a connection is opened or closed.
	 * 
	 * @param listenerConnection Listener.
	 */
    public void removeFTPConnectionListener(FTPConnectionListener listenerConnection) {
    	if (mlistenerList == null) {
    		return;
    	}    	
    	mlistenerList.remove(FTPConnectionListener.class, listenerConnection);
    }
    
    /**
	 * @param listener Removes a listener that gets activated every time something is uploaded.
	 */
    public void removeUploadListener(UploadListener listener) {
    	if (mlistenerList == null) {
    		return;
    	}
    	mlistenerList.remove(UploadListener.class, listener);
    }    
    
    /**
     * Sets the connection timeout, in milliseconds. Default is 30 sec.
     * 
     * @param iTimeout Timeout.
     */
    public void setConnectionTimeout(int iTimeout) {
    	miConnectionTimeout = iTimeout;
    }
    
	/**
	 * Sets the encoding used for special characters in directory listings. Supply <code>null</code> for
	 * default.
	 * 
	 * @param strEncoding Encoding to set.
	 * @return This object.
	 */
    public AFTPConnection setEncoding(String strEncoding) {
    	// Each connection setting disconnects first, so the new value is used at the next
    	// connect() and is never mixed into a live session.
    	disconnect();
    	mstrEncoding = strEncoding;
    	return this;
    }

    /**
     * Sets the host name.
     * 
     * @param strHost Host name to set.
     * @return This object.
     */
    public AFTPConnection setHost(String strHost) {
    	disconnect();
        mstrHost = strHost;
        return this;
    }
    
    /**
     * Sets a logger that we use to log messages to, ex if there is a log file appender.
     * 
     * @param logger Logger we use to write log messages to, or <code>null</code>.
     * @param streamDebug Output stream to write debug messages to or <code>null</code> for not debug.
     */
    public void setLogger(Logger logger, PrintStream streamDebug) {
    	mlogger = logger;
    	mstreamDebug = streamDebug;
    	// Lets the subclass apply the new logger and stream to its underlying client straight
    	// away.
    	updateDebug();
    }
    
    /**
     * Sets wether we should use active or passive connection.
     * 
     * @param fPassive <code>true</code> for passive connection.
     * @return This object.
     */
    public AFTPConnection setPassive(boolean fPassive) {
    	disconnect();
    	mfPassive = fPassive;
    	return this;
    }
    
    
    
    /**
     * Sets the user password.
     * 
     * @param strPassword Password to set.
     * @return This object.
     */
    public AFTPConnection setPassword(String strPassword) {
    	disconnect();
        mstrPassword = strPassword;
        return this;
    }
    
    
    /**
     * Sets the port, <= 0 for default port.
     * 
     * @param iPort Port to set.
     * @return This object.
     */
    public AFTPConnection setPort(int iPort) {
    	disconnect();
        miPort = iPort;
        return this;
    }
    
    
    /**
     * Sets the transfer type.
     * 
     * @param typeTransfer Type to set.
     * @return This object.
     */
    public AFTPConnection setTransferType(FTPTransferType typeTransfer) {
    	disconnect();
    	mtypeTransfer = typeTransfer;
    	return this;
    }
    
    
    
    /**
     * Sets the user name.
     * 
     * @param strUser User name to set.
     * @return This object.
     */
    public AFTPConnection setUser(String strUser) {
    	disconnect();
        mstrUser = strUser;
        return this;
    }
    
        
    
    /**
     * Creates a JSON object that represents this object.
     * 
     * @return The JSON object.
     */
    public JSONObject toJSON() {
    	JSONObject json = new JSONObject();
    	
    	json.put("class", this.getClass().getName());
    	json.put("type", "ftpConnection");
    	json.put("host", this.getHost()); 
    	json.put("user", this.getUser());
    	// Encoded here and decoded again in fromJSON, so both must use the same StringUtil scheme.
    	json.put("password", StringUtil.encodePassword(getPassword()));
    	// Written as a number, which matches optInt in fromJSON.
    	json.put("port", this.getPort());
    	json.put("passive", this.isPassive());
    	json.put("encoding", this.getEncoding());
    	json.put("transferType", this.getTransferType().getValue());
    	json.put("timeout", this.getConnectionTimeout());
        
        return json; 
    }
    
    
    
    /**
     * Creates an XML element that represents this object.
     * 
     * @return The XML element, or <code>null</code>.
     */
    @Deprecated
    public Element toXML() {
        Document doc = null;
        try {
            // If document creation fails, the error is only printed and null is returned.
            doc = LUtil.getEmptyDocument("ftpConnection");
        } catch (IOException e) {
            e.printStackTrace();
        }

        Element elRoot = null;
        if (doc != null) {
            elRoot = doc.getDocumentElement();
            
            elRoot.setAttribute("class", getClass().getName());
            elRoot.setAttribute("host", this.getHost());
            elRoot.setAttribute("user", this.getUser());
            elRoot.setAttribute("password", StringUtil.encodePassword(getPassword()));
            elRoot.setAttribute("port", "" + this.getPort());
            elRoot.setAttribute("passive", this.isPassive() ? "true" : "false");
            elRoot.setAttribute("encoding", this.getEncoding());
            elRoot.setAttribute("transferType", this.getTransferType().getValue());
            elRoot.setAttribute("timeout", "" + this.getConnectionTimeout());
        }

        return elRoot;
    } 
    
    
    /**
     * Updates any setting and log that writes the FTP traffic to an output stream or a log file.
     */
    protected abstract void updateDebug(); 
        
    
    /**
     * Uploads the content of the specified file to the FTP server. The there is no error checking (like the existence of overwriting of an existing file),
     * the file will just be overwritten. If the path of the file on the FTP does not exist
     * it will try to create the directorys.
     *
     * Any number of files can be added to the same event.<br>
     * <code>list(FILE1, FTPFILELOC+FILE1).<br>
     * list(FILE2, FTPFILELOC+FILE2).</code>
     *
     * @param lstLocalFiles
     *            List of local files to upload.
     * @param lstFolders
     * 				Path on the FTP server where local file is to be moved,
     * 				not including file name or file extension, for example "remote/folder/upd". Must be existing directory.
     * 				For only one directory enter it once, multiple files can be uploaded to
     * 				one location in the same transaction. Also specify same number of filenames as
     * 				folders.
     *
     * @param lstFileNames
     *            List of file names after upload, or empty string for using the name in
     * 				the local system. Ex "base" for base.xml, including file extension.
     * 				If only one file name is specified it will be used for all folders.
     *
     * @return One result flag per upload.
     * @throws IOException
     *             Not connected or I/O exception.
     * @throws FileNotFoundException
     *             Local file not found.
     */
    public abstract List<Boolean> uploadFiles(List<File> lstLocalFiles, List<String> lstFolders, List<String> lstFileNames) throws IOException, FileNotFoundException;
    
    /**
     * Writes the contents of an input stream to the FTP server.
     * 
     * @param input
     *            Input stream.
     * @param strPathWithFile
     *            Remote path, including file name and file extension.
     * @throws IOException
     *             Writing failed.
     */
    public final void writeFile(InputStream input, String strPathWithFile) throws IOException {
    	// -1 is passed as the mode when the caller does not give one.
    	writeFile(input, strPathWithFile, -1);
    }
    
    /**
     * Writes the contents of an input stream to the FTP server.
     * 
     * @param input
     *            Input stream.
     * @param strPathWithFile
     *            Remote path, including file name and file extension.
     * @param iMode
     * 			  Transfer mode.
     * @throws IOException
     *             Writing failed.
     */
    public abstract void writeFile(InputStream input, String strPathWithFile, int iMode) throws IOException;
}
