package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LTabbedBarPaneTest {

	private LTabbedBarPane mpane;
	private final List<Integer> mlstHeard = new CopyOnWriteArrayList<>();
	private final JLabel[] mrglblContent = { new JLabel("a"), new JLabel("b"), new JLabel("c") };

	/** The component the content pane shows once the event thread has swapped it in. */
	private Component shownContent() throws Exception {
		Component[] rgcmp = new Component[1];
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> rgcmp[0] = mpane.getTabContentPane().getComponentCount() == 0 ? null
			: mpane.getTabContentPane().getComponent(0));
		return rgcmp[0];
	}

	private void press(ITab tab) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((Component) tab).dispatchEvent(new MouseEvent((Component) tab,
			MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	void selectsShowsAndRemovesTabs() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			mpane = new LTabbedBarPane();
			mpane.addTabBarListener((pane, iIndex) -> mlstHeard.add(iIndex));
			mpane.insertTab("A", null, mrglblContent[0], "tip A", 0);
			mpane.insertTab("C", null, mrglblContent[2], null, 1);
			mpane.insertTab("B", null, mrglblContent[1], null, 1);
		});
		assertEquals(3, mpane.getTabCount());
		assertSame(mrglblContent[1], mpane.getTabAt(1).getTabContent());
		assertEquals(-1, mpane.getSelectedTab());

		SwingUtilities.invokeAndWait(() -> mpane.setSelectedTabIndex(1));
		assertSame(mrglblContent[1], shownContent());
		assertEquals(List.of(1), mlstHeard);

		// A press on a tab selects it; the tab itself knows it is selected.
		press(mpane.getTabAt(2));
		assertEquals(2, mpane.getSelectedTab());
		assertSame(mrglblContent[2], shownContent());
		assertEquals(true, mpane.getTabAt(2).isTabSelected());
		assertEquals(false, mpane.getTabAt(1).isTabSelected());

		SwingUtilities.invokeAndWait(() -> mpane.setSelectedTab(mpane.getTabAt(0)));
		assertEquals(0, mpane.getSelectedTab());
		assertSame(mrglblContent[0], shownContent());

		// A tab inserted before the selection keeps the same tab selected.
		JLabel lblNew = new JLabel("new");
		SwingUtilities.invokeAndWait(() -> mpane.insertTab("N", null, lblNew, null, 0));
		assertEquals(1, mpane.getSelectedTab());
		assertSame(mrglblContent[0], mpane.getTabAt(1).getTabContent());
		assertEquals(0, mpane.getTabAt(0).getTabIndex());
		assertEquals(3, mpane.getTabAt(3).getTabIndex());

		// Disabling the selected tab drops the selection; a disabled tab ignores presses; enabling
		// it again restores it.
		SwingUtilities.invokeAndWait(() -> mpane.setTabEnabled(1, false));
		assertEquals(-1, mpane.getSelectedTab());
		assertEquals(null, shownContent());
		press(mpane.getTabAt(1));
		assertEquals(-1, mpane.getSelectedTab());
		SwingUtilities.invokeAndWait(() -> mpane.setTabEnabled(1, true));
		assertEquals(1, mpane.getSelectedTab());
		assertEquals(-1, (int) mlstHeard.get(mlstHeard.size() - 2));

		// Removing the selected tab selects the one before it; removing one before the selection
		// keeps the same tab; removing the last tab leaves none.
		SwingUtilities.invokeAndWait(() -> mpane.setSelectedTabIndex(3));
		SwingUtilities.invokeAndWait(() -> mpane.removeTabAt(3));
		assertEquals(2, mpane.getSelectedTab());
		assertSame(mrglblContent[1], shownContent());
		SwingUtilities.invokeAndWait(() -> mpane.removeTabAt(0));
		assertEquals(1, mpane.getSelectedTab());
		assertSame(mrglblContent[1], mpane.getTabAt(1).getTabContent());
		assertEquals(1, mpane.getTabAt(1).getTabIndex());
		SwingUtilities.invokeAndWait(() -> { mpane.removeTabAt(1); mpane.removeTabAt(0); });
		assertEquals(-1, mpane.getSelectedTab());
		assertEquals(0, mpane.getTabCount());
		assertEquals(null, shownContent());
		assertEquals(-1, (int) mlstHeard.get(mlstHeard.size() - 1));
	}
}
