package se.obmevo.ui.list;

/**
 * An element of an AListPane: carries its own selected and editing state and tells its
 * IListItemListeners (the renderers showing it) when its look must change.
 */
public interface IListItem {
	/**
	 * Each renderer showing the item registers here to hear its state changes.
	 */
	public void addListItemListener(IListItemListener listener);

	public boolean isEditing();

	public boolean isSelected();

	public void removeListItemListener(IListItemListener listener);

	public void setEditing(boolean fEditing);

	public void setSelected(boolean fSelected);
}
