/*
 * Edits one REST request parameter as a key, a value and a checkbox marking the value as a file
 * upload, and converts it to and from XML. Every control reports changes through the row's change
 * listener: the text fields through their documents and the checkbox through its action events.
 * getXMLImpl writes a RESTParameter element, and setXMLImpl restores the controls from the first
 * child of a given element.
 */
package se.obmevo.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

import se.obmevo.core.LUtil;
import se.obmevo.restapi.RESTUtil;

public abstract class RESTParameterRestriction extends DynamicRowPane {

	private static final long serialVersionUID = 1L;

	private JLabel 
		mlblKey,
		mlblValue;
	
	private LMacroTextField
		mtfKey,
		mtfValue;
	
	private JCheckBox mchbIsFile;
	
	public RESTParameterRestriction() {
		// The checkbox spans both columns in a third row and carries the 13-pixel bottom inset
		// that separates this row from the next one.
		setLayout(new GridBagLayout()); 

		LGUtil.addComp(getLabelKey(), this, 0, 0, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0d, 0d);
		LGUtil.addComp(getTextFieldKey(), this, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1d, 0d);

		LGUtil.addComp(getLabelValue(), this, 0, 1, 1, 1, 0, 0, 0, new Insets(5, 0, 0, 0), GridBagConstraints.LINE_START, 0d, 0d);
		LGUtil.addComp(getTextFieldValue(), this, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 5, 0, 0), GridBagConstraints.LINE_START, 1d, 0d);
		
		LGUtil.addComp(getCheckBoxIsFile(), this, 0, 2, 2, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(5, 0, 13, 0), GridBagConstraints.LINE_START, 1d, 0d);
	}
	
	protected String getXMLImpl() {
		StringBuffer str = new StringBuffer();
		
		// isFile is written as the literal true or false. For example, a ticked box with key
		// upload and value a.txt gives <RESTParameter isFile="true">, followed by the key and
		// value in CDATA sections.
		str.append("<RESTParameter isFile=\"").append(getCheckBoxIsFile().isSelected() ? "true" : "false").append("\">");
		str.append("\n\t<key><![CDATA[").append(getTextFieldKey().getText()).append("]]></key>");
		str.append("\n\t<value><![CDATA[").append(getTextFieldValue().getText()).append("]]></value>");
		str.append("\n</RESTParameter>");
		
		return str.toString();
	}
	
	private JCheckBox getCheckBoxIsFile() {
		if (mchbIsFile == null) {
			mchbIsFile = new JCheckBox(getTextFileUpload());
			mchbIsFile.addActionListener(getChangeListener());
		}
		
		return mchbIsFile;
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
	
	public abstract String getTextFileUpload();
	public abstract String getTextKey();
	public abstract String getTextValue();
	
	protected void setXMLImpl(Element elRoot) {
		Map<String, String> mapSetup = null;
		try {
			// A decoding failure prints the error and leaves the map null, which clears both
			// fields and unticks the box.
			mapSetup = RESTUtil.decodeParameter((Element) LUtil.getXPathResult(elRoot, "./*[1]", null, XPathConstants.NODE));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		getTextFieldKey().setText(mapSetup == null ? "" : mapSetup.containsKey("key") ? mapSetup.get("key") : "" );
		getTextFieldValue().setText(mapSetup == null ? "" : mapSetup.containsKey("value") ? mapSetup.get("value") : "" );
		// Only the exact string true ticks the box; a missing entry, a null map or any other text,
		// such as TRUE, leaves it unticked.
		getCheckBoxIsFile().setSelected("true".equals((mapSetup == null ? "" : mapSetup.get("isFile"))));
		
		mapSetup = null;
	}
	
}
