package se.obmevo.ui.list;

/**
 * Makes the renderers of a list, one per item.
 */
public interface IListPrototypeItem {
	public IListRenderer createRenderer();
}
