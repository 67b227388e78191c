/*
 * Text field that paints hint text while empty, draws an optional icon at its right edge, and can
 * select all its text when it gains focus. Setting a hint also sets the tooltip, unless the
 * tooltip already holds some other text.
 */
package se.obmevo.ux;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;

import se.obmevo.ui.LGUtil;

public class L19TextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private String mstrHint;
	private boolean mfSelectAllOnFocus;
	private ImageIcon micon;
	private Integer miIconGap;

	public L19TextField() { this(null, null, 0, null); }
	public L19TextField(String strText) { this(null, strText, 0, null); }
	public L19TextField(String strText, String strHint) { this(null, strText, 0, strHint); }
	public L19TextField(int iColumns) { this(null, null, iColumns, null); }
	public L19TextField(int iColumns, String strHint) { this(null, null, iColumns, strHint); }
	public L19TextField(String strText, int iColumns) { this(null, strText, iColumns, null); }
	public L19TextField(String strText, int iColumns, String strHint) { this(null, strText, iColumns, strHint); }
	public L19TextField(Document doc, String strText, int iColumns) { this(doc, strText, iColumns, null); }
	public L19TextField(Document doc, String strText, int iColumns, String strHint) {
		super(doc, strText, iColumns);
		setHintText(strHint);
	}

	public String getHintText() { return mstrHint == null ? "" : mstrHint; }
	/**
	 * The gap defaults to 3 pixels when unset or reset to null.
	 */
	public int getIconTextGap() { return miIconGap == null ? 3 : miIconGap.intValue(); }

	/**
	 * Example: a 100x20 base with a 16x24 icon and a gap of 3 gives 119x24.
	 */
	@Override public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		if (micon != null) {
			dim.width += getIconTextGap() + micon.getIconWidth(); // Add gap 
			dim.height = Math.max(dim.height, micon.getIconHeight());
		}
		return dim;
	}

	/**
	 * Image observer callback that repaints once the image reports a size above 1 on both axes. It
	 * returns true so that updates, such as the frames of an animated image, keep arriving.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		if (width > 1 && height > 1) repaint();
		return true;
	}
	
	public boolean isSelectAllOnFocus() { return mfSelectAllOnFocus; }

	/**
	 * The icon is drawn after the children, right-aligned inside the right inset and centred
	 * within the vertical insets. For example, a height of 24, top and bottom insets of 2 and a
	 * 16-high icon give y = 2 + (20 - 16) / 2 = 4.
	 */
	public void paintChildren(Graphics g) {
		super.paintChildren(g);

		if (micon != null) { // If icon
			int iW = micon.getIconWidth(); int iH = micon.getIconHeight();
			micon.paintIcon(this, g, getWidth() - getInsets().right - iW, 
				getInsets().top + (getHeight() - (getInsets().top + getInsets().bottom) - iH)/2);
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// The hint shows only while the document is empty and the hint is non-empty, whether or
		// not the field has focus.
		if (getText().length() == 0 && getHintText().length() > 0) {
			Insets ins = getInsets();
			final FontMetrics fm = g.getFontMetrics();
			final int h = getHeight();

			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(UIManager.getColor("TextField.hintColor"));
			// The baseline roughly centres the text: a height of 24 and an ascent of 12 give y =
			// 12 + 6 - 1 = 17, and x starts at the left inset.
			g.drawString(getHintText(), ins.left, h / 2 + fm.getAscent() / 2 - 1);
		}
	}

	/**
	 * The selection is made after the superclass has dispatched the event to focus listeners.
	 */
	public void processFocusEvent(FocusEvent evt) {
		super.processFocusEvent(evt);
		if (evt.getID() == FocusEvent.FOCUS_GAINED && isSelectAllOnFocus()) {
			setSelectionStart(0);
			setSelectionEnd(getText().length());
		}
	}

	/**
	 * The tooltip follows the hint only if it is null while no hint is set, or equals the current
	 * hint. For example, a tooltip "Name" beside hint "Name" becomes the new hint, while a
	 * different tooltip stays. A null tooltip beside a non-empty hint stays null.
	 */
	public void setHintText(String strText) {
		String strTT = getToolTipText();
		boolean fSetToolTip = strTT == null ? getHintText().length() == 0 : strTT.equals(getHintText()); 

		mstrHint = strText;
		if (fSetToolTip) setToolTipText(strText); //If tooltip had no unique value use hint 
		repaint();
		strTT = null;
	}

	/**
	 * A null icon removes it; any other icon is stored as returned by LGUtil.iconToImageIcon.
	 */
	public void setIcon(Icon icon) { micon = icon == null ? null : LGUtil.iconToImageIcon(icon); repaint(); }
	public void setIconTextGap(Integer i) { miIconGap = i; repaint(); }
	public void setSelectAllOnFocus(boolean fSelectAllOnFocus) {
		mfSelectAllOnFocus = fSelectAllOnFocus;
	}
}
