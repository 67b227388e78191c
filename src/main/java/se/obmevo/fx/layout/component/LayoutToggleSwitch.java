/*
 * Binds a toggle switch's label to the model's "text" and its state to "selected". Flipping the
 * switch writes the new state back with setSelected, and each flip also reports an invalidation.
 */
package se.obmevo.fx.layout.component;

import se.obmevo.core.layout.LayoutToggleSwitchModel;
import se.obmevo.fx.BToggleSwitch;

public abstract class LayoutToggleSwitch extends ALayoutComponent<LayoutToggleSwitchModel> {

	private transient BToggleSwitch mtoggle;

	public LayoutToggleSwitch(LayoutToggleSwitchModel mod) {
		super(mod);
	}

	@Override
	public String getLayoutTypeID() {
		return "toggleswitch";
	}

	@Override
	protected BToggleSwitch getNode() {
		if (mtoggle == null) {
			mtoggle = new BToggleSwitch();
			mtoggle.selectedProperty().addListener(getInvalidationListener());
			// push toggles back to the model
			mtoggle.selectedProperty().addListener((o, oldV, newV) -> getLayoutModel().setSelected(newV));
		}

		return mtoggle;
	}

	@Override
	protected void layoutModelChanged(LayoutToggleSwitchModel oldV, LayoutToggleSwitchModel newV) {
		// Both old registrations are dropped before super replaces the model.
		if (oldV != null) {
			unregisterChange(oldV, "text");
			unregisterChange(oldV, "selected");
		}

		super.layoutModelChanged(oldV, newV);

		if (newV != null) {
			registerChange(newV, "text", getNode().textProperty());
			registerChange(newV, "selected", getNode().selectedProperty());
		}
	}

}
