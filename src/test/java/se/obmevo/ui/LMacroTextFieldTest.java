/*
 * Checks the macro popup of LMacroTextField and LMacroTextArea, and the field's path mode, which
 * turns backslashes into forward slashes. pickMacro right-clicks a component and finds the showing
 * popup through MenuSelectionManager. It then clicks the item whose action command is the macro
 * and returns the text once the menu has closed. Both components get the same macro list, with one
 * explanation array per macro.
 */
package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static se.obmevo.ui.SwingTestKit.*;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Robot;
import java.awt.event.InputEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LMacroTextFieldTest {
	private JFrame mframe;

	@AfterEach
	void tearDown() throws Exception {
		dispose(mframe);
	}

	/**
	 * The popup on the current menu selection path that is on screen, or null when no menu is
	 * open. pickMacro relies on the null case to know the menu has closed.
	 */
	private static JPopupMenu openPopup() {
		for (MenuElement el : MenuSelectionManager.defaultManager().getSelectedPath()) {
			if (el instanceof JPopupMenu && ((JPopupMenu) el).isShowing()) return (JPopupMenu) el;
		}
		return null;
	}

	/** Right-clicks the field, picks the macro from its menu and returns the text after */
	private static String pickMacro(Robot robot, JTextComponent tf, String strMacro) throws Exception {
		click(robot, tf, InputEvent.BUTTON3_DOWN_MASK);
		waitFor("macro menu", () -> openPopup() != null);
		JMenuItem item = edt(() -> {
			for (Component cmp : openPopup().getComponents()) {
				// Items are matched on their action command, which must be the macro text itself.
				if (cmp instanceof JMenuItem && strMacro.equals(((JMenuItem) cmp).getActionCommand())) return (JMenuItem) cmp;
			}
			return null;
		});
		assertNotNull(item, "menu item for " + strMacro);
		click(robot, item);
		waitFor("menu closed", () -> openPopup() == null);
		return edt(tf::getText);
	}

	@Test
	void macroMenuInsertsAtCaretAndPathModeTurnsBackslashes() throws Exception {
		String[] rgstrMacro = { "%DATE%", "%USER%" };
		// One array of explanation lines for each entry of rgstrMacro, in the same order.
		String[][] rgrgstrExpl = { { "Today's date" }, { "The user's name" } };
		LMacroTextField tf = edt(() -> new LMacroTextField(20));
		LMacroTextArea ta = edt(() -> new LMacroTextArea(3, 20));
		JPanel pnl = edt(() -> {
			tf.setMacroList(rgstrMacro, rgrgstrExpl);
			ta.setMacroList(rgstrMacro, rgrgstrExpl);
			JPanel p = new JPanel(new GridLayout(2, 1));
			p.add(tf);
			p.add(ta);
			return p;
		});
		mframe = show(pnl, 300, 160);
		Robot robot = robot();

		edtRun(() -> { tf.setText("abcd"); tf.setCaretPosition(2); });
		// Caret 2 in "abcd" puts the macro between b and c.
		assertEquals("ab%USER%cd", pickMacro(robot, tf, "%USER%"));

		edtRun(() -> { ta.setText("line1\nline2"); ta.setCaretPosition(6); });
		// Caret 6 is just after the newline, so the macro starts the second line.
		assertEquals("line1\n%DATE%line2", pickMacro(robot, ta, "%DATE%"));

		edtRun(() -> { tf.setPathAware(true); tf.setText("C:\\temp\\in"); });
		// The rewrite is queued, so the test polls for it instead of reading the text right away.
		waitFor("slashes", () -> "C:/temp/in".equals(tf.getText()));

		// Keys typed before the queued rewrite runs are kept, in order.
		edtRun(() -> { tf.setText("D:"); tf.setCaretPosition(2); tf.replaceSelection("\\"); tf.replaceSelection("t"); });
		// A separate event-thread call, so this input arrives only after the first call has
		// returned.
		edtRun(() -> tf.replaceSelection("emp"));
		waitFor("typed path", () -> "D:/temp".equals(tf.getText()));
	}
}
