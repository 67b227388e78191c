/*
 * Wraps a DOM element as a bucket item that round-trips through XML. serializeValue writes a
 * bucketElement wrapper that has a uid attribute and a copy of the held element as its child.
 * deserializeValue takes the uid and the first child element from such a wrapper. The uid is a
 * random UUID made on the first getBucketUID call, unless deserialization has set one. Equality
 * and hashing depend only on the held element; a null element is allowed and serializes as an
 * empty wrapper.
 */
package se.obmevo.bucket;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * A serializable element implementation.
 */
public class BucketElement implements IBucketItem {

	private static final long serialVersionUID = 1L;

	/**
	 * The value.
	 */
	private Element mel;

	/**
	 * The unique identifier.
	 */
	private String mstrUID;

	/**
	 * Constructor.
	 */
	public BucketElement() {

	}

	/**
	 * Constructor nr 2
	 *
	 * @param el The value.
	 */
	public BucketElement(Element el) {
		this();

		setValue(el);
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#copy()
	 */
	@Override
	public BucketElement copy() {
		// A deep clone keeps the copy and the original from sharing DOM nodes; null stays null,
		// and the uid is not copied, so the copy later gets its own.
		return new BucketElement(getValue() == null ? null : (Element) getValue().cloneNode(true));
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#deserializeValue(org.w3c.dom.Element)
	 */
	@Override
	public void deserializeValue(Element elXML) {
		// Get the unique identifier.
		try {
			// Errors while reading the uid are ignored, which keeps any earlier identifier.
			mstrUID = (String) LUtil.getXPathResult(elXML, "./@uid", null, XPathConstants.STRING);
		} catch (XPathExpressionException | IllegalArgumentException e) {
			// Do nothing.
		}

		// Deserialize the value.
		try {
			// Only the first child element is kept; any further children or text under the wrapper
			// are dropped.
			setValue((Element) LUtil.getXPathResult(elXML, "./*[1]", null, XPathConstants.NODE));
		} catch (XPathExpressionException | IllegalArgumentException e) {
			// On failure the held element is left unchanged, and the wrapper's XML is logged when
			// it can be formatted.
			if (LUtil.isLogging(Level.SEVERE)) {
				try {
					LUtil.log(Level.SEVERE, new StringBuilder("Could not deserialize element item")
							.append("<br />")
							.append(LUtil.string2safeXMLLog(LUtil.formatXML(elXML))).toString(), e);
				} catch (TransformerException e1) {
					LUtil.log(Level.SEVERE, "Could not deserialize element item", e);
				}
				}
		}
	}

	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof BucketElement) {
				// Objects.equals makes two items that both hold null equal; the uid takes no part
				// in the comparison.
				if (Objects.equals(((BucketElement) o).getValue(), getValue())) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getValue());
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#getBucketUID()
	 */
	@Override
	public String getBucketUID() {
		// The identifier is created once and then reused, so repeated serialization keeps the same
		// uid.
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
	public Element getValue() {
		return mel;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#serializeValue()
	 */
	@Override
	/**
	 * TODO: This should NOT throw an IOException.
	 */
	public Element serializeValue() throws IOException {
		Document doc = LUtil.getEmptyDocument("bucketElement");

		doc.getDocumentElement().setAttribute("uid", getBucketUID());

		if (getValue() != null) {
			// importNode deeply copies the element into the new document, so the held element
			// stays in its own document and is not moved.
			doc.getDocumentElement().appendChild(doc.importNode(getValue(), true));
		}

		return doc.getDocumentElement();
	}

	/**
	 * Sets the value.
	 *
	 * @param el The value.
	 */
	public void setValue(Element el) {
		mel = el;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		try {
			// If the element cannot be formatted, an empty string is returned, so toString never
			// throws TransformerException.
			return LUtil.formatXML(getValue());
		} catch (TransformerException e) {
			return "";
		}
	}
}
