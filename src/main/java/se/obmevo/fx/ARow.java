/*
 * Base row pane for row lists. Content goes into an HBox with spacing 8, and the row holds its own
 * index for IRowItem. Its display property starts out pointing at the row itself.
 */
package se.obmevo.fx;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

public abstract class ARow extends AChangePane implements IRowItem
{
	private IntegerProperty mpropIndex;
		
	private HBox mpnlContent;
	
	private ObjectProperty<Node> mpropDisplay;

	public ARow()
	{
		setMaxWidth(Double.MAX_VALUE);
		getStyleClass().add("restriction-row");
		getChildren().add(getPaneContent());
	}
	
	@Override
	public ObjectProperty<Node> displayProperty()
	{
		if (mpropDisplay == null)
		{
			// Defaults to the row itself, so the row is what gets displayed until another node is
			// set.
			mpropDisplay = new SimpleObjectProperty<Node>(this, "display", this);
		}
		return mpropDisplay;
	}
	
	@Override
	public int getIndex()
	{
		return indexProperty().get();
	}
	
	protected HBox getPaneContent()
	{
		if (mpnlContent == null)
		{
			mpnlContent = new HBox();
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setAlignment(Pos.CENTER_LEFT);
			mpnlContent.setSpacing(8);
			mpnlContent.getStyleClass().add("content");
		}
		return mpnlContent;
	}
	
	@Override
	public IntegerProperty indexProperty()
	{
		if (mpropIndex == null)
		{
			mpropIndex = new SimpleIntegerProperty(this, "index");
		}
		return mpropIndex;
	}
	
	@Override
	public void setIndex(int iIndex)
	{
		indexProperty().set(iIndex);
	}
}
