/*
 * Edits one REST header as a key and a value, each shown as a labeled macro text field, and
 * converts it to and from XML. Both fields report edits through the row's change listener.
 * getXMLImpl wraps their text in a RESTHeader element, and setXMLImpl fills the fields back in
 * from the first child of a given element.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.restapi.RESTUtil;

public abstract class RESTHeaderRestriction extends DynamicRowPane {

	private static final long serialVersionUID = 1L;

	private JLabel 
		mlblKey,
		mlblValue;
	
	private LMacroTextField
		mtfKey,
		mtfValue;
	
	public RESTHeaderRestriction() {
		// Two-column grid: the labels stay at their preferred width in column 0, while the fields
		// take all extra width. The 13-pixel bottom inset under the value row spaces this row from
		// the next one.
		setLayout(new GridBagLayout()); 

		LGUtil.addComp(getLabelKey(), this, 0, 0, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0d, 0d);
		LGUtil.addComp(getTextFieldKey(), this, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1d, 0d);

		LGUtil.addComp(getLabelValue(), this, 0, 1, 1, 1, 0, 0, 0, new Insets(2, 0, 13, 0), GridBagConstraints.LINE_START, 0d, 0d);
		LGUtil.addComp(getTextFieldValue(), this, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(2, 5, 13, 0), GridBagConstraints.LINE_START, 1d, 0d);
	}
	
	protected String getXMLImpl() {
		// Field text goes into CDATA sections, so characters such as < and & need no escaping. For
		// example, key Accept and value text/plain give <key><![CDATA[Accept]]></key> and
		// <value><![CDATA[text/plain]]></value>.
		StringBuffer str = new StringBuffer();
		
		str.append("<RESTHeader>");
		str.append("\n\t<key><![CDATA[").append(getTextFieldKey().getText()).append("]]></key>");
		str.append("\n\t<value><![CDATA[").append(getTextFieldValue().getText()).append("]]></value>");
		str.append("\n</RESTHeader>");
		
		return str.toString();
	}
	
	private JLabel getLabelKey() {
		if (mlblKey == null)
			mlblKey = new JLabel(getTextKey());
		
		return mlblKey;	
	}
	
	private JLabel getLabelValue() {
		if (mlblValue == null)
			mlblValue = new JLabel(getTextValue());
		
		return mlblValue;	
	}
	
	private LMacroTextField getTextFieldKey() {
		if (mtfKey == null) {
			mtfKey = new LMacroTextField();
			mtfKey.getDocument().addDocumentListener(getChangeListener());
		}
		
		return mtfKey;
	}
	
	private LMacroTextField getTextFieldValue() {
		if (mtfValue == null) {
			mtfValue = new LMacroTextField();
			mtfValue.getDocument().addDocumentListener(getChangeListener());
		}
		
		return mtfValue;
	}
	
	public abstract String getTextKey();
	public abstract String getTextValue();
	
	public void setEnabled(boolean f) {
		super.setEnabled(f);
		
		getLabelKey().setEnabled(f);
		getTextFieldKey().setEnabled(f);
		getLabelValue().setEnabled(f);
		getTextFieldValue().setEnabled(f);
	}
	
	protected void setXMLImpl(Element elRoot) {
		Map<String, String> mapSetup = null;
		try {
			// Decodes the first child element of elRoot. Any failure is printed and leaves the map
			// null, which clears both fields, as does a missing key or value entry.
			mapSetup = RESTUtil.decodeHeader((Element) LUtil.getXPathResult(elRoot, "./*[1]", null, XPathConstants.NODE));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		getTextFieldKey().setText(mapSetup == null ? "" : mapSetup.containsKey("key") ? mapSetup.get("key") : "" );
		getTextFieldValue().setText(mapSetup == null ? "" : mapSetup.containsKey("value") ? mapSetup.get("value") : "" );
		
		mapSetup = null;
	}
	
}
