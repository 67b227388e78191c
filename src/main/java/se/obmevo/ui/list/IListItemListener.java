package se.obmevo.ui.list;

import java.util.EventListener;

/**
 * Hears a list item change in a way that its view must show.
 */
public interface IListItemListener extends EventListener {
	public void listItemUIChange(IListItem item);
}
