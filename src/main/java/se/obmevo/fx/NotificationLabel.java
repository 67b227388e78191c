/*
 * A label that shows a round error or warning icon plus matching warning and error style classes,
 * driven by two boolean properties. Each change schedules update with Platform.runLater, so the
 * scene-graph changes happen on the FX thread and read the property values current when they run.
 * A listener exists only once its property has first been requested.
 */
package se.obmevo.fx;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;

public class NotificationLabel extends Label {

	private BooleanProperty mpropWarning;
	private BooleanProperty mpropError;
	
	/**
	 * Icon diameter and surrounding area size, both passed to the icon factory. The no-argument
	 * constructor uses 16 and 24.
	 */
	private int miIconSize;
	private int miAreaSize;

	public NotificationLabel() {
		this(24, 16);
	}
	
	public NotificationLabel(int iArea, int iIcon) {
		miAreaSize = iArea;
		miIconSize = iIcon;
		getStyleClass().add("notification-round");
	}
	
	public BooleanProperty errorProperty() {
		if(mpropError == null) {
			mpropError = new SimpleBooleanProperty(this, "error", false);
			mpropError.addListener((ChangeListener<Boolean>) (observable,
					oldV, newV) -> update());
		}
		return mpropError;
	}

	private void update() {
		Platform.runLater(() -> {
			// With both flags set, the error icon wins, but both style classes are applied.
			if (warningProperty().get() || errorProperty().get()) {
				setGraphic(LFXUtil.createCircleIconPane(miAreaSize, miIconSize,
						errorProperty().get() ? "error" : "warning"));
				// drop previous state classes so they mirror the current properties
				getStyleClass().removeAll("warning", "error");
				if (warningProperty().get())
					getStyleClass().add("warning");

				if (errorProperty().get())
					getStyleClass().add("error");

			} else {
				setGraphic(null);
				setMinSize(USE_COMPUTED_SIZE, USE_COMPUTED_SIZE);
				getStyleClass().remove("warning");
				getStyleClass().remove("error");
			}
		});

	}

	public BooleanProperty warningProperty() {
		if(mpropWarning == null) {
			mpropWarning = new SimpleBooleanProperty(this, "warning", false);
			mpropWarning.addListener((ChangeListener<Boolean>) (observable,
					oldV, newV) -> update());
		}
		return mpropWarning;
	}
}
