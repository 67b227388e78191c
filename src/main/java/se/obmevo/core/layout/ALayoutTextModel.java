/*
 * Text-bearing layout model that keeps a text and a prompt text as model properties, writes them
 * as prompt and text child elements of the layout XML, and reads them back by XPath.
 */
package se.obmevo.core.layout;

import java.io.IOException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import se.obmevo.util.StringUtil;

public abstract class ALayoutTextModel extends ALayoutComponentModel
{
	private static final long				serialVersionUID				= 1L;

	public static final String				P_TEXT							= "text";
	public static final String				P_PROMPT_TEXT					= "promptText";

	@Override
	protected void getLayoutXMLImpl(Element elRoot)
		throws IOException
	{
		Element													elTmp									= null;

		// Prompt is written before text; the reader finds each element by name, so their order
		// does not matter.
		elTmp = elRoot.getOwnerDocument().createElement("prompt");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getPromptText()));
		elRoot.appendChild(elTmp);

		elTmp = elRoot.getOwnerDocument().createElement("text");
		elTmp.appendChild(elRoot.getOwnerDocument().createTextNode(getText()));
		elRoot.appendChild(elTmp);
	}

	public String getPromptText()
	{
		return getModelProperty(P_PROMPT_TEXT, "");
	}

	public String getText()
	{
		return getModelProperty(P_TEXT, "");
	}

	@Override
	protected void setLayoutXMLImpl(Element elRoot)
		throws XPathExpressionException, IllegalArgumentException
	{
		// A null root sets both values to empty; otherwise each takes the string value of the
		// matching child element.
		setText(((elRoot == null) ? "" : (String) StringUtil.getXPathResult(elRoot, "./text", null, XPathConstants.STRING)));
		setPromptText(((elRoot == null) ? "" : (String) StringUtil.getXPathResult(elRoot, "./prompt", null, XPathConstants.STRING)));
	}

	public ALayoutTextModel setPromptText(String str)
	{
		setModelProperty(P_PROMPT_TEXT, str, false);

		return this;
	}

	public ALayoutTextModel setText(String str)
	{
		setModelProperty(P_TEXT, str, false);

		return this;
	}

}
