package se.obmevo.ui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A popup under a text field listing the suggestions that start with the typed word, ignoring
 * case. It opens with nothing selected; moveDown and moveUp step through the list and
 * insertSelection replaces the typed word with the selected suggestion. With no match nothing is
 * shown.
 */
public class Suggestion {
	private final JTextComponent mtf;
	private final ISuggestionField mfield;
	private final String mstrSubWord;
	private final int miPosition;
	private final JList<String> mlist;
	private Popup mpopup;

	/**
	 * @param tf the field
	 * @param lstAll every suggestion
	 * @param iPosition the caret position the typed word ends at
	 * @param strSubWord the typed word
	 * @param location where in the field the popup opens
	 */
	public <T extends JTextComponent & ISuggestionField> Suggestion(T tf, List<String> lstAll, int iPosition, String strSubWord, Point location) {
		List<String> lstMatch = new ArrayList<String>();

		mtf = tf;
		mfield = tf;
		// A null word counts as empty, so every suggestion matches.
		mstrSubWord = strSubWord == null ? "" : strSubWord;
		miPosition = iPosition;
		for (String str : lstAll) {
			// Compares only as many leading characters as the word has, ignoring case; null
			// entries are skipped.
			if (str != null && str.regionMatches(true, 0, mstrSubWord, 0, mstrSubWord.length())) {
				lstMatch.add(str);
			}
		}

		mlist = new JList<String>(lstMatch.toArray(new String[lstMatch.size()]));
		mlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Shows 1 to 8 rows; more matches scroll.
		mlist.setVisibleRowCount(Math.min(8, Math.max(1, lstMatch.size())));
		// Not focusable, so typing stays in the field while the list is open.
		mlist.setFocusable(false);
		mlist.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				int iIndex = mlist.locationToIndex(evt.getPoint());
				if (iIndex >= 0) {
					mlist.setSelectedIndex(iIndex);
					insertSelection();
				}
			}
		});

		if (!lstMatch.isEmpty() && tf.isShowing()) {
			JScrollPane scroll = new JScrollPane(mlist);
			scroll.setFocusable(false);
			Point pnt = new Point(location);
			SwingUtilities.convertPointToScreen(pnt, tf);
			// Opens one text line below the location, converted to screen coordinates.
			mpopup = PopupFactory.getSharedInstance().getPopup(tf, scroll, pnt.x, pnt.y + tf.getFontMetrics(tf.getFont()).getHeight());
			mpopup.show();
		}
		else {
			// Nothing to show: the field lets go of this suggestion, so Enter acts again.
			SwingUtilities.invokeLater(mfield::hideSuggestion);
		}
	}

	public void hide() {
		if (mpopup != null) {
			mpopup.hide();
			mpopup = null;
		}
	}

	/**
	 * Puts the selected suggestion in place of the typed word and closes the popup.
	 * @return <code>false</code> if nothing was selected
	 */
	public boolean insertSelection() {
		String strSelected = mlist.getSelectedValue();
		Document doc = mtf.getDocument();

		if (strSelected == null) return false;
		try {
			// Start of the typed word; e.g. caret 10 and word "ab" give 8.
			int iStart = Math.max(0, miPosition - mstrSubWord.length());
			// Clamped so the removal never runs past the end of the document.
			doc.remove(iStart, Math.min(mstrSubWord.length(), doc.getLength() - iStart));
			doc.insertString(iStart, strSelected, null);
			mtf.setCaretPosition(iStart + strSelected.length());
		} catch (BadLocationException e) {
			e.printStackTrace();
			return false;
		}
		mfield.hideSuggestion();
		return true;
	}

	public void moveDown() {
		// From no selection (-1) this selects the first row; it stops at the last.
		int iIndex = Math.min(mlist.getModel().getSize() - 1, mlist.getSelectedIndex() + 1);
		if (iIndex >= 0) {
			mlist.setSelectedIndex(iIndex);
			mlist.ensureIndexIsVisible(iIndex);
		}
	}

	public void moveUp() {
		// From no selection this also selects row 0; it stops at the first.
		int iIndex = Math.max(0, mlist.getSelectedIndex() - 1);
		if (mlist.getModel().getSize() > 0) {
			mlist.setSelectedIndex(iIndex);
			mlist.ensureIndexIsVisible(iIndex);
		}
	}
}
