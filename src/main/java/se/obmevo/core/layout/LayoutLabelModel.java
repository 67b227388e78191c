/*
 * Model for a text label whose only property of its own is its text. The text is kept as a string
 * model property and saved in a child element named text.
 */
package se.obmevo.core.layout;

import java.io.IOException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.util.StringUtil;

public abstract class LayoutLabelModel extends ALayoutComponentModel {
	private static final long serialVersionUID = 1L;
	
	public static final String P_TEXT				= "text";
	
	@Override
	public String getLayoutTypeID() {
		return "label";
	}
	
	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException {
		Element	elTmp = null;
		
		elTmp = elRoot.getOwnerDocument().createElement("text");
		// createTextNode stores the text as character data, so it is not read as markup when the
		// document is written.
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getText()));
		elRoot.appendChild(elTmp);
		elTmp = null;
	}
	
	public String getText() {
		// Returns an empty string until some text has been set.
		return getModelProperty(P_TEXT,	"");
	}
	
	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		// A null element resets the text to empty. Otherwise the text is read back from the text
		// child that getLayoutXMLImpl writes.
		setText(elRoot == null ? "" : (String) StringUtil.getXPathResult(elRoot, "./text", null, XPathConstants.STRING));
	}

	public LayoutLabelModel setText(String strText) {
		setModelProperty(P_TEXT,	strText, false);
		return this;
	}
}
