package se.obmevo.ui;

import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * The drag source side that an ATransferHandler hands its work to.
 */
public interface ITransferHandlerDelegate {
	/**
	 * @return <code>true</code> to let the drag start
	 */
	boolean exportAsDrag(JComponent c, InputEvent evt, int iAction, TransferHandler handler);

	/**
	 * @return the data that is dragged
	 */
	Transferable getTransferable();

	/**
	 * Called after a drag that moved the data was dropped, so the source can remove its original.
	 */
	void moveDone(JComponent source, Transferable data, int iAction);
}
