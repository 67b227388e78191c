/*
 * Extends a ControlsFX text field with a right-hand button pane and with buttons that fade in
 * while the mouse hovers over the field and fade out when it leaves. Buttons built by createButton
 * start hidden at opacity 0. Those registered as hover nodes are animated by
 * setHoverButtonsVisible, which stops the faders it tracked before starting new ones, so a quick
 * hover change halts the older fades first. Each text change rebuilds the tooltip from the prompt
 * text and the current text.
 */
package se.obmevo.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.controlsfx.control.textfield.CustomTextField;

public class CustomHoverTextField extends CustomTextField {
	protected static final Duration FADE_DURATION = Duration.millis(350);

	private boolean mfHoverVisible;
	private List<FadeTransition> mlstFader;
	private List<Node> mlstHoverNode;
	private HBox mpnlButton;

	public CustomHoverTextField() {
		BTooltip.register(this);
		getStyleClass().add("custom-hover-textfield");
		this.setRight(getPaneButton());

		hoverProperty().addListener((observable, oldValue, newValue) -> {
			setHoverButtonsVisible(newValue);
		});

		textProperty().addListener(new InvalidationListener() {
			@Override
			public void invalidated(Observable ob) {
				textUpdate();
			}
		});

		textUpdate();
	}

	protected FadeTransition addFader(Node node, double dToOpacity, boolean fAddForControl) {
		// Returns null when no animation is needed: the node is already at the target opacity, or
		// it has no parent yet and so is set directly.
		if (node.getOpacity() == dToOpacity) return null;

		if (node.getParent() == null) {
			node.setOpacity(dToOpacity);
			return null;
		}

		FadeTransition fader = new FadeTransition(FADE_DURATION, node);
		fader.setCycleCount(1);
		fader.setFromValue(node.getOpacity());
		fader.setToValue(dToOpacity);

		// Only tracked faders are stopped by the next hover change; an untracked one runs to its
		// end.
		if (fAddForControl) {
			getFaders().add(fader);
		}

		fader.play();

		return fader;
	}

	protected Label createButton(String strIcon, EventHandler<? super MouseEvent> handlerClick, boolean fAddToHover) {
		StackPane pnl = LFXUtil.createCircleIconPane(16, 16, strIcon);

		Label lbl = new Label();
		lbl.setCursor(Cursor.DEFAULT);
		lbl.setOnMouseClicked(handlerClick);
		lbl.setGraphic(pnl);
		lbl.managedProperty().bind(visibleProperty());
		lbl.setOpacity(0);
		lbl.setVisible(false);

		// Show the button once it starts fading in, hide it once fully faded out
		lbl.opacityProperty().addListener((observable, oldValue, newValue) -> {
			if (oldValue.doubleValue() == 0 && newValue.doubleValue() > 0) {
				lbl.setVisible(true);
			}
			else if (newValue.doubleValue() == 0 && oldValue.doubleValue() > 0) {
				lbl.setVisible(false);
			}
		});

		if (fAddToHover) {
			getHoverNodes().add(lbl);
		}

		return lbl;
	}

	protected List<FadeTransition> getFaders() {
		if (mlstFader == null) {
			mlstFader = new ArrayList<>();
		}
		return mlstFader;
	}

	protected List<Node> getHoverNodes() {
		if (mlstHoverNode == null) {
			mlstHoverNode = new ArrayList<>();
		}
		return mlstHoverNode;
	}

	protected HBox getPaneButton() {
		if (mpnlButton == null) {
			mpnlButton = new HBox();
			mpnlButton.getStyleClass().add("hover");
			mpnlButton.setAlignment(Pos.CENTER_RIGHT);
		}
		return mpnlButton;
	}

	public boolean isHoverVisible() {
		return mfHoverVisible;
	}

	protected void setHoverButtonsVisible(boolean visible) {
		// Repeated show requests are ignored while shown, but a hide always restarts the fades,
		// e.g. from the current mid-fade opacity down to 0 over 350 ms.
		if (isHoverVisible() && visible) return;
		mfHoverVisible = visible;

		List<Node> lstHoverNodes = getHoverNodes();
		for (FadeTransition faderOld : getFaders()) {
			faderOld.stop();
		}
		getFaders().clear();

		for (Node node : lstHoverNodes) {
			addFader(node, visible ? 1.0 : 0, true);
		}
		lstHoverNodes = null;
	}

	protected void textUpdate() {
		String text = getText();
		boolean isTextEmpty = text == null || text.isEmpty();

		if (getPromptText() != null && !getPromptText().isEmpty()) {
			// E.g. prompt "Name" and text "Bob" give the tooltip "Name: Bob"; empty text gives no
			// tooltip at all.
			text = getPromptText() + ": " + text;
		}

		setTooltip(isTextEmpty ? null : new Tooltip(text));

		text = null;

		if (this.isHover()) {
			setHoverButtonsVisible(true);
		}
	}
}
