/*
 * A contract for one row's view: it holds a single list item, reports selection and edit requests
 * to registered listeners, and carries the selection colours a content pane pushes to it.
 */
package se.obmevo.ui.list;

import java.awt.Color;

public interface IListRenderer {
	public abstract void addEditControlListener(IListEditControlListener listener);

	public abstract void addSelectionControlListener(SelectionControlListener listener);

	public abstract IListItem getData();

	public abstract Color getSelectionBackground();
	public abstract Color getSelectionForeground();

	public abstract void removeEditControlListener(IListEditControlListener listener);

	public abstract void removeSelectionControlListener(SelectionControlListener listener);
	public abstract void setData(IListItem data);
	public abstract void setSelectionBackground(Color clr);
	public abstract void setSelectionForeground(Color clr);
}
