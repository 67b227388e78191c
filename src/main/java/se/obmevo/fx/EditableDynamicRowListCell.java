/*
 * A dynamic row cell that starts editing on a double click and also when it first gets an index,
 * as for a freshly inserted row. It binds its row's editing flag to the cell's editing state.
 */
package se.obmevo.fx;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Skin;
import javafx.scene.input.MouseEvent;

import se.obmevo.fx.skin.EditableDynamicRowListCellSkin;

public class EditableDynamicRowListCell<T extends IEditableRowItem> extends DynamicRowListCell<T> {
	private static final String DEFAULT_STYLE_CLASS = "editable-dynamic-list-cell";

	private boolean mfRemoveOnCancelEdit;

	public EditableDynamicRowListCell() {
		getStyleClass().addAll(DEFAULT_STYLE_CLASS);
		setAccessibleRole(AccessibleRole.LIST_ITEM);


		addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Only an exact double click counts; a triple click does not start editing.
				if (event.getClickCount() == 2 && !event.isPopupTrigger()) {
					startEdit();
				}
			}
		});
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new EditableDynamicRowListCellSkin<T>(this);
	}

	@Override
	public void cancelEdit() {
		if (mfRemoveOnCancelEdit) {
			System.out.println("Wants to remove XXX");
		}

		super.cancelEdit();
	}

	@Override
	protected void indexChangedImpl(int oldIndex, int newIndex) {
		mfRemoveOnCancelEdit = false;
		super.indexChangedImpl(oldIndex, newIndex);

		if (oldIndex == -1 && newIndex != -1) {
			// Run later on the FX thread, after the current index update has finished.
			Platform.runLater(() -> {
				mfRemoveOnCancelEdit = true;
				startEdit();
			});
		}
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		T oldItem = getItem();
		// Frees the previous row's editing flag before the cell moves on, so it stops following
		// this cell.
		if (oldItem != null && oldItem != item) {
			oldItem.editingProperty().unbind();
		}
		super.updateItem(item, empty);

		if (item != null) {
			item.editingProperty().unbind();
			item.editingProperty().bind(editingProperty());
		}
	}
}
