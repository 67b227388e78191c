package se.obmevo.fx.control;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Skin;
import javafx.scene.control.TextField;
import javafx.scene.control.skin.TextFieldSkin;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Path;
import javafx.scene.text.Text;

import se.obmevo.fx.skin.MacroNode;
import se.obmevo.fx.skin.MacroUIUtil;
import se.obmevo.macro.IMacro;
import se.obmevo.macro.MacroItem;

/**
 * Text field for one macro parameter. Its context menu comes from MacroUIUtil and offers the
 * available macros; each macro item nested in the text gets a MacroUIUtil overlay, as a parameter
 * node, laid over its characters.
 */
public class MacroParameterTextField extends TextField
{
	private ObservableList<IMacro> mlstMacroAvailable;
	private ObservableList<MacroItem> mlstMacroItem;

	public MacroParameterTextField(String strText)
	{
		super(strText);

		getStyleClass().add("macro-parameter-text-field");
		// The list is created here, and the same list object is returned by getAvailableMacros
		// afterwards.
		setContextMenu(MacroUIUtil.createMacroContextMenu(this, getAvailableMacros()));
	}

	@Override
	protected Skin<?> createDefaultSkin()
	{
		return new MacroParameterTextFieldSkin(this);
	}

	public ObservableList<IMacro> getAvailableMacros()
	{
		if (mlstMacroAvailable == null)
		{
			mlstMacroAvailable = FXCollections.observableArrayList();
		}
		return mlstMacroAvailable;
	}

	/**
	 * The macro items found in this field's text, by character range; each is shown as an overlay.
	 */
	public ObservableList<MacroItem> getMacroItems()
	{
		if (mlstMacroItem == null)
		{
			mlstMacroItem = FXCollections.observableArrayList();
		}
		return mlstMacroItem;
	}

	/**
	 * Skin that keeps one overlay node, with its underlay, per macro item over the item's text.
	 */
	private static class MacroParameterTextFieldSkin extends TextFieldSkin
	{
		private final Pane mpnlUnderlay = new Pane();
		private final Pane mpnlOverlay = new Pane();

		MacroParameterTextFieldSkin(MacroParameterTextField control)
		{
			super(control);

			// Both panes are unmanaged, so the field's layout leaves them alone and layoutChildren
			// sizes them. The overlay catches only clicks on its nodes, so the rest of the field
			// still takes input.
			mpnlUnderlay.setMouseTransparent(true);
			mpnlUnderlay.setManaged(false);
			mpnlOverlay.setPickOnBounds(false);
			mpnlOverlay.setManaged(false);
			// Index 0 puts the underlay behind the text; the overlay, added last, lies above it.
			getChildren().add(0, mpnlUnderlay);
			getChildren().add(mpnlOverlay);

			// Any change to the items rebuilds every overlay.
			control.getMacroItems().addListener((ListChangeListener<MacroItem>) c -> updateOverlays());
			updateOverlays();
		}

		private void updateOverlays()
		{
			mpnlUnderlay.getChildren().clear();
			mpnlOverlay.getChildren().clear();
			for (MacroItem item : ((MacroParameterTextField) getSkinnable()).getMacroItems())
			{
				MacroNode node = MacroUIUtil.createMacroOverlay(item, true);
				// Unmanaged, so the panes keep the size layoutChildren gives them.
				node.setManaged(false);
				mpnlOverlay.getChildren().add(node);
				// The underlay is optional and is used only if a Region is stored under this key.
				Object objUnderlay = node.getProperties().get("macro.underlay");
				if (objUnderlay instanceof Region)
				{
					((Region) objUnderlay).setManaged(false);
					mpnlUnderlay.getChildren().add((Region) objUnderlay);
				}
			}
			// New nodes have no size until the next layout pass.
			getSkinnable().requestLayout();
		}

		@Override
		protected void layoutChildren(double x, double y, double w, double h)
		{
			// The stock layout runs first, so the text node is in place before range bounds are
			// read.
			super.layoutChildren(x, y, w, h);

			mpnlUnderlay.resizeRelocate(0, 0, getSkinnable().getWidth(), getSkinnable().getHeight());
			mpnlOverlay.resizeRelocate(0, 0, getSkinnable().getWidth(), getSkinnable().getHeight());
			int iLength = getSkinnable().getLength();
			for (Node n : mpnlOverlay.getChildren())
			{
				MacroNode node = (MacroNode) n;
				MacroItem item = node.getMacro();
				// Ranges are clamped to the text. With length 5, an item from 3 to 9 covers 3 to
				// 5, and one from 7 to 9 becomes empty.
				int iStart = Math.max(0, Math.min(item.getStartLocation(), iLength));
				int iEnd = Math.max(iStart, Math.min(item.getEndLocation(), iLength));
				Rectangle2D rect = getRangeBounds(iStart, iEnd);
				node.resizeRelocate(rect.getMinX(), rect.getMinY(), rect.getWidth(), rect.getHeight());
				Object objUnderlay = node.getProperties().get("macro.underlay");
				if (objUnderlay instanceof Region)
					((Region) objUnderlay).resizeRelocate(rect.getMinX(), rect.getMinY(), rect.getWidth(), rect.getHeight());
			}
		}

		/**
		 * Bounds, in the field's coordinates, of the characters from iStart to iEnd (exclusive),
		 * taken from the shape of that range in the skin's text node.
		 */
		private Rectangle2D getRangeBounds(int iStart, int iEnd)
		{
			Text text = findText(getChildren());
			if (text == null || iEnd <= iStart)
				return new Rectangle2D(0, 0, 0, 0);
			Path path = new Path(text.rangeShape(iStart, iEnd));
			// rangeShape is in the text node's coordinates. Going through the scene converts it to
			// the field's coordinates, scroll offset included.
			Bounds b = getSkinnable().sceneToLocal(text.localToScene(path.getLayoutBounds()));
			return new Rectangle2D(b.getMinX(), b.getMinY(), b.getWidth(), b.getHeight());
		}

		/**
		 * The skin's text node is the Text that shows the field's text (the prompt is another one).
		 */
		private Text findText(List<Node> lst)
		{
			for (Node node : lst)
			{
				// The node is matched by its content, depth first. String.valueOf turns null text
				// into "null".
				if (node instanceof Text && String.valueOf(getSkinnable().getText()).equals(((Text) node).getText()))
					return (Text) node;
				if (node instanceof Parent)
				{
					Text text = findText(((Parent) node).getChildrenUnmodifiable());
					if (text != null)
						return text;
				}
			}
			return null;
		}
	}
}
