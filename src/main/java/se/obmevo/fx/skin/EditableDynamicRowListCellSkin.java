/*
 * Adds edit, save and cancel buttons driven by the cell's editing state: outside editing the cell
 * offers edit, delete and add, while editing it offers only save and cancel. An editing listener
 * reruns updateChildren, which rebuilds all five buttons and the count used for height, and
 * layoutChildren places them. Save commits the value the item builds through its own commitEdit.
 */
package se.obmevo.fx.skin;

import javafx.beans.InvalidationListener;

import se.obmevo.fx.DynamicRowListCell;
import se.obmevo.fx.EditableDynamicRowListCell;
import se.obmevo.fx.IEditableRowItem;
import se.obmevo.fx.LFXUtil;
import se.obmevo.fx.RoundButton;

public class EditableDynamicRowListCellSkin<T extends IEditableRowItem> extends DynamicRowListCellSkin<T> {

	/**
	 * These have no initializers, so buttons the lazy getters create while the superclass
	 * constructor runs updateChildren are kept afterwards.
	 */
	private RoundButton mbtnEdit;
	private RoundButton mbtnCancel;
	private RoundButton mbtnSave;

    public EditableDynamicRowListCellSkin(EditableDynamicRowListCell<T> control) {
    	super(control);
    	
    	// Entering or leaving editing swaps the whole button set, so the children are rebuilt.
    	control.editingProperty().addListener((InvalidationListener) observable -> {
    	    updateChildren();
    	});
    }

    protected void cancelEditRow() {
        getSkinnable().cancelEdit();
    }

    protected void editRow() {
        getSkinnable().startEdit();
    }
    
    protected RoundButton getButtonCancel() {
        if (mbtnCancel == null) {
            mbtnCancel = new RoundButton(LFXUtil.DEFAULT_ROUND_BUTTON_SIZE);
            mbtnCancel.setGraphic(LFXUtil.createCircleIconPane(LFXUtil.DEFAULT_ROUND_BUTTON_ICON_SIZE, "cancel"));
            mbtnCancel.setOnMouseClicked(e -> {
                cancelEditRow();
            });
        }
        return mbtnCancel;
    }
    protected RoundButton getButtonEdit() {
        if (mbtnEdit == null) {
            mbtnEdit = new RoundButton(LFXUtil.DEFAULT_ROUND_BUTTON_SIZE);
            mbtnEdit.setGraphic(LFXUtil.createCircleIconPane(LFXUtil.DEFAULT_ROUND_BUTTON_ICON_SIZE, "edit"));
            mbtnEdit.setOnMouseClicked(e -> {
                editRow();
            });
        }
        return mbtnEdit;
    }
    
    protected RoundButton getButtonSave() {
        if (mbtnSave == null) {
            mbtnSave = new RoundButton(LFXUtil.DEFAULT_ROUND_BUTTON_SIZE);
            mbtnSave.setGraphic(LFXUtil.createCircleIconPane(LFXUtil.DEFAULT_ROUND_BUTTON_ICON_SIZE, "save"));
            mbtnSave.setOnMouseClicked(e -> {
                saveRow();
            });
        }
        return mbtnSave;
    }

	/**
	 * Hidden while the cell is editing, whatever the cell's flags say.
	 */
	@Override
	public boolean isAddButtonPresent() {
        if (super.isAddButtonPresent() && 
            !getSkinnable().isEditing()) {
            return true;
        }
        return false;
    }

    /**
     * Save and cancel appear together, only on a non-empty cell that is editing.
     */
    public boolean isCancelButtonPresent() {
        if (!getSkinnable().isEmpty() && 
            getSkinnable().isEditing()) {
            return true;
        }
        return false;
    }

	/**
	 * Still needs a non-empty cell from the superclass and is also hidden while editing.
	 */
	@Override
	public boolean isDeleteButtonPresent() {
        if (super.isDeleteButtonPresent() && 
            !getSkinnable().isEditing()) {
            return true;
        }
        return false;
    }

    /**
     * Offered on every non-empty cell not being edited; it has no flag of its own.
     */
    public boolean isEditButtonPresent() {
        if (!getSkinnable().isEmpty() && 
            !getSkinnable().isEditing()) {
            return true;
        }
        return false;
    }

