package se.obmevo.www;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Per-request access to parameters, session, uploaded files, logging and the ways of writing a
 * response.
 */
public interface IHttpRequest {

	Logger getLogger();

	/**
	 * Returns the associated http parameter if any
	 *
	 * @param strParameterName
	 *				the parameter name which value to be returned
	 * @param strDefaultValue
	 *				return this value if no parameter found
	 * @return the value of the parameter if exists, otherwise the default value
	 */
	String getParameter(String strParameterName, String strDefaultValue);

	/**
	 * Returns all request parameters with its values
	 * 
	 * @return all parameters
	 */
	Map<String, String> getParameters();

	String getRemoteHost();

	HttpServletRequest getRequest();

	String getRequestCommand();

	/**
	 * Gets the session of this request
	 * 
	 * @return the session of this request
	 */
	HttpSession getSession();

	/**
	 * Gets the session id of this request
	 * 
	 * @return the session id of this request
	 */
	String getSessionID();

	/**
	 * Gets a session value of this request
	 * 
	 * @param strName
	 *				the name of the session value
	 * @return the value if exists
	 */
	Object getSessionValue(String strName);

	ThreadGroup getThreadGroup();

	/**
	 * Returns timestamp of when request object was created
	 * 
	 * @return the creation timestamp in millis of the request object
	 */
	long getTimeCreated();

	File getUploadedFile(String strName);

	Map<String, File> getUploadedFiles();

	/**
	 * Releases what the request holds; other methods should not be used after this call.
	 */
	void release();

	/**
	 * The iResult code is the value that AppServerResponse reads back from the response header's
	 * result attribute.
	 */
	void responseAppXML(int iResult) throws IOException;

	void responseAppXML(int iResult, Element el) throws IOException;

	void responseAppXML(int iResult, Element elBody, LHttpNotification... notification) throws IOException;

	void responseCode(int iResponseCode) throws IOException;

	void responseForward(String strURL) throws ServletException, IOException;

	void responseJson(String strResponse) throws IOException;

	void responseObject(Object obj) throws IOException;

	void responseRedirect(String strURL) throws ServletException, IOException;

	/**
	 * Sets a session value of this request
	 * 
	 * @param strName
	 *				the name of the session value
	 * @param objValue
	 *				the value
	 */
	void setSessionValue(String strName, Object objValue);
}
