package se.obmevo.core;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.ALModel;
import se.obmevo.UIDData;

public abstract class SystemData extends ALModel implements Comparable<Object>, Serializable {
	/** Need to change this every time a change affects serialization. */
	final static long					serialVersionUID	= 3332221;

	public final static String			PROP_NAME			= "name";

	public final static String			PROP_WARNING_LIST	= "warningList";

	public final static String			PROP_ERROR_LIST	= "errorList";

	/** Transient, so it is created lazily in getListeners() */
	protected transient EventListenerList	mlstListener2;

	private SimpleDateFormat			msdfDate;

	private SimpleDateFormat			msdfTime;

	private Map<String, Boolean>			mmapPropXML;

	private int							miSystemID;

	private String						mstrLogInfo;

	private String						mstrLogInfoCompact;

	private transient List<String>		mlstWarning;

	private transient List<String>		mlstError;

	public SystemData() {
		this(-1);
	}

	public SystemData(int iID) {
		super();
		setSystemID(iID);
	}

	public void addSystemDataListener(SystemDataListener listener) {
		this.getListeners().add(SystemDataListener.class, listener);
	}

	/**********************************************************
	 * Checks if these systemdata's have the same properties.
	 * 
	 * @param data1 SystemData
	 * @param data2 SystemData
	 * @param fCheckValue boolean True if values must also be equal
	 * @return boolean
	 *********************************************************/
	private static final boolean checkProperties(final SystemData data1, final SystemData data2, final boolean fCheckValue) {
		boolean fSame = data1 != null && data2 != null;
		Map<String, Object> hs1 = null;
		Iterator<String> enm = null;
		Map<String, Object> hs2 = null;
		List<String> vChecked = new ArrayList<String>();
		String strKey = null;
		Object objValue = null;

		if (fSame) {
			hs1 = data1.getProperties();
			hs2 = data2.getProperties();
			enm = hs1 == null ? null : hs1.keySet().iterator();
			// The first pass checks that every key of data1 exists in data2; the second pass
			// covers keys that exist only in data2. Either side null gives false.
			while (fSame && enm != null && enm.hasNext()) {
				strKey = enm.next();
				objValue = hs1.get(strKey);
				vChecked.add(strKey);
				// A key present in both maps with a null value in data1 throws
				// NullPointerException when values are compared.
				fSame = hs2.containsKey(strKey) && (!fCheckValue || objValue.equals(hs2.get(strKey)));
			}

			enm = hs2 == null ? null : hs2.keySet().iterator();
			while (fSame && enm != null && enm.hasNext()) {
				strKey = enm.next();
				// Keys already compared in the first pass are skipped, so each shared key is
				// checked only once.
				if (!vChecked.contains(strKey)) {
					objValue = hs2.get(strKey);
					fSame = hs1.containsKey(strKey) && (!fCheckValue || objValue.equals(hs1.get(strKey)));
				}
			}
		}

		hs1 = null;
		enm = null;
		hs2 = null;
		vChecked = null;
		strKey = null;
		objValue = null;

		return fSame;
	}

	/**********************************************************
	 * Clears the log text used by this.toLogString(). This
	 * should be called from children when their contents are
	 * changed.
	 *********************************************************/
	public void clearLogInfo() {
		mstrLogInfo = null;
		mstrLogInfoCompact = null;
	}

	/**********************************************************
	 *
	 * @param obj Object A SystemData
	 * @return int
	 *********************************************************/
	public int compareTo(Object obj) {
		// Orders by data name only, so objects with different IDs but the same name compare as 0,
		// unlike equals.
		return toString().compareTo(obj.toString());
	}

	/**********************************************************
	 * Creates a copy of this element with systemID -1.
	 * 
	 * @return SystemData
	 *********************************************************/
	public SystemData copy() throws InstantiationException, IllegalAccessException {
		return copy(-1);
	}

	/**********************************************************
	 * Creates a copy of this element but sets the
	 * systemID to <code>iSystemID</code>.
	 * 
	 * @param iSystemID int
	 * @return SystemData
	 *********************************************************/
	public SystemData copy(int iSystemID) throws InstantiationException, IllegalAccessException {
		// Needs a public no-argument constructor on the concrete subclass, or
		// InstantiationException is thrown.
		SystemData dataCopy = (SystemData) getClass().newInstance();
		dataCopy.setSystemID(iSystemID);
		// Copies the properties and their XML flags into the new instance. The listeners, error
		// list and warning list are not carried over.
		dataCopy.setDataProperties(getProperties(), getDataPropertiesXML());
		return dataCopy;
	}

