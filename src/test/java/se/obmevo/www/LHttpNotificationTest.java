/*
 * Checks the plain notification holder: the type, title and message it stores, its property map,
 * and the fixed type each of the three subclasses sets.
 */
package se.obmevo.www;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.junit.jupiter.api.Test;

class LHttpNotificationTest {

	@Test
	void keepsTypeTitleMessageAndProperties() {
		LHttpNotification notification = new LHttpNotification(7, null, "message");
		notification.setProperty("a", "1");
		notification.setProperty("b", "2");
		// Setting a property to null removes the key, so b is missing from getPropertyKeys rather
		// than mapped to null; the null title passed above comes back as an empty string.
		notification.setProperty("b", null);

		assertEquals(7, notification.getType());
		assertEquals("", notification.getTitle());
		assertEquals("message", notification.getMessage());
		assertEquals("1", notification.getProperty("a"));
		assertNull(notification.getProperty("b"));
		assertEquals(Set.of("a"), notification.getPropertyKeys());

		assertEquals(LHttpNotification.TYPE_WARNING, new LHttpWarningNotification("t", "m").getType());
		assertEquals(LHttpNotification.TYPE_ERROR, new LHttpErrorNotification("t", "m").getType());
		assertEquals(LHttpNotification.TYPE_INFO, new LHttpInformationNotification("t", "m").getType());
	}
}
