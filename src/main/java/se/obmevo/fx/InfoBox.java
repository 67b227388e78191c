/*
 * Builds a vertical box with a title label above a wrapping description label, styled by the
 * info-box, title and description classes. The constructor adds both labels, and the setters only
 * change their text.
 */
package se.obmevo.fx;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * Box showing a title above a wrapped description, used as the content of info popovers.
 */
public class InfoBox extends VBox
{
	private Label mlblTitle;
	private Label mlblDescription;

	public InfoBox()
	{
		super();

		getStyleClass().add("info-box");
		getChildren().addAll(getLabelTitle(), getLabelDescription());
	}

	/**
	 * Creates the label on first use, so the constructor and setDescription always reach the same
	 * label whatever order they run in.
	 */
	private Label getLabelDescription()
	{
		if (mlblDescription == null)
		{
			mlblDescription = new Label();
			mlblDescription.setWrapText(true);
			mlblDescription.getStyleClass().add("description");
		}
		return mlblDescription;
	}

	private Label getLabelTitle()
	{
		if (mlblTitle == null)
		{
			mlblTitle = new Label();
			mlblTitle.getStyleClass().add("title");
		}
		return mlblTitle;
	}

	public void setDescription(String strDescription)
	{
		getLabelDescription().setText(strDescription);
	}

	public void setTitle(String strTitle)
	{
		getLabelTitle().setText(strTitle);
	}
}
