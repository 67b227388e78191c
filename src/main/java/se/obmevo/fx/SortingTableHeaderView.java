/*
 * Hosts a HeaderOnlyTableView and uses its column headers as a sort selector. Each column stores
 * its sort UID as user data. The table's sort event copies its sort order into the shared
 * TableSortData list and then pulses the sorting-updated flag. The view's preferred height is
 * bound to the header row height, and this binding is redone whenever the hosted table or its skin
 * changes.
 */
package se.obmevo.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.layout.StackPane;

import se.obmevo.fx.skin.HeaderOnlyTableSkin;

public class SortingTableHeaderView<T> extends StackPane {
  private ObjectProperty<HeaderOnlyTableView<T>> mpropTable;
  private InvalidationListener                   mlistenerTableSkin;
  private ObservableList<TableSortData>          mlstSort;
  private BooleanProperty                        mpropSortingUpdated;

  public SortingTableHeaderView() {
    this.getStyleClass().addAll("sorting-table-header");
    this.tableViewProperty().set(new HeaderOnlyTableView<T>());
  }

  public void addSortingColumn(final String strColTitle, final String strSortUID) {
    final TableColumn<T, ?> col = new TableColumn<>(strColTitle);
    col.setUserData(strSortUID);
    // Columns split the inner width evenly. Example: width 410, insets 5 and 5, and four columns
    // give 100 each. The binding depends on the column list, so adding a column resizes every
    // existing one.
    col.prefWidthProperty().bind(Bindings.createDoubleBinding(() -> (this.getWidth() - (this.getInsets().getLeft() + this.getInsets().getRight())) / this.getTableView().getColumns().size(),
        this.widthProperty(),
        this.insetsProperty(),
        this.getTableView().getColumns()));
    // Tying max width to pref width and disabling resizing stops the user from dragging columns
    // out of the even split.
    col.maxWidthProperty().bind(col.prefWidthProperty());
    col.setResizable(false);
    this.getTableView().getColumns().add(col);
  }

  public ObservableList<TableSortData> getSortData() {
    if (mlstSort == null) {
      this.mlstSort = FXCollections.observableArrayList();
    }
    return mlstSort;
  }

  public TableHeaderRow getTableHeaderRow() {
    // Requires the table's skin to be a HeaderOnlyTableSkin; the cast fails for any other skin.
    return ((HeaderOnlyTableSkin)this.getTableView().getSkin()).getTableHeaderRow();
  }

  public HeaderOnlyTableView<T> getTableView() {
    return this.tableViewProperty().get();
  }

  private ObjectProperty<HeaderOnlyTableView<T>> tableViewProperty() {
    if (mpropTable == null) {
      this.mpropTable = new SimpleObjectProperty<>(this, "Table view");
      // Swapping the table moves the skin listener from the old table to the new one, makes the
      // new table the only child, and binds the height again.
      this.mpropTable.addListener((obs, oldval, newval) -> {
        if (oldval != null) {
          oldval.skinProperty().removeListener(this.getListenerTableSkin());
        }
        this.getChildren().clear();
        if (newval != null) {
          this.getChildren().add(newval);
          newval.setOnSort(evt -> {
            this.sortUpdate();
          });
          newval.skinProperty().addListener(this.getListenerTableSkin());
        }
        this.tableHeaderUpdate();
      });
    }
    return mpropTable;
  }

  private InvalidationListener getListenerTableSkin() {
    if (mlistenerTableSkin == null) {
      // Cached as a single instance so that the listener removed from an old table's skin property
      // is the same object that was added to it.
      this.mlistenerTableSkin = new InvalidationListener() {

        @Override
        public void invalidated(final Observable observable) {
          tableHeaderUpdate();
        }
      };
    }
    return mlistenerTableSkin;
  }

  private void sortUpdate() {
    final List<TableSortData> lstNewSort = new ArrayList<>();
    for (final TableColumn<T, ?> col:this.getTableView().getSortOrder()) {
      // Entries follow the table's sort order, primary column first. String concatenation turns
      // missing user data into "null". Example: sorting by "date" descending and then "name"
      // ascending yields two entries in that order.
      lstNewSort.add(new TableSortData(col.getUserData() + "", col.getSortType()));
    }
    this.getSortData().clear();
    this.getSortData().addAll(lstNewSort);
    // Listeners react to the change to true, which comes only after the list has been fully
    // rebuilt.
    this.sortingUpdatedProperty().set(Boolean.TRUE);
    this.sortingUpdatedProperty().set(Boolean.FALSE);
  }

  public BooleanProperty sortingUpdatedProperty() {
    if (mpropSortingUpdated == null) {
      this.mpropSortingUpdated = new SimpleBooleanProperty(this , "Sorting updated", Boolean.FALSE);
    }
    return mpropSortingUpdated;
  }

  private void tableHeaderUpdate() {
    // bind replaces any earlier binding, so calling this after each table or skin change tracks
    // the current header row.
    this.prefHeightProperty().bind(Bindings.createDoubleBinding(() -> getTableHeaderRow().getHeight(), this.getTableHeaderRow().heightProperty()));
  }
}
