/*
 * List view skin that creates a BVirtualFlow in place of the default virtual flow that lays out
 * the cells.
 */
package se.obmevo.fx;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ListViewSkin;
import javafx.scene.control.skin.VirtualFlow;

public class BListViewSkin<T> extends ListViewSkin<T> {

    public BListViewSkin(ListView<T> listView) {
        super(listView);
    }

    @Override
    protected VirtualFlow<ListCell<T>> createVirtualFlow() {
        return new BVirtualFlow<ListCell<T>>();
    }
}
