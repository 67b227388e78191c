/*
 * Renders one row of a dynamic row list. The cell's graphic sits in a StackPane on the left, and
 * round add and delete buttons line up right to left along the right edge. Cell property listeners
 * call updateChildren, which picks the buttons to show and records their count for
 * computePrefHeight; layoutChildren then places them. One items listener follows whatever list the
 * list view shows and disables delete on an empty list. Button clicks call back into the owning
 * DynamicRowList to insert or remove rows.
 */
package se.obmevo.fx.skin;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ListView;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.StackPane;

import se.obmevo.fx.DynamicRowList;
import se.obmevo.fx.DynamicRowListCell;
import se.obmevo.fx.IRowItem;
import se.obmevo.fx.LFXUtil;
import se.obmevo.fx.RoundButton;

public class DynamicRowListCellSkin<T extends IRowItem> extends SkinBase<DynamicRowListCell<T>> {

    private ChangeListener<? super ObservableList<T>> mlistenerListItems;
    /**
     * One lazily created instance is attached to each items list the cell sees; it must be the
     * same object for removeListener to detach it.
     */
    private ListChangeListener<? super T> mlistenerItems;
    /**
     * Space left after each button, counted both in the width computations and in layoutChildren.
     */
    protected static final double GAP = 2;

    /**
     * When fixedCellSizeEnabled is true, computePrefHeight returns fixedCellSize as is, without
     * insets.
     */
    private double fixedCellSize;
    private boolean fixedCellSizeEnabled;
    private StackPane mpnlContainer;
    private RoundButton mbtnAdd;
    private RoundButton mbtnDelete;
    
    /**
     * Number of buttons updateChildren last added; computePrefHeight reserves button height only
     * when it is above zero.
     */
    protected int miControlButtonsPresent;
    private double miLastH = 0;
    

