/*
 * Layout component whose node is a pane from createNode, with no cover, and whose pane children
 * track the model's child list. On a model swap it detaches the childrenAdded and childrenRemoved
 * listeners and removes the old children's nodes before the base class rewires state. It then
 * listens to the new model and builds nodes for the children the model already has. Child nodes
 * come from LayoutUtil.createComponentForModel and are found again for removal by comparing
 * models. In edit mode the pane accepts drops of dragged layout models.
 */
package se.obmevo.fx.layout.component;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;

import se.obmevo.core.layout.ALayoutContainerModel;
import se.obmevo.core.layout.ILayoutComponentModel;
import se.obmevo.core.layout.ILayoutContainerModel;
import se.obmevo.core.layout.LayoutUtil;
import se.obmevo.fx.util.FXOSUtil;

public abstract class ALayoutContainer<T extends ILayoutContainerModel> extends ALayoutComponent<T> {
	private static final PseudoClass PSEUDO_CLASS_DRAG_OVER = PseudoClass.getPseudoClass("dragover");

	private transient Pane mroot;
	private PropertyChangeListener mlistenerChildrenAdded;
	private PropertyChangeListener mlistenerChildrenRemoved;

	public ALayoutContainer(T mod) {
		super(mod);
		getStyleClass().add("layout-container");

		// Replaces the press handler set by the base constructor. Only presses that land on the
		// container's own pane, or on nothing, change the selection, and they do so through the
		// model's current selection. A toggle press on a container that is already selected clears
		// the selection.
		setOnMousePressed((evt) -> {
			Object obj = evt.getPickResult().getIntersectedNode();
			if (obj == null || obj.equals(getNode())) {
				if (FXOSUtil.isToggleSelection(evt)) {
					if (getLayoutModel().equals(getLayoutModel().getCurrentSelection())) {
						getLayoutModel().setCurrentSelection(null);
					} else {
						getLayoutModel().setCurrentSelection(getLayoutModel());
					}
				} else {
					getLayoutModel().setCurrentSelection(getLayoutModel());
				}
			}
		});
	}

	protected void childrenAdded(List<? extends ILayoutComponentModel> lstData) {
		for (ILayoutComponentModel data : lstData) {
			// Precondition: the created component must be a Node, or the cast throws.
			getNode().getChildren().add((Node) LayoutUtil.createComponentForModel(data));
		}
	}

	protected void childrenRemoved(List<? extends ILayoutComponentModel> lstData) {
		for (ILayoutComponentModel data : lstData) {
			// The loop breaks right after removing a node. This removes only the first node per
			// model, and it also avoids continuing to iterate a list that has just been changed.
			for (Node node : getNode().getChildren()) {
				if ((node instanceof ALayoutComponent<?>)
						&& data.equals(((ALayoutComponent<?>) node).getLayoutModel())) {
					getNode().getChildren().remove(node);
					break;
				}
			}
		}
	}

	@Override
	public void clearImpl() {
		// Clearing is delegated to the model's clearLayout.
		getLayoutModel().clearLayout();
	}

	protected abstract Pane createNode();