	/**********************************************************
	 * Called the first time <code>toLogString(false)</code>
	 * is called. Return the value you want to show in the log
	 * if no details are shown.
	 * 
	 * @return String
	 *********************************************************/
	protected String createLogInfoCompact() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName()).append(": ").append(getDataName()).append(", ID ").append(getSystemID());
		return sb.toString();
	}

	/**********************************************************
	 * Called the first time <code>toLogString(true)</code>
	 * is called. Return a String containing all info about
	 * this element you want to show in the log. The result is
	 * wrapped by {@link LUtil#logWrapCollapsible} to make it
	 * show conveniently in the log.
	 * 
	 * <p><b>Override this to customize what should be logged!</b></p>
	 * 
	 * @return String
	 *********************************************************/
	protected String createLogInfoFull() {
		StringBuffer sb = new StringBuffer();
		Map<String, Object> hs = getProperties();
		Iterator<String> enm = hs == null ? null : hs.keySet().iterator();
		String strKey = null;
		Object objValue = null;
		String strTitle = null;
		String strShownValue = null;

		sb.append("<table class=\"table table-sm table-striped\">");
		sb.append("<th><td colspan=2>Properties</td></th>");
		while (enm != null && enm.hasNext()) {
			strKey = enm.next();
			objValue = hs.get(strKey);
			strTitle = objValue == null ? "" : (objValue instanceof Map ? LUtil.mapToHTMLTable((Map<?, ?>) objValue) : objValue.toString());
			strShownValue = strTitle;
			// Shortens long String values for display, for example 600 characters become the first
			// 499 plus an ellipsis. The full text stays in the title attribute.
			if (objValue != null && objValue instanceof String && strShownValue.length() > 500) {
				strShownValue = strShownValue.substring(0, 499) + "\u2026";
			}
			// XML values are escaped for the log. Password keys are masked both in the shown cell
			// and in the title attribute.
			if (isDataPropertyPassword(strKey)) {
				strShownValue = "*** [Password not shown]";
				strTitle = strShownValue;
			} else if (objValue != null && objValue instanceof String && isDataPropertyXML(strKey)) {
				strShownValue = LUtil.string2safeXMLLog(strShownValue);
			}
			sb.append("<tr><td>").append(strKey).append("</td><td title=\"").append(LUtil.string2safeXMLParameter(strTitle)).append("\">")
					.append(strShownValue).append("</td></tr>");
		}
		sb.append("</table>");

		hs = null;
		enm = null;
		strKey = null;
		objValue = null;
		strTitle = null;
		strShownValue = null;

		return LUtil.logWrapCollapsible(createLogInfoCompact(), sb.toString());
	}

	/**********************************************************
	 * Two SystemData are regarded as the same if the have the
	 * same class and system ID. <b>Note:</b> Two objects with
	 * ID -1 are only the same if the are the same object.
	 *
	 * @param obj Object
	 * @return boolean
	 *********************************************************/
	public boolean equals(Object obj) {
		int iID = getSystemID();
		boolean fEqual = false;

		// Classes are compared by name, so subclasses never equal their parent. Two objects that
		// both have ID -1 fall back to identity through super.equals.
		if (obj != null && obj.getClass().toString().equals(this.getClass().toString())) {
			fEqual = iID == ((SystemData) obj).getSystemID();
			if (fEqual && iID == -1) {
				fEqual = super.equals(obj);
			}
		}

		return fEqual;
	}

	/**********************************************************
	 * Formats <code>date</code> to a string according to
	 * application standard.
	 *
	 * @param date Date
	 * @return String
	 *********************************************************/
	protected String formatDate(Date date) {
		return getFormatDate().format(date);
	}

	/**********************************************************
	 * Returns a SystemData from the XML. If error, the reason
	 * is printed to std err.
	 * 
	 * @param strXML String
	 * @return SystemData
	 *********************************************************/
	public static ALModel fromXMLComplete(String strXML)
	                                               throws IOException, InstantiationException, IllegalAccessException, ClassNotFoundException, XPathExpressionException,
					IllegalArgumentException {
		try {
			return fromXMLComplete(LUtil.getXMLDocument(strXML).getDocumentElement());
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException | XPathExpressionException
						| IllegalArgumentException | IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**********************************************************
	 * Returns a SystemData from the XML.
	 * 
	 * @param elRoot Element
	 * @return SystemData
	 *********************************************************/
	public static ALModel fromXMLComplete(Element elRoot)
	                                               throws InstantiationException, IllegalAccessException, ClassNotFoundException, XPathExpressionException,
					IllegalArgumentException {
		ALModel mod;

		mod = ALModel.fromXMLElement(elRoot);

		if (mod instanceof SystemData) {
			if (elRoot.hasAttribute("systemID")) {
				((SystemData) mod).setSystemID(Integer.parseInt(elRoot.getAttribute("systemID")));
			}
		}

		return mod;
	}

	/**********************************************************
	 * This method gets the property value for the "name"
	 * property.
	 * 
	 * @return String
	 *********************************************************/
	public String getDataName() {
		String strName = getDataProperty(PROP_NAME);
		return strName == null ? "" : strName;
	}

	/**********************************************************
	 * Returns the XML status for list of properties (if the
	 * data in the property it is XML).
	 * 
	 * @return Map
	 *********************************************************/
	public Map<String, Boolean> getDataPropertiesXML() {
		if (mmapPropXML == null)
			mmapPropXML = new HashMap<String, Boolean>();
		return mmapPropXML;
	}

	/**********************************************************
	 * This method gets a property value, or null if it is not
	 * a String.
	 * 
	 * @param strKey String
	 * @return String
	 *********************************************************/
	public String getDataProperty(String strKey) {
		Object obj;

		// Values that are not Strings, such as maps, are reported as null here.
		obj = getProperties().get(strKey);
		return obj != null && obj instanceof String ? (String) obj : null;
	}

	/**********************************************************
	 * Returns the list of error descriptions, or an empty list
	 * if there is no errors.
	 *
	 * @return List
	 *********************************************************/
	public List<String> getErrorList() {
		if (mlstError == null)
			mlstError = new ArrayList<String>();
		return mlstError;
	}

	public SimpleDateFormat getFormatDate() {
		if (msdfDate == null)
			msdfDate = new SimpleDateFormat("yyyy-MM-dd");
		return msdfDate;
	}

	public SimpleDateFormat getFormatTime() {
		if (msdfTime == null)
			msdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return msdfTime;
	}

	/**********************************************************
	 * Creates the listener list lazily as it is transient.
	 *
	 * @return EventListenerList
	 *********************************************************/
	protected EventListenerList getListeners() {
		if (mlstListener2 == null)
			mlstListener2 = new EventListenerList();
		return mlstListener2;
	}

	/**********************************************************
	 * Returns the system ID.
	 * 
	 * @return int system ID.
	 *********************************************************/
	public int getSystemID() {
		return miSystemID;
	}

	/**********************************************************
	 * Parses a string of milliseconds, or returns -1 if the
	 * string is null or empty.
	 * 
	 * @param strTime String
	 * @return long
	 *********************************************************/
	public long getTime(String strTime) {
		return strTime == null || strTime.length() < 1 ? -1 : Long.parseLong(strTime);
	}

	/**********************************************************
	 * This method returns the suggested tool tip text.
	 *
	 * @return String
	 *********************************************************/
	public String getToolTipText(String strErrorHeader, String strWarningHeader) {
		StringBuffer sb = new StringBuffer();
		List<String> lstTmp = null;
		final int iMaxItems = 5;

		sb.append("<html><body>").append("<h4>").append(getDataName()).append("</h4>");
		sb.append("<font color=#3ca2cf>[ID ").append(getSystemID());
		if (this instanceof UIDData) {
			sb.append(", UID: ").append(((UIDData) this).getUID());
		}
		sb.append("]</font>");
		sb.append(getToolTipTextExtra());
		lstTmp = getErrorList();

		if (lstTmp.size() > 0) {
			sb.append("<p><b>").append(strErrorHeader).append("</b><ul>");
			int iM = Math.min(iMaxItems, lstTmp.size());
			for (int i = 0; i < iM; i++) {
				sb.append("<li>").append(lstTmp.get(i)).append("</li>");
			}
			if (lstTmp.size() > iMaxItems) {
				sb.append("<li>...</li>");
			}
			sb.append("</ul></p>");
		}

		lstTmp = getWarningList();
		if (lstTmp.size() > 0) {
			sb.append("<p><b>").append(strWarningHeader).append("</b><ul>");
			int iM = Math.min(iMaxItems, lstTmp.size());
			for (int i = 0; i < iM; i++) {
				sb.append("<li>").append(lstTmp.get(i)).append("</li>");
			}
			if (lstTmp.size() > iMaxItems) {
				sb.append("<li>...</li>");
			}
			sb.append("</ul></p>");
		}

		sb.append("</body></html>");

		lstTmp = null;
		return sb.toString();
	}

	/**********************************************************
	 * Overriders append more info in tool tip text.
	 * 
	 * @return String
	 *********************************************************/
	protected String getToolTipTextExtra() {
		return "";
	}

	/**********************************************************
	 * Returns the list of (potential) incorrect values in the
	 * specification, or an empty list if everything is fine.
	 *
	 * @return List
	 *********************************************************/
	public List<String> getWarningList() {
		if (mlstWarning == null)
			mlstWarning = new ArrayList<String>();
		return mlstWarning;
	}

	/**********************************************************
	 * Returns the XML-specification for this element.
	 * If not possible to transform to XML, and empty string is
	 * return.
	 * 
	 * @return String XML-specification.
	 *********************************************************/
	public final String getXMLData() {
		try {
			return getXMLDataIgnore(null);
		} catch (DOMException | IOException | TransformerException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**********************************************************
	 * Returns the XML-specification for this element.
	 * 
	 * @param lstIgnoreProperty List of property names to ignore
	 * @return String XML-specification.
	 *********************************************************/
	public final String getXMLDataIgnore(List<String> lstIgnoreProperty) throws DOMException, IOException, TransformerException {
		return LUtil.formatXML(getXMLElementIgnore(lstIgnoreProperty));
	}

	/**********************************************************
	 * Returns the XML-specification for this element.
	 * 
	 * @param lstIgnoreProperty List of property names to ignore
	 * @return Element the document element
	 *********************************************************/
	public final Element getXMLElementIgnore(List<String> lstIgnoreProperty) throws DOMException, IOException, TransformerException {
		Document doc = LUtil.getEmptyDocument("systemData");
		Document docTmp = null;
		Element elRoot = doc.getDocumentElement();
		Element elPropertyList = null;
		Element elKeyValue = null;
		Element elKey = null;
		Element elValue = null;
		String strValueTmp = null;

		// The root is written with attribute "id", which parse(Element) reads. toXMLElement writes
		// "systemID" instead, and fromXMLComplete reads that one.
		elRoot.setAttribute("id", "" + getSystemID());
		elRoot.setAttribute("class", getClass().getName());

		elPropertyList = doc.createElement("systemDataProperties");
		elRoot.appendChild(elPropertyList);

		for (String strKey : getProperties().keySet()) {
			// A null list means no property is skipped.
			if (lstIgnoreProperty != null && lstIgnoreProperty.contains(strKey)) {
				continue;
			}

			/** We assume that all data is String */
			strValueTmp = getDataProperty(strKey);
			boolean fXML = isDataPropertyXML(strKey);
			elKeyValue = doc.createElement("keyValuePair");
			elPropertyList.appendChild(elKeyValue);

			elKey = doc.createElement("key");
			elKey.appendChild(doc.createCDATASection(strKey));
			elKeyValue.appendChild(elKey);

			elValue = doc.createElement("value");
			if (fXML) {
				elValue.setAttribute("type", "xml");
				// Only the root element of an XML value is moved into the output; a null or
				// unparsable value leaves the value element empty.
				docTmp = strValueTmp == null ? null : LUtil.getXMLDocument(strValueTmp);
				if (docTmp != null && docTmp.getDocumentElement() != null) {
					elValue.appendChild(doc.adoptNode(docTmp.getDocumentElement()));
				}
			} else {
				elValue.appendChild(doc.createCDATASection(strValueTmp));
			}
			elKeyValue.appendChild(elValue);
		}

		doc = null;
		docTmp = null;
		elPropertyList = null;
		elKeyValue = null;
		elKey = null;
		elValue = null;
		strValueTmp = null;

		return elRoot;
	}

	public int hashCode() {
		// Agrees with equals: the same class and ID give the same hash. Distinct unsaved objects
		// with ID -1 still share a hash, which is allowed.
		return getClass().getName().hashCode() + getSystemID();
	}

	/**********************************************************
	 * Check if a property value must be hidden in the log.
	 * 
	 * @param strKey String
	 * @return boolean
	 *********************************************************/
	public boolean isDataPropertyPassword(String strKey) {
		return false;
	}

	/**********************************************************
	 * Check if property value is XML data.
	 * 
	 * @param strKey String
	 * @return boolean
	 *********************************************************/
	public boolean isDataPropertyXML(String strKey) {
		if (getDataPropertiesXML().containsKey(strKey) && getDataPropertiesXML().get(strKey)) {
			return true;
		}
		return false;
	}

	/**********************************************************
	 * Checks if these systemdata's have the same properties
	 * <b>and property values</b>.
	 * 
	 * @param data SystemData
	 * @return boolean
	 *********************************************************/
	public final boolean isPropertiesEqual(SystemData data) {
		boolean fEqual;

		fEqual = SystemData.checkProperties(data, this, true);
		return fEqual;
	}

	/**********************************************************
	 * Checks if these systemdata's have the same properties,
	 * <b>regardless of the property values</b>.
	 * 
	 * @param data SystemData
	 * @return boolean
	 *********************************************************/
	public final boolean isPropertyKeysEqual(SystemData data) {
		boolean fEqual;

		fEqual = SystemData.checkProperties(data, this, false);
		return fEqual;
	}

	/**********************************************************
	 * Returns a SystemData from the XML.
	 * 
	 * @param strXML String
	 * @return SystemData
	 *********************************************************/
	public static final SystemData parse(String strXML)
	                                               throws IOException, XPathExpressionException, IllegalArgumentException, ClassNotFoundException,
					InstantiationException, IllegalAccessException, TransformerException {
		Document doc = null;
		Element elRoot = null;
		SystemData data = null;

		if (strXML != null && strXML.length() > 0) {
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc == null ? null : doc.getDocumentElement();
			data = parse(elRoot);
		}

		doc = null;
		elRoot = null;

		return data;
	}

	/**********************************************************
	 * Returns a SystemData from the XML.
	 * 
	 * @param el Element	(systemData")
	 * @return SystemData
	 *********************************************************/
	public static final SystemData parse(Element el)
	                                                 throws XPathExpressionException, IllegalArgumentException, ClassNotFoundException, InstantiationException,
					IllegalAccessException, TransformerException {
		String strClass = null;
		Class<?> cls = null;
		SystemData data = null;

		strClass = (String) LUtil.getXPathResult(el, "./@class", null, XPathConstants.STRING);
		try {
			// Skips an absent class attribute, and also the literal text "null" that can come from
			// serializing a null value.
			if (strClass != null && !strClass.isEmpty() && !strClass.equals("null")) {
				cls = Class.forName(strClass);
				data = (SystemData) cls.newInstance();
				// A missing or non-numeric id makes parseInt throw. The catch below logs it and
				// returns null.
				data.setSystemID(Integer.parseInt((String) LUtil.getXPathResult(el, "./@id", null, XPathConstants.STRING)));
				data.setXMLData(el);
			}
		} catch (Throwable e) {
			System.err.println("Could not load class '" + strClass + "'");
			e.printStackTrace();
		}

		strClass = null;
		cls = null;

		return data;
	}

	/**********************************************************
	 * Parses a date from a string according to
	 * application standard.
	 *
	 * @param strDate String
	 * @return Date
	 *********************************************************/
	protected Date parseDate(String strDate) {
		try {
			// SimpleDateFormat is not thread-safe; the cached instance must not be shared across
			// threads.
			return getFormatDate().parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**********************************************************
	 * Converts milliseconds to a Date, or null if not positive.
	 *
	 * @param lTime long
	 * @return Date
	 *********************************************************/
	protected Date parseTime(long lTime) {
		return lTime <= 0 ? null : new Date(lTime);
	}

	/**********************************************************
	 * Removes a property,
	 *
	 * @param strKey String
	 *********************************************************/
	public void removeProperty(String strKey) {
		getDataPropertiesXML().remove(strKey);
		// The XML flag is cleared first so the property and its flag are removed together.
		setProperty(strKey, null);
	}

	public void removeSystemDataListener(SystemDataListener listener) {
		this.getListeners().remove(SystemDataListener.class, listener);
	}

	/**********************************************************
	 * This method sets the property value for the "name"
	 * property.
	 * 
	 * @param strName String
	 *********************************************************/
	public void setDataName(String strName) {
		setDataProperty(SystemData.PROP_NAME, strName, false);
	}

	/**********************************************************
	 * This method sets the String data properties of this
	 * element.
	 * 
	 * @param hsTmp Map
	 *********************************************************/
	public void setDataProperties(Map<String, ?> hsTmp) {
		Iterator<String> enm = hsTmp == null ? null : hsTmp.keySet().iterator();
		Map<String, Boolean> hsXML = new HashMap<String, Boolean>();
		String strKey = null;
		Map<String, Object> mapValue = new HashMap<String, Object>();

		while (enm != null && enm.hasNext()) {
			strKey = enm.next();
			// Only non-null String values are kept. Each one keeps the XML flag it currently has
			// on this object.
			if (hsTmp.get(strKey) != null && hsTmp.get(strKey) instanceof String) {
				mapValue.put(strKey, hsTmp.get(strKey));
				hsXML.put(strKey, isDataPropertyXML(strKey));
			}
		}

		setDataProperties(mapValue, hsXML);

		enm = null;
		hsXML = null;
		strKey = null;
	}

	/**********************************************************
	 * Adds the key-value pairs to propties and sets the
	 * propertyXML flags to <code>hsXML</code>.
	 * 
	 * @param hsTmp Map
	 * @param hsXML Map
	 *********************************************************/
	public void setDataProperties(Map<String, Object> hsTmp, Map<String, Boolean> hsXML) {
		LUtil.copyMap(hsTmp, getProperties(), true, true);
		LUtil.copyMap(hsXML, getDataPropertiesXML(), true);
	}

	/**********************************************************
	 * Sets a property value.
	 * 
	 * <p>
	 * A null value or the string "null" removes the property.
	 * </p>
	 * 
	 * @param strKey String
	 * @param strValue String
	 * @param fXML boolean True if property is XML
	 *********************************************************/
	public void setDataProperty(String strKey, String strValue, boolean fXML) {
		String strRealValue = null;
		String strOld = null;

		// Cached log strings are cleared before any change so toLogString rebuilds them.
		clearLogInfo();
		// A null value or the literal text "null" deletes the property instead of storing it.
		if (strValue == null || "null".equals(strValue)) {
			removeProperty(strKey);
		} else {
			strRealValue = LUtil.trimIllegalCharacters(strValue);
			strOld = getDataProperty(strKey);
			getProperties().put(strKey, strRealValue);
			getDataPropertiesXML().put(strKey, fXML);
			// The old value is read before the put so listeners receive the previous value.
			this.firePropertyChange(strKey, strOld, strRealValue);
		}

		strRealValue = null;
		strOld = null;
	}

	/**********************************************************
	 * Sets the list of error descriptions
	 *
	 * @param lst List
	 *********************************************************/
	public void setErrorList(List<String> lst) {
		// Does nothing when both the old and the new list are empty, so no event fires for a
		// change from empty to empty.
		if (getErrorList().size() > 0 || lst != null && lst.size() > 0) {
			getErrorList().clear();
			if (lst != null && lst.size() > 0)
				getErrorList().addAll(lst);
			// Old value is passed as null because the same list instance is cleared and refilled
			// in place.
			firePropertyChange(PROP_ERROR_LIST, null, getErrorList());
		}
	}

	/**********************************************************
	 * Sets the system ID.
	 * 
	 * @param i int system ID.
	 *********************************************************/
	public void setSystemID(int i) {
		// Changing the ID does not clear the cached log strings, which include the ID.
		if (getSystemID() == i)
			return;
		miSystemID = i;
	}

	/**********************************************************
	 * Sets the list of warning descriptions
	 *
	 * @param lst List
	 *********************************************************/
	public void setWarningList(List<String> lst) {
		if (getWarningList().size() > 0 || lst != null && lst.size() > 0) {
			getWarningList().clear();
			if (lst != null && lst.size() > 0)
				getWarningList().addAll(lst);
			firePropertyChange(PROP_WARNING_LIST, null, getWarningList());
		}
	}

	/**********************************************************
	 * Sets the XML-specification for this element.
	 * 
	 * @param strXML String
	 * @throws IOException
	 * @throws TransformerException
	 *********************************************************/
	public void setXMLData(String strXML) throws IOException, XPathExpressionException, IllegalArgumentException, TransformerException {
		Document doc = null;
		Element elRoot = null;

		if (strXML != null && strXML.length() > 0) {
			doc = LUtil.getXMLDocument(strXML);
			elRoot = doc == null ? null : doc.getDocumentElement();
			setXMLData(elRoot);
		}

		doc = null;
		elRoot = null;
	}

	/**********************************************************
	 * Sets the XML-specification for this element.
	 * 
	 * @param elRoot Element
	 * @throws TransformerException
	 *********************************************************/
	public void setXMLData(Element elRoot) throws XPathExpressionException, IllegalArgumentException, TransformerException {
		Element elProp = null;
		NodeList lstPair = null;
		String strKey = null;
		String strValue = null;
		String strType = null;

		if (elRoot != null) {
			elProp = (Element) LUtil.getXPathResult(elRoot, "systemDataProperties", null, XPathConstants.NODE);
			lstPair = (NodeList) LUtil.getXPathResult(elProp, "keyValuePair", null, XPathConstants.NODESET);
			int iM = lstPair == null ? 0 : lstPair.getLength();
			for (int i = 0; i < iM; i++) {
				strKey = (String) LUtil.getXPathResult((Element) lstPair.item(i), "key", null, XPathConstants.STRING);
				strType = (String) LUtil.getXPathResult((Element) lstPair.item(i), "value/@type", null, XPathConstants.STRING);
				// For XML values only the first child element of value is re-serialized to text;
				// other values use the element's text content.
				strValue = "xml".equals(strType) ? LUtil.formatXML((Element) LUtil.getXPathResult((Element) lstPair.item(i), "value/*[1]", null,
						XPathConstants.NODE)) : (String) LUtil.getXPathResult((Element) lstPair.item(i), "value", null, XPathConstants.STRING);
				// Goes through willSetProperty so subclasses can inspect or rewrite each property
				// loaded from XML.
				willSetProperty(strKey, strValue, "xml".equals(strType));
			}
		}

		elProp = null;
		lstPair = null;
		strKey = null;
		strValue = null;
		strType = null;
	}

	/**********************************************************
	 * Override to add some inspection before a property is
	 * set from XML.
	 * 
	 * @param strKey String
	 * @param strValue String
	 * @param fXML boolean
	 *********************************************************/
	protected void willSetProperty(String strKey, String strValue, boolean fXML) {
		setDataProperty(strKey, strValue, fXML);
	}

	/**********************************************************
	 * Returns a String that represents the value of this
	 * object. The result is cached until clearLogInfo() is
	 * called.
	 *
	 * @param fComplete
	 * @return String
	 *********************************************************/
	public final String toLogString(boolean fComplete) {
		if (mstrLogInfo == null && fComplete) {
			mstrLogInfo = createLogInfoFull();
		}
		if (mstrLogInfoCompact == null && !fComplete) {
			mstrLogInfoCompact = createLogInfoCompact();
		}

		// Each cache is filled only for the mode requested, so whichever one is returned is never
		// null.
		return fComplete ? mstrLogInfo.toString() : mstrLogInfoCompact.toString();
	}

	/**********************************************************
	 * Returns the data name of this object.
	 *
	 * @return String
	 *********************************************************/
	public String toString() {
		String name = getDataName();
		return name == null ? "" : name;
	}

	/**********************************************************
	 * Returns the XML-data as a document Element.
	 * 
	 * @return Element
	 *********************************************************/
	public Element toXMLElement() throws IOException {
		Element elRoot = super.toXMLElement();
		// Adds the ID after the base serialization so fromXMLComplete can restore it.
		elRoot.setAttribute("systemID", "" + getSystemID());
		return elRoot;
	}

}
