/*
 * Keeps a DefaultListModel of IListItem in step with one renderer per item inside an
 * AListContentPane, and a ListSelectionModel in step with each item's selected flag. Model events
 * arrive through the ListDataListener methods: additions build renderers from the prototype item,
 * removals drop them from the highest index down, and content changes rebind the existing
 * renderer. Renderer presses come back through listItemSelectionChange, which finds the item's
 * index and updates the selection model in handleSelection; valueChanged then copies that state
 * onto the items.
 */
package se.obmevo.ui.list.java7;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.obmevo.core.LUtil;
import se.obmevo.ui.LPanel;
import se.obmevo.ui.LScrollPane;
import se.obmevo.ui.RepaintThread;
import se.obmevo.ui.list.AListContentPane;
import se.obmevo.ui.list.IListEditControlListener;
import se.obmevo.ui.list.IListItem;
import se.obmevo.ui.list.IListPrototypeItem;
import se.obmevo.ui.list.IListRenderer;
import se.obmevo.ui.list.PrototypeListItem;
import se.obmevo.ui.list.SelectionControlListener;

public abstract class AListPane extends LPanel implements ListDataListener, ListSelectionListener, SelectionControlListener, IListEditControlListener {
	private static final long serialVersionUID = 1L;
	private DefaultListModel<IListItem> mmodData;
	private ListSelectionModel mmodSelection;
	private LScrollPane mscrollList;
	private JPanel mpnlListHolder;
	/**
	 * Holds one renderer per model item, at the same index as the item in the model.
	 */
	private AListContentPane mpnlList;
	private IListPrototypeItem mitemPrototype;

