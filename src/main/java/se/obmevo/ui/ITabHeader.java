package se.obmevo.ui;

/**
 * The header row of an LTabbedBarPane that shows the tabs in order.
 */
public interface ITabHeader {
	/**
	 * Inserts the tab at iIndex, shifting later tabs one place right.
	 */
	public void insertTabAt(ITab tab, int iIndex);

	/**
	 * Takes the tab out of the header row; the other tabs close up.
	 */
	public void removeTab(ITab tab);
}
