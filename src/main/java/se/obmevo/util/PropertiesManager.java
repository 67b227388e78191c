package se.obmevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

/**
 * A manager class for preferences, uses Property files
 *
 */
@SuppressWarnings({"PMD.CommentRequired"})
public class PropertiesManager {
	private transient File mfileProp;

	// Static, so all instances share the properties loaded by whichever instance called first.
	private static Properties mprop;

	/**
	 * Create a new Property manager
	 */
	public PropertiesManager(final File fileProp) {
		super();

		mfileProp = fileProp;
	}

	/**
	 * Cleans up the properties, removes keys not in aggregation, sets defaults
	 * @throws BackingStoreException If any problems accessing the preferences 
	 */
	protected void cleanupProperties(Properties prop) throws BackingStoreException {
		Map<String, String> mapAllowedPreferenceKeys;
		
		mapAllowedPreferenceKeys = getAllowedKeys();
		if ((mapAllowedPreferenceKeys != null) && !mapAllowedPreferenceKeys.isEmpty()) {
			// stringPropertyNames returns a set separate from the table, so removing entries while
			// looping does not fail. Non-string keys are not pruned.
			for (final String strKey : prop.stringPropertyNames()) {
				if (!mapAllowedPreferenceKeys.containsKey(strKey)) {
					prop.remove(strKey);
					System.out.println("Removes property key '" + strKey + "'");
				}
			}
			for (final String strKey : mapAllowedPreferenceKeys.keySet()) {
				if ((prop.getProperty(strKey) == null) && (mapAllowedPreferenceKeys.get(strKey) != null)) {
					prop.setProperty(strKey, mapAllowedPreferenceKeys.get(strKey));
				}
			}
			// Saving calls getProperties, which sees the static field already set during the first
			// load, so cleanup is not run again.
			saveProperties();
		}
		mapAllowedPreferenceKeys = null;
	}

	/**
	 * Get all properties
	 * @return All properies copied
	 */
	public Map<String, String> getAllProperties() {
		final Map<String, String> map;

		map = new HashMap<>();

		// Locks on the Properties object, the same monitor its own synchronized methods use.
		synchronized (getProperties()) {
			for (final Object objKey : getProperties().keySet()) {
				map.put(objKey.toString(), getProperties().getProperty(objKey.toString()));
			}
			return map;
		}
	}

	/**
	 * Returns all allowed preference keys and their defaults - used to aggregate stale keys
	 * @return The allowed preference keys and their standard values
	 */
	protected Map<String, String> getAllowedKeys() {
		// Override point. Returning null keeps every key and sets no defaults.
		return null;
	}

	/**
	 * Get an int property, if missing or broken the default is used
	 * @param strKey The key to use
	 * @param iDefault The default to use
	 * @return The value
	 */
	public int getIntProperty(final String strKey, final int iDefault) {
		Integer iValue;

		iValue = iDefault;
		try {
			// A missing key returns the default's text. A non-numeric value fails to parse and
			// also falls back to iDefault.
			iValue = Integer.parseInt(this.getProperty(strKey, "" + iDefault));
		} catch (final Exception e) {
		}
		return iValue;
	}

	/**
	 * Get the property for the string - don't set a default
	 * @param strKey The key to use
	 * @param strDefault The default value to use
	 * @return The value
	 */
	public String getProperty(final String strKey, final String strDefault) {
		return getProperties().getProperty(strKey, strDefault);
	}

	/**
	 * Get the file that stores Property settings
	 * @return the mfileProp
	 */
	public File getPropertyFile() {
		return mfileProp;
	}

	/**
	 * Get the persisted Properties
	 * @return The Properties
	 */
	private Properties getProperties() {
		if (mprop == null) {

			final File fileProp;

			fileProp = getPropertyFile();
			// A failed load leaves an empty Properties object, so the field is never null after
			// this point.
			mprop = new Properties();
			if ((fileProp != null) && fileProp.exists()) {
				try {
					mprop.load(new FileInputStream(fileProp));
				} catch (final Exception e) {
					// No preferences could be loaded, therefor leave them.
					System.err.println("Could not load properties from local file " + fileProp);
					e.printStackTrace();
				}
			}

			if (mprop != null) {
				// Cleans up any stale values
				try {
					this.cleanupProperties(mprop);
				} catch (final BackingStoreException e) {
					System.err.println("Could not clean up properties");
					e.printStackTrace();
				}
			}
		}
		return mprop;
	}

	/**
	 * Notifies about property removal and allows extension in callback
	 * @param strKey The key removed
	 * @param objValue The value for the key removed
	 */
	protected void propertyRemoved(final String strKey, final Object objValue) {

		// Notify save
		saveProperties();
	}

	/**
	 * Property was changed, save properties
	 * @param strKey
	 * @param objOldValue
	 * @param strNewValue
	 */
	protected void propertySet(final String strKey, final Object objOldValue, final String strNewValue) {

		// Notify save
		saveProperties();
	}

	/**
	 * Remove property, null prevents usage of usually default values
	 * @param strKey
	 */
	public void removeProperty(final String strKey) {

		Object objValue;

		// Notifies and saves only if something was actually removed.
		objValue = getProperties().remove(strKey);
		if (objValue != null) {
			propertyRemoved(strKey, objValue);
		}
	}

	/**
	 * Persist the properties
	 */
	public void saveProperties() {
		saveProperties(getProperties());
	}

	/**
	 * Persists the given properties
	 */
	public void saveProperties(final Properties prop) {

		if (getPropertyFile() != null) {
			try (FileOutputStream out = new FileOutputStream(getPropertyFile())) {
				// This overwrites the whole file with the current in-memory set.
				prop.store(out, "Corbit Server Properties");
			} catch (final Exception e) {
				System.err.println("Could not save properties to file " + getPropertyFile());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set a property to a string
	 */
	public void setProperty(final String strKey, final String strValue) {
		Object objOldValue;

		// Remove property if value is null
		if (strValue == null) {
			// A null value means delete, so later reads fall back to the caller's default.
			removeProperty(strKey);
			return;
		}

		objOldValue = getProperties().setProperty(strKey, strValue);
		// Setting a value equal to the current one returns without notifying or saving.
		if ((objOldValue != null) && objOldValue.equals(strValue)) {
			return;
		}

		// Notify old/ new
		propertySet(strKey, objOldValue, strValue);
	}
}
