package se.obmevo.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * The toolkit's base panel. By default it transfers its parent's background: it paints no
 * background of its own, so whatever lies behind it shows through. setTransferBackground(false)
 * makes it paint its own background.
 */
public class LPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public LPanel() {
		super();
		setTransferBackground(true);
	}

	public LPanel(LayoutManager layout) {
		super(layout);
		setTransferBackground(true);
	}

	/**
	 * The listener list subclasses and their helpers add their own listener types to.
	 */
	public EventListenerList getListenerList() {
		// Exposes Swing's protected listenerList so helpers outside a subclass can register
		// listeners.
		return listenerList;
	}

	/**
	 * @param fTransfer <code>true</code> to let the parent's background show through,
	 * <code>false</code> to paint this panel's own background
	 */
	public void setTransferBackground(boolean fTransfer) {
		// A non-opaque panel has whatever lies behind it painted first, so the parent's background
		// shows.
		setOpaque(!fTransfer);
		repaint();
	}
}
