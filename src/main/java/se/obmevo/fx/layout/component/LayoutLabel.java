/*
 * Shows a layout model's text in a label with a minimum size; the label's text follows the model's
 * "text" property, and each text change reports an invalidation.
 */
package se.obmevo.fx.layout.component;

import javafx.scene.control.Label;

import se.obmevo.core.layout.LayoutLabelModel;

public abstract class LayoutLabel extends ALayoutComponent<LayoutLabelModel> {

	private transient Label mlbl;

	public LayoutLabel(LayoutLabelModel mod) {
		super(mod);
	}

	@Override
	public String getLayoutTypeID() {
		return "label";
	}

	@Override
	protected Label getNode() {
		if (mlbl == null) {
			mlbl = new Label();
			mlbl.setMinWidth(40.0);
			mlbl.setMinHeight(20.0);
			mlbl.textProperty().addListener(getInvalidationListener());
		}
		return mlbl;
	}

	@Override
	protected void layoutModelChanged(LayoutLabelModel oldV, LayoutLabelModel newV) {
		super.layoutModelChanged(oldV, newV);

		// The old model's text registration is released before the new model's text is registered
		// to the label.
		if (oldV != null) {
			unregisterChange(oldV, "text");
		}
		if (newV != null) {
			registerChange(newV, "text", getNode().textProperty());
		}
	}

}
