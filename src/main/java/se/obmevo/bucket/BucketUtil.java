package se.obmevo.bucket;

import java.io.IOException;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.obmevo.core.LUtil;

/**
 * Utility methods for bucket.
 */
public class BucketUtil {

	/**
	 * Parses the XML string into a bucket item.
	 *
	 * @param strXML The XML formatted bucket item string.
	 * @return The parsed bucket item.
	 * @throws IOException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws XPathExpressionException
	 * @throws IllegalArgumentException
	 */
	public static final IBucketItem parse(String strXML) throws IOException, InstantiationException, IllegalAccessException, ClassNotFoundException, XPathExpressionException, IllegalArgumentException {
		// Null or empty XML returns null without parsing.
		Document doc = null;
		IBucketItem item = null;

		// If the client specified any XML.
		if (strXML != null && strXML.length() > 0) {
			// Convert XML to document object.
			doc = LUtil.getXMLDocument(strXML);

			// Parse the bucket item.
			item = parse(doc.getDocumentElement());
		}

		doc = null;

		return item;
	}

	/**
	 * Parses the XML element into a bucket item.
	 *
	 * @param elXML The bucket item XML element.
	 * @return The bucket item.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws XPathExpressionException
	 * @throws IllegalArgumentException
	 */
	public static final IBucketItem parse(Element elXML) throws InstantiationException, IllegalAccessException, ClassNotFoundException, XPathExpressionException, IllegalArgumentException {
		IBucketItem item = null;
		String strClass = null;
		Element elItem = null;

		// Get the class for the bucket item.
		strClass = (String) LUtil.getXPathResult(elXML, "./@class", null, XPathConstants.STRING);

		// Get the item element.
		elItem = (Element) LUtil.getXPathResult(elXML, "./*[1]", null, XPathConstants.NODE);

		// Instantiate the bucket item.
		try {
			// The class attribute must name an IBucketItem with an accessible no-argument
			// constructor. asSubclass throws for any other class, and that is caught below.
			// Passing false delays static initialisation until newInstance.
			item = Class.forName(strClass, false, BucketUtil.class.getClassLoader()).asSubclass(IBucketItem.class).newInstance();
			item.deserializeValue(elItem);
		} catch (Exception e) {
			try {
				LUtil.log(Level.SEVERE, LUtil.logWrapCollapsible("Could not deserialize bucket", new StringBuilder(String.valueOf(LUtil.htmlEscape(LUtil.formatXML(elXML)))).append(LUtil.logWrapDiv(Level.SEVERE, "", e)).toString()));
			} catch (TransformerException e1) {
				LUtil.log(Level.SEVERE, "Unexpected error when deserializing", e);
			}
		}

		strClass = null;
		elItem = null;

		return item;
	}

	/**
	 * Gets the bucket item element.
	 * <br />
	 * <br />
	 * TODO: This should NOT throw an IOException.
	 *
	 * @param item The bucket item.
	 * @return The element.
	 * @throws IOException
	 */
	public static final Element getElement(IBucketItem item) throws IOException {
		// The result has the form <bucketItemValue class="..."> wrapping the element from
		// serializeValue, which is the form parse(Element) reads back.
		Document doc = LUtil.getEmptyDocument("bucketItemValue");
		Element elT = null;

		// Make sure that data exists.
        if (item != null) {
        	// Set the class attribute.
			doc.getDocumentElement().setAttribute("class", item.getClass().getName());

        	// Serialize the bucket item value and check that it produced an element.
        	if ((elT = item.serializeValue()) == null) {
        		// If serializeValue returns null, the result is null, not a wrapper without a
        		// value.
        		return null;
        	}

            // Append the bucket item value to the existing XML.
			doc.getDocumentElement().appendChild(doc.adoptNode(elT));
        }

        elT = null;

		// For a null item, this is a bare bucketItemValue with no class attribute.
		return doc.getDocumentElement();
	}
}
