/*
 * Abstract base for a configuration entry whose type, ID, current value, default value and unit
 * are JavaFX properties. Each property is created on first access by its property method, and
 * every getter and setter goes through that method, so the backing fields are never read directly.
 * Type and ID can only be set by the constructor through private setters, while value, default and
 * unit stay publicly settable.
 */
package se.obmevo.fx.config;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class ConfigValue {

	private ObjectProperty<ConfigValueType>     mpropValueType;
	private StringProperty                      mpropID;
	private StringProperty                      mpropValue;
	private StringProperty                      mpropDefaultValue;
	private StringProperty                      mpropUnit;
	
	/**
	 * Calling the setters here creates the type and ID properties at once, so a subclass instance
	 * never reports a null type.
	 */
	protected ConfigValue(ConfigValueType type, String strID) {
		setValueType( type );
		setID( strID );
	}

	/**
	 * default value property
	 */
	public StringProperty defaultValueProperty() {
		// Passing this and a name as bean and property name lets a listener tell which entry and
		// which property fired.
		if ( mpropDefaultValue == null) {
			mpropDefaultValue = new SimpleStringProperty(this, "default value");
		}
		return mpropDefaultValue;
	}

	/**
	 * default value
	 */
	public String getDefaultValue() {
		return defaultValueProperty().get();
	}

	/**
	 * ID
	 */
	public String getID() {
		return idProperty().get();
	}

	/**
	 * unit
	 */
	public String getUnit() {
		return unitProperty().get();
	}
	
	/**
	 * Value
	 */
	public String getValue() {
		return valueProperty().get();
	}

	/**
	 * ValueType
	 */
	public ConfigValueType getValueType() {
		return valueTypeProperty().get();
	}
	
	/**
	 * ID
	 */
	public StringProperty idProperty() {
		if ( mpropID == null) {
			mpropID = new SimpleStringProperty(this, "id");
		}
		return mpropID;
	}
	
	/**
	 * default value
	 */
	public void setDefaultValue(String strDefaultValue) {
		defaultValueProperty().set(strDefaultValue);
	}

	/**
	 * ID
	 */
	private void setID(String strID) {
		idProperty().set(strID);
	}
	
	/**
	 * unit
	 */
	public void setUnit(String strUnit) {
		unitProperty().set(strUnit);
	}
	
	/**
	 * Value
	 */
	public void setValue(String strValue) {
		valueProperty().set(strValue);
	}
	
	/**
	 * ValueType
	 */
	private void setValueType(ConfigValueType type) {
		valueTypeProperty().set(type);
	}
	
	/**
	 * unit
	 */
	public StringProperty unitProperty() {
		if ( mpropUnit == null) {
			// Unit starts as an empty string, whereas value and default value start as null until
			// set.
			mpropUnit = new SimpleStringProperty(this, "unit", ""); // default
		}
		return mpropUnit;
	}

	/**
	 * Value
	 */
	public StringProperty valueProperty() {
		if ( mpropValue == null) {
			mpropValue = new SimpleStringProperty(this, "value");
		}
		return mpropValue;
	}

	/**
	 * ValueType
	 */
	public ObjectProperty<ConfigValueType> valueTypeProperty() {
		if ( mpropValueType == null) {
			mpropValueType = new SimpleObjectProperty<ConfigValueType>(this, "value type");
		}
		return mpropValueType;
	}

}
