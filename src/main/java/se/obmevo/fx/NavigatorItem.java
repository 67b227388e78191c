/*
 * Holds one navigation entry as lazily created JavaFX properties: a title, a subtitle, a count
 * (default 0) and content, plus an optional loading node. A loading progress value decides which
 * node is displayed. Once loadingProperty has been requested, its listener points
 * visualNodeProperty at the loading node and clears controllerNodeProperty while loading;
 * otherwise it shows the content with its controller node. Until loadingProperty is first called,
 * the visual and controller nodes stay null. Both are recomputed only when the progress changes,
 * not when the content property changes.
 */
package se.obmevo.fx;

import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public class NavigatorItem {
	private StringProperty mpropTitle;
	private StringProperty mpropSubTitle;
	private ObjectProperty<NavigatorContent> mpropContent;
	private Node mnodeLoading;
	private ObjectProperty<Node> mpropVisualNode;
	private ObjectProperty<Node> mpropControllerNode;
	private FloatProperty mpropLoadingProgress;
	private IntegerProperty mpropCount;
	
	/**
	 * The loading node may be null; the item then always displays its content, whatever the
	 * progress.
	 */
	public NavigatorItem(String strTitle, NavigatorContent nodeRegularContent, Node nodeLoading) {
		titleProperty().set(strTitle);
		mnodeLoading = nodeLoading;
		contentProperty().set(nodeRegularContent);
	}

	public ObjectProperty<NavigatorContent> contentProperty() {
		if(mpropContent == null) {
			mpropContent = new SimpleObjectProperty<NavigatorContent>(this, "content");
		}
		return mpropContent;
	}
	
	public ObjectProperty<Node> controllerNodeProperty() {
		if(mpropControllerNode == null) {
			mpropControllerNode = new SimpleObjectProperty<Node>(this, "controller node");
		}
		return mpropControllerNode;
	}

	public IntegerProperty countProperty() {
		if(mpropCount == null) {
			mpropCount = new SimpleIntegerProperty(this, "count", 0);
		}
		return mpropCount;
	}
	
	private Node getLoadingNode() {
		return mnodeLoading;
	}
	
	public String getTitle() {
		return titleProperty().get();
	}
	
	protected NavigatorContent getRegularNode() {
		return contentProperty().get();
	}
	
	public FloatProperty loadingProperty() {
		if(mpropLoadingProgress == null) {
			mpropLoadingProgress = new SimpleFloatProperty(this, "loading progress", 0f);
			// Loading means intValue is -1 or the value lies strictly between 0 and 1. Because
			// intValue truncates toward zero, -1.5 counts as loading, while -0.5, 0 and 1.0 show
			// the content, as does 0.5 when there is no loading node. The content is cast to Node,
			// so it must be one.
			mpropLoadingProgress.addListener((observable, oldValue, newValue) -> {
				visualNodeProperty().set(
						(((newValue.intValue() == -1 || (newValue.floatValue() > 0 && newValue.floatValue() < 1.0f)) && getLoadingNode() != null) ?
						getLoadingNode() : 
						(Node) getRegularNode()));
						
				// Uses the same test as above, so no controller node is offered while the loading
				// node is shown.
				controllerNodeProperty().set(
					(((newValue.intValue() == -1 || (newValue.floatValue() > 0 && newValue.floatValue() < 1.0f)) && getLoadingNode() != null) ?
						null : getRegularNode() == null ? null : getRegularNode().getControllerNode()));
			});
			// Seeds both nodes from the regular content, because the listener only fires on a
			// later change. A group label has no content and so no controller node.
			visualNodeProperty().set((Node) getRegularNode());
			controllerNodeProperty().set(getRegularNode() == null ? null : getRegularNode().getControllerNode());
		}
		return mpropLoadingProgress;
	}
	
	public StringProperty subTitleProperty() {
		if(mpropSubTitle == null) {
			mpropSubTitle = new SimpleStringProperty(this, "sub title", "");
		}
		return mpropSubTitle;
	}
	
	public StringProperty titleProperty() {
		if(mpropTitle == null) {
			mpropTitle = new SimpleStringProperty(this, "title", "");
		}
		return mpropTitle;
	}
	
	public ObjectProperty<Node> visualNodeProperty() {
		if(mpropVisualNode == null) {
			mpropVisualNode = new SimpleObjectProperty<Node>(this, "visual node");
		}
		return mpropVisualNode;
	}
}
