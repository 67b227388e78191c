/*
 * Keeps a model's state as a map of string properties and converts it to and from an XML element,
 * with change events, edit tracking and lazy loading. Writes go through setModelPropertyImpl,
 * which encodes password keys, records the edit, runs the modelPropertySet hook and fires a
 * property change. Reads go through getModelProperty, which can first load pending lazy XML and
 * decodes passwords. Named object lists live beside the map, and each list change also writes the
 * list as XML under the "xmllist-" key, while an ignore counter stops that write from rebuilding
 * the list it came from. toXML and loadXML share one format of modelProp elements, Java
 * serialization sends that XML as one string, and the silent and log-silent counters hold back
 * events and log output for nested callers, so each raise needs a matching lower.
 */
package se.obmevo.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;

import javax.swing.event.EventListenerList;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.obmevo.util.CommonUtil;
import se.obmevo.util.LogUtil;
import se.obmevo.util.StringUtil;

/**
 * Subclasses supply list item types through createListItem and getPropertyListClass, and react
 * through empty hooks such as checkModelPropertiesImpl, listAdded, elementIsSaved and xmlIsSet.
 * Each subclass needs a no-argument constructor for createCopy.
 */
public abstract class APropertyModel implements IPropertyModel, NotificationHolder, IComparablePropertySetupModel<APropertyModel>{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created on first use by getChangeSupport; it is transient, so a deserialized model starts
	 * without listeners.
	 */
	private transient PropertyChangeSupport mChangeSupport;
	/**
	 * Holds NotificationChangeListener entries as class and listener pairs, which the fire methods
	 * read two slots at a time.
	 */
	private transient EventListenerList mlstListener;
	
	public static final String XML_ROOT_ELEMENT_NAME = "propertyModel"; 
	
	public static final String PREFIX_PARAMETER = "parameter-";
	public static final String PREFIX_ARRAY = "array-";
	public static final String PREFIX_TAG = "tag-";
	public static final String PREFIX_PASSWORD = "pw-";
	public static final String PREFIX_XML = "xml-";
	public static final String PREFIX_LIST_XML = "xmllist-";
	
	/**
	 * Dotted forms of the prefixes. loadXML and checkModelProperties rename keys that use them to
	 * the dashed forms, and isPassword and isXML still accept both.
	 */
	public static final String OLD_PREFIX_PASSWORD = "pw.";
	public static final String OLD_PREFIX_XML = "xml.";
	public static final String OLD_PREFIX_LIST_XML = "xml.list.";

	/**
	 * Appended to a list key to name per-item events; for example, list "tags" fires "tags-added"
	 * with the new item as the new value.
	 */
	public static final String SUFFIX_ADDED = "-added";
	public static final String SUFFIX_REMOVED = "-removed";
	
	public static final String P_NAME = "name";
	public static final String P_DESCRIPTION = "description";
	public static final String P_LATEST_UPDATE_TIME = "LUT";
	public static final String P_UID = "uid";
	/**
	 * Holds the whole XML given to setXMLLazily. getSaveValueToXML never writes it, and
	 * ensureLoaded removes it once loaded.
	 */
	public static final String P_LAZY_XML = PREFIX_XML + "lazyXML";

	/**
	 * Keys a subclass registers; by default createListItem and getPropertyListClass treat only
	 * registered "array-" keys as string lists.
	 */
	private transient List<String> mlstRegisteredProperties;
	/**
	 * Maps each key to the last value set, or to null when removed, since resetEditedValues;
	 * mergeEdited reads this map from another model.
	 */
	private transient Map<String, Object> mmapEdited;
	/**
	 * The property map itself. Password values are stored encoded, and the map also serves as the
	 * lock for bulk updates, removals and toXML.
	 */
	private transient Map<String, String> mmapProperty;
	/**
	 * Lists by plain key; their XML copy lives in the property map under "xmllist-" plus the key.
	 */
	private transient Map<String, List<? super Object>> mmapSubList;
	/**
	 * Cached toString and toHTMLString results, reset on every property write.
	 */
	private transient String mstrDesc, mstrHTMLDesc;
	private transient List<String> lstXMLProperty;
	/**
	 * Keys written since the last setXMLLazily. ensureLoaded skips lazy loading for them, and a
	 * lazy load leaves their values in place.
	 */
	private transient Set<String> mlstLoadedProperty;
			
	/**
	 * Nesting counters: isSilent and isLogSilent are true while above zero, so true and false
	 * calls must come in pairs. An extra false leaves the count below zero, and the next true then
	 * does not silence.
	 */
	private int miSilent=0, miLogSilent=0;
	/**
	 * Per-key nesting counts for setIgnorePropertySet; a key is present only while its count is at
	 * least one.
	 */
	private Map<String, Integer> mmapIgnorePropertySet;
	/**
	 * When set, log output is gathered here as HTML instead of going to logImpl.
	 */
	private StringBuffer mstrTempLog;
	
	/**
	 * Adds the data, runs the subclass hook, then notifies listeners, all under the notification
	 * list lock so a removal on another thread cannot interleave. Null or empty input does
	 * nothing.
	 */
	public final void addNofitications(List<? extends NotificationData> lstData) {
		if (lstData == null || lstData.isEmpty()) {
			return;
		}
		
		synchronized (notifications()) { 
			notifications().addAll(lstData); 
			notificationsAdded(lstData); 
			fireNotificationsAdded(lstData);
		}
	}
	
	@Override
	public void addNotificationChangeListener(NotificationChangeListener listener) {
		if (listener == null) {
			return;
		}
		getListenerList().add(NotificationChangeListener.class, listener);
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		getChangeSupport().addPropertyChangeListener(listener);
	}
	
