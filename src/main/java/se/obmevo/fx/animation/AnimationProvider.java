package se.obmevo.fx.animation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Holds the animations offered for one stage, in the order given.
 */
public class AnimationProvider {
	private final List<LAnimation> mlstAnimation;

	public AnimationProvider(LAnimation... animations) {
		// The animations are copied into this class's own list, so later writes to the passed
		// array leave it unchanged.
		mlstAnimation = new ArrayList<>(Arrays.asList(animations));
	}

	/**
	 * Returns the first animation the predicate accepts, or null if none does.
	 */
	public LAnimation findFirstWhere(Predicate<LAnimation> predicate) {
		// The search runs in constructor order, so an earlier animation wins.
		return mlstAnimation.stream().filter(predicate).findFirst().orElse(null);
	}
}
