/*
 * Uses AChangePane and AGeneralInputChangePane through two small subclasses, each created and
 * shown on the FX thread. NamePane wires its one text field into the pane's invalidation listener
 * and marks it compulsory. That wiring lets the test count INVALIDATED_TYPE events while typing
 * and check canSave. InputPane adds a single-value text input and a multi-value input split on
 * ";". It checks that both appear in the pane's grid and that a fixed value takes an input out of
 * it.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.show;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;

/** AChangePane and AGeneralInputChangePane as a caller's subclass uses them. */
public class ChangePaneTest
{
	static class NamePane extends AChangePane
	{
		final TextField mtf = new TextField();

		NamePane()
		{
			getChildren().add(mtf);
			// This listener is what turns text changes into the INVALIDATED_TYPE events counted by
			// the handler added at 305.
			mtf.textProperty().addListener(getInvalidationListener());
			// canSave follows this field: false while it is empty, true once it has text.
			addCompulsoryField(mtf);
		}

		@Override
		protected void clearImpl()
		{
			mtf.setText("");
		}
	}

	static class InputPane extends AGeneralInputChangePane
	{
		final IInputNode mnodeText = createTextFieldInput("name", "Name", "Name");
		/**
		 * ";" is the separator, so "x;y;z" below sets three values at once.
		 */
		final IInputNode mnodeMulti = createMultiTextFieldInput("tags", "Tags", "Tag", ";");

		InputPane()
		{
			getInput().addAll(mnodeText, mnodeMulti);
		}
	}

	static void type(TextField tf, String str)
	{
		// One KEY_TYPED event per character, fired straight at the field, types text into it the
		// way key input does.
		for (char c : str.toCharArray())
			tf.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
	}

	@Test
	void typingFiresEventsAndCompulsoryFieldDecidesCanSave()
	{
		run(() ->
		{
			NamePane pnl = new NamePane();
			show(pnl, 200, 80);
			AtomicInteger iEvents = new AtomicInteger();
			pnl.addEventHandler(AChangePane.INVALIDATED_TYPE, e -> iEvents.incrementAndGet());

			// Empty compulsory field right after it was added.
			assertFalse(pnl.canSave());

			pnl.mtf.requestFocus();
			type(pnl.mtf, "ab");
			assertEquals("ab", pnl.mtf.getText());
			// One event per typed character: "ab" gives 2.
			assertEquals(2, iEvents.get());
			assertTrue(pnl.canSave());

			pnl.clear();
			assertEquals("", pnl.mtf.getText());
			assertFalse(pnl.canSave());
			// clear() empties the field without changing the count, which stays at 2.
			assertEquals(2, iEvents.get());

			pnl.setSilent(true);
			type(pnl.mtf, "x");
			// While silent, typing "x" changes the text but fires no event.
			assertEquals(2, iEvents.get());
			pnl.setSilent(false);
			type(pnl.mtf, "y");
			// After silence ends, "y" fires one event (3 in all); the text is now "xy", so the
			// compulsory field is filled again.
			assertEquals(3, iEvents.get());
			assertTrue(pnl.canSave());
		});
	}

	@Test
	void inputsShowInGridAndMultiInputTakesValuesAtOnce()
	{
		run(() ->
		{
			InputPane pnl = new InputPane();
			show(pnl, 400, 300);
			GridPane grid = pnl.getGridContent();
			assertTrue(grid.getChildren().contains(pnl.mnodeText.getUXNode()));
			assertTrue(grid.getChildren().contains(pnl.mnodeMulti.getUXNode()));
			// Four grid children, two of which are the inputs' own nodes.
			assertEquals(4, grid.getChildren().size());

			pnl.mnodeMulti.setTextValue("x;y;z");
			assertEquals("x;y;z", pnl.mnodeMulti.getTextValue());
			pnl.mnodeMulti.setTextValue("a;b");
			// A second set replaces the earlier values instead of adding to them, so "x;y;z" is
			// gone.
			assertEquals("a;b", pnl.mnodeMulti.getTextValue());

			pnl.mnodeText.setTextValue("Kim");
			assertEquals("Kim", pnl.mnodeText.getTextValue());

			// A fixed value hides the input and stands for its value.
			pnl.mnodeText.setFixValue("fixed");
			// The fixed value removes only this input's node from the grid; the multi input stays.
			assertFalse(grid.getChildren().contains(pnl.mnodeText.getUXNode()));
			assertTrue(grid.getChildren().contains(pnl.mnodeMulti.getUXNode()));
			assertEquals("fixed", pnl.mnodeText.getTextValue());
		});
	}
}
