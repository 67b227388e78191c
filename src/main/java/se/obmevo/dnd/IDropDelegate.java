package se.obmevo.dnd;

import java.awt.Point;

/**
 * The component side of an LDropTarget: it decides whether data may be dropped where the
 * pointer is, shows the drop location and takes the data in.
 */
public interface IDropDelegate {
	/**
	 * Asked on every drag event and before a drop; false rejects the drag or the drop.
	 */
	boolean canImport(LDropTarget.LTransferSupport support);

	/**
	 * Called when a drag over the component ends, dropped or not.
	 */
	void dndComplete();

	/**
	 * The result is handed to setDropLocation.
	 */
	LDropTarget.LDropLocation findDropLocationForPoint(Point p);

	/**
	 * @return <code>true</code> if the data was taken in
	 */
	boolean importData(LDropTarget.LTransferSupport support);

	/**
	 * Shows (or with null, hides) where a drop would land.
	 * @return the state to hand in on the next call
	 */
	Object setDropLocation(LDropTarget.LDropLocation dropLocation, Object state, boolean fForDrop);
}
