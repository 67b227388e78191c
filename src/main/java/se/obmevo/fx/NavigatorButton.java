/*
 * Toggle button that presents a NavigatorItem as a row of progress indicator, notification label,
 * title and subtitle, and item count. The constructor binds these parts to the item's properties,
 * so they follow the item without further calls. When the item's content is a NotificationHolder,
 * one shared listener calls updateTooltip on each notification change. updateTooltip uses
 * createNotificationTooltip to set the label's warning and error flags and to set or remove the
 * tooltip. The listener is moved whenever the content property changes, so only the current
 * content drives the button.
 */
package se.obmevo.fx;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import se.obmevo.core.NotificationChangeListener;
import se.obmevo.core.NotificationData;
import se.obmevo.core.NotificationHolder;
import se.obmevo.core.NotificationType;

/**
 * Button for use in navigator.
 */
public class NavigatorButton extends ToggleButton {

  // Variables
  private NavigatorItem mitem ;
  // UX:
  private HBox mpnlContent ;
  private BProgressView mprogress ;
  private VBox mpnlNotification ;
  private Label mlblCount ;
  private NotificationLabel mlblNotification ;
  private TitleSubtitleVBox mpnlTitleSubtitle ;
  
  /**
   * The graphic is installed before the bindings; each accessor creates its part lazily, so
   * binding order does not matter.
   */
  public NavigatorButton(NavigatorItem item) {
    BTooltip.register(this);
    
    // Init. graphics
    getStyleClass().addAll("navigator-button") ;
    setGraphic(getPaneContent()) ;

    // Handle title & subtitle.
    getPaneTitleSubtitle().titleProperty().bind(item.titleProperty());
    getPaneTitleSubtitle().subtitleProperty().bind(item.subTitleProperty());
    // The subtitle takes layout space and shows only when its text is non-empty, so a title
    // without a subtitle is not padded by an empty line.
    getPaneTitleSubtitle().getLabelSubtitle().managedProperty().bind(Bindings.createBooleanBinding(
                                              () -> {
                                                if (item.subTitleProperty().get().length()>0) {
                                                  return true ;
                                                }
                                                else {
                                                  return false ;
                                                }
                                              }, item.subTitleProperty())) ;
    getPaneTitleSubtitle().getLabelSubtitle().visibleProperty().bind(
                                              Bindings.createBooleanBinding(
                                                  () -> {
                                                    if (item.subTitleProperty().get().length()>0) {
                                                      return true ;
                                                    }
                                                    else {
                                                      return false ;
                                                    }
                                                  }, item.subTitleProperty())) ;

    // Progress
    getProgressIndicator().managedProperty().bind(item.loadingProperty().isEqualTo(-1, 0)
                                              .or(item.loadingProperty().greaterThan(0f)
                                              .and(item.loadingProperty().lessThan(1f)))) ;
    // The indicator is managed when loading is exactly -1 or strictly between 0 and 1, e.g. 0.5
    // shows it while 0 and 1 hide it; visibility copies this so a hidden indicator also frees its
    // space.
    getProgressIndicator().visibleProperty().bind(getProgressIndicator().managedProperty());
    getProgressIndicator().progressProperty().bind(item.loadingProperty());
        
    // Save item, setup graphics based on it.
    mitem = item ;
    // A count of 5 reads "#5", and zero or less gives an empty text, which in turn hides the label
    // through its binding in getLabelCount.
    getLabelCount().textProperty().bind(Bindings
                                        .createStringBinding(
                                                             () -> {
                                                               return mitem.countProperty().get() > 0?"#" + mitem .countProperty().get():"";
                                                             },
                                                             mitem.countProperty())) ;

    // Update the tooltip whenever notifications change.
    NotificationChangeListener listenerNotificationChange = new NotificationChangeListener() {

      @Override
      public void notificationsAdded(List<? extends NotificationData> lst) {
        updateTooltip() ;
        
      }

      @Override
      public void notificationsRemoved(List<? extends NotificationData> lst) {
        updateTooltip() ;
      }
    };
    // Add notifications listener to content, if it listens to it.
    if (mitem.contentProperty().get()!=null 
        && mitem.contentProperty().get() instanceof NotificationHolder) {
      ((NotificationHolder)mitem.contentProperty().get()).
      addNotificationChangeListener(listenerNotificationChange) ;
    }
    // Handle new content nodes; add listener.
    mitem.contentProperty().addListener((obs,oldValue,newValue) -> {
      // New notification holder, remove listener, if exists.
      if (oldValue!=null & oldValue instanceof NotificationHolder) {
        ((NotificationHolder)oldValue).removeNotificationChangeListener(listenerNotificationChange) ;
      }
      // The same listener instance is taken off the old content and added to the new, so
      // notifications from content no longer shown stop updating this button.
      if (newValue!=null & newValue instanceof NotificationHolder) {
        ((NotificationHolder)newValue).addNotificationChangeListener(listenerNotificationChange) ;
      }
      // Refreshed even when neither value is a NotificationHolder, so flags and tooltip are
      // cleared when content changes to something without notifications.
      updateTooltip() ;
    });
    
    // Update notification tooltip, if applicable.
    updateTooltip() ;
  }

