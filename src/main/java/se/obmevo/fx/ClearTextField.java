/*
 * Text field that shows a round clear icon on its right while it holds text and fades the icon in
 * or out as the text changes. Each text change updates a tooltip showing the text, prefixed by the
 * prompt text if there is one. The icon pane, its fade and the button box are created on first use
 * and reused.
 */
package se.obmevo.fx;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.controlsfx.control.textfield.CustomTextField;

public class ClearTextField extends CustomTextField
{
    private static final Duration FADE_DURATION = Duration.millis(350);

    private FadeTransition mfaderClear;
    private HBox           mpnlButton;
    private StackPane      mpnlClear;

    public ClearTextField()
    {
        getStyleClass().add("clearable-field");
        // Puts the button box in the right slot of the field, with the clear icon aligned to the
        // right edge.
        setRight(getPaneButton());

        // update runs on every text change and once more during construction, so a field that
        // starts empty has the icon faded out from the start.
        textProperty().addListener(new InvalidationListener()
        {
            @Override public void invalidated(Observable ob)
            {
                update();
            }
        });
        update();
    }

    private FadeTransition getFaderClear()
    {
        if (mfaderClear == null)
        {
            mfaderClear = new FadeTransition(FADE_DURATION, getPaneClearButton());
            mfaderClear.setCycleCount(1);
        }
        return mfaderClear;
    }

    private Node getPaneButton()
    {
        if (mpnlButton == null)
        {
            mpnlButton = new HBox();
            mpnlButton.setAlignment(Pos.CENTER_RIGHT);
            mpnlButton.getChildren().addAll(getPaneClearButton());
        }
        return mpnlButton;
    }

    private StackPane getPaneClearButton()
    {
        if (mpnlClear == null)
        {
            mpnlClear = LFXUtil.createCircleIconPane(16, 16, "clear");
            mpnlClear.setCursor(Cursor.DEFAULT);
            mpnlClear.setOnMouseClicked(e -> clear());

            // Bound to editable, so a read-only field drops the icon from both layout and display.
            mpnlClear.managedProperty().bind(editableProperty());
            mpnlClear.visibleProperty().bind(editableProperty());
        }
        return mpnlClear;
    }

    private void setClearButtonVisible(boolean visible)
    {
        getFaderClear().stop();
        // The fade is stopped and always restarts from a full 0 or 1, so a fade reversed partway
        // jumps to its starting opacity first.
        getFaderClear().setFromValue(visible ? 0 : 1);
        getFaderClear().setToValue(visible ? 1 : 0);
        getFaderClear().play();
    }

    /**
     * Fires whenever the text is updated. Use this to add extra functionality, clear button etc.
     */
    private void update()
    {
        String text = getText();
        boolean isTextEmpty = (text == null) || text.isEmpty();
        // Mid-fade the fade's target decides; otherwise any opacity above 0 counts as visible.
        boolean isClearButtonVisible = (getFaderClear().getStatus() == Animation.Status.RUNNING)
            ? getFaderClear().getToValue() > 0
            : getFaderClear().getNode().getOpacity() > 0;
        // If we have a prompt text, then prefix the text with it.
        if ((getPromptText() != null) && (! getPromptText().isEmpty()))
        {
            // Example: prompt "Name" and text "Bob" give the tooltip "Name: Bob".
            text = getPromptText() + ": " + text;
        }
        // Empty or null text removes the tooltip.
        setTooltip(isTextEmpty ? null : new Tooltip(text));
        // If we really need to update?
        if (isTextEmpty && isClearButtonVisible)
        {
            setClearButtonVisible(false);
        } else if (! isTextEmpty && ! isClearButtonVisible)
        {
            setClearButtonVisible(true);
        }
    }
}
