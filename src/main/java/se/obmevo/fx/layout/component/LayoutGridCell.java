/*
 * Lays out a grid cell's children in a FlowPane, fills all the space its GridPane gives it, and
 * shows a dimmed "[x, y]" label in an info pane. When the layout model is swapped, the listeners
 * on the old model are dropped. The cell's alignment and label are then set once from the new
 * model, and new listeners keep them current.
 */
package se.obmevo.fx.layout.component;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import se.obmevo.core.layout.CellAlignment;
import se.obmevo.core.layout.LayoutGridCellModel;

public abstract class LayoutGridCell extends ALayoutContainer<LayoutGridCellModel> {

	private transient StackPane mpnlEmpty;
	private transient Label mlblEmpty;

	public LayoutGridCell(LayoutGridCellModel mod) {
		super(mod);

		// Unbounded maximum size, together with the grow and fill flags, lets the GridPane stretch
		// the cell over its whole row and column.
		setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

		GridPane.setHgrow(this, Priority.ALWAYS);
		GridPane.setVgrow(this, Priority.ALWAYS);
		GridPane.setFillHeight(this, true);
		GridPane.setFillWidth(this, true);
		// Index 0 puts the info pane before any children already present.
		getChildren().add(0, getPaneInfo());
	}

	@Override
	protected FlowPane createNode() {
		FlowPane pnl = new FlowPane();
		pnl.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		return pnl;
	}

	private Label getLabelEmpty() {
		if (mlblEmpty == null) {
			mlblEmpty = new Label();
			mlblEmpty.getStyleClass().add("label-dimmed");
		}
		return mlblEmpty;
	}

	@Override
	public String getLayoutTypeID() {
		return "gridcell";
	}

	@Override
	public FlowPane getNode() {
		// The cast holds only as long as createNode returns a FlowPane.
		return (FlowPane) super.getNode();
	}

	@Override
	protected void layoutModelChanged(LayoutGridCellModel oldV, LayoutGridCellModel newV) {
		// The old listeners are dropped first, so an old model no longer updates this cell.
		if (oldV != null) {
			unregisterChange(oldV, "alignment");
			unregisterChange(oldV, "gridPosX");
			unregisterChange(oldV, "gridPosY");
		}

		super.layoutModelChanged(oldV, newV);

		if (newV != null) {
			PropertyChangeListener listenerAlign = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The alignment's position ordinal is matched against Pos ordinals, falling
					// back to CENTER when nothing matches; for example, ordinal 0 gives TOP_LEFT.
					CellAlignment align = CellAlignment.parse(evt.getNewValue().toString());
					Pos pos = Pos.CENTER;
					for (Pos p : Pos.values()) {
						if (p.ordinal() == align.getPositionOrdinal()) {
							pos = p;
						}
					}
					getNode().alignmentProperty().set(pos);
				}
			};

			// The new model's alignment is applied at once, because the listener only reacts to
			// later changes.
			Pos pos = Pos.CENTER;
			for (Pos p : Pos.values()) {
				if (p.ordinal() == newV.getCellAlignment().getPositionOrdinal()) {
					pos = p;
				}
			}

			getNode().alignmentProperty().set(pos);

			registerChange(newV, "alignment", listenerAlign);

			PropertyChangeListener listenerXY = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The label is rebuilt from both coordinates, so a change to either one
					// refreshes the whole "[x, y]" text.
					getLabelEmpty().textProperty()
							.set("[" + newV.getGridPositionX() + ", " + newV.getGridPositionY() + "]");
				}
			};

			getLabelEmpty().textProperty().set("[" + newV.getGridPositionX() + ", " + newV.getGridPositionY() + "]");

			registerChange(newV, "gridPosX", listenerXY);
			registerChange(newV, "gridPosY", listenerXY);
		}
	}

	private StackPane getPaneInfo() {
		if (mpnlEmpty == null) {
			mpnlEmpty = new StackPane();
			mpnlEmpty.setAlignment(Pos.TOP_LEFT);
			mpnlEmpty.getStyleClass().add("info");

			mpnlEmpty.getChildren().add(getLabelEmpty());
		}
		return mpnlEmpty;
	}

}
