/*
 * Combo box that turns on the unselected pseudo class while its value is null and routes the
 * rendering of both the popup cells and the button cell through updateItemImpl. Popup cells get
 * the combo as their delegate from the cell factory. The button cell also shows a left label whose
 * text follows cellLeftProperty.
 */
package se.obmevo.fx;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.ComboBox;

/** Combo base.
 * <br>
 *   <li>pseudo class <b>unselected</b>
 *   <li>child content label <b>cell-left</b> in the button cell
 *
 * @param <T>
 */

@SuppressWarnings("nls")
public class BComboBox<T> extends ComboBox<T> {

    private static final PseudoClass PSEUDO_CLASS_UNSELECTED = PseudoClass.getPseudoClass("unselected");
    private StringProperty mpropCellLeftContent;

    public BComboBox() {
        super();
        valueProperty().addListener((ChangeListener<T>) (o, oldV, newV) -> {
            pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, getValue() == null);
        });
        // Set once here because the listener only fires on later changes, so a combo that starts
        // empty is styled as unselected.
        pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, getValue() == null);
        setCellFactory(view -> {
            BListCell<T> cell = new BListCell<>();
            cell.delegateProperty().set(this);
            return cell;
        });
        BListMainButtonCell<T> cell = new BListMainButtonCell<>();
        // One-way binding: the label text follows this property and cannot be set on the label
        // directly.
        cell.cellLeftProperty().bind(cellLeftProperty());
        cell.delegateProperty().set(this);
        setButtonCell(cell);
    }

    /** Left content before the main combo contents (cellItem). Use {@link #updateItemImpl(BListCell, Object, boolean)}
     * to handle elements. */
    public StringProperty cellLeftProperty() {
        if (mpropCellLeftContent == null) {
            mpropCellLeftContent = new SimpleStringProperty(this, "cell left content", "");
        }
        return mpropCellLeftContent;
    }

    /**
     * Cells without a label (getLabel returns null) keep their graphic as it is; empty cells and
     * null items show empty text.
     */
    protected void updateItemImpl(BListCell<T> cell, T item, boolean empty) {
        if (cell.getLabel() != null) {
            cell.setGraphic(cell.getLabel());
        }
        cell.setText(empty || item == null ? "" : item.toString()); //$NON-NLS-1$
    }

}
