package se.obmevo.external;

import org.w3c.dom.Element;

import se.obmevo.LogListener;

/**
 * Interface for external tool usage.
 *
 */
public interface IExternalTool extends LogListener, java.io.Serializable {
	/**
	 * Adds an external tool listener.
	 *
	 * @param listener External tool listener to add.
	 * @see #removeExternalToolListener(ExternalToolListener)
	 */
	public void addExternalToolListener(ExternalToolListener listener);
	
	/**
	 * Add a property change listener.
	 *
	 * @param listener Property change listener to add.
	 */
	public void addPropertyChangeListener(java.beans.PropertyChangeListener listener);
	
	/**
	 * Add a property change listener.
	 *
	 * @param strPropertyName Name of property.
	 * @param listener Property change listener to add.
	 */
	public void addPropertyChangeListener(String strPropertyName, java.beans.PropertyChangeListener listener);

	/**
	 * Get executable path property for binding.
	 *
	 * @return Current executable path property.
	 */
	public String executablePathProperty();

	/**
	 * Get name of executable used in this tool.
	 *
	 * @return Name of executable.
	 */
	public String getExecutableName();

	/**
	 * Get executable path used in this tool.
	 *
	 * @return Executable path.
	 */
	public String getExecutablePath();

	/**
	 * Get tool ID for the tool.
	 *
	 * @return Tool ID.
	 */
	public String getExternalToolID();

	/**
	 * Gets name of this tool.
	 *
	 * @return Name of tool.
	 */
	public String getExternalToolName();

	/**
	 * Gets setup XML for this tool.
	 * 
	 * <pre>
	 * &lt;toolSetup tool-id="..."&gt;
	 *   &lt;exe-path&gt;...&lt;/exe-path&gt;
	 *   &lt;tool-status&gt;...&lt;/tool-status&gt;
	 *   &lt;tool-version&gt;...&lt;/tool-version&gt;
	 * &lt;/toolSetup&gt;
	 * </pre>
	 */
	public Element getSetupXML();
	
	/**
	 * Get the current status of tool.
	 *
	 * @return Current status.
	 */
	public String getStatus();
	
	/**
	 * Get the current system executable path.
	 * 
	 * @return Current system executable path.
	 */
	public String getSystemExecutablePath();
	
	/**
	 * Get the current user executable path.
	 * 
	 * @return Current user executable path.
	 */
	public String getUserExecutablePath();

	/**
	 * Get the extracted version of the tool.
	 *
	 * @return Current version detected if any.
	 */
	public String getVersion();

	/**
	 * Indicates whether the tool is available.
	 *
	 * @return True if tool is available otherwise false.
	 */
	public boolean isAvailable();

	/**
	 * Removes an external tool listener.
	 *
	 * @param listener External tool listener to remove.
	 * @see #addExternalToolListener(ExternalToolListener)
	 */
	public void removeExternalToolListener(ExternalToolListener listener);

	/**
	 * Remove a property change listener.
	 *
	 * @param listener Property change listener to remove.
	 */
	public void removePropertyChangeListener(java.beans.PropertyChangeListener listener);

	/**
	 * Remove a property change listener.
	 *
	 * @param strPropertyName Name of property.
	 * @param listener Property change listener to remove.
	 */
	public void removePropertyChangeListener(String strPropertyName, java.beans.PropertyChangeListener listener);

	/**
	 * Applies a setup element of the form shown at getSetupXML. The user path is always taken,
	 * while status and version are taken only when their flag is true.
	 */
	public void setSetupXML(Element elRoot, boolean fOverrideStatus, boolean fOverrideVersion);
	/**
	 * Sets the status of tool.
	 *
	 * @param strStatus New status of tool.
	 */
	public void setStatus(String strStatus);
	
	/**
	 * Sets the system executable path used by this tool.
	 *
	 * @param strSystemExecutablePath New system executable path.
	 */
	public void setSystemExecutablePath(String strSystemExecutablePath);
	
	/**
	 * Sets the user executable path used by this tool (overrides system executable path).
	 *
	 * @param strUserExecutablePath New user executable path.
	 */
	public void setUserExecutablePath(String strUserExecutablePath);
	/**
	 * Sets the detected version; a non-empty version marks the tool as available.
	 */
	public void setVersion(String strVersion);
	/**
	 * Status property for binding; it never returns null.
	 */
	public String statusProperty();
	/**
	 * System executable path property for binding, used when no user path is set.
	 */
	public String systemExecutablePathProperty();
	
	/**
	 * Get user executable path property for binding.
	 *
	 * @return Current user executable path property.
	 */
	public String userExecutablePathProperty();
	/**
	 * Version property for binding; it returns an empty string rather than null.
	 */
	public String versionProperty();
}
