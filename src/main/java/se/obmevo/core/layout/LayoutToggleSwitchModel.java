/*
 * Model for a toggle switch that keeps a text and an on/off state as string model properties. When
 * saved, the state becomes a selected attribute holding true or false and the text becomes a child
 * element named text. setLayoutXMLImpl reads both back from the same places.
 */
package se.obmevo.core.layout;

import java.io.IOException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.util.StringUtil;

public abstract class LayoutToggleSwitchModel extends ALayoutComponentModel {
	private static final long serialVersionUID = 1L;
	
	public static final String P_TEXT		= "text";
	public static final String P_SELECTED	= "selected";
	
	@Override
	public String getLayoutTypeID() {
		return "toggleswitch";
	}
	
	@Override
	protected void getLayoutXMLImpl(Element elRoot) throws IOException {
		Element	elTmp = null;
		
		elRoot.setAttribute("selected", isSelected() ? "true" : "false");
		elTmp = elRoot.getOwnerDocument().createElement("text");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getText()));
		elRoot.appendChild(elTmp);
		elTmp = null;
	}
	
	public String getText() {
		return getModelProperty(P_TEXT,	"");
	}
	
	public boolean isSelected() {
		// Only the exact string true counts as selected, so an unset or other value reads as off.
		return "true".equals(getModelProperty(P_SELECTED,	""));
	}
	
	@Override
	protected void setLayoutXMLImpl(Element elRoot) throws XPathExpressionException, IllegalArgumentException {
		// With a null element, "true" is compared with a boxed Boolean and never matches, so the
		// switch resets to off. An attribute that is missing or not exactly true also gives off.
		setSelected("true".equals(elRoot == null ? false : elRoot.getAttribute("selected")));
		setText(elRoot == null ? "" : (String) StringUtil.getXPathResult(elRoot, "./text", null, XPathConstants.STRING));
	}

	public LayoutToggleSwitchModel setSelected(boolean fSelected) {
		// Stored as the strings true or false, which is what isSelected tests.
		setModelProperty(P_SELECTED,	"" + (fSelected ? "true" : "false"), false);
		return this;
	}

	public LayoutToggleSwitchModel setText(String strText) {
		setModelProperty(P_TEXT,	strText, false);
		return this;
	}
}
