package se.obmevo.icon;

import java.awt.geom.Path2D;

/**
 * Shape helpers for the status icons.
 */
final class StatusIconUtil {
	private StatusIconUtil() {}

	/**
	 * The closed polygon through the points.
	 */
	static Path2D polygon(float[] rgfX, float[] rgfY) {
		Path2D path = new Path2D.Float();
		// Needs at least one point, and rgfY at least as long as rgfX; rgfX sets the count.
		path.moveTo(rgfX[0], rgfY[0]);
		for (int i = 1; i < rgfX.length; i++)
			path.lineTo(rgfX[i], rgfY[i]);
		path.closePath();
		return path;
	}
}
