/*
 * Immutable combo box item holding a display name, a column sort UID and a direction; toString
 * returns the name, so the combo box shows it as the item's text.
 */
package se.obmevo.fx;

import javafx.scene.control.TableColumn.SortType;

public class SortingData {
  private String   mstrName;
  private String   mstrUID;
  private SortType mtype;

  public SortingData(String strName, String strUID, SortType type) {
    this.mstrName = strName;
    this.mstrUID  = strUID;
    this.mtype    = type;
  }

  public String getName() {
    return mstrName;
  }

  public SortType getSortingType() {
    return mtype;
  }

  public String getUID() {
    return mstrUID;
  }

  @Override
  public String toString() {
    return this.getName();
  }
}
