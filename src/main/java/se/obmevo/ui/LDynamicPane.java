/*
 * Shows an editable, vertically stacked list of rows, each wrapping a content pane built by
 * reflection from the given class, with add and remove buttons and a drag handle for reordering.
 * The row list is the single source of truth, and updateRows rebuilds the visible container from
 * it each time rows are added, removed or cleared. setXML loads either the legacy "restrictionRow"
 * fragments or a root element whose row elements are handed one by one to new rows, with change
 * notifications muted during the load. getXML concatenates each row's XML inside a dynamicDataList
 * element. The row container acts as drag source, drop target and Transferable: it snapshots a
 * copy when a drag starts, inserts a new row at the drop point and removes the original after a
 * move.
 */
package se.obmevo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.obmevo.LThread;
import se.obmevo.core.LUtil;
import se.obmevo.dnd.IDropDelegate;
import se.obmevo.dnd.LDropTarget;

/**
 * Listens to every real row it creates, so a change inside any row reaches stateChanged and is
 * passed on to this pane's own listeners.
 */
public class LDynamicPane extends AChangePane implements ChangeListener {
	public LDynamicPane(Class<? extends DynamicRowPane> cls) {
		this(null, cls);
	}

	public LDynamicPane(IDynamicHolder holder, Class<? extends DynamicRowPane> cls) {
		this(holder, cls, false);
	}

