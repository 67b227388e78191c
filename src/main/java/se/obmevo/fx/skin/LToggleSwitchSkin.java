package se.obmevo.fx.skin;

import javafx.animation.TranslateTransition;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.controlsfx.control.ToggleSwitch;

/**
 * Toggle switch skin with the label on the left and the thumb area on the right, as the ControlsFX
 * skin lays them out, whose label width can be set from outside so that several switches line up
 * (see CommonFXUIUtil.createToggleContainer). Uses the ControlsFX style classes thumb and
 * thumb-area.
 */
public class LToggleSwitchSkin extends SkinBase<ToggleSwitch> {
	private static final Duration DURATION_MOVE = Duration.millis(200);

	private final StackPane mpnlThumb = new StackPane();
	private final StackPane mpnlThumbArea = new StackPane();
	private final Label mlblText = new Label();
	private final TranslateTransition mtransition = new TranslateTransition(DURATION_MOVE, mpnlThumb);
	/**
	 * The handler is kept in a field so dispose can remove it from the control, which outlives the
	 * skin. Only a released space key fires.
	 */
	private final EventHandler<KeyEvent> mhandlerKey = e -> {
		if (e.getCode() == KeyCode.SPACE) {
			getSkinnable().fire();
		}
	};

	public LToggleSwitchSkin(ToggleSwitch control) {
		super(control);
		mpnlThumb.getStyleClass().setAll("thumb");
		mpnlThumbArea.getStyleClass().setAll("thumb-area");
		mlblText.getStyleClass().add("toggle-label");
		mlblText.setAlignment(Pos.CENTER_LEFT);
		mlblText.textProperty().bind(control.textProperty());
		mlblText.graphicProperty().bind(control.graphicProperty());
		// The thumb is added after its area, so it is drawn on top.
		getChildren().addAll(mlblText, mpnlThumbArea, mpnlThumb);

		mpnlThumbArea.setOnMouseReleased(e -> toggle());
		mpnlThumb.setOnMouseReleased(e -> toggle());
		control.addEventHandler(KeyEvent.KEY_RELEASED, mhandlerKey);
		// Selection changes animate the thumb; layout places it without animation.
		registerChangeListener(control.selectedProperty(), o -> moveThumb(true));
	}

	private void toggle() {
		getSkinnable().requestFocus();
		// fire() toggles the selection and sends an action event, unless the switch is disabled.
		getSkinnable().fire();
	}

	/**
	 * Moves the thumb to the side matching the selection, animated or at once.
	 */
	private void moveThumb(boolean fAnimate) {
		double dTo = getSkinnable().isSelected() ? getThumbTravel() : 0;
		// Stopping first lets a new target take over a running move. With no start value, the
		// transition continues from the current offset.
		mtransition.stop();
		if (fAnimate) {
			mtransition.setToX(dTo);
			mtransition.playFromStart();
		} else {
			mpnlThumb.setTranslateX(dTo);
		}
	}

	private double getThumbTravel() {
		// This is how far the thumb moves across its area, never negative. Area 40 and thumb 18
		// give 22.
		return Math.max(0, snapSizeX(mpnlThumbArea.prefWidth(-1)) - snapSizeX(mpnlThumb.prefWidth(-1)));
	}

	/**
	 * The label of the switch; its preferred width is the one set by setLabelPrefWidth.
	 */
	public Label getLabelContainer() {
		return mlblText;
	}

	public void setLabelPrefWidth(double dWidth) {
		mlblText.setPrefWidth(dWidth);
		getSkinnable().requestLayout();
	}

	/**
	 * Width the label needs for its text and graphic, whatever preferred width has been set.
	 */
	public double getLabelRealPrefWidth() {
		// A separate Text in the label's font is measured, since the label's own preferred width
		// is the one set from outside.
		Text text = new Text(mlblText.getText() == null ? "" : mlblText.getText());
		text.setFont(mlblText.getFont());
		double dWidth = text.getLayoutBounds().getWidth();
		if (mlblText.getGraphic() != null) {
			dWidth += mlblText.getGraphic().prefWidth(-1) + mlblText.getGraphicTextGap();
		}
		return Math.ceil(dWidth + mlblText.snappedLeftInset() + mlblText.snappedRightInset());
	}

	private double getGap() {
		// The 8-pixel gap between label and thumb area exists only when there is text.
		return mlblText.getText() == null || mlblText.getText().isEmpty() ? 0 : 8;
	}

	@Override
	protected void layoutChildren(double x, double y, double w, double h) {
		double dAreaW = snapSizeX(mpnlThumbArea.prefWidth(-1));
		double dAreaH = snapSizeY(mpnlThumbArea.prefHeight(-1));
		double dThumbW = snapSizeX(mpnlThumb.prefWidth(-1));
		double dThumbH = snapSizeY(mpnlThumb.prefHeight(-1));
		// The label gets what is left after the gap and the thumb area: width 150, area 40 and gap
		// 8 leave 102.
		double dLabelW = Math.max(0, w - dAreaW - getGap());
		mlblText.resizeRelocate(x, y, dLabelW, h);
		double dAreaX = x + w - dAreaW;
		mpnlThumbArea.resizeRelocate(dAreaX, y + (h - dAreaH) / 2, dAreaW, dAreaH);
		// The thumb sits at the area's left edge, and its translation moves it right when
		// selected.
		mpnlThumb.resizeRelocate(dAreaX, y + (h - dThumbH) / 2, dThumbW, dThumbH);
		// A running move is left alone, so a layout pass doesn't make it jump.
		if (mtransition.getStatus() != javafx.animation.Animation.Status.RUNNING) {
			moveThumb(false);
		}
	}

	@Override
	protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		return leftInset + snapSizeX(mlblText.prefWidth(-1)) + getGap() + snapSizeX(mpnlThumbArea.prefWidth(-1)) + rightInset;
	}

	@Override
	protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		return topInset + Math.max(mlblText.prefHeight(-1), Math.max(mpnlThumbArea.prefHeight(-1), mpnlThumb.prefHeight(-1))) + bottomInset;
	}

	@Override
	protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		// Minimum and maximum width equal the preferred width, and maximum height equals the
		// preferred height, so the switch keeps its preferred width.
		return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	public void dispose() {
		// The handler sits on the control, so it is removed before the skin goes.
		getSkinnable().removeEventHandler(KeyEvent.KEY_RELEASED, mhandlerKey);
		super.dispose();
	}
}
