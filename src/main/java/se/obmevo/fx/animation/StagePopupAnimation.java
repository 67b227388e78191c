/*
 * Shows the stage by scaling its scene root from 0 to 1 while its opacity rises to 1. Dismisses it
 * by running both back to 0, each as one ParallelTransition over DURATION.
 */
package se.obmevo.fx.animation;

import javafx.animation.Animation;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.Timeline;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Grows the stage's content out of its centre while fading the stage in, and shrinks it away.
 */
public class StagePopupAnimation extends LAnimation {

	public StagePopupAnimation(Stage stage) {
		super(stage);
	}

	@Override
	public AnimationType getAnimationType() {
		return AnimationType.POPUP;
	}

	/**
	 * dTo is both the target scale and the target opacity, so 1 shows and 0 hides. Both
	 * transitions start from their current values.
	 */
	private Animation createAnimation(double dTo) {
		Node root = getStage().getScene().getRoot();
		ScaleTransition scale = new ScaleTransition(DURATION, root);
		scale.setToX(dTo);
		scale.setToY(dTo);
		return new ParallelTransition(scale,
				new Timeline(new KeyFrame(DURATION, new KeyValue(getStage().opacityProperty(), dTo))));
	}

	@Override
	protected Animation createShowAnimation() {
		Node root = getStage().getScene().getRoot();
		// Start values: the root collapsed to nothing and the stage transparent.
		root.setScaleX(0);
		root.setScaleY(0);
		getStage().setOpacity(0);
		return createAnimation(1);
	}

	@Override
	protected Animation createDismissAnimation() {
		return createAnimation(0);
	}
}