	public DynamicRowListCellSkin(DynamicRowListCell<T> control) {
    	super(control);
    	// Clearing before adding keeps exactly the current graphic in the container; a null
    	// graphic leaves it empty.
    	control.graphicProperty().addListener((InvalidationListener) observable -> {
    	    getPaneContainer().getChildren().clear();
    	    if (control.getGraphic() != null) {
        	    getPaneContainer().getChildren().add(control.getGraphic());
    	    }
    	});
        // When the cell moves to another list view, the items-property and items listeners move
        // with it, so later list swaps are still tracked.
        control.listViewProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (oldValue != null) {
                ((ListView) oldValue).itemsProperty().removeListener(getListenerListItems());
                ObservableList oldItems = ((ListView) oldValue).getItems();
                if (oldItems != null) {
                    oldItems.removeListener(getListenerItems());
                }
            }
            if (newValue != null) {
                ((ListView) newValue).itemsProperty().addListener(getListenerListItems());
                ObservableList newItems = ((ListView) newValue).getItems();
                if (newItems != null) {
                    newItems.addListener(getListenerItems());
                }
            }
        });
        // The listener above only sees later list-view changes, so the current list view is hooked
        // here; this expects getListView() and its items to be non-null.
        control.getListView().itemsProperty().addListener(getListenerListItems());
        control.getListView().getItems().addListener(getListenerItems());
        if (control.getGraphic() != null) {
            getPaneContainer().getChildren().add(control.getGraphic());
        }   	
    	// Emptiness, the button flags and the index each decide which buttons show, so any change
    	// rebuilds the button children.
    	control.emptyProperty().addListener((InvalidationListener) observable -> {
            updateChildren();
        });
    	control.addButtonPresentProperty().addListener((InvalidationListener) observable -> {
            updateChildren();
        });
    	control.deleteButtonPresentProperty().addListener((InvalidationListener) observable -> {
            updateChildren();
        });
    	// Cells are reused for different rows, so the index changes while the skin stays.
    	control.indexProperty().addListener(observable -> {
    	    updateChildren();
        });

        // Added first, so buttons added later by updateChildren are drawn above the container.
        getChildren().add(getPaneContainer());
    	updateChildren();
    }
    
    /**
     * A delegating list is handed the add button itself; otherwise a row is inserted right below
     * this one, e.g. add on row 2 inserts at index 3. Nothing happens outside a DynamicRowList.
     */
    private void addRow() {
        DynamicRowList<T> view = getSkinnable().getDynamicListView();
        if (view != null) {
            if (view.isAddDelegate()) {
                view.delegateAdd(getButtonAdd());
            }
            else {
                view.insertRow(getSkinnable().getIndex() + 1, true);
            }
        }
        view = null;
    }
    
    /**
     * Counts only insets and visible buttons, not the graphic; with both buttons of size S the
     * result is left + right inset + 2 * (S + GAP).
     */
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        double pref = leftInset + rightInset;
        if (isAddButtonPresent()) {
            pref += getControlButtonSize() + GAP;
        }
        if (isDeleteButtonPresent()) {
            pref += getControlButtonSize() + GAP;
        }
    	return pref;
    }

    /**
     * Takes the taller of the graphic and one button: a 20 px graphic with 24 px buttons gives 24
     * plus insets; with no buttons the graphic alone decides.
     */
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        if (fixedCellSizeEnabled) {
            return fixedCellSize;
        }
        double pref = Math.max(getPaneContainer().prefHeight(-1), 
                miControlButtonsPresent > 0 ? 
                  getControlButtonSize() : 0);
        return topInset + pref + bottomInset;
    }

    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        double pref = leftInset + rightInset;
        pref += getPaneContainer().prefWidth(-1);
        if (isAddButtonPresent()) {
            pref += getControlButtonSize() + GAP;
        }
        if (isDeleteButtonPresent()) {
            pref += getControlButtonSize() + GAP;
        }
    	return pref;
    }
    
    /**
     * Removes the row at this cell's current index; no-op outside a DynamicRowList.
     */
    private void deleteRow() {
        DynamicRowList<T> view = getSkinnable().getDynamicListView();
        if (view != null) {
            view.removeRow(getSkinnable().getIndex());
        }
        view = null;
    }
    
    /**
     * Matches the size passed to each RoundButton, so layout size and button size agree.
     */
    protected double getControlButtonSize() {
        return LFXUtil.DEFAULT_ROUND_BUTTON_SIZE;
    }

    /**
     * Created once and reused, so updateChildren can remove it by identity; it reacts to mouse
     * clicks, not button actions.
     */
    protected RoundButton getButtonAdd() {
        if (mbtnAdd == null) {
            mbtnAdd = new RoundButton(LFXUtil.DEFAULT_ROUND_BUTTON_SIZE);
            mbtnAdd.setGraphic(LFXUtil.createCircleIconPane(LFXUtil.DEFAULT_ROUND_BUTTON_ICON_SIZE, "add"));

            mbtnAdd.setOnMouseClicked(e -> {
                addRow();
            });
        }
        return mbtnAdd;
    }

    protected RoundButton getButtonDelete() {
        if (mbtnDelete == null) {
            mbtnDelete = new RoundButton(LFXUtil.DEFAULT_ROUND_BUTTON_SIZE);
            mbtnDelete.setGraphic(LFXUtil.createCircleIconPane(LFXUtil.DEFAULT_ROUND_BUTTON_ICON_SIZE, "delete"));
            mbtnDelete.setOnMouseClicked(e -> {
                deleteRow();
            });
        }
        return mbtnDelete;
    }

    /**
     * Touches the delete button only when the list's minimum row count is 1 or more, disabling it
     * while the list is empty; with a minimum of 0 its state is left as is. The list view is cast
     * to DynamicRowList.
     */
    private ListChangeListener<? super T> getListenerItems() {
        if (mlistenerItems == null) {
            mlistenerItems = new ListChangeListener<T>() {
                public void onChanged(ListChangeListener.Change<? extends T> c) {
                    if (((DynamicRowList<T>) getSkinnable().getListView()).minRowCountProperty().get() >= 1) {
                        getButtonDelete().setDisable(c.getList().isEmpty());
                    }
                }
            };
        }
        return mlistenerItems;
    }

    /**
     * When the items property gets a new list, the items listener moves from the old list to the
     * new one.
     */
    private ChangeListener<? super ObservableList<T>> getListenerListItems() {
        if (mlistenerListItems == null) {
            mlistenerListItems = new ChangeListener<ObservableList<T>>() {
                @Override
                public void changed(ObservableValue<? extends ObservableList<T>> observable,
                        ObservableList<T> oldValue, ObservableList<T> newValue) {
                    if (oldValue != null) {
                        oldValue.removeListener(getListenerItems());
                    }
                    if (newValue != null) {
                        newValue.addListener(getListenerItems());
                    }
                };
            };
        }
        return mlistenerListItems;
    }

    protected StackPane getPaneContainer() {
        if (mpnlContainer == null) {
            mpnlContainer = new StackPane();
            mpnlContainer.setAlignment(Pos.TOP_LEFT);     
            mpnlContainer.setPadding(new Insets(0, 0, 0, 0));
        }
        return mpnlContainer;
    }
    
    /**
     * True for the cell's flag or for "hasAddButton" mapped to Boolean.TRUE in its properties; a
     * missing key or non-Boolean value counts as false. Empty cells can show it too.
     */
    public boolean isAddButtonPresent() {
        if (getSkinnable().isAddButtonPresent() || 
             (Boolean.TRUE.equals(getSkinnable().getProperties().get("hasAddButton")))) {
            return true;
        }
        return false;
    }

    /**
     * Needs both the cell's flag and a non-empty cell, so empty cells never offer delete.
     */
    public boolean isDeleteButtonPresent() {
        if (getSkinnable().isDeleteButtonPresent()) {
            if (!getSkinnable().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    
    /**
     * Works leftwards from the right edge: add, then delete, and the container gets the rest,
     * floored. Example: contentX 0, width 200, 24 px buttons: add at 176, delete at 150, container
     * width 148. Rows up to 30 px tall center the buttons vertically; taller rows top-align them.
     */
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {

    	double dX = contentX + contentWidth; 
        double dY = 0;
        double dW = 0;
        double dH = 0;

        if (isAddButtonPresent()) {
            dW = getControlButtonSize();
            dH = getControlButtonSize();
            dX -= dW;
            dY = contentHeight > 30 ? contentY : contentY + (contentHeight - dH)/2;
            getButtonAdd().resizeRelocate(dX, dY, dW, dH);
            dX -= GAP;
        }

        if (isDeleteButtonPresent()) {
            dW = getControlButtonSize();
            dH = getControlButtonSize();
            dX -= dW;
            dY = contentHeight > 30 ? contentY : contentY +  (contentHeight - dH)/2;
            getButtonDelete().resizeRelocate(dX, dY, dW, dH);
            dX -= GAP;
        }

        dW = dX - contentX;
        
        getPaneContainer().resizeRelocate(contentX, contentY, 
            Math.floor(dW), contentHeight);
    }

    
    /**
     * Both buttons are removed before re-adding, so none is added twice, which JavaFX rejects as a
     * duplicate child; the count restarts at zero to match the children.
     */
    protected void updateChildren() {
    	boolean fAddButton = isAddButtonPresent();
        boolean fDeleteButton = isDeleteButtonPresent();

        miControlButtonsPresent = 0;
        getChildren().remove(getButtonDelete());
        getChildren().remove(getButtonAdd());
        if (fDeleteButton) {
            miControlButtonsPresent++;
            getChildren().add(getButtonDelete());
        }

        if (fAddButton) {
            miControlButtonsPresent++;
            getChildren().add(getButtonAdd());
        }        
    	// Button positions and the container width depend on which buttons are present, so layout
    	// must run again.
    	getSkinnable().requestLayout();
    }

}
