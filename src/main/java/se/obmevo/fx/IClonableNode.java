package se.obmevo.fx;

/**
 * Nodes that can produce a shallow copy of themselves.
 */
public interface IClonableNode
{
	/**
	 * Creates a (non-deep) clone of itself.
	 * @return The cloned node.
	 */
	IClonableNode clone();
}
