package se.obmevo.fx;

import javafx.beans.property.StringProperty;
import javafx.scene.Node;

/**
 * Interface for adding ID to a Node, e.g.:
 * <li>{@link Node#getId()}</li>
 * <br>This could be coupled up with a corresponding ID in a model object (through bindings or otherwise).
 * <li>{@link InputNode}
 */
public interface IInputNode
{
	/**
	 * Get the corresponding label node if available or null.
	 * @return The corresponding label node if available or null.
	 */
	Node getLabelNode();

	/**
	 * Get the corresponding wrapped (UX) node.
	 * @return The corresponding wrapped (UX) node.
	 */
	Node getUXNode();
	
	/**
	 * Get the unique id for this IInputNode.
	 * @return The unique id.
	 */
	String getID();
	
	/**
	 * Set the text string of wrapped node.
	 * @param strText The text string.
	 */
	void setTextValue(String strText);
	
	/**
	 * Get the text string of wrapped node.
	 * @return The text string.
	 */
	String getTextValue();
	
	/**
	 * Clears text from wrapped node, or unselects etc depending on wrapped node implementation.
	 */
	void clear();
	
	/**
	 * Property holding the fix value, the baseline used to see if the input has changed.
	 */
	StringProperty fixValueProperty();
	
	/**
	 * Set the fix value if any. Can be used to compare and see it the input has changed value.
	 * @param strFixValue The fix value.
	 */
	void setFixValue(String strFixValue);
	
	/**
	 * Get the fix value if any. Can be used to compare and see it the input has changed value.
	 * @return The fix value.
	 */
	String getFixValue();
}
