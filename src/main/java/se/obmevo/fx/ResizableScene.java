/*
 * Callback taking a change in height as a delta, not as an absolute height.
 */
package se.obmevo.fx;

public interface ResizableScene {

	void deltaHeight(double deltaHeight);
	
}
