package se.obmevo.fx;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

/**
 * A label that, once placed in a parent, keeps that parent hidden.
 */
public class HideParentLabel extends Label
{
	public HideParentLabel()
	{
		super();
		
		parentProperty().addListener((InvalidationListener)observable ->
		{
			if(getParent()!=null)
			{
				getParent().setVisible(false);
				// Any later attempt to show the parent is undone at once, so the parent stays
				// hidden.
				getParent().visibleProperty().addListener((InvalidationListener)observableParent ->
				{
					if(getParent().isVisible())
					{
						getParent().setVisible(false);
					}
				});
				if(getParent() instanceof Pane)
				{
					((Pane)getParent()).setBackground(LFXUtil.getBackground(Color.BLUEVIOLET));
					((Pane)getParent()).setMaxSize(0, 0);
				}
			}
		});
	}
}
