/*
 * Extends the ControlsFX CustomTextField with a right-side button pane whose buttons fade in while
 * the pointer is over the field and fade out when it leaves. The constructor installs the pane,
 * ties the hover property to setHoverButtonsVisible and rebuilds the tooltip on every text change.
 * createButton builds a label starting at opacity 0 and hidden, and registers it for fading if
 * asked; the caller still has to put it into getPaneButton. Running fades are kept in a list so
 * each hover change stops them before starting new ones.
 */
package se.obmevo.fx.control;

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

import se.obmevo.fx.LFXUtil;

public class CustomHoverTextField extends CustomTextField {
	
	protected static final Duration FADE_DURATION   = Duration.millis(350);

	private boolean                 mfHoverVisible;
	private List<FadeTransition>    mlstFader;
	private List<Node>              mlstHoverNode;
	private HBox                    mpnlButton;

	public CustomHoverTextField() {
		super();
		getStyleClass().add("custom-hover-textfield");
		
		// add button pane
		setRight( getPaneButton() );
		
		hoverProperty().addListener((observable, oldValue, newValue) -> setHoverButtonsVisible(newValue));
		
		textProperty().addListener(new InvalidationListener() {
			@Override public void invalidated(Observable ob) {
				textUpdate();
			}
		});
		
		textUpdate();
	}

	/**
	 * @param node
	 * @param dToOpacity
	 * @param fAddForControl - true if fading should be stored for control of fading
	 * @return null if opacity already set or if parent is null<br>
	 * else fader is returned
	 */
	protected FadeTransition addFader(Node node, double dToOpacity, boolean fAddForControl) {
		// Exact equality: a node already at the target opacity gets no fader and null is returned.
		if ( node.getOpacity() == dToOpacity ) {
			return null;
		}
		// A node with no parent is not shown, so its opacity is set directly without animation.
		if ( node.getParent() == null ) {
			node.setOpacity( dToOpacity );
			return null;
		}
		final FadeTransition fader = new FadeTransition( FADE_DURATION, node );
		fader.setCycleCount(1);
		// Starting from the current opacity lets a reversed fade continue smoothly, e.g. from 0.4
		// down to 0.0 over the full 350 ms.
		fader.setFromValue( node.getOpacity() );
		fader.setToValue( dToOpacity );
		// Only faders stored here are stopped by setHoverButtonsVisible.
		if ( fAddForControl ) {
			getFaders().add( fader );
		}
		fader.play();
		return fader;
	}

	protected Label createButton(String strIcon, EventHandler<? super MouseEvent> handlerClick, boolean fAddToHover) {
		final StackPane pnl = LFXUtil.createCircleIconPane(16, 16, new String[] { strIcon }); 
			
		final Label lbl = new Label();
		lbl.setCursor(Cursor.DEFAULT);
		lbl.setOnMouseClicked(handlerClick);
		lbl.setGraphic(pnl);
		// Unqualified visibleProperty is the text field's own, so the label takes part in layout
		// as long as the field is visible.
		lbl.managedProperty().bind( visibleProperty() );
		lbl.setOpacity( 0.0 );
		lbl.setVisible(false); // to avoid from blocking mouse click when invisible
		// Visibility follows opacity crossing zero: the first fade frame above 0 shows the label
		// and reaching exactly 0 hides it.
		lbl.opacityProperty().addListener((observable, oldValue, newValue) -> {
			if ( oldValue.doubleValue() == 0.0 && newValue.doubleValue() > 0.0) {
				lbl.setVisible(true);
			} else if ( newValue.doubleValue() == 0.0 && oldValue.doubleValue() > 0.0) {
				lbl.setVisible(false);
			}
		});
		if ( fAddToHover ) {
			getHoverNodes().add(lbl);
		}
		return lbl;
	}
	
	protected List<FadeTransition> getFaders() {
		if ( mlstFader == null) {
			mlstFader = new ArrayList<>();
		}
		return mlstFader;
	}

	protected List<Node> getHoverNodes() {
		if ( mlstHoverNode == null) {
			mlstHoverNode = new ArrayList<>();
		}
		return mlstHoverNode;
	}
	
	/**
	 * Gets the pane to add the buttons to
	 */
	protected HBox getPaneButton() {
		if ( mpnlButton == null) {
			mpnlButton = new HBox();
			mpnlButton.getStyleClass().add("hover");
			mpnlButton.setAlignment(Pos.CENTER_RIGHT);
		}
		return mpnlButton;
	}

	/**
	 * @return the hoverVisible
	 */
	public boolean isHoverVisible() {
		return mfHoverVisible;
	}

	protected void setHoverButtonsVisible(boolean visible) {
		// A repeated show request is ignored so textUpdate while hovering does not restart a fade;
		// hide requests always run.
		if ( isHoverVisible() && visible ) {
			return; // already on visible
		}
		mfHoverVisible = visible;
		
		final List<Node> lstHoverNodes = getHoverNodes();
		
		// stop existing faders
		for (FadeTransition faderOld : getFaders()) {
			faderOld.stop();
		}
		getFaders().clear();

		// fade buttons
		for (Node node : lstHoverNodes) {
			addFader(node, visible? 1.0 : 0.0, true);
		}

	}
	
	protected void textUpdate() {
		String text = getText();
		final boolean isTextEmpty = text == null || text.isEmpty();
		// With prompt "Name" and text "abc" the tooltip reads "Name: abc"; empty text gives no
		// tooltip at all.
		if ( getPromptText() != null && !getPromptText().isEmpty() ) {
			text = getPromptText() + ": " + text;
		}
		setTooltip( isTextEmpty ? null : new Tooltip(text) );
		text = null;
		
		// Because repeated show calls return early, this only takes effect when the buttons are
		// not already marked visible.
		if ( isHover()  ) {
			setHoverButtonsVisible( true );
		}
	}
	
}
