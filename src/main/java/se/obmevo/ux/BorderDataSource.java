package se.obmevo.ux;

import java.awt.geom.Path2D;

/**
 * Supplies the two outlines a bordered component needs to fill and clip its background.
 */
public interface BorderDataSource {

	/**
	 * defines the path to define background
	 */
	Path2D getBorderPath();
	
	/**
	 * defines the outer path, used for clipping area
	 */
	Path2D getBorderOuterPath();

}
