package se.obmevo.fx;

/**
 * Label  used to group navigator elements.
 */
public class NavigatorGroupLabel extends NavigatorItem {

  public NavigatorGroupLabel(String strTitle) {
    // A group label has only a title and no other item data.
    super(strTitle, null, null) ;
  }
}
