/*
 * Contract for objects that run a toggle transition on request.
 */
package se.obmevo.fx;

public interface ToggleTransition {

  void toggleTransition();
}
