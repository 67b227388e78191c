package se.obmevo;

import javax.swing.JMenuBar;

/**
 * A window that builds its own menu bar.
 */
public interface LMenuHolder {
	/**
	 * Creates the menu bar for the window; null for none.
	 */
	JMenuBar createMenu();
}
