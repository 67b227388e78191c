/*
 * Shows a 14-pixel pin icon drawn from the pinned flag. setPinned stores the flag and repaints.
 * The inner icon reads the flag at each paint: when unpinned it turns 45 degrees about its centre
 * and draws the head as an outline.
 */
package se.obmevo.ui;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label showing a pin: upright with a filled head while pinned, tilted and hollow while not.
 */
public class PinLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	private static final int SIZE = 14;

	private boolean mfPinned;

	public PinLabel() {
		super();
		setIcon(new PinIcon());
		setPinned(false);
	}

	public boolean isPinned() {
		return mfPinned;
	}

	public void setPinned(boolean fPinned) {
		mfPinned = fPinned;
		repaint();
	}

	private class PinIcon implements Icon {
		public int getIconWidth() {
			return SIZE;
		}

		public int getIconHeight() {
			return SIZE;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(x, y);
			if (!mfPinned)
				g2.rotate(Math.toRadians(45), SIZE / 2d, SIZE / 2d);
			// With no component given, the label's own foreground is used.
			g2.setColor(c == null ? getForeground() : c.getForeground());
			g2.setStroke(new BasicStroke(1.5f));
			// The 7-pixel head is centred at the top, and the shaft runs from its bottom at 7.5 to
			// the lower edge.
			Ellipse2D head = new Ellipse2D.Double(SIZE / 2d - 3.5, 0.5, 7, 7);
			if (mfPinned)
				g2.fill(head);
			else
				g2.draw(head);
			g2.draw(new Line2D.Double(SIZE / 2d, 7.5, SIZE / 2d, SIZE - 0.5));
			g2.dispose();
		}
	}
}
