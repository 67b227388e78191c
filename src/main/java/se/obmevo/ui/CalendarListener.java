package se.obmevo.ui;

import java.util.Date;
import java.util.EventListener;

/**
 * Hears the days picked in a CalendarPane.
 */
public interface CalendarListener extends EventListener {
	/**
	 * A day was picked, or the selected date was set.
	 */
	void calendarDateChanged(CalendarPane cmp, Date dateNew);

	/**
	 * A day was double-clicked.
	 */
	void calendarDateDoubleClicked(CalendarPane cmp);
}
