package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A borderless window with a CalendarPane that drops down from a field. Picking a day tells the
 * CalendarListeners and hides the window; so does the window losing the focus.
 */
public class CalendarWindow extends JWindow {
	private static final long serialVersionUID = 1L;

	private final CalendarPane mpnlCalendar = new CalendarPane();
	private JComponent mcmpInvoker;

	/**
	 * @param cmpOwner the component the window belongs to; the window is owned by its window
	 */
	public CalendarWindow(Component cmpOwner) {
		// The owner is the component itself if it is a window, else the window holding it; with
		// none, JWindow falls back to a shared hidden owner.
		super(cmpOwner == null ? null : (cmpOwner instanceof Window ? (Window) cmpOwner : SwingUtilities.getWindowAncestor(cmpOwner)));
		// The line border wraps the pane's own empty border; gray when the look and feel gives no
		// controlShadow.
		mpnlCalendar.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(UIManager.getColor("controlShadow") == null ? Color.GRAY : UIManager.getColor("controlShadow")),
			mpnlCalendar.getBorder()));
		getContentPane().add(mpnlCalendar, BorderLayout.CENTER);
		mpnlCalendar.addCalendarListener(new CalendarListener() {
			@Override
			public void calendarDateChanged(CalendarPane cmp, Date dateNew) {
				// Only while shown, so setSelectedDate on a hidden window neither hides it again
				// nor moves the focus.
				if (isVisible()) {
					setVisible(false);
					// The focus goes back to the field the window was opened from
					if (mcmpInvoker != null) mcmpInvoker.requestFocusInWindow();
				}
			}

			@Override
			public void calendarDateDoubleClicked(CalendarPane cmp) {}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowDeactivated(WindowEvent evt) {
				// Losing activation, as by a click elsewhere, hides the window without a pick.
				setVisible(false);
			}
		});
		pack();
	}

	public void addCalendarListener(CalendarListener listener) {
		mpnlCalendar.addCalendarListener(listener);
	}

	public void removeCalendarListener(CalendarListener listener) {
		mpnlCalendar.removeCalendarListener(listener);
	}

	public CalendarPane getCalendarPane() {
		return mpnlCalendar;
	}

	/**
	 * The component the window is opened from; it gets the focus back after a pick.
	 */
	public void setInvoker(JComponent cmp) {
		mcmpInvoker = cmp;
	}

	/**
	 * Selects the date (null for none) and shows its month.
	 */
	public void setSelectedDate(Date date) {
		mpnlCalendar.setSelectedDate(date);
	}

	@Override
	public void setVisible(boolean fVisible) {
		if (fVisible) {
			// Packed on each show, as another month may need another size.
			pack();
		}
		super.setVisible(fVisible);
		if (fVisible) {
			// Brought to the front and focused so it becomes active; only then does a click
			// elsewhere deactivate and hide it.
			toFront();
			requestFocus();
		}
	}
}