	private PropertyChangeListener getListenerChildrenAdded() {
		if (mlistenerChildrenAdded == null) {
			mlistenerChildrenAdded = new PropertyChangeListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The event's new value holds the list of added child models. fireChange is
					// called once the nodes have been built.
					childrenAdded((List<? extends ILayoutComponentModel>) evt.getNewValue());
					fireChange();
				}
			};
		}
		return mlistenerChildrenAdded;
	}

	private PropertyChangeListener getListenerChildrenRemoved() {
		if (mlistenerChildrenRemoved == null) {
			mlistenerChildrenRemoved = new PropertyChangeListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					childrenRemoved((List<? extends ILayoutComponentModel>) evt.getNewValue());
					fireChange();
				}
			};
		}
		return mlistenerChildrenRemoved;
	}

	@Override
	public Pane getNode() {
		// getNode is first called from the base constructor, before this class's own field
		// initializers run. mroot must therefore keep no initializer, or it would be reset and a
		// second pane would be created.
		if (mroot == null) {
			mroot = createNode();

			if (mroot != null) {
				mroot.getStyleClass().add("root");

				mroot.hoverProperty().addListener((observable, oldValue, newValue) -> {
					getLayoutModel().setHoverState(newValue);
				});

				initDnD(mroot);
			}
		}
		return mroot;
	}

	@Override
	protected Pane getPaneCover() {
		// Returning null means no cover exists, so the container's own pane handles presses and
		// drops.
		return null;
	}

	private void initDnD(Pane pnlDnd) {
		pnlDnd.setOnDragEntered(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent evt) {
				if (isDnDEnabled(evt)) {
					pseudoClassStateChanged(PSEUDO_CLASS_DRAG_OVER, true);
				}
				evt.consume();
			}
		});

		pnlDnd.setOnDragExited(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent evt) {
				// The dragover pseudo-class is cleared on every exit, even when it was never set.
				pseudoClassStateChanged(PSEUDO_CLASS_DRAG_OVER, false);
				evt.consume();
			}
		});

		pnlDnd.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent evt) {
				if (isDnDEnabled(evt)) {
					// Both copy and move are accepted; the user's gesture picks the mode, which
					// the drop handler then reads.
					evt.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
				evt.consume();
			}
		});

		pnlDnd.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent evt) {
				Dragboard db = evt.getDragboard();
				boolean success = false;
				// A move drop adds the dragged model itself, and the drag source then detaches it
				// from its old parent. A copy drop adds a duplicate instead.
				if (isDnDEnabled(evt)) {
					ILayoutComponentModel mod = (ILayoutComponentModel) db
							.getContent(DATAFORMAT_LAYOUT_COMPONENT);
					// A move drop adds the dragged model itself, and the drag source then removes
					// it from its old parent. A copy drop adds a duplicate instead. The drop is
					// reported as successful only if adding threw none of the caught exceptions.
					try {
						((ALayoutContainerModel) getLayoutModel()).addLayoutChild(evt.getTransferMode() == TransferMode.MOVE ? mod
								: mod.copyLayoutModel());
						success = true;
					} catch (IllegalArgumentException | SecurityException e) {
						e.printStackTrace();
					}
				}
				evt.setDropCompleted(success);
				evt.consume();
			}
		});
	}

	/**
	 * A drop is allowed only when there is a model, it is in edit state, it has no static content,
	 * and the dragboard holds a layout component.
	 */
	protected boolean isDnDEnabled(DragEvent evt) {
		if (getLayoutModel() != null && getLayoutModel().getEditState() && !getLayoutModel().hasStaticContent()
				&& evt.getDragboard().getContentTypes().contains(DATAFORMAT_LAYOUT_COMPONENT)) {
			return true;
		}
		return false;
	}

	@Override
	protected void layoutModelChanged(T oldV, T newV) {
		if (oldV != null) {
			oldV.removePropertyChangeListener("childrenAdded",
					getListenerChildrenAdded());
			oldV.removePropertyChangeListener("childrenRemoved",
					getListenerChildrenRemoved());
			// The old children's nodes are removed before the base class clears its state, so no
			// stale child nodes remain under the new model.
			if (!oldV.getLayoutChildren().isEmpty()) {
				childrenRemoved(oldV.getLayoutChildren());
			}
		}

		super.layoutModelChanged(oldV, newV);

		// The listeners are attached before the existing children are built; the existing children
		// are added directly from the model's current list.
		if (newV != null) {
			newV.addPropertyChangeListener("childrenAdded",
					getListenerChildrenAdded());
			newV.addPropertyChangeListener("childrenRemoved",
					getListenerChildrenRemoved());
			if (!newV.getLayoutChildren().isEmpty()) {
				childrenAdded(newV.getLayoutChildren());
			}
		}
	}
}
