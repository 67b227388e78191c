/*
 * Tests RESTConnection and its helpers against an HTTP server on the loopback address that records
 * every request to /items in a queue and answers 201 with a body naming the method. GET and DELETE
 * must send parameters in the query, while POST, PUT and PATCH must send them and files as
 * multipart/form-data in the connection charset, and a JSON body must replace the parameters and
 * carry a single JSON Content-Type. Further tests check that a refused connection throws
 * IOException, that createClient completes an NTLM handshake with a handler built on JCIFS
 * messages, that RESTUtil reads parameter and header maps from row XML, and that
 * RESTCallType.parse matches names exactly.
 */
package se.obmevo.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.mail.BodyPart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

class RESTConnectionTest {

	/**
	 * The body is read inside the handler, so the test thread gets plain bytes.
	 */
	record Received(String method, URI uri, Headers headers, byte[] body) {}

	static HttpServer server;
	/**
	 * Shared by all tests; each one takes the requests it caused through next, in the order they
	 * arrived.
	 */
	static final BlockingQueue<Received> received = new LinkedBlockingQueue<>();

	@BeforeAll
	static void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/items", ex -> {
			received.add(new Received(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(), ex.getRequestBody().readAllBytes()));
			// The non-ASCII character in the reply checks that its declared UTF-8 charset is used
			// when the body is decoded.
			answer(ex, 201, "answer " + ex.getRequestMethod() + " å");
		});
		server.createContext("/ntlm", RESTConnectionTest::ntlm);
		server.start();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	static void answer(HttpExchange ex, int iCode, String strBody) throws IOException {
		byte[] rgb = strBody.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		// For sendResponseHeaders, -1 means no body and 0 means a chunked body of unknown length,
		// so empty replies such as the NTLM challenges pass -1.
		ex.sendResponseHeaders(iCode, rgb.length == 0 ? -1 : rgb.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(rgb);
		}
	}

	static String url(String strPath) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + strPath;
	}

	static Received next() throws InterruptedException {
		// The time limit turns a request that never arrived into a failed assertion instead of a
		// hang.
		Received r = received.poll(30, TimeUnit.SECONDS);
		assertTrue(r != null, "no request reached the server");
		return r;
	}

	@Test
	void getAndDeleteSendParametersInTheQueryAndHeaders() throws Exception {
		for (RESTCallType type : List.of(RESTCallType.GET, RESTCallType.DELETE)) {
			RESTConnection con = new RESTConnection(url("/items"), type, null);
			// The value holds a space and an ampersand, so it must be encoded for the parsed query
			// to give back a b&c as one value.
			con.addParameters(List.of(new RESTParameter("q", "a b&c"), new RESTParameter("n", "1")));
			con.addHeaders(List.of(new RESTHeader("X-Token", "t-1")));

			// The cast selects the Logger overload of call for the null argument.
			Map<String, Object> mapResult = con.call(10000, (Logger) null);

			Received r = next();
			assertEquals(type.getValue(), r.method());
			List<NameValuePair> lstQuery = URLEncodedUtils.parse(r.uri(), StandardCharsets.UTF_8);
			// The list's text shows both pairs in the order they were added.
			assertEquals("[q=a b&c, n=1]", lstQuery.toString());
			assertEquals("t-1", r.headers().getFirst("X-Token"));
			assertEquals(201, mapResult.get("response.code"));
			// Created is the standard reason phrase for 201, read back from the status line.
			assertEquals("Created", mapResult.get("response.reason"));
			assertEquals("answer " + type.getValue() + " å", mapResult.get("response.raw"));
		}
	}

	@Test
	void postPutAndPatchSendTextAndFilePartsAsMultipartFormData(@TempDir Path dir) throws Exception {
		File file = dir.resolve("data.bin").toFile();
		Files.write(file.toPath(), new byte[] { 0, 1, 2, (byte) 0xFF });

		for (RESTCallType type : List.of(RESTCallType.POST, RESTCallType.PUT, RESTCallType.PATCH)) {
			// ISO-8859-1 lets the text part's declared charset and bytes be checked against an
			// encoding other than UTF-8.
			RESTConnection con = new RESTConnection(url("/items"), type, StandardCharsets.ISO_8859_1);
			// The key is padded with spaces and must arrive trimmed as note.
			con.addParameter(new RESTParameter(" note ", "på"));
			// A key made only of spaces is skipped, which is why just two parts arrive.
			con.addParameter(new RESTParameter("  ", "blank keys are skipped"));
			con.addFile(new RESTFileParameter("upload", file));
			con.addHeader(new RESTHeader("X-Token", "t-2"));

			assertEquals(201, con.call(10000, (Logger) null).get("response.code"));

			Received r = next();
			assertEquals(type.getValue(), r.method());
			assertEquals("t-2", r.headers().getFirst("X-Token"));
			String strContentType = r.headers().getFirst("Content-Type");
			assertEquals("multipart/form-data", new ContentType(strContentType).getBaseType());
			// The raw body is parsed with JavaMail, using the boundary from the received
			// Content-Type.
			MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(r.body(), strContentType));
			assertEquals(2, multipart.getCount());

			BodyPart partText = multipart.getBodyPart(0);
			assertEquals("form-data; name=\"note\"", partText.getHeader("Content-Disposition")[0]);
			ContentType ctText = new ContentType(partText.getContentType());
			assertEquals("text/plain", ctText.getBaseType());
			assertEquals("ISO-8859-1", ctText.getParameter("charset"));
			// Decoding with ISO-8859-1 gives back på only if the part was encoded in that charset.
			assertEquals("på", new String(partText.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));

			BodyPart partFile = multipart.getBodyPart(1);
			assertEquals("form-data; name=\"upload\"; filename=\"data.bin\"", partFile.getHeader("Content-Disposition")[0]);
			// Byte 0xFF prints as -1, so the file part arrives unchanged.
			assertEquals("[0, 1, 2, -1]", java.util.Arrays.toString(partFile.getInputStream().readAllBytes()));
		}
	}

	@Test
	void jsonBodyIsSentInTheConnectionCharsetWithOneContentType() throws Exception {
		RESTConnection con = new RESTConnection(url("/items"), RESTCallType.PATCH, StandardCharsets.UTF_8);
		con.setJsonRequest(new JSONObject().put("name", "på ✓"));
		// This parameter is added after the JSON body, and the body sent must still contain only
		// the name field.
		con.addParameter(new RESTParameter("ignored", "because a JSON body replaces parameters"));

		assertEquals(201, con.call(10000, (Logger) null).get("response.code"));

		Received r = next();
		// Exactly one Content-Type value is expected, so a second header added by the client would
		// fail here.
		assertEquals(List.of("application/json; charset=UTF-8"), r.headers().get("Content-Type"));
		assertEquals("{\"name\":\"på ✓\"}", new String(r.body(), StandardCharsets.UTF_8));
	}

	@Test
	void callThrowsWhenNoServerListens() throws Exception {
		int iPort;
		// Binding port 0 and then closing the socket leaves a port with no listener, so the
		// connection is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			iPort = socket.getLocalPort();
		}
		RESTConnection con = new RESTConnection("http://127.0.0.1:" + iPort + "/items", RESTCallType.GET, null);

		// The refused connection must reach the caller as IOException rather than as a result map.
		assertThrows(IOException.class, () -> con.call(5000, (Logger) null));
	}

	@Test
	void createClientAnswersAnNtlmChallengeWithTheJcifsScheme() throws Exception {
		BasicCredentialsProvider credentials = new BasicCredentialsProvider();
		// The NT credentials carry a user, password, workstation and domain, and AuthScope.ANY
		// lets them answer the server's NTLM challenge.
		credentials.setCredentials(AuthScope.ANY, new NTCredentials("alice", "secret", "WS1", "CORP"));
		HttpClientContext context = HttpClientContext.create();
		context.setCredentialsProvider(credentials);

		try (CloseableHttpClient client = RESTConnection.createClient();
				CloseableHttpResponse response = client.execute(new HttpGet(url("/ntlm")), context)) {
			assertEquals(200, response.getStatusLine().getStatusCode());
		}
		// JCIFS sends the domain in its type 1 message; the type 3 message carries the user.
		Type1Message type1 = (Type1Message) ntlmMessages.poll(30, TimeUnit.SECONDS);
		// Each poll waits up to 30 seconds; the messages come in the order the handler decoded
		// them.
		Type3Message type3 = (Type3Message) ntlmMessages.poll(30, TimeUnit.SECONDS);
		assertEquals("CORP", type1.getSuppliedDomain());
		assertEquals("alice", type3.getUser());
		assertEquals("CORP", type3.getDomain());
	}

	/**
	 * Filled by the ntlm handler with the decoded type 1 and type 3 messages, in order of arrival.
	 */
	static final BlockingQueue<Object> ntlmMessages = new LinkedBlockingQueue<>();

	static void ntlm(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String strAuth = ex.getRequestHeaders().getFirst("Authorization");
		// Without an Authorization header the server opens the handshake with a bare NTLM
		// challenge.
		if (strAuth == null) {
			ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
			answer(ex, 401, "");
			return;
		}
		// Drops the NTLM scheme prefix and decodes the Base64 token.
		byte[] rgb = Base64.decode(strAuth.substring("NTLM ".length()));
		// Byte 8, right after the eight-byte NTLMSSP signature, holds the message type, and 1
		// marks the client's negotiate message.
		if (rgb[8] == 1) {
			ntlmMessages.add(new Type1Message(rgb));
			// The challenge offers Unicode and NTLM and carries a fixed eight-byte server
			// challenge and a target name.
			Type2Message type2 = new Type2Message(NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM,
					new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, "CORP");
			ex.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.encode(type2.toByteArray()));
			answer(ex, 401, "");
		} else {
			// Any other type is taken as the client's type 3 authenticate message, which ends the
			// exchange with 200.
			ntlmMessages.add(new Type3Message(rgb));
			answer(ex, 200, "welcome");
		}
	}

	@Test
	void restUtilReadsBackTheRowXml() throws Exception {
		// As the Swing REST rows write it, inside the row element that holds it.
		String strXML = "<row><RESTParameter isFile=\"true\">\n\t<key><![CDATA[file]]></key>\n\t<value><![CDATA[a<b & c]]></value>\n</RESTParameter></row>";
		Element elRow = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(strXML.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		// There is no text before the parameter element, so it is the row's first child.
		Element elParameter = (Element) elRow.getFirstChild();

		assertEquals(Map.of("key", "file", "value", "a<b & c", "isFile", "true"), RESTUtil.decodeParameter(elParameter));
		// decodeHeader reads the same element but leaves out the isFile attribute.
		assertEquals(Map.of("key", "file", "value", "a<b & c"), RESTUtil.decodeHeader(elParameter));
	}

	@Test
	void callTypeParseMatchesExactNames() {
		assertSame(RESTCallType.PATCH, RESTCallType.parse("PATCH"));
		// An empty name maps to NONE, while a lower-case name gives null, so matching is
		// case-sensitive.
		assertSame(RESTCallType.NONE, RESTCallType.parse(""));
		assertNull(RESTCallType.parse("patch"));
		// Multipart is allowed for PUT but not for DELETE.
		assertTrue(RESTCallType.PUT.isMultipartEnabled() && !RESTCallType.DELETE.isMultipartEnabled());
	}
}
