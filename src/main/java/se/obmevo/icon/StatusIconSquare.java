/*
 * Adds a filled rectangle to the given area, covering the full width and height; it is square only
 * when both sides are equal.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Status icon: A filled square.
 */
public class StatusIconSquare extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconSquare(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		areaContext.add(new Area(new Rectangle2D.Float(0, 0, iW, iH)));
	}
}
