package se.obmevo;

import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

/**
 * An item (a file, an e-mail ...) held by an object id that can be stored to and read from XML.
 */
public interface IItemWrapper {

	/**
	 * The counterpart of toXML: fills this item from an element of the form toXML builds.
	 */
	public void fromXML(Element elRoot) throws XPathExpressionException;

	public long getLastModified();

	public long getLength();

	public String getName();

	public String getObjectID();

	public boolean isWeakReference();

	public void setObjectID(String str);

	public Element toXML() throws IOException;
}
