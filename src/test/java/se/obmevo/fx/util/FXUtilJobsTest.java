/*
 * Checks the JavaFX utility classes against live windows: AlertUtil dialogs and notifications,
 * DialogUtil centring, the FXIconUtil image cache, the FXOSUtil rules for mouse modifiers, and the
 * ALT-key properties of two KeyboardUtil classes fed by AWT key events from a Robot. A call that
 * blocks until a dialog closes is started with Platform.runLater and hands its result back through
 * a CompletableFuture while the test thread finds the window through Window.getWindows and presses
 * a button. Each test closes the windows it opened in a finally block, and the primary stage is
 * reset to null there too.
 */
package se.obmevo.fx.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.awt.event.KeyEvent;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import se.obmevo.fx.FXTestSupport;
import se.obmevo.fx.StageUtil;

class FXUtilJobsTest
{
	static boolean hasText(Parent root, String strText)
	{
		// Searches every node with the "label" style class and casts it to Label, so such nodes
		// are expected to be Labels.
		return root.lookupAll(".label").stream().anyMatch(n -> strText.equals(((Label) n).getText()));
	}

	@Test
	void alertReturnsThePressedButtonAndNotificationShows() throws Exception
	{
		CompletableFuture<Optional<ButtonType>> result = new CompletableFuture<>();
		// The FX toolkit must be running before Platform.runLater accepts work.
		FXTestSupport.startFX();
		// The alert call blocks until the dialog closes, so it runs later on the FX thread and
		// completes the future, leaving the test thread free to find the dialog and press NO.
		Platform.runLater(() -> result.complete(AlertUtil.alert(Alert.AlertType.CONFIRMATION, "Delete", "Delete the file?", ButtonType.YES, ButtonType.NO)));
		waitUntil("alert open", () -> Window.getWindows().stream().anyMatch(w -> w instanceof Stage && "Delete".equals(((Stage) w).getTitle())));
		run(() ->
		{
			// The dialog is found by the title given as the alert's first text argument.
			Stage stage = (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && "Delete".equals(((Stage) w).getTitle())).findFirst().get();
			DialogPane pane = (DialogPane) stage.getScene().getRoot();
			assertTrue(hasText(pane, "Delete the file?"));
			((Button) pane.lookupButton(ButtonType.NO)).fire();
		});
		// The future completes only once NO was fired and the alert returned; the wait is bounded
		// at 20 seconds.
		assertEquals(Optional.of(ButtonType.NO), result.get(20, TimeUnit.SECONDS));

		// The ControlsFX notification pops up over the primary stage.
		Stage stagePrimary = fx(() -> FXTestSupport.show(new VBox(new Label("main")), 400, 300));
		try
		{
			// The notification is placed over the primary stage, so the stage is registered first
			// and cleared again in finally.
			run(() -> StageUtil.setPrimaryStage(stagePrimary));
			run(() -> AlertUtil.notification("Sync", "3 files uploaded").show());
			// Polls until a popup owned by the primary stage shows the notification text.
			waitUntil("notification shown", () -> Window.getWindows().stream().anyMatch(w -> w instanceof PopupWindow
					&& ((PopupWindow) w).getOwnerWindow() == stagePrimary && hasText(w.getScene().getRoot(), "3 files uploaded")));
		} finally
		{
			run(() -> StageUtil.setPrimaryStage(null));
			run(stagePrimary::close);
		}
	}

