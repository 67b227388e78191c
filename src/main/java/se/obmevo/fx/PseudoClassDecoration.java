/*
 * A ControlsFX decoration that adds no node of its own: applying it switches the given CSS
 * pseudo-classes on for the target node, and removing it switches them off.
 */
package se.obmevo.fx;

import javafx.css.PseudoClass;
import javafx.scene.Node;

import org.controlsfx.control.decoration.Decoration;

public class PseudoClassDecoration extends Decoration {

	private final PseudoClass[] mclassPseudo;
	
	/**
	 * At least one pseudo-class is required; null or an empty list throws
	 * IllegalArgumentException.
	 */
	public PseudoClassDecoration(PseudoClass... pseudoClass) {
		super();
		if(pseudoClass == null || pseudoClass.length == 0) {
			throw new IllegalArgumentException("var-arg pseudo class array must not be null or empty");
		}
		mclassPseudo = pseudoClass;
	}
	
	@Override
	public Node applyDecoration(Node targetNode) {
		for(PseudoClass pseudo : mclassPseudo) {
			targetNode.pseudoClassStateChanged(pseudo, true);
		}
		return null;
	}
	
	@Override
	public void removeDecoration(Node targetNode) {
		for(PseudoClass pseudo : mclassPseudo) {
			targetNode.pseudoClassStateChanged(pseudo, false);
		}
	}

}
