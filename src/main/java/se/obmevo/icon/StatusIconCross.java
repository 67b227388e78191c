/*
 * Adds two diagonal bars, corner to corner, to the given area, then clips the area to the icon's
 * rectangle.
 */
package se.obmevo.icon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Status icon: A cross: two diagonal bars.
 */
public class StatusIconCross extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconCross(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		// The bar thickness is a quarter of the smaller side: 24 by 16 gives 4.
		float fT = Math.min(iW, iH) / 4f;
		BasicStroke stroke = new BasicStroke(fT, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		areaContext.add(new Area(stroke.createStrokedShape(new Line2D.Float(0, 0, iW, iH))));
		areaContext.add(new Area(stroke.createStrokedShape(new Line2D.Float(0, iH, iW, 0))));
		// Butt caps on the diagonals reach past the corners by half the stroke, and this
		// intersection cuts them back.
		areaContext.intersect(new Area(new Rectangle2D.Float(0, 0, iW, iH)));
	}
}
