package se.obmevo.fx;

import javafx.scene.control.ListCell;

/**
 * Interface for delegates that are called by ListView(Cell).
 * 
 * @param <T>
 */
public interface ListViewDelegate<T> {
  /** Called when a cell should be deleted. */
  public void deleteCell(ListCell<T> cell) ;
}
