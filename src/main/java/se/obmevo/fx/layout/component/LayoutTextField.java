/*
 * Binds a text field's text and prompt text to the model's "text" and "promptText" properties,
 * while user typing is pushed back through setText. The control is built lazily on the first
 * getNode call, by way of createTextField.
 */
package se.obmevo.fx.layout.component;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.core.layout.LayoutTextFieldModel;

public abstract class LayoutTextField extends ALayoutComponent<LayoutTextFieldModel> {

	private transient CustomTextField mtf;

	public LayoutTextField(LayoutTextFieldModel mod) {
		super(mod);
	}

	/**
	 * Subclasses can override this hook to return a decorated CustomTextField, and getNode calls
	 * it only once.
	 */
	protected CustomTextField createTextField() {
		return new CustomTextField();
	}

	@Override
	public String getLayoutTypeID() {
		return "textfield";
	}

	@Override
	public CustomTextField getNode() {
		if (mtf == null) {
			mtf = createTextField();
			mtf.textProperty().addListener(getInvalidationListener());
			// push edits back to the model
			mtf.textProperty().addListener((o, oldV, newV) -> getLayoutModel().setText(newV));
			mtf.promptTextProperty().addListener(getInvalidationListener());
		}
		return mtf;
	}

	@Override
	protected void layoutModelChanged(LayoutTextFieldModel oldV, LayoutTextFieldModel newV) {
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
