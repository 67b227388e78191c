/*
 * A text field with a clear icon and a search icon on its right. The clear icon is visible only
 * while there is text.
 */
package se.obmevo.fx;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

import org.controlsfx.control.textfield.CustomTextField;

public class SearchTextField extends CustomTextField {
	private Node mnodeClear;
	
	public SearchTextField() {
		HBox hb = new HBox();
		hb.getChildren().addAll(getClearNode(),
				LFXUtil.createCircleIconPane(14, 12, "search"));
		setRight(hb);
		getStyleClass().addAll("search-text-field");
	}
	
	private Node getClearNode() {
		if(mnodeClear == null) {
			mnodeClear = LFXUtil.createCircleIconPane(14, 12, "clear");
			mnodeClear.setCursor(Cursor.HAND);
			mnodeClear.visibleProperty().bind(textProperty().isNotEmpty());
			// Empties the field on mouse press, not on release or click. The bound visibility then
			// hides the icon.
			mnodeClear.setOnMousePressed(me -> setText(""));
		}
		return mnodeClear;
	}
}
