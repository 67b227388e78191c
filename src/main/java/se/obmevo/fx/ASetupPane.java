/*
 * Base for a setup pane that edits a copy of a data model and writes it back on save. setDataModel
 * stores an original and an editable copy, and setting the editing model reloads the pane through
 * dataModelChanged(T) with notification suspended. fireChange marks the pane dirty and writes the
 * fields into the editing model via updateToDataModel. save calls mergeEdited on the original with
 * the editing model before passing the original to saveToBackend, and the dirty flag is cleared by
 * each setDataModel and save.
 */
package se.obmevo.fx;

import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

import se.obmevo.core.IComparableSetupModel;

/** Base for setup panes. Handles most of the life cycle with setup dialogs.
 *
 * @param <T> The comparable setup model
 */
public abstract class ASetupPane<T extends IComparableSetupModel<?>> extends AChangePane {
    private StringProperty mpropWindowTitle;
    private BooleanProperty mpropDirty;
    private ObjectProperty<T> mpropEditingDataModel;
    private ObjectProperty<T> mpropOriginalDataModel;
    private ObjectProperty<Node> mpropDialogBottom;
    /**
     * Random per instance and read only by toString, so two panes print differently.
     */
    private String mstrUID = UUID.randomUUID().toString();

    @SuppressWarnings("nls")
    public ASetupPane() {
        super();
        getStyleClass().add("setup-container"); //$NON-NLS-1$
        setMaxHeight(Double.MAX_VALUE);
        setMaxWidth(Double.MAX_VALUE);
        GridPane.setFillWidth(this, true);
        GridPane.setFillHeight(this, true);

        // Runs each time the pane is put into a non-null scene, so sceneCreated can run more than
        // once if the pane moves between scenes.
        sceneProperty().addListener((observable, oldV, newV) -> {
            if (newV != null) {
                sceneCreated();
                if (newV.getWindow() != null) {
                    var dialog = newV.getWindow();
                    dialog.setOnShown(evt -> {
                        Platform.runLater(() -> {
                        });
                    });
                }
            }
        });
    }

    /** Override to set sizes etc. */
    protected void sceneCreated() {
        //Emtpty
    }

    /**
     * Reloads the pane from the current model. Silent mode is switched on and the invalidation
     * listener and, if present, the compulsory listener are switched off while the pane is cleared
     * and refilled, and they are enabled again afterwards. Clearing first means fields from a
     * previous model do not linger. The editing model wins over the original, and if both are null
     * the pane is left cleared.
     */
    private void dataModelChanged() {
        setSilent(true);
        getInvalidationListener().setEnabled(false);
        clear();
        if (mlistenerCompulsory != null) {
            mlistenerCompulsory.setEnabled(false);
        }
        
        if (getEditingDataModel() != null) {
            dataModelChanged(getEditingDataModel());
        } else if (getOriginalDataModel() != null) {
            dataModelChanged(getOriginalDataModel());
        }
        getInvalidationListener().setEnabled(true);
        if (mlistenerCompulsory != null) {
            mlistenerCompulsory.setEnabled(true);
            // Fired once, after the compulsory listener is enabled again, since that listener was
            // off during the reload.
            fireCompulsoryChange();
        }
        setSilent(false);
    }

    /** Implement and update the application with the data model data
     *
     * @param dataModel
     */
    protected abstract void dataModelChanged(T dataModel);

    /**
     * Lazily created. The change listener reloads the pane whenever a different editing model is
     * set, including null, in which case the original model is shown if there is one. JavaFX
     * change listeners compare with equals, so setting a model equal to the current one does not
     * reload.
     */
    public ObjectProperty<T> editingDataModelProperty() {
        if (mpropEditingDataModel == null) {
            mpropEditingDataModel = new SimpleObjectProperty<>(this, "Editing data model"); //$NON-NLS-1$
            mpropEditingDataModel.addListener((observable, oldV, newV) -> {
                dataModelChanged();
            });
        }
        return mpropEditingDataModel;
    }

