package se.obmevo.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Static helpers for Swing layouts, icons and images.
 */
public final class LGUtil {
	/** Icon keys and the class path resources they load from */
	private static final Map<String, String> MAP_ICON = new HashMap<String, String>();
	static {
		MAP_ICON.put("App.frameIcon", "images/frame.png");
		MAP_ICON.put("App.icon.add", "images/add.png");
		MAP_ICON.put("App.icon.delete", "images/delete.png");
		MAP_ICON.put("App.icon.ordering", "images/ordering.png");
		MAP_ICON.put("App.icon.calendar", "images/calendar.png");
		MAP_ICON.put("App.icon.calendar.hover", "images/calendar_hover.png");
	}
	/**
	 * Icons loaded per key, so each resource is read only once; access is synchronized on this
	 * map.
	 */
	private static final Map<String, ImageIcon> MAP_ICON_CACHE = new HashMap<String, ImageIcon>();

	private LGUtil() {}

	/**
	 * Adds cmp to cnt with GridBagConstraints built from the arguments, in the order of the
	 * GridBagConstraints constructor. The container has a GridBagLayout.
	 */
	public static void addComp(Component cmp, Container cnt, int iX, int iY, int iW, int iH, int iFill, int iPadX, int iPadY, Insets insets, int iAnchor, double dWeightX, double dWeightY) {
		// GridBagConstraints takes weightx, weighty, anchor and fill right after the cell, then
		// insets and padding, so the arguments are reordered here.
		cnt.add(cmp, new GridBagConstraints(iX, iY, iW, iH, dWeightX, dWeightY, iAnchor, iFill, insets, iPadX, iPadY));
	}

	/**
	 * Paints the component into an image, at its current size or its preferred size when it has
	 * not been laid out.
	 */
	public static ImageIcon createImageIcon(JComponent cmp) {
		Dimension dim = cmp.getSize();
		// An unlaid component has size 0; sizing and laying it out first lets paint draw its
		// children in place.
		if (dim.width <= 0 || dim.height <= 0) {
			dim = cmp.getPreferredSize();
			cmp.setSize(dim);
			cmp.doLayout();
		}
		// Math.max keeps the image at least 1x1, since BufferedImage rejects zero sizes.
		BufferedImage img = new BufferedImage(Math.max(1, dim.width), Math.max(1, dim.height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		try {
			// paint rather than paintComponent, so the border and children also land in the image.
			cmp.paint(g2);
		} finally {
			g2.dispose();
		}
		return new ImageIcon(img);
	}

	/**
	 * The scale of the default screen (2.0 on a retina/HiDPI screen), 1.0 without a screen.
	 */
	public static double getDeviceScaleFactor() {
		if (GraphicsEnvironment.isHeadless()) return 1.0;
		// Any failure reading the transform falls back to 1.0 instead of reaching the caller.
		try {
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().getDefaultTransform().getScaleX();
		} catch (Exception e) {
			return 1.0;
		}
	}

	/**
	 * The icon for a key. An icon the look and feel puts under the key in UIManager wins; else the
	 * icon loads from the class path resource registered for the key. An unknown key gives null.
	 */
	public static Icon getIcon(String strKey) {
		Icon icon = UIManager.getIcon(strKey);
		if (icon != null) return iconToImageIcon(icon);

		// Only keys in MAP_ICON are cached; an unknown key returns null each time and stores
		// nothing.
		synchronized (MAP_ICON_CACHE) {
			ImageIcon imgicon = MAP_ICON_CACHE.get(strKey);
			if (imgicon == null && MAP_ICON.containsKey(strKey)) {
				URL url = LGUtil.class.getResource(MAP_ICON.get(strKey));
				imgicon = new ImageIcon(url);
				MAP_ICON_CACHE.put(strKey, imgicon);
			}
			return imgicon;
		}
	}

	/**
	 * An ImageIcon is returned as is; any other icon is painted into an image of its size.
	 */
	public static ImageIcon iconToImageIcon(Icon icon) {
		if (icon instanceof ImageIcon) return (ImageIcon) icon;
		// An icon with no size still gets a 1x1 image; paintIcon is given no component.
		BufferedImage img = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = img.createGraphics();
		try {
			icon.paintIcon(null, g2, 0, 0);
		} finally {
			g2.dispose();
		}
		return new ImageIcon(img);
	}
}
