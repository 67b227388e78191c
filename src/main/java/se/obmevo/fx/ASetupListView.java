package se.obmevo.fx;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javafx.animation.FadeTransition;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.Duration;

import javax.swing.event.EventListenerList;

import se.obmevo.core.APropertyModel;
import se.obmevo.core.IComparableSetupModel;
import se.obmevo.core.NotificationChangeListener;
import se.obmevo.core.NotificationData;
import se.obmevo.core.NotificationHolder;

/**
 * ASetupListView is the main component to manage the list of T.
 * 
 * @param <T>
 *            The type of data model to edit.
 */
@SuppressWarnings("deprecation")
public abstract class ASetupListView<T extends APropertyModel> extends LBorderPane
		implements NotificationHolder {
	private transient EventListenerList mlstListener;
	private static final Duration FADE_DURATION = Duration.millis(170);
	private StringProperty mpropTextAdd;
	private StringProperty mpropTextSave;
	private StringProperty mpropTextCancel;
	private StringProperty mpropTextDelete;
	private StringProperty mpropTextDuplicate;
	private StringProperty mpropTextEdit;
	private StringProperty mpropTextNoSortingDefined;
	private StringProperty mpropTextSetupTitle;
	private StringProperty mpropTextSearch;
	private StringProperty mpropTextSearchPrompt;
	private StringProperty mpropTextSorting;
	private StackPane mpnlBottom;
	private HBox mpnlControl;
	private Button mbtnAdd;
	private Button mbtnDuplicate;
	private Button mbtnEdit;
	private Button mbtnDelete;
	private StackPane mpnlCenter;
	private StackPane mpnlCenterEmpty;
	private Node mnodeEmpty;
	private LBorderPane mpnlListContainer;
	private BListView<T> mpnlList;
	private HBox mpnlFilter;
	private Label mlblFilter;
	private TextField mtfFilter;
	private FadeTransition mfaderList;
	private FadeTransition mfaderSetup;
	private Callback<T, ASetupPane<?>> msetupPaneFactory;
	private Node mpnlSetupContainerLocally;
	private ASetupPane<?> mpnlSetupLocally;
	private HBox mpnlSorting;
	private SortingComboBox mcmbSorting;
	private FilteredList<? extends T> mlstFiltered;
	private SortedList<? extends T> mlstSorted;
	private ObjectProperty<ObservableList<AbstractMap.SimpleEntry<String, String>>> mpropType;
	private ContextMenu mpopAddType;
	private Label mlblCount;
	private BooleanProperty mpropUseSortedFilteredList;
	private transient javafx.beans.property.LongProperty mpropLatestChange;
	private transient PropertyChangeListener mlistenerItemUpdate;
	private transient BooleanProperty mpropHasControl;
	private transient ObservableList<NotificationData> mlstNotification;
	private transient NotificationChangeListener mlistenerItemNotification;
	private transient ListChangeListener<T> mlistenerListChange;

	/**
	 * Construct SetupListView.
	 * 
	 * @param lstDataSource
	 *            The data source list.
	 * @param fSortedAndFiltered
	 *            True if the list is to be sorted and filtered.
	 */
	public ASetupListView(final ObservableList<? extends T> lstDataSource, boolean fSortedAndFiltered) {
		super();
		useSortedFilteredListProperty().set(fSortedAndFiltered);

		if (lstDataSource != null) {
			setItems(lstDataSource);
		}

		// setItems already called itemsAdded for the source's items.
		postInit();
	}

	/**
	 * Construct SetupListView.
	 * 
	 * @param lstDataSource
	 *            The data source list.
	 * @param setupPaneFactory
	 *            A setup pane factory implementation.
	 * @param fSortedAndFiltered
	 *            True if the list is to be sorted and filtered.
	 */
	public ASetupListView(final ObservableList<T> lstDataSource,
			Callback<T, ASetupPane<?>> setupPaneFactory, boolean fSortedAndFiltered) {
		super();
		useSortedFilteredListProperty().set(fSortedAndFiltered);
		setSetupPaneFactory(setupPaneFactory);

		if (lstDataSource != null) {
			setItems(lstDataSource);
		}

		postInit();
	}

	/**
	 * Start add new data model.
	 * 
	 * @param strTypeID
	 *            The type ID.
	 * @param listenerOC
	 *            The OK/Cancel listener. May be null.
	 */
	public void addNew(String strTypeID, OkCancelListener listenerOC) {
		final T mod = createNewModel(strTypeID);
		if (mod != null) {
			startEdit(mod, listenerOC);
		}
	}

	@Override
	public void addNotificationChangeListener(
			se.obmevo.core.NotificationChangeListener listener) {
		// A null listener is ignored.
		if (listener == null) {
			return;
		}

		getListenerList().add(NotificationChangeListener.class, listener);
	}

	/**
	 * Cancel the edit of the setup.
	 * 
	 * @param pnlEdit
	 *            The setup to cancel
	 */
	public void cancelEdit(ASetupPane<?> pnlEdit) {
		stopEdit(pnlEdit);
	}

	/**
	 * Clear the list.
	 */
	public void clear() {
		if (getSortedList() != null && getPaneList().getItems() == getSortedList()) {
			// The sorted view can't be changed itself; the source under the filter is cleared.
			getFilteredList().getSource().clear();
		} else {
			getPaneList().getItems().clear();
		}
	}

	/**
	 * Create button setup pane.
	 * 
	 * May be overridden.
	 * 
	 * @param pnlEdit
	 *            The setup pane to cancel
	 */
	protected Button createButtonCancelEdit(final ASetupPane<?> pnlEdit) {
		final Button btnCancelEdit = new Button();
		btnCancelEdit.textProperty().bind(textCancelProperty());
		btnCancelEdit.setOnAction((evt) -> {
			cancelEdit(pnlEdit);
		});

		return btnCancelEdit;
	}

	/**
	 * Create Save button setup pane.
	 * 
	 * May be overridden.
	 * 
	 * @param pnlEdit
	 *            The setup pane to save
	 */
	protected Button createButtonSave(final ASetupPane<?> pnlEdit) {
		final Button btnSave = new Button();
		btnSave.textProperty().bind(textSaveProperty());
		btnSave.setOnAction((evt) -> {
			saveEditedDataModel(pnlEdit);

		});
		// Save stays disabled while the setup pane reports it cannot save.
		btnSave.disableProperty().bind(pnlEdit.canSaveProperty().not());
		return btnSave;
	}

	/**
	 * Create cell factory for list.
	 */
	protected abstract Callback<ListView<T>, ListCell<T>> createCellFactory();

	/**
	 * Creates the node to put on the edit dialog.
	 * 
	 * @param mod
	 *            The data model to edit.
	 * @param pnlSetup
	 *            The setup pane.
	 * @return The edit pane.
	 */
	public Node createDialogEditingNode(final T mod, final ASetupPane<T> pnlSetup) {
		return createSetupContainer(mod, pnlSetup);
	}

	/**
	 * Create label with a specified text (used for the empty list label).
	 * 
	 * May be overridden.
	 * 
	 * @param str
	 *            The text.
	 * 
	 * @return The label.
	 */
	protected Label createEmptyLabel(String str) {
		final Label lbl = new Label(str);
		lbl.getStyleClass().add("empty-content-information-label");
		return lbl;
	}

	/**
	 * Crate a {@link FilteredList}.
	 * 
	 * @param lstDataSource
	 *            The data source to use for the list.
	 * @return The {@link FilteredList}.
	 */
	@SuppressWarnings("unchecked")
	protected FilteredList<? extends T> createFilteredList(
			ObservableList<? extends T> lstDataSource) {
		// With a null source the previously built list is returned unchanged, which is null before
		// the first call.
		if (lstDataSource != null) {
			mlstFiltered = new FilteredList<T>((ObservableList<T>) lstDataSource);
		}

		return mlstFiltered;
	}

	/**
	 * Create a new data model.
	 * 
	 * @param typeID
	 *            The type of the data model.
	 * @return T the data model.
	 */
	protected abstract T createNewModel(String typeID);

	/**
	 * Create node to display when there are no data to show.
	 * 
	 * May be overridden.
	 * 
	 * @return The node (empty pane)
	 */
	protected abstract Node createNodeEmpty();

	/**
	 * Create the predicate used when filtering values..
	 * 
	 * @return The predicate.
	 */
	protected abstract Predicate<T> createPredicate();

	/**
	 * Create a scene for editing of a specific data model.
	 * 
	 * @param strUID
	 *            The UID of the object to edit.
	 * @param pnlSetup
	 *            The setup pane.
	 * @param listenerOC
	 *            The OkCancelSupport class
	 * @return {@link Scene}
	 */
	protected abstract Scene createSceneForEdit(String strUID, ASetupPane<?> pnlSetup,
			OkCancelListener listenerOC);

	/**
	 * Create node that holds the save/cancel button.
	 * 
	 * @param mod
	 *            The data model.
	 */
	protected Node createSetupButtonPane(APropertyModel mod, ASetupPane<?> pnlSetup) {
		final HBox pnlSetupButton = new HBox();
		pnlSetupButton.setSpacing(13);
		pnlSetupButton.setAlignment(Pos.CENTER_RIGHT);
		pnlSetupButton.getChildren().addAll(createButtonCancelEdit(pnlSetup),
				createButtonSave(pnlSetup));

		final HBox pnlB = new HBox();
		pnlB.setAlignment(Pos.CENTER_LEFT);
		pnlB.getStyleClass().addAll("setup-button-container");

		final StackPane pnlDB = new StackPane();
		pnlDB.setAlignment(Pos.CENTER_LEFT);
		if (pnlSetup.dialogBottomProperty().get() != null) {
			pnlDB.getChildren().add(pnlSetup.dialogBottomProperty().get());
		}
		// The container follows later changes of the dialog bottom node and always holds at most
		// one child.
		pnlSetup.dialogBottomProperty().addListener(
				(Observable pobs) -> {
					pnlDB.getChildren().clear();
					if (pnlSetup.dialogBottomProperty().get() != null) {
						pnlDB.getChildren().add(pnlSetup.dialogBottomProperty().get());
					}
				});

		pnlB.getChildren().add(pnlDB);
		HBox.setHgrow(pnlDB, Priority.ALWAYS);
		pnlB.getChildren().add(pnlSetupButton);
		return pnlB;
	}

	/**
	 * Create container node for {@link ASetupPane}.
	 * 
	 * @param mod
	 *            The data model.
	 * @param pnlSetup
	 *            The setup pane.
	 * @return The container pane.
	 */
	protected Node createSetupContainer(APropertyModel mod, ASetupPane<?> pnlSetup) {
		final LBorderPane pnlSetupContainer = new LBorderPane();
		pnlSetupContainer.setCenter(createSetupScroll(mod, pnlSetup));
		pnlSetupContainer.setBottom(createSetupButtonPane(mod, pnlSetup));

		return pnlSetupContainer;
	}

	/**
	 * Create scroll pane where the setup pane is hosted.
	 * 
	 * @param mod
	 *            The data model.
	 * @param pnlSetup
	 *            The setup pane.
	 * @return The scroll pane.
	 */
	protected ScrollPane createSetupScroll(APropertyModel mod, ASetupPane<?> pnlSetup) {
		final ScrollPane scrollSetup = new ScrollPane();
		scrollSetup.getStyleClass().addAll("setup-scroll");
		scrollSetup.contentProperty().set(pnlSetup);
		scrollSetup.setFitToWidth(true);
		scrollSetup.setFitToHeight(true);

		return scrollSetup;
	}

	/**
	 * Create a {@link SortedList} from a collection.
	 * 
	 * @param lstDataSource
	 *            The data source collection.
	 * @return The {@link SortedList}
	 */
	@SuppressWarnings("unchecked")
	protected SortedList<? extends T> createSortedList(
			ObservableList<? extends T> lstDataSource) {
		// Same rule as createFilteredList: a null source returns the earlier list.
		if (lstDataSource != null) {
			mlstSorted = new SortedList<T>((ObservableList<T>) lstDataSource);
		}

		return mlstSorted;
	}

	/**
	 * Delete selected data model.
	 */
	protected abstract void deleteSelected();

	/**
	 * Duplicate selected object.
	 */
	protected abstract void duplicateSelected();

	/**
	 * Edit selected data models.
	 */
	@SuppressWarnings("unchecked")
	protected void editSelected() {
		// With several items selected, one editor is opened for each.
		for (final T mod : getPaneList().getSelectionModel().getSelectedItems()) {
			startEdit(mod, null);
		}
	}

	/**
	 * Editing of data model will start.
	 * 
	 * May be overridden.
	 * 
	 * @param mod
	 *            The data model.
	 */
	protected void editWillStart(T mod) {

	}

	/**
	 * Fill the control pane with its content.
	 * 
	 * @param pnl
	 *            The control pane.
	 */
	protected void fillControl(HBox pnl) {
		pnl.getChildren().add(getButtonAdd());
		pnl.getChildren().add(getButtonDuplicate());
		pnl.getChildren().add(getButtonEdit());
		pnl.getChildren().add(getButtonDelete());
		pnl.getChildren().add(getLabelCount());
		HBox.setHgrow(getLabelCount(), Priority.ALWAYS);
	}

	/**
	 * Loop through and fire on all added.
	 * 
	 * @param lst
	 *            The list of elements to fire on.
	 * 
	 * @return True if fired.
	 */
	protected boolean fireNotificationsAdded(final List<? extends NotificationData> lst) {
		final Object[] rglistener = getListenerList().getListenerList();

		// EventListenerList stores pairs of class and listener in one array, so the step is 2 and
		// slot i+1 holds the listener for class slot i.
		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == NotificationChangeListener.class) {
				((NotificationChangeListener) rglistener[i + 1]).notificationsAdded(lst);
			}
		}

		return true;
	}

	/**
	 * Loop through and fire on all removed.
	 * 
	 * @param lst
	 *            The list of elements to fire on.
	 * 
	 * @return True if fired.
	 */
	protected boolean fireNotificationsRemoved(final List<? extends NotificationData> lst) {
		final Object[] rglistener = getListenerList().getListenerList();

		for (int i = 0; i < rglistener.length - 1; i += 2) {
			if (rglistener[i] == NotificationChangeListener.class) {
				((NotificationChangeListener) rglistener[i + 1]).notificationsRemoved(lst);
			}
		}

		return true;
	}

	/**
	 * Get add button.
	 * 
	 * @return {@link Button}
	 */
	protected Button getButtonAdd() {
		if (mbtnAdd == null) {
			mbtnAdd = new Button();
			final LBorderPane pnlAdd = new LBorderPane();
			final Label lblAdd = new Label();
			final StackPane pnlAddToggle = LFXUtil.createIconPane(16, "toggle-down");

			lblAdd.textProperty().bind(textAddProperty());
			pnlAdd.setCenter(lblAdd);

			// The drop-down icon shows only while at least one add type exists, matching the click
			// handler below.
			pnlAdd.rightProperty().bind(
					Bindings.createObjectBinding(new Callable<Node>() {
						@Override
						public Node call() throws Exception {
							return typesProperty().get() != null
									&& !typesProperty().get().isEmpty() ? pnlAddToggle
									: null;
						}
					}, typesProperty(), typesProperty().get()));

			mbtnAdd.setGraphic(pnlAdd);

			mbtnAdd.setOnAction((evt) -> {
				// With types defined, a click opens the type menu; without types, a model is
				// created at once with a null type ID.
				if (typesProperty().get() != null && !typesProperty().get().isEmpty()) {
					getPopupAddType().show(mbtnAdd, Side.BOTTOM, 0, 0);
				} else {
					addNew(null, null);
				}
			});
		}

		return mbtnAdd;
	}

	/**
	 * Get delete button.
	 * 
	 * @return {@link Button}
	 */
	protected Button getButtonDelete() {
		if (mbtnDelete == null) {
			mbtnDelete = new Button();
			mbtnDelete.textProperty().bind(textDeleteProperty());
			mbtnDelete.setOnAction((evt) -> {
				deleteSelected();
			});
			// The binding depends on the selected index only, so a change of the selected item at
			// the same index does not recompute it.
			mbtnDelete.disableProperty().bind(Bindings.createBooleanBinding(() -> {
				if (getPaneList().getSelectionModel().getSelectedItem() == null) {
					return true;
				}

				return false;
			}, getPaneList().getSelectionModel().selectedIndexProperty()));
		}

		return mbtnDelete;
	}

	/**
	 * Get duplicate button.
	 * 
	 * @return {@link Button}
	 */
	protected Button getButtonDuplicate() {
		if (mbtnDuplicate == null) {
			mbtnDuplicate = new Button();
			mbtnDuplicate.textProperty().bind(textDuplicateProperty());
			mbtnDuplicate.setOnAction((evt) -> {
				duplicateSelected();
			});
			mbtnDuplicate.disableProperty().bind(
					Bindings.createBooleanBinding(() -> {
						if (getPaneList().getSelectionModel().getSelectedItem() == null) {
							return true;
						}

						return false;
					}, getPaneList().getSelectionModel().selectedIndexProperty()));
		}

		return mbtnDuplicate;
	}

	/**
	 * Get edit button.
	 * 
	 * @return {@link Button}
	 */
	protected Button getButtonEdit() {
		if (mbtnEdit == null) {
			mbtnEdit = new Button();
			mbtnEdit.textProperty().bind(textEditProperty());
			mbtnEdit.setOnAction((evt) -> {
				editSelected();
			});
			mbtnEdit.disableProperty().bind(Bindings.createBooleanBinding(() -> {
				if (getPaneList().getSelectionModel().getSelectedItem() == null) {
					return true;
				}

				return false;
			}, getPaneList().getSelectionModel().selectedIndexProperty()));
		}

		return mbtnEdit;
	}

	/**
	 * Get the combo box with the different sorting options.
	 * 
	 * @return {@link SortingComboBox}
	 */
	protected SortingComboBox getComboSorting() {
		if (mcmbSorting == null) {
			mcmbSorting = new SortingComboBox();
			mcmbSorting.cellLeftProperty().bind(textSortingProperty());
			mcmbSorting.promptTextProperty().bind(textNoSortingDefinedProperty());
			mcmbSorting
					.sortingUpdatedProperty()
					.addListener(
							(ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
								// Only a change to true triggers re-sorting; resetting the flag to
								// false is ignored.
								if (newValue) {
									sortingChanged(mcmbSorting.getSortData());
								}
							});
		}

		return mcmbSorting;
	}

	/**
	 * Get the list fade transition.
	 * 
	 * @return {@link FadeTransition}
	 */
	protected FadeTransition getFaderList() {
		if (mfaderList == null) {
			// The list fader always animates the list view; the setup fader gets its node only
			// when an edit starts.
			mfaderList = new FadeTransition(FADE_DURATION, getPaneList());
			mfaderList.setCycleCount(1);
		}

		return mfaderList;
	}

	/**
	 * Get the setup fade transition.
	 * 
	 * @return {@link FadeTransition}
	 */
	protected FadeTransition getFaderSetup() {
		if (mfaderSetup == null) {
			mfaderSetup = new FadeTransition(FADE_DURATION);
			mfaderSetup.setCycleCount(1);
		}

		return mfaderSetup;
	}

	/**
	 * getFilteredList
	 * 
	 * @return Returns the lstFiltered.
	 */
	public FilteredList<? extends T> getFilteredList() {
		return mlstFiltered;
	}

	/**
	 * Get the item count.
	 * 
	 * @return int
	 */
	public int getItemCount() {
		return getPaneList().getItemCount();
	}

	/**
	 * Get the list items.
	 * 
	 * @return ObservableList<T>
	 */
	public ObservableList<T> getItems() {
		return getPaneList().getItems();
	}

	/**
	 * Get the filter label.
	 * 
	 * @return {@link Label}
	 */
	protected Label getLabelFilter() {
		if (mlblFilter == null) {
			mlblFilter = new Label();
			mlblFilter.textProperty().bind(textSearchProperty());
		}

		return mlblFilter;
	}

	/**
	 * Get the item count label.
	 * 
	 * @return {@link Label}
	 */
	protected Label getLabelCount() {
		if (mlblCount == null) {
			mlblCount = new Label();
			mlblCount.getStyleClass().addAll("count");
			mlblCount.setMaxWidth(Double.MAX_VALUE);
			mlblCount.setAlignment(Pos.CENTER_RIGHT);

			mlblCount.textProperty().bind(
					Bindings.createStringBinding(() -> {
						// For example, 12 items give the text "# 12".
						return new StringBuilder("# ").append(getItemCount()).toString();
					}, itemCountProperty()));
		}

		return mlblCount;
	}

	/**
	 * Get the listener list.
	 * 
	 * @return {@link EventListenerList}
	 */
	protected EventListenerList getListenerList() {
		if (mlstListener == null) {
			mlstListener = new EventListenerList();
		}

		return mlstListener;
	}

	/**
	 * Get the {@link ListChangeListener} for when the list in the {@link BListView} is updated.
	 * 
	 * @return {@link ListChangeListener<? super T>}
	 */
	@SuppressWarnings("unchecked")
	private ListChangeListener<? super T> getListenerListChange() {
		if (mlistenerListChange == null) {
			mlistenerListChange = new ListChangeListener<T>() {
				@Override
				public void onChanged(Change<? extends T> c) {
					// A single change can hold several sub-changes, such as a replace, which is
					// both a remove and an add, so both branches are checked on every step; the
					// removed items go first, so an item in both keeps its notifications.
					while (c.next()) {
						if (!c.getRemoved().isEmpty()) {
							itemsRemoved(c.getRemoved());
						}

						if (!c.getAddedSubList().isEmpty()) {
							itemsAdded(c.getAddedSubList());
						}
					}
				}
			};
		}

		return mlistenerListChange;
	}

	/**
	 * Get the {@link NotificationChangeListener} that is added on all list items.
	 * 
	 * @return {@link NotificationChangeListener}
	 */
	private NotificationChangeListener getListenerItemNotification() {
		if (mlistenerItemNotification == null) {
			mlistenerItemNotification = new NotificationChangeListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void notificationsAdded(List<? extends NotificationData> lst) {
					// Locking on the notification list keeps the add and the fire together, so the
					// same lock must be used wherever this list is changed.
					synchronized (notifications()) {
						notifications().addAll(lst);
					}
				}

				@SuppressWarnings("synthetic-access")
				@Override
				public void notificationsRemoved(List<? extends NotificationData> lst) {
					synchronized (notifications()) {
						notifications().removeAll(lst);
					}
				}
			};
		}

		return mlistenerItemNotification;
	}

	/**
	 * Get the {@link PropertyChangeListener} for item updated.
	 * 
	 * @return {@link PropertyChangeListener}
	 */
	private PropertyChangeListener getListenerItemUpdate() {
		if (mlistenerItemUpdate == null) {
			mlistenerItemUpdate = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					updateLatestChange();
				}
			};
		}

		return mlistenerItemUpdate;
	}

	/**
	 * Get the setup container pane for local edit.
	 * 
	 * @param mod
	 *            The data model.
	 * @param pnlSetup
	 *            The setup.
	 * 
	 * @return {@link Node}
	 */
	public Node getLocalSetupContainerPane(APropertyModel mod, ASetupPane<?> pnlSetup) {
		if (mpnlSetupContainerLocally == null) {
			mpnlSetupContainerLocally = createSetupContainer(mod, pnlSetup);
		}

		return mpnlSetupContainerLocally;
	}

	/**
	 * Get the {@link ASetupPane} used for local editing.
	 * 
	 * @param mod
	 *            The data model.
	 * 
	 * @return {@link ASetupPane<?>}
	 */
	@SuppressWarnings("unchecked")
	public ASetupPane<?> getLocalSetupPane(T mod) {
		if (mpnlSetupLocally == null) {
			mpnlSetupLocally = getSetupPaneFactory().call(mod);
		}

		return mpnlSetupLocally;
	}

	/**
	 * Get node displayed when list is empty.
	 * 
	 * @return {@link Node}
	 */
	protected Node getNodeEmpty() {
		if (mnodeEmpty == null) {
			mnodeEmpty = createNodeEmpty();
		}

		return mnodeEmpty;
	}

	/**
	 * Get the bottom container.
	 * 
	 * @return {@link Pane}
	 */
	protected StackPane getPaneBottom() {
		if (mpnlBottom == null) {
			mpnlBottom = new StackPane();
			mpnlBottom.setMaxWidth(Double.MAX_VALUE);
			mpnlBottom.getStyleClass().addAll("bottom-container");
			mpnlBottom.setAlignment(Pos.CENTER_LEFT);
			mpnlBottom.getChildren().add(getPaneControl());
		}

		return mpnlBottom;
	}

	/**
	 * Get the center container.
	 * 
	 * @return {@link Pane}
	 */
	protected StackPane getPaneCenter() {
		if (mpnlCenter == null) {
			mpnlCenter = new StackPane();
			mpnlCenter.getStyleClass().add("center-container");
			mpnlCenter.getChildren().add(getPaneListContainer());
		}

		return mpnlCenter;
	}

	/**
	 * Get the center node displayed when no items are available.
	 * 
	 * @return {@link StackPane}
	 */
	protected StackPane getPaneCenterEmpty() {
		if (mpnlCenterEmpty == null) {
			mpnlCenterEmpty = new StackPane();
			mpnlCenterEmpty.getChildren().add(getNodeEmpty());
		}

		return mpnlCenterEmpty;
	}

	/**
	 * Get the control container.
	 * 
	 * @return {@link HBox}
	 */
	protected HBox getPaneControl() {
		if (mpnlControl == null) {
			mpnlControl = new HBox();
			mpnlControl.setMaxWidth(Double.MAX_VALUE);
			mpnlControl.getStyleClass().addAll("button-container");
			mpnlControl.setAlignment(Pos.CENTER_LEFT);
			fillControl(mpnlControl);
		}

		return mpnlControl;
	}

	/**
	 * Get filter pane.
	 * 
	 * @return {@link HBox}
	 */
	protected HBox getPaneFilter() {
		if (mpnlFilter == null) {
			mpnlFilter = new HBox();
			mpnlFilter.getStyleClass().addAll("filter-box");
			mpnlFilter.setAlignment(Pos.CENTER_RIGHT);
			mpnlFilter.setVisible(false);
		}

		return mpnlFilter;
	}

	/**
	 * Get the pane with the list of T.
	 * 
	 * @return {@link Pane}
	 */
	public BListView<T> getPaneList() {
		if (mpnlList == null) {
			mpnlList = new BListView<T>();
			mpnlList.setCellFactory(createCellFactory());
		}

		return mpnlList;
	}

	/**
	 * The list container.
	 * 
	 * @return {@link Pane}
	 */
	protected LBorderPane getPaneListContainer() {
		if (mpnlListContainer == null) {
			mpnlListContainer = new LBorderPane();
			mpnlListContainer.getStyleClass().add("list-container");
			mpnlListContainer.setCenter(getPaneList());
		}

		return mpnlListContainer;
	}

	/**
	 * Get the sorting container.
	 * 
	 * @return {@link Pane}
	 */
	protected HBox getPaneSorting() {
		if (mpnlSorting == null) {
			mpnlSorting = new HBox();
			mpnlSorting.getStyleClass().addAll("sorting-container");
			mpnlSorting.setAlignment(Pos.CENTER_RIGHT);

			mpnlSorting.getChildren().add(getComboSorting());
		}

		return mpnlSorting;
	}

	/**
	 * Get add type popup menu.
	 * 
	 * @return {@link ContextMenu}
	 */
	public ContextMenu getPopupAddType() {
		if (mpopAddType == null) {
			mpopAddType = new ContextMenu();
			mpopAddType.getStyleClass().add("type-pop");
			MenuItem item = null;

			// The menu is built once from the types present on first use; types added later do not
			// show up in it.
			for (final AbstractMap.SimpleEntry<String, String> type : typesProperty()
					.get().sorted(new Comparator<AbstractMap.SimpleEntry<String, String>>() {
						@Override
						public int compare(AbstractMap.SimpleEntry<String, String> o1,
								AbstractMap.SimpleEntry<String, String> o2) {
							// Types are sorted by their display text, ignoring case.
							return o1.getValue().compareToIgnoreCase(o2.getValue());
						}
					})) {
				// The entry value is the menu text and the key is passed to createNewModel as the
				// type ID.
				item = new MenuItem(type.getValue());
				item.setOnAction((evt) -> {
					addNew(type.getKey(), null);
				});

				mpopAddType.getItems().add(item);
			}
		}

		return mpopAddType;
	}

	/**
	 * getSetupPaneFactory
	 * 
	 * @return Returns the setupPaneFactory.
	 */
	private Callback<T, ASetupPane<?>> getSetupPaneFactory() {
		return msetupPaneFactory;
	}

	/**
	 * getSortedList
	 * 
	 * @return Returns the lstSorted.
	 */
	public SortedList<? extends T> getSortedList() {
		return mlstSorted;
	}

	/**
	 * Get the text field where the filter string is entered.
	 * 
	 * @return {@link TextField}
	 */
	protected TextField getTextFieldFilter() {
		if (mtfFilter == null) {
			mtfFilter = new SearchTextField();
			mtfFilter.setMaxWidth(Double.MAX_VALUE);
			HBox.setHgrow(mtfFilter, Priority.ALWAYS);

			mtfFilter.promptTextProperty().bind(textSearchPromptProperty());
			mtfFilter.textProperty().addListener(
					(ChangeListener<String>) (observable, oldValue, newValue) -> {
						// Filtering works only in sorted and filtered mode, and typing then
						// rebuilds the predicate on each keystroke.
						if (getFilteredList() != null) {
							final Predicate<T> p = createPredicate();

							if (p != null) {
								// A new predicate object is set each time so the filtered list
								// re-tests every item even when the logic is unchanged.
								getFilteredList().setPredicate(p);
							} else {
								// A null predicate shows every item.
								getFilteredList().setPredicate(null);
							}
						}
					});
		}

		return mtfFilter;
	}

	/**
	 * Should in-node control be included?
	 * 
	 * @return {@link BooleanProperty}
	 */
	public BooleanProperty hasControlNodeProperty() {
		if (mpropHasControl == null) {
			mpropHasControl = new SimpleBooleanProperty(this, "has control node", true);
		}

		return mpropHasControl;
	}

	/**
	 * Should the edit happen in a new stage?
	 * 
	 * May be overridden.
	 * 
	 * @return boolean
	 */
	protected boolean isEditingInOwnScene() {
		return true;
	}

	/**
	 * itemCountProperty
	 * 
	 * @return {@link ReadOnlyIntegerProperty}
	 */
	public ReadOnlyIntegerProperty itemCountProperty() {
		return getPaneList().itemCountProperty();
	}

	/**
	 * The list of T was added either by calling setItems() or initially set in constructor. May be overridden.
	 * 
	 * @param lstData
	 *            The list
	 */
	protected void itemsAdded(List<? extends T> lstData) {
		// Empty or null input returns early, so latestChangeTimeProperty is not touched.
		if ((lstData == null) || lstData.isEmpty()) {
			return;
		}

		for (final T data : lstData) {
			// Each item gets the same shared listener instances, so itemsRemoved can detach them
			// by identity.
			data.addPropertyChangeListener("LUT", getListenerItemUpdate());
			data.addNotificationChangeListener(getListenerItemNotification());
			// Item notifications are copied into this view's list under its lock; the list's own
			// change listener fires them to this view's listeners.
			synchronized (notifications()) {
				notifications().addAll(data.notifications());
			}
		}

		updateLatestChange();
	}

	/**
	 * The list of T was removed either by clearing list or by calling setItems(), etc. May be overridden.
	 * 
	 * @param lstData
	 *            The list
	 */
	protected void itemsRemoved(List<? extends T> lstData) {
		if ((lstData == null) || lstData.isEmpty()) {
			return;
		}

		for (final T data : lstData) {
			data.removePropertyChangeListener("LUT", getListenerItemUpdate());
			data.removeNotificationChangeListener(getListenerItemNotification());
			// removeAll drops every equal entry, so a notification shared by two items disappears
			// from this view even if the other item still holds it.
			synchronized (notifications()) {
				notifications().removeAll(data.notifications());
			}
		}

		updateLatestChange();
	}

	/**
	 * latestChangedTimeProperty
	 * 
	 * @return {@link LongProperty}
	 */
	public LongProperty latestChangeTimeProperty() {
		if (mpropLatestChange == null) {
			mpropLatestChange = new SimpleLongProperty(this, "Latest change time",
					System.currentTimeMillis());
		}

		return mpropLatestChange;
	}

	@Override
	public ObservableList<NotificationData> notifications() {
		if (mlstNotification == null) {
			mlstNotification = FXCollections.observableArrayList();
			// This listener forwards every change of the view's own notification list to
			// registered listeners.
			mlstNotification.addListener(new ListChangeListener<NotificationData>() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void onChanged(
						javafx.collections.ListChangeListener.Change<? extends NotificationData> c) {
					while (c.next()) {
						if (c.wasAdded()) {
							fireNotificationsAdded(c.getAddedSubList());
						}

						if (c.wasRemoved()) {
							fireNotificationsRemoved(c.getRemoved());
						}
					}
				}
			});
		}

		return mlstNotification;
	}

	/**
	 * Post init.
	 */
	protected void postInit() {
		getStyleClass().addAll("list-setup");
		centerProperty().bind(
				Bindings.createObjectBinding(() -> {
					// The center swaps to the empty-state pane whenever the count reaches zero,
					// and back when items appear.
					if (getItemCount() == 0) {
						return getPaneCenterEmpty();
					}

					return getPaneCenter();
				}, itemCountProperty()));

		// The bottom control pane is built only when it is first shown, and removed while
		// hasControlNodeProperty is false.
		bottomProperty().bind(
				Bindings.createObjectBinding(
						() -> hasControlNodeProperty().get() ? getPaneBottom() : null,
						hasControlNodeProperty()));
		setTop(getPaneFilter());
	}

	@Override
	public void removeNotificationChangeListener(
			se.obmevo.core.NotificationChangeListener listener) {
		getListenerList().remove(NotificationChangeListener.class, listener);
	}

	/**
	 * Save the edited setup.
	 * 
	 * @param pnlEdit
	 *            The set-up.
	 */
	protected void saveEditedDataModel(ASetupPane<?> pnlEdit) {
		// The pane saves first and the edit is closed after, so a failing save leaves the editor
		// open.
		pnlEdit.save();
		stopEdit(pnlEdit);
	}

	/**
	 * Set visibility of filter.
	 * 
	 * @param fSortingVisible
	 *            True if visible.
	 * @param fLabelVisible
	 *            True if visible.
	 * @param fInputVisible
	 *            True if visible.
	 */
	public void setFilterVisible(boolean fSortingVisible, boolean fLabelVisible,
			boolean fInputVisible) {
		getPaneFilter().getChildren().clear();

		if (fLabelVisible) {
			getPaneFilter().getChildren().add(getLabelFilter());
		}

		if (fSortingVisible) {
			getPaneFilter().getChildren().add(getPaneSorting());
		}

		if (fInputVisible) {
			getPaneFilter().getChildren().add(getTextFieldFilter());
		}

		getPaneFilter().setVisible(fLabelVisible || fInputVisible || fSortingVisible);
	}

	/**
	 * Set list of items to display.
	 * 
	 * @param lstDataSource
	 *            The items to display.
	 */
	@SuppressWarnings("unchecked")
	public void setItems(final ObservableList<? extends T> lstDataSource) {
		// The old list's change listener is detached and its items released before the new list is
		// installed, so per-item listeners and notifications never stay attached to items that are
		// no longer shown.
		getPaneList().getItems().removeListener(getListenerListChange());
		itemsRemoved(getPaneList().getItems());
		// This flag is read only here, so changing it after setItems has no effect until setItems
		// is called again.
		if (useSortedFilteredListProperty().get()) {
			// The filtered list wraps the source and the sorted list wraps the filtered list, so
			// filtering happens before sorting and both follow changes in the source.
			getPaneList().setItems((ObservableList<T>) createSortedList(createFilteredList(lstDataSource)));
		} else {
			getPaneList().setItems((ObservableList<T>) lstDataSource);
		}
		// The change listener goes onto whatever list the view now holds (the sorted wrapper when
		// sorting is on), so adds and removes through the source still reach itemsAdded and
		// itemsRemoved.
		getPaneList().getItems().addListener(getListenerListChange());
		itemsAdded(getPaneList().getItems());
	}

	/**
	 * Set the setup pane factory to use.
	 * 
	 * @param setupPaneFactory
	 *            The setup pane factory.
	 */
	public void setSetupPaneFactory(final Callback<T, ASetupPane<?>> setupPaneFactory) {
		msetupPaneFactory = setupPaneFactory;
	}

	/**
	 * Sorting from the {@link SortingComboBox} has been changed.
	 * 
	 * @param sortData
	 *            The selected sort data to use.
	 */
	protected void sortingChanged(ObservableList<TableSortData> sortData) {
		// An empty sort selection sets a null comparator, so the sorted list shows items in source
		// order.
		final Comparator<T> newComparator = sortData.isEmpty() ? null
				: new SetupListComparator(sortData);

		if (getSortedList() != null) {
			getSortedList().setComparator(newComparator);
		}
	}

	/**
	 * The stage was just created for editing and can be further defined. May be overridden.
	 * 
	 * @param stage
	 *            The stage to edit.
	 * @param pnlSetup
	 *            The setup pane.
	 */
	protected void stageCreated(final Stage stage, final ASetupPane<?> pnlSetup) {

	}

	/**
	 * Start editing the setup.
	 */
	@SuppressWarnings("unchecked")
	public void startEdit(final T mod, final OkCancelListener listenerOC) {
		editWillStart(mod);

		if (isEditingInOwnScene()) {
			// In this mode the setup pane factory must have been set, or this call fails.
			final ASetupPane<?> pnlSetup = getSetupPaneFactory().call(mod);

			// The first call only looks up an existing stage for this UID without creating one, so
			// a model already open in its own window is brought to the front instead of opening a
			// second window.
			Stage stage = StageUtil.getStage(mod.getUID(), false, null);

			if (stage == null) {
				// A new setup pane is built by the factory on every call, even when an existing
				// stage is reused, and it is this new pane that gets the data model.
				stage = StageUtil.getStage(mod.getUID(), true, createSceneForEdit(
						mod.getUID(), pnlSetup, listenerOC));

				if (stage != null) {
					stage.titleProperty().bind(pnlSetup.windowTitleProperty());
					stageCreated(stage, pnlSetup);
				}
			}

			if (stage != null) {
				stage.show();
				stage.toFront();
			}

			// The data model is set after the stage is shown, so the pane gets its content after
			// it is already visible.
			pnlSetup.setDataModel(mod);
		} else {
			// Local editing reuses one cached setup pane until stopEdit clears it at the end of
			// the fade-out.
			getLocalSetupPane(mod).setDataModel(mod);
			// The container is cached until stopEdit releases it together with the pane.
			final Node nodeSetup = getLocalSetupContainerPane(mod, getLocalSetupPane(mod));

			// Both fades are stopped first so a switch started halfway through an earlier one
			// starts from the list's current opacity.
			getFaderList().stop();
			getFaderSetup().stop();

			getFaderList().setFromValue(getPaneListContainer().getOpacity());
			getFaderList().setToValue(0.0);
			getFaderSetup().setFromValue(0.0);
			getFaderSetup().setToValue(1.0);

			// Clears the handler stopEdit may have left, so fading the setup in does not swap the
			// panes back.
			getFaderSetup().setOnFinished(null);

			// The list node is swapped for the setup node only after the list has faded out, then
			// the setup fades in from 0 to 1.
			getFaderList().setOnFinished((evt) -> {
				getPaneCenter().getChildren().remove(getPaneListContainer());
				getPaneCenter().getChildren().remove(nodeSetup);
				getPaneCenter().getChildren().add(nodeSetup);
				getFaderSetup().setNode(nodeSetup);
				getFaderSetup().play();
			});

			getFaderList().play();
		}
	}

	/**
	 * Stop the edit of the setup.
	 */
	@SuppressWarnings({
			"rawtypes",
			"unchecked"
	})
	public void stopEdit(ASetupPane<?> pnlEdit) {
		if (isEditingInOwnScene()) {
			// The stage is found by the UID of the pane's original data model, so this must run
			// before the model is cleared below.
			final Stage stage = StageUtil.getStage(
					((IComparableSetupModel) pnlEdit.getOriginalDataModel()).getUID(),
					false, null);

			pnlEdit.setDataModel(null);

			if (stage != null) {
				stage.close();
			}
		} else {
			final Node nodeSetup = getLocalSetupContainerPane(
					(APropertyModel) pnlEdit.getOriginalDataModel(), pnlEdit);

			getFaderList().stop();
			getFaderSetup().stop();

			getFaderList().setFromValue(0.0);
			getFaderList().setToValue(1.0);
			getFaderSetup().setFromValue(nodeSetup.getOpacity());
			getFaderSetup().setToValue(0.0);

			// This is the reverse of startEdit: the setup fades out, then the list comes back and
			// fades in, and the cached local pane is released.
			getFaderSetup().setOnFinished((evt) -> {
				getPaneCenter().getChildren().remove(nodeSetup);
				getPaneCenter().getChildren().add(getPaneListContainer());
				mpnlSetupLocally = null;
				mpnlSetupContainerLocally = null;
				pnlEdit.setDataModel(null);
				getFaderList().play();
			});

			// Clears the startEdit handler so the list fading in does not swap the setup back into
			// view.
			getFaderList().setOnFinished(null);

			getFaderSetup().play();
		}
	}

	/**
	 * textAdd
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textAddProperty() {
		if (mpropTextAdd == null) {
			mpropTextAdd = new SimpleStringProperty(this, "Add text", "-");
		}

		return mpropTextAdd;
	}

	/**
	 * textCancel
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textCancelProperty() {
		if (mpropTextCancel == null) {
			mpropTextCancel = new SimpleStringProperty(this, "Cancel text", "-");
		}

		return mpropTextCancel;
	}

	/**
	 * textDelete
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textDeleteProperty() {
		if (mpropTextDelete == null) {
			mpropTextDelete = new SimpleStringProperty(this, "Delete text", "-");
		}

		return mpropTextDelete;
	}

	/**
	 * textDuplicate
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textDuplicateProperty() {
		if (mpropTextDuplicate == null) {
			mpropTextDuplicate = new SimpleStringProperty(this, "Duplicate text", "-");
		}

		return mpropTextDuplicate;
	}

	/**
	 * textEdit
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textEditProperty() {
		if (mpropTextEdit == null) {
			mpropTextEdit = new SimpleStringProperty(this, "Edit text", "-");
		}

		return mpropTextEdit;
	}

	/**
	 * No sorting defined text.
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textNoSortingDefinedProperty() {
		if (mpropTextNoSortingDefined == null) {
			mpropTextNoSortingDefined = new SimpleStringProperty(this,
					"No sorting defined text", "-");
		}

		return mpropTextNoSortingDefined;
	}

	/**
	 * textSave
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textSaveProperty() {
		if (mpropTextSave == null) {
			mpropTextSave = new SimpleStringProperty(this, "Save text", "-");
		}

		return mpropTextSave;
	}

	/**
	 * textSearchPrompt
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textSearchPromptProperty() {
		if (mpropTextSearchPrompt == null) {
			mpropTextSearchPrompt = new SimpleStringProperty(this,
					"Search text prompt", "-");
		}

		return mpropTextSearchPrompt;
	}

	/**
	 * textSearch
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textSearchProperty() {
		if (mpropTextSearch == null) {
			mpropTextSearch = new SimpleStringProperty(this, "Search text", "-");
		}

		return mpropTextSearch;
	}

	/**
	 * setupTitle
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textSetupTitleProperty() {
		if (mpropTextSetupTitle == null) {
			mpropTextSetupTitle = new SimpleStringProperty(this, "Setup title text", "-");
		}

		return mpropTextSetupTitle;
	}

	/**
	 * Sorting label text.
	 * 
	 * @return {@link StringProperty}
	 */
	public StringProperty textSortingProperty() {
		if (mpropTextSorting == null) {
			mpropTextSorting = new SimpleStringProperty(this, "Sorting text", "-");
		}

		return mpropTextSorting;
	}

	@Override
	public String toString() {
		// The title defaults to "-", so that is the text shown until a title is set.
		return textSetupTitleProperty().get();
	}

	/**
	 * Get object property containing the add types (key: type ID, value: display text). The list
	 * takes adds; the add menu shows the types sorted by their display text.
	 * 
	 * @return {@link ObjectProperty<ObservableList<SimpleEntry<String, String>>>}
	 */
	public final ObjectProperty<ObservableList<AbstractMap.SimpleEntry<String, String>>> typesProperty() {
		if (mpropType == null) {
			final ObservableList<AbstractMap.SimpleEntry<String, String>> lst = FXCollections
					.observableArrayList();

			mpropType = new SimpleObjectProperty<ObservableList<AbstractMap.SimpleEntry<String, String>>>(
					this, "types", lst);
		}

		return mpropType;
	}

	/**
	 * Update the latest change time.
	 */
	public void updateLatestChange() {
		latestChangeTimeProperty().set(System.currentTimeMillis());
		latestChangeTimeProperty().get();
	}

	/**
	 * Should the list be both filtered and sorted? False by default.
	 * 
	 * @return {@link BooleanProperty}
	 */
	private BooleanProperty useSortedFilteredListProperty() {
		if (mpropUseSortedFilteredList == null) {
			mpropUseSortedFilteredList = new SimpleBooleanProperty(this,
					"use sorted filtered list", false);
		}

		return mpropUseSortedFilteredList;
	}

	/**
	 * Custom comparator for sorting.
	 */
	public class SetupListComparator implements Comparator<T> {
		private final List<TableSortData> mlstSort;

		/**
		 * Construct class.
		 * 
		 * @param columns
		 *            The columns to sort on.
		 */
		public SetupListComparator(List<TableSortData> columns) {
			super();
			// The columns are copied so later changes to the caller's list do not change the sort
			// order.
			mlstSort = new ArrayList<TableSortData>(columns);
		}

		@Override
		public int compare(T o1, T o2) {
			int iResult = 0;

			// Sort columns are applied in order; the first column that tells the two items apart
			// decides the result.
			for (final TableSortData tc : getSortData()) {
				// Columns with no sort type are skipped and count as equal.
				if (tc.getSortType() == null) {
					continue;
				}

				switch (tc.getSortType()) {
				case ASCENDING:
					iResult = doCompare(tc.getSortID(), o1, o2);
					break;
				case DESCENDING:
					// Descending swaps the operands instead of negating the result.
					iResult = doCompare(tc.getSortID(), o2, o1);
					break;
				default:
					break;
				}

				if (iResult != 0) {
					return iResult;
				}
			}

			return 0;
		}

		public int doCompare(String strCompareUID, T p1, T p2) {
			return p1.compare(strCompareUID, p2);
		}

		/**
		 * getSortData
		 * 
		 * @return List<TableSortData>
		 */
		public List<TableSortData> getSortData() {
			return Collections.unmodifiableList(mlstSort);
		}
	}
}