	/**
	 * When empty is allowed, updateRows shows a placeholder row that has only an add button.
	 * Otherwise one real row is created, so the pane starts with at least one editable row.
	 */
	public LDynamicPane(IDynamicHolder holder, Class<? extends DynamicRowPane> cls, boolean fAllowEmpty) {
		super();
		
		this.setTransferBackground(false);
		
		// ===== remember
		mholder = holder;
		mcls = cls;
		mfAllowEmpty = fAllowEmpty;
		
		// ===== create layout
		this.createGUI();
		
		// ===== cascade
		if (this.isAllowEmpty()) {
			this.updateRows();
			
		} else {
			this.addRow();
		}
	} // LDynamicPane(holder, cls, fAllowEmpty)
	
	
	
// ////////////////////////////////////////////////////////////////////) PUBLIC
	public DynamicRow addRow() {
		// Passing the current count as the index makes insertRow append, because any index at or
		// past the count is treated as the end.
		return this.insertRow(this.getRowCount());
	} // addRow()
	
	
	/**
	 * Detaching this pane from each row first stops rows that are being dropped from bubbling
	 * later changes. Afterwards the container holds only the placeholder (when empty is allowed)
	 * or nothing; callers that need a real row, such as doSetXML and setOldXML, add it themselves.
	 */
	public void clearRows() {
		synchronized(this.getRows()) {
			// ===== stop listening to all rows
			for (DynamicRow row : this.getRows()) {
				row.removeChangeListener(this);
			}
			
			// ===== remove all rows
			this.getRows().clear();
			this.updateRows();
			
			// Silent while setXML loads, like stateChanged
			if (this.getChangeListener().isEnabled()) this.fireStateChanged();
		}
	} // clearRows
	
	
	/**
	 * The placeholder is built with fEmpty true, so it has no content pane and no remove button.
	 * It is never put in the row list, so getRowCount stays 0. Its add button calls insertRow(0 +
	 * 1), and with zero rows insertRow treats that as an append.
	 */
	protected DynamicRow createEmptyRow() {
		DynamicRow pnl = new DynamicRow(this, true);
		pnl.addChangeListener(this);
		
		return pnl;
	} // createEmptyRow()
	
	
	protected void createGUI() {
		this.setLayout(new GridBagLayout());
		
		// The rows container sits in grid row 0 with no vertical weight. The empty label below it
		// takes all the extra height, which keeps the rows packed at the top.
		LGUtil.addComp(this.getPaneRows(), this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 0);
		LGUtil.addComp(new JLabel(), this, 0, 1, 1, 1, GridBagConstraints.BOTH, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 1.0);
		
		// A "DynamicPane.border" entry in UIManager overrides BORDER_DEFAULT.
		this.setBorder(UIManager.getBorder("DynamicPane.border") == null ? BORDER_DEFAULT : UIManager.getBorder("DynamicPane.border"));
	} // createGUI()
	
	
	/**
	 * Instantiates the configured class through its no-argument constructor and ties the new pane
	 * to the row and the holder. On InstantiationException or IllegalAccessException the stack
	 * trace is printed and null is returned; getRowComponent treats null as a row without content.
	 */
	private DynamicRowPane createRowComponent(DynamicRow rowHolder) {
		DynamicRowPane pnl = null;
		
		try {
			pnl = mcls.newInstance();
			pnl.setRowHolder(rowHolder);
			pnl.setHolder(mholder);
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} // try
		
		return pnl;
	} // createRowComponent(rowHolder)
	
	
	/**
	 * Runs under this pane's monitor with the pane's change listener disabled, so the many inserts
	 * do not each fire a change. The finally block restores both the listener and the cursor. Any
	 * Throwable is printed and swallowed, so the pane keeps whatever rows were built before the
	 * failure.
	 */
	protected void doSetXML(Element elRoot, LThread thr) {
		synchronized (this) {
			List<Element> vel = null;
			DynamicRow pnl = null;
			Element elTmp = null;
			int iM = 0;
			int i = 0;
			
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			this.getChangeListener().setEnabled(false);
			
			try {
				// ===== first parse all XML
				vel = LUtil.getDynamicRowElements(elRoot);
				
				// ===== remove all rows (clear will set the ui rows)
				this.clearRows();
				// When called from LoadDataThread, the thread's sleepAndCheck runs between steps.
				// Synchronous loads pass null and skip it.
				if (thr != null) thr.sleepAndCheck(5);
				
				// A null element list counts as zero rows.
				iM = vel == null ? 0 : vel.size();
				for (i=0; i<iM; i++) {
					// ===== get element subtree
					elTmp = vel.get(i);
					
					// ===== add row and set data
					pnl = this.addRow();
					// Each row mutes its own listener while its content takes the element.
					pnl.setXML(elTmp);
					if (thr != null) thr.sleepAndCheck(5);
					
				} // Endfor
				
				// ===== make sure there is a component even
				//       if we couldn't build it, only if we
				// 		 don't allow empty
				if (this.getRowCount() == 0) {
					if (!this.isAllowEmpty()) {
						this.addRow();
					}
					this.updateRows();
				}

				// ===== after each set of data, we set the height
				this.setWantedHeight(-1, 0);
				
				vel = null;
				pnl = null;
				elTmp = null;
				
			} catch (Throwable e) {
				// ===== if we can not get the xml, it's okay
				//       we start blank anyway, we just don't
				//       have the data
				e.printStackTrace();
				
			} finally {
				this.setCursor(Cursor.getDefaultCursor());
				this.getChangeListener().setEnabled(true);
			} // try
		} // synchronized this
	} // doSetXML(elRoot, thr)
	
	
	/**
	 * The key is the runtime class name plus ".load", so a subclass gets its own key. For that key
	 * the answer is the load counter that setXML(Element) increments; every other key is answered
	 * by the superclass.
	 */
	@Override
	public int getCurrentThreadID(String strThreadClass) {
		if (THREAD_ID_LOAD_KEY.equals(strThreadClass)) {
			return THREAD_ID_LOAD;
		}
		return super.getCurrentThreadID(strThreadClass);
	} // getCurrentThreadID(strThreadClass)

	
	/**
	 * Created lazily on first use. The transparent background lets the pane's background show
	 * between rows.
	 */
	private DynamicRowPaneContainer getPaneRows() {
		if (mpnlRows == null) {
			mpnlRows = new DynamicRowPaneContainer();
			mpnlRows.setOpaque(false);
			
			mpnlRows.setLayout(new GridBagLayout());
		}
		return mpnlRows;
	} // getPaneRows()
	
	
	/**
	 * Returns null instead of throwing for an out-of-range index. For example, with 3 rows both -1
	 * and 3 give null.
	 */
	public DynamicRow getRow(int iRowIndex) {
		if (iRowIndex < 0 || iRowIndex >= this.getRowCount()) return null;
		return this.getRows().get(iRowIndex);
	} // getRow
	
	
	public int getRowCount() {
		return this.getRows().size();
	} // getRowCount()
	
	
	/**
	 * Returns -1 when the row is not in the list, including the placeholder row.
	 */
	public int getRowIndex(DynamicRow pnl) {
		return this.getRows().indexOf(pnl);
	} // getRowIndex(pnl)
	
	
	/**
	 * Created lazily. Every mutation of this list synchronizes on the list itself.
	 */
	private List<DynamicRow> getRows() {
		if (mvRowData == null) {
			mvRowData = new ArrayList<DynamicRow>();
		}
		return mvRowData;
	} // getRows()

	
	/**
	 * With two rows whose XML is "<a/>" and "<b/>", the result is
	 * "<dynamicDataList><a/><b/></dynamicDataList>". With no rows, only the empty wrapper is
	 * returned. Row XML is appended as is, and the placeholder row contributes nothing.
	 */
	public String getXML() {
		StringBuffer strResult = new StringBuffer();
		int i = 0;
		int iM = 0;
		
		synchronized (this.getRows()) {
			strResult.append("<").append("dynamicDataList").append(">");
			
			iM = this.getRows().size();
			for (i=0; i<iM; i++) {
				strResult.append(this.getRows().get(i).getXML());
			} // Endfor
			
			strResult.append("</").append("dynamicDataList").append(">");
		} // synchronized
		
		return strResult.toString();
	} // getXML()

	
	/**
	 * An index at or past the count appends, and a negative index is clamped to 0. With 3 rows,
	 * insertRow(5) lands at index 3 and insertRow(-2) at index 0. The new row takes the pane's
	 * edit-order mode, and updateRows then renumbers every row.
	 */
	public DynamicRow insertRow(int iIndex) {
		DynamicRow pnl = new DynamicRow(this, false);
		pnl.addChangeListener(this);
		
		pnl.setEditOrder(this.isEditOrder());
		
		synchronized (this.getRows()) {
			if (iIndex >= this.getRowCount()) {
				this.getRows().add(pnl);
				
			} else {
				this.getRows().add(Math.max(0, iIndex), pnl);
			}
		}
		this.updateRows();
		// Skipped while a load has the listener disabled, so only user-driven inserts notify
		// listeners.
		if (this.getChangeListener().isEnabled()) this.fireStateChanged();
		
		return pnl;
	} // insertRow
	
	
	public boolean isAllowEmpty() {
		return mfAllowEmpty;
	} // isAllowEmpty
	
	
	public boolean isEditOrder() {
		return mfEditOrder;
	} // isEditOrder()
	
	
	/**
	 * Finds the row by its position in the list. A row that is not in the list is ignored.
	 */
	public void removeRow(DynamicRow pnl) {
		int iRow = this.getRowIndex(pnl);
		if (iRow != -1) {
			this.removeRow(iRow);
		}
	} // removeRow(pnl)
	
	
	/**
	 * An out-of-range index does nothing. Removing the last row either shows the placeholder and
	 * fires a change (when empty is allowed) or replaces it with a fresh blank row through addRow.
	 * Otherwise the remaining rows are renumbered and a change fires.
	 */
	public void removeRow(int iRow) {
		DynamicRow pnl = null;
		
		synchronized (this.getRows()) {
			pnl = iRow < 0 || iRow >= this.getRowCount() ? null : this.getRows().remove(iRow);
			if (pnl != null) {
				pnl.removeChangeListener(this);
				
				if (this.getRowCount() == 0) {
					if (this.isAllowEmpty()) {
						this.updateRows();
						this.fireStateChanged();
						
					} else {
						this.addRow();
					}
					
				} else {
					this.updateRows();
					this.fireStateChanged();
				} // if
			} // if
		} // synchronized
		pnl = null;
	} // removeRow
	
	
	/**
	 * Returns early when the mode is unchanged. Existing rows are switched here; rows created
	 * later pick up the mode in insertRow.
	 */
	public void setEditOrder(boolean fEdit) {
		if (this.isEditOrder() == fEdit) return;
		
		mfEditOrder = fEdit;
		
		synchronized (this.getRows()) {
			for (DynamicRow row : this.getRows()) {
				row.setEditOrder(fEdit);
			} // Endfor	
		} // synchronized
	} // setEditOrder(fEdit)
	
	
	/**
	 * Cascades to each real row, and each row in turn cascades to its content and buttons.
	 */
	@Override
	public void setEnabled(boolean f) {
		super.setEnabled(f);
		
		synchronized (this.getRows()) {
			int iM = this.getRows().size();
			for (int i=0; i<iM; i++) {
				this.getRows().get(i).setEnabled(f);
			} // Endfor
		} // synchronized
	} // setEnabled
	
	
	/**
	 * Reads the legacy format: for each "restrictionRow" child, the text of its first "value"
	 * descendant becomes a new row's XML string. A lookup failure is logged and yields zero rows.
	 * A blank row is then added regardless of isAllowEmpty, so this path always ends with at least
	 * one row.
	 */
	private void setOldXML(Element elRoot) {
		DynamicRow pnl = null;
		NodeList lstItems = null;
		Element elTmp = null;
		int iM = 0;
		int i = 0;
		
		this.getChangeListener().setEnabled(false);
		
		this.clearRows();
		
		try {
			lstItems = elRoot == null ? null : LUtil.getChildElementsByTagName(elRoot, "restrictionRow");
		} catch (NullPointerException e) {
			if (LUtil.isLogging(Level.SEVERE)) LUtil.log(Level.SEVERE, "Could not set old XML in dynamic panel", e);
		} catch (XPathExpressionException e) {
			if (LUtil.isLogging(Level.SEVERE)) LUtil.log(Level.SEVERE, "Could not set old XML in dynamic panel", e);
		}
		
		iM = lstItems == null ? 0 : lstItems.getLength();
		for (i=0; i<iM; i++) {
			elTmp = (Element)lstItems.item(i);
			
			pnl = this.addRow();
			pnl.setXML(LUtil.getNodeValue(elTmp.getElementsByTagName("value").item(0)));
		} // Endfor
		
		// ===== make sure there is a component even
		// 		 if we couldn't build it
		if (this.getRowCount() == 0) {
			this.addRow();
		}
		
		this.getChangeListener().setEnabled(true);
		pnl = null;
		lstItems = null;
		elTmp = null;
	} // setOldXML(elRoot)
	
	
	/**
	 * The format is chosen only by the "<restrictionRow>" prefix. A null or empty string takes the
	 * new-style path with a null root.
	 */
	public void setXML(String strXML) throws IOException {
		Document doc = null;
		Element elRoot = null;
		boolean fOldSetup = false;
		
		// ===== parse xml if possible if no stored data
	    if (strXML != null && strXML.length() > 0) {
	    	// ===== must have xml before we can set
	    	if (strXML.startsWith("<restrictionRow>")) {
	    		// ===== user could have the old restriction stored
	    		//       in the query, no root though but multiple
	    		//       restrictionsRows tags
	    		fOldSetup = true;
	    		// Legacy data may hold several top-level "restrictionRow" elements, for example
	    		// "<restrictionRow>..</restrictionRow><restrictionRow>..</restrictionRow>". That
	    		// is not a single-rooted document, so it is wrapped in a synthetic root before
	    		// parsing.
	    		doc = LUtil.getXMLDocument("<root>" + strXML + "</root>");
	    		elRoot = doc.getDocumentElement();
	    		
	    	} else {
	    		// ===== new style setup
	    		doc = LUtil.getXMLDocument(strXML);
	    		// A document that fails to parse to null gives a null root rather than an
	    		// exception at this point.
	    		elRoot = doc == null ? null : doc.getDocumentElement();
	    		
	    	}
	    } // if
	    
	    // ===== check old setup or not
	    if (!fOldSetup) {
	    	this.setXML(elRoot);
	    } else {
	    	this.setOldXML(elRoot);
	    }
	    
	    doc = null;
	    elRoot = null;
	} // setXML(strXML)
	
	
	/**
	 * Bumps the load counter, then loads on the caller's thread with no thread object, so there
	 * are no pauses between rows.
	 */
	public final void setXML(Element elRoot) {
		THREAD_ID_LOAD++;	
		this.doSetXML(elRoot, null);
	} // setXML
	
	
	/**
	 * Called by every real row on change. Because both the rows and the pane mute their listeners
	 * while loading, loaded data does not bubble up as user changes.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		// ===== after each set of data, we set the height
		this.setWantedHeight(-1, 0);
		
		// ===== bubble to anyone listening
		if (this.getChangeListener().isEnabled()) this.fireStateChanged();
	} // stateChanged(event)
	
	
	@Override
	public String toString() {
		// For example, "Dynamic row[myPane, com.example.RowPane]". A "?" appears when no row class
		// is set.
		return new StringBuilder("Dynamic row[").append(this.getName()).append(", ").append(mcls == null ? "?" : mcls.getName()).append("]").toString();
	}
	

	/**
	 * Rebuilds the container from scratch under the list lock. Each row gets its list position as
	 * its index, and the add button, drop-row lookup and first-row border all rely on that index.
	 * A fresh placeholder is created on every rebuild in which the list is empty and empty is
	 * allowed.
	 */
	private void updateRows() {
		// ===== add each row
		synchronized (this.getRows()) {
			// ===== start fresh
			this.getPaneRows().removeAll();
			
			if (this.getRowCount() != 0) {
				// ===== set rows and removable status if only row
				int iM = this.getRows().size();
				for (int i=0; i<iM; i++) {
					this.getRows().get(i).setRowIndex(i);
					// Remove stays available when empty is allowed or there are 2 or more rows. A
					// lone row with empty not allowed has its remove button hidden, so the list
					// cannot be emptied by the user.
					this.getRows().get(i).setRemoveEnabled(this.isAllowEmpty() || iM > 1);
					// Grid y equals the list index, so the container's children stay in list
					// order; findDropLocationForPoint looks children up by row index.
					LGUtil.addComp((Component)this.getRows().get(i), this.getPaneRows(), 0, i, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 0);
				} // Endfor
				
			} else if (this.isAllowEmpty()) {
				// ===== create empty
				LGUtil.addComp(this.createEmptyRow(), this.getPaneRows(), 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.FIRST_LINE_START, 1.0, 0);
				
			}
			
			// ===== after the rows, we must set the new height
			this.setWantedHeight(-1, 0);
		} // synchronized
	} // updateRows()
	
	
	
// /////////////////////////////////////////////////////////////////////) CLASS
	public class LoadDataThread extends LThread {
		/**
		 * The thread name gets the "Load dynamic data - " prefix. runImpl passes this thread to
		 * doSetXML, so sleepAndCheck is called between rows.
		 */
		public LoadDataThread(int iThreadID, LDynamicPane pnl, String strThreadClass, Element elRoot, String strThreadName) {
			super(iThreadID, pnl, strThreadClass, new StringBuilder("Load dynamic data - ").append(strThreadName).toString());
			melRoot = elRoot;
		}
		
		
		@Override
		public void runImpl() throws java.lang.InterruptedException {
			LDynamicPane.this.doSetXML(melRoot, this);
		}
		
