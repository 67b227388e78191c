package se.obmevo.ui;

import java.util.EventListener;

/**
 * Hears a tab being selected or deselected.
 */
public interface TabListener extends EventListener {
	/**
	 * fSelected is the tab's new state, true when it became selected.
	 */
	public void tabSelectionChange(ITab tab, boolean fSelected);
}
