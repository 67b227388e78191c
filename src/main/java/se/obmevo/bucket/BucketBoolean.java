/*
 * Wraps one boolean as a bucket item that round-trips through XML. serializeValue writes a
 * bucketBoolean element that carries a uid attribute and the text true or false, and
 * deserializeValue reads both back from such an element. The uid is made lazily as a random UUID
 * on the first getBucketUID call, unless deserialization has already set it, so serializing twice
 * writes the same uid. Equality and hashing look only at the value and never at the uid.
 */
package se.obmevo.bucket;

import java.io.IOException;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * A serializable boolean implementation.
 */
public class BucketBoolean implements IBucketItem {

	private static final long serialVersionUID = 1L;

	/**
	 * The unique identifier.
	 */
	private String mstrUID;

	/**
	 * The value.
	 */
	private boolean mfValue;

	/**
	 * Constructor.
	 */
	public BucketBoolean() {

	}

	/**
	 * Constructor nr 2.
	 *
	 * @param fValue The value.
	 */
	public BucketBoolean(boolean fValue) {
		this();

		setValue(fValue);
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#copy()
	 */
	@Override
	public BucketBoolean copy() {
		// Only the value is carried over; the copy's uid is still null, so the copy gets its own
		// new UUID when it is first asked for one.
		return new BucketBoolean(getValue());
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#deserializeValue(org.w3c.dom.Element)
	 */
	@Override
	public void deserializeValue(Element elXML) {
		// Get the unique identifier.
		try {
			// A failed read of the uid is ignored and leaves any earlier identifier in place.
			mstrUID = (String) LUtil.getXPathResult(elXML, "./@uid", null, XPathConstants.STRING);
		} catch (XPathExpressionException | IllegalArgumentException e) {
			// Do nothing.
		}

		// Deserialize the value.
		try {
			// Only the exact text "true" gives true; "TRUE", "1" or an empty element all give
			// false, which matches what toString writes.
			setValue("true".equals(LUtil.getXPathResult(elXML, ".", null, XPathConstants.STRING)));
		} catch (XPathExpressionException | IllegalArgumentException e) {
			// On failure the value stays as it was; the element's XML is added to the log when it
			// can be formatted, otherwise only the exception is logged.
			if (LUtil.isLogging(Level.SEVERE)) {
				try {
					LUtil.log(Level.SEVERE, new StringBuilder("Could not deserialize bucket boolean item")
							.append("<br />")
							.append(LUtil.string2safeXMLLog(LUtil.formatXML(elXML))).toString(), e);
				} catch (TransformerException e1) {
					LUtil.log(Level.SEVERE, "Could not deserialize bucket boolean item", e);
				}
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof BucketBoolean) {
				// The uid is not compared, so two items with different identifiers but the same
				// value are equal, which keeps equals in step with hashCode.
				if (((BucketBoolean) o).getValue() == getValue()) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Boolean.hashCode(getValue());
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#getBucketUID()
	 */
	@Override
	public String getBucketUID() {
		// The identifier is created once and then kept, so every later call and every
		// serialization return the same string.
		if (mstrUID == null) {
			mstrUID = UUID.randomUUID().toString();
		}

		return mstrUID;
	}

	/**
	 * Gets the value.
	 *
	 * @return The value.
	 */
	public boolean getValue() {
		return mfValue;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#serializeValue()
	 */
	@Override
	/**
	 * TODO: This should NOT throw an IOException
	 */
	public Element serializeValue() throws IOException {
		Document doc = LUtil.getEmptyDocument("bucketBoolean");
        doc.getDocumentElement().setAttribute("uid", getBucketUID());
        // toString gives the exact "true" or "false" text that deserializeValue tests for.
        doc.getDocumentElement().appendChild(doc.createTextNode(toString()));

        return doc.getDocumentElement();
	}

	/**
	 * Sets the value.
	 *
	 * @param fValue The value.
	 */
	public void setValue(boolean fValue) {
		mfValue = fValue;
	}

	public String toString() {
		return getValue() ? "true" : "false";
	}
}
