/*
 * Round-trips REST header and parameter rows through getXML and setXML on the event thread,
 * including text that needs XML escaping and the parameter's file flag. field returns the i-th
 * text component among a row's direct children, so the tests rely on key and value being the first
 * two. Each copy is a fresh row filled only from the other row's XML.
 */
package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.ui.SwingTestKit.*;

import javax.swing.JCheckBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class RESTRestrictionTest {
	public static class ParameterRow extends RESTParameterRestriction {
		private static final long serialVersionUID = 1L;
		@Override public String getTextFileUpload() { return "File"; }
		@Override public String getTextKey() { return "Key"; }
		@Override public String getTextValue() { return "Value"; }
	}

	/**
	 * Counts only direct children. iFound++ compares before incrementing, so i = 0 returns the
	 * first text component. Returns null when the row has fewer.
	 */
	private static JTextComponent field(DynamicRowPane pnl, int i) {
		int iFound = 0;
		for (java.awt.Component cmp : pnl.getComponents()) {
			if (cmp instanceof JTextComponent && iFound++ == i) return (JTextComponent) cmp;
		}
		return null;
	}

	@Test
	void keyValueAndFileFlagRoundTripThroughXML() throws Exception {
		edtRun(() -> {
			LDynamicPaneTest.HeaderRow header = new LDynamicPaneTest.HeaderRow();
			field(header, 0).setText("Content-Type");
			// Angle brackets and an ampersand check that values survive XML special characters.
			field(header, 1).setText("a <b> & c");
			LDynamicPaneTest.HeaderRow headerCopy = new LDynamicPaneTest.HeaderRow();
			headerCopy.setXML(header.getXML());
			assertEquals("Content-Type", field(headerCopy, 0).getText());
			assertEquals("a <b> & c", field(headerCopy, 1).getText());

			// Covers both states of the file check box, which must appear as isFile="true" or
			// isFile="false".
			for (boolean fFile : new boolean[] { true, false }) {
				ParameterRow param = new ParameterRow();
				field(param, 0).setText("upload");
				field(param, 1).setText("/tmp/a.txt");
				for (java.awt.Component cmp : param.getComponents()) {
					if (cmp instanceof JCheckBox) ((JCheckBox) cmp).setSelected(fFile);
				}
				assertTrue(param.getXML().contains("isFile=\"" + fFile + "\""));
				ParameterRow paramCopy = new ParameterRow();
				paramCopy.setXML(param.getXML());
				assertEquals("upload", field(paramCopy, 0).getText());
				assertEquals("/tmp/a.txt", field(paramCopy, 1).getText());
				// The copy must write back the very same XML, flag included.
				assertEquals(param.getXML(), paramCopy.getXML());
			}
		});
	}
}
