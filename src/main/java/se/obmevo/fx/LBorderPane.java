package se.obmevo.fx;

import javafx.scene.layout.BorderPane;

/**
 * The toolkit's BorderPane: ASetupListView and Notification build on it and use only what
 * BorderPane offers.
 */
public class LBorderPane extends BorderPane
{
	public LBorderPane()
	{
		// This only calls BorderPane's no-argument constructor, so the pane starts with no regions
		// set.
		super();
	}
}
