package se.obmevo.bucket;

import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Default interface for bucket item.
 */
public interface IBucketItem extends Serializable {

	/**
	 * Copies the bucket item
	 * 
	 * @return A deep copy of the bucket item.
	 */
	public IBucketItem copy();

	/**
	 * Deserializes the value element.
	 *
	 * @param elXML The value XML element.
	 */
	public void deserializeValue(Element elXML);

	/**
	 * Gets the unique identifier for the bucket item.
	 *
	 * @return The unique identifier.
	 */
	public String getBucketUID();

	/**
	 * Serializes the value to an XML element.
	 * <br />
	 * <br />
	 * TODO: The IOException should probably go.
	 *
	 * @return The value XML element.
	 * @throws IOException
	 */
	public Element serializeValue() throws IOException;
}