		private Element melRoot;
	} // LoadDataThread
	
	
// ///////////////////////////////////////////////////////////////////////////
// ////////////////////////////////////////////////) CLASS DYNAMIC ROW CONTAINER
// ///////////////////////////////////////////////////////////////////////////
	public class DynamicRowPaneContainer extends JPanel 
			implements IDropDelegate, ITransferHandlerDelegate, Transferable {
		public DynamicRowPaneContainer() {
			super();
			
			// Both the drop target and the transfer handler delegate back to this container.
			this.setDropTarget(new LDropTarget(this));
			this.setTransferHandler(new DynamicRowTransferHandler(this));
		} // DynamicRowPaneContainer()
		
		
	// //////////////////////////////////////////////////////) UI DELEGATE IMPL
	// ////////////////////////////////////////////////) IDropDelegate
		@Override
		public boolean canImport(LDropTarget.LTransferSupport support) {
			// Accepts only the JVM-local row flavor. It rejects a drop at the dragged row's own
			// index or the index right after it, because inserting there would not change the
			// order. For example, when dragging row 2, drop rows 2 and 3 are refused, while 0, 1
			// and 4 are accepted.
			int iDropRow = this.getDropRow(support.getDropLocation().getDropPoint());
			boolean fFlavorOk = false;
			
			for (DataFlavor flavor : support.getDataFlavors()) {
				if (this.isDataFlavorSupported(flavor)) {
					fFlavorOk = true;
					break;
				}
			}
			
			boolean fImportOk = 
				fFlavorOk &&
				iDropRow != this.getRowIndex() && 
				iDropRow != this.getRowIndex() + 1;
			
			return fImportOk;
		} // canImport(support)

		
		@Override
		public void dndComplete() {
			// Clears the insertion marker once the drag ends, whatever its outcome.
			mshapeDrop = null;
			this.repaint();
		} // dndComplete()
		
		
		@Override
		public boolean exportAsDrag(JComponent c,
				InputEvent evt,
				int action,
				TransferHandler handler) {
			return true;
		} // exportAsDrag
		
		
		@Override
		public LDropTarget.LDropLocation findDropLocationForPoint(Point p) {
			// Turns the drop row into the y of the marker. Row 0 maps to the top and the row count
			// maps to 3 px above the bottom, so the 3 px bar stays visible. Any other row maps to
			// the top of that row; for example, with 40 px rows, a point at y 50 gives row 1 and y
			// 40.
			int iRow = this.getDropRow(p);
			Point pnt = 
				iRow == 0
					? new Point(0, 0)
					: iRow == LDynamicPane.this.getRowCount()
						? new Point(0, this.getHeight() - 3)
						: new Point(0, (int)this.getComponent(iRow).getBounds().getMinY());
			return new LDropTarget.LDropLocation(pnt);
		} // findDropLocationForPoint(p)


		/**
		 * A y at or above 0 means insert first. Otherwise the result is the index of the child
		 * whose bounds contain y, meaning insert before that row; for example, with 40 px rows, y
		 * 85 gives 2. A point below every child gives the row count, which appends.
		 */
		public int getDropRow(Point dropPoint) {
			int iIndex = 0;
			boolean fFound = false;
			
			synchronized (LDynamicPane.this.getRows()) {
				if (dropPoint.getY() <= 0) {
					fFound = true;
					iIndex = 0;
					
				} else {
					// ===== first we need the component, find
					//		 the row index
					for (Component cmp : this.getComponents()) {
						if (cmp.getBounds().getMinY() <= dropPoint.getY() && 
								cmp.getBounds().getMaxY() >= dropPoint.getY()) {
							// Every child added by updateRows is a DynamicRow, the placeholder
							// included.
							iIndex = ((DynamicRow)cmp).getRowIndex();
							fFound = true;
							break;
						}
					}
				}
				
				// ===== find row, if not found, drop last
				if (!fFound) {
					iIndex = LDynamicPane.this.getRowCount();
				}
			}
			
			return iIndex;
		} // getDropRow
		
		
		/** Get current drop shape so that we can draw it if we have one */
		public Shape getDropShape() {
			return mshapeDrop;
		} // getDropShape()
		
		
		private DynamicRow getRowCopy() {
			return mrowCopy;
		} // getRowCopy()


		private int getRowIndex() {
			return miRowIndex;
		} // getRowIndex()


		private DynamicRow getRowOriginal() {
			return mrowOriginal;
		} // getRowOriginal()
		
		
	// ////////////////////////////////////////////)IDropDelegate) IMPL
		@Override
		public Transferable getTransferable() {
			// The container itself is the Transferable, so the transferred data is whatever the
			// last startDrag snapshotted.
			return this;
		} // getTransferable()


		@Override
		public boolean importData(LDropTarget.LTransferSupport support) {
			int iNewRow = this.getDropRow(support.getDropLocation().getDropPoint());
			
			// The copy is inserted first. For a move, moveDone then removes the original by
			// identity, so the index shift caused by the insert does not matter. The copy is the
			// transferred one, so a row dragged from another pane brings its own data.
			DynamicRow rowCopy = null;
			try {
				rowCopy = (DynamicRow)support.getTransferable().getTransferData(this.getTransferDataFlavors()[0]);
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
			DynamicRow row = LDynamicPane.this.insertRow(iNewRow);
			// Data travels as the copy's XML string, so the new row builds its own content pane
			// and only the state that getXML captures is carried over.
			row.setXML(rowCopy.getXML());
			row.setEditOrder(LDynamicPane.this.isEditOrder());			
			
			return true;
		} // importData(support)

		
	// /////////////////////////(TRANSFERABLE) IMPL
		@Override
		public java.lang.Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			// Ignores the flavor argument and returns the row snapshotted at drag start.
			return this.getRowCopy();
		}



		@Override
		public DataFlavor[] getTransferDataFlavors() {
			// Built lazily and reused, so every call returns the same single-flavor array.
			if (mrgflavor == null) {
				mrgflavor = new DataFlavor[1];
				
				// A JVM-local flavor, so the drop gets the dragged row itself and not a
				// serialized copy (a row can not be serialized)
				mrgflavor[0] = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DynamicRow.class.getName(), "dynamicRow");
			}
			return mrgflavor;
		}
		
		
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Only the exact local row flavor matches, so drags carrying other data are refused in
			// canImport.
			return flavor.equals(this.getTransferDataFlavors()[0]);
		}
		
		
	// ////////////////////////////////////) MOVE DELEGATE
		/** Delete original object after move */
		@Override
		public void moveDone(JComponent source, Transferable data, int action) {
			// Removing the original by instance makes this a no-op if that row is already gone.
			LDynamicPane.this.removeRow(this.getRowOriginal());
		} // moveDone(source, data, action)
		// //////////////////////////////////////(MOVE DELEGATE
		
		
		@Override
		public void paintChildren(Graphics g) {
			g.setColor(new Color(0,0,0,0));
			super.paintChildren(g);
			
			// ===== draw drop shape
			if (this.getDropShape() != null) {
				g.setColor(UIManager.getColor("List.selectionBackground"));
				((Graphics2D)g).fill(this.getDropShape());
			}
		} // paintChildren(g)
		
		
		@Override
		public Object setDropLocation(LDropTarget.LDropLocation dropLocation,
				Object state,
				boolean forDrop) {
			if (dropLocation == null) {
				mshapeDrop = null;
					
			} else {
				// The marker is a 3 px bar across the full width at the drop y, plus a 5 px wide,
				// 13 px tall tab starting 5 px above it. For a drop y of 40, the bar spans 40 to
				// 43 and the tab spans 35 to 48.
				mshapeDrop = new Area(new Rectangle2D.Double(0, dropLocation.getDropPoint().getY(), this.getWidth(), 3));
				((Area)mshapeDrop).add(new Area(new Rectangle2D.Double(0, dropLocation.getDropPoint().getY() - 5, 5, 13)));
			}
			
			this.repaint();
			
			// The state object is passed back unchanged.
			return state;
		} // setDropLocation


		/**
		 * Runs on each mouse-drag event from a row's handle. The copy is taken before export, so
		 * later edits to the original do not change what is dropped. Alt held gives a copy drag;
		 * otherwise the drag is a move.
		 */
		public void startDrag(DynamicRow row, InputEvent evt) {
			mrowOriginal = row;
			mrowCopy = row.copy();
			miRowIndex = row.getRowIndex();
			
			this.getTransferHandler().exportAsDrag(this, evt, evt.isAltDown() ? TransferHandler.COPY : TransferHandler.MOVE);
		} // startDrag(row, evt)
		
		
		
		
	// //////////////////////////////////////////////////////) LOCAL VARIABLES
		private static final long serialVersionUID = 1L;
		private Shape mshapeDrop;
		private DataFlavor[] mrgflavor;
		private DynamicRow mrowOriginal;
		private DynamicRow mrowCopy;
		private int miRowIndex;
	} // DynamicRowPaneContainer
	
	
