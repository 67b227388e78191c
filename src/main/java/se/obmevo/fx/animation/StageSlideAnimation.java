package se.obmevo.fx.animation;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.stage.Stage;

/**
 * Slides the stage in from the right edge of its screen and back out.
 */
public class StageSlideAnimation extends LAnimation {
	private final DoubleProperty mpropX = new SimpleDoubleProperty();

	public StageSlideAnimation(Stage stage) {
		super(stage);
		// A stage's x is read-only as a property, so the animation drives this one instead.
		mpropX.addListener((o, oldV, newV) -> getStage().setX(newV.doubleValue()));
	}

	@Override
	public AnimationType getAnimationType() {
		return AnimationType.SLIDE;
	}

	@Override
	protected Animation createShowAnimation() {
		// The resting x is read while the stage is still at its resting place. Once the stage is
		// moved to the edge, it may match another screen or none.
		double dRestingX = getRestingX();
		// Opacity is set to full because this animation only moves the stage, which may start at
		// opacity 0.
		getStage().setOpacity(1);
		// Setting the property moves the stage to the right edge through the listener.
		mpropX.set(getScreenBounds().getMaxX());
		return new Timeline(new KeyFrame(DURATION, new KeyValue(mpropX, dRestingX)));
	}

	@Override
	protected Animation createDismissAnimation() {
		// Starts from where the show animation left the stage.
		return new Timeline(new KeyFrame(DURATION, new KeyValue(mpropX, getScreenBounds().getMaxX())));
	}
}
