package se.obmevo.ui;

import java.util.EventListener;

/**
 * Hears the selected tab of an LTabbedBarPane change; the index is -1 when no tab is selected.
 */
public interface TabBarListener extends EventListener {
	/**
	 * Extends EventListener so it can be kept in an EventListenerList.
	 */
	public void tabSelectionChange(LTabbedBarPane pane, int iSelectedIndex);
}
