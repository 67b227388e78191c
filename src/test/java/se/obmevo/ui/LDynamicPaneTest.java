/*
 * Drives LDynamicPane with a real Robot to check adding and removing rows, change events, the XML
 * round trip, and reordering rows by dragging within one pane and between two panes. Each test
 * builds its panes on the event thread and shows them in mframe through SwingTestKit.show;
 * tearDown disposes that frame. rowXML and listXML build the exact text getXML is expected to
 * return, so every reorder is checked by comparing whole strings. button, find and dragHandle look
 * up a row's widgets on the event thread before the Robot acts on their screen positions.
 */
package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.ui.SwingTestKit.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LDynamicPaneTest {
	/** A caller's row: the REST header row with its labels */
	public static class HeaderRow extends RESTHeaderRestriction {
		private static final long serialVersionUID = 1L;
		/**
		 * The labels the row shows beside its two fields; the tests find the fields by type, not
		 * by these texts.
		 */
		@Override public String getTextKey() { return "Key"; }
		@Override public String getTextValue() { return "Value"; }
	}

	/**
	 * The frame of the running test. dispose skips null, so a test that fails before showing its
	 * frame still tears down.
	 */
	private JFrame mframe;

	@AfterEach
	void tearDown() throws Exception {
		dispose(mframe);
	}

	/**
	 * One header row in the layout getXML is expected to produce, newlines and tab included,
	 * because the tests compare whole strings. Key and value go into CDATA sections as they are.
	 */
	static String rowXML(String strKey, String strValue) {
		return "<dynamicRow><RESTHeader>\n\t<key><![CDATA[" + strKey + "]]></key>\n\t<value><![CDATA[" + strValue + "]]></value>\n</RESTHeader></dynamicRow>";
	}

	/**
	 * Each key gets the value "v" plus the key, so listXML("A", "B") wraps the rows A/vA and B/vB,
	 * and no keys gives an empty list element.
	 */
	static String listXML(String... rgstrKey) {
		StringBuilder str = new StringBuilder("<dynamicDataList>");
		for (String strKey : rgstrKey) str.append(rowXML(strKey, "v" + strKey));
		return str.append("</dynamicDataList>").toString();
	}

	/**
	 * Reads the component tree on the event thread. fAdd takes the last button of the row's button
	 * panel; otherwise it takes the first.
	 */
	private static JButton button(LDynamicPane pnl, int iRow, boolean fAdd) throws Exception {
		return edt(() -> {
			Container cnt = pnl.getRow(iRow).getButtonPanel();
			// A filled row holds remove then add; the empty row of an empty pane holds add only
			return (JButton) cnt.getComponent(fAdd ? cnt.getComponentCount() - 1 : 0);
		});
	}

	/**
	 * Depth-first search that returns the first component of the class, testing each child before
	 * descending into it. Returns null when there is none.
	 */
	private static <T extends Component> T find(Container cnt, Class<T> cls) {
		for (Component cmp : cnt.getComponents()) {
			if (cls.isInstance(cmp)) return cls.cast(cmp);
			if (cmp instanceof Container) {
				T t = find((Container) cmp, cls);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Drags with the mouse, in small steps so the drag gesture and the drop target see it */
	private static void drag(Robot robot, Point pntFrom, Point pntTo) throws Exception {
		robot.mouseMove(pntFrom.x, pntFrom.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// First moves 5 pixels straight down so the press turns into a drag before the pointer
		// heads for the target.
		for (int i = 1; i <= 5; i++) robot.mouseMove(pntFrom.x, pntFrom.y + i);
		for (int i = 1; i <= 20; i++) {
			// Step i of 20 interpolates from 5 pixels below the start to the target. From
			// (100,200) to (100,100), step 10 lands at y = 205 + (-105*10)/20 = 205 - 52 = 153,
			// and step 20 lands exactly on 100.
			robot.mouseMove(pntFrom.x + (pntTo.x - pntFrom.x) * i / 20, pntFrom.y + 5 + (pntTo.y - pntFrom.y - 5) * i / 20);
			Thread.sleep(20);
		}
		// Pauses over the target before the release so the drop target has seen the drag arrive.
		Thread.sleep(200);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Lets the drop's events run before the caller checks the pane.
		robot.waitForIdle();
	}

	/**
	 * The screen centre of the row's first JLabel, which the tests grab to start a drag. The tests
	 * wait for it to be showing after edit-order mode is turned on.
	 */
	private static Point dragHandle(LDynamicPane pnl, int iRow) throws Exception {
		return center(edt(() -> find(pnl.getRow(iRow), JLabel.class)));
	}

	@Test
	void rowsAddRemoveRoundTripReorderAndReportChanges() throws Exception {
		LDynamicPane pnl = edt(() -> new LDynamicPane(HeaderRow.class));
		AtomicInteger iChanges = new AtomicInteger();
		edtRun(() -> pnl.addChangeListener(evt -> iChanges.incrementAndGet()));
		mframe = show(pnl, 500, 500);
		Robot robot = robot();

		// Starts with one row that cannot be removed
		assertEquals(1, (int) edt(pnl::getRowCount));
		// The remove button comes first in the panel and is hidden while only one row is left, so
		// this pane cannot drop to zero rows.
		assertFalse(edt(() -> button(pnl, 0, false).isVisible()));

		click(robot, button(pnl, 0, true));
		waitFor("second row", () -> pnl.getRowCount() == 2);
		// Only checks that some change was reported, not how many.
		assertTrue(iChanges.get() > 0);
		click(robot, button(pnl, 1, false));
		waitFor("back to one row", () -> pnl.getRowCount() == 1);

		// Typing in a row reaches the listeners
		int iBefore = iChanges.get();
		// setText on the event thread, without Robot typing, is enough to reach the pane's change
		// listeners.
		edtRun(() -> find(pnl.getRow(0), JTextComponent.class).setText("X-Test"));
		assertTrue(iChanges.get() > iBefore);

		// setXML loads silently and getXML gives the rows back
		iBefore = iChanges.get();
		// setXML throws a checked exception, which a Runnable has to wrap.
		edtRun(() -> { try { pnl.setXML(listXML("A", "B", "C")); } catch (Exception e) { throw new RuntimeException(e); } });
		assertEquals(iBefore, iChanges.get(), "setXML must not fire changes");
		assertEquals(listXML("A", "B", "C"), edt(pnl::getXML));

		// In edit-order mode the last row is dragged to the top
		edtRun(() -> { pnl.setEditOrder(true); pnl.revalidate(); });
		waitFor("handles shown", () -> find(pnl.getRow(2), JLabel.class).isShowing());
		// Drop point 30 px right and 3 px down from row 0's top-left corner, so the dragged row
		// lands before row 0.
		Point pntTop = edt(() -> { Point p = pnl.getRow(0).getLocationOnScreen(); return new Point(p.x + 30, p.y + 3); });
		drag(robot, dragHandle(pnl, 2), pntTop);
		// Moving row 2 to the top turns A, B, C into C, A, B.
		waitFor("C moved to the top", () -> listXML("C", "A", "B").equals(pnl.getXML()));
	}

	@Test
	void emptyPaneKeepsNoRowAndDropTakesTheDraggedRow() throws Exception {
		// Passing true as the last argument gives a pane that may be empty; the first argument is
		// given as null.
		LDynamicPane pnlFrom = edt(() -> new LDynamicPane(null, HeaderRow.class, true));
		LDynamicPane pnlTo = edt(() -> new LDynamicPane(HeaderRow.class));
		JPanel pnl = edt(() -> {
			JPanel p = new JPanel(new GridLayout(1, 2));
			p.add(pnlFrom);
			p.add(pnlTo);
			return p;
		});
		mframe = show(pnl, 900, 400);
		Robot robot = robot();

		// An empty-allowed pane starts empty and goes back to empty
		assertEquals(0, (int) edt(pnlFrom::getRowCount));
		// With no rows, the pane's only button is the add button, so the first JButton found is
		// that button.
		click(robot, edt(() -> find(pnlFrom, JButton.class)));
		waitFor("one row", () -> pnlFrom.getRowCount() == 1);
		click(robot, button(pnlFrom, 0, false));
		waitFor("no rows", () -> pnlFrom.getRowCount() == 0);

		// A row dragged from one pane to another arrives with its own data
		edtRun(() -> {
			try {
				pnlFrom.setXML(listXML("P", "Q"));
				pnlTo.setXML(listXML("X", "Y", "Z"));
			} catch (Exception e) { throw new RuntimeException(e); }
			pnlFrom.setEditOrder(true);
			pnlTo.setEditOrder(true);
			pnl.revalidate();
		});
		waitFor("handles shown", () -> find(pnlFrom.getRow(0), JLabel.class).isShowing());
		// Target near the top of pnlTo's row 2 (Z), so the dropped row lands before Z.
		Point pntOverZ = edt(() -> { Point p = pnlTo.getRow(2).getLocationOnScreen(); return new Point(p.x + 30, p.y + 3); });
		drag(robot, dragHandle(pnlFrom, 0), pntOverZ);
		waitFor("P moved over", () -> listXML("X", "Y", "P", "Z").equals(pnlTo.getXML()));
		// A drop between panes moves the row, so it must also leave its source pane.
		waitFor("P gone from its pane", () -> listXML("Q").equals(pnlFrom.getXML()));
	}
}
