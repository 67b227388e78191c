package se.obmevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import se.obmevo.core.LUtil;

/**
 * The preference reference class, a simple access class for the users settings
 *
 */
public class PreferenceManager {

	private transient File mfilePref;
	private transient Class<?> mclsPrefNode;

	/**
	 * Static, so the first instance to load preferences fixes them for every later instance,
	 * whatever file or class that later instance was given.
	 */
	private static Preferences mprefsCore;

	/**
	 * Create a new preference manager
	 */
	public PreferenceManager(final File filePref, final Class<?> clsPrefNode) {
		super();

		mfilePref = filePref;
		mclsPrefNode = clsPrefNode;
	}

	/**
	 * Cleans up the preferences, removes keys from aggregation, sets defaults
	 * @throws BackingStoreException If any problems accessing the preferences 
	 */
	protected void cleanupPreferences(Preferences prefs) throws BackingStoreException {
		Map<String, String> mapAllowedPreferenceKeys;
		String[] rgstrKey;
		int iM;
		
		mapAllowedPreferenceKeys = getAllowedKeys();
		// The key list is read before checking the allowed map, so a null prefs only matters when
		// the map is non-empty.
		rgstrKey = prefs == null ? null : prefs.keys();
		// A null or empty allowed map disables pruning and defaults, and nothing is saved.
		if ((mapAllowedPreferenceKeys != null) && !mapAllowedPreferenceKeys.isEmpty()) {
			iM = rgstrKey == null ? 0 : rgstrKey.length;
			for (int i = 0; i < iM; i++) {
				if (!mapAllowedPreferenceKeys.containsKey(rgstrKey[i])) {
					prefs.remove(rgstrKey[i]);
					System.out.println("Corbit Server removes preferences key '" + rgstrKey[i] + "'");
				}
			}
			for (final String strKey : mapAllowedPreferenceKeys.keySet()) {
				if ((prefs.get(strKey, null) == null) && (mapAllowedPreferenceKeys.get(strKey) != null)) {
					// A default is written only when the key is missing. Existing values are never
					// overwritten.
					prefs.put(strKey, mapAllowedPreferenceKeys.get(strKey));
				}
			}
			// Saves through getPreferences. During the first load the static field is already set
			// before cleanup runs, so this does not reload.
			savePreferences();
		}
		mapAllowedPreferenceKeys = null;
		rgstrKey = null;
	}

	/**
	 * Returns all allowed preference keys and their defaults - used to aggregate stale keys
	 * @return The allowed preference keys and their standard values
	 */
	protected Map<String, String> getAllowedKeys() {
		// Override point. Returning null keeps every stored key.
		return null;
	}

	/**
	 * Get the preference file, an override point
	 * @return The file
	 */
	public File getPreferenceFile() {
		return mfilePref;
	}

	/**
	 * Get the persisted preferences
	 * @return The preferences
	 */
	public Preferences getPreferences() {
		if (mprefsCore == null) {

			final File filePrefsCore;

			filePrefsCore = getPreferenceFile();
			if ((filePrefsCore != null) && filePrefsCore.exists()) {
				try {
					// Importing the file into the backing store comes before reading the user
					// node, so values in the file replace stored ones.
					Preferences.importPreferences(new FileInputStream(filePrefsCore));
				} catch (final Exception e) {
					// No preferences could be loaded, therefor leave them.
					System.err.println("Could not load preferences from local file " + filePrefsCore);
					e.printStackTrace();
				}
			}
			try {
				// This uses the user node for the package of the node class. The system-wide
				// variant is unused.
				mprefsCore = this.getPreferencesUser();
			} catch (final Exception e) {
				mprefsCore = null;
			}

			if (mprefsCore != null) {
				// Cleans up any stale values
				try {
					this.cleanupPreferences(mprefsCore);
				} catch (final BackingStoreException e) {
					System.err.println("Could not clean up preferences");
					e.printStackTrace();
				}
			}
		}
		return mprefsCore;
	}

	/**
	 * Get system wide preferences, hence values that are valid for all users of this OS (if writeable)
	 * @return The preferences
	 */
	@SuppressWarnings("unused")
	private Preferences getPreferencesSystemWide() {
		Preferences pref;

		pref = null;
		pref = Preferences.systemNodeForPackage(mclsPrefNode);

		return pref;
	}

	/**
	 * Get preferences that are user only
	 * @return The preferences
	 */
	private Preferences getPreferencesUser() {
		Preferences pref;

		pref = null;
		pref = Preferences.userNodeForPackage(mclsPrefNode);

		return pref;
	}

	/**
	 * Persists the preferences
	 */
	public void savePreferences() {
		savePreferences(getPreferences());
	}

	/**
	 * Persists the given preferences
	 * @param pref The preferences to persist
	 */
	public void savePreferences(final Preferences pref) {
		if (pref == null) {
			return;
		}

		if (this.getPreferenceFile() != null) {
			try (final FileOutputStream fos = new FileOutputStream(this.getPreferenceFile())) {
				// The file export happens before the flush to the backing store. A failure in one
				// does not skip the other.
				pref.exportNode(fos);
			} catch (final Exception e) {
				System.err.println("Could not save core preferences to file "
				    + this.getPreferenceFile().getAbsolutePath());
				e.printStackTrace();
			}
		}
		try {
			pref.flush();
		} catch (final BackingStoreException e) {
			LUtil.log(Level.SEVERE, "Could not save core preferences to backing store", e);
			System.err.println("Could not save core preferences to backing store");
			e.printStackTrace();
		}
	}
}
