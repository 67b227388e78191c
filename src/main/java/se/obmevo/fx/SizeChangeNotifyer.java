package se.obmevo.fx;

import javafx.beans.property.LongProperty;

/**
 * Notifies observers when a size change occurs.
 *
 */
public interface SizeChangeNotifyer {

	/**
	 * Long property holding the time of the last size change of
	 * the implementing object.
	 */
	LongProperty sizeChangedTimeProperty();
	
}
