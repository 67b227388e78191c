package se.obmevo.ui.list;

import java.util.EventListener;

/**
 * Hears a renderer ask for its item's selection to change; the modifiers are the extended key
 * modifiers of the mouse press (InputEvent.*_DOWN_MASK).
 */
public interface SelectionControlListener extends EventListener {
	public void listItemSelectionChange(IListItem item, int iKeyModifiers);
}
