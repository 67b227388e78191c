package se.obmevo.fx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FontUIResource;

/**
 * UI delegate of L19ProgressBar, registered in UIManager under "L19ProgressBarUI" together with
 * the L19ProgressBar.* colours and font the bar reads. Paints the track in the track background
 * and the part from min to the value in the track value colour: as a rounded bar (horizontal,
 * filling left to right, or vertical, filling bottom to top) or as a ring filling clockwise from
 * twelve o'clock with the value and unit in its middle. An indeterminate bar shows a moving
 * segment.
 */
public class L19ProgressBarUI extends ComponentUI {
	private static final int INDETERMINATE_CYCLE_MS = 1500;
	private static final int INDETERMINATE_REPAINT_MS = 40;

	/**
	 * Puts the delegate and its defaults into UIManager unless a look and feel or the caller has
	 * already set them.
	 */
	public static void installUIDefaults() {
		// UIManager resolves a UI class ID through this key to a class name, then calls that
		// class's static createUI.
		putDefault("L19ProgressBarUI", L19ProgressBarUI.class.getName());
		putDefault("L19ProgressBar.trackBackground", new ColorUIResource(0xE0E0E0));
		putDefault("L19ProgressBar.trackValueColor", new ColorUIResource(0x3498DB));
		putDefault("L19ProgressBar.background", new ColorUIResource(0xFFFFFF));
		putDefault("L19ProgressBar.foreground", new ColorUIResource(0x333333));
		putDefault("L19ProgressBar.font", new FontUIResource(Font.SANS_SERIF, Font.PLAIN, 12));
	}

	private static void putDefault(String strKey, Object value) {
		if (UIManager.get(strKey) == null) {
			UIManager.put(strKey, value);
		}
	}

	public static ComponentUI createUI(JComponent c) {
		return new L19ProgressBarUI();
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		L19ProgressBar bar = (L19ProgressBar) c;
		Insets ins = c.getInsets();
		// The track size is rounded up, so a track of 6.2 takes 7 pixels.
		int iTrack = (int) Math.ceil(bar.getTrackSize());
		if (bar.isCircular()) {
			FontMetrics fm = c.getFontMetrics(c.getFont());
			// The ring fits the widest value text, "100" plus the unit, with 8 pixels spare and a
			// track on each side. Text 30 wide and track 6 give a diameter of 30 + 8 + 12 = 50.
			int iDiameter = fm.stringWidth("100" + (bar.getUnit() == null ? "" : bar.getUnit())) + 8 + 2 * iTrack;
			return new Dimension(iDiameter + ins.left + ins.right, iDiameter + ins.top + ins.bottom);
		}
		if (bar.isVertical()) {
			return new Dimension(iTrack + ins.left + ins.right, 100 + ins.top + ins.bottom);
		}
		return new Dimension(100 + ins.left + ins.right, iTrack + ins.top + ins.bottom);
	}

