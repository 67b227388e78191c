package se.obmevo.fx;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Region;

public class AdjustableHeightWatcher {

    private DoubleProperty mpropPreferredHeight;

    @SuppressWarnings("nls")
    public AdjustableHeightWatcher(Region region) {
        // Captures the natural height before the binding below takes over prefHeight.
        prefHeightProperty().set(region.prefHeight(-1));
        region.boundsInLocalProperty().addListener(observable -> {
            // Only retries while the captured height is still zero, which happens before the
            // region has been laid out.
            if (prefHeightProperty().get() == 0) {
                prefHeightProperty().set(region.prefHeight(-1));
            }
        });
        region.getChildrenUnmodifiable().addListener(new InvalidationListener() {
            
            @Override
            public void invalidated(Observable observable) {
                // A change of children changes the natural height, so it is measured again.
                prefHeightProperty().set(region.prefHeight(-1));
            }
        });
        // Once bound, region.setPrefHeight throws; set prefHeightProperty of this watcher instead.
        // Example: natural height 200 at scaleY 0.5 gives a pref height of 100.
        region.prefHeightProperty().bind(
                Bindings.createDoubleBinding(() -> prefHeightProperty().get() * region.getScaleY(),
                        region.scaleYProperty(), prefHeightProperty()));
    }

    public DoubleProperty prefHeightProperty() {
        if (mpropPreferredHeight == null) {
            mpropPreferredHeight = new SimpleDoubleProperty(this, "preferred height"); //$NON-NLS-1$
        }
        return mpropPreferredHeight;
    }

}
