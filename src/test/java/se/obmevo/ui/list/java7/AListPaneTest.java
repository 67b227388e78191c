/*
 * Exercises AListPane with a minimal item, renderer and list. It builds the list with add and
 * insert, selects rows by Robot clicks with and without Ctrl, and keeps the selection on the same
 * item while items before it are inserted or removed. It also replaces an item and starts editing
 * it with a double click. Item notifies its listeners whenever its selected or editing flag is
 * set. selected returns the names at getSelectedIndices and asserts that each of those items
 * reports itself selected, so the list's indices and the items' flags are checked together.
 */
package se.obmevo.ui.list.java7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import se.obmevo.ui.list.AListContentPane;
import se.obmevo.ui.list.AListRenderer;
import se.obmevo.ui.list.IListItem;
import se.obmevo.ui.list.IListItemListener;

class AListPaneTest {

	/** A caller's item: a name with selected and editing flags. */
	static class Item implements IListItem {
		final String mstrName;
		boolean mfSelected, mfEditing;
		final EventListenerList mlisteners = new EventListenerList();
		Item(String strName) { mstrName = strName; }
		public void addListItemListener(IListItemListener l) { mlisteners.add(IListItemListener.class, l); }
		public void removeListItemListener(IListItemListener l) { mlisteners.remove(IListItemListener.class, l); }
		public boolean isSelected() { return mfSelected; }
		public boolean isEditing() { return mfEditing; }
		/**
		 * Each set fires, even when the value does not change.
		 */
		public void setSelected(boolean f) { mfSelected = f; fire(); }
		public void setEditing(boolean f) { mfEditing = f; fire(); }
		/**
		 * Listeners receive the item itself, so they can tell which item changed.
		 */
		private void fire() { for (IListItemListener l : mlisteners.getListeners(IListItemListener.class)) l.listItemUIChange(this); }
		public String toString() { return mstrName; }
	}

	/** A caller's renderer showing the name, with a star while editing. */
	static class Renderer extends AListRenderer {
		private static final long serialVersionUID = 1L;
		final JLabel mlbl = new JLabel();
		Renderer() { add(mlbl); setPreferredSize(new Dimension(200, 24)); }
		/**
		 * Refreshes the label from the current data. A null item clears it, and an editing item
		 * gets a trailing star.
		 */
		protected void updateView() {
			mlbl.setText(getData() == null ? "" : getData() + (((Item) getData()).isEditing() ? "*" : ""));
		}
	}

	/** A caller's list: one row per renderer, stacked top down. */
	static class ListPane extends AListPane {
		private static final long serialVersionUID = 1L;
		ListPane() {
			super(true);
			// Each row gets a new Renderer from this factory.
			setPrototypeItem(Renderer::new);
		}
		protected AListContentPane createListPane() {
			AListContentPane pnl = new AListContentPane() {
				private static final long serialVersionUID = 1L;
				// justify only revalidates, leaving placement to the one-column GridLayout.
				protected void justify(int iIndex, int iLastIndex) { revalidate(); }
			};
			// Zero rows and one column stacks every renderer top down.
			pnl.setLayout(new GridLayout(0, 1));
			return pnl;
		}
	}