// ///////////////////////////////////////////////////////////////////////////
// ////////////////////////////////////////////////) CLASS DYNAMIC ROW HANDLER
// ///////////////////////////////////////////////////////////////////////////
	public class DynamicRowTransferHandler extends ATransferHandler {
		public DynamicRowTransferHandler(ITransferHandlerDelegate delegate) {
			super(delegate);
		}
		
		
		@Override
		protected ImageIcon getDragIcon() {
			// The drag image is rendered from the delegate, which is the whole rows container
			// passed in its constructor.
			return LGUtil.createImageIcon((JComponent)this.getTransferDelegate());
		} // getDragIcon()
		
		
		
	// //////////////////////////////////////////////////////) LOCAL VARIABLES
		private static final long serialVersionUID = 1L;
	} // DynamicRowTransferHandler
	
	
// ///////////////////////////////////////////////////////////////////////////
// //////////////////////////////////////////////////////////) CLASS DYNAMIC ROW
// ///////////////////////////////////////////////////////////////////////////
	public class DynamicRow extends AChangePane {
		/**
		 * fEmpty marks a placeholder row that has no content pane. Starting at index 0 applies the
		 * first-row border until updateRows assigns the real index.
		 */
		public DynamicRow(LDynamicPane pnl, boolean fEmpty) {
			super();
			
			this.setTransferBackground(false);
			
			// ===== remember
			mpnlParent2 = pnl;
			mfEmpty = fEmpty;
			
			// ===== create ui
			this.createGUI();
			
			// ===== every directly created row starts as the first row
			this.setRowIndex(0);
			
			// ===== cascade
			this.updateState();
		} // DynamicRow(parent, fEmpty)
		

		/**
		 * The copy belongs to the same pane but is not added to its row list. Data is carried over
		 * through XML, after which the content pane's componentCopied hook gets the copy.
		 */
		protected DynamicRow copy() {
			DynamicRow rowCopy = new DynamicRow(this.getDynamicPane(), this.isEmpty());
			
			rowCopy.setXML(this.getXML());
			if (this.getRowComponent() != null) {
				this.getRowComponent().componentCopied(rowCopy);
			}
			
			return rowCopy;
		} // copy()
		
		
		/**
		 * A placeholder shows only the add button, aligned right. A real row lays out handle,
		 * content and buttons left to right, and only the content column stretches.
		 */
		protected void createGUI() {
			// ===== set button panel components
			if (!this.isEmpty()) {
				this.getButtonPanel().add(this.getRemoveButton());
			}
			this.getButtonPanel().add(this.getAddButton());
			
			// ===== un-initiated dynamic components dont have the edit feature so
			//       that we can check if they are completely new
			this.setLayout(new GridBagLayout());
			if (this.isEmpty()) {
				LGUtil.addComp(this.getButtonPanel(), this, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 1.0, 0);
				
			} else {
				LGUtil.addComp(this.getEditOrderComponent(), this, 0, 0, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 0, 0);
				LGUtil.addComp(this.getRowComponent(), this, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_START, 1.0, 1.0);
				LGUtil.addComp(this.getButtonPanel(), this, 2, 0, 1, 1, GridBagConstraints.NONE, 0, 0, new Insets(0, 0, 0, 0), GridBagConstraints.LINE_END, 0, 0);
			}
		} // createGUI()
		
		
		/**
		 * Created lazily. A click inserts directly after this row; for example, clicking the
		 * button on row 1 calls insertRow(2).
		 */
		private LRoundButton getAddButton() {
			if (mbtnAdd == null) {
				mbtnAdd = new LRoundButton(LGUtil.getIcon("App.icon.add"));
				mbtnAdd.setFocusable(false);
				
				mbtnAdd.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						// Depends on the index that updateRows assigned, so it must stay current
						// after every rebuild.
						DynamicRow.this.getDynamicPane().insertRow(DynamicRow.this.getRowIndex() + 1);
					}
				});
			}
			return mbtnAdd;
		} // getAddButton
		
		
		public JPanel getButtonPanel() {
			if (mpnlButtons == null) {
				mpnlButtons = new JPanel();
				mpnlButtons.setOpaque(false);
			}
			return mpnlButtons;
		} // getButtonPanel()
		
		
		protected LDynamicPane getDynamicPane() {
			return mpnlParent2;
		} // getDynamicPane()

		
		/**
		 * The handle label carries the drag listener, so drags start only from the handle.
		 */
		private JLabel getLabelEditOrder() {
			if (mlblEditOrder == null) {
				mlblEditOrder = new JLabel(LGUtil.getIcon("App.icon.ordering"));
				mlblEditOrder.addMouseMotionListener(this.getListenerMouseDrag());
			}
			return mlblEditOrder;
		} // getLabelEditOrder()
		
		
		private LPanel getEditOrderComponent() {
			if (mpnlEditOrder == null) {
				mpnlEditOrder = new LPanel(new BorderLayout());
				
				mpnlEditOrder.add(this.getLabelEditOrder(), BorderLayout.CENTER);
				mpnlEditOrder.setBorder(new EmptyBorder(21, 21, 21, 21));
				
			}
			return mpnlEditOrder;
		} // getEditOrderComponent()
		
		
		private MouseInputAdapter getListenerMouseDrag() {
			if (mlistenerDragMouse == null) {
				mlistenerDragMouse = new MouseInputAdapter() {
					@Override
					public void mouseDragged(MouseEvent evt) {
						LDynamicPane.this.getPaneRows().startDrag(DynamicRow.this, evt);
					}
				};
			}
			return mlistenerDragMouse;
		} // getListenerMouseDrag()
		

		private LRoundButton getRemoveButton() {
			if (mbtnRemove == null) {
				mbtnRemove = new LRoundButton(LGUtil.getIcon("App.icon.delete"));
				mbtnRemove.setFocusable(false);
				mbtnRemove.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						DynamicRow.this.remove();
					}
				});
			}
			return mbtnRemove;
		} // getRemoveButton
		
		
		/**
		 * Created lazily, and never for a placeholder. If creation fails, the field stays null, so
		 * later calls try again and log again. Content changes are routed to this row's change
		 * listener.
		 */
		public DynamicRowPane getRowComponent() {
			if (mpnlContent == null && !this.isEmpty()) {
				mpnlContent = this.getDynamicPane().createRowComponent(this);
				if (mpnlContent != null) {
					mpnlContent.addChangeListener(this.getChangeListener());
					mpnlContent.setBackground(this.getBackground());
					
				} else if (LUtil.isLogging(Level.SEVERE)) {
					LUtil.log(Level.SEVERE, "Could not get dynamic row component");
				}
			}
			return mpnlContent;
		} // getRowComponent
		
		
		private int getRowIndex() {
			return miRowIndex;
		} // getRowIndex
		
		
		/**
		 * Returns an empty string when the row has no content pane.
		 */
		public String getXML() {
			StringBuffer strResult = new StringBuffer();
			
			if (this.getRowComponent() != null) {
				strResult.append(this.getRowComponent().getXML());
			}
			
			return strResult.toString();
		} // getXML()

		
		public boolean isEmpty() {
			return mfEmpty;
		} // isEmpty()
		
		
		private void remove() {
			this.getDynamicPane().removeRow(this);
		} // remove()
		
		
		/**
		 * Edit-order mode shows the drag handle and disables the content and the buttons.
		 */
		public void setEditOrder(boolean fEdit) {
			this.getEditOrderComponent().setVisible(fEdit);
			
			// ===== disable content while editing and buttons, calls will be cascaded
			if (this.getRowComponent() != null) this.getRowComponent().setEnabled(!fEdit);
			// JPanel.setEnabled does not reach its children, so the button panel's flag only has
			// an effect through updateState.
			this.getButtonPanel().setEnabled(!fEdit);
			this.updateState();
		} // setEditOrder(fEdit)
		
		
		@Override
		public void setEnabled(boolean f) {
			// Also refreshes the buttons, since updateState reads the row's own enabled flag.
			super.setEnabled(f);
			
			if (this.getRowComponent() != null) this.getRowComponent().setEnabled(f);
			this.updateState();
		} // setEnabled(f)
		
		
		/** Use to override add/remove enabling, 
		 * to default call setInternalAddRemoveEnabled(true, true)
		 */
		public void setInternalAddRemoveEnabled(boolean fAddEnabled, boolean fRemoveEnabled) {
			// These flags are checked in updateState alongside the pane-driven remove flag and the
			// enabled state.
			mfInternalAddEnabled = fAddEnabled;
			mfInternalRemoveEnabled = fRemoveEnabled;
			
			this.updateState();
		} // setInternalAddRemoveEnabled(fAddEnabled, fRemoveEnabled)
		
		
		/**
		 * Set by updateRows from the pane's empty rule and row count.
		 */
		public void setRemoveEnabled(boolean f) {
			mfRemoveEnabled = f;
			this.updateState();
		} // setRemoveEnabled(f)
		
		
		/**
		 * Forwards the index to the content pane. Row 0 has no border, and every later row gets a
		 * top line that separates it from the row above.
		 */
		public void setRowIndex(int iIndex) {
			miRowIndex = iIndex;
			
			// ===== create row content and set row index
			if (this.getRowComponent() != null) this.getRowComponent().setRowIndex(iIndex);
			
			// ===== set border, if first none, otherwise default row border
			this.setBorder(
				iIndex == 0 
					? null 
					: UIManager.getBorder("DynamicPaneRow.border") == null 
						? ROW_BORDER_DEFAULT
						: UIManager.getBorder("DynamicPaneRow.border"));
		} // setRowIndex(iIndex)
		
		
		/**
		 * Mutes this row's listener while the content loads, then turns it back on unconditionally
		 * afterwards.
		 */
		public void setXML(String strXML) {
			this.getChangeListener().setEnabled(false);
			
			// ===== set xml, will cascade
			if (this.getRowComponent() != null) this.getRowComponent().setXML(strXML);
			
			this.getChangeListener().setEnabled(true);
		} // setXML(strXML)
		
		
		public void setXML(Element elRoot) {
			this.getChangeListener().setEnabled(false);
			
			// ===== set xml, will cascade
			if (this.getRowComponent() != null) this.getRowComponent().setXML(elRoot);
			
			this.getChangeListener().setEnabled(true);
		} // setXML(element)

		
		/**
		 * Add is enabled only when the row, its internal add flag and the button panel are all
		 * enabled. Remove is hidden rather than disabled unless the pane allows removal, the row
		 * is enabled, the internal remove flag is set and the panel is enabled.
		 */
		private void updateState() {
			boolean f = super.isEnabled();
			
			this.getAddButton().setEnabled(f && mfInternalAddEnabled && this.getButtonPanel().isEnabled());
			this.getRemoveButton().setVisible(mfRemoveEnabled && f && mfInternalRemoveEnabled && this.getButtonPanel().isEnabled());
		} // updateState()
		

	// ///////////////////////////////////////////////////) LOCAL VARIABLES
		protected transient ChangeEvent meventChange;

		private static final long serialVersionUID = 1L;

		private boolean mfEmpty;
		private boolean mfRemoveEnabled = true;
		private LRoundButton mbtnRemove;
		private LRoundButton mbtnAdd;
		private int miRowIndex;
		private DynamicRowPane mpnlContent;
		private JPanel mpnlButtons;
		/**
		 * The owning pane, used for inserts, removal, content creation and copying.
		 */
		protected LDynamicPane mpnlParent2;
		private boolean mfInternalAddEnabled = true;
		private boolean mfInternalRemoveEnabled = true;
		private LPanel mpnlEditOrder;
		private JLabel mlblEditOrder;
		private MouseInputAdapter mlistenerDragMouse;
	} // DynamicRow


