package se.obmevo.fx;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;

import javafx.beans.property.StringProperty;
import javafx.collections.ObservableMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;

/**
 * This interface is an extension to model object interface for combo control support incl. property support.
 * It can be added as extension to existing interfaces but of course both must be implemented for a combo to be used.
 */
public interface IXPropertyModel extends Serializable
{
	/**
	 * Get a list of the model properties names.
	 * @return The model properties list.
	 */
	ObservableMap<String, StringProperty> getModelProperties();
	
	/**
	 * Set list of model property names.
	 * @param mapProps The list of model properties.
	 */
	void setModelProperties(Map<String, String> mapProps, boolean fCheckProps);
	
	/**
	 * Set a model property (combo controls can register interest in this data base type.
	 * @param strName The property name.
	 * @param strValue The property value.
	 */
	public void setModelProperty(String strName, String strValue);
	
	/**
	 * Set a model property (combo controls can register interest in this data base type.
	 * @param strName The property name.
	 * @param elemValue
	 * @throws TransformerException When XML in value from property could not be transformed to String.
	 */
	public void setModelProperty(String strName, Element elemValue)
		throws TransformerException;

	/**
	 * Get a model property.
	 * @param strName The property name.
	 * @param strDefaultValue Default value.
	 * @return The property value as String.
	 */
	public String getModelProperty(final String strName, final String strDefaultValue);

	/**
	 * Remove a model property.
	 * @param strName The property name.
	 */
	public void removeModelProperty(String strName);
	
	/**
	 * Add listener to changes to model property.
	 * @param listener The listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Remove listener to changes to model property.
	 * @param listener The listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Add listener to changes to model property.
	 * @param strName The property name.
	 * @param listener The listener.
	 */
	public void addPropertyChangeListener(String strName, PropertyChangeListener listener);
	
	/**
	 * Remove listener to changes to model property.
	 * @param strName The property name.
	 * @param listener The listener.
	 */
	public void removePropertyChangeListener(String strName, PropertyChangeListener listener);
	
	/**
	 * Get the model/entity name.
	 * @return The model/entity name.
	 */
	String getName();
	
	/**
	 * Set the model/entity name.
	 * @param strName The model/entity name.
	 */
	void setName(String strName);
	
	/**
	 * Get properties as html formatted text.
	 * @return The properties as html formatted text.
	 */
	String toHTMLString();
	
	/**
	 * Used from commands to log the actual model e.g. on logging level WARNING.
	 * @param logLevel The logging {@link Level}.
	 * @param logParams The log params.
	 */
	void log(final Level logLevel, Object... logParams);
	
	/**
	 * Initialize (reinitialize) properties.
	 */
	void checkModelProperties();
	
	/**
	 * Log any modelproperties in this model
	 */
	void logProperties();

	/**
	 * Get the XML representation of this model.
	 * @return The Element/Document representing this model object.
	 * @throws IOException If any error occurred generating the XML.
	 */
	Element toXML() throws IOException;
	
	/**
	 * Sets this model from an XML element, the inverse of toXML.
	 */
	public void setXML(final Element elem);
}
