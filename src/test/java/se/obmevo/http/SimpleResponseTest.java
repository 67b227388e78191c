/*
 * Checks that SimpleResponse carries an Apache HttpResponse together with a result type, a message
 * and named string parameters. The one-argument constructor gives RESPONSE_OK, the same response
 * instance comes back, and setting a parameter to null makes it read back as null.
 */
package se.obmevo.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;

class SimpleResponseTest {

	@Test
	void carriesTypeMessageAndParametersWithTheResponse() {
		// With a 404 status, getting RESPONSE_OK shows that the default type does not follow the
		// HTTP status.
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 404, "Not Found");

		assertEquals(SimpleResponse.RESPONSE_OK, new SimpleResponse(response).getType());

		SimpleResponse simple = new SimpleResponse(response, SimpleResponse.RESPONSE_WARNING, "missing");
		simple.setParameter("id", "7");
		simple.setParameter("gone", "x");
		simple.setParameter("gone", null);

		assertSame(response, simple.getResponse());
		assertEquals(SimpleResponse.RESPONSE_WARNING, simple.getType());
		assertEquals("missing", simple.getMessage());
		assertEquals("7", simple.getParameter("id"));
		assertNull(simple.getParameter("gone"));
	}
}
