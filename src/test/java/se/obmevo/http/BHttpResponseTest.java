/*
 * Starts a loopback HTTP server that answers five paths with fixed bodies and content types,
 * fetches each path with Apache HttpClient and wraps every raw response in BHttpResponse. Each
 * body is then read twice, as a JSON object, a JSON array, XML declared as UTF-8 or UTF-16, and a
 * file, so the wrapper must keep the content rather than use up the stream on the first read.
 * Closing the wrapper must delete the file that getFileContent returned.
 */
package se.obmevo.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class BHttpResponseTest {

	/**
	 * Registers a handler that sends 200 with the exact body length, giving the client a fixed
	 * Content-Length, and closes the body stream to finish the exchange.
	 */
	static void serve(HttpServer server, String strPath, String strContentType, byte[] rgbBody) {
		server.createContext(strPath, ex -> {
			ex.getResponseHeaders().add("Content-Type", strContentType);
			ex.sendResponseHeaders(200, rgbBody.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(rgbBody);
			}
		});
	}

	@Test
	void readsJsonXmlAndFileBodiesOfRealResponsesMoreThanOnce(@TempDir Path dir) throws Exception {
		// The encoding in the declaration is filled in per path, and the text holds non-ASCII
		// characters, so a wrong decoding would change the result.
		String strXML = "<?xml version=\"1.0\" encoding=\"%s\"?><reply>på ✓</reply>";
		// Bytes 0xFE and 0xFF are not valid UTF-8, so any text conversion of the file body would
		// alter it.
		byte[] rgbFile = { 0, 1, 2, (byte) 0xFE, (byte) 0xFF };
		// Port 0 lets the system pick a free port on the loopback address; the real port is read
		// back after start.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serve(server, "/object", "application/json", "{\"name\":\"på\"}".getBytes(StandardCharsets.UTF_8));
		serve(server, "/array", "application/json", "[1,\"två\"]".getBytes(StandardCharsets.UTF_8));
		serve(server, "/utf8", "text/xml", String.format(strXML, "UTF-8").getBytes(StandardCharsets.UTF_8));
		// The UTF-16 bytes differ entirely from the UTF-8 ones, so the same text only comes back
		// if the XML is decoded by its own encoding.
		serve(server, "/utf16", "text/xml", String.format(strXML, "UTF-16").getBytes(StandardCharsets.UTF_16));
		serve(server, "/file", "application/octet-stream", rgbFile);
		server.start();
		String strBase = "http://127.0.0.1:" + server.getAddress().getPort();

		try (CloseableHttpClient client = HttpClients.createDefault()) {
			BHttpResponse object = new BHttpResponse(client.execute(new HttpGet(strBase + "/object")));
			BHttpResponse array = new BHttpResponse(client.execute(new HttpGet(strBase + "/array")));
			BHttpResponse utf8 = new BHttpResponse(client.execute(new HttpGet(strBase + "/utf8")));
			BHttpResponse utf16 = new BHttpResponse(client.execute(new HttpGet(strBase + "/utf16")));
			BHttpResponse file = new BHttpResponse(client.execute(new HttpGet(strBase + "/file")));

			// Two passes show that every accessor still works after the body was read once.
			for (int i = 0; i < 2; i++) {
				assertEquals("på", object.getJSON().getString("name"));
				assertEquals("två", array.getJSONArray().getString(1));
				assertEquals("på ✓", utf8.getXMLDocument().getDocumentElement().getTextContent());
				assertEquals("på ✓", utf16.getXMLDocument().getDocumentElement().getTextContent());
				assertArrayEquals(rgbFile, Files.readAllBytes(file.getFileContent().toPath()));
				// A new target on each pass checks that writeToFile also works after
				// getFileContent has been called.
				File fileCopy = dir.resolve("copy" + i).toFile();
				file.writeToFile(fileCopy);
				assertArrayEquals(rgbFile, Files.readAllBytes(fileCopy.toPath()));
			}
			File fileTemp = file.getFileContent();
			// After close the file from getFileContent must be gone.
			file.close();
			assertEquals(false, fileTemp.exists());
		} finally {
			server.stop(0);
		}
	}
}
