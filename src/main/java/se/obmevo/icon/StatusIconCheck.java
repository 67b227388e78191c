/*
 * Adds a check mark to the given area: a polyline from the left edge down to the bottom and up to
 * the upper right, turned into a filled outline.
 */
package se.obmevo.icon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Path2D;

/**
 * Status icon: A check mark.
 */
public class StatusIconCheck extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconCheck(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		// The stroke is fT times 1.5, a quarter of the smaller side, so a 24 by 24 icon gets a
		// 6-pixel stroke.
		float fT = Math.min(iW, iH) / 6f;
		Path2D path = new Path2D.Float();
		path.moveTo(0, iH * 0.55f);
		path.lineTo(iW * 0.38f, iH);
		path.lineTo(iW, iH * 0.15f);
		areaContext.add(new Area(new BasicStroke(fT * 1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER).createStrokedShape(path)));
	}
}
