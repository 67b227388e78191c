/*
 * Checks that LSuggestTextField shows matching suggestions while typing, takes one with the arrow
 * keys and Enter, and hides them when focus moves elsewhere. shown reads the suggestion list from
 * whatever window is on screen, so the test never needs the popup itself; an empty result means no
 * popup shows. The expected lists show that matching ignores case, since "ap" brings up both
 * "apple" and "Apricot".
 */
package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static se.obmevo.ui.SwingTestKit.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LSuggestTextFieldTest {
	private JFrame mframe;

	@AfterEach
	void tearDown() throws Exception {
		dispose(mframe);
	}

	/**
	 * The first showing JList, found depth first. Lists that are not showing are skipped, so a
	 * hidden popup counts as none.
	 */
	private static JList<?> findList(Container cnt) {
		for (Component cmp : cnt.getComponents()) {
			if (cmp instanceof JList && cmp.isShowing()) return (JList<?>) cmp;
			if (cmp instanceof Container) {
				JList<?> list = findList((Container) cmp);
				if (list != null) return list;
			}
		}
		return null;
	}

	/** The suggestions on screen, empty when no popup shows */
	private static List<Object> shown() {
		List<Object> lst = new ArrayList<>();
		// Every window is searched, since the popup need not be inside the test frame.
		for (Window wnd : Window.getWindows()) {
			JList<?> list = wnd.isShowing() ? findList(wnd) : null;
			if (list != null) {
				for (int i = 0; i < list.getModel().getSize(); i++) lst.add(list.getModel().getElementAt(i));
			}
		}
		return lst;
	}

	@Test
	void typingSuggestsDownEnterInsertsAndFocusLossHides() throws Exception {
		LSuggestTextField tf = edt(() -> new LSuggestTextField(20));
		JTextField tfOther = edt(() -> new JTextField(20));
		JPanel pnl = edt(() -> {
			tf.setSuggestions(Arrays.asList("apple", "Apricot", "banana"));
			JPanel p = new JPanel(new GridLayout(4, 1));
			p.add(tf);
			p.add(tfOther);
			return p;
		});
		mframe = show(pnl, 300, 200);
		Robot robot = robot();
		// Robot keys go to the focus owner, so the field must hold focus before typing.
		focus(tf);

		key(robot, KeyEvent.VK_A);
		key(robot, KeyEvent.VK_P);
		waitFor("suggestions for ap", () -> Arrays.asList("apple", "Apricot").equals(shown()));
		// The two Downs lead to Apricot, the second suggestion, which Enter then inserts.
		key(robot, KeyEvent.VK_DOWN);
		key(robot, KeyEvent.VK_DOWN);
		key(robot, KeyEvent.VK_ENTER);
		waitFor("Apricot inserted", () -> "Apricot".equals(tf.getText()));
		waitFor("popup closed", () -> shown().isEmpty());

		edtRun(() -> tf.setText(""));
		key(robot, KeyEvent.VK_B);
		waitFor("suggestions for b", () -> Arrays.asList("banana").equals(shown()));
		// Clicking the other field moves focus. The typed "b" must stay as it is, since hiding the
		// popup inserts no suggestion.
		click(robot, tfOther);
		waitFor("focus moved", tfOther::isFocusOwner);
		waitFor("popup hidden on focus loss", () -> shown().isEmpty());
		assertEquals("b", edt(tf::getText));
	}
}
