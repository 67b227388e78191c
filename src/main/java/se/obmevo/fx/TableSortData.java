/*
 * Immutable pair of a sort identifier and a direction, produced by SortingComboBox and
 * SortingTableHeaderView for their sort lists.
 */
package se.obmevo.fx;

import javafx.scene.control.TableColumn.SortType;

public class TableSortData {
  private String   mstrSortID;
  private SortType mtype;

  public TableSortData(final String strSortID, final SortType type) {
    this.mstrSortID = strSortID;
    this.mtype      = type;
  }

  public String getSortID() {
    return this.mstrSortID;
  }

  public SortType getSortType() {
    return this.mtype;
  }
}
