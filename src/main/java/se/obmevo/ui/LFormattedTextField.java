package se.obmevo.ui;

import javax.swing.JTextField;

/**
 * The text field of fields that show a formatted value, such as DateInputField; the owner
 * formats and parses the text, so what is typed is never reverted on focus loss.
 */
public class LFormattedTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	/**
	 * No formatter is attached, so the text stays as typed until the owner parses it.
	 */
	public LFormattedTextField() {
		super();
	}
}
