/*
 * Shows a layout model as a JavaFX pane and keeps the two in step in both directions. The model
 * sits in an observable property, and each swap moves four property-change listeners (human text,
 * edit, hover, selection) from the old model to the new one, then re-applies the pseudo-classes
 * and the tooltip. Mouse presses and hover on the component, or on its cover pane, write selection
 * and hover back into the model. The cover's visibility follows the edit state; it starts move
 * drags that carry the model and detaches the model from its layout parent once a move completes.
 * The registerChange overloads bind named model properties to JavaFX properties, and
 * unregisterChange detaches them by name.
 */
package se.obmevo.fx.layout.component;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import javax.xml.xpath.XPathExpressionException;

import se.obmevo.core.layout.ALayoutComponentModel;
import se.obmevo.core.layout.ILayoutComponent;
import se.obmevo.core.layout.ILayoutComponentModel;
import se.obmevo.fx.AChangePane;
import se.obmevo.fx.util.FXOSUtil;

public abstract class ALayoutComponent<T extends ILayoutComponentModel> extends AChangePane implements
		ILayoutComponent<T> {
	private static final PseudoClass PSEUDO_CLASS_EDIT_STATE = PseudoClass.getPseudoClass("editing");
	private static final PseudoClass PSEUDO_CLASS_HOVER = PseudoClass.getPseudoClass("hover");
	private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");
	/**
	 * Format under which the cover pane puts the model on the dragboard; containers accept a drop
	 * only if the dragboard holds content of this format.
	 */
	public final static DataFormat DATAFORMAT_LAYOUT_COMPONENT = new DataFormat("object/layoutcomponent");

	private transient ObjectProperty<T> mpropLayoutModel;
	private transient PropertyChangeListener mlistenerModelHumanTextChange;
	private transient PropertyChangeListener mlistenerModelEditChange;
	private transient PropertyChangeListener mlistenerModelHoverChange;
	private transient PropertyChangeListener mlistenerModelSelectionChange;

	private transient Pane mpnlCover;
	/**
	 * Holds one listener per property name. A second registration under the same name replaces the
	 * entry, so unregisterChange can then detach only the newest listener.
	 */
	private transient Map<String, PropertyChangeListener> mmapChangeListener;

	/**
	 * The cover is added after the node, so it comes later in the child list and is drawn on top
	 * of the node. Both getters run before any subclass constructor body, so a subclass's getters
	 * must work without its own construction having finished.
	 */
	public ALayoutComponent(T mod) {
		if (getNode() != null) {
			getChildren().add(getNode());
		}

		if (getPaneCover() != null) {
			getChildren().add(getPaneCover());
		}

		// The property starts out null, so a non-null model fires layoutModelChanged and wires up
		// the listeners. A null model fires nothing.
		setLayoutModel(mod);
		getStyleClass().add("layout-component");
		// getLayoutTypeID is also called before the subclass is constructed, so it must not depend
		// on subclass state.
		getStyleClass().add(getLayoutTypeID());

		// A press with the toggle modifier, as FXOSUtil decides, flips the model's selection. Any
		// other press selects.
		setOnMousePressed((evt) -> {
			if (FXOSUtil.isToggleSelection(evt)) {
				getLayoutModel().setSelectedState(!getLayoutModel().getSelectedState());
			} else {
				getLayoutModel().setSelectedState(true);
			}
		});

		hoverProperty().addListener((observable, oldValue, newValue) -> {
			getLayoutModel().setHoverState(newValue);
		});

		if (getPaneCover() != null) {
			getPaneCover().hoverProperty().addListener((observable, oldValue, newValue) -> {
				getLayoutModel().setHoverState(newValue);
			});

			getPaneCover().setOnMousePressed((evt) -> {
				if (FXOSUtil.isToggleSelection(evt)) {
					getLayoutModel().setSelectedState(!getLayoutModel().getSelectedState());
				} else {
					getLayoutModel().setSelectedState(true);
				}
				// Consuming the event keeps the press from bubbling up to this component's own
				// handler and to any enclosing containers, which would otherwise select again.
				evt.consume();
			});
		}
	}

	@Override
	protected void clearImpl() {
		// clear impl should override if needed.
	}

	@SuppressWarnings("unchecked")
	public ALayoutComponent<T> copyLayoutComponent() throws InstantiationException, IllegalAccessException,
			XPathExpressionException, IllegalArgumentException, IOException, NoSuchMethodException,
			SecurityException, InvocationTargetException {
		// Precondition: the first entry returned by getConstructors must take exactly one model
		// argument. The copy is given a copy of the model, not the shared instance.
		Constructor<? extends ALayoutComponent<T>> constructor = (Constructor<? extends ALayoutComponent<T>>) this
				.getClass().getConstructors()[0];
		ALayoutComponent<T> copy = constructor.newInstance(getLayoutModel().copyLayoutModel());
		return copy;
	}

	/**
	 * The cover is visible only while editing, so in edit mode it takes presses and drags meant
	 * for the node underneath.
	 */
	protected void editStateChanged(boolean fEdit) {
		pseudoClassStateChanged(PSEUDO_CLASS_EDIT_STATE, fEdit);
		if (getPaneCover() != null) {
			getPaneCover().setVisible(fEdit);
		}
	}

	private Map<String, PropertyChangeListener> getChangeListeners() {
		if (mmapChangeListener == null) {
			mmapChangeListener = new HashMap<String, PropertyChangeListener>();
		}
		return mmapChangeListener;
	}

	/**
	 * Returns false when no model is set.
	 */
	public boolean getEditState() {
		return getLayoutModel() != null && getLayoutModel().getEditState();
	}

	@Override
	public T getLayoutModel() {
		return layoutModelProperty().get();
	}

	/**
	 * Each listener is created once and cached, so the same instance is passed to both add and
	 * remove. A new instance on each call would not match the earlier one and could not be
	 * removed.
	 */
	private PropertyChangeListener getListenerModelEditChange() {
		if (mlistenerModelEditChange == null) {
			mlistenerModelEditChange = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The state is read from the event's source model rather than from the event's
					// new value.
					editStateChanged(((ILayoutComponentModel) evt.getSource()).getEditState());
				}
			};
		}
		return mlistenerModelEditChange;
	}

	private PropertyChangeListener getListenerModelHoverChange() {
		if (mlistenerModelHoverChange == null) {
			mlistenerModelHoverChange = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					hoverStateChanged(((ILayoutComponentModel) evt.getSource()).getHoverState());
				}
			};
		}
		return mlistenerModelHoverChange;
	}

	private PropertyChangeListener getListenerModelHumanTextChange() {
		if (mlistenerModelHumanTextChange == null) {
			mlistenerModelHumanTextChange = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					updateTooltip();
				}
			};
		}
		return mlistenerModelHumanTextChange;
	}

	private PropertyChangeListener getListenerModelSelectionChange() {
		if (mlistenerModelSelectionChange == null) {
			mlistenerModelSelectionChange = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					selectedStateChanged(((ILayoutComponentModel) evt.getSource()).getSelectedState());
				}
			};
		}
		return mlistenerModelSelectionChange;
	}

	protected abstract Node getNode();

	/**
	 * Subclasses may override this to return null; every use in this class checks for null, so the
	 * cover is then skipped entirely.
	 */
	protected Pane getPaneCover() {
		if (mpnlCover == null) {
			mpnlCover = new StackPane();
			mpnlCover.getStyleClass().add("cover");

			mpnlCover.setOnDragDetected((evt) -> {
				// Only MOVE is offered, and the dragboard holds the model object itself, not a
				// copy.
				Dragboard db = mpnlCover.startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				content.put(DATAFORMAT_LAYOUT_COMPONENT, getLayoutModel());
				db.setContent(content);

				evt.consume();
			});

			mpnlCover.setOnDragDone(new EventHandler<DragEvent>() {
				@Override
				public void handle(DragEvent evt) {
					// The target has already added the model to its new parent, so the source now
					// removes it from the old one. Copy drops and failed drops leave the original
					// where it is.
					if (evt.getTransferMode() == TransferMode.MOVE) {
						getLayoutModel().getLayoutParent().removeLayoutChild(getLayoutModel());
					}
					evt.consume();
				}
			});
		}

		return mpnlCover;
	}

	/**
	 * Outside edit mode the hover pseudo-class is not touched.
	 */
	protected void hoverStateChanged(boolean fHover) {
		if (getEditState()) {
			pseudoClassStateChanged(PSEUDO_CLASS_HOVER, fHover);
		}
	}

	/**
	 * Old listeners are removed before new ones are added, so the component never follows two
	 * models at once. The old model's back-link is cleared only if it still points here, so a
	 * component that has since taken over that model keeps its link.
	 */
	protected void layoutModelChanged(T oldV, T newV) {
		if (oldV != null) {
			oldV.removePropertyChangeListener("componentHumanText",
					getListenerModelHumanTextChange());
			oldV.removePropertyChangeListener("editState",
					getListenerModelEditChange());
			oldV.removePropertyChangeListener("hoverState",
					getListenerModelHoverChange());
			oldV.removePropertyChangeListener("selectedState",
					getListenerModelSelectionChange());
			if (this.equals(oldV.getLayoutComponent())) {
				oldV.setLayoutComponent(null);
			}
		}

		if (newV != null) {
			newV.addPropertyChangeListener("componentHumanText",
					getListenerModelHumanTextChange());
			newV.addPropertyChangeListener("editState",
					getListenerModelEditChange());
			newV.addPropertyChangeListener("hoverState",
					getListenerModelHoverChange());
			newV.addPropertyChangeListener("selectedState",
					getListenerModelSelectionChange());
			newV.setLayoutComponent(this);
		}

		// The property already holds the new value, so getEditState, which gates the hover and
		// selected updates, reflects the new model. A null model supplies false for each state.
		editStateChanged(newV == null ? false : newV.getEditState());
		hoverStateChanged(newV == null ? false : newV.getHoverState());
		selectedStateChanged(newV == null ? false : newV.getSelectedState());
		updateTooltip();
	}

	/**
	 * The property is created lazily and its listener drives layoutModelChanged. Setting the same
	 * model, or an equal one, does not fire the listener, so no rewiring happens.
	 */
	public ObjectProperty<T> layoutModelProperty() {
		if (mpropLayoutModel == null) {
			mpropLayoutModel = new SimpleObjectProperty<T>(this, "layout model");
			mpropLayoutModel.addListener((observable, oldValue, newValue) -> {
				layoutModelChanged(oldValue, newValue);
			});
		}
		return mpropLayoutModel;
	}

	/**
	 * The listener is recorded by property name so that unregisterChange can detach it later.
	 */
	protected void registerChange(ALayoutComponentModel mod, String strProperty,
			PropertyChangeListener listener) {
		mod.addPropertyChangeListener(strProperty, listener);
		getChangeListeners().put(strProperty, listener);
	}

	/**
	 * The JavaFX property is first set to the model's current value, which defaults to an empty
	 * string, and after that it follows the toString of each event's new value.
	 */
	protected void registerChange(ALayoutComponentModel mod, String strProperty, StringProperty cmpProp) {
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				cmpProp.set(evt.getNewValue().toString());
			}
		};
		mod.addPropertyChangeListener(strProperty, listener);
		cmpProp.set(mod.getModelProperty(strProperty, ""));
		getChangeListeners().put(strProperty, listener);
	}

	protected void registerChange(ALayoutComponentModel mod, String strProperty, BooleanProperty cmpProp) {
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The check is an exact string match, so only "true" gives true; for example
				// "TRUE" or "yes" gives false.
				cmpProp.set("true".equals(evt.getNewValue().toString()));
			}
		};
		mod.addPropertyChangeListener(strProperty, listener);
		cmpProp.set("true".equals(mod.getModelProperty(strProperty, "false")));
		getChangeListeners().put(strProperty, listener);
	}

	protected void registerChange(ALayoutComponentModel mod, String strProperty, DoubleProperty cmpProp) {
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				cmpProp.set(Double.parseDouble(evt.getNewValue().toString()));
			}
		};
		mod.addPropertyChangeListener(strProperty, listener);
		// An unset property reads as 0. A set value such as "5" parses to 5.0, while a non-numeric
		// string makes Double.parseDouble throw NumberFormatException.
		cmpProp.set(Double.parseDouble(mod.getModelProperty(strProperty, "0")));
		getChangeListeners().put(strProperty, listener);
	}

	protected void selectedStateChanged(boolean fSelection) {
		if (getEditState()) {
			pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, fSelection);
		}
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	public ALayoutComponent<T> setLayoutModel(T mod) {
		layoutModelProperty().set(mod);
		return this;
	}

	@Override
	public String toString() {
		return (getLayoutModel() == null ? getLayoutTypeID() : getLayoutModel().toString());
	}

	/**
	 * The model listener is removed only if one is recorded, but the map entry is dropped in
	 * either case.
	 */
	protected void unregisterChange(ALayoutComponentModel mod, String strProperty) {
		if (getChangeListeners().get(strProperty) != null) {
			mod.removePropertyChangeListener(strProperty, getChangeListeners().get(strProperty));
		}
		getChangeListeners().remove(strProperty);
	}

	/**
	 * A new Tooltip holding the model's human text is built on each call. When there is no model,
	 * null is passed to install in place of the tooltip.
	 */
	private void updateTooltip() {
		Tooltip tt = new Tooltip();
		tt.setText(getLayoutModel() == null ? "" : getLayoutModel().getComponentHumanText());
		Tooltip.install(this, getLayoutModel() == null ? null : tt);
	}
}
