package se.obmevo.ui.list;

import java.util.EventListener;

/**
 * Hears a renderer ask for its item to be edited (a double click).
 */
public interface IListEditControlListener extends EventListener {
	/**
	 * item is the renderer's item that should enter editing.
	 */
	public void listItemEditWanted(IListItem item);
}
