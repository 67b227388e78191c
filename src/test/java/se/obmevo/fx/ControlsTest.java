/*
 * Tests a range of se.obmevo.fx controls. Each test builds its controls on the FX thread through
 * fx or run, and most show them in a stage first. Work that the controls finish later is awaited
 * with waitUntil or pulse before results are read. The spinner test also installs an
 * uncaught-exception handler on the FX thread so errors from deferred work still fail it.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.pulse;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.show;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

/** The list, combo, text and small controls of se.obmevo.fx. */
public class ControlsTest
{
	@Test
	void listCountFollowsItemsAndComboShowsLeftLabelAndChoice()
	{
		// The list is created and shown inside one FX call so it has a scene before its item count
		// is read.
		BListView<String> lv = fx(() ->
		{
			BListView<String> l = new BListView<>(FXCollections.observableArrayList("a", "b"));
			show(l, 200, 200);
			return l;
		});
		// The count is polled, not read once, because it is evidently updated after the items
		// change rather than at once.
		waitUntil("2 items counted", () -> lv.getItemCount() == 2);
		run(() ->
		{
			assertFalse(lv.isSelectFirstRowByDefault());
			lv.getItems().add("c");
			// An item is first added to the old list and then the list is replaced; the count has
			// to follow the new one-item list, giving 1, not 3.
			lv.setItems(FXCollections.observableArrayList("x"));
		});
		waitUntil("1 item counted", () -> lv.getItemCount() == 1);

		BComboBox<String> cmb = fx(() ->
		{
			BComboBox<String> c = new BComboBox<>();
			c.getItems().addAll("first", "second");
			// The left text is shown as a Label graphic next to the chosen item in the button
			// cell.
			c.cellLeftProperty().set("Sort:");
			show(new StackPane(c), 300, 100);
			c.getSelectionModel().select("second");
			return c;
		});
		// Waits for the button cell to redraw after the selection before reading it.
		pulse();
		run(() ->
		{
			assertEquals("second", cmb.getButtonCell().getText());
			assertEquals("Sort:", ((Label) cmb.getButtonCell().getGraphic()).getText());
			assertTrue(cmb.getButtonCell() instanceof BListMainButtonCell);
		});
	}

	@Test
	void tooltipFollowsPromptText()
	{
		run(() ->
		{
			for (TextInputControl tf : List.of(new BTextField(), new BTextArea(), new BPasswordField()))
			{
				tf.setPromptText("Your name");
				// Setting the prompt a second time checks that the tooltip keeps following it, not
				// just copying it once.
				assertEquals("Your name", tf.getTooltip().getText());
				tf.setPromptText("Other");
				assertEquals("Other", tf.getTooltip().getText());
			}
		});
	}

