package se.obmevo.www;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.util.StringUtil;

/**
 * Wraps the XML reply from the application server and parses it lazily on first access to any
 * parsed value.
 */
public class AppServerResponse {

	private final String mstrResponseXML;
	private final List<LHttpNotification> mrgNotification = new ArrayList<LHttpNotification>();
	/**
	 * MIN_VALUE marks that no result code could be read from the header.
	 */
	private int miResponseCode = Integer.MIN_VALUE;
	private Element melBody;
	private String mstrResponseBody;
	private String mstrSID;
	private boolean mfParsed;

	public AppServerResponse(String strResponseXML) {
		mstrResponseXML = strResponseXML;
		mfParsed = false;
	}

	/**
	 * This function return the content of the Response body, if any body.
	 * 
	 * @return the element representing the Response body, if no body or error, null is returned
	 */
	public Element getResponseBodyElement() {
		if (!mfParsed)
			parseResultSilently();

		return melBody;
	}

	/**
	 * This function returns the content text of the ServerResponse otherwise returns null
	 * 
	 * @return the body of the ServerResponse
	 */
	public String getResponseBodyText() {
		if (!mfParsed)
			parseResultSilently();

		return mstrResponseBody;
	}

	/**
	 * This function returns the content transformed to xml String of the ServerResponse otherwise returns null
	 * If the content can not be transformed, an exception is raised
	 * 
	 * @return the body of the ServerResponse
	 */
	public String getResponseBodyXML() throws TransformerException {
		if (!mfParsed)
			parseResultSilently();

		String strResult = StringUtil.formatXML(melBody);

		// Strips the ServerResponseBody wrapper tag: text after the opening tag's closing bracket
		// up to the last tag start, trimmed.
		if (strResult != null && strResult.indexOf("ServerResponseBody") > 0) {
			strResult = strResult.substring(strResult.indexOf(">", strResult.indexOf("ServerResponseBody")) + 1);
			int iEnd = strResult.lastIndexOf("<");
			strResult = iEnd < 0 ? strResult.trim() : strResult.substring(0, iEnd).trim();
		}

		return strResult;
	}

	/**
	 * This function always return a List and it is empty if there are no notifications
	 * Notifications can also be any information type and is related to the response result 
	 * 
	 * @return the notifications of the ServerResponse
	 */
	public List<LHttpNotification> getResponseNotifications() {
		if (!mfParsed)
			parseResultSilently();

		// The live list is returned, so callers adding or removing items change what later calls
		// see.
		return mrgNotification;
	}

	public int getResponseResult() {
		if (!mfParsed)
			parseResultSilently();

		return miResponseCode;
	}

	/**
	 * This function always return a List and it is empty if there are no warnings or errors
	 * 
	 * @return the warning and error notifications of the ServerResponse
	 */
	public List<LHttpNotification> getResponseWarningsAndErrors() {
		// A new list is built on every call; the stored notifications are not changed.
		List<LHttpNotification> rgResult = new ArrayList<LHttpNotification>();

		if (!mfParsed)
			parseResultSilently();

		int iM = mrgNotification.size();

		for (int i = 0; i < iM; i++) {
			if (mrgNotification.get(i).getType() == LHttpNotification.TYPE_ERROR || mrgNotification.get(i).getType() == LHttpNotification.TYPE_WARNING)
				rgResult.add(mrgNotification.get(i));
		}

		return rgResult;
	}

	/**
	 * This function returns the content of the returned XML response from the application server.
	 * The session ID is included in this XML, see getSID.
	 * 
	 * @return the XML content returned from the application server
	 * @see #getSID()
	 */
	public String getResponseXML() {
		return mstrResponseXML;
	}

	/**
	 * This function returns the session id of the returned XML response from the application server.
	 * It is taken from the sid attribute of the response header. See getResponseXML
	 * 
	 * @return the session id of the response
	 * @see #getResponseXML()
	 */
	public String getSID() {
		if (!mfParsed)
			parseResultSilently();

		return mstrSID;
	}

	/**
	 * This function return true if there are any notifications that indicate either a warning or an error
	 * 
	 * @return true if there are warning(s) and/or errors otherwise false
	 */
	public boolean hasWarningOrError() {
		boolean fWarningOrError = false;

		if (!mfParsed)
			parseResultSilently();

		int iM = mrgNotification.size();

		for (int i = 0; !fWarningOrError && i < iM; i++) {
			if (mrgNotification.get(i).getType() == LHttpNotification.TYPE_ERROR || mrgNotification.get(i).getType() == LHttpNotification.TYPE_WARNING) {
				fWarningOrError = true;
				break;
			}
		}

		return fWarningOrError;
	}

