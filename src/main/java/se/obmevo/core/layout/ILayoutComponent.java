/*
 * View-side contract linking a layout model, its type ID, setup pane and hover.
 */
package se.obmevo.core.layout;

public interface ILayoutComponent<T extends ILayoutComponentModel>
{
	T getLayoutModel();

	String getLayoutTypeID();

	ILayoutComponentSetupPane getSetupPane();

	boolean isHover();

}
