/*
 * Subclasses VirtualFlow without adding or overriding any members.
 */
package se.obmevo.fx;

import javafx.scene.control.IndexedCell;
import javafx.scene.control.skin.VirtualFlow;

public class BVirtualFlow<T extends IndexedCell> extends VirtualFlow<T>
{
}
