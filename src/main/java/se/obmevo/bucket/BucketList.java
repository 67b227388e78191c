package se.obmevo.bucket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.core.LUtil;

/**
 * A serializable list implementation.
 *
 * @param <E> The class of the list items.
 */
public class BucketList<E extends IBucketItem> extends ArrayList<E> implements IBucketListItem {

	private static final long serialVersionUID = 1L;

	/**
	 * The unique identifier.
	 */
	private String mstrUID;

	/**
	 * The copy gets a new list UID, not this list's.
	 */
	@Override
	public BucketList<E> copy() {
		BucketList<E> lst = new BucketList<E>();

		this.forEach(new Consumer<E>() {
			@Override
			public void accept(E t) {
				// Each item is copied through its own copy(). The unchecked cast holds as long as
				// copy() returns the item's own type, as it does in the item classes here.
				lst.add((E) t.copy());
			}
		});

		return lst;
	}

	/**
	 * Converts a list of strings to a bucket list.
	 *
	 * @param lstPath The list of strings.
	 * @return A bucket list containing the same texts as the string list.
	 */
	public static BucketList<BucketString> convert(List<String> lstPath) {
		// A null string becomes a BucketString whose getValue reads "".
		BucketList<BucketString> lstNew = new BucketList<BucketString>();

		// For each string in the original list.
		for (String strTmp : lstPath) {
			// Add the string to the new bucket list.
			lstNew.add(new BucketString(strTmp));
		}

		return lstNew;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#deserializeValue(org.w3c.dom.Element)
	 */
	@Override
	public void deserializeValue(Element elXML) {
		// Items read here are appended to the current contents, which are not cleared first.
		NodeList lstValue = null;
		E value = null;

		// Get the unique identifier.
		try {
			mstrUID = (String) LUtil.getXPathResult(elXML, "./@uid", null, XPathConstants.STRING);
		} catch (XPathExpressionException | IllegalArgumentException e) {
			// Do nothing.
		}

		// Deserialize the value.
		try {
			// Only direct bucketListItem children are read. Each one wraps one bucketItemValue
			// element, as written by serializeValue.
			lstValue = (NodeList) LUtil.getXPathResult(elXML, "./bucketListItem", null, XPathConstants.NODESET);
		} catch (XPathExpressionException | IllegalArgumentException e) {
			if (LUtil.isLogging(Level.SEVERE)) {
				try {
					LUtil.log(Level.SEVERE,
							new StringBuilder("Could not deserialize bucket list item").append("<br />")
									.append(LUtil.string2safeXMLLog(LUtil.formatXML(elXML))).toString(),
							e);
				} catch (TransformerException e1) {
					LUtil.log(Level.SEVERE, "Could not deserialize bucket list item", e);
				}
			}
		}

		// For each item in the list of values.
		int iM = lstValue == null ? 0 : lstValue.getLength();

		// If the node-set lookup failed, iM is 0 and nothing is added.
		for (int i = 0; i < iM; i++) {
			// BucketUtil.parse logs its own instantiation and deserialization failures and returns
			// null for them. Those items are skipped here. The cast to E is unchecked, so an item
			// of another type only fails later, when it is read as E.
			try {
				// Parse the item.
				value = (E) BucketUtil
						.parse((Element) LUtil.getXPathResult((Element) lstValue.item(i), "./*[1]", null,
								XPathConstants.NODE));

				// If the item was successfully de-serialized from XML.
				if (value != null) {
					// Add the item to the bucket list.
					add(value);
				}
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException
					| XPathExpressionException | IllegalArgumentException e) {
				if (LUtil.isLogging(Level.SEVERE)) {
					try {
						LUtil.log(Level.SEVERE,
								new StringBuilder("Could not deserialize bucket list item").append("<br />")
										.append(LUtil.string2safeXMLLog(LUtil.formatXML(lstValue.item(i))))
										.toString(),
								e);
					} catch (TransformerException e1) {
						LUtil.log(Level.SEVERE, "Could not deserialize bucket list item", e);
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#getBucketUID()
	 */
	@Override
	public String getBucketUID() {
		if (mstrUID == null) {
			mstrUID = UUID.randomUUID().toString();
		}

		return mstrUID;
	}

	/* (non-Javadoc)
	 * @see se.obmevo.bucket.IBucketItem#serializeValue()
	 */
	@Override
	public Element serializeValue() throws IOException {
		// Null items, and items whose getElement returns null, are skipped, so positions shift.
		// For example, [a, null, b] is written as two bucketListItem entries and reads back as [a,
		// b]. adoptNode moves the element out of the fresh document that getElement creates.
		Document doc = LUtil.getEmptyDocument("bucketList");

		Element elListItem = null;
		Element elTmp = null;

		// Set the UID.
		doc.getDocumentElement().setAttribute("uid", getBucketUID());

		// For each item in the list.
		for (int i = 0, iM = size(); i < iM; i++) {
			// Get the DOM element.
			elTmp = get(i) == null ? null : BucketUtil.getElement(get(i));

			// If there is an element.
			if (elTmp != null) {
				// Create the list item element.
				elListItem = doc.createElement("bucketListItem");

				// Append the list item to the result document.
				doc.getDocumentElement().appendChild(elListItem);

				// Append the item element to the list item.
				elListItem.appendChild(doc.adoptNode(elTmp));
			}
		}

		elListItem = null;
		elTmp = null;

		return doc.getDocumentElement();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Items are joined with "," and no escaping, so the one-item list ["a,b"] and the two-item
		// list ["a", "b"] give the same text.
		StringBuffer strResult = new StringBuffer();

		int iM = size();

		for (int i = 0; i < iM; i++) {
			if (strResult.length() > 0) {
				strResult.append(",");
			}

			strResult.append(get(i).toString());
		}

		return strResult.toString();
	}
}
