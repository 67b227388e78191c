/*
 * Popover that hides at once, with zero duration, when its owner window starts hiding or receives
 * a close request. It does this by moving its event filters from the old owner window to the new
 * one.
 */
package se.obmevo.fx;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;

@SuppressWarnings("nls")
public class BPopOver extends PopOver {

    private EventHandler<WindowEvent> mlistenerHide;

    public BPopOver() {
        super();

        ownerWindowProperty().addListener((o, oldV, newV) -> {
            if (oldV != null) {
                oldV.removeEventFilter(WindowEvent.WINDOW_HIDING, getListenerHide());
                oldV.removeEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, getListenerHide());
            }
            if (newV != null) {
                newV.addEventFilter(WindowEvent.WINDOW_HIDING, getListenerHide());
                newV.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, getListenerHide());
            }
        });
    }

    /**
     * One cached instance, because removeEventFilter only removes the same handler object that was
     * added.
     */
    private EventHandler<WindowEvent> getListenerHide() {
        if (mlistenerHide == null) {
            mlistenerHide = new EventHandler<WindowEvent>() {
                
                @Override
                public void handle(WindowEvent event) {
                    // Does nothing when the popover is already hidden.
                    if (isShowing()) {
                        hide(Duration.ZERO);
                    }
                }
            };
        }
        return mlistenerHide;
    }

}
