package se.obmevo.fx;

/**
 * Log levels that are supported.
 *
 */
public enum LogLevel {
  /**
   * The numeric values run 0 to 7 in order of verbosity and serve as slider positions in
   * LogLevelSlider. Reordering them changes the slider mapping.
   */
  OFF("OFF", 0)
  , SEVERE("SEVERE",1)
  , WARNING("WARNING",2)
  , INFO("INFO",3)
  , FINE("FINE",4)
  , FINER("FINER",5)
  , FINEST("FINEST",6)
  , ALL("ALL",7) ;

  // Variables
  private double mdValue ;
  private String mstrName ;

  private LogLevel(String strName, double dValue) {
    mstrName = strName ;
    mdValue = dValue ;
  }

  /** Gets string representation. */
  public String getName() {
    return mstrName ;
  }

  /** Gets the number value of the level. */
  public double getValue() {
    return mdValue ;
  }

  @Override
  public String toString() {
    return getName() ;
  }

}