	@Test
	void centerIconCacheAndSelectionModifiers()
	{
		Label lbl = fx(() -> new Label("anchor node"));
		Stage stage = fx(() -> FXTestSupport.show(new VBox(lbl), 300, 200));
		Stage stageDlg = fx(() -> FXTestSupport.show(new VBox(new Label("dialog")), 80, 40));
		try
		{
			// The expected position centres the dialog on the label's screen bounds; the label's
			// width is truncated to int before integer halving, e.g. minX 100, width 71.6 and a
			// dialog 80 wide give 100 + 35 - 40 = 95, checked within 1 pixel.
			run(() -> DialogUtil.centerRelativeTo(stageDlg, lbl));
			Bounds b = fx(() -> lbl.localToScreen(lbl.getBoundsInLocal()));
			assertEquals(b.getMinX() + (int) b.getWidth() / 2 - stageDlg.getWidth() / 2, fx(stageDlg::getX), 1);
			assertEquals(b.getMinY() + (int) b.getHeight() / 2 - stageDlg.getHeight() / 2, fx(stageDlg::getY), 1);
		} finally
		{
			run(stage::close);
			run(stageDlg::close);
		}

		// Unsized, then sized, then unsized again: each is loaded and cached under its own id.
		FXIconUtil.addIconLazily("info", "com/sun/javafx/scene/control/skin/modena/dialog-information.png");
		Image img = fx(() -> FXIconUtil.getImage("info"));
		assertNotNull(img);
		assertTrue(img.getWidth() > 16);
		Image imgSized = fx(() -> FXIconUtil.getImage("info", 16, 16));
		assertNotNull(imgSized);
		assertEquals(16, imgSized.getWidth());
		// The same sized request returns the cached instance, and the unsized request still
		// returns the first image, so each size has its own cache entry.
		assertSame(imgSized, fx(() -> FXIconUtil.getImage("info", 16, 16)));
		assertSame(img, fx(() -> FXIconUtil.getImage("info")));

		// Linux: Control keeps/toggles the selection, Shift selects a range, Meta does nothing.
		MouseEvent evtCtrl = mouse(false, true, false);
		MouseEvent evtShift = mouse(true, false, false);
		MouseEvent evtMeta = mouse(false, false, true);
		assertTrue(FXOSUtil.isSelectionKeepingOld(evtCtrl));
		assertTrue(FXOSUtil.isToggleSelection(evtCtrl));
		assertFalse(FXOSUtil.isSelectionKeepingOld(evtMeta));
		assertFalse(FXOSUtil.isToggleSelection(evtShift));
		assertTrue(FXOSUtil.isSelectionRange(evtShift));
		assertFalse(FXOSUtil.isSelectionRange(evtCtrl));
		// A null event gives false rather than an exception.
		assertFalse(FXOSUtil.isSelectionKeepingOld(null));
	}

	static MouseEvent mouse(boolean fShift, boolean fCtrl, boolean fMeta)
	{
		// Positional arguments after the click count are shift, control, alt, meta, primary,
		// middle and secondary button down, synthesized, popup trigger, still since press, and a
		// null pick result.
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				fShift, fCtrl, false, fMeta, true, false, false, true, false, false, null);
	}

	@Test
	void altPropertyFollowsTheAltKeyOfAwtKeyEvents() throws Exception
	{
		// A one-element array lets the Swing lambda hand the frame back to the test thread.
		JFrame[] frame = new JFrame[1];
		JTextField fld = new JTextField(10);
		// The properties change on the JavaFX thread, where their listeners run.
		FXTestSupport.startFX();
		boolean[] rgfOffFx = new boolean[1];
		// Set if any change of either property arrives off the FX thread; the or-assignment keeps
		// it set once true.
		ChangeListener<Boolean> listener = (obs, o, n) -> rgfOffFx[0] |= !Platform.isFxApplicationThread();
		run(() ->
		{
			KeyboardUtil.keyALTPressedProperty().addListener(listener);
			// Two classes are named KeyboardUtil, this package's and the one in se.obmevo.fx; the
			// listener goes on both properties.
			se.obmevo.fx.KeyboardUtil.keyALTPressedProperty().addListener(listener);
		});
		SwingUtilities.invokeAndWait(() ->
		{
			// Requested before any key event so the post processors are installed.
			KeyboardUtil.keyALTPressedProperty();
			se.obmevo.fx.KeyboardUtil.keyALTPressedProperty();
			frame[0] = new JFrame("keys");
			frame[0].add(fld);
			frame[0].setBounds(100, 100, 200, 80);
			frame[0].setVisible(true);
		});
		try
		{
			// The robot click activates the frame; requestFocusInWindow and the wait then make
			// sure the field owns the focus before ALT is pressed.
			java.awt.Robot robot = new java.awt.Robot();
			robot.setAutoWaitForIdle(true);
			java.awt.Point p = fld.getLocationOnScreen();
			robot.mouseMove(p.x + 10, p.y + 5);
			robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
			SwingUtilities.invokeAndWait(fld::requestFocusInWindow);
			waitFor(fld::isFocusOwner);
			robot.keyPress(KeyEvent.VK_ALT);
			// Both properties must turn true on press and false on release.
			waitFor(() -> KeyboardUtil.keyALTPressedProperty().get() && se.obmevo.fx.KeyboardUtil.keyALTPressedProperty().get());
			robot.keyRelease(KeyEvent.VK_ALT);
			waitFor(() -> !KeyboardUtil.keyALTPressedProperty().get() && !se.obmevo.fx.KeyboardUtil.keyALTPressedProperty().get());
			assertFalse(rgfOffFx[0]);
		} finally
		{
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	/**
	 * Polls every 20 ms on the test thread for up to 20 seconds and fails with "timed out" once
	 * the time is up.
	 */
	static void waitFor(java.util.function.BooleanSupplier cond) throws Exception
	{
		long lEnd = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < lEnd, "timed out");
			Thread.sleep(20);
		}
	}
}
