/*
 * Drives a region's preferred height from a separate height property scaled by the region's
 * scaleY. The stored height starts at the region's measured height and is measured again whenever
 * the children list changes; bounds changes measure it again only while it is zero. The region's
 * own prefHeight is bound to the stored height times scaleY, so callers change the height through
 * prefHeightProperty rather than on the region.
 */
package se.obmevo.fx;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Region;

public class AdjustableHeightWatcher {

    private DoubleProperty mpropPreferredHeight;
    private Region mregion;
    private DoubleBinding mbindingHeight;

    @SuppressWarnings("nls")
    public AdjustableHeightWatcher(Region region) {
        mregion = region;
        prefHeightProperty().set(naturalHeight());
        // Only fills in a zero height, such as one measured before the region had content; a
        // nonzero height set by a caller is kept.
        region.boundsInLocalProperty().addListener(observable -> {
            if (prefHeightProperty().get() == 0) {
                prefHeightProperty().set(naturalHeight());
            }
        });
        region.getChildrenUnmodifiable().addListener(new InvalidationListener() {
            
            @Override
            public void invalidated(Observable observable) {
                prefHeightProperty().set(naturalHeight());
            }
        });
        // Example: a stored height of 200 and a scaleY of 0.5 give the region a prefHeight of 100,
        // and a change to either input computes it again.
        mbindingHeight = Bindings.createDoubleBinding(() -> prefHeightProperty().get() * region.getScaleY(),
                        region.scaleYProperty(), prefHeightProperty());
        region.prefHeightProperty().bind(mbindingHeight);
    }

    /**
     * The region's own height: once bound, prefHeight(-1) gives the bound value, so the binding is
     * lifted while measuring (measuring the bound value would scale it again on every pass).
     */
    private double naturalHeight() {
        if (mbindingHeight == null || !mregion.prefHeightProperty().isBound()) {
            return mregion.prefHeight(-1);
        }
        mregion.prefHeightProperty().unbind();
        mregion.setPrefHeight(Region.USE_COMPUTED_SIZE);
        double dHeight = mregion.prefHeight(-1);
        mregion.prefHeightProperty().bind(mbindingHeight);
        return dHeight;
    }

    public DoubleProperty prefHeightProperty() {
        if (mpropPreferredHeight == null) {
            mpropPreferredHeight = new SimpleDoubleProperty(this, "preferred height"); //$NON-NLS-1$
        }
        return mpropPreferredHeight;
    }

}
