package se.obmevo.fx.skin;

import javafx.scene.control.skin.TooltipSkin;

import se.obmevo.fx.BTooltip;

/**
 * Skin of BTooltip: the stock tooltip label, marked with the "b-tooltip" style class so style
 * sheets can tell it from plain tooltips.
 */
public class LTooltipSkin extends TooltipSkin {

	public LTooltipSkin(BTooltip tooltip) {
		super(tooltip);
		// getNode is the stock tooltip label; this class is added next to its existing classes.
		getNode().getStyleClass().add("b-tooltip");
	}
}
