/*
 * A horizontal box that only adds the dialog-button-box style class.
 */
package se.obmevo.fx;

import javafx.scene.layout.HBox;

public class DialogButtonBox extends HBox {
	public DialogButtonBox() {
		this.getStyleClass().add("dialog-button-box");
	}
}
