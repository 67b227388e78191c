/*
 * Exercises the setup framework with small caller implementations. Model is a plain
 * APropertyModel, and SetupPane edits a model's name in a single text field. SetupList is a list
 * view over an observable list whose add, delete, duplicate and edit hooks write straight to that
 * list, and DeletableCell records button clicks. The tests edit through a pane that works on a
 * copy and merges it on save, filter, sort and add through the list, edit both in a separate
 * window and in place, follow item notifications up to the list, and drive the deletable cell's
 * buttons. find walks the node tree, going into ScrollPane content, to reach controls the views
 * create inside themselves.
 */
package se.obmevo.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.obmevo.fx.FXTestSupport.fx;
import static se.obmevo.fx.FXTestSupport.run;
import static se.obmevo.fx.FXTestSupport.show;
import static se.obmevo.fx.FXTestSupport.waitUntil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.junit.jupiter.api.Test;

import se.obmevo.core.APropertyModel;
import se.obmevo.core.NotificationChangeListener;
import se.obmevo.core.NotificationData;
import se.obmevo.core.NotificationType;

/** ASetupPane, ASetupListView and ADeletableListCell with a caller's model, pane and list. */
public class SetupTest
{
	/**
	 * Adds nothing to APropertyModel but a factory that fills the name and description; the
	 * description lets the save test show that a field the pane never shows survives the merge.
	 */
	public static class Model extends APropertyModel
	{
		private static final long serialVersionUID = 1L;

		public Model()
		{
		}

		/**
		 * Builds a model whose description is 'about ' plus the name; for example, 'Ann' gives
		 * 'about Ann'.
		 */
		static Model of(String strName)
		{
			Model mod = new Model();
			mod.setName(strName);
			mod.setDescription("about " + strName);
			return mod;
		}
	}

	static class SetupPane extends ASetupPane<Model>
	{
		final TextField mtf = new TextField();
		final List<Model> mlstSaved = new ArrayList<>();
		/**
		 * List that saveToBackend adds to; it is null in the standalone pane test, where only
		 * mlstSaved records saves.
		 */
		ObservableList<Model> mlstBackend;

		SetupPane(ObservableList<Model> lstBackend)
		{
			mlstBackend = lstBackend;
			getChildren().add(mtf);
			// Each text change reaches the pane's invalidation listener. The first test shows the
			// effect: after typing, the pane is dirty and the editing model holds the new name.
			mtf.textProperty().addListener(getInvalidationListener());
		}

		@Override
		protected void clearImpl()
		{
			mtf.setText("");
		}

		@Override
		protected void dataModelChanged(Model mod)
		{
			// Fills the field from the model's name when a model is set, so the field reads 'Ann'
			// right after setDataModel.
			mtf.setText(mod.getName());
		}

		@Override
		protected void updateToDataModel(Model mod)
		{
			// Writes the field back into the model passed in; the first test shows that this is
			// the editing copy and not the original until save.
			mod.setName(mtf.getText());
		}

		@Override
		public void saveToBackend(Model mod)
		{
			// Every save is recorded, but the model is added to the backend only when it is not
			// already there. A saved existing model is therefore not listed twice, while a newly
			// created one is appended.
			mlstSaved.add(mod);
			if (mlstBackend != null && !mlstBackend.contains(mod))
				mlstBackend.add(mod);
		}
	}

	static class SetupList extends ASetupListView<Model>
	{
		final ObservableList<Model> mlstSource;
		/**
		 * When true, each edit opens in its own scene through createSceneForEdit; the in-place
		 * test turns it off so that the setup pane replaces the list in the centre pane.
		 */
		boolean mfOwnScene = true;

		SetupList(ObservableList<Model> lst, boolean fSorted)
		{
			super(lst, fSorted);
			mlstSource = lst;
			// Each edit gets a new SetupPane that uses the source list as its backend, and the
			// save button's text is set to 'Save' so the tests can find that button by its text.
			setSetupPaneFactory(mod -> new SetupPane(mlstSource));
			textSaveProperty().set("Save");
		}

		@Override
		protected Callback<ListView<Model>, ListCell<Model>> createCellFactory()
		{
			return lv -> new ListCell<Model>()
			{
				@Override
				protected void updateItem(Model mod, boolean fEmpty)
				{
					super.updateItem(mod, fEmpty);
					// Empty or null cells show no text, so a reused cell does not keep an earlier
					// model's name.
					setText(fEmpty || mod == null ? null : mod.getName());
				}
			};
		}

