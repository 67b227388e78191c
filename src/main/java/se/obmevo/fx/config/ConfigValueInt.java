package se.obmevo.fx.config;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

/**
 * Integer entry with a fixed range. By default min is 1 and max is Integer.MAX_VALUE.
 */
public class ConfigValueInt extends ConfigValue {

	private IntegerProperty      mpropMin;
	private IntegerProperty      mpropMax;
	private IntegerProperty      mpropPrefColCount;
	
	/**
	 * @param strID
	 * @param iMin
	 * @param iMax
	 */
	public ConfigValueInt(String strID, int iMin, int iMax) {
		// A count of -1 means "not given", so the default width of 35 is kept.
		this(strID, iMin, iMax, -1);
	}
	
	/**
	 * @param strID
	 * @param iMin
	 * @param iMax
	 * @param iPrefColCount
	 */
	public ConfigValueInt(String strID, int iMin, int iMax, int iPrefColCount) {
		super(ConfigValueType.INT, strID);
		setMin( iMin );
		setMax( iMax );
		// Only a non-negative count overrides the default. 0 is stored, while any negative number
		// leaves 35.
		if ( iPrefColCount >= 0 ) {
			setPrefColCount( iPrefColCount );
		}
	}

	/**
	 * Max value
	 */
	public int getMax() {
		return maxProperty().get();
	}

	/**
	 * Min value
	 */
	public int getMin() {
		return minProperty().get();
	}

	/**
	 * pref col count property
	 */
	public int getPrefColCount() {
		return prefColCountProperty().get();
	}

	/**
	 * Max value
	 */
	public IntegerProperty maxProperty() {
		if ( mpropMax == null) {
			// With no bound given, max is Integer.MAX_VALUE, so the range is open upward.
			mpropMax = new SimpleIntegerProperty(this, "max", Integer.MAX_VALUE);
		}
		return mpropMax;
	}

	/**
	 * Min value
	 */
	public IntegerProperty minProperty() {
		if ( mpropMin == null) {
			// The default minimum is 1, not 0.
			mpropMin = new SimpleIntegerProperty(this, "min", 1);
		}
		return mpropMin;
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
	 * Max value
	 */
	private void setMax(int iMax) {
		maxProperty().set(iMax);
	}

	/**
	 * Min value
	 */
	private void setMin(int iMin) {
		minProperty().set(iMin);
	}

	/**
	 * pref col count
	 */
	private void setPrefColCount(int iCount) {
		prefColCountProperty().set(iCount);
	}

}
