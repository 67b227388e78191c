package se.obmevo.ui;

import java.awt.event.MouseEvent;

/**
 * One tab of an LTabbedBarPane: a component in the tab header that holds the tab's content and
 * tells its TabListeners when its selection changes. Implementations must be Components.
 */
public interface ITab {
	public void addTabListener(TabListener listener);

	public Object getTabContent();

	public int getTabIndex();

	/**
	 * Setting the same enabled state again fires no property change.
	 */
	public boolean isTabEnabled();

	/**
	 * Setting the same selection again tells no TabListener.
	 */
	public boolean isTabSelected();

	/**
	 * Called when the platform's popup trigger is pressed on the tab.
	 */
	public void popupTriggered(MouseEvent evt);

	public void removeTabListener(TabListener listener);

	/**
	 * Enables or disables the tab; a change fires the component's "enabled" property change.
	 */
	public void setTabEnabled(boolean fEnabled);

	public void setTabIndex(int iIndex);

	/**
	 * Selects or deselects the tab; a change is told to the TabListeners.
	 */
	public void setTabSelected(boolean fSelected);
}
