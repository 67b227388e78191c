/*
 * Text model that differs from its base only by reporting the layout type textarea.
 */
package se.obmevo.core.layout;

public abstract class LayoutTextAreaModel extends ALayoutTextModel {
	private static final long serialVersionUID = 1L;

	@Override
	public String getLayoutTypeID() {
		return "textarea";
	}
}
