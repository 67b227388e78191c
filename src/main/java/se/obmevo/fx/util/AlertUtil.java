/*
 * Shows blocking JavaFX alerts whose message sits in a wrapping label with no header text, and
 * builds corner notifications owned by the primary stage.
 */
package se.obmevo.fx.util;

import java.util.Optional;

import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import org.controlsfx.control.Notifications;

import se.obmevo.fx.StageUtil;

public class AlertUtil {

	public static Optional<ButtonType> alert(Alert.AlertType type, String strTitle, String strMessage, ButtonType ... button)
	{
		Alert alert = new Alert(type, "", button);
		Label lblMessage = new Label(strMessage);
		lblMessage.setWrapText(true);
		// The label replaces the empty content text given to the constructor, so long messages
		// wrap instead of being cut off.
		alert.getDialogPane().setContent(lblMessage);
		alert.setTitle(strTitle);
		alert.setHeaderText(null);
		return alert.showAndWait();
	}

	public static void alert(Alert.AlertType type, String strTitle, String strMessage) {

		Alert alert = new Alert(type);
		Label lblMessage = new Label(strMessage);
		lblMessage.setWrapText(true);
		alert.setTitle(strTitle);
		alert.setHeaderText(null);
		alert.getDialogPane().setContent(lblMessage);
		alert.showAndWait();
	}

	public static Notifications notification(String strTitle, String strMessage)
	{
		Stage stage = StageUtil.getPrimaryStage();
		// Only the builder is returned; nothing appears until the caller shows it.
		return Notifications.create().owner(stage).title(strTitle).text(strMessage).position(Pos.TOP_RIGHT);
	}

	
}
