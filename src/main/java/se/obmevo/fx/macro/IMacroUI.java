/*
 * Builds the input region for one named variant parameter of macros.
 */
package se.obmevo.fx.macro;

import java.util.List;

import javafx.scene.layout.Region;

import se.obmevo.macro.IMacro;

public interface IMacroUI {

	public Region getVariantParameterInputNode(int state, int index, String name, List<IMacro> macros);

}
