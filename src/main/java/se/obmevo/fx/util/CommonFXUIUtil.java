package se.obmevo.fx.util;

import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import org.controlsfx.glyphfont.Glyph;
import org.controlsfx.glyphfont.GlyphFont;
import org.controlsfx.glyphfont.GlyphFontRegistry;

import se.obmevo.fx.BToggleSwitch;
import se.obmevo.fx.skin.LToggleSwitchSkin;

/**
 * Class to contain commonly used JavaFX UI functions/modules
 */

public class CommonFXUIUtil {

	private static Map<String, ChildContainerDoubleProperty> mmapToggleContainerWidth;
	private static GlyphFont mfontAwesome;

	/**
	 * Binds the width of the given region to the widest of all nodes registered with the same grouping ID.
	 * @param node
	 * @param strGroupID
	 */
	public static void bindWidth(Region node, String strGroupID)
	{
		final ChildContainerDoubleProperty prop = getToggleContainerWidthBinding(strGroupID);
		prop.addNode(node);
	}
	
	/**
	 * Binds the label container width of the given toggle to the widest of all nodes registered with the same grouping ID.
	 * Does nothing if the toggle has no skin or label container yet.
	 * @param node
	 * @param strGroupID
	 */
	public static void bindToggleWidth(BToggleSwitch node, String strGroupID)
	{
		if(node.getToggleSkin() != null && node.getToggleSkin().getLabelContainer() != null)
		{
			final ChildContainerDoubleProperty prop = getToggleContainerWidthBinding(strGroupID);
			prop.addNode(node.getToggleSkin());
		}			
	}
	
	/**
	 * Creates a HBox containing the given Toggle, where the label container of the toggle is of equal size as all the toggle-label containers with the same grouping ID.
	 * @param nodeToggle
	 * @param strToggleGroupID
	 */
	public static HBox createToggleContainer(BToggleSwitch nodeToggle, String strToggleGroupID)
	{
		final HBox pnl = new HBox();
		pnl.getChildren().add(nodeToggle);
		// The skin may not exist yet, so binding is retried whenever the skin changes; the call
		// below covers an already present skin.
		nodeToggle.skinProperty().addListener(observable -> bindToggleWidth(nodeToggle, strToggleGroupID));
		bindToggleWidth(nodeToggle, strToggleGroupID);
		return pnl;
	}	
	
	/**
	 * Returns a glyph of the default FontAwesome font with the given size.
	 * @param cIcon
	 * @param dSize
	 * @return
	 */
	public static Glyph getFA(char cIcon, double dSize)
	{
		return getFAFont().create(cIcon).size(dSize);
	}
		
	public static GlyphFont getFAFont()
	{
		if(mfontAwesome == null)
		{
			mfontAwesome = GlyphFontRegistry.font("FontAwesome");
		}
		return mfontAwesome;
	}

	/**
	 * Returns the buffer used by toggle-panels to align their label's prefWidthProperty across group-IDs.
	 * @return
	 */
	private static Map<String, ChildContainerDoubleProperty> getToggleContainerWidthBinding()
	{
		// Lazily created and never cleared, so groups and their nodes stay referenced for the life
		// of the class.
		if(mmapToggleContainerWidth == null)
		{
			mmapToggleContainerWidth = FXCollections.observableHashMap();
		}
		return mmapToggleContainerWidth;
	}

	private static ChildContainerDoubleProperty getToggleContainerWidthBinding(String strToggleGroupID)
	{
		ChildContainerDoubleProperty prop =  getToggleContainerWidthBinding().get(strToggleGroupID);
		if(prop == null)
		{
			prop = new ChildContainerDoubleProperty();
			getToggleContainerWidthBinding().put(strToggleGroupID, prop);
		}
		return prop;
	}
	
	/**
	 * Width shared by one group; whenever it changes every registered node is resized to it, and
	 * it is recomputed as the widest preferred width of its nodes.
	 */
	private static class ChildContainerDoubleProperty extends SimpleDoubleProperty {
		private ObservableList<Object> mlstNode;

		public ChildContainerDoubleProperty() {
			// Toggle skins get a preferred label width while other regions get min and max pinned
			// to the same value, forcing an exact width.
			addListener(observable -> {
				for(Object node : getNodes())
				{
					if(node instanceof LToggleSwitchSkin)
					{
						((LToggleSwitchSkin)node).setLabelPrefWidth(get());
					}
					else if(node instanceof Region)
					{
						((Region)node).setMaxWidth(get());
						((Region)node).setMinWidth(get());
					}
				}
			});
		}
		
		public void addNode(LToggleSwitchSkin node) {
			getNodes().add(node);
			// Any change to the label's preferred width, parent or text can change the widest
			// member, so each triggers a recomputation.
			node.getLabelContainer().prefWidthProperty().addListener((observable, oldValue, newValue) -> updateValue());
			node.getLabelContainer().parentProperty().addListener((observable, oldValue, newValue) -> updateValue());
			node.getLabelContainer().textProperty().addListener((observable, oldValue, newValue) -> updateValue());
			updateValue();
		}
	
		/**
		 * Text changes are only watched for labels; other regions rely on preferred width and
		 * parent changes.
		 */
		public void addNode(Region node) {
			getNodes().add(node);
			node.prefWidthProperty().addListener((observable, oldValue, newValue) -> updateValue());
			node.parentProperty().addListener((observable, oldValue, newValue) -> updateValue());
			if(node instanceof Label)
			{
				((Label)node).textProperty().addListener((observable, oldValue, newValue) -> updateValue());
			}
			updateValue();
		}

		public ObservableList<Object> getNodes() {
			if(mlstNode == null)
			{
				mlstNode = FXCollections.observableArrayList();
			}
			return mlstNode;
		}
		
		private void updateValue() {
			// Deferred to the FX thread so layout has settled before measuring; several triggers
			// may queue several recomputations.
			Platform.runLater(() -> {
				double dCurrent = get();
				double dNew = 0;
				for(Object node : getNodes())
				{
					if(node instanceof LToggleSwitchSkin)
					{
						dNew = Math.max(dNew, ((LToggleSwitchSkin)node).getLabelRealPrefWidth());
					}
					else if(node instanceof Region)
					{
						// Uses the computed preferred width at the current height, not the
						// preferred width property, which may be the unset default.
						dNew = Math.max(dNew, ((Region)node).prefWidth(((Region)node).getHeight()));	
					}
				}
				// Setting only on change avoids firing the resize listener, which would otherwise
				// resize nodes and trigger more updates.
				if(dCurrent != dNew)
				{
					set(dNew);
				}				
			});
		}
	}
}
