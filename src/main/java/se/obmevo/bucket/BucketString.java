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
 * A serializable string implementation.
 */
public class BucketString implements IBucketItem {

	private static final long serialVersionUID = 1L;

	/**
	 * The unique identifier.
	 */
	private String mstrUID;

	/**
	 * The value.
	 */
	private String mstrValue;

	/**
	 * Constructor.
	 */
	public BucketString() {

	}

	/**
	 * Constructor nr 2.
	 *
	 * @param strValue The value.
	 */
	public BucketString(String strValue) {
		this();

		setValue(strValue);
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#copy()
	 */
	@Override
	public BucketString copy() {
		// A copy carries the value only, so it gets its own UID.
		return new BucketString(getValue());
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#deserializeValue(org.w3c.dom.Element)
	 */
	@Override
	public void deserializeValue(Element elXML) {
		// Get the unique identifier.
		try {
			mstrUID = (String) LUtil.getXPathResult(elXML, "./@uid", null, XPathConstants.STRING);
		} catch (XPathExpressionException | IllegalArgumentException e) {
			// Do nothing.
		}

		// Deserialize the value.
		try {
			// The string value of "." is all descendant text joined together, so nested markup is
			// flattened into one string.
			setValue((String) LUtil.getXPathResult(elXML, ".", null, XPathConstants.STRING));
		} catch (XPathExpressionException | IllegalArgumentException e) {
			if (LUtil.isLogging(Level.SEVERE)) {
				try {
					LUtil.log(Level.SEVERE, new StringBuilder("Could not deserialize bucket string item")
							.append("<br />")
							.append(LUtil.string2safeXMLLog(LUtil.formatXML(elXML))).toString(), e);
				} catch (TransformerException e1) {
					LUtil.log(Level.SEVERE, "Could not deserialize bucket string item", e);
				}
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof BucketString) {
				// Equality uses only the value and ignores the UID, matching hashCode.
				if (((BucketString) o).getValue().equals(getValue())) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		return getValue().hashCode();
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#getBucketUID()
	 */
	@Override
	public String getBucketUID() {
		// The UID is created once on first request and then kept, so serialize and deserialize
		// keep the same identity.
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
	public String getValue() {
		// A stored null reads as "", so equals and hashCode never see null, and null and ""
		// compare equal.
		return mstrValue == null ? "" : mstrValue;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#serializeValue()
	 */
	@Override
	/**
	 * TODO: This should NOT throw an IOException
	 */
	public Element serializeValue() throws IOException {
		Document doc = LUtil.getEmptyDocument("bucketString");
        doc.getDocumentElement().setAttribute("uid", getBucketUID());
        // A text node holds the value as text, so markup characters are escaped on output. An
        // empty value gives an empty element, which reads back as "".
        doc.getDocumentElement().appendChild(doc.createTextNode(getValue()));

        return doc.getDocumentElement();
	}

	/**
	 * Sets the value.
	 *
	 * @param strValue The value.
	 */
	public void setValue(String strValue) {
		mstrValue = strValue;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getValue();
	}
}
