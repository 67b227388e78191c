/*
 * Paints a circle in the look and feel's button background behind the icon. The circle is
 * brightened on rollover, and the superclass then draws only the icon, since the face, border and
 * focus mark are off. The preferred size is a square around the icon and insets, and contains()
 * limits hits to the circle.
 */
package se.obmevo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A small circular button that shows only an icon. The circle is darker while pressed and the
 * icon greys out while disabled.
 */
public class LRoundButton extends JButton {
	private static final long serialVersionUID = 1L;

	public LRoundButton(Icon icon) {
		super(icon);
		setBorder(new EmptyBorder(3, 3, 3, 3));
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
	}

	@Override
	public Dimension getPreferredSize() {
		Insets ins = getInsets();
		int iW = getIcon() == null ? 16 : getIcon().getIconWidth();
		int iH = getIcon() == null ? 16 : getIcon().getIconHeight();
		// A 16 by 16 icon with the 3-pixel insets gives a 22 by 22 square.
		int iD = Math.max(iW + ins.left + ins.right, iH + ins.top + ins.bottom);
		return new Dimension(iD, iD);
	}

	@Override
	public boolean contains(int iX, int iY) {
		double dR = Math.min(getWidth(), getHeight()) / 2.0;
		double dX = iX - getWidth() / 2.0;
		double dY = iY - getHeight() / 2.0;
		// On 22 by 22, the corner point 0,0 lies about 15.6 from the centre, beyond the radius 11,
		// so it is no hit.
		return dX * dX + dY * dY <= dR * dR;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		ButtonModel model = getModel();
		Color clr = UIManager.getColor("Button.background");
		// One less than the shorter side keeps the circle's edge inside the bounds.
		int iD = Math.min(getWidth(), getHeight()) - 1;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (clr == null) clr = Color.LIGHT_GRAY;
		if (model.isPressed() && model.isArmed()) {
			clr = clr.darker();
		} else if (model.isRollover()) {
			clr = clr.brighter();
		}
		g2.setColor(clr);
		g2.fillOval((getWidth() - iD) / 2, (getHeight() - iD) / 2, iD, iD);
		g2.dispose();
		super.paintComponent(g);
	}
}
