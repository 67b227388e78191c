package se.obmevo.ui;

import javax.swing.JComponent;

import se.obmevo.ux.L19ScrollPane;

/**
 * The toolkit's scroll pane: an L19ScrollPane whose overlay bars appear as needed.
 */
public class LScrollPane extends L19ScrollPane {
	private static final long serialVersionUID = 1L;

	public LScrollPane(JComponent view) {
		// Each bar shows only when the view is larger than the viewport in that direction.
		super(view, VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
}
