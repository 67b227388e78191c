/*
 * Shows a CustomHoverTextField subclass that carries one button and checks the tooltip built from
 * the prompt and the text. It then moves the real pointer with Robot, first onto the field and
 * then off it, and waits until the button's fade has finished each way. The Robot moves run on the
 * FX thread; waitUntil polls from the test thread so the animations can run.
 */
package se.obmevo.fx.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import se.obmevo.fx.FXTestSupport;

class CustomHoverTextFieldTest
{
	private Stage mstage;

	@AfterEach
	void tearDown()
	{
		if (mstage != null)
			run(() -> mstage.close());
	}

	/** A caller's field with one clear button that shows on hover. */
	static class ClearField extends CustomHoverTextField
	{
		/**
		 * Its handler clears the field; the test expects this button to show only while the
		 * pointer is over the field.
		 */
		final Label mbtnClear = createButton("clear", evt -> clear(), true);

		ClearField()
		{
			// The created label is placed here in the field's button pane, where it is laid out.
			getPaneButton().getChildren().add(mbtnClear);
		}
	}

	/** Job 8: the tooltip follows the text, the hover buttons fade in and out with the pointer. */
	@Test
	void hoverButtonsFadeAndTooltipFollowsText()
	{
		ClearField tf = fx(() ->
		{
			ClearField t = new ClearField();
			t.setPromptText("Name");
			// The empty Pane and the 40 px spacing leave room above the field, so the pointer can
			// move 30 px above it and still stay inside the window.
			mstage = FXTestSupport.show(new VBox(40, new Pane(), t), 250, 120);
			return t;
		});
		run(() ->
		{
			// No tooltip exists while the text is empty; once text is set it reads "prompt: text".
			assertNull(tf.getTooltip());
			tf.setText("Bob");
			assertEquals("Name: Bob", tf.getTooltip().getText());
			Bounds b = tf.localToScreen(tf.getBoundsInLocal());
			new Robot().mouseMove(b.getCenterX(), b.getCenterY());
		});
		// Both checks are needed: visible alone could be true while the fade-in is still running.
		waitUntil("button shown", () -> tf.mbtnClear.isVisible() && tf.mbtnClear.getOpacity() == 1.0);
		run(() ->
		{
			Bounds b = tf.localToScreen(tf.getBoundsInLocal());
			// Moves the pointer 30 px above the field's top edge, into the spacer.
			new Robot().mouseMove(b.getCenterX(), b.getMinY() - 30);
		});
		// The button counts as hidden only once the fade-out has reached opacity 0 and the button
		// is invisible.
		waitUntil("button hidden", () -> !tf.mbtnClear.isVisible() && tf.mbtnClear.getOpacity() == 0.0);
	}
}
