/*
 * Drives a focused TimeTextField with synthetic wheel events and checks the text and the hour,
 * minute and second getters that follow. The field is shown in a stage and focused on the FX
 * thread. The test then waits off that thread until the field reports focus, and only after that
 * fires any scroll.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import javafx.event.Event;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TimeTextFieldTest
{
	/**
	 * Holds the stage shown by the test so tearDown can close it; it stays null if the test fails
	 * before showing one.
	 */
	private Stage mstage;

	@AfterEach
	void tearDown()
	{
		if (mstage != null)
			run(() -> mstage.close());
	}

	/** One wheel notch as the toolkit reports it: a delta of 40 pixels; a null text keeps text and caret. */
	private static String wheel(TimeTextField tf, String strText, int iCaret, int iNotch, boolean fAlt)
	{
		if (strText != null)
		{
			tf.setText(strText);
			tf.positionCaret(iCaret);
		}
		// The vertical delta is 40 times the notch count, so the sign of iNotch picks the
		// direction, and the ALT flag carries fAlt; no pick result is given.
		Event.fireEvent(tf, new ScrollEvent(ScrollEvent.SCROLL, 5, 5, 5, 5, false, false, fAlt, false, false, false,
			0, 40.0 * iNotch, 0, 40.0 * iNotch, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
			ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
		return tf.getText();
	}

	/** Job 6: the wheel steps the group under the caret, ALT snaps to quarters, time wraps. */
	@Test
	void wheelStepsTheGroupUnderTheCaret()
	{
		TimeTextField tf = fx(() ->
		{
			TimeTextField t = new TimeTextField();
			mstage = FXTestSupport.show(new VBox(t), 200, 60);
			t.requestFocus();
			return t;
		});
		waitUntil("focused", tf::isFocused);
		run(() ->
		{
			// The caret at 4 sits in the minutes group, so 30 steps to 31.
			assertEquals("12:31", wheel(tf, "12:30", 4, 1, false));
			// The caret at 1 sits in the hours group, so 10 steps down to 09.
			assertEquals("09:30", wheel(tf, "10:30", 1, -1, false));
			// Minute 59 plus one carries into the hours, and hour 23 plus one wraps to 00.
			assertEquals("00:00", wheel(tf, "23:59", 4, 1, false));
			// Stepping the hours wraps 23 to 00 and leaves the minutes alone.
			assertEquals("00:59", wheel(tf, "23:59", 1, 1, false));
			// A null text keeps "00:59" and the caret from the call before, so the hours step
			// again.
			assertEquals("01:59", wheel(tf, null, 0, 1, false));
			// ALT snaps to quarters: 37 goes up to 45 and, in the next call, down to 30.
			assertEquals("12:45", wheel(tf, "12:37", 4, 1, true));
			assertEquals("12:30", wheel(tf, "12:37", 4, -1, true));
			// Second 59 plus one carries into the minutes of a three-group time.
			assertEquals("10:01:00", wheel(tf, "10:00:59", 7, 1, false));
			assertEquals(10, tf.getHours());
			assertEquals(1, tf.getMinutes());
			assertEquals(0, tf.getSeconds());
			// An unreadable hour group reads as 0 while the minutes still parse.
			tf.setText("1x:30");
			assertEquals(0, tf.getHours());
			assertEquals(30, tf.getMinutes());
		});
	}
}
