package se.obmevo.ui;

import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A TransferHandler that drags what its delegate gives, shows the subclass's drag icon under the
 * pointer and lets the delegate remove the original after a move.
 */
public abstract class ATransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	private ITransferHandlerDelegate mdelegate;

	public ATransferHandler(ITransferHandlerDelegate delegate) {
		super();
		mdelegate = delegate;
	}

	/**
	 * @return the image shown under the pointer while dragging, or null for none
	 */
	protected abstract ImageIcon getDragIcon();

	public ITransferHandlerDelegate getTransferDelegate() {
		return mdelegate;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		return getTransferDelegate().getTransferable();
	}

	@Override
	public void exportAsDrag(JComponent c, InputEvent evt, int iAction) {
		// The delegate may refuse; then no drag starts and the drag image is left untouched.
		if (getTransferDelegate().exportAsDrag(c, evt, iAction, this)) {
			ImageIcon icon = getDragIcon();
			// Set before the drag starts so the image is in place at once; a null icon clears an
			// earlier image.
			setDragImage(icon == null ? null : icon.getImage());
			super.exportAsDrag(c, evt, iAction);
		}
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int iAction) {
		// Only a move tells the delegate, which removes the original; a copy leaves the source as
		// it was.
		if (iAction == MOVE) {
			getTransferDelegate().moveDone(source, data, iAction);
		}
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Every component offers both copy and move.
		return COPY_OR_MOVE;
	}
}
