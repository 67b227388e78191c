package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

/**
 * Status icon: A plus sign: a bar a third of the size thick each way.
 */
public class StatusIconPlus extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconPlus(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		areaContext.add(new Area(new Rectangle2D.Float(0, iH / 3f, iW, iH / 3f)));
		// The two bars overlap in the middle ninth; adding them to the Area merges them into one
		// outline.
		areaContext.add(new Area(new Rectangle2D.Float(iW / 3f, 0, iW / 3f, iH)));
	}
}
