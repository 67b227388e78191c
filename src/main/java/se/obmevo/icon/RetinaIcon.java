package se.obmevo.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 * Makes Icons look good on high res displays. Size of an icon stays the same as
 * before, but the quality of the icon is much higher.
 * <br><br>
 * Extend this class if you create an Icon and use a Graphics2D as canvas:
 * <br>
 * <pre>
 * public class ResizingIcon extends RetinaIcon {
 * 
 * 	public ResizingIcon(double dScaleFactor) {
 * 		super(dScaleFactor);
 * 	}
 * 
 * 	public void paintIcon(Component c, Graphics g, int x, int y) {
 * 		Graphics2D g2d = (Graphics2D) g;
 * 		g2d.translate(x, y);
 * 		// paint icon here
 * 		g2d.translate(-x, -y);
 * 	}
 * }
 * </pre>
 * 
 * 
 * Or wrap an existing ImageIcon:
 * 
 * <pre>
 * super(imgIcon, getDeviceScaleFactor());
 * </pre> 
 */
public class RetinaIcon extends ImageIcon {
	
	private static final long serialVersionUID = 1L;
	private double mdScaleFactor;

	public RetinaIcon(double dScaleFactor) {
		mdScaleFactor = dScaleFactor;
	}
	
	public RetinaIcon(Image image, double dScaleFactor) {
		super(image);
		mdScaleFactor = dScaleFactor;
	}
	
	/**
	 * Reports the logical size: with scale factor 2, a 64-pixel image gives 32.
	 */
	public int getIconWidth() {
		return (int) (super.getIconWidth()  * 1 / mdScaleFactor);
	};

	public int getIconHeight() {
		return (int) (super.getIconHeight() * 1 / mdScaleFactor);
	};

	/**
	 * Draws the full-resolution image scaled down by the factor into the logical-size area, so on
	 * a 2x display all pixels are used.
	 */
	public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
		ImageObserver observer = getImageObserver();
		if (observer == null) {
			observer = c;
		}
		Image image = getImage();
		int width = getIconWidth();
		int height = getIconHeight();
		// The clip is the logical size times the factor, which gives back the image size apart
		// from rounding lost in the integer casts.
		Graphics2D g2d = (Graphics2D) g.create(x, y, (int) (width * mdScaleFactor), (int) (height * mdScaleFactor));
		g2d.scale(1 / mdScaleFactor, 1 / mdScaleFactor);
			g2d.drawImage(image, 0, 0, observer);
		g2d.scale(mdScaleFactor, mdScaleFactor);
		g2d.dispose();
	}

}
