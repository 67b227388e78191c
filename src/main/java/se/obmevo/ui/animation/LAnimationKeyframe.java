package se.obmevo.ui.animation;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * The move of one component from one bounds to another over the run of an animation.
 */
public class LAnimationKeyframe {

	/**
	 * Told when an animation has reached its end.
	 */
	public interface Callback {
		public void done();
	}

	private final Component mcmp;
	private final Rectangle mrectFrom;
	private final Rectangle mrectTo;

	public LAnimationKeyframe(Component cmp, Rectangle rectFrom, Rectangle rectTo) {
		mcmp = cmp;
		// Copies the rectangles so later changes by the caller do not move the frames.
		mrectFrom = new Rectangle(rectFrom);
		mrectTo = new Rectangle(rectTo);
	}

	/**
	 * Sets the component's bounds for a progress from 0 (start) to 1 (end).
	 */
	public void apply(float fProgress) {
		// Clamped so no progress overshoots; e.g. 0.5 from x 0 to x 100 gives 50.
		float f = Math.max(0f, Math.min(1f, fProgress));
		mcmp.setBounds(
			Math.round(mrectFrom.x + (mrectTo.x - mrectFrom.x) * f),
			Math.round(mrectFrom.y + (mrectTo.y - mrectFrom.y) * f),
			Math.round(mrectFrom.width + (mrectTo.width - mrectFrom.width) * f),
			Math.round(mrectFrom.height + (mrectTo.height - mrectFrom.height) * f));
	}
}
