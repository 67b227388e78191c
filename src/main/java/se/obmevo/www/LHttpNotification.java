package se.obmevo.www;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is the base notification object for the HTTP server.
 * 
 * This object should not be mixed with the HTTP status result codes.
 * 
 * A Notification can be an information, a warning or an error, see the TYPE constants.
 * 
 * Notifications can have properties. These properties inform the client of additional information, mostly data.
 */
public class LHttpNotification extends Exception implements Serializable {

	static final long serialVersionUID = 1L;
	/**
	 * These type values are matched against the type attribute parsed in AppServerResponse, so
	 * changing them changes how replies are read.
	 */
	public static final int TYPE_WARNING = 1;
	public static final int TYPE_ERROR = 2;
	public static final int TYPE_INFO = 3;
	private Map<String, String> mmapProperties;
	private int miNotificationType;
	private String mstrTitle;

	public LHttpNotification(int iType, String strTitle, String strMessage) {
		super(strMessage);

		setType(iType);
		setTitle(strTitle);
	}

	/**
	 * Returns all properties
	 * 
	 * @return Map of the properties
	 */
	public Map<String, String> getProperties() {
		// Created on first access, so getProperties never returns null.
		if (mmapProperties == null)
			mmapProperties = new HashMap<String, String>();

		return mmapProperties;
	}

	/**
	 * Returns the property of a specific key
	 * 
	 * @param strKey
	 *				the key of the property
	 * @return the value of the property, otherwise null
	 */
	public String getProperty(String strKey) {
		// Returns null both for a missing key and for a key whose value was removed by setting
		// null.
		return getProperties().get(strKey);
	}

	/**
	 * Returns all property keys
	 * 
	 * @return Set of keys
	 */
	public Set<String> getPropertyKeys() {
		return getProperties().keySet();
	}

	/**
	 * Returns title of notification, if no title an empty string is returned
	 * 
	 * @return title of notification
	 */
	public String getTitle() {
		return mstrTitle == null ? "" : mstrTitle;
	}

	/**
	 * Returns the type of this notification as int value
	 * 
	 * @return the int value represent the type of this notification
	 */
	public int getType() {
		return miNotificationType;
	}

	/**
	 * Set a property, a previous value with same key is overwritten.
	 * If the new value is null, the property is removed
	 * 
	 * @param strKey
	 *				the key of the property
	 * @param strValue
	 *				the value of the property, or null to remove it
	 */
	public void setProperty(String strKey, String strValue) {
		// Null values are never stored; setting null removes the key instead.
		if (strValue == null)
			getProperties().remove(strKey);
		else
			getProperties().put(strKey, strValue);
	}

	/**
	 * Set a title of this notification
	 * 
	 * @param strTitle
	 *				the title to be set for this notification
	 */
	public void setTitle(String strTitle) {
		mstrTitle = strTitle;
	}

	private void setType(int iType) {
		miNotificationType = iType;
	}
}
