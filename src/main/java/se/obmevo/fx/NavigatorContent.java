package se.obmevo.fx;

import javafx.scene.Node;

/**
 * Used for element that can be viewed as content in a navigator item.
 */
public interface NavigatorContent {
  
  /** Accessor for node for controller bar. */
  public Node getControllerNode() ;
}