	/**
	 * Share of the track the value covers, 0 to 1.
	 */
	static double getFraction(L19ProgressBar bar) {
		// A range of zero or less gives 0. Otherwise the share is clamped: with min 0 and max 200,
		// a value of 50 gives 0.25 and 250 gives 1.
		double dRange = bar.getMaxValue() - bar.getMinValue();
		if (dRange <= 0) {
			return 0;
		}
		return Math.max(0, Math.min(1, (bar.getValue() - bar.getMinValue()) / dRange));
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		L19ProgressBar bar = (L19ProgressBar) c;
		Insets ins = c.getInsets();
		int w = c.getWidth() - ins.left - ins.right;
		int h = c.getHeight() - ins.top - ins.bottom;
		if (w <= 0 || h <= 0) {
			return;
		}
		// This is a copy of the graphics, so the hints and the translation stay off the caller's
		// graphics. It is disposed even if painting throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(ins.left, ins.top);
			// Indeterminate: a quarter of the track moving through one cycle.
			double dPhase = (System.currentTimeMillis() % INDETERMINATE_CYCLE_MS) / (double) INDETERMINATE_CYCLE_MS;
			if (bar.isCircular()) {
				paintCircular(g2, bar, w, h, dPhase);
			} else {
				paintLinear(g2, bar, w, h, dPhase);
			}
		} finally {
			g2.dispose();
		}
		if (bar.isIndeterminate()) {
			// Each paint schedules the next one while the bar is indeterminate. The phase comes
			// from the clock, so all indeterminate bars move in step.
			c.repaint(INDETERMINATE_REPAINT_MS);
		}
	}

	private static void setColor(Graphics2D g2, Color clr) {
		// A missing colour paints gray instead of keeping the previous colour.
		g2.setColor(clr == null ? Color.GRAY : clr);
	}

	private void paintLinear(Graphics2D g2, L19ProgressBar bar, int w, int h, double dPhase) {
		boolean fVertical = bar.isVertical();
		// The track is never thicker than the component across its length. The corner arc is never
		// larger than the track thickness.
		double dTrack = Math.min(bar.getTrackSize(), fVertical ? w : h);
		double dLength = fVertical ? h : w;
		double dArc = Math.min(bar.getTrackArc(), dTrack);
		// The track is centred across its length direction.
		double dCross = ((fVertical ? w : h) - dTrack) / 2;
		setColor(g2, bar.getTrackBackground());
		g2.fill(fVertical ? new RoundRectangle2D.Double(dCross, 0, dTrack, dLength, dArc, dArc)
				: new RoundRectangle2D.Double(0, dCross, dLength, dTrack, dArc, dArc));

		double dStart;
		double dValueLength;
		if (bar.isIndeterminate()) {
			dValueLength = dLength / 4;
			// A quarter-length segment travels from just before the start to just past the end.
			// With length 100 it is 25 long and starts at -25 at phase 0, 37.5 at phase 0.5 and
			// 100 at phase 1.
			dStart = (dLength + dValueLength) * dPhase - dValueLength;
		} else {
			dStart = 0;
			dValueLength = dLength * getFraction(bar);
		}
		if (dValueLength <= 0) {
			return;
		}
		// Clipping to the track cuts the value at the track's rounded ends.
		java.awt.Shape clipOld = g2.getClip();
		g2.clip(fVertical ? new RoundRectangle2D.Double(dCross, 0, dTrack, dLength, dArc, dArc)
				: new RoundRectangle2D.Double(0, dCross, dLength, dTrack, dArc, dArc));
		setColor(g2, bar.getTrackValueColor());
		// Vertical bars fill from the bottom up.
		g2.fill(fVertical ? new RoundRectangle2D.Double(dCross, dLength - dStart - dValueLength, dTrack, dValueLength, dArc, dArc)
				: new RoundRectangle2D.Double(dStart, dCross, dValueLength, dTrack, dArc, dArc));
		g2.setClip(clipOld);
	}

	private void paintCircular(Graphics2D g2, L19ProgressBar bar, int w, int h, double dPhase) {
		double dTrack = bar.getTrackSize();
		// The stroke is centred on the arc, so taking one track off the diameter keeps the ring
		// inside. A 60 by 40 area with track 8 gives diameter 32 at x 14, y 4, and the stroke
		// spans y 0 to 40.
		double dDiameter = Math.min(w, h) - dTrack;
		if (dDiameter <= 0) {
			return;
		}
		double x = (w - dDiameter) / 2;
		double y = (h - dDiameter) / 2;
		g2.setStroke(new BasicStroke((float) dTrack, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		setColor(g2, bar.getTrackBackground());
		g2.draw(new Arc2D.Double(x, y, dDiameter, dDiameter, 0, 360, Arc2D.OPEN));

		setColor(g2, bar.getTrackValueColor());
		if (bar.isIndeterminate()) {
			// A quarter arc moves clockwise once per cycle; no value text is drawn.
			g2.draw(new Arc2D.Double(x, y, dDiameter, dDiameter, 90 - 360 * dPhase, -90, Arc2D.OPEN));
			return;
		}
		// Angles run counter-clockwise from three o'clock, so a negative extent from 90 fills
		// clockwise from twelve o'clock.
		double dExtent = -360 * getFraction(bar);
		if (dExtent != 0) {
			g2.draw(new Arc2D.Double(x, y, dDiameter, dDiameter, 90, dExtent, Arc2D.OPEN));
		}

		// The value is rounded to a whole number, so 99.6 shows as 100.
		String str = Math.round(bar.getValue()) + (bar.getUnit() == null ? "" : bar.getUnit());
		g2.setFont(bar.getFont());
		FontMetrics fm = g2.getFontMetrics();
		setColor(g2, bar.getTrackValueColor());
		// The baseline is half the free height down plus the ascent, which centres the text
		// vertically.
		g2.drawString(str, (float) ((w - fm.stringWidth(str)) / 2.0), (float) ((h - fm.getHeight()) / 2.0 + fm.getAscent()));
	}
}
