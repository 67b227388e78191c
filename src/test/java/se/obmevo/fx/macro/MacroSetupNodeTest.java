/*
 * Drives a MacroSetupNode subclass through one PAD macro item. It covers the variant radios, the
 * parameter fields, the info popover, the evaluated result, Copy, Use, switching variant and
 * pushing a nested macro onto the bread crumb. The item writes back into a StringBuilder through
 * its text delegate, so the effect of Use can be read from the source text. Results come from
 * SetupNode.parseMacroText, and the test polls for them instead of asserting at once. A second
 * test checks that a macro implementing IMacroUI supplies its own input node in place of text
 * fields.
 */
package se.obmevo.fx.macro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.input.Clipboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.BreadCrumbBar;
import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import se.obmevo.fx.FXTestSupport;
import se.obmevo.fx.control.MacroParameterTextField;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroItem;

class MacroSetupNodeTest
{
	private Stage mstage;

	@AfterEach
	void tearDown()
	{
		if (mstage != null)
			run(() -> mstage.close());
	}

	/**
	 * Fires a primary-button click straight at the node, so its click handlers run without moving
	 * the real pointer; the pick result is null.
	 */
	static void click(Node node)
	{
		Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
			false, false, false, false, true, false, false, false, false, false, null));
	}

	/**
	 * Finds the bar by its style class; the cast is unchecked because lookup returns a plain Node.
	 */
	@SuppressWarnings("unchecked")
	static BreadCrumbBar<MacroItem> breadCrumb(Node node)
	{
		return (BreadCrumbBar<MacroItem>) node.lookup(".bread-crumb-bar");
	}

	/**
	 * Reads the text of the Label that the selector finds under the node.
	 */
	private static String text(Node node, String strSelector)
	{
		return ((Label) node.lookup(strSelector)).getText();
	}

	/** Job 4: variants, parameters, current value, result, Copy, Use and nested macros. */
	@Test
	void setupNodeEditsAndUsesTheMacro()
	{
		IMacro pad = new MacroTestSupport.TagMacro("PAD", 2);
		IMacro upper = new MacroTestSupport.TagMacro("UPPER", 1);
		List<IMacro> lstMacro = Arrays.asList(pad, upper);
		// "Name: " is 6 characters and "{PAD:ab:4}" is 10, so the macro spans 6 to 16.
		StringBuilder strSource = new StringBuilder("Name: {PAD:ab:4}!");
		// The parameters are a mutable list, since editing a parameter field changes the item's
		// parameters.
		MacroItem item = new MacroItem(pad, 6, 16, new ArrayList<>(Arrays.asList("ab", "4")), lstMacro);
		// The delegate replaces the given span of strSource; this is how Use writes the macro
		// back.
		item.setTextDelegate((iStart, iEnd, str) -> strSource.replace(iStart, iEnd, str));

		MacroTestSupport.SetupNode node = fx(() ->
		{
			MacroTestSupport.SetupNode n = new MacroTestSupport.SetupNode();
			// Use on the root macro hides the shared macro popover, which holds this node.
			new se.obmevo.fx.skin.MacroUIUtil(n)
			{
			};
			// The Use button's text is set before the node is shown.
			n.textUseProperty().set("Use");
			mstage = FXTestSupport.show(n, 500, 300);
			n.setRootMacro(item);
			return n;
		});
		// "ab" padded with dots to width 4 gives "ab..".
		waitUntil("first result", () -> "ab..".equals(text(node, ".macro-result")));

		run(() ->
		{
			List<Node> lstRadio = new ArrayList<>(((javafx.scene.Parent) node.lookup(".macro-variant-container")).getChildrenUnmodifiable());
			// PAD has two variants. Two parameters give variant 2-1 = 1, so the second radio is
			// the selected one.
			assertEquals(2, lstRadio.size());
			assertEquals("Text and width", ((RadioButton) lstRadio.get(1)).getText());
			assertTrue(((RadioButton) lstRadio.get(1)).isSelected());
			assertEquals("{PAD:ab:4}", text(node, ".current-value-label"));

			GridPane pnlParam = (GridPane) node.lookup(".macro-parameter-container");
			// The width field is the parameter field whose current text is "4".
			MacroParameterTextField tfWidth = (MacroParameterTextField) pnlParam.getChildren().stream()
				.filter(n -> n instanceof MacroParameterTextField && "4".equals(((MacroParameterTextField) n).getText()))
				.findFirst().get();
			assertEquals(lstMacro, tfWidth.getAvailableMacros());
			// Editing the field at once updates parameter 1 of the item and the current-value
			// label.
			tfWidth.setText("6");
			assertEquals("6", item.getParametersRO().get(1));
			assertEquals("{PAD:ab:6}", text(node, ".current-value-label"));

			// The info region of a parameter shows its title and description in a popover.
			MacroInfoRegion info = (MacroInfoRegion) pnlParam.getChildren().stream()
				.filter(n -> n instanceof MacroInfoRegion && "Info 1".equals(((MacroInfoRegion) n).getTitle()))
				.findFirst().get();
			// A press on the info region opens a PopOver, which the test finds among the open
			// windows. TagMacro names parameter 1 "Info 1" and "Description 1".
			Event.fireEvent(info, new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, false, null));
			PopOver pop = (PopOver) Window.getWindows().stream().filter(w -> w instanceof PopOver && w.isShowing())
				.findFirst().get();
			assertEquals("Description 1", text(pop.getContentNode(), ".description"));
			pop.hide();
		});
		// Width 6 gives "ab" plus four dots.
		waitUntil("new result", () -> "ab....".equals(text(node, ".macro-result")));

		run(() ->
		{
			((Button) node.lookup(".macro-copy-button")).fire();
			assertEquals("{PAD:ab:6}", Clipboard.getSystemClipboard().getString());
			// Use writes "{PAD:ab:6}" over positions 6 to 16. The text is the same length, so the
			// rest of the source is unchanged.
			click(node.lookup(".macro-use-button"));
			assertEquals("Name: {PAD:ab:6}!", strSource.toString());

			((RadioButton) ((javafx.scene.Parent) node.lookup(".macro-variant-container")).getChildrenUnmodifiable().get(0)).fire();
			assertEquals(0, item.getVariant());
			assertEquals("{PAD:ab}", text(node, ".current-value-label"));

			// A nested macro becomes a child crumb of the current one.
			MacroItem itemNested = new MacroItem(upper, 0, 0, Arrays.asList("x"), lstMacro);
			node.addMacro(itemNested);
			// Adding a macro selects it as a new crumb, and the crumb's parent holds the root
			// item.
			assertSame(itemNested, breadCrumb(node).getSelectedCrumb().getValue());
			assertSame(item, breadCrumb(node).getSelectedCrumb().getParent().getValue());
			assertEquals("{UPPER:x}", text(node, ".current-value-label"));
			// UPPER has one variant, and no radio buttons are shown for it.
			assertTrue(((javafx.scene.Parent) node.lookup(".macro-variant-container")).getChildrenUnmodifiable().isEmpty());
		});
		// UPPER turns "x" into "X".
		waitUntil("nested result", () -> "X".equals(text(node, ".macro-result")));
	}

	/** Job 4: a macro that implements IMacroUI supplies its own parameter nodes. */
	@Test
	void macroUiSuppliesParameterNodes()
	{
		// SLIDE has one variant, so one parameter "10" matches it.
		IMacro slide = new MacroTestSupport.SliderMacro();
		MacroItem item = new MacroItem(slide, 0, 0, Arrays.asList("10"), Arrays.asList(slide));
		run(() ->
		{
			MacroTestSupport.SetupNode node = new MacroTestSupport.SetupNode();
			mstage = FXTestSupport.show(node, 500, 300);
			node.setRootMacro(item);
			// The descendant selector shows that the slider sits inside the parameter container;
			// no parameter text field is created.
			assertNotNull(node.lookup(".macro-parameter-container .slider-parameter"));
			assertTrue(node.lookupAll(".macro-parameter-text-field").isEmpty());
		});
	}
}
