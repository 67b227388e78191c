package se.obmevo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

/**
 * ALModel
 * A simple model class suitable to inherit from when implementing model classes
 * Provides utility methods for property handling and provides methods to convert
 * the properties to XML and JSON.
 * In general, the classes expecting derivates from this class needs also to have a default constructor.
 *
 */
public abstract class ALModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Temp properties are transient, so they are lost on Java serialization and never written by
	 * toJSON or toXMLElement.
	 */
	private transient Map<String, Object> mmapTempProperty;// used for temporary storage
	private Map<String, Object> mmapProperty;// used for serialization

	private transient PropertyChangeSupport mChangeSupport;
	/**
	 * Cached text for toString, rebuilt lazily; setters that change properties reset it to null.
	 */
	private transient String mstrLog;// used for temporary storage

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if(listener == null) return;
		getChangeSupport().addPropertyChangeListener(listener);
	}


	public void addPropertyChangeListener(String strPropertyName,
			PropertyChangeListener listener) {
		if(listener == null) return;
		getChangeSupport().addPropertyChangeListener(strPropertyName, listener);
	}
	
	protected void firePropertyChange(String strPropertyName, Object objOld, Object objNew) {
		// getChangeSupport creates the support on demand, so this null test never fails and the
		// event is always fired.
		if(getChangeSupport() != null) getChangeSupport().firePropertyChange(strPropertyName, objOld, objNew);
	}

	private PropertyChangeSupport getChangeSupport() {
		if(mChangeSupport == null) {
			mChangeSupport = new PropertyChangeSupport(this);
		}
		return mChangeSupport;
	}
	
	/**
	 * Only the persistent map is listed, not temp properties.
	 */
	protected String getLogString() {
		if(mstrLog == null) {
			mstrLog = "Model of class "+getClass().getName();
			for(String strKey : getProperties().keySet()) {
				mstrLog += "\n\t"+strKey+":"+"\t"+getProperties().get(strKey);
			}
			mstrLog += "\n --- end of model of class "+getClass().getName();
		}
		return mstrLog;
	}
	

	public Map<String, Object> getProperties() {
		if(mmapProperty == null) mmapProperty = new HashMap<>();
		return mmapProperty;
	}

	@SuppressWarnings("unchecked")
	public <E> E getProperty(String strKey, E objDefault) {
		// The persistent map wins over the temp map; the unchecked cast can fail at the caller's
		// assignment if E does not match the stored type.
		return hasProperty(strKey) ? (E)getProperties().get(strKey) : hasTempProperty(strKey) ? (E)getTempProperties().get(strKey) : objDefault;
	}

	protected PropertyChangeListener[] getPropertyChangeListeners() {
		// Returns an empty array without creating the change support, unlike the named overload
		// below.
		if(mChangeSupport == null) return new PropertyChangeListener[0];
		return mChangeSupport.getPropertyChangeListeners();
	}

	protected PropertyChangeListener[] getPropertyChangeListeners(String strPropertyName) {
		return getChangeSupport().getPropertyChangeListeners(strPropertyName);
	}

	public Object getPropertyForJSON(String strKey) {
		return getProperties().get(strKey);
	}
	
	/**
	 * Keys come only from the persistent map, so a key found only in the temp map is never
	 * included.
	 */
	public Map<String, String> getStringProperties() {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> iter = getProperties().keySet().iterator();
		String strKey = null;
		Object objValue = null;
		while(iter.hasNext()) {
			strKey = iter.next();
			objValue = getProperty(strKey, null); //check both p and pTemp
			if(objValue != null && objValue instanceof String) {
				map.put(strKey, (String)objValue);
			}
		}
		iter = null;
		strKey = null;
		objValue = null;
		return map;
	}

	public Map<String, Object> getTempProperties() {
		if(mmapTempProperty == null) mmapTempProperty = new HashMap<>();
		return mmapTempProperty;
	}


	@SuppressWarnings("unchecked")
	public <E> E getTempProperty(String strKey, E objDefault) {
		return hasTempProperty(strKey) ? (E)getTempProperties().get(strKey) : objDefault;
	}

	public boolean hasProperty(String strKey) {
		return getProperties().containsKey(strKey);
	}
	
	public boolean hasTempProperty(String strKey) {
		return getTempProperties().containsKey(strKey);
	}

	/**
	 * @param strKey
	 * @param strType
	 * @param json
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public void loadJSONValue(String strKey, String strType, JSONObject json) throws InstantiationException,
	IllegalAccessException, ClassNotFoundException, JSONException {
		// An unknown type is silently skipped; for "model" a missing className gives null, which
		// is stored as the value.
		if("string".equals(strType)) getProperties().put(strKey, json.getString("value"));
		else if("integer".equals(strType)) getProperties().put(strKey, json.getInt("value"));
		else if("long".equals(strType)) getProperties().put(strKey, json.getLong("value"));
		else if("double".equals(strType)) getProperties().put(strKey, json.getDouble("value"));
		else if("model".equals(strType)) getProperties().put(strKey, fromJSON(json.getJSONObject("model")));
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if(listener == null) return;
		getChangeSupport().removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String strPropertyName,
			PropertyChangeListener listener) {
		if(listener == null) return;
		getChangeSupport().removePropertyChangeListener(strPropertyName, listener);
	}

	/**
	 * If you have a model that shall save only a part of its properties and
	 * drop all others, 
	 * this is one implementation that would need to be inherited and used:
	 * 
<p>
public void setProperties(Map<String, Object> map) {
	Iterator<String> iter = map == null ? null : map.keySet().iterator();
	String strKey = null;
	//empty model first
	getProperties().clear();
	while(iter != null && iter.hasNext()) {
		strKey = iter.next();
		if(hasProperty(strKey)) {
			getProperties().put(strKey, map.get(strKey));
		} else if(hasTempProperty(strKey)) {
			setTempProperty(strKey, map.get(strKey));
		}
	}
}
</p>
	 * 
	 * 
	 * such an implementation will sync the p and pTemp maps for the incoming properties in the incoming map 
	 * and drop all properties in the incoming map not already available on the target ALModel.
	 * @param mapProp
	 */
	public void setProperties(Map<String, Object> mapProp) {
		// The log is cleared after the copy so the next toString shows the new values.
		LUtil.copyMap(mapProp, getProperties(), true);
		//reset the log so it reflects the new properties
		mstrLog = null;
		
	}
	
	public boolean setProperty(String strKey, Object objValue) {
		return setProperty(strKey, objValue, false);
	}
	
	public boolean setProperty(String strKey, Object objValue, boolean fForceChange) {
		// The old value may come from the temp map, but the new value is always written to the
		// persistent map.
		final Object objOld = getProperty(strKey, null); //also get the property if temp
		// Unforced, an equal value (or null to null) returns false and fires no event.
		if(!fForceChange && (((objOld == null && objValue == null) || (objOld != null && objOld.equals(objValue))))) return false;
		mstrLog = null; //set to be null to make it reflect changed properties the next time the log is needed
		if(objValue == null) getProperties().remove(strKey);
		else getProperties().put(strKey, objValue);
		// PropertyChangeSupport drops events whose old and new values are equal and non-null; a
		// forced change sends old as null, or "" when the new value is null, so the event is
		// always delivered.
		firePropertyChange(strKey, fForceChange ? (objValue == null ? "" : null) : objOld, objValue); //forcechange to always be fired
		return true;
	}

	/**
	 * Fires without an equality check; the listener support itself still drops equal non-null
	 * pairs.
	 */
	public void setTempProperty(String strKey, Object objValue) {
		final Object objOld = getTempProperty(strKey, null);
		if(objValue == null) getTempProperties().remove(strKey);
		else getTempProperties().put(strKey, objValue);
		firePropertyChange(strKey, objOld, objValue);
	}

	@Override
	public String toString() {
		return this.getLogString();
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		JSONArray jsonProps = new JSONArray();
		JSONObject jsonProp = null;
		Object objValue = null;

		json.put("className", this.getClass().getName());
		json.put("properties", jsonProps);
		

		for(String strKey : getProperties().keySet()) {
			jsonProp = new JSONObject();
			objValue = getPropertyForJSON(strKey);
			if(objValue != null) {
				// The entry is added before its type is known and removed again at the end if the
				// value has no supported type.
				jsonProps.put(jsonProp);
				jsonProp.put("key", strKey);
				if(objValue instanceof String) {
					jsonProp.put("type", "string");
					jsonProp.put("value", objValue.toString());
				} else if(objValue instanceof Double) {
					jsonProp.put("type", "double");
					// Values round-trip through their text, e.g. Integer 42 becomes "42" and then
					// 42 again.
					jsonProp.put("value", Double.parseDouble(objValue.toString()));
				} else if(objValue instanceof Integer) {
					jsonProp.put("type", "integer");
					jsonProp.put("value", Integer.parseInt(objValue.toString()));
				} else if(objValue instanceof Long) {
					jsonProp.put("type", "long");
					jsonProp.put("value", Long.parseLong(objValue.toString()));
				} else if(objValue instanceof ALModel) {
					jsonProp.put("type", "model");
					jsonProp.put("model", ((ALModel)objValue).toJSON());
				} else jsonProps.remove(jsonProps.length()-1);
			}
		}

		return json;
	}

	public String toXML() throws TransformerException, IOException {
		return LUtil.formatXML(toXMLElement());
	}
	
	public Element toXMLElement() throws IOException {
	  Document doc = LUtil.getEmptyDocument("model");
	  Element elRoot = doc.getDocumentElement();
	  Element elProp = null;
	  Object objValue = null;

	  elRoot.setAttribute("className", this.getClass().getName());

	  // XML keeps only String and nested model properties; numbers are dropped, unlike in JSON.
	  for(String strKey : getProperties().keySet()) {
	    objValue = getProperties().get(strKey);
	    if(objValue != null) {
	      elProp = doc.createElement("p");
	      elProp.setAttribute("k", strKey);
	      if(objValue instanceof String) {
	        elProp.setAttribute("type", "string");
	        elProp.appendChild(doc.createTextNode(objValue.toString()));
	        elRoot.appendChild(elProp);
	      }
	      else if(objValue instanceof ALModel) {
	        elProp.setAttribute("type", "model");
	        // The nested root belongs to another document, so it must be adopted before it can be
	        // appended here.
	        elProp.appendChild(doc.adoptNode(((ALModel)objValue).toXMLElement()));
	        elRoot.appendChild(elProp);
	      }
	    }
	  }

	  //clear vars 
	  doc = null;
	  elProp = null;
	  objValue = null;
	  return elRoot;
	}



	/**
	 * Create and return a ALModel instance of class depending on the className
	 * attribute.
	 * The class must have a default constructor (no arguments) 
	 * @param strXML
	 * @return
	 * @throws IOException 
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 * @throws ClassNotFoundException 
	 * @throws IllegalArgumentException 
	 * @throws XPathExpressionException 
	 */
	public static ALModel fromXML(String strXML) throws IOException, InstantiationException, IllegalAccessException, ClassNotFoundException, XPathExpressionException, IllegalArgumentException {
		// Every declared exception is caught and printed here, so callers get null instead of an
		// exception.
		try {
			return fromXMLElement(LUtil.getXMLDocument(strXML).getDocumentElement());
		} catch (InstantiationException
				| IllegalAccessException
				| ClassNotFoundException
				| XPathExpressionException
				| IllegalArgumentException
				| IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	
	
	/**
	 * Create and return a ALModel instance of class depending on the className
	 * attribute.
	 * The class must have a default constructor (no arguments) 
	 * @param elRoot
	 * @return
	 * @throws InstantiationException 
	 * @throws IllegalAccessException 
	 * @throws ClassNotFoundException 
	 * @throws IllegalArgumentException 
	 * @throws XPathExpressionException 
	 */
	public static ALModel fromXMLElement(Element elRoot) throws InstantiationException, IllegalAccessException, ClassNotFoundException, XPathExpressionException, IllegalArgumentException {
		String strClass = elRoot.getAttribute("className");
		String strKey = null;
		String strType = null;
		NodeList lst = null;
		// A missing className attribute yields "", which Class.forName rejects with
		// ClassNotFoundException.
		ALModel mod = newModelInstance(strClass);

		// Only direct p children are read, so the p elements of nested models are not mixed in.
		lst = (NodeList)LUtil.getXPathResult(elRoot, "./p", null, XPathConstants.NODESET);

		int iM = lst == null ? 0 : lst.getLength();
		for(int i = 0; i < iM; i++) {
			strKey = ((Element)lst.item(i)).getAttribute("k");
			strType = ((Element)lst.item(i)).getAttribute("type");
			if("string".equals(strType)) mod.getProperties().put(strKey, ((Element)lst.item(i)).getTextContent());
			// the nested model is the first child element of the property element
			else if("model".equals(strType)) mod.getProperties().put(strKey, ALModel.fromXMLElement((Element)LUtil.getXPathResult((Element)lst.item(i), "./*[1]", null, XPathConstants.NODE)));
		}

		//clear vars
		strClass = null;
		strKey = null;
		strType = null;
		lst = null;
		return mod;
	}

	/**
	 * Create and return a ALModel instance of class depending on the className
	 * attribute just below the root.
	 * 
	 * Currently, this only supports properties of type double, int, long, string and nested models, put in the p map
	 * @param json
	 * @return
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws ClassNotFoundException 
	 * @see {@link #toJSON()}
	 */
	private static ALModel newModelInstance(String strClass) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// The class is resolved with ALModel's class loader without initializing it; asSubclass
		// throws ClassCastException for non-ALModel classes.
		return Class.forName(strClass, false, ALModel.class.getClassLoader()).asSubclass(ALModel.class).newInstance();
	}

	public static ALModel fromJSON(JSONObject json) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		String strClass = json != null && json.has("className") ? json.getString("className") : null;
		ALModel mod = null;
		JSONArray jsonProps = null;
		String strKey = null;
		String strType = null;
		NodeList lst = null;
		int iM = 0;
		// No className gives null rather than an exception.
		if(strClass == null) return null;
		mod = newModelInstance(strClass);
		
		jsonProps = json.has("properties") ? json.getJSONArray("properties") : null;
		iM = jsonProps == null ? 0 : jsonProps.length();
		for(int i = 0; i < iM; i++) {
			// A property entry without "key" or "type" throws JSONException.
			strKey = jsonProps.getJSONObject(i).getString("key");
			strType = jsonProps.getJSONObject(i).getString("type");

			mod.loadJSONValue(strKey, strType, jsonProps.getJSONObject(i));
			
		}
		
		//clear vars
		strClass = null;
		jsonProps = null;
		strKey = null;
		strType = null;
		lst = null;
		return mod;
	}

}
