/*
 * Exercises MacroUIUtil from outside: the context menu it builds for a text field, and the
 * overlays that open the setup node for a macro. The menu test covers inserting a macro and the
 * standard edit items. The overlay test includes a nested macro shown inside a
 * MacroParameterTextField. An anonymous MacroUIUtil is built with a SetupNode before any overlay
 * is clicked, and clicking an overlay selects its macro in that node's bread crumb. The shared
 * popover is hidden at the end with hideMacroPopup.
 */
package se.obmevo.fx.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.BreadCrumbBar;
import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import se.obmevo.fx.FXTestSupport;
import se.obmevo.fx.control.MacroParameterTextField;
import se.obmevo.fx.macro.MacroTestSupport;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroItem;

class MacroUIUtilTest
{
	private Stage mstage;

	@AfterEach
	void tearDown()
	{
		if (mstage != null)
			run(() -> mstage.close());
	}

	/**
	 * Fires a primary click straight at the node without moving the real pointer.
	 */
	private static void click(Node node)
	{
		Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
			false, false, false, false, true, false, false, false, false, false, null));
	}

	/**
	 * Finds a menu item by its visible text; Optional.get throws NoSuchElementException if no item
	 * has that text.
	 */
	private static MenuItem item(ContextMenu cm, String strText)
	{
		return cm.getItems().stream().filter(i -> strText.equals(i.getText())).findFirst().get();
	}

	/** Job 5: "add macro" inserts the default macro text at the caret; the edit items work. */
	@Test
	void contextMenuAddsMacrosAndEdits()
	{
		IMacro pad = new MacroTestSupport.TagMacro("PAD", 2);
		run(() ->
		{
			// Sets each static label property by reflection so that item() can find the entries by
			// text. For example, "Undo" calls textContextMenuUndoProperty(), and invoke(null)
			// works because the method is static.
			for (String str : new String[] { "Undo", "Redo", "Cut", "Copy", "Paste", "Delete" })
				((javafx.beans.property.StringProperty) MacroUIUtil.class
					.getMethod("textContextMenu" + str + "Property").invoke(null)).set(str);
			TextField tf = new TextField("Hello world");
			mstage = FXTestSupport.show(new VBox(tf), 300, 100);
			ContextMenu cm = MacroUIUtil.createMacroContextMenu(tf, FXCollections.observableArrayList(pad));
			// The caret sits after "Hello", at index 5.
			tf.positionCaret(5);
			cm.show(tf, Side.BOTTOM, 0, 0);
			// The menu's first entry is a Menu of the available macros, and PAD is its first item.
			MenuItem itemMacro = ((Menu) cm.getItems().get(0)).getItems().get(0);
			assertTrue(itemMacro instanceof MacroMenuItem);
			assertEquals("PAD", itemMacro.getText());
			itemMacro.fire();
			// PAD's default parameters ["text"] give "{PAD:text}", inserted at the caret.
			assertEquals("Hello{PAD:text} world", tf.getText());
			cm.hide();

			// The insertion is recorded as an edit, so Undo is enabled and reverses it.
			assertFalse(item(cm, "Undo").isDisable());
			item(cm, "Undo").fire();
			assertEquals("Hello world", tf.getText());
			item(cm, "Redo").fire();
			assertEquals("Hello{PAD:text} world", tf.getText());

			// Selects "Hello" for Copy and then Cut.
			tf.selectRange(0, 5);
			item(cm, "Copy").fire();
			assertEquals("Hello", Clipboard.getSystemClipboard().getString());
			item(cm, "Cut").fire();
			assertEquals("{PAD:text} world", tf.getText());
			tf.positionCaret(tf.getLength());
			item(cm, "Paste").fire();
			assertEquals("{PAD:text} worldHello", tf.getText());
			// "{PAD:text}" is 10 characters, so Delete leaves " worldHello".
			tf.selectRange(0, 10);
			item(cm, "Delete").fire();
			assertEquals(" worldHello", tf.getText());
		});
	}

	@SuppressWarnings("unchecked")
	private static BreadCrumbBar<MacroItem> breadCrumb(Node node)
	{
		return (BreadCrumbBar<MacroItem>) node.lookup(".bread-crumb-bar");
	}

	/**
	 * Job 5: an overlay opens the setup node in a popover; the overlay of a macro nested in a
	 * MacroParameterTextField adds it to the setup node's bread crumb.
	 */
	@Test
	void overlaysOpenTheSetupNode()
	{
		IMacro pad = new MacroTestSupport.TagMacro("PAD", 2);
		IMacro upper = new MacroTestSupport.TagMacro("UPPER", 1);
		List<IMacro> lstMacro = Arrays.asList(pad, upper);
		// "{PAD:ab:4}" spans 0 to 10. In "x {UPPER:y} z" the nested macro spans 2 to 11, because
		// "x " is 2 characters and "{UPPER:y}" is 9.
		MacroItem item = new MacroItem(pad, 0, 10, new ArrayList<>(Arrays.asList("ab", "4")), lstMacro);
		MacroItem itemNested = new MacroItem(upper, 2, 11, new ArrayList<>(Arrays.asList("y")), lstMacro);
		MacroTestSupport.SetupNode setup = fx(MacroTestSupport.SetupNode::new);

		MacroParameterTextField tfParam = fx(() ->
		{
			new MacroUIUtil(setup)
			{
			};
			// false makes an overlay that is not a parameter node. The overlay keeps its underlay
			// Region in its properties under "macro.underlay".
			MacroNode overlay = MacroUIUtil.createMacroOverlay(item, false);
			// Gives the overlay a fixed size inside the VBox.
			overlay.setPrefSize(60, 20);
			assertFalse(overlay.isParameterNode());
			assertTrue(overlay.getProperties().get("macro.underlay") instanceof Region);

			MacroParameterTextField tf = new MacroParameterTextField("x {UPPER:y} z");
			tf.getAvailableMacros().setAll(lstMacro);
			// Adding the nested item makes the field show an overlay for it; the test finds that
			// overlay by the .macro-overlay class.
			tf.getMacroItems().add(itemNested);
			mstage = FXTestSupport.show(new VBox(overlay, tf), 300, 100);

			// Clicking the root overlay selects its item in the setup node's bread crumb and opens
			// the macro popover, which is awaited next.
			click(overlay);
			assertSame(item, breadCrumb(setup).getSelectedCrumb().getValue());
			return tf;
		});
		waitUntil("macro popover shown", () -> Window.getWindows().stream().anyMatch(w -> w instanceof PopOver && w.isShowing()));
		// A pulse lets the field lay out its overlay before the overlay's bounds are read.
		FXTestSupport.pulse();

		run(() ->
		{
			MacroNode nodeNested = (MacroNode) tfParam.lookup(".macro-overlay");
			assertTrue(nodeNested.isParameterNode());
			assertSame(itemNested, nodeNested.getMacro());
			// The overlay covers the nested macro's characters inside the field.
			Bounds b = tfParam.sceneToLocal(nodeNested.localToScene(nodeNested.getLayoutBounds()));
			// Wider than 20 px, starting after 5 px and ending inside the field means the overlay
			// covers "{UPPER:y}", not the whole field.
			assertTrue(b.getWidth() > 20 && b.getMinX() > 5 && b.getMaxX() < tfParam.getWidth(), b.toString());

			// Clicking the nested overlay pushes its item as a child crumb of the root item.
			click(nodeNested);
			assertSame(itemNested, breadCrumb(setup).getSelectedCrumb().getValue());
			assertSame(item, breadCrumb(setup).getSelectedCrumb().getParent().getValue());

			ContextMenu cm = tfParam.getContextMenu();
			cm.show(tfParam, Side.BOTTOM, 0, 0);
			// The macro submenu of the field's context menu lists both available macros.
			assertEquals(2, ((Menu) cm.getItems().get(0)).getItems().size());
			cm.hide();
			// Hides the shared macro popover, which closing the stage in tearDown does not close.
			MacroUIUtil.hideMacroPopup();
		});
	}
}
