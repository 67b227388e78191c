package se.obmevo.ui;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * A flat button for an icon. The style "only" shows the icon alone, with no button face, border
 * or focus mark; any other style keeps the look and feel's button face around the icon.
 */
public class LIconButton extends JButton {
	private static final long serialVersionUID = 1L;

	public LIconButton(Icon icon, String strStyle) {
		super(icon);
		if ("only".equals(strStyle)) {
			// Zero insets make the button exactly the icon's size.
			setBorder(new EmptyBorder(0, 0, 0, 0));
			setContentAreaFilled(false);
			setBorderPainted(false);
			setFocusPainted(false);
		}
		// Rollover stays on for every style.
		setRolloverEnabled(true);
	}
}
