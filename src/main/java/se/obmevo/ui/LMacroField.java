package se.obmevo.ui;

import javax.swing.JMenuItem;

/**
 * A text component with a right-click menu of macros; picking one inserts it at the caret.
 */
public interface LMacroField {
	/**
	 * Adds an item of the caller's own to the field's right-click menu.
	 */
	void addPopupItem(JMenuItem item);

	void addPopupSeparator();

	/**
	 * Fills the right-click menu with the macros, each shown with the first line of its
	 * explanation.
	 * @param rgstrMacro the macros
	 * @param rgrgstrMacroExplanation the explanation lines of each macro, in the same order
	 */
	void setMacroList(String[] rgstrMacro, String[][] rgrgstrMacroExplanation);
}
