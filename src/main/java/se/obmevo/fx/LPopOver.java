/*
 * A ControlsFX PopOver that hides at once when its owner window starts hiding or gets a close
 * request. A listener on the owner window property moves one shared filter from the old owner to
 * the new one, so the filter sits on at most one window.
 */
package se.obmevo.fx;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

public class LPopOver extends PopOver {
	/**
	 * Created once by getListenerHide so the same instance can be both added and removed.
	 */
	private EventHandler<WindowEvent> mlistenerHide;
	
	public LPopOver() {
		super();
		
		ownerWindowProperty().addListener((observable, oldWindow, newWindow) -> {
			if (oldWindow != null) {
				oldWindow.removeEventFilter(WindowEvent.WINDOW_HIDING, 
						getListenerHide());
				oldWindow.removeEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, 
						getListenerHide());
			}
			
			if (newWindow != null) {
				newWindow.addEventFilter(WindowEvent.WINDOW_HIDING, 
						getListenerHide());
				newWindow.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, 
						getListenerHide());
			}
		});
	}
	
    private EventHandler<WindowEvent> getListenerHide() {
		if (mlistenerHide == null) {
			mlistenerHide = new EventHandler<WindowEvent>() {
				/* (non-Javadoc)
				 * @see javafx.event.EventHandler#handle(javafx.event.Event)
				 */
				@Override
				public void handle(WindowEvent event) {
		            // Zero duration skips the fade-out animation and hides the pop-over at once.
		            if (isShowing()) {
		            		// just close it
		            		hide(Duration.ZERO);
		            }
				}
			};
		}
		
		return mlistenerHide;
	}
}