		@Override
		protected Model createNewModel(String strType)
		{
			// A new model of type 'fruit' is named 'new fruit', which the add test reads back from
			// the edit window.
			return Model.of("new " + strType);
		}

		@Override
		protected Node createNodeEmpty()
		{
			return new Label("empty");
		}

		@Override
		protected Predicate<Model> createPredicate()
		{
			// The filter text is captured when the predicate is built, so later typing applies
			// only through a new predicate. Matching is a case-insensitive substring test: 'an'
			// matches 'Banana' but not 'Apple' or 'Cherry'.
			String str = getTextFieldFilter().getText().toLowerCase();
			return mod -> mod.getName().toLowerCase().contains(str);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected Scene createSceneForEdit(String strUID, ASetupPane<?> pnlSetup, OkCancelListener listenerOC)
		{
			// Puts the base class's dialog node in a 300 by 200 scene; the raw cast is needed
			// because the pane arrives with a wildcard type.
			return new Scene((Parent) createDialogEditingNode(null, (ASetupPane) pnlSetup), 300, 200);
		}

		@Override
		protected void deleteSelected()
		{
			// The selection is copied first because removing items from the source list changes
			// the selected-items list passed to removeAll.
			mlstSource.removeAll(new ArrayList<>(getPaneList().getSelectionModel().getSelectedItems()));
		}

		@Override
		protected void duplicateSelected()
		{
			// Iterates over a copy of the selection while adding to the source list. Each selected
			// model is appended as a createEditableCopy, so duplicating one item grows the list by
			// one.
			for (Model mod : new ArrayList<>(getPaneList().getSelectionModel().getSelectedItems()))
				mlstSource.add((Model) mod.createEditableCopy());
		}

		@Override
		protected boolean isEditingInOwnScene()
		{
			return mfOwnScene;
		}
	}

	/**
	 * Depth-first search that returns the first node of class c passing p, testing a node before
	 * its children. For a ScrollPane with content, only that content is searched and not the
	 * pane's own children, and null comes back when nothing matches.
	 */
	static <N extends Node> N find(Node root, Class<N> c, Predicate<N> p)
	{
		if (c.isInstance(root) && p.test(c.cast(root)))
			return c.cast(root);
		if (root instanceof ScrollPane && ((ScrollPane) root).getContent() != null)
			return find(((ScrollPane) root).getContent(), c, p);
		if (root instanceof Parent)
			for (Node n : ((Parent) root).getChildrenUnmodifiable())
			{
				N found = find(n, c, p);
				if (found != null)
					return found;
			}
		return null;
	}

	static List<String> names(List<? extends Model> lst)
	{
		List<String> lstNames = new ArrayList<>();
		lst.forEach(mod -> lstNames.add(mod.getName()));
		return lstNames;
	}

	@Test
	void setupPaneEditsCopyAndSaveMergesIntoOriginal()
	{
		run(() ->
		{
			Model mod = Model.of("Ann");
			String strUID = mod.getUID();
			SetupPane pnl = new SetupPane(null);
			show(pnl, 200, 80);
			// setDataModel keeps the given model as the original and edits a different object, so
			// typing changes only the copy until save.
			pnl.setDataModel(mod);
			assertSame(mod, pnl.getOriginalDataModel());
			assertNotSame(mod, pnl.getEditingDataModel());
			assertEquals("Ann", pnl.mtf.getText());
			assertFalse(pnl.isDirty());

			pnl.mtf.setText("Bo");
			assertTrue(pnl.isDirty());
			assertEquals("Bo", pnl.getEditingDataModel().getName());
			assertEquals("Ann", mod.getName());

			// Saving copies the edited name into the original but leaves its description and UID
			// unchanged, passes the original rather than the copy to saveToBackend, and clears the
			// dirty flag.
			pnl.save();
			assertEquals("Bo", mod.getName());
			assertEquals("about Ann", mod.getDescription());
			assertEquals(strUID, mod.getUID());
			assertEquals(List.of(mod), pnl.mlstSaved);
			assertFalse(pnl.isDirty());
		});
	}

