package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shared helpers for the Swing tests of se.obmevo.ui: EDT calls, a frame per test and a Robot.
 */
final class SwingTestKit {
	private SwingTestKit() {}

	static <T> T edt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) return call.call();
		AtomicReference<T> ref = new AtomicReference<>();
		AtomicReference<Exception> refEx = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				ref.set(call.call());
			} catch (Exception e) {
				refEx.set(e);
			}
		});
		if (refEx.get() != null) throw refEx.get();
		return ref.get();
	}

	static void edtRun(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/** Shows the component alone in a frame and waits until the frame has the focus. */
	static JFrame show(JComponent cmp, int iW, int iH) throws Exception {
		JFrame frame = edt(() -> {
			JFrame f = new JFrame("test");
			f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			f.getContentPane().add(cmp);
			f.setSize(iW, iH);
			f.setLocation(40, 40);
			f.setVisible(true);
			f.toFront();
			return f;
		});
		// Without a window manager the X keyboard focus follows the pointer
		Point pnt = center(frame.getContentPane());
		robot().mouseMove(pnt.x, pnt.y);
		waitFor("frame focused", () -> frame.isShowing() && frame.isFocused());
		return frame;
	}

	static void dispose(JFrame frame) throws Exception {
		if (frame != null) edtRun(frame::dispose);
	}

	static Robot robot() throws AWTException {
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.setAutoWaitForIdle(true);
		return robot;
	}

	/** Waits up to 10 s for the condition, read on the EDT. */
	static void waitFor(String strWhat, BooleanSupplier cond) throws Exception {
		long lEnd = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < lEnd) {
			if (edt(() -> cond.getAsBoolean())) return;
			Thread.sleep(30);
		}
		fail("Timed out waiting for: " + strWhat);
	}

	static Point center(Component cmp) throws Exception {
		return edt(() -> {
			Point pnt = cmp.getLocationOnScreen();
			return new Point(pnt.x + cmp.getWidth() / 2, pnt.y + cmp.getHeight() / 2);
		});
	}

	static void click(Robot robot, Component cmp, int iButtonMask) throws Exception {
		Point pnt = center(cmp);
		robot.mouseMove(pnt.x, pnt.y);
		robot.mousePress(iButtonMask);
		robot.mouseRelease(iButtonMask);
		robot.waitForIdle();
	}

	static void click(Robot robot, Component cmp) throws Exception {
		click(robot, cmp, InputEvent.BUTTON1_DOWN_MASK);
	}

	static void key(Robot robot, int... rgiKey) {
		// Press and release without waiting in between, so a busy event queue can't hold a key
		// down long enough for the X server to repeat it
		robot.setAutoWaitForIdle(false);
		for (int iKey : rgiKey) robot.keyPress(iKey);
		for (int i = rgiKey.length - 1; i >= 0; i--) robot.keyRelease(rgiKey[i]);
		robot.setAutoWaitForIdle(true);
		robot.waitForIdle();
	}

	/** Focuses the component and waits until it has the focus. */
	static void focus(Component cmp) throws Exception {
		edtRun(cmp::requestFocusInWindow);
		waitFor("focus on " + cmp.getClass().getSimpleName(), cmp::isFocusOwner);
	}
}
