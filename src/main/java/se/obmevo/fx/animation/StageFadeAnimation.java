/*
 * Shows the stage by animating its opacity from 0 to 1 over DURATION. Dismisses it by animating
 * the opacity to 0 from whatever value it has at that moment.
 */
package se.obmevo.fx.animation;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.stage.Stage;

/**
 * Fades the stage in and out by its opacity.
 */
public class StageFadeAnimation extends LAnimation {

	public StageFadeAnimation(Stage stage) {
		super(stage);
	}

	@Override
	public AnimationType getAnimationType() {
		return AnimationType.FADE;
	}

	@Override
	protected Animation createShowAnimation() {
		// Reset first so each show starts fully transparent, even after an interrupted dismiss.
		getStage().setOpacity(0);
		return new Timeline(new KeyFrame(DURATION, new KeyValue(getStage().opacityProperty(), 1)));
	}

	@Override
	protected Animation createDismissAnimation() {
		return new Timeline(new KeyFrame(DURATION, new KeyValue(getStage().opacityProperty(), 0)));
	}
}
