package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;

/**
 * Status icon: A diamond: a square standing on a corner.
 */
public class StatusIconDiamond extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconDiamond(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		// Corners at the middles of the four sides, clockwise from the top, so the shape fills
		// half the box.
		areaContext.add(new Area(StatusIconUtil.polygon(new float[] { iW / 2f, iW, iW / 2f, 0 }, new float[] { 0, iH / 2f, iH, iH / 2f })));
	}
}