	@Test
	void listFiltersSortsAddsAndEditsInOwnWindow()
	{
		// Edit windows come from the StageUtil stage factory, so one that makes plain stages is
		// installed first.
		StageUtil.setStageFactory(v -> new Stage());
		ObservableList<Model> lst = FXCollections.observableArrayList(Model.of("Banana"), Model.of("Apple"), Model.of("Cherry"));
		SetupList view = fx(() ->
		{
			SetupList v = new SetupList(lst, true);
			v.setFilterVisible(true, true, true);
			// Selecting this name column below gives Cherry, Banana, Apple, the reverse of
			// alphabetical order.
			v.getComboSorting().addSortingColumn("Name", APropertyModel.P_NAME);
			show(v, 400, 300);
			return v;
		});
		// The item count is waited for instead of being read right after showing.
		waitUntil("3 items counted", () -> view.getItemCount() == 3);
		// Snapshot of the registered stages, so that the edit window opened later can be told
		// apart from any stage already there.
		List<Stage> lstStagesBefore = fx(() -> new ArrayList<>(StageUtil.getStages().values()));
		run(() ->
		{
			// 'an' matches only Banana; clearing the filter brings all three back before the sort
			// is chosen.
			view.getTextFieldFilter().setText("an");
			assertEquals(List.of("Banana"), names(view.getItems()));
			view.getTextFieldFilter().setText("");
			view.getComboSorting().getSelectionModel().select(0);
			assertEquals(List.of("Cherry", "Banana", "Apple"), names(view.getItems()));

			// Add a model of a type through the add button's type menu.
			view.typesProperty().get().add(new AbstractMap.SimpleEntry<>("fruit", "Fruit"));
			// With one type registered, the add button fills its type popup with an item labelled
			// by the entry's value. Firing that item creates the model through createNewModel with
			// the key 'fruit'.
			view.getButtonAdd().fire();
			MenuItem item = view.getPopupAddType().getItems().get(0);
			assertEquals("Fruit", item.getText());
			view.getPopupAddType().hide();
			item.fire();
		});
		// The new model is edited in its own window, made by the StageUtil stage factory.
		Stage stage = fx(() -> StageUtil.getStages().values().stream().filter(st -> !lstStagesBefore.contains(st)).findFirst().orElse(null));
		assertNotNull(stage);
		assertTrue(fx(() -> stage.isShowing()));
		run(() ->
		{
			TextField tf = find(stage.getScene().getRoot(), TextField.class, t -> true);
			assertEquals("new fruit", tf.getText());
			tf.setText("Date");
			// Saving in the window closes it and drops it from the StageUtil registry. The new
			// model, renamed 'Date', comes first because the sort is reverse alphabetical.
			find(stage.getScene().getRoot(), Button.class, b -> "Save".equals(b.getText())).fire();
			assertFalse(stage.isShowing());
			assertFalse(StageUtil.getStages().containsValue(stage));
			assertEquals(List.of("Date", "Cherry", "Banana", "Apple"), names(view.getItems()));
		});
		waitUntil("4 items counted", () -> view.getItemCount() == 4);
		waitUntil("a cell shows the saved model", () -> find(view, ListCell.class, c -> "Date".equals(c.getText())) != null);
	}

	@Test
	void listEditsInPlaceDeletesDuplicatesAndClearsSorted()
	{
		ObservableList<Model> lst = FXCollections.observableArrayList(Model.of("one"), Model.of("two"));
		SetupList view = fx(() ->
		{
			SetupList v = new SetupList(lst, true);
			// Editing in place: the setup pane takes the list container's place in the centre pane
			// instead of opening a window.
			v.mfOwnScene = false;
			show(v, 400, 300);
			return v;
		});
		// Each model is edited in turn by appending '!' to its name and saving; the centre pane
		// showing the list container again marks the end of each edit.
		for (int i = 0; i < 2; i++)
		{
			Model mod = lst.get(i);
			run(() -> view.startEdit(mod, null));
			waitUntil("setup shown", () -> !view.getPaneCenter().getChildren().contains(view.getPaneListContainer()));
			run(() ->
			{
				// The pane shown is the one editing this model, also on the second edit.
				TextField tf = find(view.getPaneCenter(), TextField.class, t -> true);
				assertEquals(mod.getName(), tf.getText());
				tf.setText(mod.getName() + "!");
				find(view.getPaneCenter(), Button.class, b -> "Save".equals(b.getText())).fire();
				// Save writes through to the original model that sits in the source list.
				assertEquals(tf.getText(), mod.getName());
			});
			waitUntil("list shown again", () -> view.getPaneCenter().getChildren().contains(view.getPaneListContainer()));
		}
		run(() ->
		{
			assertEquals(List.of("one!", "two!"), names(lst));
			view.getPaneList().getSelectionModel().select(0);
			// Duplicating the selected 'one!' appends a copy for three items; deleting the first
			// leaves two, and clear() then empties the source list itself.
			view.getButtonDuplicate().fire();
			assertEquals(3, lst.size());
			view.getPaneList().getSelectionModel().clearAndSelect(0);
			view.getButtonDelete().fire();
			assertEquals(2, lst.size());
			view.clear();
			assertTrue(lst.isEmpty());
		});
		waitUntil("empty view", () -> view.getItemCount() == 0);
	}

