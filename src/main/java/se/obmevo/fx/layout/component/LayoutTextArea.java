/*
 * Binds a wrapping text area to a model's text and prompt text, and writes user edits back through
 * setText so that the model follows the control.
 */
package se.obmevo.fx.layout.component;

import javafx.scene.control.TextArea;

import se.obmevo.core.layout.LayoutTextAreaModel;

public abstract class LayoutTextArea extends ALayoutComponent<LayoutTextAreaModel> {

	private transient TextArea mta;

	public LayoutTextArea(LayoutTextAreaModel mod) {
		super(mod);
	}

	@Override
	public String getLayoutTypeID() {
		return "textarea";
	}

	@Override
	protected TextArea getNode() {
		if (mta == null) {
			mta = new TextArea();
			mta.setWrapText(true);
			// The preferred size is 25 columns by 4 rows, and wrapping keeps long lines inside
			// that width.
			mta.setPrefColumnCount(25);
			mta.setPrefRowCount(4);
			mta.textProperty().addListener(getInvalidationListener());
			// push edits back to the model
			mta.textProperty().addListener((o, oldV, newV) -> getLayoutModel().setText(newV));
			mta.promptTextProperty().addListener(getInvalidationListener());
		}

		return mta;
	}

	@Override
	protected void layoutModelChanged(LayoutTextAreaModel oldV, LayoutTextAreaModel newV) {
		// The old listeners are removed before super swaps the model, so the old model's
		// properties stop feeding this area.
		if (oldV != null) {
			unregisterChange(oldV, "text");
			unregisterChange(oldV, "promptText");
		}

		super.layoutModelChanged(oldV, newV);

		if (newV != null) {
			registerChange(newV, "text", getNode().textProperty());
			registerChange(newV, "promptText", getNode().promptTextProperty());
		}
	}

}
