package se.obmevo.ux;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Button whose RoundedBorder is drawn in its own frame colour; without one the frame is not drawn.
 */
public class L19Button extends JButton {
	private static final long serialVersionUID = 1L;

	private Color mclrFrame;

	public L19Button() {
		super();
	}

	public Color getFrameColor() {
		return mclrFrame;
	}

	public void setFrameColor(Color clr) {
		mclrFrame = clr;
		repaint();
	}
}
