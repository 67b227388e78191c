package se.obmevo.core;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.property.LongProperty;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

/**
 * Contract for string-keyed property maps with change notification, silent mode and an XML round
 * trip.
 */
public interface IPropertyModel extends Serializable {

	/**
	 * Adds a PropertyChangeListener to the listener list. The listener is registered for all properties.
	 * 
	 * @param listener
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Adds a PropertyChangeListener for a specific property.
	 * 
	 * @param strKey
	 *            the name of the property to listen on
	 * @param listener
	 *            the PropertyChangeListener to be added
	 */
	void addPropertyChangeListener(final String strKey, final PropertyChangeListener listener);

	/**
	 * Checks all the properties set to empty String and giving them a default value.
	 * 
	 */
	void checkModelProperties();

	/**
	 * Creates a copy of the instance.
	 * 
	 * @return the copied instance.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	IPropertyModel createCopy() throws InstantiationException, IllegalAccessException, IOException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException;

	/**
	 * @return the time when last the PropertyModel was updated
	 */
	Long getLatestChangeTime();

	/**
	 * @return the mapProperty
	 */
	Map<String, String> getModelProperties();

	/**
	 * @param strKey
	 *            The key name.
	 * @param strDefaultReturn
	 *            The default return value
	 * @return The value or the default value if no value is found.
	 */
	String getModelProperty(String strKey, String strDefaultReturn);

	/**
	 * @return the name
	 */
	String getName();

	/**
	 * @return the latest change time property
	 */
	LongProperty latestChangeTimeProperty();

	/**
	 * Method used for logging an object and creating a string representation of it.
	 * 
	 * @param levelError
	 *            tells the severity of the error.
	 * @param objects
	 *            String or throwable representation of the log.
	 */
	void log(Level levelError, Object... objects);

	/**
	 * Logs the properties of the instance.
	 * 
	 */
	void logProperties();

	/**
	 * @param mapNew
	 *            the modelProperty to add
	 * @param bNotifyOnChange
	 *            If true change notifications will be triggered.
	 * @param bResetEditedValuesOnCopied
	 *            If true the edited values will be reset after the new properties are copied.
	 */
	void setModelProperties(Map<String, String> mapNew, boolean bNotifyOnChange, boolean bResetEditedValuesOnCopied);

	/**
	 * Sets the value String.
	 * 
	 * @param strKey
	 *            The values name.
	 * @param strValue
	 *            The value to set.
	 * @param bNotifyOnChange
	 *            If true change notifications will be triggered.
	 * @return true if a value was changed
	 */
	boolean setModelProperty(String strKey, String strValue, boolean bNotifyOnChange);

	/**
	 * @param strKey
	 * @param element
	 * @param bNotifyOnChange
	 * @return true if a value was changed
	 * @throws TransformerException
	 */
	boolean setModelProperty(String strKey, Element element, boolean bNotifyOnChange) throws TransformerException;

	/**
	 * Removes a model property entry from the model.
	 * 
	 * @param strKey
	 */
	void removeModelProperty(String strKey);

	/**
	 * Removes a PropertyChangeListener that was registered for all properties.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be removed
	 */
	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes a {@link PropertyChangeListener} for a specific property.
	 * 
	 * @param strKey
	 *            The name of the property that was listened on.
	 * @param listener
	 *            The {@link PropertyChangeListener} to be removed
	 */
	void removePropertyChangeListener(final String strKey, final PropertyChangeListener listener);

	/**
	 * @param strName
	 *            the name to set
	 */
	void setName(String strName);

	/**
	 * When this flag is set no update event will be triggered.
	 * 
	 * @param bSilent
	 *            If true all update event will be ignored.
	 */
	void setSilent(boolean bSilent);

	/**
	 * @param temp
	 *            the temp to set
	 */
	void setTempLog(StringBuffer temp);

	/**
	 * Copies all the ModelProperties from the XML element.
	 * 
	 * @param element
	 *            The XML element to copy properties from
	 */
	void setXML(Element element);

	/**
	 * Returns a HTML string representation of the instance.
	 * 
	 * @return String representation of this object.
	 */
	String toHTMLString();

	/**
	 * Returns an XML element representation of the instance.
	 * 
	 * @return XML element representation of this object.
	 * @throws IOException
	 */
	Element toXML() throws IOException;
}
