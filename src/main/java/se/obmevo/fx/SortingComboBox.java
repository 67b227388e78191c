/*
 * Combo box with one sort option per column, each item carrying a column UID and a direction.
 * While the popup is open, holding Alt rebuilds the items as ascending and releasing it rebuilds
 * them as descending. Each value change rewrites the shared sort list to at most one entry and
 * then pulses the sorting-updated flag. Listeners should read the list when the flag changes to
 * true.
 */
package se.obmevo.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.layout.HBox;

public class SortingComboBox extends BComboBox<SortingData> {

  private ObservableList<TableSortData> mlstSort;
  private BooleanProperty               mpropSortingUpdated;

  public SortingComboBox() {
    // SortingData is immutable, so switching direction means building replacement items; the
    // selected index is captured before the items are cleared so the same position can be selected
    // again.
    KeyboardUtil.keyALTPressedProperty().addListener((obs, oldval, newval) -> {
      if (this.isShowing()) {
        final List<SortingData> lstNewData  = new ArrayList<>();
        final SortType          type        = newval ? SortType.ASCENDING : SortType.DESCENDING;
        // Switch sort type
        for (SortingData item:getItems()) {
          lstNewData.add(new SortingData(item.getName(), item.getUID(), type));
        }
        // Replace items
        final int iSelected = this.getSelectionModel().getSelectedIndex();
        this.getItems().clear();
        this.getItems().addAll(lstNewData);
        // The reselected item is a new object, so the value changes and the value listener
        // publishes the sort again with the new direction.
        this.getSelectionModel().clearAndSelect(iSelected);
        return;
      }
    });
    this.valueProperty().addListener((obs, oldval, newval) -> sortUpdate(newval));
  }

  public void addSortingColumn(final String strColTitle, final String strSortUID) {
    // The direction follows the current Alt state so that added items match the ones the Alt
    // listener would build.
    this.getItems().add(new SortingData(strColTitle, strSortUID, KeyboardUtil.keyALTPressedProperty().get() ? SortType.ASCENDING : SortType.DESCENDING));
  }

  public ObservableList<TableSortData> getSortData() {
    if (mlstSort == null) {
      this.mlstSort = FXCollections.observableArrayList();
    }
    return mlstSort;
  }

  /**
   * Example: a value with UID "date" and ASCENDING leaves the list holding exactly that one entry;
   * a null value leaves the list empty.
   */
  private void sortUpdate(final SortingData data) {
    final List<TableSortData> lstNewSort = new ArrayList<>();
    this.getSortData().clear();
    if (data != null) {
      lstNewSort.add(new TableSortData(data.getUID(), data.getSortingType()));
      this.getSortData().addAll(lstNewSort);
    }
    // Setting true and then false makes every update fire a change to true, even when the list
    // content is unchanged, and leaves the flag false between updates.
    this.sortingUpdatedProperty().set(Boolean.TRUE);
    this.sortingUpdatedProperty().set(Boolean.FALSE);
  }

  public BooleanProperty sortingUpdatedProperty() {
    if (mpropSortingUpdated == null) {
      this.mpropSortingUpdated = new SimpleBooleanProperty(this , "Sorting updated", Boolean.FALSE);
    }
    return mpropSortingUpdated;
  }

  /**
   * Places the cell's label, when there is one, next to an up or down arrow icon for the item's
   * direction; empty cells keep whatever the superclass set.
   */
  @Override
  protected void updateItemImpl(final BListCell<SortingData> cell, final SortingData item, final boolean bEmpty) {
    super.updateItemImpl(cell, item, bEmpty);
    if (!bEmpty) {
      final HBox hb = new HBox();
      hb.setSpacing(5);
      if (cell.getLabel() != null) {
        hb.getChildren().add(cell.getLabel());
      }
      hb.getChildren().add(LFXUtil.createIconPane(20, 16, item.getSortingType() == SortType.ASCENDING ? "arrow-up" : "arrow-down"));
      cell.setGraphic(hb);
    }
  }
}