// //////////////////////////////////////////////////////////////////) CONSTANTS
	private int THREAD_ID_LOAD = 0;
	/**
	 * Built from the runtime class, so every subclass reports its own load key.
	 */
	private String THREAD_ID_LOAD_KEY = this.getClass().getName() + ".load";
	/**
	 * Used when UIManager has no "DynamicPane.border": gray 1 px lines on the top and bottom edges
	 * only.
	 */
	private static final Border BORDER_DEFAULT = 
		new CompoundBorder(new EmptyBorder(0,0,0,0), new MatteBorder(1, 0, 1, 0, new Color(137,137,137)));
	/**
	 * Used for every row after the first when UIManager has no "DynamicPaneRow.border".
	 */
	private static final Border ROW_BORDER_DEFAULT = 
		new MatteBorder(1, 0, 0, 0, new Color(198,198,198));
	private static final long serialVersionUID = 1L;
	
		
// ///////////////////////////////////////////////////////////) LOCAL VARIABLES
	private IDynamicHolder mholder;
	/**
	 * Must be instantiable through a no-argument constructor; otherwise rows have no content.
	 */
	protected Class<? extends DynamicRowPane> mcls;
	/**
	 * Real rows in display order. The placeholder is never included.
	 */
	protected List<DynamicRow> mvRowData;
	private DynamicRowPaneContainer mpnlRows;
	/**
	 * The pane-wide edit-order mode, copied onto each newly inserted row.
	 */
	private boolean mfEditOrder;
	/**
	 * Fixed at construction. It decides between a placeholder and a forced blank row, and whether
	 * a lone row can be removed.
	 */
	private boolean mfAllowEmpty;
} // LDynamicPane
