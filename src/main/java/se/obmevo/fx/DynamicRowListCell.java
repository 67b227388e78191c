/*
 * A list cell for DynamicRowList that shows its row by binding the cell graphic to the row's
 * display property, and that tells the row its current index. It follows the row's latest change
 * time and stamps its own latest change time whenever that changes. Index changes flow from
 * updateIndex through indexChangedImpl to updateItem(oldIndex), which picks the row at the new
 * index or clears the cell. A placeholder variant is built for the empty list.
 */
package se.obmevo.fx;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.scene.AccessibleRole;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;

import se.obmevo.fx.skin.DynamicRowListCellSkin;

public class DynamicRowListCell<T extends IRowItem> extends ListCell<T> {
	private boolean mfPlaceholder;
	/**
	 * Makes the first invalid index still clear the cell once, even though it has no item yet.
	 */
	private boolean firstRun = true;

	private static final String DEFAULT_STYLE_CLASS = "dynamic-list-cell";

	private InvalidationListener mlistenerChange;
	private LongProperty mpropLatestChange;
	private BooleanProperty mpropAddButtonPresent;
	private BooleanProperty mpropDeleteButtonPresent;

	public DynamicRowListCell() {
		getStyleClass().setAll(DEFAULT_STYLE_CLASS);
		setAccessibleRole(AccessibleRole.LIST_ITEM);

		// Moves the change listener from the old row to the new one, so the cell only follows the
		// row it shows.
		itemProperty().addListener((observable, oldValue, newValue) -> {
			if (oldValue != null) {
				oldValue.latestChangeTimeProperty().removeListener(getListenerChange());
			}
			if (newValue != null) {
				newValue.latestChangeTimeProperty().addListener(getListenerChange());
			}
		});
	}

	public DynamicRowListCell(boolean fPlaceholder) {
		this();
		mfPlaceholder = fPlaceholder;
	}

	public BooleanProperty addButtonPresentProperty() {
		if (mpropAddButtonPresent == null) {
			mpropAddButtonPresent = new SimpleBooleanProperty(this, "add button present", true);
		}
		return mpropAddButtonPresent;
	}

	protected Skin<?> createDefaultSkin() {
		return new DynamicRowListCellSkin<T>(this);
	}

	public BooleanProperty deleteButtonPresentProperty() {
		if (mpropDeleteButtonPresent == null) {
			mpropDeleteButtonPresent = new SimpleBooleanProperty(this, "delete button present", true);
		}
		return mpropDeleteButtonPresent;
	}

	public DynamicRowList<T> getDynamicListView() {
		return (DynamicRowList<T>) getListView();
	}

	private InvalidationListener getListenerChange() {
		if (mlistenerChange == null) {
			mlistenerChange = new InvalidationListener() {
				@Override
				public void invalidated(Observable observable) {
					updateLatestChange();
				}
			};
		}
		return mlistenerChange;
	}

	protected void indexChangedImpl(int oldIndex, int newIndex) {
		if (!isEditing() || newIndex != oldIndex) {
			updateItem(oldIndex);
		}
	}

	public boolean isAddButtonPresent() {
		// A placeholder always offers the add button; other cells need a row and the property set.
		if (!isPlaceholder() && (isEmpty() || !addButtonPresentProperty().get())) return false;
		return true;
	}

	public boolean isDeleteButtonPresent() {
		if (isEmpty() || !deleteButtonPresentProperty().get()) return false;
		return true;
	}

	public boolean isPlaceholder() {
		return mfPlaceholder;
	}

	public LongProperty latestChangeTimeProperty() {
		if (mpropLatestChange == null) {
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
		}
		return mpropLatestChange;
	}

	@Override
	public void updateIndex(int i) {
		int oldIndex = getIndex();
		super.updateIndex(i);
		if (i != oldIndex) {
			indexChangedImpl(oldIndex, i);
		}
	}

	protected void updateItem(final int oldIndex) {
		ListView<T> lv = getListView();

		List<T> items = (lv == null ? null : lv.getItems());
		int index = getIndex();
		int itemCount = (items == null ? -1 : items.size());
		// E.g. with 3 items, index 3 or -1 is invalid and the cell is cleared.
		boolean valid = (items != null && index >= 0 && index < itemCount);

		T oldValue = getItem();
		boolean isEmpty = isEmpty();
		if (valid) {
			T newValue = items.get(index);
			// Redraws on a move to another index, or when the row at the same index was replaced.
			if (oldIndex != index || isItemChanged(oldValue, newValue)) {
				updateItem(newValue, false);
			}
		}
		else if (!isEmpty && oldValue != null || firstRun) {
			updateItem(null, true);
			firstRun = false;
		}
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);

		// The graphic must be unbound before it can be set, since setting a bound property throws.
		graphicProperty().unbind();
		setGraphic(null);
		setText("");
		if (!empty) graphicProperty().bind(item.displayProperty());
		if (!empty && item != null) {
			// Tells the row which position it now occupies.
			item.setIndex(getIndex());
		}
	}

	private void updateLatestChange() {
		latestChangeTimeProperty().set(System.currentTimeMillis());
		// Reading back revalidates the property so the next set notifies invalidation listeners
		// again.
		latestChangeTimeProperty().get();
	}
}