  /**
   * Creates tooltip for notification labels of the form: 
   * [0] warnings, [1] errors.
   */
  public static String[] createNotificationTooltip(List<NotificationData> notifications) {
    // Builds index 0 from WARNING entries and index 1 from ERROR entries, one line each, and
    // ignores other types. A warning with source "db" and text "slow" becomes "\t• [db] slow"; an
    // empty source drops the bracket part. An empty list yields two empty strings.
    StringBuffer strWarning = new StringBuffer() ;
    StringBuffer strError = new StringBuffer() ;
    String  BULLET = "\u2022" ;

    for (NotificationData data:notifications) {
      if (data.getType()==NotificationType.WARNING) {
        if (strWarning.length()>0) {
          strWarning.append("\n") ;
        }
          strWarning.append("\t").append(BULLET).append(" ")
              .append(data.getSource().isEmpty()?"":"["+data.getSource()+"] ").append(data.getText());
      }
      if (data.getType()==NotificationType.ERROR) {
        if (strError.length()>0) {
          strError.append("\n") ;
        }
        strError.append("\t").append(BULLET).append(" ")
            .append(data.getSource().isEmpty()?"":"["+data.getSource()+"] ").append(data.getText());
      }
    }
    return new String[]{strWarning.toString(),strError.toString()} ;
  }

  /** Getter for item. */
  public NavigatorItem getItem() {
    return mitem ;
  }

  /**
   * Access to count label, shown while ALT is pressed.
   */
  public Label getLabelCount() {
    // Shown only while KeyboardUtil's ALT property is true and the text is non-empty; managed
    // follows visible so the hidden label takes no width.
    if (mlblCount==null) {
      mlblCount = new Label() ;
      mlblCount.getStyleClass().addAll("navigator-count-label") ;
      mlblCount.visibleProperty().bind(
                            KeyboardUtil.keyALTPressedProperty()
                                .and(mlblCount.textProperty().isNotEmpty())) ;
      mlblCount.managedProperty().bind(mlblCount.visibleProperty()) ;
      mlblCount.setAlignment(Pos.CENTER_RIGHT) ;
    }
    return mlblCount ;
  }

  /**
   * Access to notification label.
   */
  protected NotificationLabel getLabelNotification() {
    if (mlblNotification==null) {
      mlblNotification = new NotificationLabel() ;
    }
    return mlblNotification ;
  }
  

  /**
   * Accessor for graphics pane.
   */
  public HBox getPaneContent() {
    // Children are laid out left to right as progress, notification, title and subtitle, then
    // count, and the title pane absorbs the spare width.
    if (mpnlContent==null) {
      mpnlContent = new HBox() ;
      mpnlContent.getStyleClass().add("content") ;
      
      VBox pnlProgress   = new VBox() ;
      // Lets the progress container stretch to the row's full height instead of its preferred
      // height.
      pnlProgress.setMaxHeight(Double.MAX_VALUE);
      pnlProgress.getStyleClass().add("progress-container");
      pnlProgress.getChildren().addAll(getProgressIndicator()) ;

      mpnlContent.getChildren().addAll(pnlProgress,getPaneNotification(),getPaneTitleSubtitle(),getLabelCount()) ;
      HBox.setHgrow(getPaneTitleSubtitle(), Priority.ALWAYS);
    }
    return mpnlContent ;
  }

  /**
   * Access to pane holding the notification label.
   */
  protected VBox getPaneNotification() {
    if (mpnlNotification==null) {
      mpnlNotification = new VBox() ;
      mpnlNotification.setAlignment(Pos.CENTER_LEFT);
      mpnlNotification.getChildren().add(getLabelNotification()) ;
    }
    return mpnlNotification ;
  }

  /**
   * Access to title & subtitle pane.
   */
  public TitleSubtitleVBox getPaneTitleSubtitle() {
    if (mpnlTitleSubtitle==null) {
      mpnlTitleSubtitle = new TitleSubtitleVBox() ;
    }
    return mpnlTitleSubtitle ;
  }

  /**
   * Access to progress indicator.
   */
  public BProgressView getProgressIndicator() {
    if (mprogress==null) {
      mprogress = new BProgressView() ;
      mprogress.getStyleClass().add("progress") ;
      mprogress.setValueVisible(false);
    }
    return mprogress ;
  }

  /**
   * Both flags stay false unless the content is a NotificationHolder that has warnings or errors.
   * The tooltip lists errors before warnings with a newline between the two groups, e.g. error "E"
   * and warning "W" give "\t• E\n\t• W".
   */
  protected void updateTooltip() {
    String[] rgstr = null ;
    boolean fWarning = false ; 
    boolean fError = false;
    // Filter notification labels
    if (getItem()!=null 
        && getItem().contentProperty().get()!=null
        && getItem().contentProperty().get() instanceof NotificationHolder) {
       rgstr =  createNotificationTooltip(
          ((NotificationHolder)getItem().contentProperty().get()).notifications()) ;
       // A group counts as present only when its string is non-empty, which
       // createNotificationTooltip guarantees whenever one entry of that type exists.
       fWarning = (rgstr!=null && rgstr.length>0 && rgstr[0]!=null && rgstr[0].length()>0);
       fError = (rgstr!=null && rgstr.length>1 && rgstr[1]!=null && rgstr[1].length()>0);
    }
    getLabelNotification().warningProperty().set(fWarning);
    getLabelNotification().errorProperty().set(fError);

    
    // set tooltip if applicable.
    if (rgstr!=null && rgstr.length>1 && (
            (rgstr[0]!=null && rgstr[0].length()>0) || 
            (rgstr[1]!=null && rgstr[1].length()>0))) {
      // Setup tooltip.
      this.setTooltip(new Tooltip(""+
                      (rgstr[1]!=null && rgstr[1].length()>0?rgstr[1]:"") +
                      (rgstr[1]!=null && rgstr[1].length()>0 && rgstr[0]!=null && rgstr[0].length()>0?"\n":"") +
                      (rgstr[0]!=null && rgstr[0].length()>0?rgstr[0]:""))) ;
    }
    else {
      // With no warnings or errors the tooltip is removed entirely rather than left empty.
      this.setTooltip(null) ;
    }
  }

}
