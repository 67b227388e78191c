/*
 * A panel that shows one IListItem and turns mouse input on itself into selection and edit
 * notifications for registered listeners. setData moves this renderer's item-listener registration
 * from the old item to the new one, so item changes call listItemUIChange and redraw through the
 * subclass's updateView. Listeners of both kinds share the inherited listenerList and are told
 * apart by their registered class. The selection colours are only stored here and redrawn on
 * change; subclasses read them when painting.
 */
package se.obmevo.ui.list;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.UIManager;

import se.obmevo.ui.LPanel;

public abstract class AListRenderer extends LPanel implements IListRenderer, IListItemListener {
	private static final long serialVersionUID = 1L;
	private MouseListener mlistenerSelection;
	private IListItem mitem;
	private Color mclrSelectionBackground;
	private Color mclrSelectionForeground;
	/**
	 * Constructor of AListRenderer.
	 */
	public AListRenderer() {
		// getListenerSelection creates the adapter once and caches it, so this registers the same
		// single instance that a later removal would need.
		addMouseListener(getListenerSelection());
		// The default selection background comes from the look-and-feel's list selection colour;
		// the foreground stays null until set.
		setSelectionBackground(UIManager.getColor("List.selectionBackground"));
	}
	public void addEditControlListener(IListEditControlListener listener) {
		listenerList.add(IListEditControlListener.class, listener);
	}

	public void addSelectionControlListener(SelectionControlListener listener) { 
		listenerList.add(SelectionControlListener.class, listener);
	}

	protected void fireEditWanted() {
		// The array holds type and listener in pairs, so even slots are compared and the following
		// slot is called; for example [Selection.class, a, Edit.class, b] calls only b.
		Object[] rglistener = listenerList.getListenerList();		
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == IListEditControlListener.class)
				((IListEditControlListener) rglistener[i + 1]).listItemEditWanted(getData());
		}
		rglistener = null;
	}

	protected void fireSelectionControl(int iKeyModifiers) {
		Object[] rglistener = listenerList.getListenerList();		
		// Each selection listener gets this renderer's item, which may be null before setData,
		// plus the modifier mask from the press.
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == SelectionControlListener.class)
				((SelectionControlListener) rglistener[i + 1]).listItemSelectionChange(getData(), iKeyModifiers);
		}
		rglistener = null;
	}
	public IListItem getData() {
		return mitem;
	}
	protected MouseListener getListenerSelection() {
		if (mlistenerSelection == null) {
			mlistenerSelection = new MouseAdapter() {				
				public void mousePressed(MouseEvent e) {
					// Selection is reported on every press, before any click, using the extended
					// mask such as CTRL_DOWN_MASK or SHIFT_DOWN_MASK.
					fireSelectionControl(e.getModifiersEx());
				}				
				public void mouseClicked(MouseEvent e) {
					// Only a count of exactly two fires an edit request; both presses of that
					// double click have already reported selection.
					if (e.getClickCount() == 2)
						fireEditWanted();
				}
			};
		}
		return mlistenerSelection;
	}
	public Color getSelectionBackground() {
		return mclrSelectionBackground;
	}
	public Color getSelectionForeground() {
		return mclrSelectionForeground;
	}
	public boolean isSelected() {
		// A renderer with no item counts as not selected.
		if (getData() != null && getData().isSelected())
			return true;
		return false;
	}
	/**
	 * The item argument is ignored; the renderer redraws whatever item it currently holds.
	 */
	public void listItemUIChange(IListItem item) {
		updateView();
		revalidate();
		repaint();
	}
	public void removeEditControlListener(IListEditControlListener listener) {
		listenerList.remove(IListEditControlListener.class, listener);
	}

	public void removeSelectionControlListener(SelectionControlListener listener) {
		listenerList.remove(SelectionControlListener.class, listener);
	}
	public void setData(IListItem data) {
		// Stop listening to the previous item before replacing it; passing the same item removes
		// and re-adds the registration.
		if (mitem != null)
			mitem.removeListItemListener(this);
		mitem = data;
		if (mitem != null)
			mitem.addListItemListener(this);

		// The view is refreshed even when data is null, so updateView must handle having no item.
		updateView();
		revalidate();
		repaint();
	}
	public void setSelectionBackground(Color clr) {
		mclrSelectionBackground = clr;
		revalidate();
		repaint();
	}
	public void setSelectionForeground(Color clr) {
		mclrSelectionForeground = clr;
		revalidate();
		repaint();
	}
	protected abstract void updateView();
}
