package se.obmevo.www;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Helpers for HTTP requests.
 */
public class LHttpUtil {

	/**
	 * Creates a multipart/form-data builder in the given mode; a null mode gives RFC6532, so part
	 * headers such as file names are written in UTF-8.
	 */
	public static MultipartEntityBuilder createEntityBuilder(HttpMultipartMode mode) {
		return MultipartEntityBuilder.create().setMode(mode == null ? HttpMultipartMode.RFC6532 : mode);
	}
}
