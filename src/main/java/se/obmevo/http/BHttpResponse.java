/*
 * Wraps an Apache HttpClient response and, on construction, copies any entity body into a temp
 * file so the body can be read more than once, as text, a JSON object, a JSON array or an XML
 * document. Every read method uses that file first and reads the entity directly only when there
 * was no entity or the copy failed. close() closes the response and deletes the copied file that
 * the read methods depend on, so it ends the object's useful life.
 */
package se.obmevo.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import se.obmevo.core.LUtil;

public class BHttpResponse {
	
	private File mfileTemp;
	private CloseableHttpResponse mresponse;
	
	public BHttpResponse(CloseableHttpResponse response) {
		mresponse = response;
		try {
			if (mresponse.getEntity() != null) {
				// mfileTemp is assigned before writeToFile runs, so the equality check there is
				// skipped and the entity itself is written into this file.
				mfileTemp = LUtil.createTempFile("http", ".tmp");
				writeToFile(mfileTemp);
				// Backup cleanup in case close() is never called.
				mfileTemp.deleteOnExit();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// With the field null, the read methods fall back to the entity and getFileContent
			// returns null.
			mfileTemp = null;
		}
	}
	
	public void close() {
		// Any failure while closing the response is swallowed, so the temp file below is still
		// deleted.
		try {
			if (getRawResponse() != null) {
				getRawResponse().close();
			}
		} catch (Exception e) {
		}
		if (mfileTemp != null) {
			mfileTemp.delete();
		}
	}

	public File getFileContent() {
		return mfileTemp;
	}

	public JSONObject getJSON() throws IOException {
		JSONObject json = null;
		if (mfileTemp != null) {
			json = new JSONObject(LUtil.readFile(mfileTemp));
		} else {
			if (mresponse != null && mresponse.getEntity() != null) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				mresponse.getEntity().writeTo(output);
				// With no copied file, the entity bytes are decoded as UTF-8 before parsing.
				json = new JSONObject(output.toString("UTF-8"));
			}
		}
		return json;
	}

	public JSONArray getJSONArray() throws IOException {
		JSONArray json = null;
		if (mfileTemp != null) {
			json = new JSONArray(LUtil.readFile(mfileTemp));
		} else {
			if (mresponse != null && mresponse.getEntity() != null) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				mresponse.getEntity().writeTo(output);
				json = new JSONArray(output.toString("UTF-8"));
			}
		}
		return json;
	}

	public CloseableHttpResponse getRawResponse() {
		return mresponse;
	}
	
	public String getRawText() throws IOException {
		if (mfileTemp != null) {
			return LUtil.readFile(mfileTemp);
		}
		// With neither a copied file nor an entity, this returns an empty string rather than null.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (mresponse != null && mresponse.getEntity() != null) {
			mresponse.getEntity().writeTo(output);
		}
		return output.toString("UTF-8");
	}

	public Document getXMLDocument() throws IOException {
		File fileTmp = null;
		Document doc = null;
		String strFile = null;
		if (mfileTemp != null) {
			fileTmp = mfileTemp;
		} else {
			if (mresponse == null || mresponse.getEntity() == null) {
				return null;
			}
			// A separate temp file lets every charset attempt below read the same bytes again.
			fileTmp = LUtil.createTempFile("Obmevo-HTTP", ".xml");
			fileTmp.deleteOnExit();
			writeToFile(fileTmp);
		}
		List<Charset> lstCharset = Arrays.asList(
			StandardCharsets.UTF_8,
			StandardCharsets.UTF_16LE,
			StandardCharsets.UTF_16BE,
			StandardCharsets.UTF_16,
			StandardCharsets.ISO_8859_1,
			StandardCharsets.US_ASCII,
			Charset.defaultCharset()
		);
		// Charsets are tried in the listed order, and the first one that yields a non-null
		// document wins. Parse errors are printed and the next charset is tried. If all fail, null
		// is returned.
		for (Charset charset : lstCharset) {
			try {
				strFile = LUtil.readFile(fileTmp, charset.name());
				doc = LUtil.getXMLDocument(strFile, charset.name());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (doc != null) {
				break;
			}
		}
		
		// Only the file created in this call is removed; the copied file stays owned by this
		// instance until close().
		if (mfileTemp == null && fileTmp != null) {
			LUtil.delete(fileTmp, (Logger) null);
		}
		fileTmp = null;
		lstCharset = null;
		strFile = null;
		return doc;
	}
	
	public BHttpResponse writeToFile(String strFilePath) throws IOException {
		return writeToFile(new File(strFilePath));
	}
	
	/**
	 * Requires an entity; the stream is not closed if writeTo throws. Once the body is spooled,
	 * it is copied from the temp file, as the entity can be read only once.
	 */
	public BHttpResponse writeToFile(File file) throws IOException {
		// Once the body has been copied, later writes to another file copy it from there and
		// overwrite any existing target.
		if (mfileTemp != null && !mfileTemp.equals(file)) {
			Files.copy(mfileTemp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return this;
		}
		FileOutputStream out = new FileOutputStream(file);
		mresponse.getEntity().writeTo(out);
		out.close();
		return this;
	}

}
