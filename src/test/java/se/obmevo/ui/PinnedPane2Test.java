/*
 * Tests PinnedPane2's sliding between its full content pane and its mini pane in a real frame with
 * a robot-moved pointer. The pane sits at the top of the frame and an outside label below it gives
 * the pointer a place away from the pane. waitShown polls until no animation runs and the expected
 * pane is the child filling the whole pane, and mouse state is read from the "mouseOver" client
 * property.
 */
package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.ui.SwingTestKit.center;
import static se.obmevo.ui.SwingTestKit.edt;
import static se.obmevo.ui.SwingTestKit.edtRun;
import static se.obmevo.ui.SwingTestKit.waitFor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PinnedPane2Test {

	private JFrame mframe;
	private PinnedPane2 mpane;
	private JLabel mlblOutside;

	@AfterEach
	void close() throws Exception {
		SwingTestKit.dispose(mframe);
	}

	/** Waits until the component is the pane's child and fills it after its slide. */
	private void waitShown(Component cmp) throws Exception {
		// The label names which view was awaited, for the timeout message.
		waitFor(cmp == mpane.getPaneMini() ? "mini view" : "full view", () -> !mpane.isAnimating()
			&& cmp.getParent() == mpane && cmp.getBounds().equals(new Rectangle(mpane.getSize())));
	}

	private void moveTo(Robot robot, Component cmp) throws Exception {
		Point pnt = center(cmp);
		robot.mouseMove(pnt.x, pnt.y);
		// Waiting for idle lets the enter or exit events be handled before the next check.
		robot.waitForIdle();
	}

	@Test
	void slidesToMiniViewExpandsOnHoverAndStaysPinned() throws Exception {
		edtRun(() -> {
			mpane = new PinnedPane2();
			mpane.getPaneContent().setLayout(new BorderLayout());
			mpane.getPaneContent().add(new JLabel("content"), BorderLayout.CENTER);
			// The pin label sits in the content pane, so it can only be clicked in full view.
			mpane.getPaneContent().add(mpane.getLabelPin(), BorderLayout.EAST);
			mpane.setPreferredSize(new Dimension(200, 120));
			mlblOutside = new JLabel("outside");
			mlblOutside.setPreferredSize(new Dimension(200, 80));
			mframe = new JFrame("pinned");
			mframe.getContentPane().add(mpane, BorderLayout.NORTH);
			mframe.getContentPane().add(mlblOutside, BorderLayout.SOUTH);
			mframe.pack();
			mframe.setLocation(50, 50);
			mframe.setVisible(true);
		});
		Robot robot = SwingTestKit.robot();
		// The pointer is parked outside first so hovering does not expand the pane while the views
		// are switched by calls.
		moveTo(robot, mlblOutside);
		edtRun(() -> mpane.setMiniView(false));
		waitShown(mpane.getPaneContent());

		edtRun(() -> mpane.setMiniView(true));
		waitShown(mpane.getPaneMini());
		// In mini view the content pane is taken out of the pane entirely.
		assertEquals(null, mpane.getPaneContent().getParent());
		edtRun(() -> mpane.setMiniView(false));
		waitShown(mpane.getPaneContent());
		edtRun(() -> mpane.setMiniView(true));
		waitShown(mpane.getPaneMini());

		// Hovering the mini view expands it; leaving collapses it again.
		moveTo(robot, mpane);
		waitShown(mpane.getPaneContent());
		moveTo(robot, mlblOutside);
		waitShown(mpane.getPaneMini());

		// Pressing the pin label pins the pane, so leaving keeps it expanded.
		moveTo(robot, mpane);
		waitShown(mpane.getPaneContent());
		SwingTestKit.click(robot, mpane.getLabelPin());
		assertTrue(edt(() -> mpane.isPinned() && mpane.getLabelPin().isPinned()));
		moveTo(robot, mlblOutside);
		// Waiting for the property to flip makes sure the exit was handled before the full view is
		// checked again.
		waitFor("mouse left", () -> Boolean.FALSE.equals(mpane.getClientProperty("mouseOver")));
		waitShown(mpane.getPaneContent());

		// Hiding the window while the pointer is over the pane ends the mouse-over polling.
		moveTo(robot, mpane);
		waitFor("mouse over", () -> Boolean.TRUE.equals(mpane.getClientProperty("mouseOver")));
		// The frame is hidden while the pointer is still over the pane, and the property must
		// still turn false.
		edtRun(() -> mframe.setVisible(false));
		waitFor("hidden pane counts as left", () -> Boolean.FALSE.equals(mpane.getClientProperty("mouseOver")));
	}
}
