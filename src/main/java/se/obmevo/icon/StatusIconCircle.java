/*
 * Adds a filled ellipse to the given area, spanning the full width and height, so a square icon
 * gets a circle touching every edge.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * Status icon: A filled circle.
 */
public class StatusIconCircle extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconCircle(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		areaContext.add(new Area(new Ellipse2D.Float(0, 0, iW, iH)));
	}
}
