/*
 * Vertical stack with a title label above a subtitle label whose presence in the layout is
 * controlled by a boolean property. The constructor does not add the subtitle directly; the
 * visibility listener adds it when the constructor sets the property to true.
 */
package se.obmevo.fx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.layout.VBox;

public class TitleSubtitleVBox extends VBox {
  private Label                 mlblTitle;
  private Label                 mlblSubtitle;
  private BooleanProperty       mpropSubtitleVisible;

  public TitleSubtitleVBox() {
    this.setAlignment(Pos.CENTER_LEFT);
    this.getStyleClass().add("title-subtitle");
    this.getStyleClass().add("vertical");
    this.getChildren().addAll(this.getLabelTitle());
    // The property starts false, so setting it to true fires the listener that appends the
    // subtitle below the title.
    this.subtitleVisibleProperty().set(true);
  }

  public Label getLabelSubtitle() {
    if (mlblSubtitle == null) {
      this.mlblSubtitle = new Label();
      this.mlblSubtitle.setAlignment(Pos.CENTER_LEFT);
      this.mlblSubtitle.getStyleClass().add("subtitle");
      this.mlblSubtitle.setTextOverrun(OverrunStyle.ELLIPSIS);
    }
    return mlblSubtitle;
  }

  public Label getLabelTitle() {
    if (mlblTitle == null) {
      this.mlblTitle = new Label();
      this.mlblTitle.setAlignment(Pos.CENTER_LEFT);
      this.mlblTitle.getStyleClass().add("title");
    }
    return mlblTitle;
  }

  public boolean isEmpty() {
    // Checks the subtitle's text and graphic even while the subtitle is out of the layout.
    if (this.titleProperty().get().isEmpty() &&
        this.subtitleProperty().get().isEmpty() &&
        this.titleGraphicProperty().get() == null &&
        this.subtitleGraphicProperty().get() == null) {
      return true;
    }
    return false;
  }

  public ObjectProperty<Node> subtitleGraphicProperty() {
    return this.getLabelSubtitle().graphicProperty();
  }

  public StringProperty subtitleProperty() {
    return this.getLabelSubtitle().textProperty();
  }

  public BooleanProperty subtitleVisibleProperty() {
    if (mpropSubtitleVisible == null) {
      this.mpropSubtitleVisible = new SimpleBooleanProperty(this, "subtitle visible");
      // Fires only on an actual change, so setting the same value twice never adds the subtitle
      // twice. Setting false takes the subtitle out of the layout rather than hiding it.
      this.mpropSubtitleVisible.addListener((obs, oldval, newval) -> {
        if (newval) {
          this.getChildren().add(this.getLabelSubtitle());
        } else {
          this.getChildren().remove(this.getLabelSubtitle());
        }
      });
    }
    return mpropSubtitleVisible;
  }

  public ObjectProperty<Node> titleGraphicProperty() {
    return this.getLabelTitle().graphicProperty();
  }

  public StringProperty titleProperty() {
    return this.getLabelTitle().textProperty();
  }
}
