/*
 * Grid container backed by a GridPane. It places only grid-cell models, at each cell's x and y,
 * using nodes from createCell. It binds the model's spacingX and spacingY to the pane's hgap and
 * vgap, and rebinds them on every model swap.
 */
package se.obmevo.fx.layout.component;

import java.util.List;

import javafx.scene.layout.GridPane;

import se.obmevo.core.layout.ILayoutComponentModel;
import se.obmevo.core.layout.LayoutGridCellModel;
import se.obmevo.core.layout.LayoutGridModel;

public abstract class LayoutGrid extends ALayoutContainer<LayoutGridModel> {
	public LayoutGrid(LayoutGridModel mod) {
		super(mod);
	}

	@Override
	protected void childrenAdded(List<? extends ILayoutComponentModel> lstData) {
		for (ILayoutComponentModel cell : lstData) {
			// Child models that are not grid cells are skipped and get no node.
			if (cell instanceof LayoutGridCellModel) {
				getNode().add(createCell((LayoutGridCellModel) cell),
						((LayoutGridCellModel) cell).getGridPositionX(),
						((LayoutGridCellModel) cell).getGridPositionY());
			}
		}
	}

	protected abstract LayoutGridCell createCell(LayoutGridCellModel cellModel);

	@Override
	protected GridPane createNode() {
		return new GridPane();
	}

	@Override
	public String getLayoutTypeID() {
		return "grid";
	}

	@Override
	public GridPane getNode() {
		return (GridPane) super.getNode();
	}

	@Override
	protected void layoutModelChanged(LayoutGridModel oldV, LayoutGridModel newV) {
		if (oldV != null) {
			// The spacing listeners are detached before the base class swaps state and
			// re-registered afterwards, so they always follow the current model.
			unregisterChange(oldV, "spacingX");
			unregisterChange(oldV, "spacingY");
		}

		super.layoutModelChanged(oldV, newV);

		if (newV != null) {
			registerChange(newV, "spacingX", getNode().hgapProperty());
			registerChange(newV, "spacingY", getNode().vgapProperty());
			// registerChange reads an unset spacing as 0; the model's own default is 5.
			getNode().setHgap(newV.getSpacingX());
			getNode().setVgap(newV.getSpacingY());
		}
	}
}
