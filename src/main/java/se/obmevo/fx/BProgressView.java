package se.obmevo.fx;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

/**
 * Circular progress view: a ring track with an arc growing clockwise from twelve o'clock for a
 * progress between 0 and 1, and a spinning arc for an indeterminate progress (any value below 0,
 * normally -1). The value in percent is shown in the middle while value visible is set.
 */
public class BProgressView extends StackPane {
	/**
	 * Ring radius in pixels; the 3 pixel stroke lies half outside it, so the ring spans about 19
	 * by 19.
	 */
	private static final double RADIUS = 8;

	private FloatProperty mpropProgress;
	private BooleanProperty mpropValueVisible;
	private final Circle mcircleTrack = new Circle(RADIUS);
	/**
	 * Starts at 90 degrees (twelve o'clock) with length 0; negative lengths run clockwise.
	 */
	private final Arc marcValue = new Arc(0, 0, RADIUS, RADIUS, 90, 0);
	private final Label mlblValue = new Label();
	// The arc turns inside a group with a full, unseen circle, so the group keeps the track's
	// bounds and centre whatever part of the circle the arc covers.
	private final Group mgrpValue = new Group(new Circle(RADIUS, Color.TRANSPARENT), marcValue);
	/**
	 * One full turn per second while spinning.
	 */
	private final RotateTransition mrotate = new RotateTransition(Duration.seconds(1), mgrpValue);

	public BProgressView() {
		getStyleClass().add("b-progress-view");
		mcircleTrack.getStyleClass().add("track");
		mcircleTrack.setFill(Color.TRANSPARENT);
		mcircleTrack.setStroke(Color.web("#d0d0d0"));
		mcircleTrack.setStrokeWidth(3);
		marcValue.getStyleClass().add("bar");
		marcValue.setType(ArcType.OPEN);
		marcValue.setFill(Color.TRANSPARENT);
		marcValue.setStroke(Color.web("#3498db"));
		marcValue.setStrokeWidth(3);
		((Circle) mgrpValue.getChildren().get(0)).setStroke(Color.TRANSPARENT);
		((Circle) mgrpValue.getChildren().get(0)).setStrokeWidth(3);
		mlblValue.getStyleClass().add("value");
		// The percent label shows only while value visible is set and the progress is 0 or more.
		mlblValue.visibleProperty().bind(valueVisibleProperty().and(progressProperty().greaterThanOrEqualTo(0f)));
		mrotate.setByAngle(360);
		mrotate.setCycleCount(Animation.INDEFINITE);
		mrotate.setInterpolator(Interpolator.LINEAR);
		getChildren().addAll(mcircleTrack, mgrpValue, mlblValue);
		// The spinner only runs while indeterminate and part of a scene, so hidden views cost
		// nothing.
		sceneProperty().addListener(o -> update());
		visibleProperty().addListener(o -> update());
		// Sets the first arc and spinner state, as the listeners only fire on changes.
		update();
	}

	public FloatProperty progressProperty() {
		if (mpropProgress == null) {
			// Made lazily, with its listener added once, so update runs on every change.
			mpropProgress = new SimpleFloatProperty(this, "progress", 0f);
			mpropProgress.addListener(o -> update());
		}
		return mpropProgress;
	}

	public BooleanProperty valueVisibleProperty() {
		if (mpropValueVisible == null) {
			mpropValueVisible = new SimpleBooleanProperty(this, "value visible", true);
		}
		return mpropValueVisible;
	}

	public void setValueVisible(boolean f) {
		valueVisibleProperty().set(f);
	}

	public boolean isIndeterminate() {
		return progressProperty().get() < 0;
	}

	private void update() {
		float fProgress = progressProperty().get();
		if (fProgress < 0) {
			// Indeterminate: a three-quarter arc that the rotation turns.
			marcValue.setLength(-270);
			// Plays only while in a scene and visible; otherwise stopped.
			if (getScene() != null && isVisible()) {
				mrotate.play();
			} else {
				mrotate.stop();
			}
		} else {
			mrotate.stop();
			// Turned back so the arc starts again at twelve o'clock.
			mgrpValue.setRotate(0);
			// Values above 1 show as full; e.g. 0.25 draws -90 degrees and "25%", 1.5 draws -360
			// and "100%".
			float fClamped = Math.min(1f, fProgress);
			marcValue.setLength(-360 * fClamped);
			mlblValue.setText(Math.round(fClamped * 100) + "%");
		}
	}
}
