/*
 * Shows one month as 42 day buttons, seven a row under the week day labels. The grid is driven by
 * mcalMonth, which is kept on the first of the shown month. The month buttons and setSelectedDate
 * move mcalMonth and call updateMonth to relabel, show and highlight the cells. A single click
 * goes through setSelectedDate, which tells the CalendarListeners.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A month grid: a header with the previous and next month buttons and the month's name, the
 * week day names and six weeks of day buttons, starting on the locale's first day of the week.
 * Clicking a day selects it and tells the CalendarListeners; a double click tells them too.
 */
public class CalendarPane extends LPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * It stays on day 1 of the shown month; getFirstCell reads its weekday, and pickDay clones it.
	 */
	private final Calendar mcalMonth = Calendar.getInstance();
	/**
	 * Midnight of the selected day, or null when nothing is selected.
	 */
	private Date mdateSelected;
	private final JLabel mlblMonth = new JLabel("", SwingConstants.CENTER);
	private final JPanel mpnlDays = new JPanel(new GridLayout(0, 7));
	/**
	 * Six weeks cover a 31-day month that starts on the last weekday of the week: 6 blanks plus 31
	 * days is 37 cells.
	 */
	private final JButton[] mrgbtnDay = new JButton[42];

	public CalendarPane() {
		super(new BorderLayout());
		setTransferBackground(false);
		setBorder(new EmptyBorder(4, 4, 4, 4));

		JButton btnPrev = new JButton("<");
		JButton btnNext = new JButton(">");
		btnPrev.setMargin(new Insets(0, 4, 0, 4));
		btnNext.setMargin(new Insets(0, 4, 0, 4));
		btnPrev.setName("previousMonth");
		btnNext.setName("nextMonth");
		btnPrev.setFocusable(false);
		btnNext.setFocusable(false);
		btnPrev.addActionListener(evt -> moveMonth(-1));
		btnNext.addActionListener(evt -> moveMonth(1));

		JPanel pnlHeader = new JPanel(new BorderLayout());
		pnlHeader.setOpaque(false);
		pnlHeader.add(btnPrev, BorderLayout.WEST);
		pnlHeader.add(mlblMonth, BorderLayout.CENTER);
		pnlHeader.add(btnNext, BorderLayout.EAST);
		add(pnlHeader, BorderLayout.NORTH);

		mpnlDays.setOpaque(false);
		String[] rgstrDay = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			// Maps column i to a Calendar weekday 1..7 from the locale's first day; with Monday
			// (2) first, i=6 gives (2-1+6)%7+1 = 1, Sunday.
			int iDay = (mcalMonth.getFirstDayOfWeek() - 1 + i) % 7 + 1;
			mpnlDays.add(new JLabel(rgstrDay[iDay], SwingConstants.CENTER));
		}
		for (int i = 0; i < mrgbtnDay.length; i++) {
			final JButton btn = new JButton();
			btn.setMargin(new Insets(1, 1, 1, 1));
			btn.setFocusable(false);
			btn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					// Disabled buttons are blank cells. A double click first arrives with count 1,
					// which picks the day, so count 2 only notifies.
					if (!btn.isEnabled() || evt.getButton() != MouseEvent.BUTTON1) return;
					if (evt.getClickCount() == 1) {
						pickDay(btn);
					} else if (evt.getClickCount() == 2) {
						fireDateDoubleClicked();
					}
				}
			});
			mrgbtnDay[i] = btn;
			mpnlDays.add(btn);
		}
		add(mpnlDays, BorderLayout.CENTER);

		// This must come before updateMonth, since getFirstCell takes the weekday of the day
		// mcalMonth is on.
		mcalMonth.set(Calendar.DAY_OF_MONTH, 1);
		updateMonth();
	}

	public void addCalendarListener(CalendarListener listener) {
		listenerList.add(CalendarListener.class, listener);
	}

	public void removeCalendarListener(CalendarListener listener) {
		listenerList.remove(CalendarListener.class, listener);
	}

	protected void fireDateChanged() {
		Object[] rglistener = listenerList.getListenerList();
		// The pairs are walked from the end, so the last added listener hears first.
		for (int i = rglistener.length - 2; i >= 0; i -= 2) {
			if (rglistener[i] == CalendarListener.class) {
				((CalendarListener) rglistener[i + 1]).calendarDateChanged(this, getSelectedDate());
			}
		}
	}

	protected void fireDateDoubleClicked() {
		Object[] rglistener = listenerList.getListenerList();
		for (int i = rglistener.length - 2; i >= 0; i -= 2) {
			if (rglistener[i] == CalendarListener.class) {
				((CalendarListener) rglistener[i + 1]).calendarDateDoubleClicked(this);
			}
		}
	}

	/**
	 * The button of a day of the shown month (1 to 28..31).
	 */
	public JButton getDayButton(int iDay) {
		// Cell = leading blanks + day - 1; with 3 blanks, day 1 is cell 3.
		return mrgbtnDay[getFirstCell() + iDay - 1];
	}

	private int getFirstCell() {
		// Blank cells before day 1: a month starting on Wednesday (4) with Monday (2) first gives
		// (4-2+7)%7 = 2.
		return (mcalMonth.get(Calendar.DAY_OF_WEEK) - mcalMonth.getFirstDayOfWeek() + 7) % 7;
	}

	public Date getSelectedDate() {
		return mdateSelected;
	}

	private void moveMonth(int iCount) {
		// Calendar.add rolls the year over, so December +1 is January of the next year, and day 1
		// exists in every month.
		mcalMonth.add(Calendar.MONTH, iCount);
		updateMonth();
	}

	private void pickDay(JButton btn) {
		Calendar cal = (Calendar) mcalMonth.clone();
		// Only enabled buttons reach here, and those hold their day number as text.
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(btn.getText()));
		setSelectedDate(cal.getTime());
	}

	/**
	 * Selects the date, shows its month (the current month for null) and tells the listeners.
	 */
	public void setSelectedDate(Date date) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
			// The time is cleared so the stored date holds only the day.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		// For null, cal stays at the current time, so the current month is shown with nothing
		// selected.
		mdateSelected = date == null ? null : cal.getTime();
		mcalMonth.setTime(cal.getTime());
		mcalMonth.set(Calendar.DAY_OF_MONTH, 1);
		updateMonth();
		// This fires on every call, even when the date did not change.
		fireDateChanged();
	}

	private void updateMonth() {
		Calendar calSelected = null;
		int iFirst = getFirstCell();
		int iDays = mcalMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (mdateSelected != null) {
			calSelected = Calendar.getInstance();
			calSelected.setTime(mdateSelected);
		}
		mlblMonth.setText(new SimpleDateFormat("MMMM yyyy").format(mcalMonth.getTime()));
		for (int i = 0; i < mrgbtnDay.length; i++) {
			// Cell to day: with 2 leading blanks, cell 2 is day 1 and cell 32 is day 31.
			int iDay = i - iFirst + 1;
			boolean fDay = iDay >= 1 && iDay <= iDays;
			// Year and month are compared too, since the selected date may lie in a month other
			// than the one shown.
			boolean fSelected = fDay && calSelected != null
				&& calSelected.get(Calendar.YEAR) == mcalMonth.get(Calendar.YEAR)
				&& calSelected.get(Calendar.MONTH) == mcalMonth.get(Calendar.MONTH)
				&& calSelected.get(Calendar.DAY_OF_MONTH) == iDay;
			mrgbtnDay[i].setText(fDay ? String.valueOf(iDay) : "");
			mrgbtnDay[i].setEnabled(fDay);
			// Hidden cells still take their space in the GridLayout, so the grid keeps six rows.
			mrgbtnDay[i].setVisible(fDay);
			mrgbtnDay[i].setSelected(fSelected);
			mrgbtnDay[i].setBackground(fSelected ? UIManager.getColor("List.selectionBackground") : UIManager.getColor("Button.background"));
		}
		// New texts can change preferred sizes, so the pane is laid out and painted again.
		revalidate();
		repaint();
	}
}
