package se.obmevo.ui;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.UIManager;

/**
 * Header row that lines the tabs up from the left in tab order.
 */
public class LTabHeaderPane extends LPanel implements ITabHeader {
	private static final long serialVersionUID = 1L;

	public LTabHeaderPane() {
		// Zero gaps place the tabs edge to edge.
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setTransferBackground(false);
		setBackground(UIManager.getColor("TabbedPane.background"));
	}

	public void insertTabAt(ITab tab, int iIndex) {
		// iIndex counts components, from 0 up to the current number of tabs.
		add((Component) tab, iIndex);
		revalidate();
		repaint();
	}

	public void removeTab(ITab tab) {
		remove((Component) tab);
		revalidate();
		repaint();
	}
}
