/*
 * A button shaped as a circle and held at exactly the given diameter.
 */
package se.obmevo.fx;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.shape.Circle;

public class RoundButton extends Button {

	public RoundButton(float dDiameter) {
		super();
		setDiameter(dDiameter);
		setAlignment(Pos.CENTER);
	}
	
	public void setDiameter(float dDiameter) {
		// The circle uses half the diameter as its radius, so 24 gives radius 12.
		setShape(new Circle(dDiameter/2));
		setMinSize(dDiameter, dDiameter);
		setMaxSize(dDiameter, dDiameter);
	}
	
}
