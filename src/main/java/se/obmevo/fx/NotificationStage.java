package se.obmevo.fx;

import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * The stage a notification shows itself in; its title follows the notification's title.
 */
public class NotificationStage extends Stage {

	public NotificationStage(Notification notification, StageStyle style) {
		// The style has to be set before the stage is first shown.
		initStyle(style);
		// Invisible until a show animation has put it in its place.
		setOpacity(0);
		// While the title is bound, setTitle on this stage throws.
		titleProperty().bind(notification.getLabelTitle().textProperty());
	}
}
