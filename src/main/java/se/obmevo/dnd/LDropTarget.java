/*
 * Drives drag and drop over a component through its own IDropDelegate. While data is dragged over
 * the component, every drag event asks the delegate whether it can import the data and has it show
 * or hide the drop location. A drop accepts, imports and then always clears the location. The
 * state the delegate returns from each setDropLocation call is kept and handed back on its next
 * call.
 */
package se.obmevo.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.TooManyListenersException;

/**
 * A DropTarget for a component that is its own IDropDelegate: while data is dragged over the
 * component it asks the delegate whether it can take the data at the pointer and has it show the
 * drop location; on a drop the delegate imports the data.
 */
public class LDropTarget extends DropTarget {
	private static final long serialVersionUID = 1L;

	/**
	 * Where over the component a drop would land.
	 */
	public static class LDropLocation {
		private final Point mpntDrop;

		public LDropLocation(Point pntDrop) {
			mpntDrop = pntDrop;
		}

		public Point getDropPoint() {
			// Returns a copy, so changing the returned point does not move the stored one.
			return new Point(mpntDrop);
		}
	}

	/**
	 * The dragged data, its flavors and the drop location for one drag or drop event.
	 */
	public static class LTransferSupport {
		private final Component mcmp;
		private final DataFlavor[] mrgflavor;
		private final Transferable mtransferable;
		private final LDropLocation mlocation;
		private final int miDropAction;

		public LTransferSupport(Component cmp, DataFlavor[] rgflavor, Transferable transferable, LDropLocation location, int iDropAction) {
			mcmp = cmp;
			mrgflavor = rgflavor;
			mtransferable = transferable;
			mlocation = location;
			miDropAction = iDropAction;
		}

		public Component getComponent() {
			return mcmp;
		}

		public DataFlavor[] getDataFlavors() {
			return mrgflavor;
		}

		public LDropLocation getDropLocation() {
			return mlocation;
		}

		public int getDropAction() {
			return miDropAction;
		}

		public Transferable getTransferable() {
			return mtransferable;
		}
	}

	private final IDropDelegate mdelegate;
	/**
	 * The delegate's opaque drop location state, passed back into each setDropLocation call. It is
	 * transient, so serializing the target leaves it out.
	 */
	private transient Object mobjState;

	public <T extends Component & IDropDelegate> LDropTarget(T cmp) {
		// The target accepts copy or move, starts active and gets no listener here, so the single
		// adapter added below is its only listener.
		super(cmp, DnDConstants.ACTION_COPY_OR_MOVE, null, true);
		mdelegate = cmp;
		try {
			addDropTargetListener(new DropTargetAdapter() {
				@Override
				public void dragEnter(DropTargetDragEvent evt) {
					dragOverImpl(evt);
				}

				@Override
				public void dragOver(DropTargetDragEvent evt) {
					dragOverImpl(evt);
				}

				@Override
				public void dropActionChanged(DropTargetDragEvent evt) {
					dragOverImpl(evt);
				}

				@Override
				public void dragExit(DropTargetEvent evt) {
					// Leaving the component hides the drop location and ends the drag for the
					// delegate, just as the end of a drop does.
					mobjState = mdelegate.setDropLocation(null, mobjState, false);
					mdelegate.dndComplete();
				}

				@Override
				public void drop(DropTargetDropEvent evt) {
					dropImpl(evt);
				}
			});
		} catch (TooManyListenersException e) {
			throw new IllegalStateException(e);
		}
	}

	private LTransferSupport createSupport(DataFlavor[] rgflavor, Transferable transferable, Point pnt, int iAction) {
		return new LTransferSupport(getComponent(), rgflavor, transferable, new LDropLocation(pnt), iAction);
	}

	/**
	 * dragEnter, dragOver and dropActionChanged all land here. If the delegate can import the
	 * data, the location under the pointer is shown and the drag accepted with its current action.
	 * Otherwise the location is hidden and the drag rejected.
	 */
	private void dragOverImpl(DropTargetDragEvent evt) {
		LTransferSupport support = createSupport(evt.getCurrentDataFlavors(), evt.getTransferable(), evt.getLocation(), evt.getDropAction());
		if (mdelegate.canImport(support)) {
			mobjState = mdelegate.setDropLocation(mdelegate.findDropLocationForPoint(evt.getLocation()), mobjState, false);
			evt.acceptDrag(evt.getDropAction());
		} else {
			mobjState = mdelegate.setDropLocation(null, mobjState, false);
			evt.rejectDrag();
		}
	}

	private void dropImpl(DropTargetDropEvent evt) {
		boolean fDone = false;
		LTransferSupport support = createSupport(evt.getCurrentDataFlavors(), evt.getTransferable(), evt.getLocation(), evt.getDropAction());

		try {
			if (mdelegate.canImport(support)) {
				// The drop is accepted before importData runs, and the location is shown with
				// fForDrop true for the import.
				evt.acceptDrop(evt.getDropAction());
				mobjState = mdelegate.setDropLocation(mdelegate.findDropLocationForPoint(evt.getLocation()), mobjState, true);
				fDone = mdelegate.importData(support);
			} else {
				evt.rejectDrop();
			}
		} finally {
			// The finally block always completes the drop, reporting true only when importData
			// succeeded. It also clears the location and ends the drag even if canImport or
			// importData throws.
			evt.dropComplete(fDone);
			mobjState = mdelegate.setDropLocation(null, mobjState, false);
			mdelegate.dndComplete();
		}
	}
}
