/*
 * Adds a six-cornered polygon to the given area, with its corners on the icon's inscribed ellipse
 * every 60 degrees.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;

/**
 * Status icon: A regular hexagon with a corner at the top.
 */
public class StatusIconHexagon extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconHexagon(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		float[] rgfX = new float[6], rgfY = new float[6];
		for (int i = 0; i < 6; i++) {
			// -90 degrees puts corner 0 at top centre because y grows downward, and corner 1 at
			// -30 is upper right.
			double d = Math.toRadians(-90 + i * 60);
			rgfX[i] = (float) (iW / 2d + Math.cos(d) * iW / 2d);
			rgfY[i] = (float) (iH / 2d + Math.sin(d) * iH / 2d);
		}
		areaContext.add(new Area(StatusIconUtil.polygon(rgfX, rgfY)));
	}
}
