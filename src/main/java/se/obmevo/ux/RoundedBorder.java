/*
 * Fills the band between an outer and an inner shape, rounded by default. Before that, it repaints
 * the area outside the outer shape with the nearest ancestor's background, so rounded corners
 * blend into the parent. Components implementing BorderDataSource can supply both shapes. The band
 * takes the System.accent colour while focus lies in the component, and L19Button instances use
 * their frame colour instead.
 */
package se.obmevo.ux;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class RoundedBorder extends AbstractBorder {
	private static final long serialVersionUID = 1L;

	private Color mclr;
	private Integer mithickness;
	private Integer miradii;
	private Insets minsets;
	private BasicStroke mstroke;
	private Path2D mpath;
	private Shape mouter;

	public RoundedBorder(Color clr) { this(clr, null, null, null); }
	/**
	 * A null thickness means 1, null insets default to the thickness on every side, and given
	 * insets are copied. A null radius makes paintBorder derive the arc from the painted size.
	 */
	public RoundedBorder(Color clr, Integer ithickness, Integer iradii, Insets inset) {
		mithickness = ithickness;
		miradii = iradii;
		mclr = clr;
		int i = ithickness == null ? 1 : ithickness;
		minsets = inset == null ? new Insets(i, i, i, i) : new Insets(inset.top, inset.left, inset.bottom, inset.right);
	}

	private boolean checkFocus(Component c) {
		Component cF = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return checkFocus(c, cF);
	}

	/**
	 * True when cF is c or, for a Container c, when walking up cF's parents reaches c; for
	 * example, a focused field directly inside panel c matches on the first step up.
	 */
	private boolean checkFocus(Component c, Component cF) {
		if (cF == null) return false;
		if (c != cF && (!(c instanceof Container) || !checkFocus(c, cF.getParent()))) return false;
		return true;
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		if (insets == null) insets = new Insets(minsets.top, minsets.left, minsets.bottom, minsets.right);
		else {
			insets.top = minsets.top;
			insets.left = minsets.left;
			insets.bottom = minsets.bottom;
			insets.right = minsets.right;
		}
		return insets;
	}

	public int getBorderWidth() { return mithickness == null ? 1 : mithickness.intValue(); }
	public Color getLineColor() { return mclr; }
	
	public boolean isBorderOpaque() {
		// Opaque only for an explicit radius of 0, where plain rectangles cover the whole band.
		if (miradii == null || miradii != 0) return false;
		else return true;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if (!(g instanceof Graphics2D))  {
			return;
		}

		Graphics2D g2d = (Graphics2D)g;
		Color oldColor = g2d.getColor();
		int offs = getBorderWidth();
		int size = offs + offs;
		Shape inner;

		// mpath and mouter are fields rebuilt on every paint, so they hold only the shapes of the
		// last component painted.
		mpath = null;
		// If the source returns a null path, the default shapes below replace both the path and
		// the outer shape.
		if (c instanceof BorderDataSource) {
			mstroke = new BasicStroke(offs, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
			mpath = ((BorderDataSource)c).getBorderPath();
			mouter = ((BorderDataSource)c).getBorderOuterPath();
		}

		if (mpath == null) {
			if (miradii != null && miradii == 0) {
				mouter = new Rectangle2D.Float(x, y, width, height);
				inner = new Rectangle2D.Float(x + offs, y + offs, width - size, height - size);
			} else {
				// The default arc is 20% of the smaller side, taken as at least 1; for example,
				// 100x30 gives 6.
				float arc = miradii == null ?
					(float) Math.max(1, Math.min(width, height)) * 0.2f : miradii.intValue();
				mouter = new RoundRectangle2D.Float(x, y, width, height, arc, arc);
				inner = new RoundRectangle2D.Float(x + offs, y + offs, width - size, height - size, arc, arc);
			}

			// Even-odd winding turns the inner shape into a hole, leaving a band offs pixels wide.
			mpath = new Path2D.Float(Path2D.WIND_EVEN_ODD);
			mpath.append(mouter, false);
			mpath.append(inner, false);
		}

		// The corners are filled first, so the band painted next lies on top of them.
		paintOutside(c, g, x, y, width, height);

		// An L19Button with no frame colour gets a fully transparent band.
		if (c instanceof L19Button) {
			if (((L19Button) c).getFrameColor() != null)
				g2d.setColor(((L19Button) c).getFrameColor());
			else g2d.setColor(new Color(0,0,0,0));
		} else g2d.setColor(c.isFocusable() && checkFocus(c) ? UIManager.getColor("System.accent") : mclr);

		g2d.fill(mpath);
		g2d.setColor(oldColor);
	}

	/**
	 * Fills the border's rectangle minus the outer shape with the nearest ancestor background that
	 * is not null. Nothing is painted when no ancestor has one.
	 */
	private void paintOutside(Component c, Graphics g, int x, int y, int width, int height) {
		Component parent = c; Color bg = null;
		do {
			parent = parent.getParent(); bg = parent == null ? null : parent.getBackground();
		} while (parent != null && bg == null);

		if (bg != null) {
			Rectangle rect = new Rectangle(x, y, width, height);
			Area borderRegion = new Area(rect);
			borderRegion.subtract(new Area(mouter));
			g.setClip(borderRegion); g.setColor(bg); g.fillRect(x, y, width, height); g.setClip(null); rect = null; borderRegion = null;
		}
		parent = null; bg = null;
	}
}
