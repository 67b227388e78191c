/*
 * Paints a rounded outline in a given color and masks the component's corners outside that outline
 * with the parent's background, so the component appears rounded. The insets reserve the arc size
 * plus half the stroke on every side, which keeps content clear of the curved edge.
 */
package se.obmevo.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

public class RoundedShadowBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;
	
	private Color mclr;

	public RoundedShadowBorder(Color clr) {
		this(clr, 1, 8);
	}

	/**
	 * Half the thickness uses integer division: thickness 1 gives a pad of 0 and insets of 8 for
	 * arc 8, while thickness 4 with arc 8 gives a pad of 2 and insets of 10.
	 */
	public RoundedShadowBorder(Color clr, int iThickness, int iArc) {
		miThickness = iThickness;
		miArc = iArc;
		mclr = clr;
		mStroke = new BasicStroke(iThickness);
		mStrokePad = iThickness / 2;

		mhints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		int pad = iArc + mStrokePad;
		mInsets = new Insets(pad, pad, pad, pad);
	}

	public Insets getBorderInsets(Component c) {
		return mInsets;
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		return getBorderInsets(c);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		
		Graphics2D g2 = (Graphics2D) g;

		// The shape is offset by half the stroke and shrunk by the full thickness so the stroke
		// stays inside the bounds; for example, 100x40 with thickness 2 yields a 98x38 shape at
		// 1,1.
		int bottomLineY = height - miThickness;

		RoundRectangle2D.Double bubble = new RoundRectangle2D.Double(x
				+ mStrokePad, y + mStrokePad, width - miThickness, bottomLineY,
				miArc, miArc);

		Area area = new Area(bubble);

		g2.setRenderingHints(mhints);

		Component parent = c.getParent();

		// Without a parent there is no background to mask with, so only the outline is drawn.
		if (parent != null) {
			Rectangle rect = new Rectangle(0, 0, c.getWidth(), c.getHeight());
			Area borderRegion = new Area(rect);
			borderRegion.subtract(area);
			g2.setColor(parent.getBackground());
			g2.fill(borderRegion);
		}

		g2.setColor(mclr);
		g2.setStroke(mStroke);
		g2.draw(area);
	}

	/**
	 * These initial values are always replaced, since every constructor ends in the three-argument
	 * one, which assigns both fields.
	 */
	private int miThickness = 4;
	private int miArc = 8;

	private Insets mInsets = null;
	private BasicStroke mStroke = null;
	private int mStrokePad;

	RenderingHints mhints;
}
