/*
 * Adds a triangle to the given area, with its apex at the top centre and its base along the full
 * bottom edge.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;

/**
 * Status icon: A triangle pointing up.
 */
public class StatusIconTriangleUp extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconTriangleUp(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		areaContext.add(new Area(StatusIconUtil.polygon(new float[] { iW / 2f, iW, 0 }, new float[] { 0, iH, iH })));
	}
}
