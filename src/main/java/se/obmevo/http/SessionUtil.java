/*
 * Keeps a key/value map per session ID in one process-wide static map, created on first use.
 * createSession must come first: setting a value for an unknown ID is ignored and reading one
 * returns null. Calling createSession again for the same ID replaces its map, dropping the earlier
 * values.
 */
package se.obmevo.http;

import java.util.HashMap;
import java.util.Map;

public class SessionUtil {
	
	private static Map<String, Map<String, Object>> mmapSession;
	
	public static void createSession(String strSessionID) {
		Map<String, Object> map = new HashMap<>();
		map.put("System.created", System.currentTimeMillis());
		getSessions().put(strSessionID, map);
	}
	
	private static Map<String, Object> getSessionMap(String strSessionID) {
		return getSessions().get(strSessionID);
	}
	
	private static Map<String, Map<String, Object>> getSessions() {
		if (mmapSession == null) {
			mmapSession = new HashMap<>();
		}
		return mmapSession;
	}

	public static Object getSessionValue(String strSessionID, String strKey) {
		Map<String, Object> map = getSessionMap(strSessionID);
		Object obj = map == null ? null : map.get(strKey);
		map = null;
		return obj;
	}

	public static void setSessionValue(String strSessionID, String strKey, Object objValue) {
		Map<String, Object> map = getSessionMap(strSessionID);
		if (map != null) {
			// Setting a null value removes the key, so later reads return null.
			if (objValue == null) {
				map.remove(strKey);
			} else {
				map.put(strKey, objValue);
			}
		}
		map = null;
	}
	
}
