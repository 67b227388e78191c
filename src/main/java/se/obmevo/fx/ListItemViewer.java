package se.obmevo.fx;

/**
 * Interface for elements that can show an item.
 * @param <T>
 */
public interface ListItemViewer<T> {
  /**
   * Implementations display the given item; any null handling is left to the implementer.
   */
  public void showItem(T item) ;
}