    public ObjectProperty<Node> dialogBottomProperty() {
        if (mpropDialogBottom == null) {
            mpropDialogBottom = new SimpleObjectProperty<Node>(this, "dialog bottom", null); //$NON-NLS-1$
        }
        return mpropDialogBottom;
    }

    /**
     * False by default; set by fireChange and cleared by setDataModel and save.
     */
    public BooleanProperty dirtyProperty() {
        if (mpropDirty == null) {
            mpropDirty = new SimpleBooleanProperty(this, "Dirty", false); //$NON-NLS-1$
        }
        return mpropDirty;
    }

    @Override
    public void fireChange() {
        // Marks the pane dirty and copies the fields into the editing model with the invalidation
        // listener off, so changes made by the write are not picked up by it. The finally block
        // enables the listener again even if updateToDataModel throws. With no editing model, only
        // the dirty flag and the superclass notification happen.
        setDirty(true);
        getInvalidationListener().setEnabled(false);
        try {
            if (getEditingDataModel() != null) {
                updateToDataModel(getEditingDataModel());
            }
        } finally {
            getInvalidationListener().setEnabled(true);
        }
        super.fireChange();
    }

    public T getEditingDataModel() {
        return editingDataModelProperty().get();
    }

    public T getOriginalDataModel() {
        return originalDataModelProperty().get();
    }

    public boolean isDirty() {
        return dirtyProperty().get();
    }

    public ObjectProperty<T> originalDataModelProperty() {
        if (mpropOriginalDataModel == null) {
            mpropOriginalDataModel = new SimpleObjectProperty<>(this, "Original data model"); //$NON-NLS-1$
        }
        return mpropOriginalDataModel;
    }

    /**
     * Final, so subclasses customise only saveToBackend. The original is what gets saved once the
     * editing values are merged into it. Without an original, the editing model is saved as is,
     * and it is null if neither model is set. The invalidation listener is off for the whole call.
     */
    public final void save() {
        getInvalidationListener().setEnabled(false);
        if (getOriginalDataModel() != null && getEditingDataModel() != null) {
            getOriginalDataModel().mergeEdited(getEditingDataModel());
        }
        if (getOriginalDataModel() != null) {
            saveToBackend(getOriginalDataModel());
        } else {
            saveToBackend(getEditingDataModel());
        }
        setDirty(false);
        getInvalidationListener().setEnabled(true);
    }

    /** Save the changes accordingly.
     *
     * @param dataModel
     *            The model returned by {@link #getOriginalDataModel()},
     *            or by {@link #getEditingDataModel()} if there is no original
     */
    public abstract void saveToBackend(T dataModel);

    /** Sets the original data model and an editable copy of it. */
    public void setDataModel(Object dataOriginal) {
        // Example: given a model m, the original becomes m and the editing model becomes
        // m.createEditableCopy(); a null argument sets both to null.
        setDataModel((T) dataOriginal, (T) (dataOriginal == null ? null : ((IComparableSetupModel) dataOriginal).createEditableCopy()));
    }

    public void setDataModel(T dataOriginal, T dataEditing) {
        // The original is set first because only the editing property's listener reloads the pane,
        // and by then getOriginalDataModel already returns the new value. A null editing model
        // falls back to the original, so both then refer to the same object. Dirty is cleared
        // last, after the reload.
        originalDataModelProperty().set(dataOriginal);
        editingDataModelProperty().set(dataEditing == null ? dataOriginal : dataEditing);
        setDirty(false);
    }

    protected void setDirty(boolean fDirty) {
        dirtyProperty().set(fDirty);
    }
    
    /** Writes the pane's data to the data model (the editing model).
     *
     * @param dataModel
     *            The model.
     */
    protected abstract void updateToDataModel(T dataModel);

    @Override
    @SuppressWarnings("nls")
    public String toString() {
        return new StringBuilder("setup pane[").append(mstrUID).append("]").toString();
    }

    @SuppressWarnings("nls")
    public StringProperty windowTitleProperty() {
        // Lazily created with an empty default title.
        if (mpropWindowTitle == null) {
            mpropWindowTitle = new SimpleStringProperty(this, "Window Title", "");
        }
        return mpropWindowTitle;
    }
}
