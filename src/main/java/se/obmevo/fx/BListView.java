/*
 * List view with multiple selection, no placeholder and a read-only item count. The count listener
 * is attached to the current items list and attached again when the items list is replaced. Each
 * count update is posted with Platform.runLater, so itemCountProperty lags the list until the FX
 * thread runs the update. A listener on the properties map mirrors the selectFirstRowByDefault key
 * into a field, which the constructor sets to false.
 */
package se.obmevo.fx;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

@SuppressWarnings("nls")
public class BListView<T> extends ListView<T> {

    private ListChangeListener<T> mlistenerCount;
    private IntegerProperty mpropItemCount;
    private ObjectProperty<ListViewDelegate<T>> mpropDelegate;

    public BListView() {
        super();
        setPlaceholder(null);
        getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        getStyleClass().addAll("b-list-view");
        itemsProperty().addListener(observable -> {
            addCountListener();
            updateCount();
        });
        addCountListener();
        updateCount();
        
        // A value of any type other than Boolean throws ClassCastException here; a null value
        // leaves the field unchanged.
        getProperties().addListener((MapChangeListener<Object, Object>) change -> {
            if (change.wasAdded() && "selectFirstRowByDefault".equals(change.getKey())) {
                Boolean _selectFirstRowByDefault = (Boolean) change.getValueAdded();
                if (_selectFirstRowByDefault == null) {
                    return;
                }
                selectFirstRowByDefault = _selectFirstRowByDefault.booleanValue();
            }
        });
        // Keeps the selection empty until the user picks a row, instead of selecting the first
        // row. Put after the mirror listener so the field follows it.
        getProperties().put("selectFirstRowByDefault", false);
    }

    public BListView(ObservableList<T> items) {
        this();
        setItems(items);
    }

    private void addCountListener() {
        if (itemsProperty().get() != null) {
            itemsProperty().get().addListener(getListenerCount());
        }
    }

    private ObjectProperty<ListViewDelegate<T>> delegateProperty() {
        if (mpropDelegate == null) {
            mpropDelegate = new SimpleObjectProperty<>(this, "delegate"); //$NON-NLS-1$
        }
        return mpropDelegate;
    }

    public ListViewDelegate<T> getDelegate() {
        return delegateProperty().get();
    }

    public int getItemCount() {
        return itemCountProperty().get();
    }

    /**
     * Created once and reused, so the same listener instance is the one attached to each items
     * list.
     */
    private ListChangeListener<T> getListenerCount() {
        if (mlistenerCount == null) {
            mlistenerCount = new ListChangeListener<T>() {
                @Override
                public void onChanged(javafx.collections.ListChangeListener.Change<? extends T> c) {
                    updateCount();
                }
            };
        }
        return mlistenerCount;
    }

    public boolean isSelectFirstRowByDefault() {
        return selectFirstRowByDefault;
    }

    /**
     * Returned as read-only; only updateCount writes it.
     */
    public ReadOnlyIntegerProperty itemCountProperty() {
        if (mpropItemCount == null) {
            mpropItemCount = new SimpleIntegerProperty(this, "item count"); //$NON-NLS-1$
        }
        return mpropItemCount;
    }

    public void setDelegate(ListViewDelegate<T> delegate) {
        delegateProperty().set(delegate);
    }

    @Override
    public String toString() {
        return new StringBuilder("BListView[").append(getItemCount()).append(", ").append(itemsProperty().get())
                .append("]").toString();
    }

    private void updateCount() {
        // Called to make sure the property exists, since the posted task reads the field directly
        // and would otherwise find it null.
        itemCountProperty();
        // Update the count on the FX application thread
        Platform.runLater(() -> mpropItemCount.set(getItems() == null ? 0 : getItems().size()));
    }

    /**
     * Field initializers run before the constructor body however late they appear, so this true is
     * in place when the constructor's put sets it to false. The getter therefore reports false
     * after construction unless the key is changed.
     */
    private boolean selectFirstRowByDefault = true;
}
