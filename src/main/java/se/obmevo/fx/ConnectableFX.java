/*
 * Connectable that can also show connection status in a JavaFX node.
 */
package se.obmevo.fx;

import javafx.scene.Node;

import se.obmevo.core.Connectable;

public interface ConnectableFX extends Connectable
{
    void setConnectionStatus(String cssclass, String message, String error, Node display);
}
