/*
 * Label that keeps whatever node holds it hidden. On each parent change it detaches the visibility
 * listener from the old parent, hides the new parent and attaches the listener there, which sets
 * that parent invisible again whenever it turns visible.
 */
package se.obmevo.fx;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class HideParentLabel extends Label
{
	private final InvalidationListener keepParentHidden = observableParent ->
	{
		if(getParent().isVisible())
		{
			getParent().setVisible(false);
		}
	};
	
	public HideParentLabel()
	{
		super();
		
		parentProperty().addListener((ChangeListener<Parent>)(observable, oldParent, newParent) ->
		{
			// Without this, a former parent would stay forced hidden after the label has moved.
			if(oldParent!=null)
			{
				oldParent.visibleProperty().removeListener(keepParentHidden);
			}
			if(getParent()!=null)
			{
				getParent().setVisible(false);
				getParent().visibleProperty().addListener(keepParentHidden);
				if(getParent() instanceof Pane)
				{
					((Pane)getParent()).setBackground(LFXUtil.getBackground(Color.BLUEVIOLET));
					((Pane)getParent()).setMaxSize(0, 0);
				}
			}
		});
	}
}
