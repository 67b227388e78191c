package se.obmevo.icon;

import java.awt.Color;
import java.awt.geom.Area;

/**
 * Status icon: A five-pointed star with a point at the top.
 */
public class StatusIconPentagram extends StatusIcon2 {
	private static final long serialVersionUID = 1L;

	public StatusIconPentagram(int iW, int iH, Color clr) {
		super(iW, iH, clr);
	}

	protected void paintIconImpl(Area areaContext, int iW, int iH) {
		float[] rgfX = new float[10], rgfY = new float[10];
		for (int i = 0; i < 10; i++) {
			// Ten points 36 degrees apart, starting straight up at -90; the even ones are the
			// outer tips.
			double d = Math.toRadians(-90 + i * 36);
			// Outer points alternate with inner corners at 0.382 of the radius.
			double dR = i % 2 == 0 ? 1d : 0.382d;
			// Half the width and height scale each point, so the star stretches to the box: 20
			// wide puts the side tips 10 from the centre.
			rgfX[i] = (float) (iW / 2d + Math.cos(d) * dR * iW / 2d);
			rgfY[i] = (float) (iH / 2d + Math.sin(d) * dR * iH / 2d);
		}
		areaContext.add(new Area(StatusIconUtil.polygon(rgfX, rgfY)));
	}
}
