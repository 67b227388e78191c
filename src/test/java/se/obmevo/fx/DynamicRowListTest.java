/*
 * Drives DynamicRowList in a shown stage by clicking the round add, delete, edit and save buttons
 * inside its cells. Row is a minimal item that holds a text field, an editing flag and a commit
 * counter. EditableList gives the list editable cells. button() finds a button by its icon style
 * class in the cell that currently shows a given row, and click() waits for that button and then
 * fires a synthetic mouse click on the FX thread. The tests check the min and max row counts and
 * the edit and commit cycle of one row.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.show;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

/** DynamicRowList with its cells, ARow rows and the fx.skin skins. */
public class DynamicRowListTest
{
	static class Row extends ARow implements IEditableRowItem
	{
		final TextField mtf = new TextField();
		final BooleanProperty mpropEditing = new SimpleBooleanProperty(this, "editing");
		int miCommits;

		Row()
		{
			getPaneContent().getChildren().add(mtf);
		}

		@Override
		protected void clearImpl()
		{
			mtf.clear();
		}

		@Override
		public BooleanProperty editingProperty()
		{
			return mpropEditing;
		}

		@Override
		public IEditableRowItem commitEdit()
		{
			// Returns itself, so the committed row is the same object that stays in the list, as
			// checked at 723.
			miCommits++;
			return this;
		}
	}

	static class EditableList extends DynamicRowList<Row>
	{
		EditableList()
		{
			// The factory makes a fresh empty Row whenever the list needs one.
			super(v -> new Row());
			setEditable(true);
		}

		@Override
		protected DynamicRowListCell<Row> createListCell()
		{
			EditableDynamicRowListCell<Row> cell = new EditableDynamicRowListCell<>();
			// Ties the new cell to this list before the list starts to use it.
			cell.updateListView(this);
			return cell;
		}
	}

	/** The round button with the given icon in the cell that shows the row, or null. */
	static Node button(DynamicRowList<Row> list, int iRow, String strIcon)
	{
		// An index past the end gives a null row, so the method returns null and waitUntil keeps
		// polling.
		Row row = iRow < list.getItems().size() ? list.getItems().get(iRow) : null;
		for (Node n : list.lookupAll(".dynamic-list-cell"))
		{
			DynamicRowListCell<?> cell = (DynamicRowListCell<?>) n;
			// Cells are reused, so a match also needs the same index and a scene, which skips
			// stale or detached cells.
			if (row != null && cell.getItem() == row && cell.getIndex() == iRow && cell.getScene() != null)
				for (Node child : cell.getChildrenUnmodifiable())
					if (child instanceof RoundButton && ((RoundButton) child).getGraphic().getStyleClass().contains(strIcon))
						return child;
		}
		return null;
	}

	/** Waits until the cell of row iRow shows the button, then clicks it. */
	static void click(DynamicRowList<Row> list, int iRow, String strIcon)
	{
		waitUntil(strIcon + " button of row " + iRow, () -> button(list, iRow, strIcon) != null);
		// The button is looked up again on the FX thread because the cells may have changed since
		// the wait; the event is a single primary click with still-since-press set.
		run(() -> button(list, iRow, strIcon).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null)));
	}

	@Test
	void rowCountsHoldAndButtonsAddAndRemoveRows()
	{
		DynamicRowList<Row> list = fx(() ->
		{
			DynamicRowList<Row> l = new DynamicRowList<>(v -> new Row());
			l.setMinRowCount(1);
			l.setMaxRowCount(3);
			show(l, 400, 300);
			return l;
		});
		// A minimum of 1 gives one row at once, with no click.
		assertEquals(1, (int) fx(() -> list.getItems().size()));
		click(list, 0, "add");
		assertEquals(2, (int) fx(() -> list.getItems().size()));
		click(list, 1, "add");
		assertEquals(3, (int) fx(() -> list.getItems().size()));
		// At the max an added row is taken back.
		click(list, 2, "add");
		Row row = fx(() ->
		{
			assertEquals(3, list.getItems().size());
			// A requested count of 10 is held at the maximum of 3.
			list.setRowCount(10);
			assertEquals(3, list.getItems().size());
			return list.getItems().get(1);
		});
		click(list, 1, "delete");
		run(() ->
		{
			assertEquals(2, list.getItems().size());
			assertFalse(list.getItems().contains(row));
			// A removed row reports index -1.
			assertEquals(-1, row.getIndex());
			// A requested count of 0 is raised to the minimum of 1.
			list.setRowCount(0);
			assertEquals(1, list.getItems().size());
		});
	}

	@Test
	void editableCellEditsAndCommitsRow()
	{
		EditableList list = fx(() ->
		{
			EditableList l = new EditableList();
			l.setMinRowCount(1);
			show(l, 400, 300);
			return l;
		});
		Row row = fx(() -> list.getItems().get(0));
		// A newly filled cell starts editing by itself a pulse later; that edit is ended first.
		waitUntil("row editing by itself", () -> row.editingProperty().get());
		// Ending the automatic edit first means the edit button clicked next starts an edit that
		// the test itself controls.
		run(() -> list.edit(-1));
		click(list, 0, "edit");
		run(() ->
		{
			assertTrue(row.editingProperty().get());
			row.mtf.setText("value");
		});
		click(list, 0, "save");
		run(() ->
		{
			// Save commits the row exactly once and ends its editing.
			assertEquals(1, row.miCommits);
			assertFalse(row.editingProperty().get());
			assertEquals(row, list.getItems().get(0));
		});
	}
}
