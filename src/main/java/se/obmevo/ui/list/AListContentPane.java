package se.obmevo.ui.list;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import se.obmevo.ui.LPanel;

/**
 * Holds one renderer per list row in row order, so renderer index i always matches model index i;
 * subclasses lay rows out in justify.
 */
public abstract class AListContentPane extends LPanel {
	private static final long serialVersionUID = 1L;
	private List<IListRenderer> mlstRenderer;
	private Color mclrSelectionBackground;
	private Color mclrSelectionForeground;

	public AListContentPane() {
		setTransferBackground(false);
	}
	/**
	 * Selection colours are pushed to the new renderer before it is inserted, so a renderer added
	 * after setSelectionBackground still matches the others. The renderer must be a Component; it
	 * is added to this panel at its row index.
	 */
	public void addRenderer(int iIndex, IListRenderer renderer) {
		if (getSelectionBackground() != null)
			renderer.setSelectionBackground(getSelectionBackground());
		if (getSelectionForeground() != null)
			renderer.setSelectionForeground(getSelectionForeground());

		getRenderers().add(iIndex, renderer);
		add((Component) renderer, iIndex);
		// Every row from the insert point to the end has shifted by one, so the whole tail from
		// iIndex to the last index is re-laid out.
		justify(iIndex, getRendererCount() - 1);
	}

	public IListRenderer getRenderer(int iIndex) {
		return getRenderers().get(iIndex);
	}
	public int getRendererCount() {
		return getRenderers().size();
	}
	/**
	 * Created lazily so renderers can be added before any other setup runs.
	 */
	public List<IListRenderer> getRenderers() {
		if (mlstRenderer == null)
			mlstRenderer = new ArrayList<>(10);
		return mlstRenderer;
	}
	public Color getSelectionBackground() {
		return mclrSelectionBackground;
	}
	public Color getSelectionForeground() {
		return mclrSelectionForeground;
	}
	/**
	 * iIndex is the first row whose position changed and iLastIndex the last row; after removing
	 * the only row iLastIndex is -1.
	 */
	protected abstract void justify(int iIndex, int iLastIndex);

	public IListRenderer removeRenderer(IListRenderer renderer) {
		int iIndex = getRenderers().indexOf(renderer);
		if (iIndex != -1)
			return removeRenderer(iIndex);
		return null;
	}
	/**
	 * Throws IndexOutOfBoundsException for a bad index; the renderer must be a Component because
	 * it is also detached from this panel.
	 */
	public IListRenderer removeRenderer(int iIndex) {
		IListRenderer renderer = getRenderers().remove(iIndex);
		remove((Component) renderer);
		justify(iIndex, getRendererCount() - 1);
		return renderer;
	}
	/**
	 * Sets the background color used to render selected list items.
	 */
	public void setSelectionBackground(Color selectionBackground) {
		// A null colour is stored and pushed to current renderers, but addRenderer then skips it
		// for later renderers, which keep their own default.
		mclrSelectionBackground = selectionBackground;
		for (IListRenderer renderer : getRenderers())
			renderer.setSelectionBackground(selectionBackground);
	}
	/**
	 * Sets the foreground color used to render selected list items.
	 */
	 public void setSelectionForeground(Color selectionFG) {
		 mclrSelectionForeground = selectionFG;
		 for (IListRenderer renderer : getRenderers()) 
			 renderer.setSelectionForeground(selectionFG);
	 }
}
