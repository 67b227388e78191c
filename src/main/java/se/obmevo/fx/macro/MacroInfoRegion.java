package se.obmevo.fx.macro;

import javafx.scene.Cursor;
import javafx.scene.layout.StackPane;

import se.obmevo.fx.LFXUtil;

/**
 * Clickable info icon that carries a title and a description; the owner shows them when it is
 * pressed.
 */
public class MacroInfoRegion extends StackPane
{
	private String mstrTitle;
	private String mstrDescription;

	public MacroInfoRegion()
	{
		super();

		getStyleClass().add("macro-info");
		// The hand cursor marks the icon as something to press.
		setCursor(Cursor.HAND);
		// The icon is an empty region styled by CSS, like the other library icons.
		getChildren().add(LFXUtil.createCircleIconPane(16, "info"));
	}

	public String getDescription()
	{
		return mstrDescription;
	}

	public String getTitle()
	{
		return mstrTitle;
	}

	public void setDescription(String strDescription)
	{
		// These are plain fields: setting them changes nothing on screen.
		mstrDescription = strDescription;
	}

	public void setTitle(String strTitle)
	{
		mstrTitle = strTitle;
	}
}
