package se.obmevo.ui.list;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * The prototype a list uses when none is set: each item is shown as its text in a label, in the
 * selection colours while selected.
 */
public class PrototypeListItem implements IListPrototypeItem {

	public IListRenderer createRenderer() {
		return new LabelRenderer();
	}

	private static class LabelRenderer extends AListRenderer {
		private static final long serialVersionUID = 1L;
		private final JLabel mlbl = new JLabel();

		LabelRenderer() {
			super();
			setLayout(new BorderLayout());
			add(mlbl, BorderLayout.CENTER);
		}

		protected void updateView() {
			mlbl.setText(getData() == null ? "" : String.valueOf(getData()));
			setTransferBackground(!isSelected());
			setBackground(isSelected() ? getSelectionBackground() : UIManager.getColor("List.background"));
			Color clrFG = isSelected() ? getSelectionForeground() : null;
			mlbl.setForeground(clrFG != null ? clrFG : UIManager.getColor("List.foreground"));
		}
	}
}
