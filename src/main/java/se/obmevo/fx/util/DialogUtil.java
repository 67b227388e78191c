/*
 * Moves a window so that its center matches the on-screen center of a given node.
 */
package se.obmevo.fx.util;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.stage.Window;

public class DialogUtil {

    /**
     * Centers the window relative to the given node/control.
     * 
     * @param wnd
     * @param nodeRelativeTo
     */
    public static void centerRelativeTo(Window wnd, Node nodeRelativeTo)
    {
        Bounds screenBounds = nodeRelativeTo.localToScreen(nodeRelativeTo.getBoundsInLocal());

        double x = screenBounds.getMinX();
        double y = screenBounds.getMinY();
        // Sizes are cut to int and halved with integer division, so a node 101.6 wide gives 101,
        // then an offset of 50.
        int width = (int) screenBounds.getWidth();
        int height = (int) screenBounds.getHeight();
        x = x + (width/2) - (wnd.getWidth()/2);
        y = y + (height/2) - (wnd.getHeight()/2);

        wnd.setX(x);
        wnd.setY(y);
    }
}
