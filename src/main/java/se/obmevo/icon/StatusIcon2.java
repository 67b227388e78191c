/*
 * Abstract base for flat, single-colour shape icons that are rendered once, in the constructor. A
 * subclass adds its shape to the shared Area in device pixels through paintIconImpl. The
 * constructor fills that area with the colour into an ARGB image of the scaled size, and
 * RetinaIcon then reports the unscaled size. createIcon maps shape names to subclasses.
 */
package se.obmevo.icon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import se.obmevo.ui.LGUtil;

public abstract class StatusIcon2 extends RetinaIcon {
	
	private static final long serialVersionUID = 1L;
	private Area mareaPaint;
	private Color mclr;
	
	public StatusIcon2(int iW, int iH, Color clr) {
		super(LGUtil.getDeviceScaleFactor());
		mclr = clr;
		// Example: 16x16 at a scale factor of 2 gives a 32x32 image, which getIconWidth and
		// getIconHeight report back as 16x16.
		int iIconW = (int) (iW * LGUtil.getDeviceScaleFactor());
		int iIconH = (int) (iH * LGUtil.getDeviceScaleFactor());
		getArea().reset();
		// This runs inside the superclass constructor, before subclass field initialisers, so
		// implementations must not rely on their own instance fields.
		paintIconImpl(getArea(), iIconW, iIconH);
		
		BufferedImage img = new BufferedImage(iIconW, iIconH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(getColor());
		g2.fill(getArea());
		setImage(img);
	}
	
	/**
	 * Creates icon
	 * @param iW icon width
	 * @param iH icon height
	 * @param strType circle, diamond, square, arrowUp, arrowDown, arrowLeft, arrowRight, hexagon, pentagram, plus, minus, check, cross
	 * @param color the color
	 * @return the icon or null if type does not exist
	 */
	public static ImageIcon createIcon(int iW, int iH, String strType, Color color) {
		// Matching is case-sensitive; a null or unknown name falls through to null.
		if ("circle".equals(strType)) {
			return new StatusIconCircle(iW, iH, color);
		}
		if ("diamond".equals(strType)) {
			return new StatusIconDiamond(iW, iH, color);
		}
		if ("square".equals(strType)) {
			return new StatusIconSquare(iW, iH, color);
		}
		if ("arrowUp".equals(strType)) {
			return new StatusIconTriangleUp(iW, iH, color);
		}
		if ("arrowDown".equals(strType)) {
			return new StatusIconTriangleDown(iW, iH, color);
		}
		if ("arrowLeft".equals(strType)) {
			return new StatusIconTriangleLeft(iW, iH, color);
		}
		if ("arrowRight".equals(strType)) {
			return new StatusIconTriangleRight(iW, iH, color);
		}
		if ("hexagon".equals(strType)) {
			return new StatusIconHexagon(iW, iH, color);
		}
		if ("pentagram".equals(strType)) {
			return new StatusIconPentagram(iW, iH, color);
		}
		if ("plus".equals(strType)) {
			return new StatusIconPlus(iW, iH, color);
		}
		if ("minus".equals(strType)) {
			return new StatusIconMinus(iW, iH, color);
		}
		if ("check".equals(strType)) {
			return new StatusIconCheck(iW, iH, color);
		}
		if ("cross".equals(strType)) {
			return new StatusIconCross(iW, iH, color);
		}
		return null;
	}
	
	protected Area getArea() {
		if (mareaPaint == null) {
			mareaPaint = new Area();
		}
		return mareaPaint;
	}
	
	public Color getColor() {
		return mclr;
	}
	
	/**
	 * Receives the area in device pixels and must add the shape to it; the caller then fills it.
	 */
	protected abstract void paintIconImpl(Area areaContext, int iW, int iH);
	
}
