/*
 * Mutable width and height, each held in a lazily created double property so callers can observe
 * or bind it. The constructor sets both, and no range is enforced, so negative values are stored
 * as given.
 */
package se.obmevo.fx;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class Size {

	private DoubleProperty mpropWidth;
	private DoubleProperty mpropHeight;
	
	public Size(double width, double height) {
		setWidth(width);
		setHeight(height);
	}
	
	public double getHeight() {
		return heightProperty().get();
	}
	
	public double getWidth() {
		return widthProperty().get();
	}
	
	public DoubleProperty heightProperty() {
		if(mpropHeight == null) {
			mpropHeight = new SimpleDoubleProperty(this, "height", 0d);
		}
		return mpropHeight;
	}
	
	public void setHeight(double d) {
		heightProperty().set(d);
	}
	
	public void setWidth(double d) {
		widthProperty().set(d);
	}
	
	public DoubleProperty widthProperty() {
		if(mpropWidth == null) {
			mpropWidth = new SimpleDoubleProperty(this, "width", 0d);
		}
		return mpropWidth;
	}
}
