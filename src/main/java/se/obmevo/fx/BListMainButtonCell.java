/*
 * Button cell for BComboBox that shows a lazily created label with the cell-left style class as
 * its graphic. It exposes that label's text as cellLeftProperty, so the combo can bind its left
 * content to it.
 */
package se.obmevo.fx;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;

public class BListMainButtonCell<T> extends BListCell<T> {

    private Label mlbl;
    
    @SuppressWarnings("boxing")
    public BListMainButtonCell() {
        super();
        setGraphic(getLabel());
        BTooltip.register(this);
    }
    
    public StringProperty cellLeftProperty() {
        return getLabel().textProperty();
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        if (delegateProperty().get() != null) {
            delegateProperty().get().updateItemImpl(this, item, empty);
        }
    }

    @SuppressWarnings("nls")
    @Override
    public Label getLabel() {
        if (mlbl == null) {
            mlbl = new Label();
            mlbl.getStyleClass().add("cell-left");
        }
        return mlbl;
    }
}
