package se.obmevo.fx.animation;

/**
 * The ways a notification stage can enter and leave the screen.
 */
public enum AnimationType {
	/**
	 * The fade, slide and popup animations report FADE, SLIDE and POPUP.
	 */
	FADE, SLIDE, POPUP
}
