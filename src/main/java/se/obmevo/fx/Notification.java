/*
 * Builds a toast-style notification pane and shows it in its own undecorated, always-on-top stage.
 * The pane has a coloured stripe on the left, the graphic with title and message labels in the
 * centre, and a round close button on the right, each created lazily by its getter. Showing and
 * dismissing run through a stage animation picked from an AnimationProvider by AnimationType, with
 * slide as the default. The show methods fire the shown callback directly, while the dismissed
 * callback is hooked to the stage's hidden event.
 */
package se.obmevo.fx;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import se.obmevo.core.NotificationType;
import se.obmevo.fx.animation.AnimationProvider;
import se.obmevo.fx.animation.AnimationType;
import se.obmevo.fx.animation.LAnimation;
import se.obmevo.fx.animation.StageFadeAnimation;
import se.obmevo.fx.animation.StagePopupAnimation;
import se.obmevo.fx.animation.StageSlideAnimation;

public class Notification extends LBorderPane {
	
	private AnimationProvider mAnimation;
	/**
	 * Cached once found, and a later setAnimationType does not replace it, so the type in force at
	 * the first show decides the animation.
	 */
	private LAnimation mAnimator;
	private AnimationType mAnimationType;
	private NotificationType mNotificationType;
	private NotificationStage mstage;
	private EventHandler<ActionEvent> onDismissedCallBack;
	private EventHandler<ActionEvent> onShownCallback;
	private Rectangle mpnlStripe;
	private LBorderPane mpnlContent;
	private ObjectProperty<Node> mpropGraphic;
	private LBorderPane mpnlTextContent;
	private Label mlblTitle;
	private Label mlblMessage;
	private LBorderPane mpnlClose;
	private Button mbtnClose;
	private IntegerProperty mpropSize;
	
	/**
	 * init runs with CUSTOM, which leaves colours and graphic alone, so the graphic and paints
	 * given here are the ones shown.
	 */
	public Notification(String strTitle, String strBody, javafx.scene.Node graphics, Paint rectangleFill, Paint paintFG) {
		init(strTitle, strBody, NotificationType.CUSTOM);
		graphicsProperty().set(graphics);
		setRectangleFill(rectangleFill, paintFG);
	}
	
	/**
	 * For any type but CUSTOM, init applies that type's icon and colours. CUSTOM leaves the
	 * stripe, background and graphic at their defaults.
	 */
	public Notification(String strTitle, String strBody, NotificationType notificationType) {
		init(strTitle, strBody, notificationType);
	}
	
	public Notification() {
		init("", "", NotificationType.CUSTOM);
	}
	
	/**
	 * Overridable factory. All three animations get the same stage, and calling getStage here
	 * creates that stage, with a scene rooted at this pane, if it does not exist yet.
	 */
	protected AnimationProvider createAnimationProvider() {
		return new AnimationProvider(
				new StageFadeAnimation(getStage()),
				new StageSlideAnimation(getStage()),
				new StagePopupAnimation(getStage()));
	}
	
	/**
	 * Does nothing until an animator exists and reports showing, so pressing close before the
	 * first show has no effect.
	 */
	protected void dismiss() {
		if(isNotificationShowing()) {
			getAnimator().playDismissAnimation();
		}
	}
	
	public AnimationProvider getAnimationProvider() {
		if(mAnimation == null) {
			mAnimation = createAnimationProvider();
		}
		return mAnimation;
	}
	
	public AnimationType getAnimationType() {
		return mAnimationType;
	}
	
	/**
	 * While the animation type is null, nothing is looked up and null is returned without caching,
	 * so a later call tries again once a type is set.
	 */
	private LAnimation getAnimator() {
		if(mAnimator == null && getAnimationType() != null) {
			mAnimator = getAnimationProvider().findFirstWhere((anim -> anim.getAnimationType() == getAnimationType()));
		}
		return mAnimator;
	}
	
