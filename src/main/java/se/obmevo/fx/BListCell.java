/*
 * List cell that hands its rendering to a BComboBox set as its delegate, and offers no left label
 * by default.
 */
package se.obmevo.fx;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

@SuppressWarnings("nls")
public class BListCell<T> extends ListCell<T> {

    private ObjectProperty<BComboBox<T>> mpropDelegate;

    public BListCell() {
        super();
        BTooltip.register(this);
    }

    public ObjectProperty<BComboBox<T>> delegateProperty() {
        if (mpropDelegate == null) {
            mpropDelegate = new SimpleObjectProperty<>(this, "delegate"); //$NON-NLS-1$
        }
        return mpropDelegate;
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        // The base update runs first so the cell's item and empty state are current when the
        // delegate renders it; without a delegate, only the base update runs.
        super.updateItem(item, empty);
        if (delegateProperty().get() != null) {
            delegateProperty().get().updateItemImpl(this, item, empty);
        }
    }

    /** Can be used in the update impl (extra left cell). */
    public Label getLabel() {
        return null;
    }

}
