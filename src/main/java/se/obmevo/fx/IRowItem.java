package se.obmevo.fx;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

/**
 * Items who wants to be items in a UXListView should implement this.
 */
public interface IRowItem
{
	/**
	 * Get index of the RowItem. Will be -1 if not in list.
	 * @return The index.
	 */
	int getIndex();
	
	/**
	 * Set index of the RowItem. Will be changed if list changes position of this item.
	 * @param i The index.
	 */
	void setIndex(int i);
	
	/**
	 * Get Index property for this RowItem.
	 * @return The Index property.
	 */
	IntegerProperty indexProperty();
	
	/**
	 * Get latest change time property for this RowItem e.g. latest a value property changed.
	 * This can be used by UXListView to update UI cell if RowItem implementation wants to.
	 * @return The latest change time property.
	 */
	LongProperty latestChangeTimeProperty();

	/**
	 * Get display value.
	 * @return The display value.
	 */
	ObjectProperty<Node> displayProperty();
}