    public boolean isSaveButtonPresent() {
        if (!getSkinnable().isEmpty() && 
            getSkinnable().isEditing()) {
            return true;
        }
        return false;
    }

    /**
     * Right to left: cancel, save, add, delete, edit, with an extra GAP before edit. With width
     * 200 and 24 px buttons, not editing: add 176, delete 150, edit 122, container 120; editing:
     * cancel 176, save 150, container 148.
     */
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {

    	double dX = contentX + contentWidth; 
        double dY = 0;
        double dW = 0;
        double dH = 0;

        if (isCancelButtonPresent()) {
            dW = getControlButtonSize();
            dH = getControlButtonSize();
            dX -= dW;
            dY = contentHeight > 30 ? contentY : contentY + (contentHeight - dH)/2;
            getButtonCancel().resizeRelocate(dX, dY, dW, dH);
            dX -= GAP;
        }

        if (isSaveButtonPresent()) {
            dW = getControlButtonSize();
            dH = getControlButtonSize();
            dX -= dW;
            dY = contentHeight > 30 ? contentY : contentY + (contentHeight - dH)/2;
            getButtonSave().resizeRelocate(dX, dY, dW, dH);
            dX -= GAP;
        }

        if (isAddButtonPresent()) {
            dW = getControlButtonSize();
            dH = getControlButtonSize();
            dX -= dW;
            dY = contentHeight > 30 ? contentY : contentY +  (contentHeight - dH)/2;
            getButtonAdd().resizeRelocate(dX, dY, dW, dH);
            dX -= GAP;
        }

        if (isDeleteButtonPresent() && !getSkinnable().isEmpty()) {
            dW = getControlButtonSize();
            dH = getControlButtonSize();
            dX -= dW;
            dY = contentHeight > 30 ? contentY : contentY + (contentHeight - dH)/2;
            getButtonDelete().resizeRelocate(dX, dY, dW, dH);
            dX -= GAP;
        }

        if (isEditButtonPresent()) {
            dX -= GAP;
            dW = getControlButtonSize();
            dH = getControlButtonSize();
            dX -= dW;
            dY = contentHeight > 30 ? contentY : contentY + (contentHeight - dH)/2;
            getButtonEdit().resizeRelocate(dX, dY, dW, dH);
            dX -= GAP;
        }

        dW = dX - contentX;
        getPaneContainer().resizeRelocate(contentX, contentY, 
            Math.floor(dW), contentHeight);
    }

    /**
     * The item computes the value to commit and the cell's commitEdit receives it; the casts
     * expect a DynamicRowListCell holding an IEditableRowItem.
     */
    protected void saveRow() {
        ((DynamicRowListCell) getSkinnable()).commitEdit(((IEditableRowItem) getSkinnable().getItem()).commitEdit());
    }
    
    /**
     * Same remove-then-add scheme as the superclass over all five buttons; every visible button is
     * counted so computePrefHeight reserves button height whenever any shows.
     */
    protected void updateChildren() {

        boolean fEditButton = isEditButtonPresent();
        boolean fAddButton = isAddButtonPresent();
        boolean fDeleteButton = isDeleteButtonPresent();
        boolean fSaveButton = isSaveButtonPresent();
        boolean fCancelButton = isCancelButtonPresent();

        miControlButtonsPresent = 0;
        getChildren().remove(getButtonCancel());
        getChildren().remove(getButtonSave());
        getChildren().remove(getButtonEdit());
        getChildren().remove(getButtonDelete());
        getChildren().remove(getButtonAdd());
        
        if (fCancelButton) {
            getChildren().add(getButtonCancel());
            miControlButtonsPresent++;
        }
        if (fSaveButton) {
            getChildren().add(getButtonSave());
            miControlButtonsPresent++;
        }
        if (fEditButton) {
            getChildren().add(getButtonEdit());
            miControlButtonsPresent++;
        }
        if (fDeleteButton) {
            getChildren().add(getButtonDelete());
            miControlButtonsPresent++;
        }

        if (fAddButton) {
            getChildren().add(getButtonAdd());
            miControlButtonsPresent++;
        }        
        
        getSkinnable().requestLayout();
    }
    
 
}
