package se.obmevo.fx;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * Headline component as a Label.
 * To set headline text:
 * <ul>
 * <li>setText(text)</li>
 * <li>textProperty().set(text)</li>
 * <li>textProperty().bind(observableValue)</li>
 * </ul>
 */
public class Headline extends StackPane
{
	/**
	 * Created lazily by getLabel, so the constructors and the text accessors share one Label.
	 */
	private Label mlbl;
	public Headline()
	{
		super();
		
		// Unbounded max width lets the headline stretch across its container; the inner pane does
		// the same.
		setMaxWidth(Double.MAX_VALUE);
		getStyleClass().add("headline-container");
		
		StackPane pnl = new StackPane();
		pnl.setMaxWidth(Double.MAX_VALUE);
		pnl.getStyleClass().add("headline");
		// The label sits in an inner "headline" pane inside the outer "headline-container", giving
		// stylesheets two levels to style.
		pnl.getChildren().add(getLabel());
		
		getChildren().add(pnl);
	}

	public Headline(String strText)
	{
		this();
		setText(strText);
	}
	
	private Label getLabel()
	{
		if(mlbl==null)
		{
			mlbl = new Label();
		}
		return mlbl;
	}
	
	/**
	 * Set text (headline)
	 * @param strText New text.
	 */
	public void setText(String strText)
	{
		getLabel().setText(strText);
	}
	
	/**
	 * Text (headline) property.
	 * @return The text property.
	 */
	public StringProperty textProperty()
	{
		return getLabel().textProperty();
	}
}
