package se.obmevo.fx.skin;

import javafx.scene.Cursor;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Region;

import se.obmevo.macro.MacroItem;

/**
 * Overlay node laid over the text of one macro item. A parameter node stands for a macro nested in
 * a parameter of the macro being edited.
 */
public class MacroNode extends Region
{
	private MacroItem mmacro;
	private boolean mfParameterNode;

	public MacroNode(MacroItem macro, boolean fParameterNode)
	{
		super();

		mmacro = macro;
		// Both values stay fixed for the node's life.
		mfParameterNode = fParameterNode;

		getStyleClass().add("macro-overlay");
		setCursor(Cursor.HAND);
		// A null item, or an item without a macro, gets no tooltip but still gets the style and
		// the cursor.
		if (macro != null && macro.getMacro() != null)
			Tooltip.install(this, new Tooltip(macro.getMacro().getMacroTagName()));
	}

	public MacroItem getMacro()
	{
		return mmacro;
	}

	public boolean isParameterNode()
	{
		return mfParameterNode;
	}
}
