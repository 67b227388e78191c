/*
 * Holds a string configuration entry with a compulsory flag, a preferred column count and an
 * optional TextFormatter, each a lazily created JavaFX property. The two-argument constructor
 * passes -1, which leaves the column count at its default of 35; any non-negative count replaces
 * it. Compulsory and column count are fixed at construction, while the formatter can be attached
 * afterwards through a chainable setter.
 */
package se.obmevo.fx.config;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextFormatter;

public class ConfigValueString extends ConfigValue {
	
	private BooleanProperty      mpropCompulsory;
	private ObjectProperty<TextFormatter<String>>   mpropTextFormatter;
	private IntegerProperty      mpropPrefColCount;
	
	/**
	 * @param strID
	 * @param fCompulsory
	 */
	public ConfigValueString(String strID, boolean fCompulsory) {
		// -1 marks "no count given", so the property keeps 35.
		this(strID, fCompulsory, -1);
	}
	
	/**
	 * @param strID
	 * @param fCompulsory
	 * @param iPrefColCount
	 */
	public ConfigValueString(String strID, boolean fCompulsory, int iPrefColCount) {
		super(ConfigValueType.STRING, strID);
		setCompulsory( fCompulsory );
		// A count of 0 is stored; only negative counts fall back to 35.
		if ( iPrefColCount >= 0 ) {
			setPrefColCount( iPrefColCount );
		}
	}
	
	/**
	 * compulsory property
	 */
	public BooleanProperty compulsoryProperty() {
		if ( mpropCompulsory == null) {
			// Unset compulsory reads as false, though the constructor always sets it explicitly.
			mpropCompulsory = new SimpleBooleanProperty(this, "compulsory", false); // default
		}
		return mpropCompulsory;
	}

	/**
	 * pref col count property
	 */
	public int getPrefColCount() {
		return prefColCountProperty().get();
	}

	/**
	 * compulsory property
	 */
	public boolean isCompulsory() {
		return compulsoryProperty().get();
	}
	
	/**
	 * pref col count property
	 */
	public IntegerProperty prefColCountProperty() {
		if ( mpropPrefColCount == null) {
			mpropPrefColCount = new SimpleIntegerProperty(this, "pref col count", 35);
		}
		return mpropPrefColCount;
	}
	
	/**
	 * compulsory property
	 */
	private void setCompulsory(boolean fCompulsory) {
		compulsoryProperty().set(fCompulsory);
	}
	
	/**
	 * pref col count
	 */
	private void setPrefColCount(int iCount) {
		prefColCountProperty().set(iCount);
	}

	/**
	 * text formatter
	 */
	public ConfigValueString setTextFormatter(TextFormatter<String> tf) {
		textFormatterProperty().set(tf);
		return this;
	}

	/**
	 * text formatter
	 */
	public ObjectProperty<TextFormatter<String>> textFormatterProperty() {
		if ( mpropTextFormatter == null) {
			// Starts null, meaning no formatter is attached.
			mpropTextFormatter = new SimpleObjectProperty<TextFormatter<String>>(this, "text formatter");
		}
		return mpropTextFormatter;
	}
}
