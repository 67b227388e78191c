package se.obmevo.fx.util;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class KeyboardUtil {

	private static boolean mfInit;
	private static BooleanProperty mpropALT;
	
	public static BooleanProperty keyALTPressedProperty()
	{
		// The AWT key hook is installed the first time the property is requested.
		if(mpropALT == null)
		{
			mpropALT = new SimpleBooleanProperty(false);
			if(!mfInit)
			{
				init();
			}
		}
		return mpropALT;
	}
	
	private static void init()
	{
	    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new UKeyEventPostProcessor());
		mfInit = true;
	}

	private static class UKeyEventPostProcessor implements KeyEventPostProcessor {

		@Override
		public boolean postProcessKeyEvent(KeyEvent evt)
		{
			// Updates on every AWT key event that is post-processed, not only Alt events. The
			// property is set on the JavaFX thread, where its listeners run.
			Platform.runLater(() -> keyALTPressedProperty().set(evt.isAltDown()));
			// Returning false leaves the event unconsumed so normal handling continues.
			return false;
		}
	}
}
