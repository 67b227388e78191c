/*
 * A list view whose rows are IRowItem objects made by a row factory, with the row count held
 * between a minimum and a maximum. The cell factory builds each cell together with a fresh row
 * from the row factory, and insertRow takes the new row out of such a cell. A list change listener
 * attaches per-row listeners to each row's latest change time, trims or pads rows to the bounds,
 * then stamps the list's own latest change time, whose listener requests a layout. A row's own
 * change stamps the list time too.
 */
package se.obmevo.fx;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.AccessibleRole;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.Skin;
import javafx.scene.layout.Region;
import javafx.util.Callback;

import se.obmevo.fx.skin.DynamicRowListSkin;

public class DynamicRowList<T extends IRowItem> extends BListView<T> {
	private IntegerProperty mpropMinRowCount;
	private IntegerProperty mpropMaxRowCount;
	private LongProperty mpropLatestChange;
	private ObjectProperty<Callback<DynamicRowList<T>, T>> rowFactory;
	private ListChangeListener<? super T> mlistenerItemChange;
	private ChangeListener<? super Number> mlistenerRequestLayout;
	private ChangeListener<? super Number> mlistenerUpdate;
	/**
	 * Set while the min/max setters adjust the other bound, so the bounds check is skipped until
	 * both agree.
	 */
	private boolean mfDoNotCheckBounds;
	private ListCell<T> mcellTemplate;

	public DynamicRowList(Callback<DynamicRowList<T>, T> rowFactory) {
		this(rowFactory, FXCollections.<T>observableArrayList());
	}

	public DynamicRowList(Callback<DynamicRowList<T>, T> rowFactory, ObservableList<T> items) {
		rowFactoryProperty().set(rowFactory);
		getStyleClass().setAll("dynamic-list");
		setAccessibleRole(AccessibleRole.LIST_VIEW);

		setCellFactory(view -> {
			DynamicRowListCell<T> cell = createListCell();
			initRowCell(cell);

			cell.updateListView(this);
			// Every created cell, including the template cell and the ones insertRow builds, gets
			// a new row from the row factory, so the factory must be set before the first cell is
			// made.
			cell.setItem(rowFactoryProperty().get().call(this));

			return cell;
		});

		setItems(items);

		// The items property listener below is added after setItems, so it never sees these first
		// items; they are wired here and in the itemsAdded call further down.
		items.addListener(getListenerItemChange());

		itemsProperty().addListener((observable, oldValue, newValue) -> {
			if (oldValue != null) {
				// The cached listener instance lets removeListener detach exactly what was
				// attached.
				oldValue.removeListener(getListenerItemChange());
				if (!oldValue.isEmpty()) {
					itemsRemoved(oldValue);
				}
			}

			if (newValue != null) {
				newValue.addListener(getListenerItemChange());
				if (!newValue.isEmpty()) {
					itemsAdded(newValue);
				}
			}
		});

		if (!getItems().isEmpty()) {
			itemsAdded(getItems());
		}

		setFocusTraversable(false);
		this.setPlaceholder(createPlaceholder());
	}

	public T addRow() {
		return insertRow(getItems().size(), false);
	}

	private void checkRowBoundaries() {
		if (mfDoNotCheckBounds) return;

		// Trims from the end and then pads at the end, e.g. max 3 with 5 rows removes index 4 and
		// then 3. Each removal or addition fires the item listener, which re-enters this method;
		// since both loops re-read the size, nested and outer passes stop at the same count.
		while (maxRowCountProperty().get() < getItems().size()) {
			removeRow(getItems().size() - 1);
		}

		while (minRowCountProperty().get() > getItems().size()) {
			addRow();
		}
	}

	protected Skin<?> createDefaultSkin() {
		return new DynamicRowListSkin<T>(this);
	}

	protected DynamicRowListCell<T> createListCell() {
		DynamicRowListCell<T> cell = new DynamicRowListCell<T>() {
			@Override
			protected void updateItem(T item, boolean empty) {
				super.updateItem(item, empty);
			}
		};

		cell.updateListView(this);

		return cell;
	}

	public Node createPlaceholder() {
		DynamicRowListCell<T> cell = new DynamicRowListCell<T>(true);
		cell.updateListView(this);
		return cell;
	}

	public void delegateAdd(Region regionAddButton) {

	}

	private ListChangeListener<? super T> getListenerItemChange() {
		if (mlistenerItemChange == null) {
			mlistenerItemChange = new ListChangeListener<T>() {
				@Override
				public void onChanged(Change<? extends T> c) {
					while (c.next()) {
						if (!c.getAddedSubList().isEmpty()) {
							itemsAdded(c.getAddedSubList());
						}
						if (!c.getRemoved().isEmpty()) {
							itemsRemoved(c.getRemoved());
						}
					}
					checkRowBoundaries();
					updateLatestChange();
				}
			};
		}
		return mlistenerItemChange;
	}