	@Test
	void spinnerTakesTypedValueAndRefusesText()
	{
		List<Throwable> lstUncaught = new ArrayList<>();
		// Set on the FX thread in its own call, before the spinners exist, so exceptions from
		// their deferred work are recorded and checked after pulse at 468.
		run(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> lstUncaught.add(e)));
		run(() ->
		{
			// Both spinners cover 1 to 5 and differ only in the last argument: with false a typed
			// 9 is not taken into the items, with true a typed 7 is added and selected.
			EditableIntegerSpinner spn = new EditableIntegerSpinner(1, 5, false);
			EditableIntegerSpinner spnOwn = new EditableIntegerSpinner(1, 5, true);
			show(new VBox(spn, spnOwn), 200, 100);
			spn.getEditor().setText("3");
			spn.getEditor().fireEvent(new javafx.event.ActionEvent());
			assertEquals(3, spn.getValue());
			spn.getEditor().setText("9");
			spn.getEditor().fireEvent(new javafx.event.ActionEvent());
			assertFalse(((javafx.scene.control.SpinnerValueFactory.ListSpinnerValueFactory<Integer>) spn.getValueFactory()).getItems().contains(9));
			spn.getEditor().setText("abc");
			// Text that is not a number must be refused without an exception reaching the handler.
			spn.getEditor().fireEvent(new javafx.event.ActionEvent());

			spnOwn.getEditor().setText("7");
			spnOwn.getEditor().fireEvent(new javafx.event.ActionEvent());
			assertEquals(7, spnOwn.getValue());
			assertTrue(((javafx.scene.control.SpinnerValueFactory.ListSpinnerValueFactory<Integer>) spnOwn.getValueFactory()).getItems().contains(7));
			spnOwn.getEditor().setText("x");
			spnOwn.getEditor().fireEvent(new javafx.event.ActionEvent());
			// The refused "x" leaves the earlier value 7 in place.
			assertEquals(7, spnOwn.getValue());
		});
		pulse();
		assertEquals(List.of(), lstUncaught);
	}

	@Test
	void choosingColumnAndOrderPublishesSortData()
	{
		run(() ->
		{
			SortingTableHeaderView<Object> hv = new SortingTableHeaderView<>();
			hv.addSortingColumn("Name", "name");
			hv.addSortingColumn("Date", "date");
			SortingComboBox cmb = new SortingComboBox();
			cmb.addSortingColumn("Name", "name");
			cmb.addSortingColumn("Date", "date");
			show(new VBox(hv, cmb), 400, 200);
			List<Boolean> lstPulses = new ArrayList<>();
			// Records every new value of the sortingUpdated property; a TRUE entry must appear
			// once the sort order changes.
			hv.sortingUpdatedProperty().addListener((o, oldV, newV) -> lstPulses.add(newV));

			// Column 1 is the second column added, "Date", with sort id "date".
			TableColumn<Object, ?> col = hv.getTableView().getColumns().get(1);
			col.setSortType(SortType.ASCENDING);
			hv.getTableView().getSortOrder().setAll(col);
			assertEquals(1, hv.getSortData().size());
			assertEquals("date", hv.getSortData().get(0).getSortID());
			assertEquals(SortType.ASCENDING, hv.getSortData().get(0).getSortType());
			assertTrue(lstPulses.contains(Boolean.TRUE));
			col.setSortType(SortType.DESCENDING);
			// Changing the sort type of a column that is already sorted updates the published
			// entry in place.
			assertEquals(SortType.DESCENDING, hv.getSortData().get(0).getSortType());

			cmb.getSelectionModel().select(0);
			assertEquals(1, cmb.getSortData().size());
			assertEquals("name", cmb.getSortData().get(0).getSortID());
			// Selecting "Name" in the combo publishes it with descending order, as this assert
			// expects.
			assertEquals(SortType.DESCENDING, cmb.getSortData().get(0).getSortType());
		});
	}

	@Test
	void watchedHeightFollowsNaturalHeightTimesScale()
	{
		VBox box = fx(() ->
		{
			VBox b = new VBox();
			Region r = new Region();
			r.setPrefHeight(100);
			b.getChildren().add(r);
			// The watcher is not kept in a variable; it is created for b and attached to it.
			new AdjustableHeightWatcher(b);
			b.setScaleY(0.5);
			show(new VBox(b), 200, 300);
			return b;
		});
		for (int i = 0; i < 3; i++)
		{
			// Several rounds of layout request and pulse give the watcher time to settle on a
			// height.
			run(() -> box.requestLayout());
			pulse();
		}
		// Natural height 100 times scale 0.5 gives 50.
		assertEquals(50.0, fx(() -> box.getPrefHeight()), 0.01);
		run(() ->
		{
			Region r = new Region();
			r.setPrefHeight(60);
			box.getChildren().add(r);
		});
		pulse();
		// Adding a 60-high child: (100 + 60) * 0.5 = 80.
		assertEquals(80.0, fx(() -> box.getPrefHeight()), 0.01);
		run(() -> box.setScaleY(1));
		pulse();
		// Scale back to 1 gives the full 160.
		assertEquals(160.0, fx(() -> box.getPrefHeight()), 0.01);
	}

	@Test
	void smallControlsDoWhatTheirCodeSays()
	{
		run(() ->
		{
			StackPane pnl = new StackPane(new HideParentLabel());
			assertFalse(pnl.isVisible());
			pnl.setVisible(true);
			// HideParentLabel keeps its parent hidden even after setVisible(true).
			assertFalse(pnl.isVisible());

			Headline hl = new Headline("Title");
			assertEquals("Title", hl.textProperty().get());
			assertTrue(hl.getStyleClass().contains("headline-container"));
			assertTrue(new DialogButtonBox().getStyleClass().contains("dialog-button-box"));

			ClonableCustomTextField tf = new ClonableCustomTextField(c ->
			{
				c.setPromptText("cloned");
				return null;
			});
			// The clone is a new field to which the constructor's function was applied, hence the
			// "cloned" prompt.
			ClonableCustomTextField tfClone = tf.clone();
			assertEquals("cloned", tfClone.getPromptText());
			assertTrue(tfClone != tf);

			assertEquals(ConnectionStatus.CONNECTED, ConnectionStatus.parse("connected"));
			// Unknown text falls back to CLOSED.
			assertEquals(ConnectionStatus.CLOSED, ConnectionStatus.parse("nonsense"));
			assertTrue(ConnectionStatus.ERROR.createDefaultGraphic().getStyleClass().contains("error"));
			assertNull(ConnectionStatus.CLOSED.createDefaultGraphic());
		});
	}
}
