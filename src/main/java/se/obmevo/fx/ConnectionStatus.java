/*
 * Enumerates connection states. Each state pairs a string value, used by parse, with an icon name,
 * used to build a status graphic. States with an empty icon name get no graphic, and CONNECTING
 * gets a spinning one.
 */
package se.obmevo.fx;

import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public enum ConnectionStatus {
	CLOSED							("closed", ""),
	CONNECTING					("connecting", "processing"),
	CONNECTED						("connected", "ok"),
	SERVER_STARTING_UP	("serverStartingUp", ""),
	ERROR								("error", "error"),
	UNKNOWN							("unknown", ""),
	;

	private String mstrValue;
	private String mstrIconName;

	private ConnectionStatus(String strValue, String strIconName) {
		mstrValue = strValue;
		mstrIconName = strIconName;
	}

	public Node createDefaultGraphic() {
		return createDefaultGraphic(16);
	}

	public Node createDefaultGraphic(int iIconSize) {
		// An empty icon name yields a null graphic, as for CLOSED, SERVER_STARTING_UP and UNKNOWN,
		// so callers must handle null.
		StackPane icon = getIconName().isEmpty() ? null : LFXUtil.createCircleIconPane(iIconSize, getIconName());

		if (icon != null && this == CONNECTING) {
			// One full turn per second, repeated indefinitely; the null check above keeps the
			// animation off a missing node.
			RotateTransition transition = new RotateTransition(Duration.millis(1000), icon);
			transition.setFromAngle(0);
			transition.setToAngle(360);
			transition.setCycleCount(RotateTransition.INDEFINITE);
			transition.playFromStart();
		}

		return icon;
	}

	private String getIconName() {
		return mstrIconName;
	}

	public String getValue() {
		return mstrValue;
	}

	public static ConnectionStatus parse(String str) {
		for (ConnectionStatus data : values()) {
			if (data.getValue().equals(str)) {
				return data;
			}
		}
		// Any unmatched string, including null, falls back to CLOSED rather than UNKNOWN.
		return CLOSED;
	}
}
