/*
 * Static registry of stages keyed by a string UID, plus holders for the primary stage and a stage
 * factory. getStage finds a stage or, on request, creates one through the factory. A created stage
 * is registered and dropped from the map when it starts hiding. Map access is synchronized on the
 * map itself. Separately, a region can be registered so that changes in its height grow or shrink
 * its window by the same amount.
 */
package se.obmevo.fx;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyMapProperty;
import javafx.beans.property.ReadOnlyMapWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import javafx.util.Callback;

public class StageUtil {
  private static Stage                                mstagePrimary;
  private static ObservableMap<String, Stage>         mmapStage;
  private static Callback<Void, Stage>                mfactoryStage;
  private static Map<Region, ChangeListener<? super Number>> mmapWindowSizeChangeListener;

  public static Stage getPrimaryStage() {
    return mstagePrimary;
  }

  private static Stage createStage(final String strUID) {
    // With no factory set, nothing is created or registered and null is returned.
    final Stage stage = getStageFactory() == null ? null : getStageFactory().call(null);
    if (stage != null) {
      // Removing the entry on hiding means a later getStage call with creation enabled builds a
      // fresh stage for the same UID.
      stage.setOnHiding(evt -> {
        synchronized (getStagesImpl()) {
          getStagesImpl().remove(strUID);
        }
      });
      synchronized (getStagesImpl()) {
        getStagesImpl().put(strUID, stage);
      }
    }
    return stage;
  }

  // Returns stage for given identifier, optionally creating it through the stage factory.
  public static Stage getStage(final String strUID, final boolean fCreate, final Scene scene) {
    Stage stage = null;
    // The lock is held across lookup and creation so two callers cannot create two stages for one
    // UID. The nested lock in createStage uses the same monitor, and Java monitors are reentrant.
    synchronized (getStagesImpl()) {
      stage = getStages().get(strUID);
      if (stage == null && fCreate == true) {
        stage = createStage(strUID);
        // The scene is applied only to a newly created stage; an existing stage is returned
        // unchanged.
        if (stage != null && scene != null) {
          initStage(stage, scene);
        }
      }
    }
    return stage;
  }

  public static Callback<Void, Stage> getStageFactory() {
    return mfactoryStage;
  }

  public static ReadOnlyMapProperty<String, Stage> getStages() {
    // Each call wraps the live map in a new read-only property, so callers see later additions and
    // removals but cannot modify the map through it.
    return new ReadOnlyMapWrapper<>(getStagesImpl()).getReadOnlyProperty();
  }

  private static ObservableMap<String, Stage> getStagesImpl() {
    if (mmapStage == null) {
      mmapStage = FXCollections.observableHashMap();
    }
    return mmapStage;
  }

  private static Map<Region, ChangeListener<? super Number>> getWindowSizeChangeListeners() {
    if (mmapWindowSizeChangeListener == null) {
      StageUtil.mmapWindowSizeChangeListener = new HashMap<>();
    }
    return mmapWindowSizeChangeListener;
  }

  // Helper method to init a stage with a scene.
  public static void initStage(final Stage stage, final Scene scene) {
    LFXUtil.init(stage);
    stage.setScene(scene);
  }

  public static void registerWindowSizeChanger(final Region pnl) {
    final ChangeListener<? super Number> listener = new ChangeListener<Number>() {

      @Override
      public void changed(final ObservableValue<? extends Number> obs, final Number oldval, final Number newval) {
        // Resizing is deferred with Platform.runLater and applies only when the region sits in a
        // ResizableScene. Example: if the region grows from 200 to 260 in a window 500 tall, the
        // window becomes 560.
        Platform.runLater(() -> {
          if (pnl.getScene() != null && pnl.getScene() instanceof ResizableScene) {
            double dDeltaH = newval.doubleValue() - oldval.doubleValue();
            pnl.getScene().getWindow().setHeight(pnl.getScene().getWindow().getHeight() + dDeltaH);
          }
        });
      }
    };
    // Stored so that unregisterWindowSizeChanger can remove the exact listener instance.
    getWindowSizeChangeListeners().put(pnl, listener);
    pnl.heightProperty().addListener(listener);
  }

  // Updates primary stage.
  public static void setPrimaryStage(final Stage stage) {
    StageUtil.mstagePrimary = stage;
  }

  // Updates factory for created stage.
  public static void setStageFactory(final Callback<Void, Stage> factory) {
    StageUtil.mfactoryStage = factory;
  }

  public static void unregisterWindowSizeChanger(final Region pnl) {
    // A region that was never registered yields null and nothing is detached.
    final ChangeListener<? super Number> listener = getWindowSizeChangeListeners().remove(pnl);
    if (listener != null) {
      pnl.heightProperty().removeListener(listener);
    }
  }
}
