/*
 * Adds a triangle to the given area, with its tip at the middle of the left edge and its base
 * along the full right edge.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;

/**
 * Status icon: A triangle pointing left.
 */
public class StatusIconTriangleLeft extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconTriangleLeft(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		areaContext.add(new Area(StatusIconUtil.polygon(new float[] { 0, iW, iW }, new float[] { iH / 2f, 0, iH })));
	}
}