	private JFrame mframe;
	private ListPane mlist;

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> { if (mframe != null) mframe.dispose(); });
	}

	/**
	 * Unlike SwingTestKit.edt, a checked exception from call comes back wrapped in a
	 * RuntimeException, inside the InvocationTargetException that invokeAndWait throws.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		Object[] rg = new Object[1];
		SwingUtilities.invokeAndWait(() -> { try { rg[0] = call.call(); } catch (Exception e) { throw new RuntimeException(e); } });
		@SuppressWarnings("unchecked") T t = (T) rg[0];
		return t;
	}

	/**
	 * Clicks the centre of renderer iRow iCount times, holding iKey down throughout unless it is
	 * 0. An iCount of 2 gives two quick clicks for a double click.
	 */
	private void click(Robot robot, int iRow, int iCount, int iKey) throws Exception {
		// Flushes pending event-thread work so the renderer's position is current before it is
		// read.
		SwingUtilities.invokeAndWait(() -> {});
		Point pnt = onEdt(() -> {
			Component cmp = (Component) mlist.getListPane().getRenderer(iRow);
			Point p = cmp.getLocationOnScreen();
			p.translate(cmp.getWidth() / 2, cmp.getHeight() / 2);
			return p;
		});
		robot.mouseMove(pnt.x, pnt.y);
		if (iKey != 0) robot.keyPress(iKey);
		for (int i = 0; i < iCount; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		if (iKey != 0) robot.keyRelease(iKey);
		robot.waitForIdle();
		// Lets the events the clicks queued run before the caller checks the selection.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private List<String> selected() throws Exception {
		return onEdt(() -> {
			List<String> lst = new ArrayList<>();
			for (int i : mlist.getSelectedIndices()) {
				assertTrue(((Item) mlist.getItem(i)).isSelected());
				lst.add(mlist.getItem(i).toString());
			}
			return lst;
		});
	}

	@Test
	void editsItemsAndKeepsSelectionOnThem() throws Exception {
		Item a = new Item("a"), b = new Item("b"), c = new Item("c");
		SwingUtilities.invokeAndWait(() -> {
			mlist = new ListPane();
			mlist.addItem(a);
			mlist.addItem(c);
			// Inserting b at index 1, between a and c, gives the order a, b, c checked below.
			mlist.insertItemAt(b, 1);
			mframe = new JFrame("list");
			mframe.getContentPane().add(mlist);
			mframe.setSize(300, 300);
			mframe.setLocation(50, 50);
			mframe.setVisible(true);
		});
		assertEquals("b", onEdt(() -> mlist.getListPane().getRenderer(1).getData().toString()));
		// One renderer per item in the content pane.
		assertEquals(3, (int) onEdt(() -> mlist.getListPane().getComponentCount()));

		Robot robot = new Robot();
		robot.setAutoDelay(30);
		click(robot, 0, 1, 0);
		assertEquals(List.of("a"), selected());
		click(robot, 2, 1, KeyEvent.VK_CONTROL);
		assertEquals(List.of("a", "c"), selected());
		// A Ctrl-click on a selected row drops it from the selection and clears the item's flag.
		click(robot, 0, 1, KeyEvent.VK_CONTROL);
		assertEquals(List.of("c"), selected());
		assertEquals(false, a.isSelected());

		// Inserting or removing items before the selection keeps it on the same item.
		Item d = new Item("d");
		// d goes first, so c's index moves from 2 to 3, yet c stays selected and d is not.
		SwingUtilities.invokeAndWait(() -> mlist.insertItemAt(d, 0));
		assertEquals(List.of("c"), selected());
		assertEquals(false, d.isSelected());
		// Removes d, then a, which leaves c at index 1.
		SwingUtilities.invokeAndWait(() -> { mlist.removeItemAt(0); mlist.removeItemAt(0); });
		assertEquals(List.of("c"), selected());

		// Setting an item puts it in the renderer; a double click starts editing it.
		Item e = new Item("e");
		// Replacing the selected item at index 1 moves the selection onto the new item e.
		SwingUtilities.invokeAndWait(() -> mlist.setItemAt(e, 1));
		assertEquals("e", onEdt(() -> ((Renderer) mlist.getListPane().getRenderer(1)).mlbl.getText()));
		assertEquals(List.of("e"), selected());
		// A double click on row 1 sets editing only on e; the item at index 0 stays unedited.
		click(robot, 1, 2, 0);
		assertEquals(true, e.isEditing());
		assertEquals(false, ((Item) mlist.getItem(0)).isEditing());
		assertEquals(List.of("e"), selected());
		// The renderer refreshed through the item's change event, so it now shows the star.
		assertEquals("e*", onEdt(() -> ((Renderer) mlist.getListPane().getRenderer(1)).mlbl.getText()));
	}
}
