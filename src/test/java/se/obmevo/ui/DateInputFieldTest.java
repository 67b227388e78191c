/*
 * Drives DateInputField with real key presses and clicks through SwingTestKit: edt and edtRun run
 * code on the event dispatch thread, show puts a component in a frame, key and click use a Robot,
 * and waitFor polls a condition. The default time zone is switched to a zone with summer time
 * before each test and restored after, so day steps can cross days of 23 or 25 hours. Each test
 * shows one field through showField, which stores its frame so tearDown can dispose it.
 */
package se.obmevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static se.obmevo.ui.SwingTestKit.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DateInputFieldTest {
	private TimeZone mtzOld;
	private JFrame mframe;

	@BeforeEach
	void setUp() {
		// A zone with summer time, so a day can be 23 or 25 hours long
		mtzOld = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
	}

	@AfterEach
	void tearDown() throws Exception {
		dispose(mframe);
		TimeZone.setDefault(mtzOld);
	}

	private DateInputField showField(String strPattern) throws Exception {
		DateInputField fld = edt(() -> new DateInputField(strPattern));
		mframe = show(fld, 300, 80);
		// Focus goes to the inner text field so robot key events reach it.
		focus(fld.getTextField());
		return fld;
	}

	/**
	 * Computes today plus an offset in days in the default zone and formats it with the field's
	 * pattern, for comparison with the field text.
	 */
	private static String day(String strPattern, int iOffset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, iOffset);
		return new SimpleDateFormat(strPattern).format(cal.getTime());
	}

	@Test
	void valueRollsByKeysAndCalendarPicksADay() throws Exception {
		DateInputField fld = showField("dd.MM.yyyy");
		Robot robot = robot();

		// The ParsePosition overload of parse throws no checked exception, so it can be used
		// inside the lambda.
		edtRun(() -> fld.setValue(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-10", new java.text.ParsePosition(0))));
		assertEquals("10.03.2026", edt(fld::getText));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-10"), edt(fld::getDate));

		// UP and DOWN move one day, and with ALT held one week, as the expected texts show.
		key(robot, KeyEvent.VK_UP);
		waitFor("a day up", () -> "11.03.2026".equals(fld.getText()));
		key(robot, KeyEvent.VK_DOWN);
		key(robot, KeyEvent.VK_DOWN);
		waitFor("two days down", () -> "09.03.2026".equals(fld.getText()));
		key(robot, KeyEvent.VK_ALT, KeyEvent.VK_UP);
		waitFor("a week up", () -> "16.03.2026".equals(fld.getText()));
		key(robot, KeyEvent.VK_ALT, KeyEvent.VK_DOWN);
		waitFor("a week down", () -> "09.03.2026".equals(fld.getText()));

		// The calendar opens on the field's month; picking the 21st sets the field and hides it
		click(robot, fld.getButtonShowCalendar());
		waitFor("calendar shown", () -> fld.getWindowCalendar().isShowing());
		// The day button is fetched on the event thread, then clicked by the robot.
		click(robot, edt(() -> fld.getWindowCalendar().getCalendarPane().getDayButton(21)));
		waitFor("picked day set", () -> "21.03.2026".equals(fld.getText()));
		waitFor("calendar hidden", () -> !fld.getWindowCalendar().isShowing());
	}

	@Test
	void deleteClearsAndTodayTakesTypedOffset() throws Exception {
		DateInputField fld = showField("yyyy-MM-dd");
		Robot robot = robot();

		edtRun(() -> fld.setText("2026-05-01"));
		assertEquals("2026-05-01", edt(fld::getText));
		// Delete empties the whole field, and an empty field gives a null date.
		key(robot, KeyEvent.VK_DELETE);
		waitFor("field cleared", () -> fld.getText().isEmpty());
		assertNull(edt(fld::getDate));

		// The today thread changes the field on the event thread only.
		AtomicBoolean fOffEdt = new AtomicBoolean();
		edtRun(() -> fld.addChangeListener(e -> { if (!SwingUtilities.isEventDispatchThread()) fOffEdt.set(true); }));
		// Typed at a person's pace, within the 650 ms the today thread waits for the offset to change
		robot.setAutoWaitForIdle(false);
		for (int iKey : new int[] { KeyEvent.VK_T, KeyEvent.VK_MINUS, KeyEvent.VK_3 }) {
			robot.keyPress(iKey);
			robot.keyRelease(iKey);
			robot.delay(100);
		}
		robot.setAutoWaitForIdle(true);
		waitFor("today minus 3", () -> day("yyyy-MM-dd", -3).equals(fld.getText()));

		// T alone, with no offset typed, sets today.
		key(robot, KeyEvent.VK_T);
		waitFor("today", () -> day("yyyy-MM-dd", 0).equals(fld.getText()));
		assertFalse(fOffEdt.get());
	}

	@Test
	void aDayStepCrossesSummerTimeChanges() throws Exception {
		DateInputField fld = showField("yyyy-MM-dd");
		Robot robot = robot();

		// 2026-10-25 has 25 hours in Stockholm, 2026-03-29 has 23
		edtRun(() -> fld.setText("2026-10-25"));
		// Each step must land on the next or previous calendar date although the day is 25 or 23
		// hours long.
		key(robot, KeyEvent.VK_UP);
		waitFor("2026-10-26", () -> "2026-10-26".equals(fld.getText()));
		key(robot, KeyEvent.VK_DOWN);
		waitFor("back to 2026-10-25", () -> "2026-10-25".equals(fld.getText()));

		edtRun(() -> fld.setText("2026-03-30"));
		key(robot, KeyEvent.VK_DOWN);
		waitFor("2026-03-29", () -> "2026-03-29".equals(fld.getText()));
		key(robot, KeyEvent.VK_DOWN);
		waitFor("2026-03-28", () -> "2026-03-28".equals(fld.getText()));
	}
}
