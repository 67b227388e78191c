package se.obmevo.fx;

import javafx.beans.property.BooleanProperty;

/**
 * Items who wants editing support should implement this.
 */
public interface IEditableRowItem extends IRowItem
{
	/**
	 * Get if row item is currently editing.
	 * @return true if currently editing.
	 */
	BooleanProperty editingProperty();

	/**
	 * Commit the editing row (e.g. save the edited value of a UI field).
	 * @return The committing IRowItem (itself currently).
	 */
	IEditableRowItem commitEdit();

}
