/*
 * Checks LFrame's stored window bounds, its icon taken from UIManager, the wait cursor and closing
 * on ESC, using a TestFrame that opts into saving bounds. Bounds live in the package's user
 * Preferences node under "LWindow." + frame name + "." + x, y, width or height. A name made from
 * System.nanoTime keeps runs from reading each other's values. The finally block removes those
 * keys and the icon entry and disposes the frame, so a failed assertion leaves no state behind.
 */
package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static se.obmevo.ui.SwingTestKit.*;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class LFrameTest {
	static class TestFrame extends LFrame {
		private static final long serialVersionUID = 1L;
		/**
		 * Returning true makes the frame restore and store its bounds through Preferences, as the
		 * test checks.
		 */
		@Override protected boolean getSaveBounds() { return true; }
		@Override public JMenuBar createMenu() {
			JMenuBar bar = new JMenuBar();
			bar.add(new JMenu("File"));
			return bar;
		}
	}

	@Test
	void boundsPersistEscapeClosesWaitCursorAndIcon() throws Exception {
		String strName = "sw9Frame" + System.nanoTime();
		String strKey = "LWindow." + strName + ".";
		Preferences pref = Preferences.userNodeForPackage(TestFrame.class);
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		TestFrame frame = null;
		try {
			pref.putInt(strKey + "x", 120);
			pref.putInt(strKey + "y", 110);
			pref.putInt(strKey + "width", 420);
			pref.putInt(strKey + "height", 330);
			UIManager.put("App.frameIcon", new ImageIcon(img));

			// frm is the effectively final copy the lambdas use; frame stays visible to the
			// finally block.
			TestFrame frm = frame = edt(() -> {
				TestFrame f = new TestFrame();
				f.setName(strName);
				f.getContentPane().add(new JLabel("content"));
				// Turns on closing by ESC, which the end of the test uses.
				f.setEscapeListener(true);
				f.setVisible(true);
				return f;
			});
			// The values are stored before the frame is built, so it must come up at exactly
			// 120,110 and 420x330.
			waitFor("restored bounds", () -> new Rectangle(120, 110, 420, 330).equals(frm.getBounds()));
			assertSame(img, edt(frm::getIconImage));

			edtRun(() -> frm.setBounds(150, 140, 400, 300));
			// Saving follows the move asynchronously, so the test polls until x and width hold the
			// new values.
			waitFor("saved bounds", () -> pref.getInt(strKey + "x", 0) == 150 && pref.getInt(strKey + "width", 0) == 400);

			edtRun(() -> frm.setWaiting(true));
			// While waiting, the label inside the content pane reports the wait cursor. After
			// setWaiting(false), the content pane itself is checked for the default cursor.
			assertEquals(Cursor.WAIT_CURSOR, (int) edt(() -> frm.getContentPane().getComponent(0).getCursor().getType()));
			edtRun(() -> frm.setWaiting(false));
			assertEquals(Cursor.DEFAULT_CURSOR, (int) edt(() -> frm.getContentPane().getCursor().getType()));

			waitFor("frame focused", frm::isFocused);
			// The frame must be focused first, or the Robot's ESC would not reach it.
			key(robot(), KeyEvent.VK_ESCAPE);
			waitFor("closed by ESC", () -> !frm.isDisplayable());
		} finally {
			UIManager.put("App.frameIcon", null);
			for (String str : new String[] { "x", "y", "width", "height" }) pref.remove(strKey + str);
			dispose(frame);
		}
	}
}
