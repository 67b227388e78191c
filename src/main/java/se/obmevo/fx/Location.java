package se.obmevo.fx;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

/**
 * Object to store x & y coordinate.
 */
public class Location {
 
 private DoubleProperty mpropX;
 private DoubleProperty mpropY;

 /**
  * Both coordinates are set through their properties, so listeners attached later see these
  * initial values.
  */
 public Location(double xLoc, double yLoc) {
   xProperty().set(xLoc);
   yProperty().set(yLoc);
 }
 
 /** Getter for x property. */
 public double getX() {
   return xProperty().get();
 }
 
 /** Getter for y property. */
 public double getY() {
   return yProperty().get();
 }
 
 /** Sets (x,y) location. */
 public void set(double dX, double dY) {
   // x is updated before y, so an x listener that fires sees the old y.
   xProperty().set(dX); ;
   yProperty().set(dY); ;
 }
 
 /** Property access for x value. */
 public DoubleProperty xProperty() {
    if (mpropX==null) {
      // The property is created lazily with a default of 0, and the constructor always sets it.
      mpropX = new SimpleDoubleProperty(this,
                               "x",
                               0) ;
    }
    return mpropX ;
 }

 /** Property access for y value. */
 public DoubleProperty yProperty() {
    if (mpropY==null) {
      mpropY = new SimpleDoubleProperty(this,
                               "y",
                               0) ;
    }
    return mpropY ;
 }
 
}
