/*
 * TableView that installs a HeaderOnlyTableSkin for itself as soon as it is constructed.
 */
package se.obmevo.fx;

import javafx.scene.control.TableView;

import se.obmevo.fx.skin.HeaderOnlyTableSkin;

public class HeaderOnlyTableView<T> extends TableView<T>
{
	public HeaderOnlyTableView()
	{
		super();
		super.setSkin(new HeaderOnlyTableSkin<T>(this));
	}
}
