/*
 * Exercises SessionUtil's store of values per session, keyed by a session ID taken from a proxied
 * servlet request. A value set before createSession is not kept, createSession records a
 * System.created timestamp, and setting a key to null removes only that key.
 */
package se.obmevo.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

class SessionUtilTest {

	/** The caller's request, of which only the session ID is used. */
	static HttpServletRequest request(String strSessionID) {
		// Both objects are dynamic proxies: getSession returns the session, getId returns the
		// given ID, and every other method returns null.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(SessionUtilTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> "getId".equals(method.getName()) ? strSessionID : null);
		return (HttpServletRequest) Proxy.newProxyInstance(SessionUtilTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getSession".equals(method.getName()) ? session : null);
	}

	@Test
	void sessionValuesAreStoredPerSessionAndNullRemovesTheKey() {
		String strSID = request("session-6").getSession().getId();

		SessionUtil.setSessionValue(strSID, "user", "early");
		assertNull(SessionUtil.getSessionValue(strSID, "user"), "no value is kept for a session not yet created");

		// The time is taken before createSession, so the stored creation time in milliseconds must
		// be at or after it.
		long lBefore = System.currentTimeMillis();
		SessionUtil.createSession(strSID);
		assertTrue((Long) SessionUtil.getSessionValue(strSID, "System.created") >= lBefore);

		SessionUtil.setSessionValue(strSID, "user", "alice");
		assertEquals("alice", SessionUtil.getSessionValue(strSID, "user"));
		// Another session ID sees nothing, so values are kept per session.
		assertNull(SessionUtil.getSessionValue("other-session", "user"));

		SessionUtil.setSessionValue(strSID, "user", null);
		assertNull(SessionUtil.getSessionValue(strSID, "user"));
		// Clearing user leaves the creation timestamp in place.
		assertFalse(SessionUtil.getSessionValue(strSID, "System.created") == null);
	}
}
