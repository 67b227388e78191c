package se.obmevo.ui.animation;

/**
 * The side a slide moves toward: leaving components move out over this side, coming ones enter
 * from the opposite side.
 */
public enum LAnimationSide {
	/**
	 * DX and DY are unit steps, multiplied by the pane's width or height.
	 */
	TOP(0, -1), BOTTOM(0, 1), LEFT(-1, 0), RIGHT(1, 0);

	private final int miDX;
	private final int miDY;

	LAnimationSide(int iDX, int iDY) {
		miDX = iDX;
		miDY = iDY;
	}

	public int getDX() {
		return miDX;
	}

	public int getDY() {
		return miDY;
	}
}
