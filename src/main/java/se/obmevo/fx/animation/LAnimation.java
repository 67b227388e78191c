package se.obmevo.fx.animation;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Show and dismiss animation of a stage. The stage rests in the lower right corner of the screen
 * it is on; the dismiss animation hides the stage when it ends.
 */
public abstract class LAnimation {
	protected static final Duration DURATION = Duration.millis(400);
	private static final double MARGIN = 12;

	private final Stage mstage;
	private Animation manimCurrent;
	private boolean mfShowing;

	protected LAnimation(Stage stage) {
		mstage = stage;
	}

	public abstract AnimationType getAnimationType();

	/**
	 * Animation bringing the stage from hidden to its resting place; sets the start values itself.
	 */
	protected abstract Animation createShowAnimation();

	/**
	 * Animation taking the stage from its resting place out of sight.
	 */
	protected abstract Animation createDismissAnimation();

	public Stage getStage() {
		return mstage;
	}

	protected Rectangle2D getScreenBounds() {
		// A stage that has no size yet counts as 1 by 1, so it still matches its screen. A stage
		// off every screen falls back to the primary screen. Visual bounds leave out task bars.
		return Screen.getScreensForRectangle(mstage.getX(), mstage.getY(), Math.max(1, mstage.getWidth()), Math.max(1, mstage.getHeight()))
				.stream().findFirst().orElse(Screen.getPrimary()).getVisualBounds();
	}

	protected double getRestingX() {
		// Visual bounds ending at 1920 and a stage 300 wide give a resting x of 1608.
		return getScreenBounds().getMaxX() - mstage.getWidth() - MARGIN;
	}

	protected double getRestingY() {
		return getScreenBounds().getMaxY() - mstage.getHeight() - MARGIN;
	}

	/**
	 * True from the start of the show animation until the dismiss animation starts.
	 */
	public boolean isShowing() {
		return mfShowing;
	}

	private void play(Animation anim) {
		if (manimCurrent != null) {
			// Stopping the running animation keeps show and dismiss from overlapping. A stopped
			// dismiss never finishes, so it doesn't hide the stage.
			manimCurrent.stop();
		}
		manimCurrent = anim;
		anim.play();
	}

	/**
	 * Puts the stage in its resting place, sets the start values and plays the show animation.
	 */
	private Animation prepareShow() {
		mfShowing = true;
		// The stage is sized first because the resting place depends on its width and height.
		mstage.sizeToScene();
		mstage.setX(getRestingX());
		mstage.setY(getRestingY());
		return createShowAnimation();
	}

	private Animation prepareDismiss() {
		Animation anim = createDismissAnimation();
		anim.setOnFinished(e -> mstage.hide());
		return anim;
	}

	public void playShowAnimation() {
		play(prepareShow());
	}

	public void playDismissAnimation() {
		mfShowing = false;
		play(prepareDismiss());
	}

	/**
	 * Shows, waits the given delay and dismisses.
	 */
	public void playSequential(Duration delay) {
		Animation animShow = prepareShow();
		PauseTransition pause = new PauseTransition(delay);
		// The flag drops as the dismiss part starts, the same as in playDismissAnimation.
		pause.setOnFinished(e -> mfShowing = false);
		play(new SequentialTransition(animShow, pause, prepareDismiss()));
	}
}