	private ChangeListener<? super Number> getListenerRequestLayout() {
		if (mlistenerRequestLayout == null) {
			mlistenerRequestLayout = new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					requestLayout();
				}
			};
		}
		return mlistenerRequestLayout;
	}

	private ChangeListener<? super Number> getListenerUpdate() {
		if (mlistenerUpdate == null) {
			mlistenerUpdate = new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					updateLatestChange();
				}
			};
		}
		return mlistenerUpdate;
	}

	public ListCell<T> getTemplateCell() {
		if (mcellTemplate == null) {
			// Built once through the cell factory, so it also carries a row from the row factory
			// that is not in the items.
			mcellTemplate = getCellFactory().call(this);
		}

		return mcellTemplate;
	}

	protected void initRowCell(DynamicRowListCell<T> cell) {}

	public T insertRow(int iIndex, boolean fManualAdd) {
		// Relies on the cell factory handing back a cell whose item is already set; the cell
		// itself is dropped.
		T row = getCellFactory().call(this).getItem();
		getItems().add(iIndex, row);
		return row;
	}

	public boolean isAddDelegate() {
		return false;
	}

	protected void itemsAdded(List<? extends T> lstData) {
		for (T data : lstData) {
			// Both listeners are the cached instances, so itemsRemoved can take them off again.
			data.latestChangeTimeProperty().addListener(getListenerRequestLayout());
			data.latestChangeTimeProperty().addListener(getListenerUpdate());
		}
	}

	protected void itemsRemoved(List<? extends T> lstData) {
		for (T data : lstData) {
			data.latestChangeTimeProperty().removeListener(getListenerRequestLayout());
			data.latestChangeTimeProperty().removeListener(getListenerUpdate());
		}
	}

	public LongProperty latestChangeTimeProperty() {
		if (mpropLatestChange == null) {
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time", System.currentTimeMillis());
			// Any stamp from a row or from the item listener triggers a new layout.
			mpropLatestChange.addListener((observable, oldValue, newValue) -> requestLayout());
		}
		return mpropLatestChange;
	}

	public IntegerProperty maxRowCountProperty() {
		if (mpropMaxRowCount == null) {
			// Starts unbounded; changing either bound reapplies the bounds at once unless the
			// setters below suppress it.
			mpropMaxRowCount = new SimpleIntegerProperty(this, "Max row count", Integer.MAX_VALUE);
			mpropMaxRowCount.addListener((observable, oldValue, newValue) -> checkRowBoundaries());
		}
		return mpropMaxRowCount;
	}

	public IntegerProperty minRowCountProperty() {
		if (mpropMinRowCount == null) {
			mpropMinRowCount = new SimpleIntegerProperty(this, "Min row count", 0);
			mpropMinRowCount.addListener((observable, oldValue, newValue) -> checkRowBoundaries());
		}
		return mpropMinRowCount;
	}

	public void removeRow(int iIndex) {
		// Out-of-range indices are ignored; the removed row gets index -1 only after the list has
		// already notified its listeners.
		if (iIndex >= 0 && iIndex < getItems().size()) {
			T row = getItems().remove(iIndex);
			if (row != null) {
				row.setIndex(-1);
			}
		}
	}

	public final ObjectProperty<Callback<DynamicRowList<T>, T>> rowFactoryProperty() {
		if (rowFactory == null) {
			rowFactory = new SimpleObjectProperty<>(this, "rowFactory");
		}
		return rowFactory;
	}

	public void setMaxRowCount(int iCount) {
		// Keep min <= max without enforcing bounds on the intermediate state
		if (minRowCountProperty().get() > iCount) {
			// E.g. min 5, max 8 and setMaxRowCount(3): min drops to 3 unchecked, then setting max
			// to 3 trims the rows to 3.
			mfDoNotCheckBounds = true;
			setMinRowCount(iCount);
			mfDoNotCheckBounds = false;
		}
		maxRowCountProperty().set(iCount);
	}

	public void setMinRowCount(int iCount) {
		// Mirror of setMaxRowCount, e.g. max 2 and setMinRowCount(4) first raises max to 4
		// unchecked, then setting min pads the rows to 4.
		if (maxRowCountProperty().get() < iCount) {
			mfDoNotCheckBounds = true;
			setMaxRowCount(iCount);
			mfDoNotCheckBounds = false;
		}
		minRowCountProperty().set(iCount);
	}

	/**
	 * A count above the max stops at the max (each row added beyond it would be trimmed again by
	 * the bounds check); below the min the bounds check pads the rows afterwards.
	 */
	public void setRowCount(int iRow) {
		iRow = Math.min(iRow, maxRowCountProperty().get());
		while (getItems().size() < iRow) {
			addRow();
		}

		if (getItems().size() > iRow) {
			// E.g. 5 rows and setRowCount(2): rows 2 to 4 get index -1, then one range removal
			// fires a single change.
			for (int i = iRow, iM = getItems().size(); i < iM; i++) {
				getItems().get(i).setIndex(-1);
			}

			getItems().remove(iRow, getItems().size());
		}
	}

	public void updateLatestChange() {
		latestChangeTimeProperty().set(System.currentTimeMillis());
		// Reading the value back revalidates the property, so invalidation listeners fire again on
		// the next set.
		latestChangeTimeProperty().get();
	}
}
