package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Status icon: A minus sign: a horizontal bar a third of the height thick.
 */
public class StatusIconMinus extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconMinus(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		// The bar runs the full width, from a third to two thirds of the height.
		areaContext.add(new Area(new Rectangle2D.Float(0, iH / 3f, iW, iH / 3f)));
	}
}