	@Test
	void itemNotificationsReachListenersOnce()
	{
		run(() ->
		{
			Model mod = Model.of("n");
			// The model already has one notification when the view is built, and the view's
			// notifications include it.
			mod.addNofitications(List.of(new NotificationData(NotificationType.WARNING, "test", "first", "n1")));
			SetupList view = new SetupList(FXCollections.observableArrayList(mod), true);
			assertEquals(1, view.notifications().size());

			List<NotificationData> lstAdded = new ArrayList<>();
			List<NotificationData> lstRemoved = new ArrayList<>();
			view.addNotificationChangeListener(new NotificationChangeListener()
			{
				@Override
				public void notificationsAdded(List<? extends NotificationData> lst)
				{
					lstAdded.addAll(lst);
				}

				@Override
				public void notificationsRemoved(List<? extends NotificationData> lst)
				{
					lstRemoved.addAll(lst);
				}
			});
			NotificationData data = new NotificationData(NotificationType.ERROR, "test", "second", "n2");
			// A notification added to a listed model reaches the listener exactly once and brings
			// the view's total to two.
			mod.addNofitications(List.of(data));
			assertEquals(List.of(data), lstAdded);
			assertEquals(2, view.notifications().size());

			// Clearing the view reports both notifications, the earlier one and the new one, as
			// removed.
			view.clear();
			assertEquals(2, lstRemoved.size());
			assertTrue(view.notifications().isEmpty());

			// A filter change replaces the listed items; one that stays listed keeps its notifications.
			Model modBert = Model.of("Bert");
			modBert.addNofitications(List.of(data));
			// Filtering on 'er' leaves only Bert; clearing the filter lists all three again, and
			// Bert's notification is counted once.
			SetupList viewFiltered = new SetupList(FXCollections.observableArrayList(Model.of("Anna"), modBert, Model.of("Cleo")), true);
			viewFiltered.getTextFieldFilter().setText("er");
			viewFiltered.getTextFieldFilter().setText("");
			assertEquals(List.of(data), viewFiltered.notifications());
		});
	}

	/**
	 * Supplies the delete handler and the button texts as properties the test can change.
	 * deleteRenderer and the edit action both append to mlstCalls, so their order can be checked.
	 */
	static class DeletableCell extends ADeletableListCell<Model>
	{
		final List<String> mlstCalls = new ArrayList<>();
		final StringProperty mpropDelete = new SimpleStringProperty("Delete");
		final StringProperty mpropEdit = new SimpleStringProperty("Edit");

		@Override
		protected void deleteRenderer()
		{
			mlstCalls.add("delete");
		}

		@Override
		protected StringProperty textDeleteProperty()
		{
			return mpropDelete;
		}

		@Override
		protected StringProperty textEditProperty()
		{
			return mpropEdit;
		}
	}

	@Test
	void deletableCellButtonsCallHandlersAndFollowTexts()
	{
		run(() ->
		{
			DeletableCell cell = new DeletableCell();
			cell.setOnEditAction(e -> cell.mlstCalls.add("edit"));
			// The caller fills the cell's renderer content; here the edit and clear buttons are
			// put in it.
			cell.getRendererContent().getChildren().add(new HBox(cell.getEditButton(), cell.getClearButton()));
			ListView<Model> lv = new ListView<>(FXCollections.observableArrayList(Model.of("a")));
			// Bound to a one-item list at index 0, the cell shows its renderer content as its
			// graphic.
			cell.updateListView(lv);
			cell.updateIndex(0);
			show(new StackPane(cell), 300, 100);
			assertSame(cell.getRendererContent(), cell.getGraphic());

			cell.getClearButton().fire();
			cell.getEditButton().fire();
			assertEquals(List.of("delete", "edit"), cell.mlstCalls);
			assertEquals("Delete", cell.getClearButton().getText());
			// Button texts follow the text properties, so changing the edit property relabels the
			// edit button.
			cell.mpropEdit.set("Change");
			assertEquals("Change", cell.getEditButton().getText());

			// Index 5 is past the only item, so the cell is empty and drops its graphic.
			cell.updateIndex(5);
			assertNull(cell.getGraphic());
		});
	}
}
