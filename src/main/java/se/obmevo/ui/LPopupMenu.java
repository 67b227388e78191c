package se.obmevo.ui;

import javax.swing.JPopupMenu;

/**
 * The toolkit's popup menu.
 */
public class LPopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * @param fLightWeight <code>true</code> to draw the menu inside the window when it fits,
	 * <code>false</code> to always give it a window of its own
	 */
	public LPopupMenu(boolean fLightWeight) {
		super();
		// A window of its own lets the menu extend past the window's edges.
		setLightWeightPopupEnabled(fLightWeight);
	}
}
