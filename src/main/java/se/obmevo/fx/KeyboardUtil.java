package se.obmevo.fx;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Utility class with some keyboard observing properties
 */
public class KeyboardUtil
{
	/**
	 * Created on first call of keyALTPressedProperty, together with the one-time registration of
	 * the key processor.
	 */
	private static BooleanProperty mpropALT;
	private static boolean mfInit = false;
	
	/**
	 * Get an observable BooleanProperty value that is set to true if key ALT is pressed.
	 * @return The observable BooleanProperty value with key ALT pressed state.
	 */
	public static BooleanProperty keyALTPressedProperty()
	{
		if(mpropALT==null)
		{
			mpropALT = new SimpleBooleanProperty(false);
			// mfInit guards against registering a second post processor with the AWT focus
			// manager.
			if(!mfInit)
			{
				init();
			}
		}
		return mpropALT;
	}
	
	private static void init()
	{
		// Key events are observed through AWT, so only key events passing through AWT components
		// update the property.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new UKeyEventPostProcessor());
		mfInit = true;
	}

	private static class UKeyEventPostProcessor
		implements KeyEventPostProcessor
	{
		@Override
		public boolean postProcessKeyEvent(KeyEvent evt)
		{
			// Every key event sets the ALT state, so it stays right after ALT is released as well.
			// The property is set on the JavaFX thread, where its listeners run.
			Platform.runLater(() -> keyALTPressedProperty().set(evt.isAltDown()));
			
			// Returning false lets other post processors still see the event.
			return false;
		}
	}
}
