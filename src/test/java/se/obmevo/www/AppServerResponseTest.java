/*
 * Feeds AppServerResponse a hand-written reply and checks what it reads from the header
 * attributes, the body and the notification list, then checks two edge cases: an empty body and
 * text that is not XML.
 */
package se.obmevo.www;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class AppServerResponseTest {

	@Test
	void parsesResultSidBodyAndNotifications() throws Exception {
		// The notification of type x is expected to be dropped, so three of the four entries
		// remain; types 3, 1 and 2 map to the information, warning and error classes.
		AppServerResponse response = new AppServerResponse("<ServerResponse>"
				+ "<ServerResponseHeader result=\"3\" sid=\"S-42\"/>"
				+ "<ServerResponseBody><item id=\"1\">x</item></ServerResponseBody>"
				+ "<notificationList>"
				+ "<notification type=\"3\"><title>Saved</title><message>stored</message>"
				+ "<propertyList><property><propertyKey>id</propertyKey><propertyValue>1</propertyValue></property></propertyList></notification>"
				+ "<notification type=\"1\"><title>Slow</title><message>took long</message></notification>"
				+ "<notification type=\"x\"><title>skipped, type is not a number</title></notification>"
				+ "<notification type=\"2\"><title>Failed</title><message>bad input</message></notification>"
				+ "</notificationList></ServerResponse>");

		assertEquals(3, response.getResponseResult());
		assertEquals("S-42", response.getSID());
		assertEquals("x", response.getResponseBodyText());
		assertEquals("1", response.getResponseBodyElement().getElementsByTagName("item").item(0).getAttributes().getNamedItem("id").getNodeValue());
		// The body XML is the body's content serialized without the enclosing ServerResponseBody
		// element or an XML declaration; an empty body gives the empty string.
		assertEquals("<item id=\"1\">x</item>", response.getResponseBodyXML());

		List<LHttpNotification> lst = response.getResponseNotifications();
		assertEquals(3, lst.size());
		assertTrue(lst.get(0) instanceof LHttpInformationNotification);
		assertEquals("Saved", lst.get(0).getTitle());
		assertEquals("stored", lst.get(0).getMessage());
		assertEquals("1", lst.get(0).getProperty("id"));
		assertTrue(lst.get(1) instanceof LHttpWarningNotification);
		assertTrue(lst.get(2) instanceof LHttpErrorNotification);
		assertEquals("bad input", lst.get(2).getMessage());
		// Only the warning and the error are expected, in document order, so the information
		// notification is left out.
		assertEquals(List.of(lst.get(1), lst.get(2)), response.getResponseWarningsAndErrors());
		assertTrue(response.hasWarningOrError());
		assertEquals("", new AppServerResponse("<ServerResponse><ServerResponseBody/></ServerResponse>").getResponseBodyXML());

		AppServerResponse responseBroken = new AppServerResponse("not xml");
		// Text that does not parse does not make the constructor throw; the result reads as
		// Integer.MIN_VALUE and no warning or error is reported.
		assertEquals(Integer.MIN_VALUE, responseBroken.getResponseResult());
		assertFalse(responseBroken.hasWarningOrError());
	}
}
