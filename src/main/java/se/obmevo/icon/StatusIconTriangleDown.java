/*
 * Adds a triangle to the given area, with its base along the full top edge and its apex at the
 * bottom centre.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;

/**
 * Status icon: A triangle pointing down.
 */
public class StatusIconTriangleDown extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconTriangleDown(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		areaContext.add(new Area(StatusIconUtil.polygon(new float[] { 0, iW, iW / 2f }, new float[] { 0, 0, iH })));
	}
}
