package se.obmevo.fx.skin;

import javafx.scene.control.MenuItem;

import se.obmevo.macro.IMacro;

/**
 * Menu item labelled with the tag name of one macro.
 */
public class MacroMenuItem extends MenuItem
{
	public MacroMenuItem(IMacro macro)
	{
		// The text is read once here, and a null macro throws.
		super(macro.getMacroTagName());

		getStyleClass().add("macro-menu-item");
	}
}
