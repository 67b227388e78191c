package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * The default tab: a label with the title and icon that paints itself highlighted while selected.
 */
public class LTabDefault extends LPanel implements ITab {
	private static final long serialVersionUID = 1L;

	private JLabel mlblTitle;
	private Object mobjContent;
	/**
	 * -1 until the bar gives the tab a position through setTabIndex.
	 */
	private int miIndex = -1;
	private boolean mfSelected;

	public LTabDefault(LTabbedBarPane pnlBar, String strTitle, Icon icon, Object objContent, String strToolTip) {
		super(new BorderLayout());
		mobjContent = objContent;
		mlblTitle = new JLabel(strTitle, icon, JLabel.CENTER);
		mlblTitle.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
		add(mlblTitle, BorderLayout.CENTER);
		// The tooltip sits on the tab itself, so the label gets no mouse listener and presses
		// reach the tab bar's listener on the tab.
		setToolTipText(strToolTip);
		updateView();
	}

	public void addTabListener(TabListener listener) {
		listenerList.add(TabListener.class, listener);
	}

	protected void fireTabSelectionChange() {
		Object[] rglistener = listenerList.getListenerList();
		// The list holds class and listener pairs; walking backwards tells the last added listener
		// first.
		for (int i = rglistener.length - 2; i >= 0; i -= 2) {
			if (rglistener[i] == TabListener.class)
				((TabListener) rglistener[i + 1]).tabSelectionChange(this, mfSelected);
		}
	}

	public Object getTabContent() {
		return mobjContent;
	}

	public int getTabIndex() {
		return miIndex;
	}

	public boolean isTabEnabled() {
		return isEnabled();
	}

	public boolean isTabSelected() {
		return mfSelected;
	}

	/**
	 * Shows the tab's component popup menu, if it has one, where the mouse was pressed.
	 */
	public void popupTriggered(MouseEvent evt) {
		JPopupMenu menu = getComponentPopupMenu();
		if (menu != null)
			menu.show(this, evt.getX(), evt.getY());
	}

	public void removeTabListener(TabListener listener) {
		listenerList.remove(TabListener.class, listener);
	}

	public void setTabEnabled(boolean fEnabled) {
		// The label is disabled too so its text and icon grey out.
		mlblTitle.setEnabled(fEnabled);
		setEnabled(fEnabled);
	}

	public void setTabIndex(int iIndex) {
		miIndex = iIndex;
	}

	public void setTabSelected(boolean fSelected) {
		// Setting the same state again fires no event.
		if (mfSelected == fSelected)
			return;

		mfSelected = fSelected;
		// The look updates before listeners run, so they already see the new state.
		updateView();
		fireTabSelectionChange();
	}

	protected void updateView() {
		Color clr = UIManager.getColor(mfSelected ? "TabbedPane.selected" : "TabbedPane.background");
		// The selected tab paints its own background; the others let the header show through.
		setTransferBackground(!mfSelected);
		// A look and feel without the key keeps the current background.
		if (clr != null)
			setBackground(clr);
		revalidate();
		repaint();
	}
}
