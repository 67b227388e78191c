/*
 * Exercises the hover and clear behaviour of the custom text fields, and the browse field's drop,
 * clear and chooser handling. Each runs in a stage that is closed in a finally block. Clicks reach
 * the icon nodes as synthetic events through fireMouse, and a drop is simulated with a dragboard
 * built on a local clipboard. The chooser part calls browse() on the FX thread and finds the
 * native dialog by its title in xwininfo output. It then clicks Cancel's position with an AWT
 * Robot and uses a latch to show that browse() blocks until the dialog closes; this part is
 * skipped when xwininfo is missing.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.hover;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;

class TextFieldsTest
{
	/** The icon panes have no size without a style sheet, so the mouse event is fired at them. */
	static void fireMouse(Node node, javafx.event.EventType<MouseEvent> type)
	{
		// Builds a primary-button event at local and screen position (1,1) with click count 1,
		// primary-down and synthesized set and no pick result; fired straight at the node, it
		// needs no layout or hit testing.
		run(() -> Event.fireEvent(node, new MouseEvent(type, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, false, null)));
	}

	@Test
	void hoverButtonsFadeAndClearNodesEmptyTheFields()
	{
		CustomHoverTextField fldHover = fx(CustomHoverTextField::new);
		// The created button starts hidden; the checks below show that it fades in while the field
		// is hovered and fades out when the pointer leaves.
		Label btnHover = fx(() -> fldHover.createButton("clear", e -> fldHover.clear(), true));
		ClearTextField fldClear = fx(ClearTextField::new);
		SearchTextField fldSearch = fx(SearchTextField::new);
		Label lblAway = fx(() -> new Label("away from the fields"));
		Stage stage = fx(() ->
		{
			fldHover.getPaneButton().getChildren().add(btnHover);
			return FXTestSupport.show(new VBox(20, fldHover, fldClear, fldSearch, lblAway), 300, 220);
		});
		try
		{
			run(() ->
			{
				fldHover.setPromptText("Name");
				fldHover.setText("Bob");
			});
			// The tooltip joins the prompt and the text as 'prompt: text', here 'Name: Bob'.
			assertEquals("Name: Bob", fx(() -> fldHover.getTooltip().getText()));
			assertFalse(fx(btnHover::isVisible));
			hover(fldHover);
			waitUntil("hover button faded in", () -> btnHover.isVisible() && btnHover.getOpacity() == 1.0);
			hover(lblAway);
			waitUntil("hover button faded out", () -> !btnHover.isVisible() && btnHover.getOpacity() == 0.0);

			run(() -> fldClear.setText("some text"));
			// The clear icon is found by its style class; it fades in once the field holds text
			// and fades out after a click empties it.
			Node nodeClear = fx(() -> fldClear.lookup(".clear"));
			waitUntil("clear icon faded in", () -> nodeClear.getOpacity() == 1.0);
			fireMouse(nodeClear, MouseEvent.MOUSE_CLICKED);
			assertEquals("", fx(fldClear::getText));
			waitUntil("clear icon faded out", () -> nodeClear.getOpacity() == 0.0);

			run(() -> fldSearch.setText("query"));
			Node nodeSearchClear = fx(() -> fldSearch.lookup(".clear"));
			assertTrue(fx(nodeSearchClear::isVisible));
			// The search field is emptied on a mouse press, and its clear icon is then not
			// visible.
			fireMouse(nodeSearchClear, MouseEvent.MOUSE_PRESSED);
			assertEquals("", fx(fldSearch::getText));
			assertFalse(fx(nodeSearchClear::isVisible));
		} finally
		{
			run(stage::close);
		}
	}

	@Test
	void browseFieldTakesADroppedPathClearsAndOpensItsChoosers(@TempDir Path dir) throws Exception
	{
		File file = Files.createFile(dir.resolve("dropped.txt")).toFile();
		BrowseTextField fld = fx(() -> new BrowseTextField("Choose the input"));
		Stage stage = fx(() -> FXTestSupport.show(new VBox(fld), 300, 80));
		try
		{
			run(() -> fld.setFileSelector(true));
			run(() ->
			{
				// The dragboard holds the temporary directory first and then the file, so the
				// directory is met before the file.
				Dragboard db = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
				db.setContent(Map.of(DataFormat.FILES, List.of(dir.toFile(), file)));
				DragEvent evtDrop = new DragEvent(DragEvent.DRAG_DROPPED, db, 5, 5, 5, 5, TransferMode.COPY, null, fld, null);
				Event.fireEvent(fld, evtDrop);
			});
			// In file mode the directory is passed over and the file taken.
			assertEquals(file.getPath(), fx(fld::getText));
			// The second child of the button pane is the clear label. It is fully opaque while the
			// field has text, and a click empties the text, removes the tooltip and makes the
			// label transparent.
			Label btnClear = fx(() -> (Label) fld.getPaneButton().getChildren().get(1));
			assertEquals(1.0, fx(btnClear::getOpacity));
			fireMouse(btnClear, MouseEvent.MOUSE_CLICKED);
			assertEquals("", fx(fld::getText));
			assertNull(fx(fld::getTooltip));
			assertEquals(0.0, fx(btnClear::getOpacity));

			// browse() opens the file chooser, then (directory mode) the folder chooser; each is
			// cancelled with its Cancel button, which leaves the text alone. The native GTK window
			// is found with xwininfo (Debian x11-utils).
			Assumptions.assumeTrue(new File("/usr/bin/xwininfo").canExecute(), "xwininfo (x11-utils) is not installed");
			// Runs once in file mode and once in directory mode; the chooser is opened from a
			// posted FX task so the test thread stays free to find and close it.
			for (boolean fFile : new boolean[] { true, false })
			{
				run(() -> fld.setFileSelector(fFile));
				CountDownLatch latchReturned = new CountDownLatch(1);
				Platform.runLater(() ->
				{
					fld.browse();
					latchReturned.countDown();
				});
				// The native dialog is found by the title passed to the BrowseTextField
				// constructor.
				int[] rgGeometry = waitForNativeWindow("Choose the input");
				// The latch must still be closed after 200 ms, which shows that browse() has not
				// returned while the dialog is open.
				assertFalse(latchReturned.await(200, TimeUnit.MILLISECONDS), "the chooser blocks until closed");
				java.awt.Robot robot = new java.awt.Robot();
				// The GTK chooser's Cancel button sits at its lower right.
				robot.mouseMove(rgGeometry[0] + rgGeometry[2] - 140, rgGeometry[1] + rgGeometry[3] - 25);
				robot.delay(100);
				robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
				// Cancel leaves the text empty.
				assertTrue(latchReturned.await(20, TimeUnit.SECONDS), "chooser closed by Cancel");
				assertEquals("", fx(fld::getText));
			}
		} finally
		{
			run(stage::close);
		}
	}

	/** Waits for a top-level X window with the title and returns its x, y, width and height. */
	static int[] waitForNativeWindow(String strTitle) throws Exception
	{
		// Takes the first geometry after the quoted title, written WIDTHxHEIGHT+X+Y, where X and Y
		// may be negative, and reorders it; '"T": ... 640x480+10+-5' returns {10, -5, 640, 480}.
		Pattern pattern = Pattern.compile("\"" + Pattern.quote(strTitle) + "\":.*?(\\d+)x(\\d+)\\+(-?\\d+)\\+(-?\\d+)");
		// Tries for up to 20 seconds, running xwininfo again after a 100 ms pause each time the
		// title is not found.
		long lEnd = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < lEnd)
		{
			// Error output is merged into the output stream, so all of xwininfo's text is read and
			// searched as one string.
			Process p = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true).start();
			Matcher m = pattern.matcher(new String(p.getInputStream().readAllBytes()));
			if (m.find())
			{
				Thread.sleep(500); // let it draw
				return new int[] { Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
						Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
			}
			Thread.sleep(100);
		}
		// Past the deadline, the test fails with the title in the message.
		throw new AssertionError("no window titled " + strTitle);
	}
}
