package se.obmevo.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.obmevo.ThreadIDHolder;

/**
 * A panel that reports edits of its fields to ChangeListeners. Fields are hooked to the one
 * listener from getChangeListener, which turns document, action and change events into a
 * stateChanged of this pane while it is enabled.
 */
public abstract class AChangePane extends LPanel implements ThreadIDHolder {
	private static final long serialVersionUID = 1L;

	/**
	 * Hears documents, actions and changes of the pane's fields and fires the pane's change while
	 * enabled. The enabled state counts: each setEnabled(false) needs its setEnabled(true) before
	 * changes pass again, so nested silencing works.
	 */
	public class GeneralChangeListener implements DocumentListener, ActionListener, ChangeListener {
		/**
		 * Starts at 1, enabled. Each setEnabled(false) lowers the count and each true raises it:
		 * two falses need two trues before changes pass. An unpaired true lifts it to 2, and a
		 * single later false then no longer silences.
		 */
		private int miEnabled = 1;

		public boolean isEnabled() {
			return miEnabled > 0;
		}

		public void setEnabled(boolean f) {
			miEnabled += f ? 1 : -1;
		}

		public void fireChange() {
			if (isEnabled()) AChangePane.this.fireStateChanged();
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			fireChange();
		}

		@Override
		public void changedUpdate(DocumentEvent evt) {
			fireChange();
		}

		@Override
		public void insertUpdate(DocumentEvent evt) {
			fireChange();
		}

		@Override
		public void removeUpdate(DocumentEvent evt) {
			fireChange();
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			fireChange();
		}
	}

	/**
	 * Transient fields are null after deserialization; getChangeListener and fireStateChanged make
	 * them again on first use.
	 */
	private transient GeneralChangeListener mlistenerChange;
	protected transient ChangeEvent meventChange;
	/**
	 * -1 means the laid out height is used.
	 */
	private int miWantedHeight = -1;
	private int miExtraHeight;

	public AChangePane() {
		super();
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Tells every ChangeListener, last added first, that the pane changed.
	 */
	protected void fireStateChanged() {
		Object[] rglistener = listenerList.getListenerList();

		// One event is made on first use and reused for every fire, as its only state is its
		// source.
		if (meventChange == null) {
			meventChange = new ChangeEvent(this);
		}
		// listenerList holds class and listener pairs, so the loop steps by two from the end and
		// tells the last added first.
		for (int i = rglistener.length - 2; i >= 0; i -= 2) {
			if (rglistener[i] == ChangeListener.class) {
				((ChangeListener) rglistener[i + 1]).stateChanged(meventChange);
			}
		}
	}

	public GeneralChangeListener getChangeListener() {
		if (mlistenerChange == null) {
			mlistenerChange = new GeneralChangeListener();
		}
		return mlistenerChange;
	}

	/**
	 * No thread class is known here, so every id is 0; subclasses report the ids of their own
	 * thread classes.
	 */
	@Override
	public int getCurrentThreadID(String strThreadClass) {
		return 0;
	}

	/**
	 * The preferred height is the wanted height, or the laid out height when the wanted height is
	 * -1, plus the extra height.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// A size set with setPreferredSize wins, and the wanted and extra heights are ignored.
		if (isPreferredSizeSet()) return dim;
		// Laid out 120 with wanted -1 and extra 10 gives 130; wanted 80 with extra 10 gives 90.
		dim.height = (miWantedHeight < 0 ? dim.height : miWantedHeight) + miExtraHeight;
		return dim;
	}

	/**
	 * Sets the height the pane asks its parent for and lays the parent out again.
	 * @param iHeight the height, or -1 for the height of the laid out content
	 * @param iExtra pixels added to that height
	 */
	public void setWantedHeight(int iHeight, int iExtra) {
		miWantedHeight = iHeight;
		miExtraHeight = iExtra;
		// Revalidating makes the parent ask for the new preferred size.
		revalidate();
		repaint();
	}
}
