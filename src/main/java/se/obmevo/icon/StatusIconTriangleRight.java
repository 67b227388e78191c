/*
 * Adds a triangle to the given area, with its base along the full left edge and its tip at the
 * middle of the right edge.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;

/**
 * Status icon: A triangle pointing right.
 */
public class StatusIconTriangleRight extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconTriangleRight(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		areaContext.add(new Area(StatusIconUtil.polygon(new float[] { 0, iW, 0 }, new float[] { 0, iH / 2f, iH })));
	}
}
