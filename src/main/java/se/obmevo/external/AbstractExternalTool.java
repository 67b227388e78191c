package se.obmevo.external;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.ALModel;
import se.obmevo.core.LUtil;

/**
 * Abstract class for external tool model.
 *
 */
public abstract class AbstractExternalTool extends ALModel implements IExternalTool {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Adds an external tool listener.
	 *
	 * @param listener External tool listener to add.
	 */
	public void addExternalToolListener(ExternalToolListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new javax.swing.event.EventListenerList();
		}
		mlistenerList.add(ExternalToolListener.class, listener);
	}

	/**
	 * Get available property for binding.
	 *
	 * @return Current available property.
	 */
	public Boolean availableProperty() {
		if (mpropAvailable == null) {
			mpropAvailable = new Boolean(false);
		}
		return mpropAvailable;
	}
	
	/**
	 * Creates a logger for tool use.
	 * Override the method to change logging implementation.
	 *
	 * @return New logger for use with this tool.
	 */
	protected Logger createLogger() {
		Logger logger = null;
		
		logger = Logger.getLogger(this.getClass().getName());

		return logger;
	}
	
	/**
	 * Get executable path property for binding.
	 *
	 * @return Current executable path property.
	 */
	public String executablePathProperty() {
		if (mpropExecutablePath == null) {
			mpropExecutablePath = new String("");
		}
		return mpropExecutablePath;
	}
	
	/**
	 * Disposes the logger.
	 */
	protected void finalizeLogger() {
		mlogger = null;
	}
	
	/**
	 * Fires an event informing about that the setup has
	 * been changed.
	 */
	protected void fireSetupChanged() {
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolListener.class) {
				((ExternalToolListener) rglistener[i + 1]).externalToolSetupChanged(this);
			}
		}
		rglistener = null;
	}
	
	/**
	 * Fires an event informing about that the tool status
	 * has been changed.
	 */
	protected void fireStatusChanged() {
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolListener.class) {
				((ExternalToolListener) rglistener[i + 1]).externalToolStatusChanged(this);
			}
		}
		rglistener = null;
	}
	
	/**
	 * Fires an event informing about that the tool version
	 * has been changed.
	 *
	 */
	protected void fireVersionChanged() {
		// Availability follows the version: a tool counts as available exactly when it has a
		// non-empty version string.
		mpropAvailable = versionProperty().length() > 0;
		if (mlistenerList == null) {
			return;
		}
		Object[] rglistener = mlistenerList.getListenerList();
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == ExternalToolListener.class) {
				((ExternalToolListener) rglistener[i + 1]).externalToolVersionChanged(this);
			}
		}
		rglistener = null;
	}
	
	/**
	 * Parses out given command from given ouput.
	 *
	 * @param str Output from version command.
	 * @param strStart Part of command to start parse at.
	 * @param strEnd Part of command to end parse after.
	 * @return Relevant part of the output; the parts not found are not cut away.
	 */
	protected String fixOutput(String str, String strStart, String strEnd) {
		// Cuts the text after the first strStart and then before the first strEnd, trimming each
		// time. A marker that is not found leaves that side uncut. For example "x tool 1.2\nmore"
		// with " tool" and "\n" gives "1.2".
		String strResult = str;
		
		int iIndex = strResult.indexOf(strStart);
		if (iIndex != -1) {
			strResult = strResult.substring(iIndex + strStart.length()).trim();
		}
		
		iIndex = strResult.indexOf(strEnd);
		if (iIndex != -1) {
			strResult = strResult.substring(0, iIndex).trim();
		}
		
		return strResult;
	}
	
	/**
	 * @see IExternalTool#getExecutablePath()
	 */
	public final String getExecutablePath() {
		return executablePathProperty();
	}
	
	/**
	 * Gets the name of the log file.
	 *
	 * @return Name of the log file.
	 */
	protected String getLogFileName() {
		return getExternalToolName();
	}
	
	/**
	 * Returns the logger used by this object.
	 *
	 * @see se.obmevo.LogListener
	 * @return Logger used for logging.
	 */
	public Logger getLogger() {
		if (mlogger == null) {
			mlogger = createLogger();
		}
		return mlogger;
	}

	/**
	 * Returns null if building the document fails with an IOException, so callers must handle a
	 * null root.
	 */
	public Element getSetupXML() {
		Document doc = null;
		Element elRoot = null;
		Element elTmp = null;
		
		try {
			doc = LUtil.getEmptyDocument("toolSetup");
			elRoot = doc.getDocumentElement();
			elRoot.setAttribute("tool-id", getExternalToolID());

			elTmp = doc.createElement("exe-path");
			elTmp.appendChild(doc.createTextNode(getUserExecutablePath()));
			elRoot.appendChild(elTmp);

			elTmp = doc.createElement("tool-status");
			elTmp.appendChild(doc.createTextNode(getStatus()));
			elRoot.appendChild(elTmp);

			elTmp = doc.createElement("tool-version");
			elTmp.appendChild(doc.createTextNode(getVersion()));
			elRoot.appendChild(elTmp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return elRoot;
	}
	
	/**
	 * @see IExternalTool#getStatus()
	 */
	public String getStatus() {
		return statusProperty();
	}
	
	/**
	 * @see IExternalTool#getSystemExecutablePath()
	 */
	public String getSystemExecutablePath() {
		return systemExecutablePathProperty();
	}

	public String getUserExecutablePath() {
		return userExecutablePathProperty();
	}
	
	/**
	 * @see IExternalTool#getVersion()
	 */
	public String getVersion() {
		return versionProperty();
	}
	
	/**
	 * Retrieves the commands needed to get a version
	 * string from the executable this tool uses.
	 *
	 * @return Returns commands needed to get version.
	 * @throws FileNotFoundException Thrown if executable cannot be found.
	 */
	protected abstract Collection<String> getVersionCommands() throws FileNotFoundException;
	
	/**
	 * @see IExternalTool#isAvailable()
	 */
	public boolean isAvailable() {
		return availableProperty();
	}
	
	/**
	 * Indicates whether or not logging at the given level
	 * will actually log.
	 *
	 * @param level Level to examine.
	 * @see LogListener
	 * @return True if logging at the given level.
	 */
	public boolean isLogging(Level level) {
		return LUtil.isLogging(level);
	}
	
	/**
	 * Log a message at the given level indicated.
	 *
	 * @param level Level of the message.
	 * @param strMessage Message to log.
	 */
	public void log(Level level, String strMessage) {
		log(level, strMessage, null);
	}
	
	/**
	 * Logs a message and exception at the given level.
	 *
	 * @param level Level to log at.
	 * @param strMessage Message to log at level.
	 * @param t Exception to log.
	 * @see LogListener
	 */
	public void log(Level level, String strMessage, Throwable t) {
		if (getLogger() != null) {
			getLogger().log(level, strMessage, t);
		}
	}
	
	/**
	 * Parses out system executable path.
	 *
	 * @param strExePath Result from executable path command.
	 * @return Parsed result as system executable path.
	 */
	protected String parseSystemExecutablePath(String strExePath) {
		// Keeps the text after " " plus the executable name, up to the first line break.
		return fixOutput(strExePath, " " + getExecutableName(), "\n");
	}
	
	/**
	 * Parses out version string.
	 *
	 * @param strVersionOutput Result from the version command.
	 * @return Parsed version.
	 */
	protected String parseVersionString(String strVersionOutput) {
		// The output is cut after the last version command, on the assumption that the output
		// echoes it. If the commands cannot be found, the output is returned uncut.
		String strResult = strVersionOutput;
		Collection<String> rgstrCommand = null;
		String[] rgstrCmd = null;
		try {
			rgstrCommand = getVersionCommands();
			rgstrCmd = rgstrCommand.toArray(new String[0]);
			strResult = fixOutput(strResult, rgstrCmd[rgstrCmd.length - 1], "\n");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		rgstrCommand = null;
		rgstrCmd = null;
		return strResult;
	}
	
	/**
	 * Reads from stream for serialization.
	 *
	 * @param in Stream to read from.
	 * @throws IOException Cannot read.
	 * @throws ClassNotFoundException Illegal class.
	 */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		// The properties are transient, so the setup XML written by writeObject is read back here,
		// with status and version both overridden.
		in.defaultReadObject();
		setSetupXML(LUtil.string2Element(in.readUTF()), true, true);
	}
	
	/**
	 * @see IExternalTool#removeExternalToolListener(ExternalToolListener)
	 */
	public void removeExternalToolListener(ExternalToolListener listener) {
		if (mlistenerList == null) {
			mlistenerList = new javax.swing.event.EventListenerList();
		}
		mlistenerList.remove(ExternalToolListener.class, listener);
	}
	
	/**
	 * The exe-path element is read first; if it is empty, the userExePath element is tried
	 * instead. XPath failures are ignored, so missing elements leave status and version unchanged.
	 */
	public void setSetupXML(Element elRoot, boolean fOverrideStatus, boolean fOverrideVersion) {
		String strExe = null;

		try {
			strExe = (String) LUtil.getXPathResult(elRoot, "./exe-path", null, XPathConstants.STRING);
		} catch (Exception e) {
		}

		if (strExe == null || strExe.isEmpty()) {
			try {
				strExe = (String) LUtil.getXPathResult(elRoot, "./userExePath", null, XPathConstants.STRING);
			} catch (Exception e) {
			}
		}
		setUserExecutablePath(strExe);

		if (fOverrideStatus) {
			try {
				setStatus((String) LUtil.getXPathResult(elRoot, "./tool-status", null, XPathConstants.STRING));
			} catch (Exception e) {
			}
		}

		if (fOverrideVersion) {
			try {
				setVersion((String) LUtil.getXPathResult(elRoot, "./tool-version", null, XPathConstants.STRING));
			} catch (Exception e) {
			}
		}
		
		strExe = null;
	}
	
	/**
	 * @see IExternalTool#setStatus(String)
	 */
	public void setStatus(String strStatus) {
		String strO = mpropStatus;
		mpropStatus = strStatus;
		// Events fire only on a real change, with null and a value treated as different. The tool
		// listeners are notified before the bean property listeners.
		if ((mpropStatus == null && strO != null) || (mpropStatus != null && !mpropStatus.equals(strO))) {
			fireStatusChanged();
			firePropertyChange(PROP_STATUS, strO, mpropStatus);
		}
	}
	
	/**
	 * @see IExternalTool#setSystemExecutablePath(String)
	 */
	public void setSystemExecutablePath(String strSystemExecutablePath) {
		String strO = mpropSystemExecutablePath;
		mpropSystemExecutablePath = strSystemExecutablePath;
		// The effective executable path must be recomputed before the version, because the version
		// is derived from the executable that is used.
		if ((mpropSystemExecutablePath == null && strO != null) || (mpropSystemExecutablePath != null && !mpropSystemExecutablePath.equals(strO))) {
			updateExecutablePathInternally();
			updateVersionInternally();
			fireSetupChanged();
			firePropertyChange(PROP_SYSTEM_EXECUTABLE_PATH, strO, mpropSystemExecutablePath);
		}
	}

	/**
	 * @see IExternalTool#setUserExecutablePath(String)
	 */
	public void setUserExecutablePath(String strUserExecutablePath) {
		String strO = mpropUserExecutablePath;
		mpropUserExecutablePath = strUserExecutablePath;		
		if ((mpropUserExecutablePath == null && strO != null) || (mpropUserExecutablePath != null && !mpropUserExecutablePath.equals(strO))) {			
			updateExecutablePathInternally();
			updateVersionInternally();
			fireSetupChanged();
			firePropertyChange(PROP_USER_EXECUTABLE_PATH, strO, mpropUserExecutablePath);
		}
	}
	
	public void setVersion(String strVersion) {
		String strO = mpropVersion;
		mpropVersion = strVersion;
		if ((mpropVersion == null && strO != null) || (mpropVersion != null && !mpropVersion.equals(strO))) {
			fireVersionChanged();
			firePropertyChange(PROP_VERSION, strO, mpropVersion);
		}
	}
	
	public String statusProperty() {
		if (mpropStatus == null) {
			mpropStatus = new String("");
		}
		return mpropStatus;
	}
	
	/**
	 * Get system executable path property for binding.
	 *
	 * @return Current system executable path property.
	 */
	public String systemExecutablePathProperty() {
		if (mpropSystemExecutablePath == null) {
			mpropSystemExecutablePath = new String("");
		}
		return mpropSystemExecutablePath;
	}
	
	/**
	 * Update system executable path and version.
	 */
	public void updateInternally() {
		log(Level.FINER, "Updates internally values");
		updateSystemExecutablePathInternally();
		updateVersionInternally();
	}
	
	/**
	 * Sets the executable path from the user path, or the system path if no user path is set.
	 */
    private void updateExecutablePathInternally() {
        // A non-empty user path always takes priority over the system path. If neither is set, the
        // result is an empty string.
        StringBuffer str = new StringBuffer();
		String strPathTmp = null;
		
		strPathTmp = getUserExecutablePath();
		
		if (strPathTmp != null && strPathTmp.length() > 0) {
			str.append(LUtil.deslashify(strPathTmp));
		} else {
			strPathTmp = getSystemExecutablePath();
			if (strPathTmp != null && strPathTmp.length() > 0){
				str.append(LUtil.deslashify(strPathTmp));
			}			
		}
        mpropExecutablePath = str.toString();
        strPathTmp = null;
        str = null;
    }
	
	protected abstract void updateSystemExecutablePathInternally();
	
	protected abstract void updateVersionInternally();
	
	/**
	 * Get user executable path property for binding.
	 *
	 * @return Current user executable path property.
	 */
	public String userExecutablePathProperty() {
		if (mpropUserExecutablePath == null) {
			mpropUserExecutablePath = new String("");
		}
		return mpropUserExecutablePath;
	}
	
	public String versionProperty() {
		if (mpropVersion == null) {
			mpropVersion = new String("");
		}
		return mpropVersion;
	}
	
	/**
	 * Writes to stream for serialization.
	 *
	 * @param out Stream to write to.
	 * @throws IOException Cannot write.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		// Writes the setup as an XML string after the default fields; readObject reads it back in
		// this same order.
		out.defaultWriteObject();
		try {
			out.writeUTF(LUtil.formatXML(getSetupXML()));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Event listeners for this tool wrapper.
	 */
	protected transient javax.swing.event.EventListenerList mlistenerList = new javax.swing.event.EventListenerList();
	
	/**
	 * Logger for use with tool.
	 */
	private transient Logger mlogger;
	
	/**
	 * Property binding for status.
	 */
	private transient String mpropStatus;
	
	/**
	 * Property binding for user executable path.
	 */
	private transient String mpropUserExecutablePath;
	
	/**
	 * Property binding for system executable path.
	 */
	private transient String mpropSystemExecutablePath;
	
	/**
	 * Property binding for executable path.
	 */
	private transient String mpropExecutablePath;
	
	/**
	 * Property binding for available.
	 */
	private transient Boolean mpropAvailable;
	
	/**
	 * Property binding for version.
	 */
	private transient String mpropVersion;
	
	/**
	 * Property change identifier for available.
	 */
	public static final String PROP_AVAILABLE = "available";

	/**
	 * Property change identifier for executable path.
	 */
	public static final String PROP_EXECUTABLE_PATH = "executablePath";

	/**
	 * Property change identifier for status.
	 */
	public static final String PROP_STATUS = "status";

	/**
	 * Property change identifier for system executable path.
	 */
	public static final String PROP_SYSTEM_EXECUTABLE_PATH = "systemExecutablePath";
	
	/**
	 * Property change identifier for user executable path.
	 */
	public static final String PROP_USER_EXECUTABLE_PATH = "userExecutablePath";

	/**
	 * Property change identifier for version.
	 */
	public static final String PROP_VERSION = "version";
}
