/*
 * Adds children to a component model: the container keeps an ordered list of child models and
 * tracks which child is hovered and which is selected.
 */
package se.obmevo.core.layout;

import java.util.List;

import se.obmevo.core.IPropertyModel;

public interface ILayoutContainerModel extends ILayoutComponentModel, IPropertyModel {
	public abstract void clearLayout();
	public abstract ILayoutComponentModel currentHoverProperty();
	public abstract ILayoutComponentModel currentSelectionProperty();
	public abstract ILayoutComponentModel getCurrentHover();
	public abstract ILayoutComponentModel getCurrentSelection();
	/**
	 * In the grid models this is the live child list. It is also the lock they synchronize on
	 * while reading or changing the children.
	 */
	public abstract List<ILayoutComponentModel> getLayoutChildren();
	public abstract boolean hasContent();
	public abstract boolean hasStaticContent();
	public abstract List<ILayoutComponentModel> hoverStack();
	public abstract void removeComponentWithID(String strID);
	public abstract void removeLayoutChild(ILayoutComponentModel cmp);
	public abstract void setCurrentHover(ILayoutComponentModel mod);
	public abstract void setCurrentSelection(ILayoutComponentModel mod);
}
