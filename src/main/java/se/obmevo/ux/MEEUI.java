/*
 * Makes its JLayer receive mouse and mouse-motion events from all of its descendants, for
 * subclasses to handle in processMouseEvent and processMouseMotionEvent, and clears that mask on
 * uninstall.
 */
package se.obmevo.ux;

import java.awt.AWTEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

public class MEEUI<T extends JComponent> extends LayerUI<T> {
	private static final long serialVersionUID = 1L;

	public void installUI(JComponent c) {
		super.installUI(c);
		JLayer<?> jlayer = (JLayer<?>) c;
		jlayer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void uninstallUI(JComponent c) {
		JLayer<?> jlayer = (JLayer<?>) c;
		jlayer.setLayerEventMask(0);
		super.uninstallUI(c);
	}
}