	/**
	 * With scrolling, the list pane sits at the north of a holder inside the scroll pane so rows
	 * keep their preferred height; both paths name their component before adding it, so addImpl
	 * accepts it.
	 */
	public AListPane(boolean fIncludeScroll) {
		super();
		setLayout(new BorderLayout());
		
		if (fIncludeScroll)
			add(getScroll(), BorderLayout.CENTER);
		else 
			add(getListPane(), BorderLayout.NORTH);
	}
	public void addItem(IListItem cmp) {
		insertItemAt(cmp, getItemCount());
	}
	/**
	 * Only children named with the "listComponent." prefix are added; any other component passed
	 * to add is dropped without error.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp.getName() != null && comp.getName().startsWith("listComponent.")) {
			super.addImpl(comp, constraints, index);
		}
	}
	private void addRenderer(int iIndex) {
		IListRenderer renderer = null;

		renderer = getPrototypeItem().createRenderer();
		
		renderer.addSelectionControlListener(this);
		renderer.addEditControlListener(this);
		
		// The renderer is bound before insertion; a failing setData is printed and the renderer is
		// still added, so renderer positions keep matching model positions.
		try { renderer.setData(getItem(iIndex)); } catch (Exception e) { e.printStackTrace(); }
		getListPane().addRenderer(iIndex, renderer);
		new RepaintThread(this).start();		
	}
	public void clear() {
		removeAllItems();
	}
	public void clearSelection() {
		getSelectionModel().clearSelection();
	}
	public void contentsChanged(ListDataEvent evt) {
		IListItem item = null;
		// The range is inclusive; setElementAt on the model reports a single index, so one row is
		// rebound.
		for (int i = evt.getIndex0(); i <= evt.getIndex1(); i++) {
			item = getModel().getElementAt(i);
			// A new item at a selected index takes on the selection it is shown with.
			item.setSelected(getSelectionModel().isSelectedIndex(i));
			// The renderer already at this index is rebound; no renderer is added or removed.
			getListPane().getRenderer(i).setData(item);
			itemChanged(item);			
		}
		revalidate();
		repaint();		
		item = null;
	}
	protected abstract AListContentPane createListPane();
	protected List<IListItem> getAllItems() {
		List<IListItem> lst = new ArrayList<>();
		// Copying while holding the model's lock keeps removeAllItems, which locks the same
		// object, from interleaving, and callers get a snapshot unaffected by later model changes.
		synchronized (getModel()) {
			int iM = getModel().getSize();
			for (int i = 0; i < iM; i++)
				lst.add(getModel().getElementAt(i));
			return lst;
		}
	}
	public IListItem getItem(int iIndex) {
		// Out-of-range indexes, including -1, return null instead of throwing.
		return iIndex >= 0 && iIndex < getItemCount() ? getModel().getElementAt(iIndex) : null;
	}
	public int getItemCount() {
		return getModel().getSize();
	}
	protected AListContentPane getListPane() {
		if (mpnlList == null) {
			mpnlList = createListPane();
			mpnlList.setName("listComponent.list");
		}
		return mpnlList;
	}
	protected JPanel getListPaneHolder() {
		if (mpnlListHolder == null) {
			mpnlListHolder = new JPanel(new BorderLayout());
			mpnlListHolder.add(getListPane(), BorderLayout.NORTH);
		}
		return mpnlListHolder;
	}
	protected DefaultListModel<IListItem> getModel() {
		// The first access installs an empty model through setModel so this pane is registered as
		// its listener.
		if (mmodData == null)
			setModel(new DefaultListModel<>());
		return mmodData;
	}
	public IListPrototypeItem getPrototypeItem() {
		if (mitemPrototype == null) 
			mitemPrototype = new PrototypeListItem();
		return mitemPrototype;
	}
	protected LScrollPane getScroll() {
		if (mscrollList == null) {
			mscrollList = new LScrollPane(getListPaneHolder());
			mscrollList.setName("listComponent.scroll");
			// Each viewport resize calls the setFixedListPaneSize hook so a subclass can resize
			// the list to the visible area.
			mscrollList.getViewport().addComponentListener(new ComponentListener() {
				public void componentResized(ComponentEvent e) {
					setFixedListPaneSize();
				}
				public void componentMoved(ComponentEvent e) {}
				public void componentShown(ComponentEvent e) {}
				public void componentHidden(ComponentEvent e) {}
			});
		}
		return mscrollList;
	}
	public List<Integer> getSelectedIndices() {
		List<Integer> lstSelected = new ArrayList<>();
		// A minimum of -1 means nothing is selected; otherwise min..max is scanned and only
		// selected rows kept, so a selection of rows 2 and 5 yields [2, 5].
		if (getSelectionModel().getMinSelectionIndex() != -1) {
			for (int i = getSelectionModel().getMinSelectionIndex(); i <= getSelectionModel().getMaxSelectionIndex(); i++)
				if (getSelectionModel().isSelectedIndex(i))
					lstSelected.add(i);
			return lstSelected;
		}
		return lstSelected;
	}
	public IListItem getSelectedItem() {
		// The lead is the last index the selection model touched, so with several rows selected
		// this returns the most recent one; -1 gives null.
		int iIndex = getSelectionModel().getLeadSelectionIndex();
		IListItem item = null;
		if (iIndex >= 0)
			item = getItem(iIndex);
		return item;
	}
	public ListSelectionModel getSelectionModel() {
		if (mmodSelection == null) 
			setSelectionModel(new DefaultListSelectionModel());
		return mmodSelection;
	}

	protected void handleSelection(int iIndex, int iKeyModifiers) {
		// Toggle selection uses Meta (Command) on OS X and Ctrl elsewhere; Shift extends from the
		// anchor to iIndex.
		final int iMultiSelectionMask = (LUtil.OSX) ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
		final int iRangeSelectionMask = InputEvent.SHIFT_DOWN_MASK;

		// Whole-mask tests make the toggle key win when it is held together with Shift. An index
		// being added also becomes the anchor, so a later Shift press extends from it.
		if ((iKeyModifiers & iMultiSelectionMask) == iMultiSelectionMask) {
			if (getSelectionModel().isSelectedIndex(iIndex)) {
				getSelectionModel().removeSelectionInterval(iIndex, iIndex);
			} else {
				getSelectionModel().addSelectionInterval(iIndex, iIndex);
				getSelectionModel().setAnchorSelectionIndex(iIndex);
			}
		} else if ((iKeyModifiers & iRangeSelectionMask) == iRangeSelectionMask) {
			// Moving the lead re-selects from the anchor to iIndex; with anchor 2, a Shift press
			// on row 5 selects rows 2 to 5.
			getSelectionModel().setLeadSelectionIndex(iIndex);
		} else {
			// A plain press replaces the whole selection with this one row.
			getSelectionModel().setSelectionInterval(iIndex, iIndex);
		}
	}
	public void insertItemAt(IListItem item, int iIndex) {
		int iInsertIndex = iIndex;
		// Only -1 and indexes past the count are mapped to an append; in-range indexes insert
		// before the current item there.
		if (iIndex == -1 || iIndex > getItemCount())
			iInsertIndex = getItemCount();

		getModel().add(iInsertIndex, item);
	}
	public void intervalAdded(javax.swing.event.ListDataEvent evt) {
		int iSize = getModel().getSize();
		IListItem item = null;
		// The selection moves with the items behind the insert point, as in a JList.
		getSelectionModel().insertIndexInterval(evt.getIndex0(), evt.getIndex1() - evt.getIndex0() + 1, true);
		// Renderers are inserted in ascending order at their model index, so each lands where its
		// item is; itemAdded runs before the renderer exists.
		for (int i = evt.getIndex0(); i <= evt.getIndex1(); i++) {
			item = getModel().getElementAt(i);
			itemAdded(item);
			addRenderer(i);
		}		
		item = null;
	}
	public void intervalRemoved(ListDataEvent evt) {
		int iSize = getModel().getSize();
		// Selected indexes behind the removed range shift down to follow their items.
		getSelectionModel().removeIndexInterval(evt.getIndex0(), evt.getIndex1());
		// Removing from the top down keeps the indexes of the rows still to be removed unchanged;
		// removing 2..4 drops renderers 4, 3, then 2.
		for (int i = evt.getIndex1(); i >= evt.getIndex0(); i--) 
			removeRenderer(i);
	}
	protected void itemAdded(IListItem item) { /* Optional on sub class */ }
	protected void itemChanged(IListItem item) { /* Optional on sub class */ }
	protected void itemRemoved(IListItem item) { /* Optional on sub class */ }
	public void listItemEditWanted(IListItem item) {
		IListItem itemTmp;
		// Double-click handling sets the items' flags directly: the equal item becomes selected
		// and editing, and every other item is cleared of both.
		for (Iterator<IListItem> it = getAllItems().iterator(); it.hasNext();) {
			itemTmp = it.next();
			itemTmp.setSelected(itemTmp.equals(item));
			itemTmp.setEditing(itemTmp.equals(item));
		}
	}
	public void listItemSelectionChange(IListItem item, int iKeyModifiers) {
		int iIndex = 0;
		IListItem itemTmp;
		// The index is the position of the first item equal to the argument; if none matches, the
		// selection is left unchanged.
		for (Iterator<IListItem> it = getAllItems().iterator(); it.hasNext();) {
			itemTmp = it.next();
			if (itemTmp.equals(item)) {
				handleSelection(iIndex, iKeyModifiers);
				break;
			}
			iIndex++;
		}
	}
	public void remove(int index) {
		// Children are managed by the list itself; direct removal is ignored
	}
	public void removeAll() {
		// Children are managed by the list itself; direct removal is ignored
	}
	public void removeAllItems() {
		// Index 0 is removed count times, so each removal fires its own model event and
		// itemRemoved call while the rest shift down.
		synchronized (getModel()) {
			int iM = getModel().getSize();
			for (int i = 0; i < iM; i++)
				removeItemAt(0);	
		}
	}
	public void removeItemAt(int iIndex) {
		// The item is read before removal so itemRemoved still receives it.
		IListItem item = getItem(iIndex);
		getModel().removeElementAt(iIndex);	
		itemRemoved(item);
		item = null;
	}
	private void removeRenderer(int iIndex) {
		IListRenderer renderer = null;

		// The content pane removes the component and rejustifies before the listeners this pane
		// added are detached.
		renderer = getListPane().removeRenderer(iIndex);
		if (renderer != null) {
			renderer.removeSelectionControlListener(this);
			renderer.removeEditControlListener(this);
		}
		new RepaintThread(this).start();		
	}
	public void restructure() {
		// Clearing and re-adding the snapshot rebuilds every renderer from the current prototype;
		// the removals also clear the selection.
		List<IListItem> lst = getAllItems(); 
		removeAllItems();
		int iM = lst.size();
		for (int i = 0; i < iM; i++)
			addItem(lst.get(i));
					
		lst = null;
	}
	protected void setFixedListPaneSize() {
		// Called when the scroll viewport is resized; optional on sub class
	}
	public void setItemAt(IListItem data, int iIndex) {
		// The model reports a content change for this index, which rebinds the existing renderer.
		getModel().setElementAt(data, iIndex);
	}

	public void setModel(DefaultListModel<IListItem> mod) {
		// Rows of the old model are torn down before the swap, and rows of the new model are built
		// before listening starts, so no row is built twice.
		if (mmodData != null) {
			mmodData.removeListDataListener(this);
			if (mmodData.getSize() > 0) 
				intervalRemoved(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, 0, mmodData.getSize() - 1));
		}

		mmodData = mod;

		if (mmodData != null) {
			if (mmodData.getSize() > 0) 
				intervalAdded(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, 0, mmodData.getSize() - 1));
			mmodData.addListDataListener(this);
		}
	}
	public void setPrototypeItem(IListPrototypeItem item) {
		// Only renderers created afterwards use the new prototype; restructure rebuilds existing
		// rows with it.
		mitemPrototype = item;
		revalidate();
	}
	public void setSelectionBackground(Color selectionBackground) {
		// The content pane applies the colour to every renderer and keeps it for rows added later.
		getListPane().setSelectionBackground(selectionBackground);
	}
	public void setSelectionForeground(Color selectionFG) {
		getListPane().setSelectionForeground(selectionFG);
	}
	public void setSelectionModel(ListSelectionModel mod) {
		// Only the current selection model drives item selection flags.
		if (mmodSelection != null) 
			mmodSelection.removeListSelectionListener(this);
		mmodSelection = mod;
		if (mmodSelection != null) 
			mmodSelection.addListSelectionListener(this);
	}
	public void valueChanged(ListSelectionEvent evt) {
		IListItem item = null;
		// The reported range can include rows whose state did not change; each is rewritten from
		// the model, null items are skipped, and a failure on one row is printed without stopping
		// the rest.
		for (int iC = evt.getFirstIndex(), iCM = evt.getLastIndex(); iC <= iCM; iC++) {
			try {
				item = getItem(iC);
				if (item != null) 
					item.setSelected(getSelectionModel().isSelectedIndex(iC));
			} catch (Exception e) { e.printStackTrace(); }
		}
		item = null;
	}
}