	protected Button getButtonClose() {
		if(mbtnClose == null) {
			mbtnClose = new RoundButton(LFXUtil.DEFAULT_ROUND_BUTTON_SIZE);
			mbtnClose.getStyleClass().addAll("notification-close-button");
			mbtnClose.setGraphic(LFXUtil.createCircleIconPane(LFXUtil.DEFAULT_ROUND_BUTTON_ICON_SIZE, "close"));
			mbtnClose.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					dismiss();
				}
			});
		}
		return mbtnClose;
	}
	
	protected Label getLabelMessage() {
		if(mlblMessage == null) {
			mlblMessage = new Label();
			mlblMessage.getStyleClass().addAll("notification-message-label");
		}
		return mlblMessage;
	}
	
	protected Label getLabelTitle() {
		if(mlblTitle == null) {
			mlblTitle = new Label();
			mlblTitle.getStyleClass().addAll("notification-title-label");
		}
		return mlblTitle;
	}
	
	public String getMessage() {
		return getLabelMessage().getText();
	}
	
	public NotificationType getNotificationType() {
		return mNotificationType;
	}
	
	protected Pane getPaneClose() {
		if(mpnlClose == null) {
			mpnlClose = new LBorderPane();
			mpnlClose.getStyleClass().addAll("notification-close-container");
			mpnlClose.setTop(getButtonClose());
		}
		return mpnlClose;
	}
	
	protected Pane getPaneContent() {
		if(mpnlContent == null) {
			mpnlContent = new LBorderPane();
			// Bound to graphicsProperty so that setting a graphic swaps the left node. Because the
			// property is bound, calling setLeft on this pane directly would throw.
			mpnlContent.leftProperty().bind(graphicsProperty());
			mpnlContent.setCenter(getPaneTextContent());
			mpnlContent.getStyleClass().addAll("notification-content");
		}
		return mpnlContent;
	}
	
	protected Rectangle getPaneStripe() {
		if(mpnlStripe == null) {			
			mpnlStripe = new Rectangle();
			// Tracks the notification's height so the stripe always spans it; the width stays
			// fixed at 21.
			mpnlStripe.heightProperty().bind(heightProperty());
			mpnlStripe.setWidth(21);
			mpnlStripe.getStyleClass().addAll("notification-stripe");
		}
		return mpnlStripe;
	}
	
	protected Pane getPaneTextContent() {
		if(mpnlTextContent == null) {
			mpnlTextContent = new LBorderPane();
			mpnlTextContent.setTop(getLabelTitle());
			mpnlTextContent.setCenter(getLabelMessage());
			mpnlTextContent.getStyleClass().addAll("notification-text-content");
		}
		return mpnlTextContent;
	}
	
	public Paint getRectangleFill() {
		return getPaneStripe().getFill();
	}
	
	/**
	 * Created once, with this pane as the root of its scene and the window kept above others.
	 */
	protected NotificationStage getStage() {
		if(mstage == null) {
			mstage = new NotificationStage(this, StageStyle.UNDECORATED);
			mstage.setScene(new Scene(this));
			mstage.setAlwaysOnTop(true);
			// The dismiss animation hides the stage when it ends, so the callback fires once, then.
			mstage.setOnHidden(e -> onDismissed());
		}
		return mstage;  
	}
	
	public String getTitle() {
		return getLabelTitle().getText();
	}
	
	public ObjectProperty<Node> graphicsProperty() {
		if(mpropGraphic == null) {
			mpropGraphic = new SimpleObjectProperty<Node>(this, "graphics");
			// Tags each newly set non-null graphic with the graphics style class. The class is not
			// removed from a graphic that gets replaced.
			mpropGraphic.addListener((InvalidationListener) o -> {
				if(graphicsProperty().get() != null) {
					graphicsProperty().get().getStyleClass().add("graphics");
				}
			});
		}
		return mpropGraphic;
	}
	
	/**
	 * Hook for subclasses: when it returns false, the show methods skip showing the stage and
	 * setTrayIcon does nothing.
	 */
	protected boolean hasOwnStage() {
		return true;
	}
	
	/**
	 * Called from every constructor, so an override runs before subclass field initializers. The
	 * layout is assembled first so that setNotification can style the labels and stripe, and only
	 * then does slide become the default animation.
	 */
	protected void init(String strTitle, String strBody, NotificationType type) {
		getStyleClass().addAll("notification-container");
		
		setLeft(getPaneStripe());
		setCenter(getPaneContent());
		setRight(getPaneClose());
		
		setAnimationType(AnimationType.SLIDE);
		setNotification(strTitle, strBody, type);
	}
	
	/**
	 * False before the first show, since only the show methods look up the animator.
	 */
	public boolean isNotificationShowing() {
		return mAnimator == null ? false : mAnimator.isShowing();
	}
	
	private void onShown() {
		if(onShownCallback != null) {
			onShownCallback.handle(new ActionEvent());
		}
	}
	
	private void onDismissed() {
		if(onDismissedCallBack != null) {
			onDismissedCallBack.handle(new ActionEvent());
		}
	}
	
	public void setAnimationType(AnimationType type) {
		mAnimationType = type;
	}
	
	public void setMessage(String txt) {
		// Off the FX thread the message text is set later on it, so getMessage may still return the
		// old text right after this call.
		if(Platform.isFxApplicationThread()) {
			getLabelMessage().setText(txt);
		}
		else {
			Platform.runLater(() -> getLabelMessage().setText(txt));
		}
	}
	
	public void setNotification(String title, String message, NotificationType type) {
		setTitle(title);
		setMessage(message);
		setNotificationType(type);
	}
	
	public void setNotification(String title, String message, NotificationType type, Paint rectangleFill, Paint paintFG) {
		setTitle(title);
		setMessage(message);
		setNotificationType(type);
		setRectangleFill(rectangleFill, paintFG);
	}
	
	public void setNotification(String title, String message, Node graphics, Paint rectangleFill, Paint paintFG, AnimationType animType) {
		setTitle(title);
		setMessage(message);
		graphicsProperty().set(graphics);
		setRectangleFill(rectangleFill, paintFG);
		setAnimationType(animType);
	}
	
	/**
	 * Stores the type first, then for the four built-in types picks an icon and a stripe colour
	 * with white text. CUSTOM returns before touching paints or graphic, and a null type throws
	 * NullPointerException at the switch. Icons are sized from sizeProperty at call time, so a
	 * later size change does not resize them.
	 */
	public void setNotificationType(NotificationType nType) {
		mNotificationType = nType;
		Node nodeGraphics = null;
		String paintHex = null;
		String paintHexFG = null;
		switch (nType) {
		case INFORMATION:
			nodeGraphics = LFXUtil.createCircleIconPane(sizeProperty().get(), "icon-bordered", "information");
			paintHex = "#3498DB";
			paintHexFG = "#FFFFFF";
			break;
		case SUCCESS:
			nodeGraphics = LFXUtil.createCircleIconPane(sizeProperty().get(), "icon-bordered", "ok");
			paintHex = "#2ECC71";
			paintHexFG = "#FFFFFF";
			break;
		case WARNING:
			nodeGraphics = LFXUtil.createCircleIconPane(sizeProperty().get(), "icon-bordered", "warning");
			paintHex = "#FFA500";
			paintHexFG = "#FFFFFF";
			break;
		case ERROR:
			nodeGraphics = LFXUtil.createCircleIconPane(sizeProperty().get(), "icon-bordered", "error");
			paintHex = "#E74C3C";
			paintHexFG = "#FFFFFF";
			break;
		case CUSTOM:
			return;
		}
		
		setRectangleFill(Paint.valueOf(paintHex), Paint.valueOf(paintHexFG));
		graphicsProperty().set(nodeGraphics);
	}
	
	public void setOnDismiss(EventHandler<ActionEvent> event) {
		this.onDismissedCallBack = event;
	}
	
	public void setOnShown(EventHandler<ActionEvent> event) {
		this.onShownCallback = event;
	}
	
	/**
	 * One paint colours both the stripe and the content background; the second paint colours the
	 * title and message text.
	 */
	public void setRectangleFill(Paint value, Paint paintFG) {
		getPaneStripe().setFill(value);
		getPaneContent().setBackground(new Background(
				new BackgroundFill(value, null, null)
				));
		getLabelTitle().setTextFill(paintFG);
		getLabelMessage().setTextFill(paintFG);
	}
	
	public void setTitle(String txt) {
		getLabelTitle().setText(txt);
	}
	
	/**
	 * Replaces any existing icons with this single image.
	 */
	public void setTrayIcon(Image img) {
		if (hasOwnStage()) {
			getStage().getIcons().clear();
			getStage().getIcons().add(img);
		}
	}
	
	/**
	 * Calling this while showing dismisses instead. The dismiss callback runs once the stage has
	 * been hidden.
	 */
	public void showAndDismiss(Duration dismissDelay) {
		// The shown callback fires before the animation starts, the reverse of the order in
		// showAndWait.
		if(isNotificationShowing()) {
			dismiss();
		} else {
			if(hasOwnStage()) {
				getStage().show();
			}
				
			onShown();
			getAnimator().playSequential(dismissDelay);
		}
	}
	
	/**
	 * Plays only the show animation and fires the shown callback after starting it. Calling it
	 * again while showing does nothing; the close button dismisses.
	 */
	public void showAndWait() {
		if(!isNotificationShowing()) {
			if(hasOwnStage()) {
				getStage().show();
			}	
			getAnimator().playShowAnimation();
			onShown();
		}
		
	}
	
	/**
	 * Icon diameter for the built-in types, default 44. Constructors apply the type before any
	 * caller can change this value, so the icons they create are always 44.
	 */
	public IntegerProperty sizeProperty() {
		if(mpropSize == null) {
			mpropSize = new SimpleIntegerProperty(this, "size", 44);
		}
		return mpropSize;
	}

}