	/**
	 * Throws NumberFormatException if the type attribute is not an integer; an unknown type still
	 * yields a base notification carrying that type.
	 */
	private final static LHttpNotification parseNotification(Element elNotification) throws NumberFormatException, XPathExpressionException,
			IllegalArgumentException {
		LHttpNotification notification = null;
		NodeList lstProperty = null;
		Element elTmp = null;
		int iType = -1;
		String strTitle = null;
		String strMessage = null;

		iType = Integer.parseInt((String) StringUtil.getXPathResult(elNotification, "@type", null, XPathConstants.STRING));
		strTitle = (String) StringUtil.getXPathResult(elNotification, "title", null, XPathConstants.STRING);
		strMessage = (String) StringUtil.getXPathResult(elNotification, "message", null, XPathConstants.STRING);

		switch (iType) {

		case LHttpNotification.TYPE_WARNING:
			notification = new LHttpWarningNotification(strTitle, strMessage);
			break;

		case LHttpNotification.TYPE_ERROR:
			notification = new LHttpErrorNotification(strTitle, strMessage);
			break;

		case LHttpNotification.TYPE_INFO:
			notification = new LHttpInformationNotification(strTitle, strMessage);
			break;

		default:
			notification = new LHttpNotification(iType, strTitle, strMessage);
			break;

		}

		lstProperty = (NodeList) StringUtil.getXPathResult(elNotification, "propertyList/property", null, XPathConstants.NODESET);

		int iM = lstProperty.getLength();

		for (int i = 0; i < iM; i++) {
			elTmp = (Element) lstProperty.item(i);
			notification.setProperty((String) StringUtil.getXPathResult(elTmp, "propertyKey", null, XPathConstants.STRING), (String) StringUtil.getXPathResult(
					elTmp, "propertyValue", null, XPathConstants.STRING));
		}

		lstProperty = null;
		elTmp = null;
		strTitle = null;
		strMessage = null;

		return notification;
	}

	private void parseResult() throws IOException, XPathExpressionException, IllegalArgumentException {
		Document doc = StringUtil.getXMLDocument(mstrResponseXML);
		Element elRoot = doc == null ? null : doc.getDocumentElement();
		Node nodeTmp = null;
		NodeList lstTmp = null;
		LHttpNotification notificationTmp = null;

		// Set before parsing so that a failing parse is not retried on every getter call; fields
		// read before the failure keep their values.
		mfParsed = true;

		// Check valid format of the XML
		nodeTmp = (Node) StringUtil.getXPathResult(elRoot, "ServerResponseHeader", null, XPathConstants.NODE);
		nodeTmp = (Node) StringUtil.getXPathResult(elRoot, "ServerResponseBody", null, XPathConstants.NODE);

		melBody = (Element) nodeTmp;

		mstrResponseBody = (String) StringUtil.getXPathResult(elRoot, "ServerResponseBody", null, XPathConstants.STRING);
		miResponseCode = Integer.parseInt((String) StringUtil.getXPathResult(elRoot, "ServerResponseHeader/@result", null, XPathConstants.STRING));
		mstrSID = (String) StringUtil.getXPathResult(elRoot, "ServerResponseHeader/@sid", null, XPathConstants.STRING);

		// Notifications
		lstTmp = (NodeList) StringUtil.getXPathResult(elRoot, "notificationList/notification", null, XPathConstants.NODESET);

		int iM = lstTmp == null ? 0 : lstTmp.getLength();

		// A notification that fails to parse is skipped and the rest are still collected.
		for (int i = 0; i < iM; i++) {
			try {
				notificationTmp = parseNotification((Element) lstTmp.item(i));
				mrgNotification.add(notificationTmp);
			} catch (Exception e) {
				// Do not handle exception
			}
		}

		doc = null;
		elRoot = null;
		nodeTmp = null;
		lstTmp = null;
		notificationTmp = null;
	}

	/**
	 * Any parse error is swallowed, leaving the getters to return null, the MIN_VALUE code or an
	 * empty list.
	 */
	private void parseResultSilently() {

		try {
			parseResult();
		} catch (Exception e) {
			// Do not handle exception
		}
	}

	@Override
	public String toString() {
		return mstrResponseXML;
	}
}