	@Override
	public void addPropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		getChangeSupport().addPropertyChangeListener(strPropertyName, listener);
	}
	
	/**
	 * Appends by passing the current size as the index.
	 */
	public final void addToList(String strKey, Object o) { addToList(strKey, ensureList(strKey).size(), o); }
	
	/**
	 * Add an Object to the indicated list. The object should work with equals.
	 * 
	 * @param strKey The list key
	 * @param o The Object
	 */
	@SuppressWarnings("unchecked")
	public final void addToList(String strKey, int iIndex, Object o) {
		// Locks on the list object. ensureList returns the same instance while the list stays
		// mapped, so mutations of one key run one at a time.
		synchronized (ensureList(strKey)) {
			List<Object> lst = (List<Object>) ensureList(strKey);
			// An index from 0 to size inserts, and any other index appends; for example, with size
			// 2, index 5 or -1 adds at position 2.
			if (iIndex >= 0 && iIndex <= lst.size()) {
				lst.add(iIndex, o);
			} else {
				lst.add(o);
			}
			
			// Raising the ignore count makes modelPropertySet skip parsing the list XML written
			// next. Without it, that parse would clear this same list and rebuild it from its own
			// copy.
			setIgnorePropertySet(strKey, true);

			// The per-item event fires before the XML is stored, and the whole-list event fires
			// after.
			firePropertyChange(strKey + SUFFIX_ADDED, null, o);
			try {
				// fMoreUpdates is false, so this write also refreshes the latest change time. A
				// serialization failure only prints and leaves the old XML in place.
				setModelProperty(PREFIX_LIST_XML + strKey, getListXML(strKey, lst), false);
				
			} catch (IOException | TransformerException e) {
				e.printStackTrace();
			}

			setIgnorePropertySet(strKey, false);

			firePropertyChange(strKey, null, lst);
			updateLatestChange();
		}
	}
	
	@Override
	public final void checkModelProperties() {
		String strNewKey = null;
		// Iterates over a copy of the keys because renaming adds and removes map entries. For
		// example, "pw.secret" becomes "pw-secret": the value is read decoded, and
		// setModelProperty encodes it again.
		for (String strKey : new ArrayList<>(getModelProperties().keySet())) {
			strNewKey = null;
			if (strKey.startsWith(OLD_PREFIX_LIST_XML)) {
				strNewKey = PREFIX_LIST_XML + strKey.substring(OLD_PREFIX_LIST_XML.length());
			}
			if (strKey.startsWith(OLD_PREFIX_PASSWORD)) {
				strNewKey = PREFIX_PASSWORD + strKey.substring(OLD_PREFIX_PASSWORD.length());
			}
			if (strKey.startsWith(OLD_PREFIX_XML)) {
				strNewKey = PREFIX_XML + strKey.substring(OLD_PREFIX_XML.length());
			}
			
			if (strNewKey != null) {
				// The rename fires events and refreshes the time, and removeModelProperty records
				// a null edit for the old key.
				setModelProperty(strNewKey, getModelProperty(strKey, null), false);
				removeModelProperty(strKey);
			}
		}
		
		try {  
			// Subclass checks run after renaming; any Throwable is logged, so loading goes on.
			checkModelPropertiesImpl();
			
		} catch (Throwable e) {
			LogUtil.log(Level.SEVERE, "Could not check model properties", e);
		}
		
		// Each key that still contains a dot logs a warning carrying a table of all properties,
		// built again for each such key, with passwords masked by createPropertyLog.
		for (String strKey : getModelProperties().keySet()) {
			if (strKey.indexOf(".") != -1) {
				String[][] lstRow = new String[getModelProperties().size()][2];
				int iIndex = 0;
				for (String strMod : getModelProperties().keySet()) {
					lstRow[iIndex++] = new String[] { strMod, createPropertyLog(strMod) }; 
				}
				LogUtil.log(Level.WARNING, LogUtil.wrapCollapsible("Found dot property <b>" + strKey + "</b> in " + getClass().getName() + " (" + getName() + ")", LogUtil.createLogSimpleHTMLTable(getName(), null, lstRow)));
			}
		}		
	}
	
	protected void checkModelPropertiesImpl() {
		
	}
	
	@Override
	public int compare(String strCompareUID, IComparableSetupModel<?> mod) {
		if (mod instanceof APropertyModel) {
			return getModelProperty(strCompareUID, "").compareTo((((APropertyModel) mod).getModelProperty(strCompareUID, "")));
		}
		
		return 0;
	}
	
	@Override
	public APropertyModel createCopy() throws InstantiationException, IllegalAccessException, IOException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException { 
		APropertyModel mod = null;
			mod = this.getClass().getDeclaredConstructor().newInstance();
			mod.setXML(toXML());
			mod.setUID(UUID.randomUUID().toString());
						
		return mod;
	}
	
	@Override
	public APropertyModel createEditableCopy() {
		APropertyModel mod = null;
		try {
			mod = createCopy();
			
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | IOException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		
		return mod;
	}
	
	@SuppressWarnings("unchecked")
	public List<Object> createListFromElement(String strKey, Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		Object mod = null;
		List<Object> lst = new ArrayList<>();
		NodeList lstMod = elRoot == null ? null : (NodeList) StringUtil.getXPathResult(elRoot, "./item", null, XPathConstants.NODESET);
		int iM = lstMod == null ? 0 : lstMod.getLength();
		for (int i=0; i<iM; i++) {
			mod = createListItem(strKey, (String) StringUtil.getXPathResult((Element) lstMod.item(i), "./@identifier", null, XPathConstants.STRING));
			if (mod != null) {
				if (mod instanceof String) {
					mod = StringUtil.getXPathResult((Element) lstMod.item(i), ".", null, XPathConstants.STRING); 
				} else if (mod instanceof IPropertyModel){
					((IPropertyModel) mod).setXML((Element) StringUtil.getXPathResult((Element) lstMod.item(i), "./*[1]", null, XPathConstants.NODE));
				}
				lst.add(mod);
			}
		}
		elRoot = null;
		lstMod = null;
		mod = null;
		
		return lst;
	}
	
	/**
	 * Default factory: a registered "array-" key yields the empty string as a marker that items
	 * are plain text. Every other key yields null, which drops its items in createListFromElement
	 * and keeps toXML from Base64-encoding its list XML.
	 */
	protected Object createListItem(String strKey, String strIdentifier) {
		if (strKey.startsWith(PREFIX_ARRAY) &&
			registeredProperties().contains(strKey)) {
			return "";
		}
		
		return null;
	}
	
	/**
	 * Builds one log table cell. Password keys are masked, list keys become an HTML list cut off
	 * with "..." once the text passes 500 characters, and plain values are cut to their first 500
	 * characters.
	 */
	private String createPropertyLog(String strPropertyKey) {
		StringBuffer str = new StringBuffer();
		if (isPassword(strPropertyKey)) {
			str.append("[PASSWORD]");
			
		} else if (getPropertyLists().containsKey(strPropertyKey)) {
			List<?> lst = getPropertyLists().get(strPropertyKey);
			str.append("<ul><li>");
			for (Object o : lst) {
				str.append("<li>").append(o == null ? "[NULL]" : o.toString()).append("</li>");
				if (str.length() > 500) {
					str.append("<li>...</li>");
					break;
				}
			}
			str.append("</ul>");
			lst = null;
			
		} else {
			str.append(getModelProperty(strPropertyKey, "").length() > 500 ? getModelProperty(strPropertyKey, "").substring(0, 500) + "..." : getModelProperty(strPropertyKey, ""));				
		}
		return str.toString();
	}
	
	/**
	 * The saved element is done saving. Override to manipulate the result. 
	 * 
	 * @param el The target root element
	 */
	protected void elementIsSaved(Element el) {
		
	}

	/**
	 * Strips "xmllist-" or "xml.list.", so "xmllist-tags" maps to the list key "tags"; other keys
	 * come back unchanged.
	 */
	protected String ensureKeyWithoutListPrefix(String strKey) { 
		if (strKey.startsWith(PREFIX_LIST_XML)) {
			return strKey.substring(PREFIX_LIST_XML.length());
		}
		
		if (strKey.startsWith(OLD_PREFIX_LIST_XML)) {
			return strKey.substring(OLD_PREFIX_LIST_XML.length());
		}
		
		return strKey; 
	}
	
	@SuppressWarnings("unchecked")
	public final List<? super Object> ensureList(String strKey) {
		List<Object> lst = (List<Object>) getPropertyLists().get(strKey);
		if (lst == null) {
			lst = new ArrayList<>();
			getPropertyLists().put(strKey, lst); 
			listAdded(strKey, lst);
		}
		return lst;
	}
		
	/**
	 * True while loadXML runs on lazy XML, so reads from inside that load do not start another
	 * one.
	 */
	private boolean mfLoadingLazyXML;
	
	/**
	 * Loads the lazy XML only if this key has not been written since setXMLLazily and lazy XML is
	 * pending. The flag is set before loadXML and cleared after it. The lazy entry is then removed
	 * straight from the map, so no event fires and later reads find nothing pending. A failed
	 * parse only prints, and the entry is still removed.
	 */
	protected void ensureLoaded(String strKey) {
		if (mfLoadingLazyXML) {
			return;
		}

		if (!getLoadedProperty().contains(strKey) && !getModelProperty(P_LAZY_XML, "", false).isBlank()) {
			try {
				mfLoadingLazyXML = true;
				loadXML(StringUtil.getXMLRootElement(getModelProperty(P_LAZY_XML, "", false)), null);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			mfLoadingLazyXML = false;
			
			getModelProperties().remove(P_LAZY_XML);
		}
	}

	/**
	 * EventListenerList returns class and listener in alternating slots, so the loop steps by two
	 * and tests the class slot. The method always returns true.
	 */
	protected boolean fireNotificationsAdded(List<? extends NotificationData> lst) {
		Object[] rglistener = getListenerList().getListenerList();
		for (int i=0; i<rglistener.length-1; i = i + 2) {
			if (rglistener[i] == NotificationChangeListener.class) {
				((NotificationChangeListener) rglistener[i + 1]).notificationsAdded(lst);
			}
		}
		rglistener = null;
		
		return true;
	}
	
	protected boolean fireNotificationsRemoved(List<? extends NotificationData> lst) {
		Object[] rglistener = getListenerList().getListenerList();
		for (int i=0; i<rglistener.length-1; i = i + 2) {
			if (rglistener[i] == NotificationChangeListener.class) {
				((NotificationChangeListener) rglistener[i + 1]).notificationsRemoved(lst);
			}
		}
		rglistener = null;
		
		return true;
	}
	
	/**
	 * Drops the event while the silent count is above zero.
	 */
	protected void firePropertyChange(String strPropertyName, Object objOld, Object objNew) {
		if (isSilent()) {
			return;
		}
		if (getChangeSupport() != null) {
			getChangeSupport().firePropertyChange(strPropertyName, objOld, objNew);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void forceListUpdate(String strKey) {
		synchronized (ensureList(strKey)) {
			List<Object> lst = (List<Object>) ensureList(strKey);
			
			setIgnorePropertySet(strKey, true);
			
			try {
				setModelProperty(PREFIX_LIST_XML + strKey, getListXML(strKey, lst), false);
				
			} catch (IOException | TransformerException e) {
				e.printStackTrace();
			}

			setIgnorePropertySet(strKey, false);
			
			firePropertyChange(strKey, null, lst);
			updateLatestChange();
		}
	}
	
	public void forceUpdate() {
		updateLatestChange();
	}
	
	private PropertyChangeSupport getChangeSupport() {
		if (mChangeSupport == null) {
			mChangeSupport = new PropertyChangeSupport(this);
		}
		return mChangeSupport;
	}
	
	public String getDescription() {
		return getModelProperty(P_DESCRIPTION, "");
	}
	
	@Override
	public Map<String, Object> getEditedValues() {
		if (mmapEdited == null) {
			mmapEdited = new HashMap<>();
		}
		return mmapEdited;
	}
	
	private Map<String, Integer> getIgnorePropertyChange() {
		if (mmapIgnorePropertySet == null) {
			mmapIgnorePropertySet = new HashMap<>();
		}
		return mmapIgnorePropertySet;
	}
	
	@SuppressWarnings("unchecked")
	public final ReadonlyList<? super Object> getList(String strKey) {
		return new ReadonlyList<Object>((List<Object>) ensureList(strKey));
	}
	
	protected EventListenerList getListenerList() {
		if (mlstListener == null) {
			mlstListener = new EventListenerList();
		}
		return mlstListener;
	}

	/**
	 * The default identifier written on each list item is empty; loading passes it back to
	 * createListItem.
	 */
	protected String getListItemIdentifier(String strKey, Object item) {
		return "";
	}
	
	/**
	 * Builds a document whose root is named after the list key, with one item element per entry.
	 * Strings become text, nested models become their own toXML element, and other objects leave
	 * the item empty. The key is also recorded in getTemporaryXMLProperties.
	 */
	protected String getListXML(String strKey, List<?> lst) throws IOException, TransformerException {
		Document doc = StringUtil.getEmptyDocument(strKey);
		Element elRoot = doc.getDocumentElement();
		Element elItem = null;
		
		if (!getTemporaryXMLProperties().contains(strKey)) {
			getTemporaryXMLProperties().add(strKey); 
		}
		
		for (Object mod : lst) {
			elItem = doc.createElement("item");
			elItem.setAttribute("identifier", getListItemIdentifier(strKey, mod));
			elRoot.appendChild(elItem);
			if (mod instanceof String) {
				elItem.appendChild(doc.createTextNode((String) mod));
				
			} else if (mod instanceof IPropertyModel){
				elItem.appendChild(doc.adoptNode(((IPropertyModel) mod).toXML()));
			}
		}
		
		return StringUtil.formatXML(elRoot);
	}
	
	protected Set<String> getLoadedProperty() {
		if (mlstLoadedProperty == null) {
			mlstLoadedProperty = new HashSet<>();
		}
		return mlstLoadedProperty;
	}
	
	@Override
	public Map<String, String> getModelProperties() {
		if (mmapProperty == null) {
			mmapProperty = new HashMap<>();
		}
		return mmapProperty;
	}
	
	@Override
	public String getModelProperty(String strKey, String strDefault) {
		return getModelProperty(strKey, strDefault, true);
		
	}
	
	/**
	 * With fLoad false the map is read as it is, which setModelPropertyImpl, ensureLoaded and
	 * toFullString use to avoid starting a lazy load. Password values are decoded on the way out,
	 * so callers never see the stored form.
	 */
	public String getModelProperty(String strKey, String strDefault, boolean fLoad) {
		if (fLoad) {
			ensureLoaded(strKey);
		}
		 
		return getModelProperties().containsKey(strKey) ? isPassword(strKey) ? StringUtil.decodePassword(getModelProperties().get(strKey)) : getModelProperties().get(strKey) : strDefault;
	}
	
	@Override
	public String getName() {
		return getModelProperty(P_NAME, "");
	}
	
	/**
	 * A non-null class marks a key whose list is rebuilt from its XML in modelPropertySet and
	 * cleared in modelPropertyRemoved. By default that holds only for registered "array-" keys, as
	 * String lists.
	 */
	protected Class<?> getPropertyListClass(String strKey) {
		if (strKey.startsWith(PREFIX_ARRAY) &&
			registeredProperties().contains(strKey)) {
			return String.class;
		}
		
		return null;
	}
	
	private final Map<String, List<? super Object>> getPropertyLists() {
		if (mmapSubList == null) {
			mmapSubList = new HashMap<>();
		}
		return mmapSubList;
	}
	
	/**
	 * Returns the value toXML writes for a key, or null to leave the key out. The lazy XML holder
	 * is always left out, and passwords come back decoded because toXML encodes them itself.
	 */
	protected String getSaveValueToXML(String strKey) {
		if (P_LAZY_XML.equals(strKey)) {
			return null;
		}
		return getModelProperty(strKey, null);
	}

	public StringBuffer getTempLog() {
		return mstrTempLog;
	}
	
	private transient Map<String, Object> mmapTempProperty;
	
    /**
     * A free map that is never persisted: it is transient, and toXML does not read it.
     */
    public Map<String, Object> getTempProperties() {
    	if (mmapTempProperty == null) {
    		mmapTempProperty = new HashMap<String, Object>();
    	}
    	return mmapTempProperty;
    }
	
	/**
	 * Can be overridden by implementations that load and save XML for an entire list for example.
	 * 
	 * @return List of keys
	 */
	protected List<String> getTemporaryXMLProperties() {
		if (lstXMLProperty == null) {
			lstXMLProperty = new ArrayList<>();
		}
		return lstXMLProperty;
	}
	
	@Override
	public String getUID() {
		String strUID= getModelProperty(P_UID, "");
		if (strUID.isEmpty()) {
			strUID = UUID.randomUUID().toString();
			setUID(strUID);
		}
		return strUID;
	}
	
	/**
	 * For the implementation to add text, images and other HTML tags to the StringBuffer.<br><br>
	 * 
	 * See {@link APropertyModel#toHTMLString()}.
	 * 
	 * @param str The StringBuffer 
	 */
	protected void htmlStringCreated(StringBuffer str) {
		
	}
	
	protected boolean isIgnorePropertySet(String strKey) {
		if (getIgnorePropertyChange().containsKey(strKey) && getIgnorePropertyChange().get(strKey) > 0) {
			return true;
		}
		return false;
	}
	
	protected boolean isLogSilent() {
		if (miLogSilent > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts both "pw-" and old "pw." keys, so "pw.db" is still encoded on write and decoded on
	 * read.
	 */
	protected boolean isPassword(String strKey) {
		if (!strKey.startsWith(OLD_PREFIX_PASSWORD) && !strKey.startsWith(PREFIX_PASSWORD)) {
			return false;						
		}
		return true;
	}
	
	protected boolean isSilent() {
		if (miSilent > 0) {
			return true;
		}
		return false;
	}
	
	protected boolean isXML(String strKey) {
		if (!strKey.startsWith(OLD_PREFIX_XML) && !strKey.startsWith(PREFIX_XML)) {
			return false;						
		}
		return true;
	}
	
	@Override
	public Long getLatestChangeTime() {
		return Long.parseLong(getModelProperty(P_LATEST_UPDATE_TIME, System.currentTimeMillis() + ""));
	}
	
	private LongProperty mpropLatestChange;
	
	@Override
	public LongProperty latestChangeTimeProperty() {
		// Created once with a name made from the model name and a random UUID, starting at the
		// stored time; modelPropertySet keeps it in step afterwards.
		if (mpropLatestChange == null) { 
			String strID = new StringBuilder().append(getName()).append("-").append(UUID.randomUUID().toString()).toString();
			mpropLatestChange = new SimpleLongProperty(this, new StringBuilder().append(strID).toString(), getLatestChangeTime());
		}
		return mpropLatestChange;
	}
	
	protected void listAdded(String strKey, List<?> lst) {
		
	}
	
	@SuppressWarnings("deprecation")
	protected void loadXML(Element el, String strKeyLoad) {
		List<Element> lstEl = new ArrayList<>();
		String strKey = null;
		String strEnc = null;
		boolean fB64 = false;
		String strValue = null;
		Element elTmp = null;
		Element elValue = null;
		Node childNode = null;
		Map<String, String> mapData = new HashMap<>();
		StringBuffer strLog = new StringBuffer();

		if (strKeyLoad != null && strKeyLoad.length() > 0) {
			try {
				// Looks first for the attribute form of the key, then for the child form.
				elTmp = (Element) StringUtil.getXPathResult(el, new StringBuilder("./modelProp[./@key='").append(strKeyLoad).append("']").toString(), null, XPathConstants.NODE);
				if (elTmp == null) {
					elTmp = (Element) StringUtil.getXPathResult(el, new StringBuilder("./modelProp[./key.text()='").append(strKeyLoad).append("']/value").toString(), null, XPathConstants.NODE);
				}
				// Old prefixes are renamed in this order. Because strKey is reassigned,
				// "xml.list.tags" becomes "xmllist-tags", and the later "xml." test no longer
				// matches it.
				strKey = strKeyLoad;
				if (strKey.startsWith(OLD_PREFIX_LIST_XML)) {
					strKey = PREFIX_LIST_XML + strKey.substring(OLD_PREFIX_LIST_XML.length());
				}
				if (strKey.startsWith(OLD_PREFIX_PASSWORD)) {
					strKey = PREFIX_PASSWORD + strKey.substring(OLD_PREFIX_PASSWORD.length());
				}
				if (strKey.startsWith(OLD_PREFIX_XML)) {
					strKey = PREFIX_XML + strKey.substring(OLD_PREFIX_XML.length());
				}
				strLog.append("\n\t").append(strKey);
				if (elTmp != null) {
					strEnc = elTmp.getAttribute("enc");
					
					// A Base64 value is decoded first, then decoded as a password when enc is
					// "true"; if Base64 decoding throws, the raw text is kept.
					fB64 = "true".equals(elTmp.getAttribute("b64"));
					if (fB64) {
						strValue = elTmp.getTextContent();
						try {
							strValue = new String(Base64.decode(strValue));
							
						} catch (DOMException | IOException e) {
							e.printStackTrace();
						}
						
						strLog.append("\n\tBase64: ").append(strValue);
						mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
						
					} else if (strKey.startsWith(PREFIX_XML)) {
						strValue = "";
						childNode = elTmp.getFirstChild();
						do {
							if (childNode != null &&
									childNode.getNodeType() == Node.ELEMENT_NODE) {
								try {
									strValue = StringUtil.formatXML(childNode);
									mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
									break;
									
								} catch (Throwable e) {
									try {
										LogUtil.log(Level.SEVERE, LogUtil.wrapCollapsible("Could not set model property element <b>" + strKey + "</b>", StringUtil.formatXML(childNode)), e);
										
									} catch (TransformerException e1) {
										e1.printStackTrace();
									}
									break;
								}
							}
							
							childNode = childNode == null ? null : childNode.getNextSibling();
						} while (childNode != null);
						
					} else {
						strValue = elTmp.getTextContent();
						mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
					}
					
				} else {
					// A key missing from the XML is set to the empty string, not removed.
					strValue = "";
					mapData.put(strKey, strValue);
				}
				
			} catch (XPathExpressionException | IllegalArgumentException e) {
				e.printStackTrace();
				LogUtil.log(Level.SEVERE, "Could not load XML", e);
			} 
			
			// Single-key loads apply the value without running checkModelProperties.
			String[] rgstrK = mapData.keySet().toArray(new String[0]);
			for (int i=0, iM=rgstrK.length; i<iM; i++) {
				setModelProperty(rgstrK[i], mapData.get(rgstrK[i]), true);
			}
			rgstrK = null;
			
		} else {
			lstEl.clear();
			// Only direct modelProp children are taken, in document order.
			childNode = el == null ? null : el.getFirstChild();
			if (childNode != null) {
				do {
					if (childNode.getNodeType() == Node.ELEMENT_NODE &&
						"modelProp".equals(((Element) childNode).getTagName()))  {
						lstEl.add((Element) childNode);
					}
					
					childNode = childNode.getNextSibling();
				} while (childNode != null);
			}
			for (int i=0, iM=lstEl == null ? 0 : lstEl.size(); i<iM; i++) {
				try {
					elValue = lstEl.get(i);
					// When toXML found the key unfit for an attribute, it wrote the key in a key
					// child and the value in a value child. Here enc is read from the outer
					// element and b64 from the value element.
					if ("true".equals(elValue.getAttribute("d"))) {
						strKey = (String) StringUtil.getXPathResult(elValue, "./key", null, XPathConstants.STRING);
						strEnc = elValue.getAttribute("enc");
						elValue = (Element) StringUtil.getXPathResult(elValue, "./value", null, XPathConstants.NODE);
						
					} else {
						strKey = elValue.getAttribute("key");
						strEnc = elValue.getAttribute("enc");
					}
					fB64 = "true".equals(elValue.getAttribute("b64"));
					if (strKey.startsWith(OLD_PREFIX_LIST_XML)) {
						strKey = PREFIX_LIST_XML + strKey.substring(OLD_PREFIX_LIST_XML.length());
					}
					if (strKey.startsWith(OLD_PREFIX_PASSWORD)) {
						strKey = PREFIX_PASSWORD + strKey.substring(OLD_PREFIX_PASSWORD.length());
					}
					if (strKey.startsWith(OLD_PREFIX_XML)) {
						strKey = PREFIX_XML + strKey.substring(OLD_PREFIX_XML.length());
					}
					
					// Lets a subclass skip keys; skipped keys keep their current values.
					if (shouldLoadFromXML(strKey)) {
						if (fB64) {
							strValue = elValue.getTextContent();
							try {
								strValue = new String(Base64.decode(strValue));
								
							} catch (DOMException | IOException e) {
								e.printStackTrace();
							}
							
							mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
							
						} else {
							if (strKey.startsWith(PREFIX_XML)) {
								strValue = "";
								childNode = elValue.getFirstChild();
								do {
									if (childNode != null &&
											childNode.getNodeType() == Node.ELEMENT_NODE) {
										try {
											strValue = StringUtil.formatXML(childNode);
											mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
											break;
											
										} catch (Throwable e) {
											try {
												LogUtil.log(Level.SEVERE, LogUtil.wrapCollapsible("Could not set model property element <b>" + strKey + "</b>", StringUtil.formatXML(childNode)), e);
												
											} catch (TransformerException e1) {
												e1.printStackTrace();
											}
											break;
										}
									}
									
									childNode = childNode == null ? null : childNode.getNextSibling();
								} while (childNode != null);
								
							} else {
								strValue = elValue.getTextContent();
								mapData.put(strKey, "true".equals(strEnc) ? StringUtil.decodePassword(strValue) : strValue);
							}
						}
					}
					
				} catch (IllegalArgumentException | XPathExpressionException e) {
					e.printStackTrace();
					LogUtil.log(Level.SEVERE, "Could not load XML", e);
				}
			}
			
			// Values are gathered first and applied afterwards, so a bad entry halfway through
			// does not leave a partly applied entry, and checkModelProperties runs on the complete
			// set. A lazy load skips the keys set since the lazy XML was stored.
			String[] rgstrK = mapData.keySet().toArray(new String[0]);
			for (int i=0, iM=rgstrK.length; i<iM; i++) {
				if (!mfLoadingLazyXML || !getLoadedProperty().contains(rgstrK[i])) {
					setModelProperty(rgstrK[i], mapData.get(rgstrK[i]), true);
				}
			}
			rgstrK = null;
	
			// Runs after all values are in place, so renames and subclass checks see the full set.
			checkModelProperties();
		}
		// The HTML description cache is reset even when no value changed.
		mstrHTMLDesc = null;
		lstEl = null;
		strKey = null;
		strValue = null;
	}
	
	@Override
	public void log(Level level, Object... rgMessage) {
		if (isLogSilent()) {
			return;
		}

		if (getTempLog() != null) {
			StringBuffer str = new StringBuffer();
			Throwable e = LogUtil.logMessages(str, rgMessage);
			getTempLog().append(LogUtil.wrapDiv(level, str.toString(), e));
			
		} else {
			logImpl(level, rgMessage);
		}
	}
	
	public void logImpl(Level level, Object... rgMessage) {
		LogUtil.log(level, rgMessage);
	}

	@Override
	public void logProperties() {
		// Logs at FINER with the values passed through createPropertyLog, so passwords stay masked
		// and long values are cut.
		String[][] lstRow = new String[getModelProperties().size()][2];
		int iIndex = 0;
		for (String strKey : getModelProperties().keySet()) {
			lstRow[iIndex++] = new String[] { strKey, createPropertyLog(strKey) }; 
		}
		log(Level.FINER, LogUtil.wrapCollapsible("Model properties", LogUtil.createLogSimpleHTMLTable(getName(), null, lstRow)));
		lstRow = null;
	}
	
	@Override
	public void mergeEdited(IComparableSetupModel<?> mod) {
		if (mod == null || !(mod instanceof APropertyModel)) {
			return;
		}
		
		Map<String, String> mapData = new HashMap<>();
		for (String strKey : mod.getEditedValues().keySet()) {
			// The copy's own UID (set by createCopy) is no edit: this model keeps its identity.
			if (P_UID.equals(strKey)) continue;
			// Copies only the edited keys from the other model; where the other model lacks a key,
			// the key is removed here too.
			mapData.put(strKey, ((APropertyModel) mod).getModelProperty(strKey, null));
		}
		// Runs without clearing and without silence, so each changed key fires its own event; a
		// null value removes the key through setModelPropertyImpl.
		setModelProperties(mapData, false, false);
	}
	
	/**
	 * Removing the "xmllist-" entry of a list key empties that list: setListXML with null passes a
	 * null root, which createListFromElement turns into an empty list.
	 */
	protected void modelPropertyRemoved(String strKey) {
		if (getPropertyListClass(ensureKeyWithoutListPrefix(strKey)) != null) {
			setListXML(ensureKeyWithoutListPrefix(strKey), null);			
		}
	}
	
	/**
	 * Runs after each write that changed a value. It pushes the new value into registered
	 * StringProperty objects, rebuilds a typed list from its XML unless a list mutator is writing
	 * it, and refreshes the latest change time unless more updates follow.
	 */
	protected void modelPropertySet(String strKey, String strValue, boolean fMoreUpdates) {
		List<StringProperty> lst = propertyListeners().get(strKey);
		if (lst != null) {
			for (StringProperty prop : lst) {
				prop.set(strValue);
			}
			lst = null;
		}
		
		if (getPropertyListClass(ensureKeyWithoutListPrefix(strKey)) != null && !isIgnorePropertySet(ensureKeyWithoutListPrefix(strKey))) {
			setListXML(ensureKeyWithoutListPrefix(strKey), strValue);
		}
		
		// The time key itself is excluded because updateLatestChange writes it through this path
		// and would otherwise recurse without end.
		if (!fMoreUpdates && !strKey.equals(P_LATEST_UPDATE_TIME)) {
			updateLatestChange();
		}
		
		if (strKey.equals(P_LATEST_UPDATE_TIME)) {
			try {
				// Parse errors are swallowed, leaving the JavaFX property at its old value.
				latestChangeTimeProperty().set(Long.parseLong(strValue));
				
			} catch (Exception e) {
				
			}
		}
	}
	
	private transient List<NotificationData> mlstNotification;
	 
	@Override
	public List<NotificationData> notifications() {
		if (mlstNotification == null) {
			mlstNotification = new ArrayList<>();
		}
		return mlstNotification;
	}
	
	protected void notificationsAdded(List<? extends NotificationData> lstData) {
		
	}
	
	protected void notificationsRemoved(List<? extends NotificationData> lstData) {
		
	}
	
	/**
	 * Java default.
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Neither defaultWriteObject nor defaultReadObject is called, so the stream holds only the
		// XML string. Every field starts at its default, setXML refills the map, and the lazily
		// built fields are created on use.
		setXML(StringUtil.getXMLRootElement(in.readUTF()));
	}
	
	private transient Map<String, List<StringProperty>> mmapPropertyListeners;
	
	private Map<String, List<StringProperty>> propertyListeners() {
		if (mmapPropertyListeners == null) {
			mmapPropertyListeners = new HashMap<>();
		}
		return mmapPropertyListeners;
	}
	
	public List<String> registeredProperties() {
		if (mlstRegisteredProperties == null) {
			mlstRegisteredProperties = new ArrayList<>();
		}
		return mlstRegisteredProperties;
	}
	
	/**
	 * Each call returns a new StringProperty seeded with the current value. modelPropertySet
	 * updates every property registered for the key, and unregisterPropertyListener drops one.
	 */
	public StringProperty registerPropertyListener(String strKey) {
		List<StringProperty> lst = propertyListeners().get(strKey);
		StringProperty prop = new SimpleStringProperty(this, "Property listener " + strKey, getModelProperty(strKey, ""));
		if (lst == null) {
			lst = new ArrayList<>();
			propertyListeners().put(strKey, lst);
		}
									
		lst.add(prop);
		
		return prop;
	}
	
	/**
	 * Does nothing unless remove finds an equal element, and only the first equal element is
	 * removed.
	 */
	public final void removeFromList(String strKey, Object o) {
		synchronized (ensureList(strKey)) {
			List<?> lst = ensureList(strKey);
			if (lst != null && lst.remove(o)) {
				setIgnorePropertySet(strKey, true);

				firePropertyChange(strKey + SUFFIX_REMOVED, null, o);
				try {
					setModelProperty(PREFIX_LIST_XML + strKey, getListXML(strKey, lst), false);
					
				} catch (IOException | TransformerException e) {
					e.printStackTrace();
				}

				setIgnorePropertySet(strKey, false);

				firePropertyChange(strKey, null, lst);
				updateLatestChange();
			}
		}
	}
	
	@Override
	public void removeModelProperty(String strKey) {
		String strOld = null;
		synchronized (getModelProperties()) {
			strOld = getModelProperties().remove(strKey);
			getEditedValues().put(strKey, null);
			if (strOld != null) {
				modelPropertyRemoved(strKey);
				firePropertyChange(strKey, strOld, null);
				updateLatestChange();
			}
		}
		strOld = null;
	}
	
	/**
	 * Removes under the notification list lock, then runs the hook and tells listeners; null or
	 * empty input does nothing.
	 */
	public final void removeNofitications(List<? extends NotificationData> lstData) {
		if (lstData == null || lstData.isEmpty()) {
			return;
		}
		
		synchronized(notifications()) { 
			notifications().removeAll(lstData); 
			notificationsRemoved(lstData); 
			fireNotificationsRemoved(lstData);
		}
	}
	
	@Override
	public void removeNotificationChangeListener(NotificationChangeListener listener) {
		getListenerList().remove(NotificationChangeListener.class, listener);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		getChangeSupport().removePropertyChangeListener(listener);
	}
	
	@Override
	public void removePropertyChangeListener(String strPropertyName, PropertyChangeListener listener) {
		if (listener == null) {
			return;
		}
		getChangeSupport().removePropertyChangeListener(strPropertyName, listener);
	}

	@Override
	public void resetEditedValues() {
		getEditedValues().clear();
	}
	
	public void setDescription(String strDescription) {
		setModelProperty(P_DESCRIPTION, strDescription, false);
	}
	
	/**
	 * Counts nested raises per key. A count that falls to zero or below removes the key, so an
	 * unmatched lower never goes negative; for example, true, true, false leaves 1, and the key is
	 * still ignored.
	 */
	protected void setIgnorePropertySet(String strKey, boolean fSilent) {
		int i = getIgnorePropertyChange().containsKey(strKey) ? getIgnorePropertyChange().get(strKey) : 0; 
		i += (fSilent ? 1 : -1);
		if (i <= 0) {
			getIgnorePropertyChange().remove(strKey);
			
		} else {
			getIgnorePropertyChange().put(strKey, i);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void setListItem(String strKey, int iIndex, Object o) {
		synchronized(ensureList(strKey)) {
			List<Object> lst = (List<Object>) ensureList(strKey);

			Object oOld = null;

			if (iIndex >= 0 && iIndex < lst.size()) {
				oOld = lst.get(iIndex);
				lst.set(iIndex, o);
			} else {
				lst.add(o);
			}
			
			setIgnorePropertySet(strKey, true);
			
			if (oOld != null) {
				firePropertyChange(strKey + SUFFIX_REMOVED, null, oOld);
			}
			firePropertyChange(strKey + SUFFIX_ADDED, null, o);

			try {
				setModelProperty(PREFIX_LIST_XML + strKey, getListXML(strKey, lst), false);
				
			} catch (IOException | TransformerException e) {
				e.printStackTrace();
			}

			setIgnorePropertySet(strKey, false);

			firePropertyChange(strKey, null, lst);
			updateLatestChange();
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void setList(String strKey, List<?> lstNew) {
		synchronized(ensureList(strKey)) {
			List<Object> lst = (List<Object>) ensureList(strKey);

			List<Object> lstOld = new ArrayList<>(lst);
			
			lst.clear();
			if (lstNew != null) {
				lst.addAll(lstNew);
			}
			
			setIgnorePropertySet(strKey, true);
			
			for (Object o : lstOld) {
				firePropertyChange(strKey + SUFFIX_REMOVED, null, o);			
			}
			
			for (Object o : lst) {
				firePropertyChange(strKey + SUFFIX_ADDED, null, o);			
			}

			try {
				setModelProperty(PREFIX_LIST_XML + strKey, getListXML(strKey, lst), false);
				
			} catch (IOException | TransformerException e) {
				e.printStackTrace();
			}
			
			setIgnorePropertySet(strKey, false);

			firePropertyChange(strKey, null, lst);
			updateLatestChange();
		}
	}
	
	/**
	 * A null value clears the list; a parse failure prints and leaves the list as it was.
	 */
	private final void setListXML(String strKey, String strValue) {
		try {
			setListXMLElement(strKey, strValue == null ? null : StringUtil.getXMLRootElement(strValue));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private final void setListXMLElement(String strKey, Element elRoot) {
		try {
			List<Object> lst = (List<Object>) ensureList(strKey);
			lst.clear();
			lst.addAll(createListFromElement(strKey, elRoot));
			
		} catch (Throwable e) {
			try {
				LogUtil.log(Level.SEVERE, LogUtil.wrapCollapsible("Could not set list XML element <b>" + strKey + "</b>", StringUtil.formatXML(elRoot)), e);
						
			} catch (TransformerException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void setLogSilent(boolean fSilent) {
		miLogSilent += (fSilent ? 1 : -1);
	}
	
	@Override
	public void setModelProperties(Map<String, String> mapData, boolean fClearOld, boolean fSilent) {
		boolean fChanged = false;
		boolean fChangedTmp = false;
		if (fSilent) {
			setSilent(true);
		}
		synchronized (getModelProperties()) {
			if (fClearOld) {
				List<String> lstTmp = new ArrayList<>();
				lstTmp.addAll(getModelProperties().keySet());
				for (String strTmp : lstTmp) {
					// Iterates over a copy because removeModelProperty changes the map.
					if (mapData == null || !mapData.containsKey(strTmp)) {
						removeModelProperty(strTmp);
						fChanged = true;
					}
				}
				lstTmp = null;
			}
			
			String[] rgstrK = mapData.keySet().toArray(new String[0]);
			for (int i=0, iM=rgstrK.length; i<iM; i++) {
				fChangedTmp = setModelProperty(rgstrK[i], mapData.get(rgstrK[i]), true);
				fChanged = fChanged || fChangedTmp;
			}
			
			updateLatestChange();
			rgstrK = null;
		}
		if (fSilent) {
			setSilent(false);
		}

		if (fChanged) {
			updateNotifications();
		}
	}
	
	@Override
	public boolean setModelProperty(String strKey, String strValue, boolean fMoreUpdates) { return setModelPropertyImpl(strKey, strValue, true, fMoreUpdates); }
	
	@Override
	public boolean setModelProperty(String strKey, Element elValue, boolean fMoreUpdates) throws TransformerException { return setModelPropertyImpl(strKey, elValue == null ? null : StringUtil.formatXML(elValue, true), true, fMoreUpdates); }

	/**
	 * 
	 * @param strKey
	 * @param strValue
	 * @param fEncodePasswords
	 * @param fMoreUpdates
	 * @return <b>true</b> if value has been changed otherwise <b>false</b>.
	 */
	protected boolean setModelPropertyImpl(String strKey, String strValue, boolean fEncodePasswords, boolean fMoreUpdates) {
		String strOld = null;
		boolean fChanged = false;
		// Caches are dropped before the comparison, even if nothing changes.
		mstrDesc = null;
		mstrHTMLDesc = null;
		
		// Marks the key as loaded, so a later read of it never triggers a lazy load, and a lazy
		// load that another key triggers leaves this value as it is.
		getLoadedProperty().add(strKey);
		
		strOld = getModelProperty(strKey, null, false);			
		// Writes only when the value differs, so setting "a" over "a" returns false and fires
		// nothing. The old value is read decoded, so an unchanged password is compared in plain
		// form.
		if ((strOld == null && strValue != null) || (strOld != null && !strOld.equals(strValue))) {
			if (strValue == null) {
				removeModelProperty(strKey);
				fChanged = true;
				
			} else {
				getEditedValues().put(strKey, strValue);
				// With fEncodePasswords false, the value is stored exactly as given.
				getModelProperties().put(strKey, (fEncodePasswords && isPassword(strKey)) ? StringUtil.encodePassword(strValue) : strValue);
				fChanged = true;
				// The hook runs before the event, so listeners see rebuilt lists and, for single
				// writes, the refreshed time.
				modelPropertySet(strKey,  strValue, fMoreUpdates);
				firePropertyChange(strKey, strOld, strValue);
			}
		}
		strOld = null;
		
		return fChanged;
	}
	
	@Override
	public void setName(String strName) { setModelProperty(P_NAME, strName, false); }
	
	@Override
	public void setSilent(boolean fSilent) {
		miSilent += (fSilent ? 1 : -1);
	}
	
	@Override
	public void setTempLog(StringBuffer strLog) {
		// Passing null sends logging back to logImpl.
		mstrTempLog = strLog;
	}
	
	public void setUID(String strUID) {
		setModelProperty(P_UID, strUID, false);
	}
	
	@Override
	public void setXML(Element elXML) {
		// Loads silently. xmlIsSet runs even for a null element, and by default it runs
		// updateNotifications. Any exception is printed, and finally lowers the silent count so it
		// stays balanced.
		setSilent(true);
		try {
			if (elXML != null) {
				loadXML(elXML, null);
			}
			xmlIsSet();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			setSilent(false);
		}
	}
	/**
	 * If you are not using XML properties you can use this instead of {@link APropertyModel#setXML(Element)} to set the model.
	 * 
	 * Use {@link APropertyModel#getModelProperty(String, String)} with {@link APropertyModel#P_LAZY_XML} to get original XML string. 
	 * 
	 * @param strXML
	 */
	public void setXMLLazily(String strXML) {
		setSilent(true);
		// The counter raise keeps this store silent; reading any other key later loads and then
		// drops the lazy XML. Keys set before it are loaded from it again.
		getLoadedProperty().clear();
		// The text is not parsed here; parsing waits for the first read of a key not yet written,
		// or for toXML.
		setModelProperty(P_LAZY_XML, strXML, false);
		setSilent(false);
	}
	
	protected boolean shouldLoadFromXML(String strKey) {
		return true;
	}
	
	/**
	 * Lists every key and value but leaves pending lazy data unloaded, testing for it with fLoad
	 * false; passwords appear decoded.
	 */
	public String toFullString() {
		StringBuffer str = new StringBuffer("Class: ").append(getClass().getName());
		if (getModelProperty(P_LAZY_XML, "", false).isBlank()) {
			for (String strKey : getModelProperties().keySet()) {
				str.append("\n\t").append(strKey).append("\t\t\t").append(getModelProperty(strKey, ""));
			}
			
		} else {
			str.append("\n\t- Data is not yet loaded -");
		}
		
		return str.toString();
	}
	/**
	 * <h5>Model property name</h5>
	 * <table class="table table-sm table-striped">
	 * <tbody>
	 * <tr><th>MP name 1</th><td>MP value 1</td></tr>
	 * <tr><th>MP name 2</th><td>MP value 2</td></tr>
	 * <tbody>
	 * </table>
	 */
	@Override
	public String
	toHTMLString() {
		// The result is cached until the next property write or loadXML. Keys are sorted
		// case-insensitively through a JavaFX SortedList, values are HTML-escaped, and "pw-" keys
		// are shown as hidden. htmlStringCreated can add rows before the table body closes.
		if (mstrHTMLDesc == null) {
			StringBuffer str = new StringBuffer();
			str.append("<h5>").append(StringUtil.htmlEscape(getName())).append(" [").append(getClass().getName()).append("]</h5>");
			str.append("<table class=\"table table-sm table-striped\">");
				str.append("<tbody>");
				
				List<String> lstKey = new SortedList<String>(FXCollections.observableArrayList(getModelProperties().keySet()), new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return o1.compareToIgnoreCase(o2);
					}
				});
				for (String strKey : lstKey) {
					str.append("<tr><th>").append(StringUtil.htmlEscape(strKey)).append("</th>");
					str.append("<td>").append(strKey.startsWith(PREFIX_PASSWORD) ? "*** HIDDEN ***" : StringUtil.htmlEscape(getModelProperty(strKey, ""))).append("</td></tr>"); 
				}	
				
				htmlStringCreated(str);
				str.append("</tbody>");
			str.append("</table>");
			mstrHTMLDesc = str.toString();
			str = null;
		}
		
		return mstrHTMLDesc;
	}
	
	@Override
	public String toString() { 
		// Caches the name; the cache is cleared on each property write.
		if (mstrDesc == null) {
			StringBuffer str = new StringBuffer();
			str.append(getName());
			mstrDesc = str.toString();
			str = null;
		}		
		
		return mstrDesc;
	}
	
	@Override
	public Element toXML() throws IOException {
		Document doc = StringUtil.getEmptyDocument(XML_ROOT_ELEMENT_NAME); 
		Element elRoot = doc.getDocumentElement();
		Element elClass = null; 
		Element elClassItem = null;
		Element elParam = null;
		Element elParamKey = null;
		Element elParamValue = null;
		String strValue = null;
		boolean fOddKey = false;
		
		elRoot.setAttribute("class", getClass().getName());
		
		elClass = doc.createElement("classTree");
		
		for (Class<?> cls : CommonUtil.getAllClasses(getClass())) {
			elClassItem = doc.createElement("classItem");
			elClassItem.setAttribute("class", cls.getName());
			elClass.appendChild(elClassItem);
		}
		
		elRoot.appendChild(elClass);
		
		// A pending lazy XML is loaded first, so its properties are written as well.
		if (!getModelProperty(P_LAZY_XML, "", false).isBlank()) {
			// The lazy key was marked loaded when it was stored, so it is unmarked here to let
			// ensureLoaded pass its check and load the pending data before writing.
			getLoadedProperty().remove(P_LAZY_XML);
			ensureLoaded(P_LAZY_XML);
		}
		
		synchronized (getModelProperties()) {
			for (String strKey : getModelProperties().keySet()) {
				
				strValue = getSaveValueToXML(strKey);
				
				if (strValue != null) {
					elParam = doc.createElement("modelProp");
					
					// A key that cannot be an attribute value goes in a key child, with the value
					// in a value child, and is flagged d="true". Otherwise the key is an attribute
					// and the value sits on modelProp itself.
					fOddKey = StringUtil.isXMLAttributeSafe(strKey) ? false : true;
					elParam.setAttribute("d", fOddKey ? "true" : "false");
					
					if (fOddKey) {
						elParamKey = doc.createElement("key");
						elParamKey.appendChild(doc.createTextNode(strKey));
						elParam.appendChild(elParamKey);

						elParamValue = doc.createElement("value");
						elParam.appendChild(elParamValue);
						
					} else {
						elParam.setAttribute("key", strKey);
						
						elParamValue = elParam;
					}
	
					// The decoded password is encoded again for output, with enc set where loadXML
					// reads it.
					if (isPassword(strKey)) {
						elParam.setAttribute("enc", "true");
						if (fOddKey) {
							elParamValue.setAttribute("enc", "true");
						}
						elParamValue.appendChild(doc.createTextNode(StringUtil.encodePassword(strValue)));
						
					} else if (isXML(strKey) || getTemporaryXMLProperties().contains(strKey)) {
						if (strValue.length() > 0) {
							elParamValue.setAttribute("b64", "true");
							try {
								elParamValue.appendChild(doc.createTextNode(Base64.encodeBytes(strValue.getBytes())));
								
							} catch (Exception e) {
								System.err.println("Can not get XML element for key '" + strKey + "' and value: " + strValue);
							}
						}
						
					} else if (createListItem(ensureKeyWithoutListPrefix(strKey), "") != null || 
							   strKey.startsWith(PREFIX_XML)) {
						elParamValue.setAttribute("b64", "true");
						try {
							elParamValue.appendChild(doc.createTextNode(Base64.encodeBytes(strValue.getBytes())));
							
						} catch (Exception e) {
							System.err.println("Can not get XML element for key '" + strKey + "' and value: " + strValue);
						}
						
					} else {
						elParamValue.appendChild(doc.createTextNode(strValue));
					}
					
					elRoot.appendChild(elParam);
				}
			}
		}
		
		elementIsSaved(elRoot);

		return elRoot;
	}

	/**
	 * Drops the key's entry once its list is empty, so propertyListeners holds no empty lists.
	 */
	public void unregisterPropertyListener(String strKey, StringProperty prop) {
		List<StringProperty> lst = propertyListeners().get(strKey);
		if (lst != null) {
			lst.remove(prop);
			if (lst.isEmpty()) {
				propertyListeners().remove(strKey);
			}
		}
	}
	
	/**
	 * Stores the current time in milliseconds as text with fMoreUpdates false; modelPropertySet
	 * skips a further refresh for this key.
	 */
	protected void updateLatestChange() {
		setModelProperty(P_LATEST_UPDATE_TIME, System.currentTimeMillis() + "", false);
	}

	/**
	 * Empty hook, run by setModelProperties after a change and by xmlIsSet.
	 */
	protected void updateNotifications() {
		
	}
	
	/**
	 * Java default.
	 * 
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writes the model as one formatted XML string. writeUTF takes at most 65535 encoded bytes
		// and throws UTFDataFormatException beyond that, and a formatting failure only prints.
		try {
			out.writeUTF(StringUtil.formatXML(toXML()));
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}

	protected void xmlIsSet() {
		updateNotifications();
	}
}
